/*
 * FrameLayout subclass that adds nothing of its own; its three constructors only pass their
 * arguments to FrameLayout.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 竖屏时的相机预览容器
 */
public class PreFrameLayoutPortrait extends FrameLayout {

	public PreFrameLayoutPortrait(Context context) {
		super(context);
	}

	public PreFrameLayoutPortrait(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreFrameLayoutPortrait(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
