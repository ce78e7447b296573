/*
 * Static helpers that convert dp to pixels and pixels to sp with the display metrics, and that
 * show or hide the soft keyboard for an EditText.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Utils {

	/**
	 * 按屏幕密度换算（dp 值换成像素）
	 */
	public static float dpToPixel(Context context, int val) {
		float density = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0, 16 dp gives 32 px.
		return val * density;
	}

	/**
	 * 像素换成 sp
	 */
	public static float pixelToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font scale; at 3.0, 42 px gives 14 sp.
		return px / scaledDensity;
	}

	/**
	 * 弹出软键盘（可在非UI线程调用）
	 */
	public static void showInputMethod(final Context context, final EditText editText) {
		// View.post runs the focus request and the keyboard call on the UI thread, after the work
		// already queued there.
		editText.post(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
