/*
 * Keeps one process-wide instance whose constructor fills the static SDPATH from SDcardTools, then
 * saves bitmaps into that folder, deletes single files and empties the folder.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片发送临时文件夹
 */
public class FileUtils {
	private static FileUtils instance;
	/** 临时文件夹路径，以“/”结尾 */
	public static String SDPATH;

	private FileUtils(Context context) {
		SDPATH = SDcardTools.getInstance().getSendTemp(context);
	}

	/**
	 * The context is used only on the first call; later calls ignore it.
	 */
	public static FileUtils getInstance(Context context) {
		if (instance == null) {
			instance = new FileUtils(context);
		}
		return instance;
	}

	public String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 保存图片到临时文件夹
	 * 
	 * @param fileName
	 *            文件名
	 * @param quality
	 *            压缩质量
	 */
	public File saveBitmap(Bitmap bm, String fileName, Context context, int quality) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(SDPATH, fileName);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG only when the name ends in ".png" in any case, otherwise JPEG; Android ignores
			// quality for PNG.
			bm.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null when the file cannot be opened or written.
			return null;
		}
		return f;
	}

	/**
	 * 删除文件（完整路径）
	 */
	public void delFile(String fullPath) {
		File file = new File(fullPath);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 清空临时文件夹
	 */
	public void deleteDir() {
		File dir = new File(SDPATH);
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Only plain files are deleted, so a folder holding subfolders stays, because
					// deleting a non-empty directory fails.
					if (file.isFile()) {
						file.delete();
					}
				}
			}
			dir.delete();
		}
	}
}
