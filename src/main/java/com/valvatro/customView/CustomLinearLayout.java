/*
 * Reports the soft keyboard as shown or hidden by watching this layout's height change in
 * onSizeChanged and calling the registered listener.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据高度变化判断软键盘的显示和隐藏
 */
public class CustomLinearLayout extends LinearLayout {
	private OnKeyBoardShowListener keyBoardListener;

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBoardListener(OnKeyBoardShowListener keyBoardListener) {
		this.keyBoardListener = keyBoardListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// An old height of 0 is the first sizing, not a keyboard change, so it is ignored.
		if (keyBoardListener == null || oldh == 0) {
			return;
		}
		// An equal height, which is a width-only change, fires neither callback.
		if (h < oldh) {
			keyBoardListener.onShown();// 高度变小，键盘弹出
		} else if (h > oldh) {
			keyBoardListener.onHidden();// 高度变大，键盘收起
		}
	}

	public interface OnKeyBoardShowListener {
		public void onShown();

		public void onHidden();
	}
}
