/*
 * Answers camera questions about the device from a Context. Camera and flash presence come from
 * the PackageManager feature lists. Front and back lenses are found by reading the legacy Camera
 * API's info for each camera index. Every method is static and keeps no state, and both facing
 * checks share the private count helper and stop at the first match.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * 判断设备相机信息；
 * */

public class CameraUtils {

	/** Check if this device has a camera */
	public static boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * 判断设备相机数量；
	 * */
	private static int checkCameraNum(Context context) {
		// The Context is unused here because the count comes from the Camera class alone; a count
		// of zero makes both facing checks return false.
		int number = Camera.getNumberOfCameras();
		return number;
	}

	/**
	 * 判断设备是否包含前置相机；
	 * */
	public static boolean checkCameraFront(Context context) {
		boolean isCameraFront = false;
		int cameraCount = 0;

		cameraCount = checkCameraNum(context);
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo mInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mInfo);
			if (Camera.CameraInfo.CAMERA_FACING_FRONT == mInfo.facing) {// 当前摄像头为前置摄像头
				isCameraFront = true;
				break;
			}
		}

		return isCameraFront;
	}

	/**
	 * 判断设备是否包含后置相机；
	 * */
	public static boolean checkCameraBack(Context context) {
		boolean isCameraBack = false;
		int cameraCount = 0;

		cameraCount = checkCameraNum(context);
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo mInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mInfo);
			if (Camera.CameraInfo.CAMERA_FACING_BACK == mInfo.facing) {// 当前摄像头为后置摄像头
				isCameraBack = true;
				break;
			}
		}

		return isCameraBack;
	}

	/**
	 * 判断设备闪光灯是否可用；
	 * */
	public static boolean checkCamerFlash(Context context) {
		boolean hasFlash = false;

		PackageManager packageManager = context.getPackageManager();
		// Scans the available features by name instead of calling hasSystemFeature, ending at the
		// first flash entry; an empty list leaves the result false.
		final FeatureInfo[] mInfo = packageManager.getSystemAvailableFeatures();
		for (FeatureInfo feature : mInfo) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
				hasFlash = true;
				break;
			}
		}

		return hasFlash;
	}

}
