/*
 * Collects a name for the photo frame given by the uniquemNum extra and submits it in two chained
 * POST requests. The first is a profile update that carries the typed name. Once that reply
 * contains DATA, a bind request follows that sends the uniquemName extra as the remark name. Both
 * requests share one progress dialog, which is shown before the first request and dismissed in
 * each reply. After the bind reply, the screen broadcasts the finish action so the listening
 * screen closes, and then either opens the bind screen (EXCEPTION reply) or shows a success dialog
 * whose two buttons decide whether binding continues.
 */
package com.valvatro.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.EditTextMaxLengthWatcher;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;
import com.valvatro.youyou.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类作用：设置相片宝名字
 */
public class SetSelfNameActivity extends BasisParentActivity 
	implements View.OnClickListener{
	
	/**
	 * Action string shared with the nearby-frame list screen, whose receiver finishes itself when
	 * this action arrives, so both strings must stay identical.
	 */
	private String FINISHACTION = "com.valvatro.photo.finish";
	private EditText EDuniqueNum;
	LinearLayout TVback;
	private TextView TVSubmit;
	private TextView TVtitle;
	private LinearLayout LIbackground;
	private CustomProgressDialog pDialog;
	/**
	 * Unique number of the frame to bind, read from the intent and sent in both requests; it stays
	 * null when the extra is absent.
	 */
	private String uniquemNum;
	/**
	 * Name read from the intent and sent as remarkName in the bind request; the typed name goes
	 * only into the profile request.
	 */
	private String uniquemName;
	protected boolean subFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.bindpicture, rootView);
		pDialog = new CustomProgressDialog(this);
		EDuniqueNum = (EditText) findViewById(R.id.name);
		EDuniqueNum.setOnClickListener(this);
		EDuniqueNum.setHint(getResources().getString(R.string.setSelfnameEdit));
		TVSubmit = (TextView) findViewById(R.id.bindorset);
		TVSubmit.setOnClickListener(this);
		TVSubmit.setText(getResources().getString(R.string.sendRequest));
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
		LIbackground = (LinearLayout) findViewById(R.id.background);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		TVtitle = (TextView) findViewById(R.id.title);
		TVtitle.setText(getResources().getString(R.string.bindHunny));
		if (getIntent().hasExtra("uniquemNum")) {
			uniquemNum = getIntent().getStringExtra("uniquemNum");
		}
		// Only recolours the submit button: blue once the field holds at least one character, the
		// other colour when it is emptied; submitting is not blocked by an empty field.
		EDuniqueNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					TVSubmit.setBackgroundColor(getResources().getColor(R.color.nextbackground_blue));
				}else {
					TVSubmit.setBackgroundColor(getResources().getColor(R.color.bind_xiangpianbao_btF));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.d("beforecount", count + "");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// A second watcher, built with 12 and the same field, runs alongside the colour watcher on
		// every edit.
		EDuniqueNum.addTextChangedListener(new EditTextMaxLengthWatcher(12,EDuniqueNum));
		if (getIntent().hasExtra("uniquemNum")) {
			uniquemNum = getIntent().getStringExtra("uniquemNum");
		}
		if (getIntent().hasExtra("uniquemName")) {
			uniquemName = getIntent().getStringExtra("uniquemName");
		}
	}
	@Override
	public void onClick(View v){
		if (v.equals(TVSubmit)) {
			// When offline, a tap sends nothing and goes straight to toSetInternation.
			if (ConnectionUtils.getInstance(this).isConnected()) {
				//隐藏软键盘
				Utils.hideInputMethod(this, EDuniqueNum);
				//发送设置资料请求
				final HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
				// The profile request sends every field; all except token, name, uniqueNum and the
				// fixed remind, remindVoice, sex and mobileType values go as empty strings, and
				// the whole map becomes one JSON string under the single key named key.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("remind","0");
				map.put("remindVoice","0");
				map.put("token", mPhotoToken);
				map.put("sex", "1");
				map.put("name", EDuniqueNum.getText().toString().trim());
				map.put("birthday", "");
				map.put("location", "");
				map.put("departure", "");
				map.put("employment", "");
				map.put("email","");
				map.put("QQ","");
				map.put("starsign","");
				map.put("mobileType",0);
				map.put("zodiac","");
				map.put("liveState","");
				map.put("signature","");
				map.put("uniqueNum", uniquemNum);
				mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
				System.out.println(mPhoneResult);
				pDialog.show();
				// The callback runs in an anonymous class, so the activity is captured here for
				// getString and the connection checks.
				final Context activity = this;
				HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().userProfile, mPhoneResult, new HttpUtilsTools.DataCallBack() {

					@Override
					public void loadContent(String result) {
						System.out.println("===========" + result);
						pDialog.dismiss();
						// An empty reply is treated as a failed request and shows the connection
						// error without parsing.
						if(TextUtils.isEmpty(result)){
							showResult(activity.getString(R.string.conn_error));
						}else{
							try {
								JSONObject object = new JSONObject(result);
								// EXCEPTION is checked before DATA; a reply with neither key does
								// nothing beyond closing the dialog.
								if (object.has("EXCEPTION")) {
									//获取异常信息弹出提示
									ShowToast(object.getString("EXCEPTION"));
								}else if (object.has("DATA")) {
									//设置成功，刷新用户信息
									if( ConnectionUtils.getInstance(activity).isConnected()){
										// The user info refresh starts first, then the bind
										// request; each runs only while a connection is present,
										// and each offline check falls back to toSetInternation.
										getUserInfo(activity,null);
									}else{
										toSetInternation();
									}
									subFlag = true;
									if(subFlag){
										if( ConnectionUtils.getInstance(activity).isConnected()){
											//绑定小宝
											bindPicDaling(activity);
										}else{
											toSetInternation();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showResult(activity.getString(R.string.conn_error));
							}
						}
					}
				}, null);
			}else{
				toSetInternation();
			}
		}
		// Tapping the field highlights its background and turns focus and the cursor back on.
		if (v.equals(EDuniqueNum)) {
			LIbackground.setBackgroundResource(R.drawable.input_press_2);
			EDuniqueNum.setFocusable(true);
			EDuniqueNum.setCursorVisible(true);
		}
		if(v.equals(TVback)){
			finish();
		}
	}
	/**
	 * 绑定相片宝贝的接口
	 */
	private void bindPicDaling(final Context mContext) {
		final HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("uniqueNum", uniquemNum);
		map.put("remarkName", uniquemName);
		map.put("mobileType",0);
		mPhoneResult.put("key", JsonTools.getInstance(mContext).getJsonString(map));
		HttpUtilsTools.sendPostMethod(mContext, ConstantSet.getInstance().addPhotoFrame, mPhoneResult, new HttpUtilsTools.DataCallBack() {

			@Override
			public void loadContent(String result) {
				// The reply is parsed without an empty check, so an empty or malformed reply
				// raises JSONException, which is only logged and leaves the screen open.
				pDialog.dismiss();
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("EXCEPTION")) {
						//获取异常信息弹出提示
						ShowToast(object.getString("EXCEPTION"));
						// Even on an EXCEPTION reply, after the toast the flow closes the
						// listening screen and moves on to the bind screen.
						Intent mIntent = new Intent(FINISHACTION);//发送广播，关闭主界面
						sendBroadcast(mIntent);
						//跳转到小宝界面
						Intent goIntent = new Intent(SetSelfNameActivity.this, BindPictureDarlingTrActivity.class);
						startActivity(goIntent);
						finish();
					} else if (object.has("DATA")) {
						// A DATA reply keeps this screen open behind the success dialog and
						// reloads the shared photo frame data.
						showDialog(mContext);
						//更新相片宝数据
						PhotoTreasureBean.getInstance(mContext).loadPhotoInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	/**
	 * 向数据发送发出绑定请求的化生成一条本地消息
	 * @param name
	 */
	protected void insertMessage(String name) {
		List<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
		sList.add(new StamplePublishBean("", "" ,DateTools.getInstance().getTime(),
				String.format(getResources().getString(R.string.sendSuccess), name),"","","","",true,false));//加入到数据库
		DBManager.getInstance(this).addStamplePublishBeanList(sList);
	}
	/** 
	 * 显示绑定请求发送成功的对话框
	 * @param mContext
	 */
	private void showDialog(final Context mContext) {
		// Builds the success dialog from its layout and sizes it to 80% of the screen width,
		// writing the width into the window attributes after setContentView; for example, 1080 px
		// gives (int)(1080*0.8) = 864 px.
		final Dialog dialog = new Dialog(mContext, R.style.SettingDialog);
		int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
		//填充绑定成功对话框布局
		final View customview = LayoutInflater.from(mContext).inflate(R.layout.bind_success_dialog_layout, null);
		//设置dialog界面
		dialog.setContentView(customview);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
		params.width = (int) (screenWidth * 0.8);
		dialog.getWindow().setAttributes(params);  
		dialog.show();
		TextView tvTitle = (TextView) customview.findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.sendRequestSuccess));
		TextView tvMeaagse = (TextView) customview.findViewById(R.id.message);
		tvMeaagse.setText(getResources().getString(R.string.waitFor));
		TextView tvGoOn = (TextView) customview.findViewById(R.id.goOn);
		tvGoOn.setText(getResources().getString(R.string.goOnBind));
		TextView tvGoTo = (TextView) customview.findViewById(R.id.goTo);
		tvGoTo.setText(getResources().getString(R.string.finish));
		//提示弹框消失并且继续绑定
		tvGoOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons dismiss the dialog and broadcast the finish action; this one also
				// opens the bind screen before finishing, while the other only finishes.
				dialog.dismiss();
				Intent mIntent = new Intent(FINISHACTION);//关闭主界面
				sendBroadcast(mIntent);
				//跳到小宝的界面
				Intent goIntent = new Intent(SetSelfNameActivity.this, BindPictureDarlingTrActivity.class);
				startActivity(goIntent);
				finish();
			}
		});
		//提示弹框消失并且关闭界面
		tvGoTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent mIntent = new Intent(FINISHACTION);//关闭主界面
				sendBroadcast(mIntent);
				finish();
			}
		});
	}
}
