/*
 * Shows the settings screen for a device that has not been set up, identified by the uniqueNum
 * extra, where the only live action is unbinding it. The list is built with an intruder alarm
 * header that is greyed out and cannot be toggled, and an unbind footer that opens a confirmation
 * dialog. Confirming calls unBind, which posts the request. On success it logs a message, deletes
 * the device from the local database and reloads the shared device info. If no devices remain it
 * broadcasts a close to SetPictureDalingActivity, then finishes.
 */
package com.valvatro.photo.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.adapter.MyAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTreasureUnSetActivity extends BasisParentActivity implements
		View.OnClickListener {
	private TextView title;
	private TextView complete;
	private ListView listViewSet;
	protected static boolean isFirst=true;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private RelativeLayout reIntrusionLayout;
	private TextView reIntrusionText;
	private CheckBox reIntrusionCheck;
	private RelativeLayout unbindLayout;
	private String sessionKey;
	private String uid;
	private String uniqueNum;
	private String name;
	public String FINISH = "com.valvatro.photo.SetPictureDalingActivity_finih";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mFactoryInflater = getLayoutInflater();
		// The screen layout is inflated into the R.id.parent container looked up after
		// super.onCreate, rather than passed to setContentView, so that container must already
		// exist in the base layout.
		ViewGroup mViewGroup = (ViewGroup) findViewById(R.id.parent);
		mFactoryInflater.inflate(R.layout.editcicle, mViewGroup);
        Intent mIntent=getIntent();
		// uniqueNum is the device key sent by unBind and deleted locally on success;
		// getStringExtra gives null when the extra is absent.
		uniqueNum=mIntent.getStringExtra("uniqueNum");
		initView();
	}

	private void initView(){
		// A missing remarkName gives an empty name, so both the title and the success message are
		// then formatted with an empty string.
		name=getIntent().hasExtra("remarkName")?getIntent().getStringExtra("remarkName"):"";
		title=(TextView)this.findViewById(R.id.title);
		title.setText(String.format(getResources().getString(R.string.uniquenumSet),name));
		complete=(TextView)this.findViewById(R.id.next);
		complete.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listViewSet=(ListView)this.findViewById(R.id.listCircle);
		inflater=LayoutInflater.from(this);
		addHeaderView(listViewSet,inflater);
		addFooterView(listViewSet,inflater);
		// Rows come from the unset-settings list held by Constance. The list itself is then made
		// non-focusable, disabled and non-clickable so its rows take no item clicks.
		adapter=new MyAdapter(getLayoutInflater(), R.layout.lv_item, Constance.getInstance(this).getPhotoUnSetting());
		adapter.setIsUnSet(true);
		adapter.setContext(this);
		listViewSet.setAdapter(adapter);
		listViewSet.setFocusable(false);
		listViewSet.setEnabled(false);
		listViewSet.setClickable(false);
	}
	private void addFooterView(ListView listViewSet, LayoutInflater inflater2) {
		View footView=inflater.inflate(R.layout.unset_unbind_layout, null);
		unbindLayout=(RelativeLayout)footView.findViewById(R.id.unbind_layout);
		TextView unbindText=(TextView)footView.findViewById(R.id.unbind_title);
		unbindText.setText(getResources().getString(R.string.unBindAcount));
		// Taps on the unbind row reach this activity's onClick, which opens the confirmation
		// dialog.
		unbindLayout.setOnClickListener(this);
		listViewSet.addFooterView(footView);
	}
	private void showDialog(Context mContext){
		// The dialog is final so both button callbacks can reach it. Cancel only dismisses it,
		// while ensure hands it to unBind, which starts the network request.
		final CustomHintDialog dialog=new CustomHintDialog(mContext,R.style.SettingDialog);
		Resources mResources=mContext.getResources();
		dialog.setTitle(mResources.getString(R.string.unBindAcount));
		dialog.setMessage(mResources.getString(R.string.ensureUnBind));
		dialog.setCancleButton(mResources.getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
			
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.setSubmitButton(mResources.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
			
			@Override
			public void onClickLister() {
				unBind(dialog);
			}
		});
		dialog.create();
		dialog.show();
	}
	private void addHeaderView(ListView listViewSet,
			LayoutInflater inflater) {
		View headView=inflater.inflate(R.layout.intruder_alarm_layout, null);
		reIntrusionLayout=(RelativeLayout)headView.findViewById(R.id.Intrusion_layout);
		reIntrusionText=(TextView)headView.findViewById(R.id.Intrusion_title);
		reIntrusionText.setText(getResources().getString(R.string.intruderAlarm));
		reIntrusionText.setTextColor(getResources().getColor(R.color.bind_xiangpianbao_btF));
		reIntrusionCheck=(CheckBox)headView.findViewById(R.id.Intrusion_checkbox);
		// The alarm checkbox always starts unchecked and is disabled, and onClick reacts only to
		// the unbind row, so tapping this header changes nothing.
		reIntrusionCheck.setChecked(false);
		reIntrusionLayout.setOnClickListener(this);
		reIntrusionCheck.setEnabled(false);
		reIntrusionCheck.setClickable(false);
		listViewSet.addHeaderView(headView);
	}

	private void unBind(final CustomHintDialog dialog) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uniqueNum", uniqueNum);
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		// The request has one form field, key, whose value is the JSON text of the uniqueNum,
		// token and mobileType map.
		mPhoneResult
		.put("key", JsonTools.getInstance().getJsonString(map));
		final Context activity=this;
		HttpUtilsTools.sendPostMethod(this,
				ConstantSet.getInstance().appUpdatePhotoFrameUnbound,
				mPhoneResult, new HttpUtilsTools.DataCallBack() {
					
					@Override
					public void loadContent(String result) {
						// A null or empty response is reported as a connection error without
						// parsing.
						if(result==null||result.equals("")){
							showResult(activity.getString(R.string.conn_error));
						}else{
							try {
								// The response is parsed before the word checks, so non-JSON text
								// goes straight to the catch and the user sees nothing.
								JSONObject obj=new JSONObject(result);
								// Matching is by substring on the raw text, and FAIL is tested
								// first. A response containing both words is therefore treated as
								// a failure, and one containing neither does nothing.
								if(result.indexOf("FAIL")>=0){
									String exc=obj.getString("EXCEPTION");
									ShowToast(exc);
								}else if(result.indexOf("SUCCESS")>=0){
									DBManager mDbManager=DBManager.getInstance(activity);
									ShowToast(obj.getString("DATA"));
									List<StamplePublishBean> sList=new ArrayList<StamplePublishBean>();
									// Records a local message built from bindSendSuccess and the
									// remark name, the same record insertMessage builds.
									sList.add(new StamplePublishBean("", "", DateTools.getInstance().getTime(), String.format(
							                  PhotoTreasureUnSetActivity.this.getResources().getString(
							                          R.string.bindSendSuccess), name),"","","","",true,false));
									mDbManager.addStamplePublishBeanList(sList);
									// The device row is deleted before the remaining devices are
									// queried, so the count below already excludes it.
									mDbManager.deletePhotoByuniqueNumber(uniqueNum);
									System.out.println("删除-----------------------");
									//如果 设备全部被删除，给SetPictureDalingActivity发送关闭广播
									ArrayList<PhotoTreasureBean> list=mDbManager.queryPhotoTreasureBean();
									System.out.println("--------"+list.size()+"-------------"+list);
									// Reloads the shared device info so it matches the database
									// after the deletion.
									PhotoTreasureBean.getInstance(PhotoTreasureUnSetActivity.this).loadPhotoInfo();
									//判断是否关闭设备
									if(list==null||list.size()<=0){//关闭
										System.out.println("发送关闭的广播");
										Intent m=new Intent(SetPictureDalingActivity.FINISH);
										sendBroadcast(m);
									}
									finish();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println(result);
					}
				}, sessionKey);
	}
	/**
	 * Stores one message record built from bindSendSuccess formatted with the given name, through
	 * the same DBManager call used on unbind success.
	 */
	protected void insertMessage(String name){
		List<StamplePublishBean> sList=new ArrayList<StamplePublishBean>();
		sList.add(new StamplePublishBean("", "", DateTools.getInstance().getTime(), String.format(
                  getResources().getString(
                          R.string.bindSendSuccess), name),"","","","",true,false));
        DBManager.getInstance(this).addStamplePublishBeanList(sList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// unbindLayout is assigned by addFooterView during onCreate, so it is set before any click
		// can arrive.
		if(unbindLayout.equals(v)){
			showDialog(this);
		}
	}

}
