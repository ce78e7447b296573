/*
 * Settings screen for photo playback speed, style, effect and size. Values are read from
 * PhotoSetPropertyBean and shown when the screen is built. The speed row opens a wheel dialog
 * whose callback saves the new value straight away. The other three rows start
 * SetPhotoShowstyleActivity for a result, and onActivityResult writes the returned label and index
 * back to the bean. initView must run before initData, because initData fills the TextViews that
 * initView looks up.
 */
package com.valvatro.photo.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomOnlyWheelDialog;
import com.valvatro.customDialog.CustomOnlyWheelDialog.ILasterDataCallBack;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.models.PhotoSetPropertyBean;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;

/**
 * 
 * #窗口：SETTINGS->Photo通用设置
 *
 */
public class SetPhotoShowActivity extends BasisParentActivity implements OnClickListener {
	// 组件：播放速度、图片风格、图片效果、图片大小
	private RelativeLayout RLphotoShowSpeed,RLphotoShowPlatetype,RlphotoShowEffect,RlphotoShowRect;
	private Constance constance;
	private TextView TVspeed,TVplatetype,Tveffect,TVrect;
	/**
	 * Held in a field so the speed callback can dismiss the same dialog it was created with.
	 */
	private CustomOnlyWheelDialog dialog;
	/**
	 * Every row handler and result branch reads and writes the stored settings through this one
	 * object.
	 */
	private PhotoSetPropertyBean propertyInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The layout is inflated into this container, and every view lookup in initView depends on
		// it being attached here.
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.photoshowset, parent);
		initView();
		initData();
	}
	/**
	 *  初始化数据
	 *  1.读取图片属性，播放速度不为空、播放风格、播放效果、图片大小索引有效时显示
	 */
	private void initData() {
		// Constance supplies the label lists, and each stored index selects an entry from them.
		constance = Constance.getInstance(this);
		propertyInfo = PhotoSetPropertyBean.getInstance(this);//图片属性辅助类
		//播放速度
		if (!"".equals(propertyInfo.getPhotoPlaySpeed())) 
			TVspeed.setText(getPhotoSpeed(propertyInfo.getPhotoPlaySpeed()));
		
		// A negative index is treated as "no selection" and leaves the text unchanged; a
		// non-negative one is used directly as a list position.
		if(propertyInfo.getPhotoShowStyle()>=0)
			TVplatetype.setText(constance.GetPhotoShowStype().get(propertyInfo.getPhotoShowStyle()));
		
		if(propertyInfo.getPhotoShowSize()>=0)
			TVrect.setText(constance.GetPhotoShowRect().get(propertyInfo.getPhotoShowSize()));
		
		if(propertyInfo.getPhotoPlayEffect()>=0)
			Tveffect.setText(constance.GetPhotoShowEffect().get(propertyInfo.getPhotoPlayEffect()));
	}
	/**
	 *  初始化控件
	 *  一、设置点击监听
	 *  二、标题的显示
	 */
	private void initView() {
		RLphotoShowSpeed = (RelativeLayout) findViewById(R.id.Rel_speed);
		RLphotoShowPlatetype = (RelativeLayout) findViewById(R.id.Rel_Platetype);
		RlphotoShowEffect = (RelativeLayout) findViewById(R.id.Rel_Effect);
		RlphotoShowRect = (RelativeLayout) findViewById(R.id.Rel_Rect);
		
		RLphotoShowSpeed.setOnClickListener(this);
		RLphotoShowPlatetype.setOnClickListener(this);
		RlphotoShowEffect.setOnClickListener(this);
		RlphotoShowRect.setOnClickListener(this);

		View back_to = findViewById(R.id.back_to);
		back_to.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TVspeed = (TextView) findViewById(R.id.speed);
		TVplatetype = (TextView) findViewById(R.id.Platetype);
		Tveffect = (TextView) findViewById(R.id.Effect);
		TVrect = (TextView) findViewById(R.id.Rect);
		
		TextView title = (TextView) findViewById(R.id.title);
		// The title comes from the intent's "TITLE" extra; this screen sets the same key when it
		// starts the picker.
		title.setText(getIntent().getStringExtra("TITLE"));//photo通用
		
		TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		String title = "";// 传递标题
		ArrayList<String> ValueList = new ArrayList<String>();
		DisplayParams disparam = null;
		WindowManager.LayoutParams params = null;
		
		switch (v.getId()) {
		case R.id.Rel_speed://播放速度
			dialog = new CustomOnlyWheelDialog(this, R.style.SettingDialog,getString(R.string.photoShowSpeed),propertyInfo.getPhotoPlaySpeed(), new ILasterDataCallBack() {
				
				@Override
				public void onDataChange(Object obj) {
					// The wheel's position is offset by 3 to give seconds, so position 0 becomes 3
					// and position 2 becomes 5; the result is stored as a string.
					int data  = (Integer)obj+3;
					TVspeed.setText(getPhotoSpeed(String.valueOf(data)));//x秒
					propertyInfo.setPhotoPlaySpeed(data+"");
					dialog.dismiss();
				}
			});
			disparam = DisplayParams.getInstance(this);
			int width = disparam.screenWidth;
			params = dialog.getWindow().getAttributes();
			// The dialog takes 80% of the screen width, for example 1080 px gives 864 px; the
			// attributes are set before show().
			params.width = (int) (width * 0.8);
			dialog.getWindow().setAttributes(params);
			dialog.show();
			break;
		
			case R.id.Rel_Platetype://播放风格
				title = getResources().getString(R.string.photoShowPlatetype);
				ValueList.clear();
				ValueList.addAll(constance.GetPhotoShowStype());
				// The request codes 20483, 20484 and 20485 must match the checks in
				// onActivityResult, or the returned choice is ignored.
				startOtherActivity(title, ValueList,propertyInfo.getPhotoShowStyle(),20483);
				break;
			
			case R.id.Rel_Effect://播放效果
				title = getResources().getString(R.string.photoShowEffect);
				ValueList.clear();
				ValueList.addAll(constance.GetPhotoShowEffect());
				startOtherActivity(title, ValueList,propertyInfo.getPhotoPlayEffect(),20484);
				break;
			
			case R.id.Rel_Rect://图片大小
				title = getResources().getString(R.string.photoShowRect);
				ValueList.clear();
				ValueList.addAll(constance.GetPhotoShowRect());
				startOtherActivity(title, ValueList,propertyInfo.getPhotoShowSize(), 20485);
				break;
		}
	}

	/**
	 * 处理选择页面返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the extras are absent, the defaults are an empty label and index 0.
		String previousvalue = "";// 当前选中
		int previousCount = 0;// 当前索引
		if (data != null) {
			// 获取选中值--photoShowStyleActivity
			if (data.hasExtra("previousvalue")) {
				previousvalue = data.getStringExtra("previousvalue");
			}
			// 获取选中索引--photoShowStyleActivity
			if (data.hasExtra("previousCount")) {
				previousCount = data.getIntExtra("previousCount", 0);
			}
			//播放风格
			if (requestCode == 20483	&& resultCode == Activity.RESULT_OK) {
				TVplatetype.setText(previousvalue);
				propertyInfo.setPhotoShowStyle(previousCount);
			}
			//播放效果
			if(requestCode == 20484 && resultCode == Activity.RESULT_OK){
				Tveffect.setText(previousvalue);
				propertyInfo.setPhotoPlayEffect(previousCount);
			}
			//播放大小
			if(requestCode == 20485 && resultCode == Activity.RESULT_OK){
				TVrect.setText(previousvalue);
				propertyInfo.setPhotoShowSize(previousCount);
			}
		}
	}

	/**播放速度
	 * xx分:xx秒 解析：总秒数 
	 */
	private String setPhotoSpeed(String speed) {
		System.out.println(speed);
		// Parses the form "mm分ss秒" into total seconds; for example "01分30秒" becomes 1*60+30 = 90.
		// Input without both markers makes substring throw.
		String minute = speed.substring(0, speed.indexOf("分"));//分
		String seconds_string = speed.substring(speed.indexOf("分") + 1,speed.indexOf("秒"));//秒
		String seconds = (Integer.parseInt(minute) * 60+Integer.parseInt(seconds_string))+"";
		return seconds;
	}
	/**
	 * 根据传过来的list,err执行Activity
	 */
	private void startOtherActivity(String title,
			ArrayList<String> ValueList, int count, int reqcode) {
		// The picker receives the title, the full label list under "VALUES" and the current index
		// under "count".
		Intent intent = new Intent(this, SetPhotoShowstyleActivity.class);
		intent.putExtra("TITLE", title);
		intent.putStringArrayListExtra("VALUES", ValueList);//选中值、默认值
		intent.putExtra("count", count);//选中索引
		startActivityForResult(intent, reqcode);
	}

	/**
	 * 播放速度
	 */
	private String getPhotoSpeed(String speed) {
		String str = "";
		// Null or empty input returns an empty string; non-numeric text makes parseInt throw
		// NumberFormatException.
		if (speed != null && !speed.equals("")) {
			Integer dou = Integer.parseInt(speed);
			// %02d pads the number to two digits before the seconds unit string, so 5 shows as
			// "05".
			str = String.format("%02d"+getResources().getString(R.string.second), dou);//xx秒
		}
		return str;
	}
}
