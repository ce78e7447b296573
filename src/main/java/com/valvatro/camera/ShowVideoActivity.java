/*
 * Plays back a freshly recorded video whose path arrives in the "VIDEOPATH" extra, showing its
 * file size, a seek bar and current and total time labels. When the VideoView reports it is
 * prepared, playback starts and a self-reposting handler message refreshes the seek bar and
 * current-time label about once a second until completion or destroy removes it. The play/pause
 * icon, the overlay image and isPaused are kept in step by clicks, completion and the pause/resume
 * lifecycle. Releasing the confirm button broadcasts a finish action and opens the send screen
 * with the path; closing or going back starts TakeVideoActivity unless a "FromMain" extra was
 * present.
 */
package com.valvatro.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.customView.RotateImageView;
import com.valvatro.customView.VideoView;
import com.valvatro.send.SendVideoActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.BitmapUtil;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.ImageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**成功录制完一段小视频之后跳入的页面*/
public class ShowVideoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	public static final String TAG = "test";
	private RotateImageView riCameraOff;
	private RotateImageView riCameraTakePic;
	// 用来保存所有的 旋转 image 控件
	private ArrayList<RotateImageView> riImageViewList = new ArrayList<RotateImageView>();

	protected boolean isStop;
	private String path;

	protected boolean isFrontCamera;
	protected boolean isPlaying;
	private VideoView vv;
	protected boolean isTouchSeeked;
	/**
	 * Set only when the launching intent has a "FromMain" extra; when true, leaving skips the
	 * "saved" toast and the start of TakeVideoActivity.
	 */
	private boolean isFromMain;
	private static final int SCREEN_FULL = 0;// 全屏
	private static final int SCREEN_DEFAULT = 1;// 默认
	private static final int PROGRESS_CHANGED = 0;// 得到进度
	private SeekBar mySeekBar;
	private SurfaceView cameraView;

	protected Thread myThread;
	private ImageView imVidwoPlay;
	private ImageView imView;

	private String FINISHCAMERA = "FINISHCAMERA";
	/**
	 * Playback position in milliseconds saved by onPause and sought to by onResume; it starts at
	 * 0, so the first onResume seeks to the beginning.
	 */
	private int playedTime;

	/**
	 * Delay in milliseconds before HIDE_CONTROLER is posted after a drag on the seek bar ends; the
	 * handler currently does no work for that message.
	 */
	private static final int TIME = 6868;
	protected static final int CURRENT_LENGTH_SHOW = 0;
	private static final int HIDE_CONTROLER = 1;// 隐藏
	private int screenWidth;
	private int screenHeight;
	private Bitmap waiteBitmap;
	private Bitmap playBitmap;

	private TextView videoSizeTv;
	private TextView tvCurrentProgress;
	private TextView tvTotalProgress;
	protected int maxLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉程序的labels
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除系统状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.show_video_layout);

		screenWidth = DisplayParams.getInstance(this).screenWidth;
		screenHeight = DisplayParams.getInstance(this).screenHeight;

		// 判断是否是来自 其他界面的跳转
		if (getIntent().hasExtra("FromMain")) {
			isFromMain = true;
		}

		// 获取保存视频的路径
		path = getIntent().
				getStringExtra("VIDEOPATH");
		ImageUtils.scanPhoto(this, path);
		// 初始化 view 控件
		initView();
		// File.length() returns 0 for a file that does not exist, which bytes2kb shows as "0.0KB".
		File file = new File(path);
		videoSizeTv.setText(String.format(getResources().getString(R.string.videoLength), 
				bytes2kb(file.length())));
		// The prepared and completion listeners are registered in initView before the path is set,
		// so they are in place when preparation finishes.
		vv.setVideoPath(path);
	}

	/**
	 * 输入字节大小
	 * 
	 * @param bytes
	 * @return
	 */
	public String bytes2kb(long bytes) {
		// Divides by 1024*1024 to two decimals, rounding up; only a result strictly above 1 is
		// shown in MB, else kilobytes are used. Example: 1,572,864 bytes gives "1.5MB"; 1,048,576
		// gives 1.0, not above 1, so "1024.0KB"; 1000 bytes gives 0.9765… rounded up to "0.98KB".
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "KB");
	}

	/** 初始化 view 控件 */
	private void initView() {
		riCameraOff = (RotateImageView) findViewById(R.id.camera_off);
		riCameraOff.setOnClickListener(this);

		riCameraTakePic = (RotateImageView) findViewById(R.id.camera_takevideo);
		riImageViewList.add(riCameraTakePic);
		riCameraTakePic.setOnTouchListener(this);

		vv = (VideoView) findViewById(R.id.vv);
		videoSizeTv = (TextView) findViewById(R.id.videoSize);
		mySeekBar = (SeekBar) findViewById(R.id.seek_progress);
		mySeekBar.setOnSeekBarChangeListener(change);
		
		tvCurrentProgress = (TextView) findViewById(R.id.text);
		tvTotalProgress = (TextView) findViewById(R.id.Totaltext);
		
		imView = (ImageView) findViewById(R.id.imageSHOW);
		imView.setOnClickListener(this);
		imView.setVisibility(View.GONE);

		imVidwoPlay = (ImageView) findViewById(R.id.video_playOrPause);

		waiteBitmap = BitmapUtil.ReadBitmapById(this, R.drawable.camera_waite);
		imVidwoPlay.setImageBitmap(waiteBitmap);
		imVidwoPlay.setOnClickListener(this);

		// Each time the custom VideoView calls back through this listener the view is rescaled to
		// fit the screen in default mode.
		vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

			@Override
			public void doMyThings() {
				setVideoScale(SCREEN_DEFAULT);
			}

		});

		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// 隐藏播放按钮
				imView.setVisibility(View.GONE);
				int maxLength = vv.getDuration();
				Log.d("onCompletion", maxLength + "");
				// 进度条的最大值
				mySeekBar.setMax(maxLength);
				// 初始化进度条的最大值 当获取进度条的最大值之后直接显示播放的最大时间
				int allsecond = maxLength / 1000;
				int hour = allsecond / 60 / 60;
				int minute = allsecond / 60 % 60;
				int second = allsecond % 60;
				tvTotalProgress.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				
				vv.start();
				// Starts the once-a-second refresh chain in myHandler.
				myHandler.sendEmptyMessage(CURRENT_LENGTH_SHOW);
			}
		});

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				imView.setVisibility(View.VISIBLE);
				if (playBitmap == null) {
					playBitmap = BitmapUtil.ReadBitmapById(ShowVideoActivity.this,
							R.drawable.camera_play);
				}
				imVidwoPlay.setImageBitmap(playBitmap);
				// Removing the pending message ends the refresh chain; the bar is then set to the
				// full duration so it ends exactly at the end instead of the last sampled
				// position.
				myHandler.removeMessages(CURRENT_LENGTH_SHOW);
				int maxLength = vv.getDuration();
				mySeekBar.setProgress(maxLength);
				// 播放完成后 当前进度显示为总时长
				int allsecond = maxLength / 1000;
				int hour = allsecond / 60 / 60;
				int minute = allsecond / 60 % 60;
				int second = allsecond % 60;
				tvCurrentProgress.setText(String.format("%02d:%02d:%02d", hour, minute, second));
				// Marks playback as stopped so the next tap on the play controls calls start()
				// again.
				isPaused = true;
			}
		});

		
	}
	
	/**
	 * Created on the UI thread, so messages are handled there and views may be touched. Each
	 * CURRENT_LENGTH_SHOW reposts itself with a 1000 ms delay, so one send starts a chain that
	 * runs until removeMessages is called for that code.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
                  case CURRENT_LENGTH_SHOW: {   
                       int position = vv.getCurrentPosition();
                       mySeekBar.setProgress(position);
                     
                       int allsecond = position / 1000;
                       int hour = allsecond / 60 / 60;
                       int minute = allsecond / 60 % 60;
                       int second = allsecond % 60;
                       tvCurrentProgress.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                       sendEmptyMessageDelayed(CURRENT_LENGTH_SHOW, 1000);
                       break;
                  }  
                  case HIDE_CONTROLER: {
                       break;
                  }
             }
             super.handleMessage(msg);
        }
   };
	
	/**
	 * 设置播放格式 全 屏 或 默认
	 * @param flag
	 */
	private void setVideoScale(int flag) {
		vv.getLayoutParams();
		switch (flag) {
		case SCREEN_FULL:
			Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
			vv.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		// Fits the video's aspect ratio inside a box of screenWidth by screenHeight minus 25
		// pixels by shrinking one side. Example: a 1080x1920 box and a 640x480 video: 640*1920
		// exceeds 1080*480, so height becomes 1080*480/640 = 810, giving 1080x810. Equal ratios
		// keep the whole box, as do zero video sizes.
		case SCREEN_DEFAULT:
			int videoWidth = vv.getVideoWidth();
			int videoHeight = vv.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight-25;
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			vv.setVideoScale(mWidth, mHeight);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
	}

	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// setProgress calls from the refresh chain also arrive here with fromUser false; only
			// drags seek, so the video is not pulled back to its own sampled position.
			if (fromUser) {
				// 设置视频播放的进度
				vv.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 1:表示隐藏控制条与progress时间长度
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 设置每一次调整时间长度
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			
		}
	};

	private boolean isPaused;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.camera_off:
			// Unless opened with "FromMain", shows the saved toast and starts TakeVideoActivity;
			// the activity finishes in both cases.
			if (!isFromMain) {
				ShowToast(getResources().getString(R.string.videoHaveBeSave));
				Intent mIntent = new Intent(this, TakeVideoActivity.class);
				startActivity(mIntent);
			}
			finish();
			break;
		case R.id.imageSHOW:
		// Both the overlay image and the play button toggle playback; isPaused chooses start or
		// pause, and it is flipped only after the action.
		case R.id.video_playOrPause:
			if(isPaused){
				vv.start();
				myHandler.sendEmptyMessage(CURRENT_LENGTH_SHOW);
				waiteBitmap = BitmapUtil.ReadBitmapById(this, R.drawable.camera_waite);
				imVidwoPlay.setImageBitmap(waiteBitmap);
				imView.setVisibility(View.GONE);
			} else {
				vv.pause();
				playBitmap = BitmapUtil.ReadBitmapById(this, R.drawable.camera_play);
				imVidwoPlay.setImageBitmap(playBitmap);
				imView.setVisibility(View.VISIBLE);
			}
			isPaused = isPaused ? false : true;
			break;
		}
	}

	/**封装 高度 全屏 的 Toast 自定义样式 */
	public void ShowToast(String message) {
		int screenHeight = DisplayParams.getInstance(this).screenHeight;
        //Inflate the layout  
          
        View customview=LayoutInflater.from(this).inflate(R.layout.toast_layout, null);   
          
        TextView tvMeaagse= (TextView) customview.findViewById(R.id.message);  
         
        tvMeaagse.setText(message);  
          
        Toast mToast = new Toast(this);  
        mToast.setView(customview);
        // Centered, then moved down by a third of the screen height, e.g. 640 pixels on a
        // 1920-pixel-high screen.
        mToast.setGravity(Gravity.CENTER, 0, screenHeight/3);   
        mToast.show();  
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first launch too, seeking to 0 before preparation; after a pause it restores the
		// position saved in onPause.
		vv.seekTo(playedTime);	
		vv.start();
		myHandler.sendEmptyMessage(CURRENT_LENGTH_SHOW);
		isPaused = false;
		// Icons switch to the playing state only when the view reports a non-zero video height.
		if(vv.getVideoHeight() != 0){
			waiteBitmap = BitmapUtil.ReadBitmapById(this, R.drawable.camera_waite);
			imVidwoPlay.setImageBitmap(waiteBitmap);
			imView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before pausing so onResume can seek back to it; isPaused becomes
		// true so the next tap resumes.
		playedTime = vv.getCurrentPosition();
		vv.pause();
		isPaused = true;
		playBitmap = BitmapUtil.ReadBitmapById(this, R.drawable.camera_play);
		imVidwoPlay.setImageBitmap(playBitmap);
		imView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing pending messages ends the refresh chain so the handler stops reading vv after
		// the activity is destroyed.
		myHandler.removeMessages(CURRENT_LENGTH_SHOW);
		myHandler.removeMessages(HIDE_CONTROLER);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handledHere = false;
		// Only the confirm button is handled; pressing shows the pressed image and releasing
		// restores it, then leaves for the send screen.
		if (v.equals(riCameraTakePic)) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				riCameraTakePic
						.setImageResource(R.drawable.camera_confirmer_press);
				break;
			case MotionEvent.ACTION_UP:
				riCameraTakePic
						.setImageResource(R.drawable.camera_confirmer_normal);

				// Broadcasts the "FINISHCAMERA" action string before opening SendVideoActiviy with
				// the video path in the "path" extra.
				Intent mIntent = new Intent(FINISHCAMERA);
				sendBroadcast(mIntent);
				// 跳转到发送视频页面
				Intent mIntent2 = new Intent(this, SendVideoActiviy.class);
				mIntent2.putExtra("path", path);
				startActivity(mIntent2);
				finish();
				break;
			default:
				break;
			}
			// Returning true for every event of the button, including ACTION_DOWN, is what lets it
			// receive the later ACTION_UP.
			handledHere = true;
		} 

		return handledHere;
	}

	@Override
	public void onBackPressed() {
		// Same exit rule as the camera_off click: the toast and TakeVideoActivity start run only
		// when not opened with "FromMain".
		super.onBackPressed();
		if (!isFromMain) {
			ShowToast(getResources().getString(R.string.videoHaveBeSave));
			Intent mIntent = new Intent(this, TakeVideoActivity.class);
			startActivity(mIntent);
		}
		finish();
	}
	
}
