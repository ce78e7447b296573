/*
 * WebView subclass that adds nothing of its own; its three constructors only pass their arguments
 * to WebView.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支付页面使用的WebView
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
