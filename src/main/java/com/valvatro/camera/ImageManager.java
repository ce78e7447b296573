/*
 * Writes a photo to a file in the given directory, either by JPEG-encoding a Bitmap at quality 100
 * or by writing ready JPEG bytes, then inserts a MediaStore row describing it. The rotation found
 * is passed back through degree[0] and stored as the row's orientation. An IOException while
 * writing returns null and adds no row.
 */
package com.valvatro.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.valvatro.youyou.tools.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存照片到SD卡并加入媒体库
 */
public class ImageManager {
	private static final String TAG = "ImageManager";

	private static final Uri STORAGE_URI = Images.Media.EXTERNAL_CONTENT_URI;

	public static enum DataLocation {
		NONE, INTERNAL, EXTERNAL, ALL
	}

	/**
	 * 保存图片（Bitmap 或 jpeg 数据）并插入媒体库
	 * 
	 * @return 保存的文件路径，失败返回null
	 */
	public static String addImage(ContentResolver cr, String title, long dateTaken,
			Location location, Context context, String directory, String filename,
			Bitmap source, byte[] jpegData, int[] degree) {
		OutputStream outputStream = null;
		// The returned path and the media row's DATA come from the same directory and name as the
		// file written.
		String filePath = directory + File.separator + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				// If the directory cannot be made, opening the stream throws and the method
				// returns null.
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			outputStream = new FileOutputStream(file);
			if (source != null) {
				source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				// A re-encoded Bitmap carries no EXIF, so its rotation is recorded as 0.
				degree[0] = 0;
			} else {
				outputStream.write(jpegData);
				// Closed before reading EXIF so the rotation is read from the complete file;
				// nulled so the finally block does not close it again.
				outputStream.close();
				outputStream = null;
				degree[0] = ImageUtils.readPictureDegree(filePath);
			}
		} catch (IOException ex) {
			Log.w(TAG, ex);
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}

		ContentValues values = new ContentValues(9);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, degree[0]);
		values.put(Images.Media.DATA, filePath);
		// Coordinates are added only when a location is given.
		if (location != null) {
			values.put(Images.Media.LATITUDE, location.getLatitude());
			values.put(Images.Media.LONGITUDE, location.getLongitude());
		}
		// The insert result is not checked; the path is returned either way.
		cr.insert(STORAGE_URI, values);
		return filePath;
	}
}
