/*
 * Configures the camera for video on top of CameraCallback. It applies the video preview settings,
 * then turns on continuous video focus and the chosen flash mode when the device lists them,
 * mapping the flash setting to torch or off. The remaining methods expose the camera count and the
 * inherited camera id and surface holder.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * 录像用的照相机工具类，预览取4:3的尺寸，闪光灯使用常亮模式
 */
public class VideoCallback extends CameraCallback {

	public VideoCallback(Activity activity) {
		super(activity);
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public int getmCameraId() {
		return mCameraId;
	}

	public SurfaceHolder getmSurfaceHolder() {
		return mSurfaceHolder;
	}

	public void setmSurfaceHolder(SurfaceHolder holder) {
		this.mSurfaceHolder = holder;
	}

	@Override
	protected void initParameters(Camera.Parameters params) {
		// Each mode is set only when the supported list contains it, so a device lacking that mode
		// keeps its default.
		CameraSettings.initialVideoPreview(mActivity, params);
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(getFlashModeValue(mFlashMode))) {
			params.setFlashMode(getFlashModeValue(mFlashMode));
		}
	}

	@Override
	protected String getFlashModeValue(int mode) {
		// Only mode 1 maps to torch; 0 or any other value gives off.
		return mode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
	}

	@Override
	public boolean isSupportedFlashMode() {
		if (mCamera == null) {
			return false;
		}
		List<String> flashModes = mCamera.getParameters().getSupportedFlashModes();
		return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
	}
}
