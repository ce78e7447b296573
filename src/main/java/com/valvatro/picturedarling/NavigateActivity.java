package com.valvatro.picturedarling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.appsetting.AppSettingActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.basisActivity.NavigateParentActivity;
import com.valvatro.basisActivity.VersionUpdateService;
import com.valvatro.camera.ShowVideoActivity;
import com.valvatro.camera.TakePicrureActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.downloadmessage.DownloadMessageActivity;
import com.valvatro.free.ShowFreeActivity;
import com.valvatro.photo.BindPictureDarlingTrActivity;
import com.valvatro.photo.GetIPinfoService;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.photo.WIFIPictureDarlingTrActivity;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.FileUtils;
import com.valvatro.youyou.tools.SDcardTools;

import java.util.ArrayList;

public class NavigateActivity extends NavigateParentActivity implements View.OnClickListener {
	// 相机状态未开启
	private static final int NOT_SUPPORTED_CAMERA = 0;
	// 相机状态开启
	private static final int SUPPORTED_CAMERA = 1;
	private final int GET_COUNT = 0;
	public static boolean isForeground = false;

	private LinearLayout mBTcamera, mBTAlbm, mBottom, mCenter;
	private RelativeLayout mBTvido, mBTsetting, mBTbindHunny, mBTmessage,
			mBTcontrol, mBTfree;
	private int screenHeight, screenWidth;
	private float size;
	private TextView tvNewCount;
	private CustomHintDialog dialog;
	private MReceiver mUnreadCountReceiver;
	public static String MESSAGE_UNREAD_COUNT = "com.valvatro.picturedarling.NavigateActivity";
	protected DBManager dbManager; 
	
	// 判断是否支持相机
	private int mIsSupportCameraFeature = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) this.findViewById(R.id.parent);
		inflater.inflate(R.layout.nacigate, rootView);
		application = (ExampleApplication) getApplication();	
		ArrayList<Activity> list =application.getmNaviActivity();
		for(Activity me : list){
			me.finish();
		}
		list.clear();		
		list.add(this);
		dbManager =	DBManager.getInstance(NavigateActivity.this);
		mUnreadCountReceiver = new MReceiver();	
		registerMessageReceiver();
		screenWidth = DisplayParams.getInstance(this).screenWidth;
		screenHeight = DisplayParams.getInstance(this).screenHeight;
		size = getResources().getDimension(R.dimen.textSize);
		mHandler.sendEmptyMessage(GET_COUNT);
		initView();
		lookForTempInfo();
		startService(new Intent(this, VersionUpdateService.class));
	}
	//查看是否有未提交的数据
	private void lookForTempInfo(){
		int count = dbManager.getNeedSendInfoListCount();
		System.out.println("没有发送成功的--------"+count);
		if(count>0){			
			dialog = new CustomHintDialog(
					NavigateActivity.this,R.style.SettingDialog);
			dialog.setTitle(getResources().getString(R.string.hasNeedSendInfo));
			dialog.setCancleButton(getResources().getString(R.string.cancel), 
					new CustomHintDialog.IButtonOnClickLister() {
						
						@Override
						public void onClickLister() {
								dbManager.deleteThempSendInfoAll();			
								FileUtils.getInstance(NavigateActivity.this).deleteDir();
								dialog.dismiss();
						}
					});
			dialog.setSubmitButton(getResources().getString(R.string.NeedSendInfo), new CustomHintDialog.IButtonOnClickLister() {
				
				@Override
				public void onClickLister() {
					Intent mIntent = new Intent(NavigateActivity.this,UploadService.class);
					mIntent.putExtra("FROMTEMP", true);
					startService(mIntent);
					dialog.dismiss();
				}
			});
			dialog.create();
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	private void initView() {
		LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.25));
		LinearLayout.LayoutParams pLayoutParams_bottom = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.27));
		System.out.println("手机的宽高-------》》" + screenHeight + "---" + screenWidth);

		// Button
		mBTcamera = ((LinearLayout) findViewById(R.id.top));
		mBottom = (LinearLayout) findViewById(R.id.bottom);
		mCenter = (LinearLayout) findViewById(R.id.center);
		mBTcamera.setLayoutParams(pLayoutParams);
		mBottom.setLayoutParams(pLayoutParams_bottom);
		mBTcamera.setOnClickListener(this);
			mBTvido = ((RelativeLayout) findViewById(R.id.vido));
			mBTvido.setOnClickListener(this);
		mBTAlbm = ((LinearLayout) findViewById(R.id.album));
		mBTAlbm.setOnClickListener(this);
		mBTsetting = ((RelativeLayout) findViewById(R.id.setting));
		mBTsetting.setOnClickListener(this);
		mBTbindHunny = ((RelativeLayout) findViewById(R.id.hunny));
		mBTbindHunny.setOnClickListener(this);
		mBTmessage = ((RelativeLayout) findViewById(R.id.message));
		mBTmessage.setOnClickListener(this);
		mBTcontrol = ((RelativeLayout) findViewById(R.id.control));
		mBTcontrol.setOnClickListener(this);
		mBTfree = ((RelativeLayout) findViewById(R.id.free));
		mBTfree.setOnClickListener(this);	
		tvNewCount = (TextView)findViewById(R.id.newCount);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("========onstop==========");
		isForeground = false;
	}
	

	/**
	 * 按钮点击事件
	 */
	String finishAction = "com.valvatro.photo.GetIPinfoService";
	@Override
	public void onClick(View v) {
		boolean isCan=true;
		Intent mIntent = null;
		if (v.equals(mBTcamera)) {
			mIntent = new Intent(this, TakePicrureActivity.class);
			if (!isSupportCameraFeature(this)) {
				isCan=false;
				showResult(getResources().getString(R.string.cannotCAmer));
			}
		} 
		if (v.equals(mBTvido)) {
			// 判断手机型号
			String stype = Build.MODEL;
			System.out.println("----stype---" + stype);
			if (!isSupportCameraFeature(this)) {
				isCan=false;
				showResult(getResources().getString(R.string.cannotCAmer));
			}else{	
				if(SDcardTools.getInstance().hasSdcard()){
					isCan=false;
					 Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					 takeVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                 startActivityForResult(takeVideoIntent, 273);
				}else{
					isCan=false;
					showResult(getResources().getString(R.string.sdcardNo));
				}
			}
		}
		if (v.equals(mBTAlbm)) {
			mIntent = new Intent(this, ShowPictureAlbumActivity.class);
		}
		if (v.equals(mBTsetting)) {
			mIntent = new Intent(this, AppSettingActivity.class);
		}
		if (v.equals(mBTbindHunny)) {
			PhotoTreasureBean photos = PhotoTreasureBean.getInstance(NavigateActivity.this);
			ArrayList<PhotoTreasureBean> walnUnBindlist = photos.getWalnPhotoUnBindList();
			if (walnUnBindlist != null && walnUnBindlist.size() > 0) {
				mIntent = new Intent(this, WIFIPictureDarlingTrActivity.class);				
			} else {
				mIntent = new Intent(this, BindPictureDarlingTrActivity.class);
			}
		}
		if (v.equals(mBTmessage)) {
			mIntent = new Intent(this, DownloadMessageActivity.class);
		}
		if (v.equals(mBTcontrol)) {
			ArrayList<PhotoTreasureBean> list = dbManager
					.queryPhotoTreasureBean();
			if (list != null && list.size() > 0) {
				mIntent = new Intent(this, SetPictureDalingActivity.class);
			} else {
				isCan=false;
				showResult(getResources().getString(R.string.notbind));
			}
		}
		if (v.equals(mBTfree)) {
			if (ConnectionUtils.getInstance(NavigateActivity.this)
					.isConnected()) {
				mIntent = new Intent(this, ShowFreeActivity.class);
			}else{
				isCan = false;
				toSetInternation();
			}
		}
		if(isCan){
			this.startActivity(mIntent);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
           
            if ((requestCode == 273)&&(data!= null)){
                    Uri mVideoUri = data.getData();
                    if(mVideoUri == null){                    	
                    	return;
                    }
                    System.out.println("-------"+mVideoUri);
                    String[] mediaColumns = { MediaStore.Video.Media.DATA };
                    ContentResolver cr = this.getContentResolver();
                    Cursor  cursor = cr.query(mVideoUri, mediaColumns,null, null, null);                            
                    if(cursor == null){
                    	return;
                    }
                   int actual_image_column_index = cursor.getColumnIndexOrThrow (MediaStore.Video.Media.DATA);
                    String img_path = cursor.moveToFirst() ? cursor.getString(actual_image_column_index) : null;
                    cursor.close();
                    if(img_path == null){
                    	return;
                    }
                    System.out.println("视频路径是--》》"+img_path);
                    Intent mIntent = new Intent(this, ShowVideoActivity.class);
                    mIntent.putExtra("FromMain", "FromMain");
                    mIntent.putExtra("VIDEOPATH", img_path);
                    this.startActivity(mIntent);
                    
            }
    }

	/**
	 * 判断相机状态
	 * 
	 * @param mContext
	 * @return true 可以使用 false 不可使用
	 */
	private boolean isSupportCameraFeature(Context mContext) {

		if (mIsSupportCameraFeature == -1) {
			// 利用context的包管理获取系统属性
			PackageManager pm = mContext.getPackageManager();
			// 包管理获取系统的属性，
			FeatureInfo[] features = pm.getSystemAvailableFeatures();
			// 遍历获取每一个属性
			for (FeatureInfo f : features) {
				Log.v("camerafeature", "f" + f.name);
				// 当前属性名称就是camera并且是相机可使用
				if (f.name.equals(PackageManager.FEATURE_CAMERA)) {
					mIsSupportCameraFeature = SUPPORTED_CAMERA;
					return true;
				}
			}
			return false;
		} else {
			return (mIsSupportCameraFeature == SUPPORTED_CAMERA);
		}
	}
	public void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MESSAGE_UNREAD_COUNT);
		registerReceiver(mUnreadCountReceiver, filter);
	}
	/**
	 * 接收未读短信条数的广播
	 */
	public class MReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("接收到Jpush");
			mHandler.sendEmptyMessage(GET_COUNT);
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("=====关闭系统=====");
		GetIPinfoService.isClosed = true;
		finish();
		System.gc();
	}
	@Override
	protected void onRestart() {		
		super.onRestart();
		mHandler.sendEmptyMessage(GET_COUNT);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUnreadCountReceiver);
		isForeground = false;
	}

	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COUNT:
				int count = dbManager.getUnReadStampCount();		
				System.out.println("查看---数据库--"+count);
				if(count>0){
					tvNewCount.setVisibility(View.VISIBLE);
					tvNewCount.setText(count+"");
				}else{
					tvNewCount.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};
}
