/*
 * Displays a just-taken photo full screen and lets the user confirm it, cancel, open the album, or
 * edit it. onCreate registers the activity in the application's camera-activity list, builds the
 * views, then loads the image named by the PATH extra. Confirming on touch-up updates the shared
 * PhoneImageBean selection lists, opens the send page and finishes every registered camera
 * activity. The thumbnail and the photo itself lead to the album and the editor; cancel and back
 * may reopen the camera first.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.customView.RotateImageView;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.ImageUtils;

/**
 * 相机拍照后 进入的活动
 */

public class ShowCameraPicture extends Activity implements View.OnClickListener {

	private ImageView riCameraImageShow;
	private RotateImageView riCameraThemePic;
	private RotateImageView riCameraOff;
	private RotateImageView riCameraTakePic;

	private Bitmap bm;

	private String filePath;

	protected boolean isFromAdd;

	private PhoneImageBean photoInfo;
	private ExampleApplication application;
	public static final String TAG = "test";

	private String FINISHCAMERA = "FINISHCAMERA";

	

	public Camera.Parameters mParameters;
	public boolean mRecordLocation;
	protected boolean isFrontCamera;
	protected int MESSAGE_SVAE_SUCCESS = 0;
	protected int MESSAGE_SVAE_FAILURE = 1;

	private int screenHeight;

	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉程序的labels
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除系统状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_picture_show);
		application = (ExampleApplication) getApplication();
		// Registering here lets the confirm and album actions finish this screen together with the
		// other camera screens in the same list.
		application.getmCameraActivity().add(this);
		// 初始化 view
		initView();
		// 获取从相机或者相册选择的照片
		initData();
		// 读取 FROMADD 标记
		isFromAdd = getIntent().getBooleanExtra("FROMADD", false);
	}

	/** 获取从相机或者相册选择的照片 */
	private void initData() {
		if (getIntent().hasExtra("PATH")) {
			filePath = getIntent().getStringExtra("PATH");
			// decodeFile yields null for an unreadable file; the placeholder set in initView then
			// stays visible.
			bm = BitmapFactory.decodeFile(filePath);
			if (bm != null) {
				riCameraImageShow.setImageBitmap(bm);
			}
			setTheLasterImage(filePath);
		}
	}

	/**
	 * A null path falls back to ImageUtils.getLatestImage. An empty or still-null path leaves the
	 * thumbnail unchanged; otherwise the image is loaded into riCameraThemePic.
	 */
	private void setTheLasterImage(String path) {
		if (path == null) {
			path = ImageUtils.getLatestImage(this);
		}
		if (path != null && !path.equals("")) {
			ImageUtils.getInstance(this).getBitmapFromPath(path, riCameraThemePic);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling releases the full-size pixels when the screen closes; nulling prevents any
		// later use of the recycled bitmap.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
	}

	private static ImageManager.DataLocation dataLocation() {
		return ImageManager.DataLocation.EXTERNAL;
	}

	/** 初始化 view 控件 */
	private void initView() {
		photoInfo = PhoneImageBean.getInstance(this);
		application = (ExampleApplication) getApplication();
		
		riCameraOff = (RotateImageView) findViewById(R.id.camera_off);
		riCameraOff.setOnClickListener(this);
		
		riCameraThemePic = (RotateImageView) findViewById(R.id.ThemePic);
		riCameraThemePic.setOnClickListener(this);
		
		riCameraTakePic = (RotateImageView) findViewById(R.id.camera_takephoto);
		riCameraTakePic.setOnTouchListener(new View.OnTouchListener() {

			/** 确认使用该照片 */
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					riCameraTakePic.setImageResource(R.drawable.camera_confirmer_press);
					break;
				// Release restores the normal button image and commits the photo; ACTION_DOWN only
				// swaps in the pressed image.
				case MotionEvent.ACTION_UP:
					riCameraTakePic.setImageResource(R.drawable.camera_confirmer_normal);
					// Every shared list entry whose path equals filePath is unchecked before the
					// photo is appended to the last-selection list as an unchecked PICTURE entry.
					for (SelectedBean se : photoInfo.getmPicList()) {
						if (se.getPath().equals(filePath)) {
							se.setChecked(false);
						}
					}

					// 记录上一次选择的图片
					photoInfo.getTheLastSelecct().add(new SelectedBean(filePath, false, "", "PICTURE"));
					// When opened from the add flow, the message activities are closed as well.
					if (isFromAdd) {
						for (Activity me : application.getmAllMessageActivity()) {
							me.finish();
						}
					}

					// 跳转到发送图片页面
					Intent mIntent2 = new Intent(ShowCameraPicture.this, SendPicturesActiviy.class);
					startActivity(mIntent2);

					// 结束显示相机的Activity
					for (Activity me : application.getmCameraActivity()) {
						me.finish();
					}
					
					break;

				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		riCameraImageShow = (ImageView) findViewById(R.id.showPicture);
		riCameraImageShow.setVisibility(View.VISIBLE);
		riCameraImageShow.setImageResource(R.drawable.friends_sends_pictures_no);
		riCameraImageShow.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//当点击取消时 直接 finish 这个页面
		case R.id.camera_off:
			// When launched with the fromAlam extra, cancelling reopens TakePicrureActivity
			// instead of just closing.
			if (getIntent().hasExtra("fromAlam")) {
				Intent mIntent = new Intent(this, TakePicrureActivity.class);
				startActivity(mIntent);
			}
			finish();
			break;

		case R.id.ThemePic:
			// The album receives a flag marking this origin and the current photo path.
			Intent mIntent = new Intent(this, ShowPictureAlbumActivity.class);
			mIntent.putExtra("FromShowCamera", true);
			mIntent.putExtra("PATH", filePath);
			startActivity(mIntent);
			
			for (Activity me : application.getmCameraActivity()) {
				me.finish();
			}
			
			break;

		// 点击照片进入编辑
		case R.id.showPicture:
			// The editor gets all of this intent's extras, including PATH and FROMADD.
			startActivity(new Intent(this, EditCameraPicActivity.class).putExtras(getIntent()));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same fromAlam rule as the cancel button.
		if (getIntent().hasExtra("fromAlam")) {
			Intent mIntent = new Intent(this, TakePicrureActivity.class);
			startActivity(mIntent);
		}
		finish();
	}

}
