/*
 * Base activity that feeds upload-progress and photo-alert broadcasts into a shared progress strip
 * and warning banner. It also offers helpers for toasts, fetching user info, hiding the keyboard
 * and opening wireless settings. onCreate registers four receivers, and onDestroy unregisters
 * them. Upload totals and progress add up in ExampleApplication, so the bar covers every chunk
 * sent, and updateProgress clears both counters once progress reaches the bar's max. Broadcasts on
 * WALN_ACTION pass through mHandler, which shows the banner for nine seconds or posts a two-second
 * notification, depending on NavigateActivity.isForeground.
 */
package com.valvatro.basisActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that holds an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak") 
public class NavigateParentActivity extends InstrumentedActivity{
	/**
	 * Cast from getApplication in onCreate; its current-length and total-length counters hold
	 * upload progress between the receivers and updateProgress.
	 */
	public ExampleApplication application;
	/**
	 * Read from Settings.Secure.ANDROID_ID in onCreate and sent as the "token" field by
	 * getUserInfo.
	 */
	public String mPhotoToken;										//设备唯一识别号
	private UploadFileReceiver uploadBoReceiver;
	private UploadFileTotalReceiver upReceiver;
	private UploadFileUpdate upFileUpdate;
	private WalnBroadcastReceiver wReceiver;
	private ProgressBar uploadProgressBar;
	private TextView uploadProgressShow;
	private LinearLayout upProgress;
	private TextView warningView;		//提示内容
	/**
	 * Message codes for mHandler; they must stay distinct because handleMessage switches on them.
	 */
	private final int SHOW_HAS_WALN_PHOTO = 0;		//显示提示
	private final int HIND_HAS_WALN_PHOTO = 1;		//隐藏提示
	private final int MSG_CANCEL_NOTIFY = 2; 		//取消推送
	public InputMethodManager manager;
	public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
	public static boolean isForeground = false; // 是否前端运行
	/**
	 * Set true in onDestroy and false in onResume; being static, it is shared by every instance of
	 * any subclass.
	 */
	public static boolean isClosed = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.valvatro.basisActivity.MESSAGE_RECEIVED_ACTION";
	/**
	 * Action that carries a TotalLength long extra; each broadcast adds to the running total
	 * instead of replacing it.
	 */
	private String UPLOADFILETOTALLENGTHACTION = "com.valvatro.basisActivity.uploadfiletotallength";
	private String UPLOADFILE_UPDATE = "com.valvatro.basisActivity.UPLOADFILE_UPDATE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ExampleApplication) getApplication();
		setContentView(R.layout.parent_basis);
		
		mPhotoToken = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		uploadBoReceiver = new UploadFileReceiver();
		// Receives progress from UploadService; an intent without a progress extra only makes the
		// progress strip visible.
		IntentFilter uploadfilter = new IntentFilter();
		uploadfilter.addAction(UploadService.UPLOADFILEACTION);
		registerReceiver(uploadBoReceiver,uploadfilter);
		
		upReceiver = new UploadFileTotalReceiver();
		IntentFilter uploadTotalfilter = new IntentFilter();
		uploadTotalfilter.addAction(UPLOADFILETOTALLENGTHACTION);
		registerReceiver(upReceiver,uploadTotalfilter);
		
		upFileUpdate = new UploadFileUpdate();
		IntentFilter uploadupdatefilter = new IntentFilter();
		uploadupdatefilter.addAction(UPLOADFILE_UPDATE);
		registerReceiver(upFileUpdate,uploadupdatefilter);
		
		uploadProgressBar = (ProgressBar) findViewById(R.id.uploadprogress);
		uploadProgressShow = (TextView) findViewById(R.id.uploadprogress_show);
		upProgress = (LinearLayout) findViewById(R.id.progress);
		// The strip starts hidden and is shown at once only in full-screen mode; otherwise it
		// appears on the first UploadService broadcast that has no progress extra.
		upProgress.setVisibility(View.GONE);
		if(application.isFullScreen()){
			upProgress.setVisibility(View.VISIBLE);
		}
		warningView = (TextView) findViewById(R.id.textView1);
		wReceiver = new WalnBroadcastReceiver();
		IntentFilter wfilter = new IntentFilter();
		wfilter.addAction(WALN_ACTION);
		registerReceiver(wReceiver, wfilter);
		// Called at creation so no keyboard is left open for the new screen.
		hindInput();
	}

	/**
	 * Posts the device token with mobileType 0, serialised to JSON under the form key "key". A
	 * reply containing nickName has its nickName and uniqueId saved to shared preferences; an
	 * empty reply, or one without nickName, changes nothing.
	 */
	public void getUserInfo(final Context mContext) {
		HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		mPhoneResult.put("key", JsonTools.getInstance(mContext).getJsonString(map));
				
		HttpUtilsTools.sendPostMethod(mContext, ConstantSet.getInstance().getInformation, mPhoneResult, new HttpUtilsTools.DataCallBack() {
			@Override
			public void loadContent(String result) {
				if(TextUtils.isEmpty(result)){
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					String userUniqueId;
					String userNickName;
					if(object.has("nickName")){
						userNickName = object.getString("nickName");
						// A reply that has nickName but no uniqueId throws here and is only
						// logged, so nothing is saved.
						userUniqueId = object.getString("uniqueId");
						// The literal text "null" is stored as an empty nickname.
						if(userNickName.equals("null")){
							userNickName = "";	
						}
						DataAboutSharedPreferences.getInstance(mContext).saveUserInfoMation(userNickName,userUniqueId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	/**
	 * Shows the message in the custom toast layout, offset downward by one third of the screen
	 * height; on a 1920-pixel-high screen the offset is 640.
	 */
	public void showResult(String message){
		int sWidth = DisplayParams.getInstance(NavigateParentActivity.this).screenWidth;
		int sHeight = DisplayParams.getInstance(NavigateParentActivity.this).screenHeight;
		View customview =LayoutInflater.from(NavigateParentActivity.this).inflate(R.layout.toast_layout, null);
		TextView tvMessage=(TextView) customview.findViewById(R.id.message);
		tvMessage.setText(message);
		Toast mToast = new Toast(NavigateParentActivity.this);
		mToast.setView(customview);
		mToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0, sHeight / 3);
		mToast.show();
	}
	/**
	 * Reached only for touches that no view consumes; ACTION_DOWN hides the keyboard, then the
	 * default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			hindInput();
		}	
		return super.onTouchEvent(event);
	}
	
	public void hindInput() {
		// hideSoftInputFromWindow needs the focused view's window token, so when nothing has focus
		// there is nothing to hide.
		if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		isClosed = false;
		// Any orientation other than landscape is forced to portrait, so a subclass that asked for
		// landscape keeps it.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	/**
	 * Each progress extra is an amount added to the application-wide current length, so chunks add
	 * up: 1024 then 512 leaves the bar at 1536.
	 */
	public class UploadFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UploadService.UPLOADFILEACTION.equals(intent.getAction())){
				if(intent.hasExtra("progress")){
					int uploadLength = intent.getIntExtra("progress", 0);
					uploadLength += application.getCurrentLength();
					application.setCurrentLength(uploadLength);
					Log.d("pplication.getCurrentLen当前进度-->", application.getCurrentLength()+"");
					uploadProgressBar.setProgress(uploadLength);
					updateProgress();
				}else{
					upProgress.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Totals from successive broadcasts add up, so files of 3000 and 2000 give a bar max of 5000;
	 * the long is narrowed to int for setMax.
	 */
	public class UploadFileTotalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UPLOADFILETOTALLENGTHACTION.equals(intent.getAction())){
				long total = intent.getLongExtra("TotalLength", 0);
				total += application.getTotalLength();
				application.setTotalLength(total);
				uploadProgressBar.setMax((int) total);
			}
		}
	}
	
	public class UploadFileUpdate extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(UPLOADFILE_UPDATE.equals(intent.getAction())){
			}
			
		}
	}
	
	/**
	 * Does nothing until a total has set a positive max.
	 */
	private void updateProgress(){
		if(uploadProgressBar.getMax()>0){
			try{
				warningView.setVisibility(View.GONE);
				warningView.setText("===>>" + application.getCurrentLength()+"//"+application.getTotalLength()+"//"+uploadProgressBar.getMax());
				// Percentage is current over total times 100, rounded half-up to one decimal: 1536
				// of 5000 gives 30.72, shown as 30.7%. A result of zero or below leaves the label
				// as it was.
				float proInt = (float) application.getCurrentLength() / application.getTotalLength()*100;
				if (proInt <= 0) {
					return;
				}
				BigDecimal bd = new BigDecimal(proInt);
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
				uploadProgressShow.setText(bd+"%");
				// When current reaches the max, the bar, both counters and the label are reset and
				// the strip is hidden, so the next batch starts from zero.
				if(application.getCurrentLength()>= uploadProgressBar.getMax()){
					uploadProgressBar.setProgress(0);
					uploadProgressBar.setMax(0);
					application.setTotalLength(0);
					application.setCurrentLength(0);
					upProgress.setVisibility(View.GONE);
					uploadProgressShow.setText("");
				}
			}catch (Exception e) {}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the counters keeps a later instance from adding onto this batch; each receiver
		// registered in onCreate is unregistered below.
		application.setCurrentLength(0);
		application.setTotalLength(0);
		isClosed = true;
		unregisterReceiver(uploadBoReceiver);
		unregisterReceiver(upReceiver);
		unregisterReceiver(upFileUpdate);
		unregisterReceiver(wReceiver);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen clears and hides the banner, whether or not its hide timer has fired.
		warningView.setText("");
		warningView.setVisibility(View.GONE);
	}
	
	/**
	 * Any broadcast on this action triggers the photo alert; the intent's extras are ignored.
	 */
	private String WALN_ACTION = "com.valvatro.basisActivity.NavigateParentActivity.waln";
	
	class WalnBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(SHOW_HAS_WALN_PHOTO);
		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The alert appears only when PhotoTreasureBean reports a non-empty unbound list; with
			// a null or empty list nothing happens.
			case SHOW_HAS_WALN_PHOTO: {
                String walnString = getResources().getString(R.string.hasWalnXiangPianaBao);
				PhotoTreasureBean photos = PhotoTreasureBean.getInstance(NavigateParentActivity.this);
				ArrayList<PhotoTreasureBean> walnUnBindlist = photos.getWalnPhotoUnBindList();
				if (walnUnBindlist != null &&walnUnBindlist.size() > 0) {
					// With NavigateActivity in front, the banner is shown; otherwise a
					// notification is posted instead.
					if (NavigateActivity.isForeground) {
						warningView.setVisibility(View.VISIBLE);
						warningView.setText(walnString);
						// The TimerTask runs on the Timer's own thread, so it posts
						// HIND_HAS_WALN_PHOTO after 9000 ms rather than touching the view
						// directly.
						Timer timer = new Timer();
						TimerTask dispose = new TimerTask() {
							public void run() {
								mHandler.sendEmptyMessage(HIND_HAS_WALN_PHOTO);
							}
						};
						timer.schedule(dispose, 9000);
						} else {
							showNotification(walnString);
						}
					}
				}
				break;
				case HIND_HAS_WALN_PHOTO: {
					warningView.setText(getResources().getString(R.string.hasWalnXiangPianaBao));
					warningView.setVisibility(View.GONE);
				}
				break;
				// showNotification puts the NotificationManager in msg.obj and the notification id
				// in arg1.
				case MSG_CANCEL_NOTIFY: {
					NotificationManager nm = (NotificationManager) msg.obj;
					if (nm != null) {
						nm.cancel(msg.arg1);
					}
				}
				break;
			}
		}
	};
	// 推送内容
	private void showNotification(String message) {
		try {
			// The same fixed id is cancelled first, so a repeated alert replaces the earlier one
			// instead of stacking.
			final NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(165191050);
			long when = System.currentTimeMillis();
			Notification notification = new Notification();
			notification.icon = R.drawable.icon96_09;
			notification.when = when;
			Intent intent = new Intent();
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
			notification.tickerText = message;
			notification.setLatestEventInfo(this, message, "" , pi);
			// Auto-cancel also removes the notification if the user taps it before the timed
			// cancel.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// cancelTime is fixed at 2000, so the delayed cancel is always scheduled and the
			// notification goes away after two seconds.
			final int cancelTime = 2000;
			nm.notify(165191050, notification);
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = 165191050;
				mHandler.sendMessageDelayed(msg, cancelTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void ShowToast(String message){
		Toast.makeText(NavigateParentActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks the user to open network settings; cancel only closes the dialog.
	 */
	public void toSetInternation() {
		Resources resources = getResources();
		final CustomHintDialog dialog = new CustomHintDialog(this,R.style.SettingDialog);
		dialog.setTitle(resources.getString(R.string.goToConnectwarn));
		dialog.setCancleButton(resources.getString(R.string.cancel),new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
					}
				});
		dialog.setSubmitButton(resources.getString(R.string.Setting),new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						Intent intent;
						// API 11 and up use the public wireless-settings action; older versions
						// target the settings app's WirelessSettings component by its explicit
						// name.
						if (android.os.Build.VERSION.SDK_INT > 10) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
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
}
