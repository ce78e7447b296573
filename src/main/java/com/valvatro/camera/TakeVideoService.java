/*
 * Records camera video into a timestamped .mp4 file for a bound client and reports its progress
 * through broadcasts. The client binds, gets NatureBinder, and must set the VideoCallback and the
 * orientation listener before startTake, because initMediaRecorder reads both. start creates the
 * file, asks the music player to pause, unlocks the camera for MediaRecorder and, once recording,
 * starts a handler loop that broadcasts progress every speed ms while isRecording holds. stop
 * releases the recorder and relocks the camera. Reaching the maximum duration also broadcasts the
 * stop action with the file path, while stopTake hands the path to the caller's IdataCallback.
 */
package com.valvatro.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.OrientationEventListener;

import com.valvatro.orientation.MyOrientationEventListener;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakeVideoService extends Service {

	public static String ACTION_RESTART_CAMERA = "com.valvatro.camera.TakeVideoService.srestartCmera";
	public static String ACTION_UPDATE_PROGRESS = "com.valvatro.camera.TakeVideoService.updateprogress";
	public static String ACTION_SEND_STOP_MESSAGE = "com.valvatro.camera.TakeVideoService.sendStopTakeMessage";
	private MediaRecorder mediaRecorder;
	private CamcorderProfile camcorderProfile;
	private boolean isRecording;
	private String path;
	private MediaPlayer mp;
	public VideoCallback videoCallback;
	private MyOrientationEventListener mOrientationListener;
	/**
	 * Message codes for the handler's switch, so each value must stay distinct.
	 */
	private final int restartCamera = 0;
	private final int updateProgress = 1;
	private final int sendStopTakeMessage = 2;
	/**
	 * Delay in ms between progress broadcasts: 300 gives about three a second, or about 83 over a
	 * full 25 s take.
	 */
	private int speed = 300;
	private int mNumberOfCameras;
	Context mContext;
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread building the
	 * service, the main thread, and every message runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case restartCamera:
				toRestartCamera();
				break;
			case updateProgress:
				toUpdateProgress();
				break;
			case sendStopTakeMessage:
				toSendStopTakeMessage();
				break;
			}

		}

	};
	private IBinder natureBinder = new NatureBinder();
	private int mOrientation = -1;
	/**
	 * Maximum take length in ms, passed to setMaxDuration: 25000 is 25 s.
	 */
	private int maxLength = 25000;

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	protected void toRestartCamera() {
		Intent intent = new Intent();
		intent.setAction(ACTION_RESTART_CAMERA);
		sendBroadcast(intent);
	}

	protected void toSendStopTakeMessage() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SEND_STOP_MESSAGE);
		intent.putExtra("path", path);
		sendBroadcast(intent);
	}

	/**
	 * Re-posts itself while isRecording is true; once stop clears the flag, the next run sends
	 * nothing and the loop ends.
	 */
	private void toUpdateProgress() {
		if (isRecording == true) {
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PROGRESS);
			sendBroadcast(intent);
			handler.sendEmptyMessageDelayed(updateProgress, speed);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return natureBinder;
	}

	private void start() {

		try {
			File file = createFile();
			pauseAudioPlayback();
			initMediaRecorder(file);
			if (mediaRecorder == null) {
				return;
			}

			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				// The flag is set only after start succeeds, so stop leaves alone a recorder that
				// never started.
				isRecording = true;
				handler.sendEmptyMessage(updateProgress);
			} catch (Exception e) {
				mediaRecorder.release();
				mediaRecorder = null;
				// nothing is recorded: the empty take goes and the camera returns to the preview
				new File(path).delete();
				// initMediaRecorder unlocked the camera for the recorder, so it is locked back for
				// the client's preview.
				videoCallback.getCamera().lock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handed to clients in onBind; its methods work directly on the service's fields.
	 */
	class NatureBinder extends Binder {
		public boolean getIsRecording() {
			return isRecording;
		}

		public void setOrientationListener(
				MyOrientationEventListener mOrientationListener) {
			TakeVideoService.this.mOrientationListener = mOrientationListener;
		}

		public void setCallBack(VideoCallback callback) {
			TakeVideoService.this.videoCallback = callback;
		}

		public void startTake() {
			start();
		}

		/**
		 * The path passed on is the one from the last createFile, even if that take recorded
		 * nothing.
		 */
		public void stopTake(IdataCallback callBack) {
			stopMedia(callBack);
		}

		public void setMaxLength() {
			maxLength = 25000;
		}
	}

	public void stopMedia(IdataCallback callBack) {
		stop();
		callBack.onDataBack(path);
	}

	public interface IdataCallback {
		public void onDataBack(String... path);
	}

	/**
	 * Gives 14 digits, from year to second, so two takes started in the same second get the same
	 * name.
	 */
	private String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		return dateFormat.format(date);
	}

	private File createFile() throws IOException {
		long dateTaken = System.currentTimeMillis();
		String title = createName(dateTaken);
		path = SDcardTools.getInstance()
				.getVideoPath(mContext)
				+ File.separator + title + ".mp4";
		File videoFile = new File(path);
		// On a same-second name clash the old file is deleted and not recreated; the recorder
		// writes the output path itself.
		if (videoFile.exists()) {
			videoFile.delete();
		} else {
			File vFile = videoFile.getParentFile();
			vFile.mkdirs();
			videoFile.createNewFile();
		}
		return videoFile;
	}

	private void initMediaRecorder(File file) throws IOException {
		// The camera must be unlocked before setCamera so the recorder can use it; stop and the
		// failure path in start lock it again.
		videoCallback.getCamera().unlock();
		// A leftover recorder is stopped first, but stop only acts while isRecording is true.
		if (mediaRecorder != null) {
			stop();
		}
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(videoCallback.getCamera());
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		CamcorderProfile.get(videoCallback.getmCameraId(),
				CamcorderProfile.QUALITY_HIGH);
		camcorderProfile = CamcorderProfile.get(videoCallback.getmCameraId(),
				CamcorderProfile.QUALITY_HIGH);
		mediaRecorder.setProfile(camcorderProfile);
		// 6 * 1024 * 1024 is 6,291,456 bits/s, which replaces the profile's bit rate.
		mediaRecorder.setVideoEncodingBitRate(6 * 1024 * 1024);
		// 　设置视频文件输出的路径
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		// 　设置录制视频的最长时长
		mediaRecorder.setMaxDuration(maxLength);
		// 　设置所录制的视频文件的预览画面
		mediaRecorder.setPreviewDisplay(videoCallback.getmSurfaceHolder()
				.getSurface());

		mOrientation = mOrientationListener.getmOrientation();
		int rotation = 0;
		// Unknown orientation keeps rotation 0. Front example: sensor 270, device 90 gives (270 -
		// 90 + 360) % 360 = 180. Back example: sensor 90, device 90 gives 180.
		if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
			Camera.CameraInfo info = getCameraInfo()[videoCallback.getmCameraId()];
			// 前置摄像头
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (info.orientation - mOrientation + 360) % 360;
			} else {
				// 后置摄像头
				rotation = (info.orientation + mOrientation) % 360;
			}
		}
		mediaRecorder.setOrientationHint(rotation);
		// 　设置视频录制的分辨率
		mediaRecorder.setVideoSize(320, 240);
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// At maxLength the take is stopped here, and the handler then broadcasts the stop
				// action carrying path.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					stopMedia();
					handler.sendEmptyMessage(sendStopTakeMessage);
				}
			}
		});
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				// Errors from stop or release are swallowed, so the callback itself never throws.
				try {
					if (mediaRecorder != null) {
						mediaRecorder.stop();
						mediaRecorder.release();
						mediaRecorder = null;
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Only a request: a player that ignores this broadcast keeps playing.
	 */
	private void pauseAudioPlayback() {
		// 请求系统音乐播放器暂停播放
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}

	/**
	 * Queries every camera on each call; the array is indexed by camera id.
	 */
	private Camera.CameraInfo[] getCameraInfo() {
		mNumberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo[] mInfo = new Camera.CameraInfo[mNumberOfCameras];
		for (int i = 0; i < mNumberOfCameras; i++) {
			mInfo[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mInfo[i]);
		}
		return mInfo;
	}

	private void stopMedia() {
		stop();
	}

	protected void stop() {
		// isRecording is cleared even when nothing was running, which also ends the progress loop.
		if (isRecording == true && mediaRecorder != null) {
			try {
				mediaRecorder.stop();
				mediaRecorder.setOnInfoListener(null);
				mediaRecorder.setOnErrorListener(null);
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				videoCallback.getCamera().lock();
			} catch (Exception e) {
				// stop throws when no data was captured yet: the recorder is let go all the same
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
				videoCallback.getCamera().lock();
			}
		}
		isRecording = false;

	}

	@Override
	public void onDestroy() {
		stopMedia();
		// The client may never have set the callback, so the camera is closed only if one exists.
		if (videoCallback != null) {
			videoCallback.closeCamera();
		}
	}
}
