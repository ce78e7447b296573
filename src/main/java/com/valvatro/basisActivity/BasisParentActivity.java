/*
 * Base screen that other activities extend for shared setup, network-driven user sync, toasts and
 * binding. onCreate sets the shared layout, reads the device ANDROID_ID into mPhotoToken and
 * registers a connectivity receiver, which onDestroy unregisters. When a usable network appears,
 * the receiver posts HAS_NETWORK to mHandler. If no unique id is stored yet, the handler reloads
 * photo info and calls getUserInfo, which POSTs the token and saves the returned nickname and
 * unique id. The static isForeground flag is set in onResume and cleared in onStop, and goToBind
 * runs a server check before opening SendRequestActivity.
 */
package com.valvatro.basisActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.photo.SendRequestActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类Activity
 */
public class BasisParentActivity extends InstrumentedActivity {
	/* 有网络时 */
	private final int HAS_NETWORK = 0;
	/* 控制与显示相关的 */
	private InputMethodManager inputMethodManager;
	/**
	 * Last active network seen by the receiver; null before the first broadcast or when no network
	 * is active.
	 */
	protected NetworkInfo info;
	/**
	 * Device ANDROID_ID, sent as the "token" field of getUserInfo's request.
	 */
	public String mPhotoToken;
	public Activity homActivity;
	/**
	 * Read once in onCreate, so it does not pick up an id that getUserInfo saves later.
	 */
	public String uniqueNum;
	/**
	 * Found in onCreate from parent_basis and emptied and hidden in onStop.
	 */
	private TextView warningView;
	/**
	 * Called only with true, after saving succeeds; an empty reply, a reply without nickName or a
	 * JSON error never reaches the callback.
	 */
	public interface UserInfoCallback{
		void onDataDownload(boolean isSuceess);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_basis);
		// Must be set before the receiver is registered, because the handler can call getUserInfo,
		// which sends this token.
		mPhotoToken = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		uniqueNum = DataAboutSharedPreferences.getInstance(this).getUserUniqueid();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver usually runs once right after
		// this call with the current state.
		registerReceiver(mReceiver, mFilter);
		hindInput();
		// Must come after setContentView; earlier, findViewById would return null.
		warningView = (TextView) this.findViewById(R.id.textView1);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param mContext
	 */
	public void getUserInfo(final Context mContext,final UserInfoCallback callbacks){
		// The POST body has one parameter, "key", whose value is the JSON text of map, holding
		// token and mobileType.
		final HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		mPhoneResult.put("key", JsonTools.getInstance(mContext).getJsonString(map));
		HttpUtilsTools.sendPostMethod(mContext, ConstantSet.getInstance().getInformation, mPhoneResult, new HttpUtilsTools.DataCallBack() {
			@Override
			public void loadContent(String result) {
				// An empty or null reply is dropped silently.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						// Only replies with nickName are saved; if uniqueId is missing, getString
						// throws and the catch below skips the save.
						if(object.has("nickName")){
							String userNickName = object.getString("nickName");
							String userUniqueId = object.getString("uniqueId");
							// getString returns the text "null" for a JSON null, so that case and
							// an empty name are both stored as "".
							if(TextUtils.isEmpty(userNickName) || userNickName == null || userNickName.equals("null")){
								userNickName = "";
							}
							// Once a unique id is stored, later connectivity messages skip the
							// reload in mHandler.
							DataAboutSharedPreferences.getInstance(mContext).saveUserInfoMation(userNickName,userUniqueId);
							if(callbacks != null){
								callbacks.onDataDownload(true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, null);
	}
	
	public void showResult(String message){
		ShowToast(message);
	}

	/**
	 * 网络可用时，若尚无用户信息则重新加载
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAS_NETWORK:
				// Reads preferences on each message instead of the cached uniqueNum, so a
				// successful getUserInfo stops repeat loads.
				String userId = DataAboutSharedPreferences.getInstance(BasisParentActivity.this).getUserUniqueid();
				if(TextUtils.isEmpty(userId)){
					PhotoTreasureBean.getInstance(BasisParentActivity.this).loadPhotoInfo();
					getUserInfo(BasisParentActivity.this, null);
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only taps that no child view consumed reach here; each one hides the soft keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hindInput();
		}
		return super.onTouchEvent(event);
	}
	

	/**
	 * Static, so every subclass instance shares one flag.
	 */
	public static boolean isForeground = false;

	/** 警告Action */
	public static final String WALN_ACTION = "com.valvatro.basisActivity.waln";

	/**
	 * Assigned in the receiver on each connectivity broadcast.
	 */
	private ConnectivityManager connectivityManager;

	@Override
	public void onStop() {
		super.onStop();
		isForeground = false;
		warningView.setText("");
		warningView.setVisibility(View.GONE);
	}

	
	public void hindInput() {
		// getCurrentFocus is null when no view has focus; then there is no window token and
		// nothing is hidden.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// Any requested orientation other than landscape, including unspecified, is forced to
		// portrait, so subclasses that want landscape must request it first.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Reports the resume to the push library that the InstrumentedActivity parent comes from.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		System.gc();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * BroadcastReceiver监听网络改变
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取手机的连接服务管理器，这里是连接管理器类
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// Lost or unavailable connections post nothing, so only gaining a network can
				// trigger the reload.
				if (info != null && info.isAvailable() == true) {
					// Hands the work to the handler's message queue instead of doing it inside
					// onReceive.
					mHandler.sendEmptyMessage(HAS_NETWORK);
				}
			}
		}
	};

	public static final String MESSAGE_RECEIVED_ACTION = "com.valvatro.basisActivity.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private void setCostomMsg(String msg) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ensure), null)
				.setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	/**
	 * 自定义Toast显示的View，实现位于中间以及显示的控件都解决屏幕适配问题
	 */
	public void ShowToast(String message) {
		int screenWidth = DisplayParams.getInstance(this).screenWidth;
		int screenHeight = DisplayParams.getInstance(this).screenHeight;

		View customview = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
		// The toast is 80% of the screen width, for example 864 px on a 1080 px screen; its height
		// wraps the text.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (screenWidth * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		customview.setLayoutParams(params);
		TextView tvMessage = (TextView) customview.findViewById(R.id.message);
		tvMessage.setText(message);
		Toast mToast = new Toast(this);
		mToast.setView(customview);
		// Centered, then moved down by a third of the screen height, for example 640 px on a 1920
		// px screen.
		mToast.setGravity(Gravity.CENTER, 0, screenHeight / 3);
		mToast.show();
	}

	/**
	 * 退出所有的activity
	 */
	public void killActivity(ArrayList<Activity> AllActivityList) {
		// Null entries are skipped; the list must be mutable because it is cleared afterwards so
		// no finished activity stays referenced.
		for (Activity me : AllActivityList) {
			if (me != null)
				me.finish();
		}
		AllActivityList.clear();
	}

	/**
	 * 关闭传入的Activity
	 */
	public void goHome(Context mContext, boolean isFullScreen) {
		((Activity) mContext).finish();
	}

	/**
	 * 到系统网络设置
	 */
	public void toSetInternation() {
		final Resources resources = getResources();
		// Two-button hint dialog: cancel only dismisses, and the settings button opens the system
		// network settings before dismissing.
		final CustomHintDialog dialog = new CustomHintDialog(this, R.style.SettingDialog);
		dialog.setTitle(resources.getString(R.string.goToConnectwarn));
		dialog.setCancleButton(resources.getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.setSubmitButton(resources.getString(R.string.Setting), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				Intent intent;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (Build.VERSION.SDK_INT > 10) {
					// On API levels above 10 the public wireless-settings action is used; older
					// levels start the settings app's WirelessSettings component explicitly.
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	/**
	 * 到绑定界面
	 * 
	 * @param uniquemNum
	 */
	public void goToBind(final String uniquemNum) {
		// The id must not be null; an empty id or one shorter than 8 characters, such as
		// "1234567", only shows a toast and sends no request.
		if (uniquemNum.equals("")) {
			showResult(getResources().getString(R.string.uniqueNumWarn));
		} else if(uniquemNum.length() < 8){
			showResult(getResources().getString(R.string.uniquenumError));
		}else {
			// Shown before the request and dismissed first in the callback, whatever the reply.
			final CustomProgressDialog loading_Dialog = new CustomProgressDialog(this);
			loading_Dialog.show();
			Map<String, Object> mPhoneResult = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uniqueNum", uniquemNum);
			map.put("mobileType", 0);
			mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
			HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().photoFrameIsBind, mPhoneResult,
					new HttpUtilsTools.DataCallBack() {
						@Override
						public void loadContent(String result) {
							loading_Dialog.dismiss();
							if (result != null && !result.equals("")) {
								// A reply containing this marker phrase means binding may
								// continue, so the id is passed to SendRequestActivity under the
								// extra "uniquemNum".
								if (result.indexOf("相片宝可以继续绑定") >= 0) {
									Intent mIntent = new Intent(BasisParentActivity.this, SendRequestActivity.class);
									mIntent.putExtra("uniquemNum", uniquemNum);
									startActivity(mIntent);
								} else if (result.indexOf("EXCEPTION") >= 0) {
									try {
										JSONObject object = new JSONObject(result);
										showResult(object.getString("EXCEPTION"));
									} catch (JSONException e) {
										e.printStackTrace();
										showResult(getString(R.string.conn_error));
									}
								} else {
									// Any other non-empty reply is treated as a connection error.
									showResult(getString(R.string.conn_error));
								}
							} else {
								showResult(getString(R.string.conn_error));
							}
						}
					} , null);
		}
	}
	
}
