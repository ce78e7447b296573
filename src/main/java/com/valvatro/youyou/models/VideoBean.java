/*
 * Lists the device's MP4 and 3GP videos from the MediaStore and maps each file path to its media
 * id. getInstance creates the single shared object on first use. On every call it rescans external
 * and then internal storage, replaces the shared video list, and adds path-to-id pairs to the
 * static map, which is then copied into UploadService.PathID. getVideoIdFromPath looks up the id
 * of one path without changing that shared state. Each instance holds one video's path, MIME type,
 * title and an optional bitmap.
 */
package com.valvatro.youyou.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.valvatro.service.UploadService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频资源 实体类
 * 
 * 
 */
public class VideoBean {
	/**
	 * Keyed by file path, with the MediaStore _ID as the value; this class only adds entries, so
	 * entries from earlier scans remain.
	 */
	private static HashMap<String, Integer> videoIds = new HashMap<String, Integer>();
	/**
	 * K 路径 V ID号
	 * 
	 * @return
	 */
	public static HashMap<String, Integer> getVideoIds() {
		return videoIds;
	}

	public static void setVideoIds(HashMap<String, Bitmap> videoBitmap) {
		VideoBean.videoIds = videoIds;
	}

	private static Context mContext;
	private static VideoBean videoBean;
	private static ArrayList<VideoBean> videoList;
	private static  MediaPlayer  mediaPlayer;
	private VideoBean() {
	}

	/**
	 * 时间转换
	 * 
	 * @return
	 */
	public static String ShowTime(int time) {
		// Takes milliseconds and returns minutes and seconds, with minutes wrapping at 60: 3725000
		// ms gives 3725 s, then 62 minutes kept as 2, then "02:05".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 懒汉式单例模式
	 * 
	 * @param context
	 * @return
	 */
	public static VideoBean getInstance(Context context) {
		if (videoBean == null) {
			videoBean = new VideoBean();
		}
		// The context is replaced and the scan repeated on every call, not only the first.
		mContext = context;
		getAllVideos(mContext);
		return videoBean;
	}
	public static  int  getVideoIdFromPath(Context  mContext ,String  videoPath){
		String[] mediaColumns = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.MediaColumns.MIME_TYPE };
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				mediaColumns, null, // selection
				null, // selection arguments
				null );
		
		// -1 means no match; the loop does not stop at a match, so the id of the last matching row
		// wins.
		int videoId = -1;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				if (filePath.equals(videoPath)) {
					 videoId = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				}
			}
			cursor.close();
			// A match in external storage returns at once; otherwise internal storage is searched,
			// and -1 is returned if it also has no match.
			if (videoId != -1) {
				return  videoId;
			}
		}
		cr = mContext.getContentResolver();
		 cursor = cr.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
				mediaColumns, null, // selection
				null, // selection arguments
				null );

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				if (filePath.equals(videoPath)) {
					videoId = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				}
			}
			cursor.close();
		}
		
		
		return videoId;
		
	}
	/**
	 * 取到视频资源，并设置视频资源
	 * 
	 * @param mContext
	 */
	private static void getAllVideos(Context mContext) {
		ArrayList<VideoBean> videoList = new ArrayList<VideoBean>();
		String[] mediaColumns = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.MediaColumns.MIME_TYPE };
		ContentResolver cr = mContext.getContentResolver();
		// Selects rows whose path ends in mp4 or 3gp, sorted by path in descending order.
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				mediaColumns, MediaStore.Video.Media.DATA
						+ "  like '%mp4'  or " + MediaStore.Video.Media.DATA
						+ "  like '%3gp' ", // selection
				null, // selection arguments
				MediaStore.Video.Media.DATA + "  desc ");
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				VideoBean info = new VideoBean();
				info.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
				info.setMimeType(cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
				info.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				
				videoIds.put(info.getFilePath(), id);

				videoList.add(info);
			}
			cursor.close();
		}
		cr = mContext.getContentResolver();
		 // Internal rows are added after external ones, so the list holds external videos first.
		 cursor = cr.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
				mediaColumns, MediaStore.Video.Media.DATA
						+ "  like '%.mp4' " + " or  "
						+ MediaStore.Video.Media.DATA + " like '%.3gp' ", // selection
				null, // selection arguments
				MediaStore.Video.Media.DATA + "  desc ");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				VideoBean info = new VideoBean();
				info.setFilePath(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
				info.setMimeType(cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
				info.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				videoIds.put(info.getFilePath(), id);
				videoList.add(info);
			}
			cursor.close();
		}
		// The list is replaced as a whole, while videoIds keeps growing across scans.
		setVideoList(videoList);
		/**
		 * 放到主要包  
		 */

		UploadService.PathID.putAll(videoIds);
	}

	/**
	 * Returns the static list from the last scan, which all instances share.
	 */
	public ArrayList<VideoBean> getVideoList() {
		return videoList;
	}

	public static void setVideoList(ArrayList<VideoBean> videoList1) {
		videoList = videoList1;
	}

	/**
	 * Per-video fields, filled by getAllVideos from the DATA, MIME_TYPE and TITLE columns.
	 */
	String filePath;
	String mimeType;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	Bitmap bitmap;
	String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "VideoBean [filePath=" + filePath + ", mimeType=" + mimeType
				+ ", bitmap=" + bitmap + ", title=" + title + "]";
	}

}
