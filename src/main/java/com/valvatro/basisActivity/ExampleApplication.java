/*
 * Holds process-wide state that the app's activities share: three lists of Activity instances, a
 * full-screen flag and a pair of length counters, all public and reached through plain getters and
 * setters. At process start, onCreate sets up the JPush client.
 */
package com.valvatro.basisActivity;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

public class ExampleApplication extends Application {
	public static final String TAG = "JPush";
	public boolean isFullScreen;
	public int currentLength = 0;
	public long totalLength = 0;

	public ArrayList<Activity> mAllMessageActivity = new ArrayList<Activity>();
	public ArrayList<Activity> mCameraActivity = new ArrayList<Activity>();
	public ArrayList<Activity> mNaviActivity = new ArrayList<Activity>();

	public ArrayList<Activity> getmNaviActivity() {
		return mNaviActivity;
	}

	/**
	 * Setters replace the whole list, so a reference fetched earlier through a getter still points
	 * at the old list.
	 */
	public void setmNaviActivity(ArrayList<Activity> mNaviActivity) {
		this.mNaviActivity = mNaviActivity;
	}

	public ArrayList<Activity> getmCameraActivity() {
		return mCameraActivity;
	}

	public void setmCameraActivity(ArrayList<Activity> mCameraActivity) {
		this.mCameraActivity = mCameraActivity;
	}

	public ArrayList<Activity> getmAllMessageActivity() {
		return mAllMessageActivity;
	}

	public void setmAllMessageActivity(ArrayList<Activity> mAllMessageActivity) {
		this.mAllMessageActivity = mAllMessageActivity;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(int currentLength) {
		this.currentLength = currentLength;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	String action = "com.valvatro.photo.GetIPinfoService";

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		// Any exception from JPush setup is caught and dropped, so onCreate returns normally and
		// the app still starts if push setup fails.
		try {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(this);
		} catch (Exception e) {
		}
	}

}
