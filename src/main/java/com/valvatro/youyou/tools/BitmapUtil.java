/*
 * Reads bitmaps from resources, optionally scaled to a given size, and from files shrunk by a
 * percentage.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 图片读取工具
 */
public class BitmapUtil {

	/**
	 * 读取资源图片
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses half the memory of ARGB_8888 but drops transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opt);
		if (bitmap == null) {
			// 不是位图(如xml的drawable)时画到一张图上
			Drawable drawable = context.getResources().getDrawable(resId);
			// Drawables without an intrinsic size report -1 here, so each side is clamped to at
			// least 1 pixel.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 读取资源图片并缩放到指定宽高
	 */
	public static Bitmap ReadBitmapById(Context context, int resId, int width, int height) {
		Bitmap bitmap = ReadBitmapById(context, resId);
		// The unscaled source is not recycled here.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 读取图片文件并按比例缩小
	 * 
	 * @param path 图片路径
	 * @param scale 缩放后的宽高占原图的百分比
	 * @return 缩小后的图片，无法解析时为null
	 */
	public static Bitmap GetBitmap(Context context, String path, int scale) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// Example: 4000x3000 at scale 25 gives 1000x750.
		int width = bitmap.getWidth() * scale / 100;
		int height = bitmap.getHeight() * scale / 100;
		// A scale of 0, or a very small image, returns the original bitmap unscaled.
		if (width < 1 || height < 1) {
			return bitmap;
		}
		Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap may return the source itself (for example at scale 100), so the
		// source is recycled only when a new bitmap was made.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
