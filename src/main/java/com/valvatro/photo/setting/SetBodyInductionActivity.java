/*
 * Lets the user switch body induction on or off for the current device and pick its time interval
 * from the bodyinducyionTime string array. The state lives in the PhotoSetPropertyBean singleton.
 * initData reads it to set the checkbox, the interval text and which rows are visible, the click
 * handlers write back to it, and onDestroy stores the final checkbox state. The interval dialog
 * keeps the highlighted row in previousCount and the saved choice in timeCode, both seeded by
 * getBodyInduction from the stored index. Turning induction off while intruder alarm is on asks
 * for confirmation, clears both flags and broadcasts UPDATEINDUCTION.
 */
package com.valvatro.photo.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.adapter.listViewCircleAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoSetPropertyBean;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBodyInductionActivity extends BasisParentActivity implements View.OnClickListener {
    private RelativeLayout RelBodySet;
    private RelativeLayout RelBodyShow;
    private CheckBox choice1;
    private TextView TVwall;
    private boolean flag;
    protected int previousCount;
    private TextView TVtimeInterval;
    private listViewCircleAdapter liAdapter;
    private int timeCode;
    private PhotoSetPropertyBean propertyInfo;
    private String uniqueNum;
    private String[] array;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mFactoryInflater = getLayoutInflater();
		ViewGroup mViewGroup = (ViewGroup) findViewById(R.id.parent);
		mFactoryInflater.inflate(R.layout.bodyindution, mViewGroup);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}
	//初始化数据
	private void initData(){
		// The array must be loaded before getBodyInduction indexes into it below.
		array = getResources().getStringArray(R.array.bodyinducyionTime);
		propertyInfo=PhotoSetPropertyBean.getInstance(this);
		// The stored value is the array index as text, so "2" shows array[2]. An empty value
		// leaves the interval text as the layout default.
		if(propertyInfo.getBodyInduction()!=null&&!"".equals(propertyInfo.getBodyInduction()))
			TVtimeInterval.setText(getBodyInduction(propertyInfo.getBodyInduction()));
		choice1.setChecked(propertyInfo.isAutoReaction());
		if(!choice1.isChecked()){
			RelBodyShow.setVisibility(View.GONE);
			TVwall.setVisibility(View.GONE);
		}else{
			RelBodyShow.setVisibility(View.VISIBLE);
			TVwall.setVisibility(View.VISIBLE);
		}
		uniqueNum=propertyInfo.getUniqueNum();
	}
	//初始化控件
	private void initView(){
		RelBodySet = (RelativeLayout)this.findViewById(R.id.Rel_bodyset);
		RelBodyShow = (RelativeLayout)this.findViewById(R.id.Rel_bodyShow);
		this.findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choice1= (CheckBox)this.findViewById(R.id.switch1);
		// The checkbox cannot be toggled directly; its state changes only through clicks on the
		// Rel_bodyset row handled in editBodyInduction.
		choice1.setClickable(false);
		choice1.setEnabled(false);
		RelBodySet.setOnClickListener(this);
		RelBodyShow.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		TVwall= (TextView)findViewById(R.id.wall);
		TVtimeInterval=(TextView)findViewById(R.id.timeInterval);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rel_bodyset:
			editBodyInduction();
			break;
		case R.id.Rel_bodyShow://选择时间
			showSetTimeDialog();
		default:
			break;
		}

	}
	//是否开启体感
	private void editBodyInduction(){
		// When induction is on and intruder alarm is also on, turning it off goes through a
		// confirmation dialog. Otherwise the checkbox simply flips.
		if(propertyInfo.isAutoReaction()){
			if(propertyInfo.isInvade()){//如果开启入侵报警，弹出提示框
				final CustomHintDialog dialog=new CustomHintDialog(this,R.style.SettingDialog);
				dialog.setMessage(getResources().getString(R.string.bodyInduction));
				dialog.setSubmitButton(getResources().getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
					
					@Override
					public void onClickLister() {
						propertyInfo.setInvade(false);
						propertyInfo.setAutoReaction(false);
						RelBodyShow.setVisibility(View.GONE);
						TVwall.setVisibility(View.GONE);
						choice1.setChecked(false);
						sendBrodCaset();
						dialog.dismiss();
					}
				});
				dialog.setCancleButton(getResources().getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
					
					@Override
					public void onClickLister() {
						dialog.dismiss();
					}
				});
				dialog.create();
				dialog.show();
			}else{
				choice1.setChecked(!choice1.isChecked());
			}
		}else{
			choice1.setChecked(!choice1.isChecked());
		}
		// This runs as soon as show() returns, before the user answers. In the intruder case
		// choice1 is still checked here, so autoReaction stays true until ensure clears it.
		if(choice1.isChecked()){
			propertyInfo.setAutoReaction(true);
			RelBodyShow.setVisibility(View.VISIBLE);
			TVwall.setVisibility(View.VISIBLE);
		}else{
			propertyInfo.setAutoReaction(false);
			RelBodyShow.setVisibility(View.GONE);
			TVwall.setVisibility(View.GONE);
		}
	}


	/**
	 * Posts state "0" for this device to the intrusion endpoint and closes the loading dialog on
	 * any response. On SUCCESS it reads DATA and the reIntrusionClose string but does not display
	 * either.
	 */
	private void updateIntrusion() {
		final CustomProgressDialog  loading_Dialog=new CustomProgressDialog(this,R.style.dialog);
		loading_Dialog.show();
		HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		map.put("state", "0");//入侵
		map.put("uniqueNum", uniqueNum);
		mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().updateIsInvade, mPhoneResult,
				new HttpUtilsTools.DataCallBack() {

					@Override
					public void loadContent(String result) {
						loading_Dialog.dismiss();
						if (TextUtils.isEmpty(result)) {
							showResult(getString(R.string.conn_error));
						} else {
							try {
								JSONObject obj=new JSONObject(result);
								if(result.indexOf("SUCCESS")>=0){
									obj.getString("DATA");
									getResources().getString(R.string.reIntrusionClose);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				},null);
	}
    /**
     * The UPDATEINDUCTION action is the one PhotoTreasureSetActivity defines; this is the only
     * place here that sends it.
     */
    protected void sendBrodCaset(){
		Intent mIntent=new Intent(PhotoTreasureSetActivity.UPDATEINDUCTION);
		sendBroadcast(mIntent);
	}
	//展示设置时间的提示框
	private void showSetTimeDialog(){
		final Dialog dialog = new Dialog(this, R.style.SettingDialog);
		int screenWidth=DisplayParams.getInstance(this).screenWidth;
		View customview = LayoutInflater.from(this).inflate(
				R.layout.set_body_induction_time_layout, null);
		dialog.setContentView(customview);
		// Back cannot dismiss the dialog, so only the cancel and ensure buttons close it.
		dialog.setCancelable(false);
		WindowManager.LayoutParams params = dialog
				.getWindow().getAttributes();
		// The dialog takes 90% of the screen width, for example 1080 px gives 972.
		params.width = (int)(screenWidth * 0.9);
		dialog.getWindow().setAttributes(params);
		dialog.show();

		ListView timeShowList = (ListView) customview.findViewById(R.id.timeList);
		TextView title=(TextView) customview.findViewById(R.id.title);
		TextView cancle=(TextView) customview.findViewById(R.id.cancle);
		TextView ensure=(TextView) customview.findViewById(R.id.ensure);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ensure commits previousCount, the last row tapped. It saves the choice in
				// timeCode and stores it as a string index such as "3", which getBodyInduction
				// parses back.
				TVtimeInterval.setText(array[previousCount]);
				timeCode=previousCount;
				propertyInfo.setBodyInduction(timeCode+"");
				dialog.dismiss();
			}
		});
		title.setText(getResources().getString(R.string.bodyindutionTimeCode));
		// The adapter is given timeCode, the saved index, to mark which row starts checked.
		liAdapter = new listViewCircleAdapter(SetBodyInductionActivity.this,timeCode);
		ArrayList<String> lis = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			lis.add(array[i]);
		}
		liAdapter.bindDate(lis);
		timeShowList.setAdapter(liAdapter);
		timeShowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the row that is already selected does nothing.
				if(previousCount!=position){
					listViewCircleAdapter.ViewHolder holder =
							(listViewCircleAdapter.ViewHolder) view.getTag();
					// The tapped row's radio is checked directly for immediate feedback, then
					// updateCheckedList rewrites every flag and refreshes the list.
					holder.RDchecked.setChecked(true);
					updateCheckedList(position,true);
					previousCount=position;

				}

			}
		});
	}
	/**
	 * Sets index i to isChecked and every other index to its opposite, which gives a single
	 * selection when isChecked is true. For example, i = 1 in a list of 4 gives [false, true,
	 * false, false].
	 */
	private void updateCheckedList(int i, boolean isChecked) {
		liAdapter.getCheckedList().set(i, isChecked);
		for (int j = 0; j < liAdapter.getCheckedList().size(); j++) {
			if (j == i) {
				liAdapter.getCheckedList().set(i, isChecked);
			} else {
				liAdapter.getCheckedList().set(j, !isChecked);
			}
		}
		liAdapter.notifyDataSetChanged();
	}
	private  String getBodyInduction(String time){
		String unitTime = "";
		int timeCode=0;
		try {
			// A null or empty time falls through with timeCode 0, so it maps to array[0].
			if(time == null||time.equals(""))
			{

			}else
			{
				timeCode = Integer.parseInt(time);
			}
			unitTime = array[timeCode];
			// Also seeds the field timeCode and previousCount so the interval dialog opens with
			// the stored row selected.
			this.timeCode = timeCode;
			previousCount=this.timeCode;
		} catch (Exception e) {

		}
		return unitTime;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves whatever the checkbox shows when the screen closes, so a toggle made here persists
		// even without the confirmation path.
		propertyInfo.setAutoReaction(choice1.isChecked());
	}
}
