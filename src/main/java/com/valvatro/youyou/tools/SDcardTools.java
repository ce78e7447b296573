/*
 * Builds storage paths for the app. Each folder getter checks whether external storage is mounted
 * and, if it is, appends a fixed folder name to the external storage root; otherwise it falls back
 * to the app's internal files directory. Callers share one lazily created instance.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDcardTools {
	
	private static SDcardTools instance;
	public static final String DIR = "/sdcard/hypers";
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1; // SD卡内空间
															// 1兆
	private static int MB = 1024 * 1024;

	private SDcardTools() {
	}

	public static SDcardTools getInstance() {
		if (instance == null) {
			instance = new SDcardTools();
		}
		return instance;
	}

	// 检测是否有SD卡
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 获得SD卡绝对路径
	public String getExtPath() {
		
		if (hasSdcard()) {
			File path = Environment.getExternalStorageDirectory(); // 取得sd卡文件路径
			return path.getPath();
		} else {
			// Only reached when storage is not mounted; the folder getters below call this only
			// after their own mounted check.
			return null;
		}
	}

	// 获得应用安装路径
	public String getPackagePath(Context mActivity) {
		
		String str = mActivity.getFilesDir().toString(); // /data/data/com.xxx.xxx/files
		// The trailing slash lets callers append a file name directly; the external folder paths,
		// except the send-temp one, have no trailing slash.
		return str + "/";

	}

	// 获得文件路径中的文件名
	public String getFileName(String filePath) {
		String fileName = "";
		if (filePath != "") {
			// For "/a/b/c.jpg" this gives "c.jpg"; for "/a/b/" split drops the trailing empty
			// piece, so it gives "b".
			String tmps[] = filePath.split("/");
			fileName = tmps[tmps.length - 1];
		}
		return fileName;
	}
	
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as doubles avoids int overflow; 1000 blocks of 4096 bytes is about 3.9 MB,
		// truncated to 3.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	// 获得相机的存储路径
	public String getCameraPath(Context mContext) {
		
		String path;
		if (hasSdcard()) {
			path = getExtPath() + File.separator  + "WDXC";
		} else {
			path = getPackagePath(mContext);
		}
		return path;
	}

	// 获得相机的存储路径
	public String getCameraTestPath(Context mContext) {
			
		String path;
		if (hasSdcard()) {
			path = getExtPath() + File.separator  + "testCamera";
		} else {
			path = getPackagePath(mContext);
		}
		return path;
	}

	// 存储发送蚁脚反馈的图片路径
	public String getSendTemp(Context mContext) {
		String path;
		if (hasSdcard()) {
			path = getExtPath() + File.separator + "formats/";
		} else {
			path = getPackagePath(mContext);
		}
		return path;
	}
	
	// 存储指南视频的路径
	public String getVideoPath(Context mContext) {
		String path;
		if (hasSdcard()) {
			path = getExtPath() + File.separator  + "WDXCVideo";
		} else {
			path = getPackagePath(mContext);
		}
		return path;
	}

}
