/*
 * Lets the user type a remark name for the item whose unique number arrived in the launching
 * intent, then submits it. If a nickname is stored, the name goes to the server as a bind request.
 * Otherwise the user is sent to SetSelfNameActivity with both values. After the server accepts, a
 * dialog lets the user continue binding or stop. Either choice broadcasts FINISHACTION, and every
 * registered FinishReceiver, including this screen's, then finishes its activity.
 */
package com.valvatro.photo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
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
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.EditTextMaxLengthWatcher;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestActivity extends BasisParentActivity implements
		View.OnClickListener {
	private EditText EDuniqueNum;
	private TextView TVSubmit;
	private TextView TVtitle;
	/**
	 * Taken from the "uniquemNum" extra and stays null if the extra is absent; it is sent as
	 * "uniqueNum" or forwarded unchanged.
	 */
	private String uniquemNum;

	LinearLayout TVback;

	private LinearLayout LIbackground;

	private String TAG = "test";

	private CustomProgressDialog pDialog;

	/**
	 * Read once in onCreate; a non-empty value both relabels the submit button and selects the
	 * server-request path in onClick.
	 */
	private Object userNickName;

	/**
	 * Broadcast by both dialog buttons; each FinishReceiver registered for this action finishes
	 * its activity.
	 */
	private String FINISHACTION = "com.valvatro.photo.finish";
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The bindpicture layout is added into the view with id parent, so that view must already
		// exist after super.onCreate.
		ViewGroup content = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.bindpicture, content);
		pDialog = new CustomProgressDialog(this);
		finishReceiver = new FinishReceiver();
		EDuniqueNum = (EditText) findViewById(R.id.name);
		EDuniqueNum.setOnClickListener(this);
		TVSubmit = (TextView) findViewById(R.id.bindorset);
		TVSubmit.setOnClickListener(this);
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
		userNickName = DataAboutSharedPreferences.getInstance(this)
				.getUserNickName();
		if (userNickName != null && !userNickName.equals("")) {
			TVSubmit.setText(getString(R.string.sendRequest));
		}
		LIbackground = (LinearLayout) findViewById(R.id.background);

		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		TVtitle = (TextView) findViewById(R.id.title);
		TVtitle.setText(getResources().getString(R.string.bindHunny));

		if (getIntent().hasExtra("uniquemNum")) {
			uniquemNum = getIntent().getStringExtra("uniquemNum");
		}

		// This watcher only recolours the submit button, blue while any text exists; it never
		// blocks a click, so the empty check in onClick still matters.
		EDuniqueNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					TVSubmit.setBackgroundColor(getResources().getColor(
							R.color.nextbackground_blue));
				} else {
					TVSubmit.setBackgroundColor(getResources().getColor(
							R.color.bind_xiangpianbao_btF));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("beforecount", count + "");

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// A second watcher, registered after the colour watcher, with 12 passed as its length
		// argument.
		EDuniqueNum.addTextChangedListener(new EditTextMaxLengthWatcher(12,
				EDuniqueNum));

	}

	@Override
	public void onClick(View v) {
		if (v.equals(TVSubmit)) {
			Log.d(TAG, uniquemNum);
			// Trimmed first, so input of only spaces counts as empty and shows the nameNotNull
			// toast.
			String uniquemName = EDuniqueNum.getText().toString().trim();
			if (uniquemName.equals("")) {
				ShowToast(getResources().getString(R.string.nameNotNull));
				return;
			}

			if (userNickName != null && !userNickName.equals("")) {
				if (ConnectionUtils.getInstance(this).isConnected()) {
					// The device's ANDROID_ID is sent as the "token" field.
					final String token = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("token", token); // 手机
					map.put("uniqueNum", uniquemNum);
					map.put("remarkName", uniquemName);
					map.put("mobileType", 0);
					// The whole map is serialised into one JSON string, so the request carries a
					// single parameter named "key".
					mPhoneResult.put("key", JsonTools.getInstance(this)
							.getJsonString(map));
					pDialog.show();
					HttpUtilsTools.sendPostMethod(this, ConstantSet
							.getInstance().addPhotoFrame, mPhoneResult,
							new HttpUtilsTools.DataCallBack() {

								@Override
								public void loadContent(String result) {
									// Dismissed before any check, so the progress dialog closes on
									// every outcome, including an empty result.
									pDialog.dismiss();
									if (TextUtils.isEmpty(result)) {
										showResult(getString(R.string.conn_error));
									} else {
										try {
											JSONObject object = new JSONObject(
													result);
											// EXCEPTION wins over DATA; if neither key exists
											// nothing is shown, and a parse failure is only
											// printed.
											if (object.has("EXCEPTION")) {
												ShowToast(object
														.getString("EXCEPTION"));
											} else if (object.has("DATA")) {
												// Success shows the choice dialog and asks
												// PhotoTreasureBean to reload its photo info.
												showDialog(SendRequestActivity.this);
												PhotoTreasureBean.getInstance(SendRequestActivity.this).loadPhotoInfo();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

							}, null);
				} else {
					toSetInternation();
				}
			} else {
				Intent mIntent = new Intent(this, SetSelfNameActivity.class);
				mIntent.putExtra("uniquemNum", uniquemNum);
				mIntent.putExtra("uniquemName", uniquemName);
				startActivity(mIntent);
			}
		}
		// These checks are separate ifs, not else-ifs, but a click comes from one view, so at most
		// one branch acts.
		if (v.equals(EDuniqueNum)) {
			LIbackground.setBackgroundResource(R.drawable.input_press_2);
			EDuniqueNum.setFocusable(true);
			EDuniqueNum.setCursorVisible(true);
		}
		if (v.equals(TVback)) {
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(FINISHACTION);
		// Registered on every resume and unregistered only in onDestroy.
		registerReceiver(finishReceiver, mFilter);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);

	}

	 /**
	  * Stores one StamplePublishBean stamped with the current time whose text is the sendSuccess
	  * string formatted with the given name.
	  */
	 protected void insertMessage(String name) {
		 List<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
		 sList.add(new StamplePublishBean("", "", DateTools.getInstance()
				.getTime(), String.format(getResources()
				.getString(R.string.sendSuccess), name), "", "", "", "",
				true, false));
			DBManager.getInstance(this).addStamplePublishBeanList(sList);
	 }
	
	 
	 private void showDialog(final Context mContext) {
			final Dialog dialog =new Dialog(mContext, R.style.SettingDialog);
			int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
			View customview = LayoutInflater.from(mContext).inflate(
					R.layout.bind_success_dialog_layout, null);
			dialog.setContentView(customview);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Dialog width is 80% of the screen width, truncated by the cast; for example 1080
			// pixels gives 864.
			params.width = (int) (screenWidth * 0.8);
			dialog.getWindow().setAttributes(params);
			dialog.show();
		
			// The texts are set after show(); the views are looked up in the inflated customview,
			// not in the activity.
			TextView tvTitle = (TextView) customview.findViewById(R.id.title);
			tvTitle.setText(getResources().getString(R.string.sendRequestSuccess));
			TextView tvMeaagse = (TextView) customview.findViewById(R.id.message);
			tvMeaagse.setText(getResources().getString(R.string.waitFor));
			TextView tvGoOn = (TextView) customview.findViewById(R.id.goOn);
			tvGoOn.setText(getResources().getString(R.string.goOnBind));
			TextView tvGoTo = (TextView) customview.findViewById(R.id.goTo);
			tvGoTo.setText(getResources().getString(R.string.finish));
			tvGoOn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Broadcast first so other listening screens close, then open
					// BindPictureDarlingTrActivity and finish this one.
					Intent mIntent=new Intent(FINISHACTION);
					sendBroadcast(mIntent);
					Intent goIntent = new Intent(SendRequestActivity.this,
							BindPictureDarlingTrActivity.class);
					
					startActivity(goIntent);
					finish();
				}
			});
			tvGoTo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Same broadcast as the continue button, but no new screen is started.
					Intent mIntent=new Intent(FINISHACTION);
					sendBroadcast(mIntent);
					finish();
				}
			});

		}
	 
	 
	 /**
	  * Calls finish() on any broadcast it receives; it is only registered for FINISHACTION.
	  */
	 class FinishReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("接收到广播----------------");
				finish();
			}

		}

}
