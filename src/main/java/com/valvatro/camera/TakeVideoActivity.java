/*
 * Records a clip as one or more segments while the user holds a shutter button, then passes the
 * saved file paths to the next screen. Recording goes through a binder from the bound
 * TakeVideoService, and camera preview, focus and flash go through a VideoCallback. Pressing the
 * shutter starts a take. Releasing it, or the bar filling the screen width, posts MESSAGE_STOP,
 * and stopTake then receives the file path. Broadcasts from the service turn into handler messages
 * that widen one progress TextView per segment. updateData resets the segment paths, bars and
 * counters that these paths share.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.customView.RotateImageView;
import com.valvatro.orientation.MyOrientationEventListener;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.CpuManager;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class TakeVideoActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Filled in initView but not read anywhere in this class.
	 */
	private ArrayList<RotateImageView> riImageViewList=new ArrayList<RotateImageView>();//控制点的集合
	public static final String TAG="test";
	private RotateImageView riCameraOff;
	private RotateImageView riCameraLight;
	private RotateImageView riCameraTurn;
	private RotateImageView riCameraTakePic;
	private FrameLayout frameLayout;
	private SurfaceView cameraView;
	private int mCameraId; 
	/**
	 * BIND_AUTO_CREATE creates the service if needed. natureBinder stays null until
	 * onServiceConnected runs, so every caller that uses it has to allow for that gap.
	 */
	private void connectToNatureService() {
		Intent intent = new Intent(this, TakeVideoService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	//activity是否只允许录制一次video
	private boolean isOnlyTakeOne;
	/**
	 * Runs only in single-take mode. If the recorded width passed videoMinLength, it opens
	 * ShowVideoActivity with the first path and closes this screen. Otherwise it shows a dialog
	 * that cannot be cancelled, offering to discard the clip or shoot again.
	 */
	protected void showOnlyTakeOneDialog() {
		if(isOnlyTakeOne){
			riCameraTakePic.setEnabled(false);
			btComplete.setEnabled(true);
			btComplete.setTextColor(getResources().getColor(R.color.video_length_gap_wall));
			//判断是不是可以发表的
			if(isCanPublish){
				 
				// This path reads vidoPathList.get(0), so the stop callback or broadcast must
				// already have added a path.
				progresdialog=new CustomProgressDialog(TakeVideoActivity.this);
				progresdialog.show();
				Intent mIntent = new Intent(this, ShowVideoActivity.class);
				mIntent.putExtra("VIDEOPATH", vidoPathList.get(0));
				startActivity(mIntent);
				 finish();
				
			}else{
				 mContext=this;
				 dialog=new CustomHintDialog(mContext,R.style.SettingDialog);
				 Resources resources=mContext.getResources();
				 dialog.setTitle(resources.getString(R.string.takevideo_warn));
				 dialog.setCancelable(false);
				 dialog.setCancleButton(resources.getString(R.string.cancle_send),
						 new CustomHintDialog.IButtonOnClickLister() {
							
							@Override
							public void onClickLister() {
								// Discarding deletes every recorded file from storage before
								// resetting state and closing.
								for (String name : vidoPathList) {
									File file = new File(name);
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
				 dialog.setSubmitButton(resources.getString(R.string.reTakeVideo),
						 new CustomHintDialog.IButtonOnClickLister() {
							
							@Override
							public void onClickLister() {
								// Shooting again only resets the counters and re-enables the
								// shutter. The recorded files stay on disk.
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
	private MyOrientationEventListener mOrientationListener;
	/**
	 * Sets up a full-screen window with no title bar. It chooses single-take mode, binds the
	 * service, then builds the views, data and camera in that order.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_video);  
		//先获取cpu的最大频率
		String maxFreq=CpuManager.getMaxCpuFreq();
		CpuManager.getCurCpuFreq();
		CpuManager.getMinCpuFreq();
		// Both branches set isOnlyTakeOne to true, so the frequency threshold has no effect. If
		// parseInt throws, for example on a null or non-numeric string, the field stays false and
		// the complete button remains visible.
		try{
			int intFreq = Integer.parseInt(maxFreq);
			if(intFreq<2000000){
				isOnlyTakeOne=true;
			}else{
				isOnlyTakeOne=true;
			}
		}catch (Exception e) {
		}
		// initView must run before initData and initCamera, because both read views that it looks
		// up, such as textWarn, tvWall, btComplete and cameraView.
		connectToNatureService();
		initView(); 
		initData();
		initCamera();
	}
	private static ImageManager.DataLocation dataLocation() {
		return ImageManager.DataLocation.EXTERNAL;
	}
	/**
	 * Starts the orientation listener on the control icons and derives the pixel scale of the
	 * progress bar from the screen width. It also places the marker for the minimum length and
	 * enables tap-to-focus on the preview.
	 */
	private void initData() { 
		mOrientationListener = new MyOrientationEventListener(this);
		mOrientationListener.setWarnView(textWarn);
		mOrientationListener.bindData(rArrayList);
		mOrientationListener.isTakeVideo();
		mOrientationListener.enable();
		ScreenWidth=DisplayParams.getInstance(this).screenWidth;//屏幕宽度
		// Pixels added per progress tick. With a 1080 px screen and maxLength 20 this is
		// 1080*300/20000 = 16.2 px. A full bar therefore takes 67 ticks, which is 20 s if each
		// tick stands for 300 ms.
		radio=ScreenWidth*300/(maxLength*1000f);
		// The width a clip must exceed to be publishable. It is ScreenWidth divided by
		// maxLength/minLength = 20/5 = 4, giving 270 px on a 1080 px screen.
		videoMinLength=ScreenWidth/((float)maxLength/minLength); 
		if(isOnlyTakeOne){
			btComplete.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayParams.dipToPixel(this,7),
				LinearLayout.LayoutParams.FILL_PARENT);
		// The left margin places the wall marker at the minimum-length position along the bar.
		params.setMargins((int)videoMinLength, 0, 0, 0); 
		tvWall.setLayoutParams(params);
		// Returns true so the view keeps receiving the gesture after ACTION_DOWN and the ACTION_UP
		// arrives. Focus is requested only on the back camera, at the touch point.
		cameraView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(!isFrontCamera){
						mCallback.autoFocus(view, event);
					}
				}
				return true;
			}
		});
	} 
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			   
				// The cast depends on the service returning its NatureBinder from onBind.
				natureBinder = (TakeVideoService.NatureBinder) service; 
		}
	};
	/**
	 * rArrayList holds the four control icons that the orientation listener rotates.
	 * riImageViewList receives the same icons in a different order.
	 */
	private void initView(){ 
		riCameraOff=(RotateImageView) findViewById(R.id.camera_off);
		riCameraOff.setOnClickListener(this);
		riImageViewList.add(riCameraOff);
		riCameraLight=(RotateImageView) findViewById(R.id.camera_light_off);
		riCameraLight.setOnClickListener(this);
		riImageViewList.add(riCameraLight);
		riCameraTurn=(RotateImageView) findViewById(R.id.camera_turn);
		riCameraTurn.setOnClickListener(this);
		riImageViewList.add(riCameraTurn);
		riCameraTakePic=(RotateImageView) findViewById(R.id.camera_takevideo);
		riImageViewList.add(riCameraTakePic);
		riCameraTakePic.setOnTouchListener(this);
		frameLayout=(FrameLayout) findViewById(R.id.frame);
		cameraView=(SurfaceView) findViewById(R.id.cameraShow);
		btComplete=(Button) findViewById(R.id.complete);
 	 	btComplete.setOnClickListener(this);
		btComplete.setEnabled(false);
		btComplete.setTextColor(Color.GRAY);
 		LItimeShow=(LinearLayout) findViewById(R.id.addProgress);
 		view=findViewById(R.id.autoFocus);
 		tvWall=(TextView) findViewById(R.id.wall);
 		textWarn=(TextView) findViewById(R.id.textWarn);
 		rArrayList=new ArrayList<RotateImageView>();
 		rArrayList.add(riCameraOff);
 		rArrayList.add(riCameraLight);
 		rArrayList.add(riCameraTakePic);
 		rArrayList.add(riCameraTurn);
 	 }
	/**
	 * Pairs with registerReceiver in onResume. Progress and stop broadcasts are handled only
	 * between onResume and onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(takeVideoReceiver);
	}
	/**
	 * Unbinds only if the connection completed. updateData then calls into natureBinder, so it
	 * also relies on the binder having been set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOrientationListener.disable();
		if(natureBinder!=null){
			unbindService(serviceConnection);
		}
		if(progresdialog!=null&&progresdialog.isShowing()){
			progresdialog.dismiss();
		}
		updateData();
	} 
	/**
	 * Camera id 0 is treated as the back camera. The turn button is disabled when the device
	 * reports one camera or none, and flash starts in the off state when supported.
	 */
	void initCamera(){
		mCameraId = CAMERA_FACING_BACK; 
		isFrontCamera=false;
		riCameraTurn.setImageResource(R.drawable.camera_turn);
		mHolder = cameraView.getHolder(); 
		mCallback=new VideoCallback(this);
		mHolder.addCallback(mCallback); 
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
		view=findViewById(R.id.autoFocus);
		mCallback.setView(view);
		mCallback.setFrameLayout(frameLayout);
		mCallback.setmSurfaceHolder(mHolder);

		// A failed preview start is only logged, so the activity stays open without a preview.
		try {
			mCallback.startPreview();
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		int cameras=mCallback.getNumberOfCameras();
		if(cameras<=1){
			riCameraTurn.setImageResource(R.drawable.camera_turn);
			riCameraTurn.setEnabled(false);
		}
		
		 if (mCallback.isSupportedFlashMode()) {
			 mCallback.SetFlashMode(FLASH_MODE_OFF); 
		 }
		 mNumberOfCameras=mCallback.getmNumberOfCameras();
		 if(mNumberOfCameras<=1){
			 riCameraTurn.setEnabled(false);
		 }
	}
 
	/**
	 * Creates and registers a new receiver on every resume. onStop unregisters only the latest
	 * one.
	 */
	@Override
		protected void onResume() {
			super.onResume();
			registerReceiver();
		}
	private int mNumberOfCameras;
	/**
	 * Handles the close, camera switch, flash toggle and complete buttons.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.camera_off:
			exitThis();
			break;
		case R.id.camera_turn:
			isFrontCamera=!isFrontCamera;
			// Toggles the id between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0. The flash button is
			// hidden for the front camera.
			mCameraId = (mCameraId + 1) % 2; 
			if(isFrontCamera){
				riCameraLight.setVisibility(View.INVISIBLE);
			}else{
				riCameraLight.setVisibility(View.VISIBLE);
			}
			mCallback.switchCamera(cameraView,mCameraId); 
			break;
		case R.id.camera_light_off:
			if (mCallback.isSupportedFlashMode()) {
				// Flips between FLASH_MODE_ON (1) and FLASH_MODE_OFF (2), updates the icon, and
				// applies the mode. A toast appears only when flash is unsupported on the back
				// camera.
				mFlashMode=mFlashMode==FLASH_MODE_ON?FLASH_MODE_OFF:FLASH_MODE_ON;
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
			}else {
				if(!isFrontCamera){
					Toast.makeText(this, "抱歉，您的手机没有闪关灯", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.complete:
			// Copies the paths into an ArrayList, the type this extra requires. The copy is
			// separate from vidoPathList, which updateData clears a few lines later.
			ArrayList<String> vidoPathLists = new ArrayList<String>();
			vidoPathLists.addAll(vidoPathList);

			mIntent = new Intent(this, MakeVideoActivity.class);{
				mIntent.putStringArrayListExtra("path",vidoPathLists);
				startActivity(mIntent);
				updateData();
				 mCallback.closeCamera();
			     finish(); 
			}
 
			break;
		default:
			break;
		} 
	} 
	/**
	 * Back and menu never reach super and return false. Back goes through exitThis, which may ask
	 * for confirmation first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
			exitThis();  
		} else if ((keyCode == KeyEvent.KEYCODE_MENU)) { 
		} else { 
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Closes at once when no segment has been saved. Otherwise it asks before deleting every
	 * recorded file, resetting state and finishing.
	 */
	private void exitThis(){
		if (vidoPathList!=null&&vidoPathList.size()>0) {
			final CustomHintDialog dialog=new CustomHintDialog(TakeVideoActivity.this,R.style.SettingDialog);
			dialog.setTitle(getResources().getString(R.string.videoWarn));
			dialog.setCancleButton(getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {

				@Override
				public void onClickLister() {
					dialog.dismiss();
				}
			});

			dialog.setSubmitButton(getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {

				@Override
				public void onClickLister() {
					for (String name : vidoPathList) {
						File file = new File(name);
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
		}else{
			finish();
		}
	}
	/**
	 * Brings the screen back to a blank recording: no paths, no progress bars, zeroed lengths and
	 * segment count, and the default maxLength. It needs a non-null natureBinder.
	 */
	private void updateData(){//回归初始状态
		vidoPathList.clear();
		riCameraTurn.setVisibility(View.VISIBLE);
		for (TextView textView : progressList) {
			LItimeShow.removeView(textView);
		} 
		progressList.clear();
		maxLength=20;
		currentLength=0;
		videoLength=0;
		count=0;
		natureBinder.setMaxLength();
	}
	/**
	 * Coming back to the activity discards any progress and restarts the preview. The camera
	 * wrapper is rebuilt only if it was never created.
	 */
	@Override
	protected void onRestart() { 
		super.onRestart();
		updateData();
		riCameraTakePic.setEnabled(true);
		btComplete.setTextColor(Color.GRAY);
		btComplete.setEnabled(true);
		if(mCallback==null){
			initCamera();
			natureBinder.setCallBack(mCallback);
		}
		mCallback.restartPreview();
	}
	/**
	 * Press starts a segment and release stops it. The touch is always consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.equals(riCameraTakePic)){
			// Blocks presses from the release until the stop callback sets isTouchUp back to true.
			if(isTouchUp){
				
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					startTime=System.currentTimeMillis();
					// The pair isCanStop/isCanStart reads (false, true) when idle and (true,
					// false) while recording. A segment starts only from the idle state.
					if(!isCanStop&&isCanStart){ 
						isCanStop=true;
						isCanStart=false;
						riCameraLight.setVisibility(View.INVISIBLE);
						riCameraTurn.setVisibility(View.INVISIBLE);
						riCameraTakePic.setImageResource(R.drawable.camera_take_video_press);
						if(natureBinder!=null&&mCallback!=null){
							natureBinder.setCallBack(mCallback); 
							natureBinder.setOrientationListener(mOrientationListener);
							// Each segment gets its own bar, inserted at index count, which equals
							// the number of finished segments.
							TextView mTv_pro=new TextView(this);
							mTv_pro.setId(count); 
							mTv_pro.setBackgroundResource(R.color.video_length_back); 
							progressList.add(mTv_pro);
							LItimeShow.addView(mTv_pro, count);
							btComplete.setEnabled(false);
							natureBinder.startTake();
							if (!natureBinder.getIsRecording()) {
								// the recorder did not start: the shutter is ready for another try
								progressList.remove(mTv_pro);
								LItimeShow.removeView(mTv_pro);
								btComplete.setEnabled(true);
								riCameraLight.setVisibility(isFrontCamera ? View.INVISIBLE : View.VISIBLE);
								riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
								isCanStop = false;
								isCanStart = true;
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					endtime=System.currentTimeMillis();
					// Releasing shortly after pressing still yields at least one second of
					// recording. For example, holding for 400 ms delays the stop by 1000-400 = 600
					// ms.
					if(isCanStop&&!isCanStart){
						isCanStart=true;
						isTouchUp=false;
						if(endtime-startTime<1000){
							// Freezes the bar during the delay, so the extra recorded time does
							// not widen it.
							isNeedSetProgress=false;
							final Timer timer=new Timer();
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() { 
									// The timer runs on a background thread. Sending through
									// mHandler makes stopTake run on the thread that created the
									// handler.
									mHandler.sendEmptyMessage(MESSAGE_STOP);
									timer.cancel();
								}
							}, 1000-endtime+startTime);
						}else{ 
							mHandler.sendEmptyMessage(MESSAGE_STOP);
						}
					} 
					
				default:
					break;
				} 
			}
			 
		}
		return true;
	}
 
	/**
	 * Asks the service to stop. The callback stores the path, adds the finished segment's width to
	 * videoLength, and returns the shutter and flash button to the idle state.
	 */
	private void stopTake() {
		if(natureBinder!=null&&mCallback!=null){
			natureBinder.stopTake(new TakeVideoService.IdataCallback() {
				
				@Override
				public void onDataBack(String... valuse) {  
					vidoPathList.add(valuse[0]); 
					ImageUtils.scanPhoto(TakeVideoActivity.this, valuse[0]);
					videoLength+=currentLength; 
					count++;
					isTouchUp=true;
					isNeedSetProgress=true;
					btComplete.setEnabled(true);
					if(isFrontCamera){
						riCameraLight.setVisibility(View.INVISIBLE);
					}else{
						riCameraLight.setVisibility(View.VISIBLE);
					}
					riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
					isCanStop=false;
					currentTimeLength=0;
				}
			});
		}
       
		
	}

 
	/**
	 * MESSAGE_OK widens the current segment's bar by one tick. MESSAGE_STOP ends the take.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 
			case MESSAGE_OK:
				if(isNeedSetProgress){
					// The width is computed from the tick count before that count is incremented,
					// so the first tick of a segment gives width 0.
					currentLength=(int) (currentTimeLength*radio);
					params = new LinearLayout.LayoutParams(currentLength,
							LinearLayout.LayoutParams.FILL_PARENT);
					if(count!=0){
						params.setMargins(DisplayParams.dipToPixel(TakeVideoActivity.this,4), 0, 0, 0);
					}
					// The bar is updated only while the current segment's bar is the last one in
					// progressList. With count 0 and one bar, index 0 is updated.
					if(count==progressList.size()-1){
						progressList.get(count).setLayoutParams(params);
						// videoLength holds the widths of earlier segments, so the check covers
						// the total. On a 1080 px screen, 200 px done plus 80 px current gives 280
						// > 270, which allows publishing.
						if((videoLength+currentLength)>videoMinLength){
							isCanPublish=true;
							btComplete.setEnabled(true);
							btComplete
									.setTextColor(getResources().getColor(R.color.video_length_gap_wall));
						}
						// Stops the take once the total reaches the screen width.
						if((videoLength+currentLength)>=ScreenWidth){
							mHandler.sendEmptyMessage(MESSAGE_STOP);
						}
						currentTimeLength++;
					}
				}
			    
				break;
		    // In single-take mode, showOnlyTakeOneDialog may act on the segment as soon as
		    // stopTake returns.
		    case MESSAGE_STOP:
		    	stopTake();
		    	showOnlyTakeOneDialog();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Receives the service's broadcasts. It restarts the preview, turns progress ticks into
	 * MESSAGE_OK, or records a segment that the service stopped by itself.
	 */
	class TakeVideoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TakeVideoService.ACTION_RESTART_CAMERA.equals(action)) {
				mCallback.restartPreview();
			} else if (TakeVideoService.ACTION_UPDATE_PROGRESS.equals(action)) {
				mHandler.sendEmptyMessage(MESSAGE_OK);
			} else if (TakeVideoService.ACTION_SEND_STOP_MESSAGE
					.equals(action)) {
				// Unlike the stopTake callback, this path does not add the segment width to
				// videoLength. It also leaves the shutter disabled until a reset re-enables it.
				if (intent.hasExtra("path")) {
					vidoPathList.add(intent.getStringExtra("path"));
					count++;
					currentTimeLength=0;
					riCameraTakePic.setImageResource(R.drawable.camera_take_video_normal);
					riCameraTakePic.setEnabled(false);
				
					if(isOnlyTakeOne){
						showOnlyTakeOneDialog();
					}
				}
			}
		}
	}
	private void registerReceiver() {
		takeVideoReceiver = new TakeVideoReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TakeVideoService.ACTION_UPDATE_PROGRESS);
		intentFilter.addAction(TakeVideoService.ACTION_RESTART_CAMERA);
		intentFilter.addAction(TakeVideoService.ACTION_SEND_STOP_MESSAGE);
		registerReceiver(takeVideoReceiver, intentFilter);
	}
	/**
	 * Paths of the saved segments, in recording order.
	 */
	private LinkedList<String> vidoPathList=new LinkedList<String>();//每个视频所在本地的路径
	/**
	 * One bar per segment, in the same order as vidoPathList. A bar is added at press time, before
	 * its path exists.
	 */
	private LinkedList<TextView> progressList=new LinkedList<TextView>();
	protected CustomHintDialog dialog;//自定义对话框
	private float radio;//传递毫秒与动画时间之间的关系
	private float videoMinLength;//达到发表视频所需要的最小距离
	private int ScreenWidth;
	private CustomProgressDialog progresdialog;
	long startTime;
    long endtime;
	protected TakeVideoActivity mContext;
	private SurfaceHolder mHolder;
	private Button btComplete;
	/**
	 * The summed bar width in pixels of the finished segments, not a duration.
	 */
	protected int videoLength;//记录拍摄小视频的长度
	private LinearLayout LItimeShow;
	protected LinearLayout.LayoutParams params;
	private View view;
	protected boolean isCanPublish;
	/**
	 * Width in pixels of the current segment's bar.
	 */
	protected int currentLength;//每次记录出来的当前的宽度
	private VideoCallback mCallback; 
	private TakeVideoReceiver takeVideoReceiver;
	private TakeVideoService.NatureBinder natureBinder;
	private final int CAMERA_FACING_BACK=0;
	protected boolean isFrontCamera;
	private TextView tvWall;
	private final int FLASH_MODE_ON=1;
	private final int FLASH_MODE_OFF=2;
	protected int MESSAGE_SVAE_SUCCESS=0;
	protected int MESSAGE_SVAE_FAILURE=1;
	private TextView textWarn;
	protected boolean canPublish ;
	private final int MESSAGE_OK=2;
	/**
	 * Progress ticks received for the current segment. It is reset to 0 when a segment ends.
	 */
	private int currentTimeLength=0;
	protected final int MESSAGE_STOP=3;
	private int maxLength=20;//最大长度
	private int minLength=5;//最小长度
	/**
	 * Finished segments, which is also the index of the bar being widened.
	 */
	protected int count;//小视频的个数
	private ArrayList<RotateImageView> rArrayList;
	protected boolean isRecording;
	private int mFlashMode=FLASH_MODE_OFF;
	private String FINISHCAMERA="FINISHCAMERA";
	protected boolean isRunn=true;
	/**
	 * Set false on release and true again once stopTake's callback runs.
	 */
	private boolean isTouchUp=true;
	private boolean isNeedSetProgress=true;
	private boolean isCanStop=false;
	private boolean isCanStart=true;
}
