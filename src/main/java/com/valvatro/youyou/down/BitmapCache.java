/*
 * Collects the bitmaps a screen creates so they can all be recycled in one call; nulls are not
 * stored, and bitmaps already recycled are skipped.
 */
package com.valvatro.youyou.down;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 保存界面自己生成的Bitmap，界面销毁时统一回收
 */
public class BitmapCache {

	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public BitmapCache() {
	}

	public void setBimap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmaps.add(bitmap);
		}
	}

	public void clearAllBitmap() {
		for (Bitmap bm : bitmaps) {
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
		bitmaps.clear();
	}
}
