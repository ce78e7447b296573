/*
 * Caches the screen size in pixels from the first Context passed in, and converts dip to pixels.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class DisplayParams {
	private static DisplayParams instance;
	/** 屏幕宽度（像素） */
	public int screenWidth;
	/** 屏幕高度（像素） */
	public int screenHeight;

	private DisplayParams(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * The size is captured on the first call only, so later calls return the same values even
	 * after a rotation.
	 */
	public static DisplayParams getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayParams(context);
		}
		return instance;
	}

	/**
	 * dip 转像素
	 */
	public static int dipToPixel(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dip at density 1.5 gives 4.5, which becomes 5.
		return (int) (dip * density + 0.5f);
	}
}
