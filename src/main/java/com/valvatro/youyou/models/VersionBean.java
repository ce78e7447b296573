/*
 * Holds a version name, a download id and a description, and starts a version check. versionUpdate
 * reads the installed app's versionName and puts it in a map with type "2" and mobileType 0. That
 * map is serialized to JSON under "key" and handed, with the caller's IonDataCallBack, to a MyTask
 * run. If the package lookup fails, no task is started.
 */
package com.valvatro.youyou.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新的Bean
 * 
 * 
 */
public class VersionBean {
	/**
	 * 版本号
	 */
	public String versionName;
	/**
	 * 下载地址
	 */
	public String versionId;
	/**
	 * 下载描述
	 */
	public String versionDes;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public String getVersionDes() {
		return versionDes;
	}

	public void setVersionDes(String versionDes) {
		this.versionDes = versionDes;
	}

	public VersionBean(String versionName, String versionId, String versionDes) {
		super();
		this.versionName = versionName;
		this.versionId = versionId;
		this.versionDes = versionDes;
	}

	@Override
	public String toString() {
		return "VersionBean [versionName=" + versionName + ", versionId="
				+ versionId + ", versionDes=" + versionDes + "]";
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, so instances must
	 * be built on a thread that has one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 版本更新
	 * 
	 */
	public static void versionUpdate(Context mContext,
			final IonDataCallBack dataCallBack) {
		try {
			// Flags of 0 return the basic package info, which includes versionName.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			String versionName = info.versionName;
			Map<String, Object> mPhoneResult = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "2");
			map.put("version", versionName);
			map.put("mobileType", 0);
			mPhoneResult.put("key",
					JsonTools.getInstance(mContext).getJsonString(map));
			// This line is reached only after the lookup succeeds; on NameNotFoundException,
			// dataCallBack is not passed on and nothing is sent.
			new MyTask(dataCallBack).execute(mPhoneResult);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback takes the result as a single string, under the method name callBcak as written.
	 */
	public interface IonDataCallBack {
		public void callBcak(String result);
	}
}
