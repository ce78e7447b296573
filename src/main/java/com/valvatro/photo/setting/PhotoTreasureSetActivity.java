/*
 * Settings screen for one photo frame, identified by the "uniqueNum" extra: a list of setting rows
 * opens sub-screens, a header row toggles the intrusion alarm, and a final row unbinds the frame.
 * The shared PhotoSetPropertyBean is read by every part; its toString() is snapshotted in
 * onCreate, and onDestroy posts all settings only if a sub-screen was opened and that string has
 * changed. An UPDATEINDUCTION broadcast, registered in onResume, is routed through mHandler to
 * switch the alarm off. Each server call wraps a JSON map under "key" and finds success or failure
 * by searching the reply for "SUCCESS" or "FAIL".
 */
package com.valvatro.photo.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.adapter.MyAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoSetPropertyBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝物设置页面
 * @描述：宝物中每个宝物的设置
*/
public class PhotoTreasureSetActivity extends BasisParentActivity implements View.OnClickListener {
	private ListView listViewSet;
	private LayoutInflater inflater;
	private TextView title;
	private TextView complete;
	private RelativeLayout reIntrusionLayout;
	private CheckBox reIntrusionCheck;
	private TextView reIntrusionText;
	/**
	 * Set when a sub-settings screen is opened; onDestroy reads it to decide whether to call
	 * updateSet, and a successful unbind clears it while other frames remain.
	 */
	protected boolean needSet = false;
	private PhotoSetPropertyBean oldPropertyInfo;
	/**
	 * Snapshot of the shared bean's toString() taken before any sub-screen can edit it; updateSet
	 * compares against it to skip unchanged settings.
	 */
	private String oldPropertyString;
	private String uniqueNum;
	/**
	 * Raised by the broadcast handler so that the next successful "off" reply in updateIntrusion
	 * also clears invade and autoReaction, then lowered again.
	 */
	protected boolean isFromBrodCast;
	protected static boolean isFirst = true;
	/**
	 * Initial check state for the intrusion box, forced to false when auto reaction is off.
	 */
	private boolean isSet;
	private MyBrod brod;
	private String sessionKey;
	private String uid;
	/**
	 * Action string the receiver listens for; sending it turns the intrusion alarm off.
	 */
	public static String UPDATEINDUCTION="UPDATEINDUCTION";
	public String FINISH = "com.valvatro.photo.SetPictureDalingActivity_finih";
	/**
	 * Sub-screen classes in the same order as the labels from getPhotoSetting(); a row's index is
	 * its list position minus the header count.
	 */
	private ArrayList<Class> SetActivityList;
	private String name;
	/**
	 * Created on the main thread, so the receiver's message is handled there and the UI can be
	 * touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				// Setting autoReaction to true before changing the box lets the box's listener
				// accept the change; it only fires if the box was checked, then stores invade
				// false and posts state "0".
				PhotoSetPropertyBean propertyInfo = PhotoSetPropertyBean.getInstance(PhotoTreasureSetActivity.this);
				propertyInfo.setInvade(false);
				propertyInfo.setAutoReaction(true);
				isFromBrodCast = true;
				reIntrusionCheck.setChecked(propertyInfo.isInvade());
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * uniqueNum and oldPropertyInfo are read before initView because the header built there uses
	 * oldPropertyInfo; SetActivityList is filled afterwards, which works because it is only read
	 * on item clicks.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup)findViewById(R.id.parent);
		inflater.inflate(R.layout.editcicle, rootView);
		brod=new MyBrod();
		uniqueNum = getIntent().getStringExtra("uniqueNum");
		oldPropertyInfo = PhotoSetPropertyBean.getInstance(this);
		oldPropertyString = oldPropertyInfo.toString();
		//设置title布局
		initView();
		SetActivityList = new ArrayList<Class>();
		SetActivityList.add(SetOpenShowPageActivity.class);
		SetActivityList.add(SetCloseOrOpenAutoActivity.class);
		SetActivityList.add(SetTimeModeActivity.class);
		SetActivityList.add(SetBodyInductionActivity.class);
		SetActivityList.add(SetBreathingLampActivity.class);
		SetActivityList.add(SetPhotoShowActivity.class);
		SetActivityList.add(SetPhotoNameActivity.class);
	}
	
	private void initView() {
		// Falls back to "" when no remark name is passed; the name appears in the title and in the
		// unbind notice.
		name = getIntent().hasExtra("remarkName")?getIntent().getStringExtra("remarkName"): "";
		title = (TextView) findViewById(R.id.title);
		title.setText(String.format(getResources().getString(R.string.uniquenumSet),name));
		complete = (TextView) findViewById(R.id.next);
		complete.setVisibility(View.INVISIBLE);
		findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViewSet = (ListView)findViewById(R.id.listCircle);
		inflater = LayoutInflater.from(this);
        addHeaderView(listViewSet, inflater);
        listViewSet.setAdapter(new MyAdapter(getLayoutInflater(), R.layout.lv_item, Constance.getInstance(this).getPhotoSetting()));
        listViewSet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// An index equal to the number of sub-screen classes marks the unbind row; with
				// seven classes, index 7 opens the confirmation dialog and indices 0 to 6 open a
				// sub-screen.
				if(position-listViewSet.getHeaderViewsCount()!=SetActivityList.size()){
					// Marked before starting the sub-screen, so leaving this screen later posts
					// the settings if they differ from the snapshot.
					needSet = true;
					Intent intent = new Intent(PhotoTreasureSetActivity.this, SetActivityList.get(position-listViewSet.getHeaderViewsCount()));
					// The sub-screen receives its row label under "TITLE".
					intent.putExtra("TITLE", Constance.getInstance(PhotoTreasureSetActivity.this).getPhotoSetting()[position-listViewSet.getHeaderViewsCount()]);
					startActivity(intent);
				}else{
					showDialog(PhotoTreasureSetActivity.this);
				}
			}
        });
	}
	
	/**
	 * Confirmation for unbinding: cancel only dismisses, while ensure calls unBind, which
	 * dismisses the dialog once the server replies.
	 */
	private void showDialog(Context mContext) {
		final CustomHintDialog dialog = new CustomHintDialog(mContext,R.style.SettingDialog);
		Resources resources = mContext.getResources();
		dialog.setTitle(resources.getString(R.string.unBindAcount));
		dialog.setMessage(resources.getString(R.string.ensureUnBind));
		dialog.setCancleButton(resources.getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
				
			}
		});
		dialog.setSubmitButton(resources.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
			
			@Override
			public void onClickLister() {
				unBind(dialog);
			}
		});
		dialog.create();
		dialog.show();
		
	}

	/**
	 * Builds the intrusion-alarm header row and wires its box to the server.
	 */
	private void addHeaderView(ListView listViewSet, LayoutInflater inflater) {
		View headerView = inflater.inflate(R.layout.intruder_alarm_layout, null);
		reIntrusionLayout = (RelativeLayout) headerView.findViewById(R.id.Intrusion_layout);
		reIntrusionText = (TextView) headerView.findViewById(R.id.Intrusion_title);
		reIntrusionText.setText(getResources().getString(R.string.intruderAlarm));
		reIntrusionCheck = (CheckBox) headerView.findViewById(R.id.Intrusion_checkbox);
		isSet = oldPropertyInfo.isInvade();
		// A stored invade flag without auto reaction is shown unchecked and reported to the
		// server; a "SUCCESS" reply also clears invade locally.
		if(!oldPropertyInfo.isAutoReaction() && isSet){
			isSet = false;
			HashMap<String, Object> mPhoneResult=new HashMap<String, Object>();
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("token", mPhotoToken);
			map.put("mobileType", 0);
			// The state sent is read from the box before it is set below.
			map.put("state", reIntrusionCheck.isChecked()? "1" : "0");
			map.put("uniqueNum", uniqueNum);
			mPhoneResult.put("key", JsonTools.getInstance(this)
					.getJsonString(map));
			HttpUtilsTools.sendPostMethod(this,ConstantSet.getInstance().updateIsInvade,
					mPhoneResult,new HttpUtilsTools.DataCallBack() {
						
						@Override
						public void loadContent(String result) {
							if(TextUtils.isEmpty(result)){
								showResult(getString(R.string.conn_error));
							}else{
								try {
									JSONObject object = new JSONObject(result);
									if(result.indexOf("SUCCESS")>=0){
										oldPropertyInfo.setInvade(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, null);
		}
		// Set before the listener is attached, so the initial state does not trigger
		// updateIntrusion.
		reIntrusionCheck.setChecked(isSet);
		reIntrusionLayout.setOnClickListener(this);
        listViewSet.addHeaderView(headerView);
        reIntrusionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With auto reaction on, the new state is stored and posted; otherwise the box is
				// forced back to false and a hint is shown. Forcing false re-enters this listener
				// at most once, because CompoundButton fires only on a real change.
				if(oldPropertyInfo.isAutoReaction()){
					reIntrusionCheck.setChecked(isChecked);
					oldPropertyInfo.setInvade(isChecked);
					updateIntrusion();
				}else{
					reIntrusionCheck.setChecked(false);
					ShowToast(getResources().getString(R.string.unOpenReaction));
				}
				
			}
		});
	}

	

	/**
	 * Posts uniqueNum, token and mobileType with sessionKey. The dialog is dismissed on any reply;
	 * an empty reply shows a connection error.
	 */
	private void unBind(final CustomHintDialog dialog) {
		Map<String,Object> map= new HashMap<String, Object>();
		map.put("uniqueNum", uniqueNum);
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		Map<String,Object> mPhoneResult = new HashMap<String, Object>();
		mPhoneResult.put("key", JsonTools.getInstance().getJsonString(map));
		final PhotoTreasureSetActivity activity = PhotoTreasureSetActivity.this;
		HttpUtilsTools.sendPostMethod(this,ConstantSet.getInstance().appUpdatePhotoFrameUnbound, 
				mPhoneResult,new HttpUtilsTools.DataCallBack() {
					
					@Override
					public void loadContent(String result) {
						dialog.dismiss();
						if(result!=null && !result.equals("")){
							try {
								JSONObject object = new JSONObject(result);
								// "FAIL" is checked first, so a reply containing both words counts
								// as a failure and shows its "EXCEPTION" text.
								if(result.indexOf("FAIL")>=0){
									String str = object.getString("EXCEPTION");
									ShowToast(str);
								}else if(result.indexOf("SUCCESS")>=0){
									DBManager dbManager = DBManager.getInstance(activity);
									ShowToast(object.getString("DATA"));
									// A local notice naming the frame is stored before the frame's
									// rows are deleted and the shared treasure info is reloaded.
									List<StamplePublishBean> sList= new ArrayList<StamplePublishBean>();
									sList.add(new StamplePublishBean("", "", DateTools.getInstance().getTime(), 
											String.format(getResources().getString(R.string.bindSendSuccess),name), "", "", "", "", true,false));
									dbManager.addStamplePublishBeanList(sList);
									dbManager.deletePhotoByuniqueNumber(uniqueNum);
									ArrayList<PhotoTreasureBean> list = dbManager.queryPhotoTreasureBean();
									PhotoTreasureBean.getInstance(PhotoTreasureSetActivity.this).loadPhotoInfo();
									// If other frames remain, needSet is cleared so onDestroy does
									// not post settings for the removed frame; otherwise the
									// FINISH broadcast tells SetPictureDalingActivity to close.
									if(list!=null && list.size()>0){
										needSet = false;
									}else{
										//已没有相框，发送结束广播
										Intent intent= new Intent(SetPictureDalingActivity.FINISH);
										sendBroadcast(intent);
									}
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							showResult(getString(R.string.conn_error));
						}
					}
				}, sessionKey);
	}
	
	/**
	 * Stores the same notice entry as a successful unbind, using the given name in the message.
	 */
	protected void insertMessage(String uniquemName) {
		List<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
		sList.add(new StamplePublishBean("", "", DateTools
				.getInstance().getTime(), String.format(getResources()
						.getString(R.string.bindSendSuccess),uniquemName), "", "",
				"", "", true,false));
		DBManager.getInstance(PhotoTreasureSetActivity.this).addStamplePublishBeanList(sList);
	}

	/**
	 * The box state is saved to shared preferences, pending settings are posted, then the receiver
	 * registered in onResume is unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		DataAboutSharedPreferences.getInstance(PhotoTreasureSetActivity.this).saveIntrusion(reIntrusionCheck.isChecked());
		if(needSet){
			updateSet();
		}
		unregisterReceiver(brod);
	}
	
	
	//入侵更新
	private void updateIntrusion(){
		// A progress dialog stays up until the reply arrives; the state sent is "1" for checked
		// and "0" for unchecked.
		CustomProgressDialog loading_Dialog = new CustomProgressDialog(this);
		loading_Dialog.show();
		HashMap<String,Object> mPhoneResult = new HashMap<String, Object>();
		Map<String,Object> map= new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		map.put("state", reIntrusionCheck.isChecked()? "1" : "0");
		map.put("uniqueNum", uniqueNum);
		mPhoneResult.put("key", JsonTools.getInstance(PhotoTreasureSetActivity.this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(PhotoTreasureSetActivity.this, ConstantSet.getInstance().updateIsInvade, mPhoneResult,new HttpUtilsTools.DataCallBack() {
			
			@Override
			public void loadContent(String result) {
				loading_Dialog.dismiss();
				if(TextUtils.isEmpty(result)){
					showResult(getString(R.string.conn_error));
				}else{
					try {
						JSONObject object = new JSONObject(result);
						// Only a "SUCCESS" reply gives feedback; the message reflects the box
						// state at reply time, not at request time.
						if(result.indexOf("SUCCESS")>=0){
							String string = object.getString("DATA");
							String message;
							if(reIntrusionCheck.isChecked()){
								message = getResources().getString(R.string.reIntrusionOpen);
							}else{
								message = getResources().getString(R.string.reIntrusionClose);
								// When the uncheck came from the broadcast, invade and
								// autoReaction are both reset to false, undoing the autoReaction
								// true the handler set to let the change through.
								if(isFromBrodCast){
									isFromBrodCast = false;
									oldPropertyInfo.setInvade(false);
									oldPropertyInfo.setAutoReaction(false);
								}
							}
							showResult(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, null);
	}
	//设置更新
	private void updateSet(){
		// Does nothing unless the bean's toString() differs from the snapshot, so toString() must
		// reflect every field that should trigger a save.
		final CustomProgressDialog loading_Dialog = new CustomProgressDialog(this,R.style.dialog);
		PhotoSetPropertyBean propertyInfo = PhotoSetPropertyBean
				.getInstance(PhotoTreasureSetActivity.this);
		if (!oldPropertyString.equals(propertyInfo.toString())) {
			Map<String,Object> map=new HashMap<String,Object>();
			ArrayList<String> autoShutdownDay= new ArrayList<String>();
			// Builds "1" to "7" and writes it into both day lists on the shared bean before
			// serializing, so every day is sent for both auto-open and auto-shutdown.
			for(int i=1;i<=7;i++){
				autoShutdownDay.add(i+"");
			}
			map.put("uniqueNum", uniqueNum);
			map.put("token", mPhotoToken);
			map.put("startPage", propertyInfo.getStartPage());
			map.put("autoOpen", propertyInfo.getAutoOpen());
			map.put("autoShutdown", propertyInfo.getAutoShutdown());
			map.put("timeModel", propertyInfo.getTimeModel());
			map.put("timeStyle", propertyInfo.getTimeStyle());
			map.put("bodyInduction", propertyInfo.getBodyInduction());
			map.put("respirationLamp", propertyInfo.getRespirationLamp());
			map.put("photoPlaySpeed", propertyInfo.getPhotoPlaySpeed());
			map.put("photoPlayEffect", propertyInfo.getPhotoPlayEffect());
			map.put("photoShowStyle", propertyInfo.getPhotoShowStyle());
			map.put("photoShowSize", propertyInfo.getPhotoShowSize());
			map.put("remarkName", propertyInfo.getRemarkName());
			propertyInfo.setAutoOpenDay(autoShutdownDay);
			map.put("autoOpenDay", JsonTools.getInstance().getArrayListJsonArray(
			propertyInfo.getAutoOpenDay()));
			propertyInfo.setAutoShutdownDay(autoShutdownDay);
			map.put("autoShutdownDay", JsonTools.getInstance().getArrayListJsonArray(
			propertyInfo
			.getAutoShutdownDay()));
			// Boolean settings are sent as 1 or 0.
			map.put("isAutoOpen", propertyInfo.isAutoOpen() ? 1 : 0);
			map.put("isAutoShutdown", propertyInfo.isAutoShutdown() ? 1 : 0);
			map.put("isAutoTime", propertyInfo.isAutoTime() ? 1 : 0);
			map.put("isAutoReaction", propertyInfo.isAutoReaction() ? 1 : 0);
			map.put("isAutoBreathe", propertyInfo.isAutoBreathe() ? 1 : 0);
			map.put("mobileType", 0);
			Map<String,Object> mPhoneResult = new HashMap<String, Object>();
			mPhoneResult.put("key", JsonTools.getInstance()
					.getJsonString(map));
			final PhotoTreasureSetActivity activity = PhotoTreasureSetActivity.this;
			HttpUtilsTools.sendPostMethod(this,ConstantSet.getInstance().appUpdateSet,
					mPhoneResult, new HttpUtilsTools.DataCallBack() {
						@Override
						public void loadContent(String result) {
							loading_Dialog.dismiss();
							try {
							
								if(result!=null && !result.equals("")){
									JSONObject object = new JSONObject(result);
									// As in unBind, "FAIL" takes priority over "SUCCESS"; on
									// success the shared treasure info is reloaded to pick up the
									// new settings.
									if(result.indexOf("FAIL")>=0){
										ShowToast(activity.getResources().getString(R.string.editSetFail));
									}else if(result.indexOf("SUCCESS")>=0){
										ShowToast(activity.getResources().getString(R.string.editSetSuccess));
										PhotoTreasureBean.getInstance(activity).loadPhotoInfo();
									}
								}else{
									showResult(getString(R.string.conn_error));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							System.out.println(result);
						}
					}, sessionKey);
		}
	}
	/**
	 * Tapping the header row toggles the box, which fires its listener and so posts the change;
	 * without auto reaction only the hint is shown.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(reIntrusionLayout)){
			if(oldPropertyInfo.isAutoReaction()){
				reIntrusionCheck.setChecked(!reIntrusionCheck.isChecked());
			}else{
				ShowToast(getResources().getString(R.string.unOpenReaction));
			}
		}
	}
	/**
	 * The receiver is registered on each resume and unregistered in onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter=new IntentFilter(UPDATEINDUCTION);
		registerReceiver(brod, mFilter);   //动态注册广播
	}
	/**
	 * Forwards every UPDATEINDUCTION broadcast to mHandler as message 0.
	 */
	class MyBrod extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(0);
		}
		
	}
}
