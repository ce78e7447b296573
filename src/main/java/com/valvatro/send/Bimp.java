/*
 * Decodes an image file shrunk by a power of two so that neither side exceeds 1000 pixels. The
 * first pass reads only the bounds, and the file is then reopened for the real decode because the
 * first stream has already been consumed.
 */
package com.valvatro.send;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 预览过的图片与数量
 */
public class Bimp {

	/** 预览时解析的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 图片数量 */
	public static int max = 0;

	/**
	 * 压缩图片用于浏览，宽高都不超过1000
	 */
	public static Bitmap revitionImageSizeForLook(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Example: 4000x3000 stops at i=2 (1000x750), so inSampleSize becomes 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
