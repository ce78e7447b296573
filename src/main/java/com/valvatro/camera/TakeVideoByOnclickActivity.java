/*
 * Runs a tap-to-record video screen: one tap on the shutter starts a clip through the bound
 * TakeVideoService, and the next tap stops it. VideoCallback owns the camera preview, flash and
 * focus. Each clip gets its own bar in the progress strip, and the bar grows on every progress
 * broadcast from the service until the bars together fill the screen width, which forces a stop.
 * Finished clip paths collect in vidoPathList. The complete button hands them all to
 * MakeVideoActivity, while single-clip mode opens ShowVideoActivity with the first path or offers
 * a retake.
 */
package com.valvatro.camera;

import static com.valvatro.camera.TakeVideoService.ACTION_RESTART_CAMERA;
import static com.valvatro.camera.TakeVideoService.ACTION_SEND_STOP_MESSAGE;
import static com.valvatro.camera.TakeVideoService.ACTION_UPDATE_PROGRESS;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.camera.ImageManager.DataLocation;
import com.valvatro.camera.TakeVideoService.IdataCallback;
import com.valvatro.camera.TakeVideoService.NatureBinder;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomHintDialog.IButtonOnClickLister;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.customView.RotateImageView;
import com.valvatro.orientation.MyOrientationEventListener;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.CpuManager;
import com.valvatro.youyou.tools.DisplayParams;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class TakeVideoByOnclickActivity extends Activity implements
		OnClickListener {
	private SurfaceHolder mHolder;

	public static final String TAG = "test";

	private SurfaceView cameraView;
	private LinearLayout LItimeShow;
	private Button btComplete;
	private TextView tvWall;
	private FrameLayout frameLayout;


	
	private int mNumberOfCameras;			//判断该设备有多少个摄像头
	private final int CAMERA_FACING_BACK = 0;		//摄像头默认后置
	private int mCameraId;													// 当前摄像头ID
	private final int FLASH_MODE_ON = 1;							
	private final int FLASH_MODE_OFF = 2;
	private int mFlashMode = FLASH_MODE_OFF;	
	private CustomProgressDialog progresdialog;



	protected int MESSAGE_SVAE_SUCCESS = 0;
	protected int MESSAGE_SVAE_FAILURE = 1;

	/**
	 * Paths of finished clips in recording order; single-clip mode reads the first one, and all of
	 * them are deleted when the user discards the session.
	 */
	private LinkedList<String> vidoPathList = new LinkedList<String>();

	protected boolean isRecording;
	protected boolean isFrontCamera;
	protected boolean isCanPublish;
	protected LinearLayout.LayoutParams params;

	private float videoMinLength;
	/**
	 * Sum, in pixels, of the bar widths of all finished clips; it is added to currentLength to
	 * know how much of the screen width is used.
	 */
	protected int videoLength;

	private RotateImageView riCameraOff;					//旋转关闭按钮
	private RotateImageView riCameraLight;				//旋转闪光灯按钮
	private RotateImageView riCameraTakePic;			//旋转拍照按钮
	private RotateImageView riCameraTurn;				//旋转切换摄像头按钮
	private VideoCallback mCallback;
	/**
	 * Index of the clip being recorded, equal to the number of clips finished so far; each new bar
	 * is inserted at this index and the handler only grows the bar at this index.
	 */
	protected int count = 0;
	private LinkedList<TextView> progressList = new LinkedList<TextView>();
	private int ScreenWidth;
	private float radio;
	/**
	 * Width in pixels of the bar of the clip now being recorded.
	 */
	protected int currentLength;
	/**
	 * Number of progress ticks received for the current clip; reset to zero when a clip ends.
	 */
	private int currentTimeLength;
	protected boolean canPublish = false;
	private final int MESSAGE_OK = 2;
	protected final int MESSAGE_STOP = 3;
	private View view;

	/**
	 * Created on the main thread, so messages sent from the Timer thread or the receiver update
	 * views on the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MESSAGE_OK:
				if (isNeedSetProgress) {
					// Bar width grows linearly with ticks: with ScreenWidth 1080 and maxLength 20,
					// radio is 1080*300/20000 = 16.2, so after 10 ticks the bar is 162 px wide.
					currentLength = (int) (currentTimeLength * radio);
					params = new LinearLayout.LayoutParams(currentLength,
							LayoutParams.MATCH_PARENT);
					// Every bar after the first gets a 4 dp left margin, leaving a visible gap
					// between clips.
					if (count != 0) {
						params.setMargins(
								DisplayParams.dipToPixel(
										TakeVideoByOnclickActivity.this, 4),
								0, 0, 0);
					}
					// Only the newest bar grows; once count has moved past the last bar because
					// its clip finished, ticks change nothing.
					if (count == progressList.size() - 1) {
						progressList.get(count).setLayoutParams(params);
						// Once the used width passes the minimum mark (a quarter of the screen
						// with the defaults), the complete button is enabled and recolored.
						if (videoLength + currentLength > videoMinLength) {
							isCanPublish = true;
							btComplete.setEnabled(true);
							btComplete.setTextColor(getResources().getColor(
									R.color.video_length_gap_wall));
						}
						// Used width reaching the full screen width means the maximum total length
						// is reached, so the handler stops recording by itself.
						if (videoLength + currentLength >= ScreenWidth) {
							mHandler.sendEmptyMessage(MESSAGE_STOP);
						}
						currentTimeLength++;
					}
				}

				break;
			// Shared stop path for the shutter tap, the short-tap timer and the full-width case;
			// the dialog part only acts in single-clip mode.
			case MESSAGE_STOP:
				stopTake();
				showOnlyTakeOneDialog();
				break;

			}
		};
	};


	protected CustomHintDialog dialog;
	protected boolean isRunn = true;
	

	// 设置最长拍摄20秒
	private int maxLength = 20;
	// 设置最短拍摄5
	private int minLength = 5;
	boolean isRecoding = false;
	private MyOrientationEventListener mOrientationListener;
	private TextView textWarn;
	/**
	 * natureBinder stays null until the service connects; its uses check for null, and onDestroy
	 * uses it to decide whether to unbind.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			natureBinder = (NatureBinder) service;
		}
	};
	private NatureBinder natureBinder;
	private ArrayList<RotateImageView> rArrayList;
	private TakeVideoReceiver takeVideoReceiver;
	private String FINISHCAMERA = "FINISHCAMERA";
	protected TakeVideoByOnclickActivity mContext;
	private boolean isTouchUp = true;
	private ArrayList<RotateImageView> riImageViewList = new ArrayList<RotateImageView>();
	/**
	 * Cleared during the padding delay of a clip shorter than one second so its bar stops growing,
	 * and set again when the service reports the clip saved.
	 */
	private boolean isNeedSetProgress = true;
	private boolean isCanStop = false;
	private boolean isCanStart = true;
	private boolean isOnlyTakeOne;
	long startTime;
	long endtime;
	
	/**
	 * BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
	 * onServiceConnected, and until then the start branch of a shutter tap skips startTake.
	 */
	private void connectToNatureService() {
		Intent intent = new Intent(this, TakeVideoService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 如果只能是录制一个的情况
	 */
	protected void showOnlyTakeOneDialog() {
		// Does nothing unless single-clip mode is on; then the shutter is disabled so no second
		// clip can be started.
		if (isOnlyTakeOne) {
			riCameraTakePic.setEnabled(false);
			btComplete.setEnabled(true);
			btComplete.setTextColor(getResources().getColor(R.color.video_length_gap_wall));
			// isCanPublish is set only by the handler once the clip passed the minimum width; such
			// a clip goes straight to the preview screen with the first saved path.
			if(isCanPublish){
				progresdialog = new CustomProgressDialog(this);
				progresdialog.show();
				Intent mIntent = new Intent(this,ShowVideoActivity.class);
				mIntent.putExtra("VIDEOPATH", vidoPathList.get(0));
				startActivity(mIntent);
				finish();
			}
			else{
				mContext = TakeVideoByOnclickActivity.this;
				dialog = new CustomHintDialog(mContext, R.style.SettingDialog);
				Resources resources = mContext.getResources();
				dialog.setTitle(resources.getString(R.string.takevideo_warn));
				dialog.setCancelable(false);
				// Cancel deletes every recorded file, resets the bars and state, and closes the
				// screen.
				dialog.setCancleButton(resources.getString(R.string.cancle_send),new IButtonOnClickLister() {
					public void onClickLister() {
						for (String me : TakeVideoByOnclickActivity.this.vidoPathList) {
							File file = new File(me);
							if (file.exists()) {
								file.delete();
							}
						}
						updateData();
						progressList.clear();
						dialog.dismiss();
						finish();
					}
				});
				// Retake drops the bars and paths without deleting the files, and re-enables the
				// shutter for a new clip.
				dialog.setSubmitButton(resources.getString(R.string.reTakeVideo), new IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						updateData();
						riCameraTakePic.setEnabled(true);
						dialog.dismiss();
					}
				});
				dialog.create();
				dialog.show();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_video);
		String maxCpuFreq = CpuManager.getMaxCpuFreq();
		CpuManager.getCurCpuFreq();
		CpuManager.getMinCpuFreq();
		// Both branches turn single-clip mode on; only a CPU frequency string that does not parse
		// as an int leaves isOnlyTakeOne false.
		try {
			if(Integer.parseInt(maxCpuFreq)<2000000){
				isOnlyTakeOne = true;
			}else{
				isOnlyTakeOne = true;
			}
		} catch (Exception e) {
		}
		// Binding starts before the camera is set up, but the binder is not usable until the
		// connection callback runs.
		connectToNatureService();
		initView();
		initData();
		initCamera();
	}

	private static DataLocation dataLocation() {
        return DataLocation.EXTERNAL;
    }

	private void initData() {
		mOrientationListener = new MyOrientationEventListener(this);
		mOrientationListener.setWarnView(textWarn);
		mOrientationListener.bindData(rArrayList);
		mOrientationListener.isTakeVideo();
		mOrientationListener.enable();
		ScreenWidth = DisplayParams.getInstance(this).screenWidth;
		// Pixels per progress tick: the screen width spread over maxLength, scaled by 300; with
		// 1080 px and 20 this is 16.2.
		radio = ScreenWidth * 300 / (maxLength * 1000.0f);
		// Minimum used width is the share minLength/maxLength of the screen: 1080 / (20 / 5) = 270
		// px.
		videoMinLength = ScreenWidth / ((float) maxLength / minLength);
		if(isOnlyTakeOne){
			btComplete.setVisibility(View.GONE);
		}
		// 设置具体的样式
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				DisplayParams.dipToPixel(this, 7), LayoutParams.MATCH_PARENT);
		// The 7 dp wall marker is offset by that width, showing where the minimum length ends.
		lParams.setMargins((int) videoMinLength, 0, 0, 0);
		tvWall.setLayoutParams(lParams);
		cameraView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focuses only on finger lift and only with the back camera; returning true
				// consumes the whole touch stream.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!isFrontCamera) {
						mCallback.autoFocus(view, event);
					}
				}
				return true;
			}
		});
	}

	private void initView() {
		riCameraOff = (RotateImageView) findViewById(R.id.camera_off);
		riCameraOff.setOnClickListener(this);
		riImageViewList.add(riCameraOff);
		
		riCameraLight = (RotateImageView) findViewById(R.id.camera_light_off);
		riCameraLight.setOnClickListener(this);
		riImageViewList.add(riCameraLight);
				
		riCameraTurn = (RotateImageView) findViewById(R.id.camera_turn);
		riCameraTurn.setOnClickListener(this);
		riImageViewList.add(riCameraTurn);
				
		riCameraTakePic = (RotateImageView) findViewById(R.id.camera_takevideo);
		riImageViewList.add(riCameraTakePic);
		riCameraTakePic.setOnClickListener(this);
		
		frameLayout = (FrameLayout) findViewById(R.id.frame);
		cameraView = (SurfaceView) findViewById(R.id.cameraShow);
		btComplete = (Button) findViewById(R.id.complete);
		btComplete.setOnClickListener(this);
		btComplete.setEnabled(false);
		btComplete.setTextColor(Color.GRAY);
		LItimeShow = (LinearLayout) findViewById(R.id.addProgress);
		view = findViewById(R.id.autoFocus);
		tvWall = (TextView) findViewById(R.id.wall);
		textWarn = (TextView) findViewById(R.id.textWarn);
		rArrayList = new ArrayList<>();
		rArrayList.add(riCameraOff);
		rArrayList.add(riCameraLight);
		rArrayList.add(riCameraTakePic);
		rArrayList.add(riCameraTurn);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters the receiver registered in the latest onResume, so progress and stop
		// broadcasts are not handled while the screen is stopped.
		unregisterReceiver(takeVideoReceiver);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOrientationListener.disable();
		// 已绑定服务则解除绑定
		if (natureBinder != null) {
			// Unbinds only if the connection completed, because natureBinder is set only in
			// onServiceConnected.
			unbindService(serviceConnection);
		}
		if(progresdialog != null && progresdialog.isShowing()){
			progresdialog.dismiss();
		}
		updateData();
	}

	/**
	 * Always starts on the back camera (id 0) and attaches a new VideoCallback to the surface
	 * holder; a preview failure is printed and the rest of the setup still runs.
	 */
	void initCamera() {
		mCameraId = CAMERA_FACING_BACK;
		isFrontCamera = false;
		riCameraTurn.setImageResource(R.drawable.camera_turn);
		mHolder = cameraView.getHolder();
		mCallback = new VideoCallback(this);
		mHolder.addCallback(mCallback);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		view = findViewById(R.id.autoFocus);
		mCallback.setView(view);
		mCallback.setFrameLayout(frameLayout);

		// 现在默认用手机后置第一个摄像头.
		try {
			mCallback.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 只有一个摄像头时禁用切换按钮
		int cameras = mCallback.getNumberOfCameras();
		// Together with the check below, disables the switch button when the device reports one
		// camera or none.
		if (cameras <= 1) {
			riCameraTurn.setImageResource(R.drawable.camera_turn);
			riCameraTurn.setEnabled(false);
		}
		if (mCallback.isSupportedFlashMode()) {
			mCallback.SetFlashMode(FLASH_MODE_OFF);
		}
		// 摄像设备数目
		mNumberOfCameras = mCallback.getmNumberOfCameras();
		// 如果设备只有一个摄像头，按钮不可用
		if (mNumberOfCameras <= 1) {
			riCameraTurn.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onStop; a fresh receiver object is created on each
		// resume.
		registerReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_off:
			exitThis();
			break;
		case R.id.camera_turn:
			isFrontCamera = !isFrontCamera;
			// Camera id alternates between 0 and 1, and the flash button is hidden while the front
			// camera is active.
			mCameraId = (mCameraId + 1) % 2;
			if (isFrontCamera) {
				riCameraLight.setVisibility(View.INVISIBLE);
			} else {
				riCameraLight.setVisibility(View.VISIBLE);
			}
			mCallback.switchCamera(cameraView, mCameraId);
			break;
		case R.id.camera_light_off:
			// 当前设置摄像头支持闪光灯，我们就打开
			if (mCallback.isSupportedFlashMode()) {
				mFlashMode = mFlashMode == FLASH_MODE_ON ? FLASH_MODE_OFF
						: FLASH_MODE_ON;
				switch (mFlashMode) {
				case FLASH_MODE_ON:
					riCameraLight.setImageResource(R.drawable.camera_light_on);
					break;
				case FLASH_MODE_OFF:
					riCameraLight.setImageResource(R.drawable.camera_light_off);
					break;
				default:
					break;
				}
				mCallback.SetFlashMode(mFlashMode);
			} else if (!isFrontCamera) {
				Toast.makeText(this, getString(R.string.noLight),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.camera_takevideo:
			//设置点击的时间长短
			//小于1秒的都显示1秒
			if(isRecoding){
				endtime = System.currentTimeMillis();
				// A clip shorter than one second is padded to one second: a stop tap at 400 ms
				// schedules the stop after 1000 - 400 = 600 ms, and the one-shot Timer cancels
				// itself after posting.
				if( endtime - startTime < 1000){
					isNeedSetProgress = false;
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(MESSAGE_STOP);
							timer.cancel();
						}
					};
					timer.schedule(task, 1000-endtime+startTime);
				}else{
					mHandler.sendEmptyMessage(MESSAGE_STOP);
				}
			}else {
				startTime = System.currentTimeMillis();
				riCameraLight.setVisibility(View.INVISIBLE);
				riCameraTurn.setVisibility(View.INVISIBLE);
				riCameraTakePic.setImageResource(R.drawable.camera_take_video_press);
				// The callback and orientation listener are handed to the service before each
				// start.
				if (natureBinder != null && mCallback != null) {
					natureBinder.setCallBack(mCallback);
					natureBinder.setOrientationListener(mOrientationListener);
					final TextView child = new TextView(this);
					// A new empty bar is added at index count, so it becomes the last child and
					// the one the handler grows.
					child.setId(count);
					child.setBackgroundResource(R.color.video_length_back);
					progressList.add(child);
					LItimeShow.addView(child, count);
					btComplete.setEnabled(false);
					natureBinder.startTake();
					// If the service did not start recording, the bar and UI changes are rolled
					// back and break skips the flag toggle, so the next tap tries to start again.
					if (!natureBinder.getIsRecording()) {
						// the recorder did not start: the shutter is ready for another try
						progressList.remove(child);
						LItimeShow.removeView(child);
						btComplete.setEnabled(true);
						riCameraLight.setVisibility(isFrontCamera ? View.INVISIBLE : View.VISIBLE);
						riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
						break;
					}
				}
			}
			isRecoding = !isRecoding ? true : false;
			break;
		// 点下一步跳转到最后一个界面
		case R.id.complete:
			// Copies the paths into an ArrayList because putStringArrayListExtra takes that type.
			ArrayList<String> vidoPathLists = new ArrayList<String>();
			vidoPathLists.addAll(vidoPathList);
			Intent mIntent = new Intent(this, MakeVideoActivity.class);
			mIntent.putStringArrayListExtra("path",vidoPathLists);
			startActivity(mIntent);
			updateData();
			// The intent already holds its own copy of the paths, so clearing them in updateData
			// does not affect the next screen.
			mCallback.closeCamera();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back uses the same discard confirmation as the close button; back and menu both return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitThis();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出录像功能,如果有生成的视频,先弹框确认是否删除对应生成的视频文件
	 */
	private void exitThis() {
		// With no recorded clips the screen closes at once; otherwise the user must confirm that
		// the recorded files will be deleted.
		if(vidoPathList == null || vidoPathList.size() <=0){
			finish();
		}else{
			final CustomHintDialog dialog = new CustomHintDialog(this,
					R.style.SettingDialog);
			dialog.setTitle(getResources().getString(
					R.string.videoWarn));
			dialog.setCancleButton(getResources().getString(R.string.cancel),
					new IButtonOnClickLister() {

						@Override
						public void onClickLister() {
							dialog.dismiss();
						}
					});
			dialog.setSubmitButton(getResources().getString(
							R.string.ensure),
					new IButtonOnClickLister() {

						@Override
						public void onClickLister() {
							for (String me : vidoPathList) {
								File file = new File(me);
								if (file.exists()) {
									file.delete();
								}
							}
							updateData();
							progressList.clear();
							dialog.dismiss();
							finish();
						}
					});
			dialog.create();
			dialog.show();
		}
	}

	/** 点击拍摄一段时间后，重置界面信息 */
	private void updateData() {
		// Resets the clip bookkeeping to an empty session (paths, bars, widths and count); files
		// on disk are left untouched here.
		vidoPathList.clear();
		riCameraTurn.setVisibility(View.VISIBLE);
		for (TextView me : progressList) {
			LItimeShow.removeView(me);
		}
		progressList.clear();
		maxLength = 20;
		currentLength = 0;
		videoLength = 0;
		count = 0;
		// When bound, also asks the service to reset its length limit.
		if (natureBinder != null) {
			natureBinder.setMaxLength();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back starts a new empty session and restarts the preview; a null callback is
		// rebuilt first and handed to the service.
		updateData();
		riCameraTakePic.setEnabled(true);
		btComplete.setTextColor(Color.GRAY);
		btComplete.setEnabled(true);
		if (mCallback == null) {
			initCamera();
			natureBinder.setCallBack(mCallback);
		}
		mCallback.restartPreview();

	}

	private void stopTake() {
		if (natureBinder != null && mCallback != null) {
			// Saving finishes later through this callback, which stores the path, adds the
			// finished bar width to videoLength and advances count so later ticks ignore this bar.
			natureBinder.stopTake(new IdataCallback() {
				@Override
				public void onDataBack(String... valuse) {
					vidoPathList.add(valuse[0]);
					videoLength = videoLength + currentLength;
					count++;
					isTouchUp = true;
					isNeedSetProgress = true;
					btComplete.setEnabled(true);
					if(TakeVideoByOnclickActivity.this.isFrontCamera){
						riCameraLight.setVisibility(View.INVISIBLE);
					}else{
						riCameraLight.setVisibility(View.VISIBLE);
					}
					riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
					isCanStop = false;
					currentTimeLength = 0;
				}
			});
		}
	}

	private void registerReceiver() {
		takeVideoReceiver = new TakeVideoReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_PROGRESS);
		intentFilter.addAction(ACTION_RESTART_CAMERA);
		intentFilter.addAction(ACTION_SEND_STOP_MESSAGE);
		// Context.RECEIVER_NOT_EXPORTED exists from API 33; with it the receiver only gets
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(takeVideoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(takeVideoReceiver, intentFilter);
		}
	}

	/**
	 * Turns the service's broadcasts into UI work: restart the preview, apply one progress tick,
	 * or record a clip that the service stopped.
	 */
	class TakeVideoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_RESTART_CAMERA.equals(action)) {
				mCallback.restartPreview();
			} else if (ACTION_UPDATE_PROGRESS.equals(action)) {
				mHandler.sendEmptyMessage(MESSAGE_OK);
			} else if (ACTION_SEND_STOP_MESSAGE.equals(action)) {
				// A stop broadcast carrying a path records the clip and disables the shutter;
				// unlike stopTake it does not add the bar width to videoLength.
				if(intent.hasExtra("path")){
					vidoPathList.add(intent.getStringExtra("path"));
					count++;
					currentTimeLength = 0;
					riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
					riCameraTakePic.setEnabled(false);
					if(isOnlyTakeOne){
						showOnlyTakeOneDialog();
					}
				}
			}
		}
	}


}
