/*
 * Runs a full-screen camera screen that previews, focuses, switches cameras, sets the flash and
 * takes photos, with the camera work delegated to a CameraCallback and the button rotation to an
 * orientation listener. Releasing the shutter calls ImageCapture.initiate, which fills GPS
 * parameters and asks the camera for a JPEG. JpegPictureCallback decodes and rotates that picture,
 * crops it to the on-screen 4:3 band while the warning text is visible, and saves it through
 * ImageManager. A saved photo is then either queued for automatic sharing, with the preview
 * restarted, or opened in ShowCameraPicture. A broadcast with action FINISHCAMERA, registered in
 * onResume, finishes the activity.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.customView.RotateImageView;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.orientation.MyOrientationEventListener;
import com.valvatro.otherplat.OtherPlateLogin;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.FileUtils;
import com.valvatro.youyou.tools.ImageUtils;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 照相机界面的实现
 * 
 */
public class TakePicrureActivity extends Activity implements View.OnClickListener {

	/**
	 * Bottom shutter bar; initView sets its height to a quarter of the screen height.
	 */
	private RelativeLayout rlCameraTakpic;

	private RotateImageView riCameraOff;// 退出
	private RotateImageView riCameraLight;// 切换照明
	private RotateImageView riCameraTurn;// 切换照相机
	private RotateImageView riCameraAuto;// 自动分享
	private RotateImageView riCameraThemePic;// 主题图片
	private RotateImageView riCameraTakePic;// 拍照
	/**
	 * Stays null until the auto-share button is first clicked; the shutter and picture callbacks
	 * treat null as auto share off.
	 */
	private PublisAutoWindows mPopupWindow;
	/**
	 * Passed into PublisAutoWindows.getInatance, and replaced by the popup's static click map when
	 * the popup is dismissed.
	 */
	protected HashMap<Integer, Boolean> hasOnClickmap;

	public static final String TAG = "test";
	/**
	 * Every RotateImageView that initView adds, handed to the orientation listener so they all
	 * turn with the device.
	 */
	private ArrayList<RotateImageView> riImageViewList = new ArrayList<RotateImageView>();
	private SurfaceView cameraView;
	private SurfaceHolder mHolder;

	/**
	 * Re-read from mCallback.getCamera() at each capture start; when it is null, no picture is
	 * taken.
	 */
	public Camera mCameraDevice;
	// 照像机的工具类
	private CameraCallback mCallback;

	/**
	 * Passed to autoFocus together with the touch event.
	 */
	private View view;// 显示点击按钮坐标信息的空控件
	private TextView tvWarn;//显示照片是否正确裁剪
	private ProgressBar progressBar;

	/**
	 * Toggled together with mCameraId in onClick; while true, touches never trigger autofocus and
	 * the flash button is hidden.
	 */
	protected boolean isFrontCamera;// 判定是否为前置摄像头
	/**
	 * Read once from CameraCallback; a value of one or less disables the switch button in
	 * onCreate.
	 */
	private int mNumberOfCameras;// 摄像头的数目

	// 存放照相机前置与后置摄像头的id
	private int mCameraId;
	/**
	 * Switching flips mCameraId between 0 and 1 with (id + 1) % 2, and the callback uses it as an
	 * index into getCameraInfo().
	 */
	private final int CAMERA_FACING_BACK = 0;

	/**
	 * onClick cycles these with (mode + 1) % 3, so from the default the order is OFF(2), AUTO(0),
	 * ON(1), then OFF again.
	 */
	private final int FLASH_MODE_AUTO = 0;
	private final int FLASH_MODE_ON = 1;
	private final int FLASH_MODE_OFF = 2;

	private FrameLayout frameLayout;

	// Settings used by ImageManager
	private ContentResolver mContentResolver;

	protected int MESSAGE_SVAE_SUCCESS = 0;// 图片保存成功
	protected int MESSAGE_SVAE_FAILURE = 1;// 图片保存失败

	/**
	 * Source of mOrientation, which capture reads at the moment the shutter is released.
	 */
	private MyOrientationEventListener mOrientationListener;
	// 方向
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private static ImageManager.DataLocation dataLocation() {
		return ImageManager.DataLocation.EXTERNAL;
	}

	ExampleApplication application;
	/**
	 * Shared instance holding the selection list that the auto-share path fills and clears.
	 */
	private PhoneImageBean photoInfo;
	/**
	 * Recreated on every onResume, so the capturing flag and the last saved paths start fresh
	 * after each resume.
	 */
	public ImageCapture mImageCapture;
	public Camera.Parameters mParameters;
	/**
	 * Defaults to false; capture asks the location listeners only when it is true.
	 */
	public boolean mRecordLocation;
	private int mFlashMode = FLASH_MODE_OFF;// 默认关闭闪光灯

	/**
	 * The 4:3 band, as wide as the screen and three quarters as tall; its top edge becomes the
	 * crop top in the picture callback.
	 */
	private LinearLayout RectLin;
	/**
	 * Anchor under which the auto-share popup drops down.
	 */
	private LinearLayout liCameraSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_picture_test);
		application = (ExampleApplication) getApplication();
		application.getmCameraActivity().add(this);
		photoInfo = PhoneImageBean.getInstance(this);
		// initView must run first, because initCamera uses cameraView, riCameraTurn, view and
		// frameLayout, which initView looks up.
		initView();
		initCamera();

		// With one camera or none there is nothing to switch to.
		if (mNumberOfCameras <= 1) {
			riCameraTurn.setEnabled(false);
		}

		// ImageManager.addImage needs this resolver when a picture is stored.
		mContentResolver = getContentResolver();
		setTheLasterImage(null);
	}

	/**
	 * 将最后拍的照片显示在缩略图上
	 * 
	 * @param picPaht
	 *            照片的地址；null表示使用系统中最新的照片
	 */
	private void setTheLasterImage(String picPaht) {
		// A null argument falls back to the newest image found by ImageUtils; a null or empty path
		// leaves the thumbnail unchanged.
		String path = picPaht;
		if (picPaht == null) {
			path = ImageUtils.getLatestImage(this);
		}
		if (path != null && !path.equals("")) {
			ImageUtils.getInstance(this).getBitmapFromPath(path,
					riCameraThemePic);
		}
	}

	// 在onStop时关闭相机
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the camera whenever the screen leaves view; onRestart brings the preview back.
		mCallback.closeCamera();
	}

	// 初始化view
	private void initView() {
		// 开关
		riCameraOff = (RotateImageView) findViewById(R.id.camera_off);
		// Each button is both a click target and part of the rotated list.
		riCameraOff.setOnClickListener(this);
		riImageViewList.add(riCameraOff);

		// 切换照明
		riCameraLight = (RotateImageView) findViewById(R.id.camera_light_off);
		riCameraLight.setOnClickListener(this);
		riImageViewList.add(riCameraLight);

		// 切换摄像头
		riCameraTurn = (RotateImageView) findViewById(R.id.camera_turn);
		riCameraTurn.setOnClickListener(this);
		riImageViewList.add(riCameraTurn);
		// 照相至自动分享

		riCameraAuto = (RotateImageView) findViewById(R.id.camera_auto);
		riCameraAuto.setOnClickListener(this);
		riImageViewList.add(riCameraAuto);

		// 图片
		riCameraThemePic = (RotateImageView) findViewById(R.id.ThemePic);
		riCameraThemePic.setOnClickListener(this);
		riImageViewList.add(riCameraThemePic);

		// 拍摄按钮
		riCameraTakePic = (RotateImageView) findViewById(R.id.camera_takephoto);
		// The shutter gets no click listener; its press and release are handled by the touch
		// listener below.
		riImageViewList.add(riCameraTakePic);

		riCameraTakePic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// On press, the shutter shows its pressed image and, on the back camera only,
				// focuses at the touch point.
				case MotionEvent.ACTION_DOWN:
					riCameraTakePic
							.setImageResource(R.drawable.camera_takephoto_press);

					if (!isFrontCamera) {
						mCallback.autoFocus(view, event);
					}
					break;
				// On release with auto share on, the shot goes ahead only if some entry of the
				// popup's click map is true or a text target is selected; otherwise a toast is
				// shown and nothing is taken. With auto share off or no popup yet, the spinner
				// appears and capture starts at once.
				case MotionEvent.ACTION_UP:
					riCameraTakePic.setImageResource(R.drawable.camera_takephoto);
					// 先判断是否可拍
					  if(mPopupWindow != null
					  && mPopupWindow.getIsShareAuto()) { boolean canShare =
					  false; for(Map.Entry<Integer,Boolean>
					  me:PublisAutoWindows.getHasOnClickmap
					  ().entrySet()) { if(me.getValue()) { canShare = true; }
					  } if(mPopupWindow.getHasSelectText().size() <= 0 &&
					  !canShare) { ShowToast
					  (getResources().getString(R.string.noSelectSharePath));
					  break; } progressBar.setVisibility(View.VISIBLE);
					  mImageCapture.initiate(); } else {
					  progressBar.setVisibility(View.VISIBLE);
					  mImageCapture.initiate(); }
					break;

				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		screenWidth = DisplayParams.getInstance(this).screenWidth;
		screenHeight = DisplayParams.getInstance(this).screenHeight;

		// 顶部切换设置的线性布局
		liCameraSetting = (LinearLayout) findViewById(R.id.camera_setting);
		RectLin = (LinearLayout) findViewById(R.id.Rect_4_3);
		// Example: a screen 1080 wide gives a band 1080 by 810.
		RectLin.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.75)));

		frameLayout = (FrameLayout) findViewById(R.id.frame);
		// 照相机预览
		cameraView = (SurfaceView) findViewById(R.id.cameraShow);
		
		tvWarn=(TextView) findViewById(R.id.textWarn);
		// The first four characters are shown 1.5 times larger and in white; setSpan throws if the
		// string is shorter than four characters.
		SpannableString msp = new SpannableString(getResources().getString(R.string.takPicWarn));
		msp.setSpan(new RelativeSizeSpan(1.5f), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvWarn.setText(msp);
		
		// 拍照的线性布局
		rlCameraTakpic = (RelativeLayout) findViewById(R.id.cameraTake);
		// Example: a screen 1920 high gives a bar 480 high.
		rlCameraTakpic.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (screenHeight * 0.25)));

		// 显示点击按钮坐标信息的空控件
		view = findViewById(R.id.autoFocus);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 开启重力感应监听器
		mOrientationListener = new MyOrientationEventListener(this);
		// The listener rotates the button list and the other views it is given; it is enabled
		// right away, so it reports orientation before the first capture.
		mOrientationListener.bindData(riImageViewList);
		mOrientationListener.setOtherView(null, tvWarn, liCameraSetting, rlCameraTakpic,
				null,RectLin);
		mOrientationListener.setCallBack(mCallback);
		mOrientationListener.enable();

	}

	private int screenWidth;
	private int screenHeight;

	/**
	 * Builds a custom toast 80% of the screen wide, centred and pushed down a third of the screen
	 * height; for 1080 by 1920 that is 864 wide, offset by 640.
	 */
	public void ShowToast(String message) {
		int screenWidth = DisplayParams.getInstance(this).screenWidth;
		int screenHeight = DisplayParams.getInstance(this).screenHeight;
		View customview = LayoutInflater.from(this).inflate(
				R.layout.toast_layout, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (screenWidth * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		customview.setLayoutParams(params);

		TextView tvMeaagse = (TextView) customview.findViewById(R.id.message);
		tvMeaagse.setText(message);
		Toast mToast = new Toast(this);
		mToast.setView(customview);

		mToast.setGravity(Gravity.CENTER, 0, screenHeight / 3);

		mToast.show();
	}

	// 初始化照相机的相关属性
	private void initCamera() {
		// 默认后置摄像头
		mCameraId = CAMERA_FACING_BACK;
		// Always starts on the back camera with the matching switch icon.
		isFrontCamera = false;
		riCameraTurn.setImageResource(R.drawable.camera_turn);

		// 设置并开启相机预览
		mHolder = cameraView.getHolder();
		// Camera preview on older Android releases needs a push-buffer surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 将逻辑处理写到另一个类中
		mCallback = new CameraCallback(this);
		mNumberOfCameras = mCallback.getmNumberOfCameras();

		// CameraCallback receives the surface lifecycle events, so the preview follows the surface
		// being created and destroyed.
		mHolder.addCallback(mCallback);
		mCallback.setView(view);
		mCallback.setFrameLayout(frameLayout);
		mCallback.setCameraView(cameraView);
		// A failure to start the preview is only logged; the screen still opens.
		try {
			mCallback.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 点击聚焦
		cameraView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus on finger up, back camera only; returning true consumes every touch on the
				// preview.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !isFrontCamera) {
					mCallback.autoFocus(view, event);
				}
				return true;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Refresh the thumbnail in case the album changed, then restart the preview that onStop
		// closed.
		setTheLasterImage(null);
		mCallback.restartPreview();
	}

	// 在onDestroy中注销广播接收器，关闭重力监听器
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPopupWindow = null;
		// Pairs with the registration in onResume.
		unregisterReceiver(receiver);// 关闭广播

		mCallback.closeCamera();
		mOrientationListener.disable();
	}

	// 广播接收者，接收发过来的广播
	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the FINISHCAMERA filter closes this screen.
			finish();
		}
	}

	// 初始化，注册广播接收器
	@Override
	protected void onResume() {
		super.onResume();
		
		// A fresh ImageCapture clears any capture left pending before the pause.
		mImageCapture = new ImageCapture();
		// 注册广播接收者
		IntentFilter filter = new IntentFilter(FINISHCAMERA);
		registerReceiver(receiver, filter);
	}

	// 接收到广播，便finish自己
	private String FINISHCAMERA = "FINISHCAMERA";
	/**
	 * A single receiver instance, so the registration in onResume and the unregistration in
	 * onDestroy refer to the same object.
	 */
	private FinishReceiver receiver = new FinishReceiver();

	/**
	 * 照像并保存图片
	 *
	 */
	private class ImageCapture {

		private Uri mLastContentUri;
		/**
		 * Planned file path in the camera folder, used to refresh the thumbnail after saving.
		 */
		private String imagePath;
		/**
		 * Path returned by ImageManager.addImage; null when saving failed, and the picture
		 * callback reads it to decide what follows.
		 */
		private String imageLastPath;
		/**
		 * Set when a shot is requested and cleared first thing in the picture callback, so a
		 * second tap while a shot is pending is ignored.
		 */
		private boolean mCapturing;

		/**
		 * Saves the picture, then sends a NEW_PICTURE broadcast with the file URI, but only when a
		 * path came back.
		 */
		public void storeImage(final byte[] jpeg, android.hardware.Camera camera, final Location loc, final Bitmap croppedImage) {
			storeImage(jpeg, loc,croppedImage);
			
			if (imageLastPath != null) {
				sendBroadcast(new Intent(
						"com.android.camera.NEW_PICTURE", Uri
								.fromFile(new File(imageLastPath))));
			}
		}

		/**
		 * 真正实现保存图片的方法
		 */
		private int storeImage(final byte[] jpeg, final Location loc, Bitmap croppedImage) {
			int result = 0;
			// Cleared before saving, so an exception leaves it null and callers treat the shot as
			// not saved.
			imageLastPath = null;
			try {
				long dateTaken = System.currentTimeMillis();
				// The name is XPBIMG_ followed by fourteen digits, year down to second, plus .jpg.
				String title = createName(dateTaken);
				String filename = title + ".jpg";
				// One-element array that addImage fills with the image's rotation degree, returned
				// as the result.
				int[] degree = new int[1];
				imagePath = SDcardTools.getInstance().getCameraPath(TakePicrureActivity.this )
						+ File.separator + filename;
				imageLastPath = ImageManager
						.addImage(mContentResolver, title,
								dateTaken, loc, TakePicrureActivity.this,
								SDcardTools.getInstance().getCameraPath(
										TakePicrureActivity.this),
								filename, croppedImage, jpeg, degree);
				result = degree[0];
			} catch (Exception ex) {
				// On failure the result stays 0 and imageLastPath stays null.
				Log.e(TAG, "Exception while compressing image.", ex);
			}
			return result;

		}

		/**
		 * 初始化ImageCapture的某些属性
		 *
		 */
		public void initiate() {
			// Set rotation and gps data.
			mCameraDevice = mCallback.getCamera();
			// a second tap while the shot is pending takes nothing
			if (mCameraDevice != null && !mCapturing) {
				// Set before capture so that a repeat tap cannot queue a second takePicture.
				mCapturing = true;
				capture();
			}
		}

		private void capture() {
			mParameters = mCameraDevice.getParameters();

			// Snapshot of the device orientation at release, used by the callback to compute the
			// rotation.
			mOrientation = mOrientationListener.getmOrientation();

			// Set GPS location.
			mParameters.removeGpsData();
			// Default timestamp is now, in seconds; it is replaced by the fix time when the
			// location carries one.
			mParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
			Location loc = null;
			if (mRecordLocation) {
				loc = getCurrentLocation();
			}
			if (loc != null) {
				double lat = loc.getLatitude();
				double lon = loc.getLongitude();
				// A fix at exactly 0, 0 counts as no location, and loc is set to null so the
				// callback also gets null.
				boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

				if (hasLatLon) {
					mParameters.setGpsLatitude(lat);
					mParameters.setGpsLongitude(lon);
					// Example: provider "gps" is written as "GPS".
					mParameters.setGpsProcessingMethod(loc.getProvider()
							.toUpperCase());
					if (loc.hasAltitude()) {
						mParameters.setGpsAltitude(loc.getAltitude());
					} else {
						// Altitude is written as 0 when the fix has none.
						mParameters.setGpsAltitude(0);
					}
					if (loc.getTime() != 0) {
						// Location.getTime() is UTC in milliseconds.
						// gps-timestamp is UTC in seconds.
						long utcTimeSeconds = loc.getTime() / 1000;
						mParameters.setGpsTimestamp(utcTimeSeconds);
					}
				} else {
					loc = null;
				}
			}

			// Parameters must be applied before takePicture so the JPEG carries the GPS data.
			mCameraDevice.setParameters(mParameters);

			// Only the JPEG callback is given; the shutter, raw and postview callbacks are null.
			mCameraDevice.takePicture(null, null, null, new JpegPictureCallback(
					loc));

		}

	}

	private final class JpegPictureCallback implements Camera.PictureCallback {
		Location mLocation;

		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		@Override
		public void onPictureTaken(final byte[] jpegData,
				final android.hardware.Camera camera) {
			// Cleared before any early return, so the shutter works again even if this picture is
			// dropped.
			mImageCapture.mCapturing = false;

			if (jpegData == null || jpegData.length < 0) {
				return;
			}

			// Rotation is 0 when orientation is unknown. Front: (sensor − device + 360) % 360, so
			// sensor 270 and device 90 give 180. Back: (sensor + device) % 360, so sensor 90 and
			// device 270 give 0.
			int rotation = 0;
			if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				android.hardware.Camera.CameraInfo info = mCallback
						.getCameraInfo()[mCameraId];
				if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
					rotation = (info.orientation - mOrientation + 360) % 360;
				} else { // back-facing
					rotation = (info.orientation + mOrientation) % 360;
				}
			}
			Bitmap mBitmap = null;

			try {
				// A full decode is tried first; on OutOfMemoryError the data is decoded
				// down-sampled to fit 1024 by 1024.
				mBitmap = BitmapFactory.decodeByteArray(jpegData, 0,
						jpegData.length);

			} catch (OutOfMemoryError x) {
				mBitmap = ImageUtils.decodeBitmapFromData(jpegData, 1024, 1024);
			}
			
			try {
				// If rotating runs out of memory, the full bitmap is recycled and the rotation is
				// redone on a 1024-bounded decode.
				mBitmap = ImageUtils.getRotateBitmap(mBitmap, rotation);
			} catch (OutOfMemoryError x) {
				mBitmap.recycle();
				mBitmap = ImageUtils.decodeBitmapFromData(jpegData, 1024, 1024);
				mBitmap = ImageUtils.getRotateBitmap(mBitmap, rotation);
			}
			
			
			Bitmap croppedImage = mBitmap;

			// While the warning text is visible, the saved image is cut to the part that matched
			// the on-screen 4:3 band.
			if(tvWarn.getVisibility() == View.VISIBLE){
				Rect cropRect = null ;
				int top = RectLin.getTop(),bot ; //裁剪的上下边界
				float cameraWidth = cameraView.getWidth(); //预览的宽度
				float pictureWidth = mBitmap.getWidth();//图片宽度
				// Maps screen pixels to picture pixels. Example: preview 1080 wide, bitmap 2448
				// wide gives a ratio of about 0.441; band top 200 gives top2 453 and bot 453 +
				// 1836 = 2289.
				float ratio = cameraWidth / pictureWidth;//相对比例 
				
				int top2 = (int) (top / ratio); // 图片对应上边界
				bot = (int) (top2 + 0.75*mBitmap.getWidth());//图片对应下边界
				
				// For a front picture at 90 or a back picture at 270, the band is measured from
				// the bottom; with height 3264 and the numbers above, the rows run from 975 to
				// 2811.
				if ((isFrontCamera && rotation == 90) || (!isFrontCamera && rotation==270)) { //旋转后得到cropRect,获取的裁剪图像方向不同

					cropRect = new Rect(0, mBitmap.getHeight() - bot, mBitmap.getWidth(), mBitmap.getHeight() - top2);
				} else {
					cropRect = new Rect(0, top2, mBitmap.getWidth(), bot);
				}
				// -----得到预览裁剪出来的图----------
				if (cropRect == null)
					return;

				int width = cropRect.width();
				int height = cropRect.height();

				// Copies the chosen rows into a new ARGB_8888 bitmap of exactly the rectangle's
				// size.
				croppedImage = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(croppedImage);
				Rect dstRect = new Rect(0, 0, width, height);
				canvas.drawBitmap(mBitmap, cropRect, dstRect, null);
				// The JPEG bytes are passed as null, so the stored file is encoded from the
				// cropped bitmap.
				mImageCapture.storeImage(null, camera ,mLocation , croppedImage);
			}else{
				mImageCapture.storeImage(null, camera ,mLocation , mBitmap);
			}

			// Reloads the shared image list so the new file is included.
			photoInfo.getImages(null, true);
			Intent mIntent = new Intent(TakePicrureActivity.this,
					ShowCameraPicture.class);
			
			if (mImageCapture.imageLastPath != null
					&& !mImageCapture.imageLastPath.equals("")) {

				
				// Auto share: the photo is added to the selection, uploaded if text targets are
				// chosen, and shared to the clicked platforms; then the selection is cleared and
				// the preview restarts for the next shot.
				if(mPopupWindow != null
						&& mPopupWindow.getIsShareAuto()){
					photoInfo.getTheLastSelecct().add(
							new SelectedBean(
									mImageCapture.imageLastPath,
									false, "","PICTURE"));
					// 判断是否选中了text
					if (mPopupWindow.getHasSelectText().size() > 0) {
						// 请求开启上传更新服务
						upLoadMessageToXiangPianBao();

					}
					// 分享到第三方（相册宝除外）
					OtherPlateLogin.getinstance(
							TakePicrureActivity.this)
							.shareToThirdPlat(
									PublisAutoWindows
											.getHasOnClickmap(),
									PublisAutoWindows
											.getHasPlatformmap(),
									photoInfo
											.getTheLastSelecct());
					photoInfo.clearSelectImag();
					mCallback.restartPreview();
				}else{
					// Without auto share, the saved photo opens in ShowCameraPicture with PATH and
					// FROMADD, and the camera is released.
					mIntent.putExtra("PATH", mImageCapture.imageLastPath);
					mIntent.putExtra("FROMADD", true);
					startActivity(mIntent);
					mCallback.closeCamera();
					setTheLasterImage(mImageCapture.imagePath);
					progressBar.setVisibility(View.INVISIBLE);
				}
				setTheLasterImage(mImageCapture.imagePath);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// not saved: the camera is ready for the next shot
				mCallback.restartPreview();
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void goHome(Context mContext) {
		finish();
	}

	// 根据GPS获取定位信息
	private Location getCurrentLocation() {
		// Checks the GPS listener first, then network, and returns the first non-null location;
		// null if neither has one.
		Location l = null;
		for (int i = 0; i < mLocationListeners.length; i++) {
			l = mLocationListeners[i].current();
			if (l != null) {
				break;
			}
		}
		return l;
	}

	/**
	 * The array order sets the priority used by getCurrentLocation.
	 */
	LocationListener[] mLocationListeners = new LocationListener[] {
			new LocationListener(LocationManager.GPS_PROVIDER),
			new LocationListener(LocationManager.NETWORK_PROVIDER) };

	/**
	 * Maps display rotation to a preview angle: 0→90, 90→0, 180→270, 270→180. A phone held
	 * upright, ROTATION_0, gets 90.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:// 0 ——90
			degree = 90;
			break;
		case Surface.ROTATION_90:// 1 ——0
			degree = 0;
			break;
		case Surface.ROTATION_180:// 2 ——270
			degree = 270;
			break;
		case Surface.ROTATION_270: // 3——180
			degree = 180;
			break;
		}
		return degree;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭
		case R.id.camera_off:
			goHome(this);
			break;
		// 切换摄像头
		case R.id.camera_turn:
			// Both the flag and the id flip together, so the two always name the same camera.
			isFrontCamera = isFrontCamera ? false : true;
			mCameraId = (mCameraId + 1) % 2;
			if (isFrontCamera) {
				// The flash button is hidden on the front camera.
				riCameraLight.setVisibility(View.INVISIBLE);
			} else {
				riCameraLight.setVisibility(View.VISIBLE);
			}
			mCallback.switchCamera(cameraView, mCameraId);
			break;
		// 切换闪光灯模式
		case R.id.camera_light_off:
			// Without flash support the mode stays unchanged; the toast appears only on the back
			// camera.
			if (mCallback.isSupportedFlashMode()) {
				mFlashMode = (mFlashMode + 1) % 3;
				switch (mFlashMode) {
				case FLASH_MODE_AUTO:
					riCameraLight.setImageResource(R.drawable.camera_light_auto);
					break;
				case FLASH_MODE_ON:
					riCameraLight.setImageResource(R.drawable.camera_light_on);
					break;
				case FLASH_MODE_OFF:
					riCameraLight.setImageResource(R.drawable.camera_light_off);
					break;
				}

				mCallback.SetFlashMode(mFlashMode);
			} else {

				if (!isFrontCamera) {
					Toast.makeText(this,
							getResources().getString(R.string.noLight),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		// 点击自动分享相机
		case R.id.camera_auto:

			// The popup receives the current auto flag and click map; the dismiss listener copies
			// the user's choices back into these fields.
			mPopupWindow = PublisAutoWindows.getInatance(
					TakePicrureActivity.this, riCameraAuto, isAuto,
					hasOnClickmap);
			mPopupWindow.getpWindows().showAsDropDown(liCameraSetting, 0, 0);
			mPopupWindow.getpWindows().setOnDismissListener(
					new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							isAuto = mPopupWindow.getIsShareAuto();
							hasOnClickmap = PublisAutoWindows.getHasOnClickmap();
							
						}
					});
			break;
		// 点击缩略图，跳转到相册界面
		case R.id.ThemePic:
			// Opens the album marked as coming from the camera and closes this screen.
			final Intent mIntent = new Intent(this,
					ShowPictureAlbumActivity.class);
			mIntent.putExtra("FromCamera", true);
			startActivity(mIntent);
			finish();
			break;

		}
	}

	private void upLoadMessageToXiangPianBao() {
		Intent intent1 = new Intent(this, UploadService.class);

		// Gathers the chosen sharing targets by looking up each selected text's key in the popup's
		// target map.
		ArrayList<PhotoTreasureBean> uniqueList = new ArrayList<PhotoTreasureBean>();
		// 判断用户选择了哪些转播路径
		for (Map.Entry<Integer, TextView> me : mPopupWindow.getHasSelectText()
				.entrySet()) {
			uniqueList.add(mPopupWindow.getHasSelectDaling().get(me.getKey()));
		}
		int count = 0;
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<String> tempPath = new ArrayList<String>();
		ArrayList<String> text = new ArrayList<String>();
		for (SelectedBean me : photoInfo.getTheLastSelecct()) {

			String photoPath = me.getPath();
			path.add(photoPath);
			// The extension is taken from the last dot, so every selected path must contain a dot
			// or substring throws.
			String end = photoPath.substring(photoPath.lastIndexOf("."),
					photoPath.length());

			// 拿到当前系统时间开始保存到临时文件夹
			String newPath = System.currentTimeMillis() + 4L + end;
			Bitmap mBitmap = BitmapFactory.decodeFile(photoPath);
			// Each photo is re-encoded at quality 100 into FileUtils.SDPATH; if one copy fails, a
			// toast is shown and nothing is queued or started.
			if (FileUtils.getInstance(this).saveBitmap(mBitmap, newPath,
					TakePicrureActivity.this, 100) == null) {
				// the copy to send could not be written: nothing is queued
				ShowToast(getString(R.string.sendFail));
				return;
			}
			tempPath.add(FileUtils.SDPATH + newPath);
			// An empty caption is stored as "&amp" rather than as an empty string.
			text.add(me.getText().equals("") ? "&amp" : me.getText());
			count += 1;

		}

		// The record is saved with send state 0 before the upload service starts, so the service
		// can find it.
		TempSendInfoBean tBean = new TempSendInfoBean();
		tBean.setPath(path);
		tBean.setTempPath(tempPath);
		tBean.setText(text);
		tBean.setSendState(0);
		tBean.setPhotoTreasureBeans(uniqueList);
		tBean.setType("PICTURE");

		DBManager.getInstance(this).saveTempSendInfo(tBean);
		// 开启上传服务
		startService(intent1);
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		// A fixed locale keeps the digits and format the same on every device.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		return "XPBIMG_" + dateFormat.format(date);
	}

	/**
	 * Auto-share flag given to the popup; updated from the popup when it is dismissed.
	 */
	private boolean isAuto = false;

	@Override
	public void onBackPressed() {
		// The super call already finishes the activity; the explicit finish repeats it.
		super.onBackPressed();
		finish();
	}
}
