/*
 * Collects bitmap helpers for photo files: finding the newest media-store picture, decoding with
 * power-of-two downsampling, reading the EXIF rotation and turning pictures upright, loading a
 * square thumbnail off the main thread, tiling several photos onto one white sheet and writing
 * JPEG files. The decode helpers first read only the bounds, let calculateInSampleSize pick a
 * factor, then decode for real. The thumbnail loader and getPlateImage chain that decode with
 * readPictureDegree, rotaingImageView and a centre crop. The singleton keeps the application
 * context, not the caller's.
 */
package com.valvatro.youyou.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.valvatro.youyou.models.SelectedBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片相关的工具：读取、缩放、旋转、保存、拼版
 */
public class ImageUtils {

	private static ImageUtils imageUtils;
	private Context mContext;
	// 缩略图边长
	private static final int THUMB_SIZE = 120;
	// 拼版中每张图的边长
	private static final int PLATE_CELL = 300;
	/**
	 * Pixels of white space around and between the plate cells.
	 */
	private static final int PLATE_GAP = 6;

	private ImageUtils(Context context) {
		// The application context keeps the static instance from holding an activity alive.
		mContext = context.getApplicationContext();
	}

	public static ImageUtils getInstance(Context context) {
		if (imageUtils == null) {
			imageUtils = new ImageUtils(context);
		}
		return imageUtils;
	}

	/**
	 * 获取媒体库中最新的一张照片的路径
	 */
	public static String getLatestImage(Context context) {
		String path = null;
		// Sorted by _ID descending, so the first row, the one with the highest id, is taken as the
		// newest.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// path stays null when the query returns null or has no rows.
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 异步加载图片的缩略图到ImageView
	 */
	public void getBitmapFromPath(final String path, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// Downsamples so both sides stay at least 120 where the source allows, then
				// extractThumbnail centre-crops to 120x120 and recycles the input.
				Bitmap bm = decodeBitmapFromFile(path, THUMB_SIZE, THUMB_SIZE);
				if (bm == null) {
					return null;
				}
				bm = ThumbnailUtils.extractThumbnail(bm, THUMB_SIZE, THUMB_SIZE,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// Rotation comes after the crop, so the square keeps its 120x120 size.
				int degree = readPictureDegree(path);
				if (degree != 0) {
					bm = rotaingImageView(degree, bm);
				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A failed decode leaves the ImageView's current image in place.
				if (result != null) {
					imageView.setImageBitmap(result);
				}
			}
		}.execute();
	}

	/**
	 * Returns the largest power of two that keeps both sides at or above the request. Example: for
	 * 1000x800 with 120x120, factor 2 gives 500x400, factor 4 gives 250x200, and factor 8 would
	 * give 100 in height, so the result is 4. A failed bounds read sets outWidth to -1, which
	 * gives 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按要求的尺寸缩小解码jpeg数据
	 */
	public static Bitmap decodeBitmapFromData(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 旋转图片，返回新的图片
	 */
	public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
		// Multiples of 360, negative ones included, return the same bitmap untouched.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		// createBitmap may return its source, so the input is recycled only when a new bitmap came
		// back; callers must not use their bitmap afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 通知媒体库扫描文件
	 */
	public static void scanPhoto(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * 读取图片exif中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flip and transpose orientations fall through and give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Unlike getRotateBitmap, the input bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把选中的多张图片拼成一张图片（每行两张或三张）
	 */
	public Bitmap getPlateImage(ArrayList<SelectedBean> list) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (SelectedBean me : list) {
			// Files that fail to decode are skipped without notice.
			Bitmap bm = decodeBitmapFromFile(me.getPath(), PLATE_CELL, PLATE_CELL);
			if (bm != null) {
				int degree = readPictureDegree(me.getPath());
				if (degree != 0) {
					bm = rotaingImageView(degree, bm);
				}
				// Each cell is a 300x300 centre crop of the upright picture.
				bitmaps.add(ThumbnailUtils.extractThumbnail(bm, PLATE_CELL, PLATE_CELL,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
			}
		}
		if (bitmaps.isEmpty()) {
			return null;
		}
		// Example: 5 pictures give 3 columns and (5+2)/3 = 2 rows, a 924x618 sheet; 4 pictures
		// give 2 columns and 2 rows, 618x618.
		int columns = bitmaps.size() <= 4 ? 2 : 3;
		int rows = (bitmaps.size() + columns - 1) / columns;
		Bitmap plate = Bitmap.createBitmap(columns * (PLATE_CELL + PLATE_GAP) + PLATE_GAP,
				rows * (PLATE_CELL + PLATE_GAP) + PLATE_GAP, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(plate);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < bitmaps.size(); i++) {
			// Example: picture 4 with 3 columns sits at column 1, row 1, so left = top = 6 + 306 =
			// 312.
			int left = PLATE_GAP + (i % columns) * (PLATE_CELL + PLATE_GAP);
			int top = PLATE_GAP + (i / columns) * (PLATE_CELL + PLATE_GAP);
			canvas.drawBitmap(bitmaps.get(i), null,
					new Rect(left, top, left + PLATE_CELL, top + PLATE_CELL), null);
			// Each cell is recycled once drawn; only the plate survives.
			bitmaps.get(i).recycle();
		}
		return plate;
	}

	public static String getTempFileName() {
		// A millisecond timestamp, so two calls in the same millisecond give the same name.
		return System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 把图片保存到SD卡（没有SD卡时保存到应用目录）下的 dirName 文件夹
	 * 
	 * @return 保存后的文件路径
	 */
	public String setBitmapToFile(String dirName, Activity activity, String fileName, Bitmap bitmap) {
		// Uses the app's internal files folder when SDcardTools reports no external path.
		String root = SDcardTools.getInstance().getExtPath();
		if (root == null) {
			root = activity.getFilesDir().getPath();
		}
		File dir = new File(root, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always JPEG at quality 100, whatever extension fileName has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Failure gives an empty string here, while FileUtils.saveBitmap gives null.
			return "";
		} finally {
			if (out != null) {
				try {
					// A failed close is ignored and the path is still returned.
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file.getPath();
	}
}
