/*
 * Wraps an android.hardware.Camera for a capture screen. It reads every camera's info up front;
 * startPreview then opens the selected camera, applies picture and preview sizes, auto focus and
 * the chosen flash mode, rotates the preview and shows it on the current surface holder. As the
 * SurfaceHolder callback it tracks the holder and restarts or stops the preview as the surface
 * changes or goes away. switchCamera closes and reopens by id. With no camera open, autoFocus
 * returns at once and SetFlashMode only stores the mode for the next start.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.valvatro.orientation.MyOrientationEventListener;

import java.io.IOException;
import java.util.List;

/**
 * 照相机的工具类：打开/释放相机，预览，对焦，切换摄像头，闪光灯
 */
public class CameraCallback implements SurfaceHolder.Callback {
	public static final String TAG = "CameraCallback";

	protected Activity mActivity;
	protected Camera mCamera;
	/**
	 * Index into mCameraInfo of the camera to open; changed only by switchCamera.
	 */
	protected int mCameraId = 0;
	protected int mNumberOfCameras;
	protected Camera.CameraInfo[] mCameraInfo;
	protected SurfaceHolder mSurfaceHolder;
	protected SurfaceView mCameraView;
	protected View mFocusView;// 对焦提示框
	protected FrameLayout mFrameLayout;
	/**
	 * Flash code read by getFlashModeValue: 0 is auto, 1 is on, anything else off, so the default
	 * 2 means off.
	 */
	protected int mFlashMode = 2;

	public CameraCallback(Activity activity) {
		this.mActivity = activity;
		mNumberOfCameras = Camera.getNumberOfCameras();
		mCameraInfo = new Camera.CameraInfo[mNumberOfCameras];
		for (int i = 0; i < mNumberOfCameras; i++) {
			mCameraInfo[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mCameraInfo[i]);
		}
	}

	public int getmNumberOfCameras() {
		return mNumberOfCameras;
	}

	public Camera.CameraInfo[] getCameraInfo() {
		return mCameraInfo;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setView(View view) {
		this.mFocusView = view;
	}

	public void setFrameLayout(FrameLayout frameLayout) {
		this.mFrameLayout = frameLayout;
	}

	public void setCameraView(SurfaceView cameraView) {
		this.mCameraView = cameraView;
	}

	/**
	 * 打开相机并开始预览
	 */
	public void startPreview() throws Exception {
		if (mCamera == null) {
			// Opens only once; later calls reuse the open camera and just reapply parameters and
			// restart the preview.
			mCamera = Camera.open(mCameraId);
		}
		Camera.Parameters params = mCamera.getParameters();
		initParameters(params);
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(getDisplayOrientation());
		// Without a holder the preview starts with no display; surfaceCreated or surfaceChanged
		// attaches one later.
		if (mSurfaceHolder != null) {
			mCamera.setPreviewDisplay(mSurfaceHolder);
		}
		mCamera.startPreview();
	}

	/** 照片与预览尺寸、对焦与闪光灯 */
	protected void initParameters(Camera.Parameters params) {
		CameraSettings.initialCameraPictureSize(mActivity, params);
		CameraSettings.initialCameraPreviewSize(mActivity, params);
		List<String> focusModes = params.getSupportedFocusModes();
		// Auto focus is set only when supported, otherwise the camera's default stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		String flash = getFlashModeValue(mFlashMode);
		List<String> flashModes = params.getSupportedFlashModes();
		// An unsupported flash value is skipped so setParameters is not given a mode the camera
		// lacks.
		if (flashModes != null && flashModes.contains(flash)) {
			params.setFlashMode(flash);
		}
	}

	protected String getFlashModeValue(int mode) {
		switch (mode) {
		case 0:
			return Camera.Parameters.FLASH_MODE_AUTO;
		case 1:
			return Camera.Parameters.FLASH_MODE_ON;
		default:
			return Camera.Parameters.FLASH_MODE_OFF;
		}
	}

	/** 根据屏幕方向与摄像头安装角度计算预览的旋转角度 */
	protected int getDisplayOrientation() {
		int degrees = MyOrientationEventListener.getDisplayRotation(mActivity);
		// For an index with no info, a sensor mounted at 90 degrees is assumed; for example,
		// display rotation 0 gives 90.
		if (mCameraId >= mCameraInfo.length) {
			return (90 - degrees + 360) % 360;
		}
		Camera.CameraInfo info = mCameraInfo[mCameraId];
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera is mirrored: sensor 270 and rotation 0 give 270, then (360 - 270) %
			// 360 = 90.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Back camera: sensor 90 and rotation 90 give (90 - 90 + 360) % 360 = 0.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	public void restartPreview() {
		try {
			startPreview();
		} catch (Exception e) {
			// Failures are only logged; callers get no error.
			Log.e(TAG, "restartPreview", e);
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void switchCamera(SurfaceView cameraView, int cameraId) {
		closeCamera();
		// closeCamera has cleared mCamera, so startPreview opens the camera with the new id.
		mCameraId = cameraId;
		mSurfaceHolder = cameraView.getHolder();
		restartPreview();
	}

	public boolean isSupportedFlashMode() {
		if (mCamera == null) {
			return false;
		}
		List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	public void SetFlashMode(int mode) {
		// The stored mode is also what initParameters applies on every later start.
		mFlashMode = mode;
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(getFlashModeValue(mode));
		mCamera.setParameters(params);
	}

	/**
	 * 在点击的位置显示对焦框并对焦
	 */
	public void autoFocus(final View view, MotionEvent event) {
		if (mCamera == null) {
			return;
		}
		if (view != null && mFrameLayout != null) {
			int w = view.getWidth();
			int h = view.getHeight();
			int left = (int) event.getX() - w / 2;
			int top = (int) event.getY() - h / 2;
			// Centres the focus view on the touch and keeps it inside the frame: a touch at x 10
			// with a 100 px wide view gives left -40, clamped to 0.
			left = Math.max(0, Math.min(left, mFrameLayout.getWidth() - w));
			top = Math.max(0, Math.min(top, mFrameLayout.getHeight() - h));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					view.getLayoutParams().width, view.getLayoutParams().height);
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = left;
			lp.topMargin = top;
			view.setLayoutParams(lp);
			view.setVisibility(View.VISIBLE);
		}
		try {
			// The focus view is hidden again when focusing ends, whether or not it succeeded.
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (view != null) {
						view.setVisibility(View.INVISIBLE);
					}
				}
			});
		} catch (RuntimeException e) {
			// 预览未开始时对焦会失败
			Log.e(TAG, "autoFocus", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mSurfaceHolder = holder;
		if (mCamera == null) {
			return;
		}
		// Stopped first so the restart reapplies parameters and orientation for the new surface.
		mCamera.stopPreview();
		restartPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The holder is cleared so a later startPreview does not attach a destroyed surface; the
		// camera itself stays open.
		mSurfaceHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
