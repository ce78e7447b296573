/*
 * Lists the photo frame devices stored in the local database, one row each with a state label and
 * colour, and sends taps to a set screen, an unset screen or a wait-bind dialog. On creation the
 * list is drawn from the database, then the handler asks PhotoTreasureBean to load photo info. A
 * receiver registered in onResume turns a PHOTO_CHANGER broadcast into an UPDATE_SHOW_VIEW
 * message, which re-reads the database and rebuilds the rows. A FINISH broadcast closes the
 * screen. The set path posts a request first and opens PhotoTreasureSetActivity only when the
 * response is not a failure.
 */
package com.valvatro.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.NavigateParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.setting.PhotoTreasureSetActivity;
import com.valvatro.photo.setting.PhotoTreasureUnSetActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoSetPropertyBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;
import com.valvatro.youyou.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for clicks only on the back control; row taps get their own anonymous
 * listeners in setOnClickLister.
 */
public class SetPictureDalingActivity extends BasisParentActivity implements
		View.OnClickListener 
{
	private TextView TVtitle;

	protected ArrayList<PhotoTreasureBean> phoArrayList;

	private LinearLayout llParentLayout;


	private DBManager manager;


	/**
	 * Rebuilt on every updateShowView call and shared by all rows: full width, 55dp high.
	 */
	private LinearLayout.LayoutParams params;

	private TextView TVnext;
	private LinearLayout TVback;
	protected static Map<String, Object> mPhoneResult;
	private int screenWidth;
	/**
	 * Message codes read by mHandler.
	 */
	public static final int LOAD_PHOTO_INFO = 1;
	public static final int UPDATE_SHOW_VIEW = 0;
	/**
	 * Action string that, when broadcast, makes PhotoChangerReceiver finish this activity.
	 */
	public static  String FINISH = "com.valvatro.photo.SetPictureDalingActivity_finih";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The page content is inflated into the view with id parent, looked up after
		// super.onCreate.
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.photo_set_layout, parent);
		// Created here so that onResume has an instance to register.
		pChangerReceiver = new PhotoChangerReceiver();
		initView();
		initData();
		// Rows are first drawn from cached database data; this message then asks PhotoTreasureBean
		// to load photo info.
		mHandler.sendEmptyMessage(LOAD_PHOTO_INFO);
	}

	private void initView() {
		TVtitle = (TextView) findViewById(R.id.title);
		TVtitle.setText(getResources().getString(R.string.farManage));
		TVnext = (TextView) findViewById(R.id.next);
		TVnext.setVisibility(View.INVISIBLE);
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
		llParentLayout = (LinearLayout) findViewById(R.id.set_content);

	}

	private void initData() {
		screenWidth = DisplayParams.getInstance(this).screenWidth;
		manager = DBManager.getInstance(this);
		ArrayList<PhotoTreasureBean> list = manager.queryPhotoTreasureBean();
		updateShowView(list);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the database so that returning from the set or unset screens shows current
		// states.
		initData();

	}

	/**
	 * Clears the container before adding rows, so repeated calls never duplicate them; a null or
	 * empty list leaves it empty.
	 */
	private void updateShowView(ArrayList<PhotoTreasureBean> treasures) {
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) Utils.dpToPixel(this, 55));
		llParentLayout.removeAllViews();
		if (treasures != null && treasures.size() > 0) {
			int count = treasures.size();
			for (int i = 0; i < count; i++) {
				View cusView = LayoutInflater.from(this).inflate(
						R.layout.photosetcontent, null);
				cusView.setLayoutParams(params);
				TextView tvNickName = (TextView) cusView.findViewById(R.id.name);
				TextView tvSet = (TextView) cusView.findViewById(R.id.set);
				PhotoTreasureBean phoinfo = treasures.get(i);
				tvNickName.setText(phoinfo.getRemarkName()+"("+phoinfo.getUniqueNum()+")");
				// States are matched as strings. For example, state "1" with setState "1" shows
				// the cannotSet text on camera_video. Combinations not listed keep the layout
				// defaults.
				if (phoinfo.getState().equals("0")) {
					setPictureDalingShow(tvNickName, tvSet,
							getResources().getString(R.string.waitforbind),R.color.far_manager);
				}
				if (phoinfo.getState().equals("1") && phoinfo.getSetState().equals("0")) {
					setPictureDalingShow(tvNickName, tvSet,
							getResources().getString(R.string.canSet),R.color.message);
				}
				if (phoinfo.getState().equals("1") && phoinfo.getSetState().equals("1")) {
					setPictureDalingShow(tvNickName, tvSet,
							getResources().getString(R.string.cannotSet),R.color.camera_video);
				}
				if (phoinfo.getState().equals("2")) {
					setPictureDalingShow(tvNickName, tvSet,
							getResources().getString(R.string.hasUnBind),R.color.far_manager);
				}

				// Name and state text get the same handler, and both views are passed in so they
				// can be disabled together.
				setOnClickLister(tvNickName, phoinfo, tvNickName, tvSet);
				setOnClickLister(tvSet, phoinfo, tvNickName, tvSet);
				// Index i keeps rows in the order the database query returned.
				llParentLayout.addView(cusView, i);
			}

		}

	}

	private void setOnClickLister(TextView view, final PhotoTreasureBean phoinfo,
			final TextView tvNickName, final TextView tvSet) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time, but state comes from the bean captured when
				// the row was built.
				boolean conn = ConnectionUtils.getInstance(
						SetPictureDalingActivity.this).isConnected();
				if (phoinfo.getState().equals("1") && phoinfo.getSetState().equals("0")) {
					if (conn) {
						// Both views are disabled to block repeat taps while the request runs; the
						// response callback re-enables them.
						tvNickName.setEnabled(false);
						tvSet.setEnabled(false);
						gotoSet(tvNickName, tvSet,
								phoinfo.getUniqueNum(),
								phoinfo.getRemarkName());
					}else{
						// When offline, no request is made and the base class method
						// toSetInternation is called instead.
						toSetInternation();
					}
				} else if(phoinfo.getState().equals("1") && phoinfo.getSetState().equals("1")){
					if (conn) {
					tvNickName.setEnabled(false);
					tvSet.setEnabled(false);
					gotoUnSet(tvNickName, tvSet,
							phoinfo.getUniqueNum(),
							phoinfo.getRemarkName());
					}else{
						toSetInternation();
					}
				} else if(phoinfo.getState().equals("0")){
					 // State "0" opens the wait-bind dialog without a connectivity check; taps on
					 // state "2" rows do nothing.
					 PhotoTreasureBean.getInstance(SetPictureDalingActivity.this).showWaitBindDialog(phoinfo.getUniqueNum(),phoinfo.getRemarkName());
				}

			}
		});
	}

	protected void gotoUnSet(TextView tvNickName, TextView tvSet,
			String uniqueNum, String remarkName) {
		// Re-enabled at once because this path only starts an activity and sends no request.
		tvNickName.setEnabled(true);
		tvSet.setEnabled(true);
		Intent intent = new Intent(SetPictureDalingActivity.this,
				PhotoTreasureUnSetActivity.class);
		intent.putExtra("uniqueNum", uniqueNum);
		intent.putExtra("remarkName", remarkName);
		startActivity(intent);// 跳转至应用取消设置界面，传参uniqueNum,remarkName

	}

	private void setPictureDalingShow(TextView tvNickName, TextView tvSet, String stateText, int colorId) {
		tvSet.setText(stateText);
		tvNickName.setBackgroundColor(getResources().getColor(colorId));
		tvSet.setBackgroundColor(getResources().getColor(colorId));
	}

	@Override
	public void onClick(View v) {
		if (TVback.equals(v)) {
			finishActivity();
		}
	}

	/**
	 * If NavigateParentActivity.isClosed is true, NavigateActivity is started before finishing, so
	 * the user has somewhere to land.
	 */
	private void finishActivity() {
		if (!NavigateParentActivity.isClosed) {
			finish();
		}else{
			Intent mIntent=new Intent(this,NavigateActivity.class);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * Sends a JSON object with uniqueNum, token and mobileType 0, wrapped under the form key
	 * "key", to getPhoteFrameSet.
	 */
	private void gotoSet(final View tvNickName, final View tvSet,
			final String uniqueNum, final String remarkName) {
		final CustomProgressDialog loading_Dialog = new CustomProgressDialog(
				this);
		loading_Dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uniqueNum", uniqueNum);
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);

		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		mPhoneResult.put("key", JsonTools.getInstance().getJsonString(map));
		HttpUtilsTools.sendPostMethod(this,
				ConstantSet.getInstance().getPhoteFrameSet, mPhoneResult,
				new HttpUtilsTools.DataCallBack() {
					@Override
					public void loadContent(String result) {
						// Re-enabled on every outcome, success or failure.
						tvNickName.setEnabled(true);
						tvSet.setEnabled(true);
						// A null or empty response is treated as a connection error.
						if (result != null && !result.equals("")) {
							loading_Dialog.dismiss();
							// Any response containing the substring FAIL counts as failure. Its
							// EXCEPTION text is toasted if present; JSON that cannot be parsed is
							// only logged.
							if (result.indexOf("FAIL") >= 0) {// 拿不到Set界面信息
								try {
									JSONObject object = new JSONObject(result);
									if (object.has("EXCEPTION")) {
										String str = object
												.getString("EXCEPTION");
										ShowToast(str);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// The response is passed to PhotoSetPropertyBean, together with
								// uniqueNum and remarkName, before the set screen opens.
								PhotoSetPropertyBean.getInstance(SetPictureDalingActivity.this)
										.operationResultForInfo(result,
												uniqueNum, remarkName);
								Intent intent = new Intent(
										SetPictureDalingActivity.this,
										PhotoTreasureSetActivity.class);
								intent.putExtra("uniqueNum", uniqueNum);
								intent.putExtra("remarkName", remarkName);
								startActivity(intent);
							}
						} else {
							loading_Dialog.dismiss();
							showResult(getString(R.string.conn_error));
						}
					}
				}, null);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity and
	 * rebuilds views there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SHOW_VIEW:
				ArrayList<PhotoTreasureBean> list = manager.queryPhotoTreasureBean();
				updateShowView(list);
				break;
			case LOAD_PHOTO_INFO:
				PhotoTreasureBean.getInstance(SetPictureDalingActivity.this).loadPhotoInfo();
				break;
			

			}
		}
	};
	private PhotoChangerReceiver pChangerReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(PhotoTreasureBean.PHOTO_CHANGER);
		mFilter.addAction(FINISH);
		registerReceiver(pChangerReceiver, mFilter);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pChangerReceiver);

	}

	class PhotoChangerReceiver extends BroadcastReceiver

	{

		@Override
		public void onReceive(Context context, Intent intent) {

			// The rebuild goes through the handler rather than being done here directly.
			if (intent.getAction().equals(PhotoTreasureBean.PHOTO_CHANGER)) 
			{

				mHandler.sendEmptyMessage(UPDATE_SHOW_VIEW);

			}
			
			if(intent.getAction().equals(FINISH))
			{
				finish();
			}

		}

	}

	/**
	 * super.onBackPressed finishes the activity; finishActivity may still start NavigateActivity
	 * after that.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity();
	}

}
