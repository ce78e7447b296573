/*
 * Builds a vertical panel of three SeekBars for saturation, hue and brightness, and turns their
 * values into a color matrix applied to a bitmap. Callers attach their own listeners and pass
 * progress values to the setters. They then call handleImage with the flag of the value that
 * changed. Only that component's matrix is rebuilt while the others keep their last state, and the
 * three are combined into one filter drawn onto a new ARGB bitmap, which is kept as the last
 * result.
 */
package com.valvatro.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 调整图片色调、饱和度、亮度的控件
 */
public class ToneView extends LinearLayout {

	// handleImage 的 flag
	public static final int FLAG_HUE = 0;
	public static final int FLAG_SATURATION = 1;
	public static final int FLAG_LUM = 2;

	private static final int MAX_VALUE = 255;
	/**
	 * Bars start at 127 of 255, which the setters map to neutral values: no hue shift, and
	 * saturation and brightness of 1.
	 */
	private static final int MIDDLE_VALUE = 127;

	private SeekBar mSaturationBar;
	private SeekBar mHueBar;
	private SeekBar mLumBar;

	private float mHue = 0f;// 色调旋转角度
	private float mSaturation = 1f;
	private float mLum = 1f;

	private ColorMatrix mHueMatrix = new ColorMatrix();
	private ColorMatrix mSaturationMatrix = new ColorMatrix();
	private ColorMatrix mLumMatrix = new ColorMatrix();
	private ColorMatrix mAllMatrix = new ColorMatrix();

	private Bitmap mBitmap;

	public ToneView(Context context) {
		super(context);
		init(context);
	}

	public ToneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// tag 1: 饱和度, 2: 色调, 3: 亮度
		mSaturationBar = addBar(context, "饱和度", 1);
		mHueBar = addBar(context, "色调", 2);
		mLumBar = addBar(context, "亮度", 3);
	}

	private SeekBar addBar(Context context, String name, int tag) {
		LinearLayout line = new LinearLayout(context);
		line.setOrientation(HORIZONTAL);
		line.setGravity(Gravity.CENTER_VERTICAL);
		TextView text = new TextView(context);
		text.setText(name);
		line.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		SeekBar bar = new SeekBar(context);
		bar.setMax(MAX_VALUE);
		bar.setProgress(MIDDLE_VALUE);
		bar.setTag(tag);
		line.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(line, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return bar;
	}

	public void setSaturationBarListener(SeekBar.OnSeekBarChangeListener l) {
		mSaturationBar.setOnSeekBarChangeListener(l);
	}

	public void setHueBarListener(SeekBar.OnSeekBarChangeListener l) {
		mHueBar.setOnSeekBarChangeListener(l);
	}

	public void setLumBarListener(SeekBar.OnSeekBarChangeListener l) {
		mLumBar.setOnSeekBarChangeListener(l);
	}

	public void setSaturation(int progress) {
		// Progress 0 gives 0 (grey), 127 gives 1, and 255 gives about 2.
		mSaturation = progress * 1.0f / MIDDLE_VALUE;
	}

	public void setHue(int progress) {
		// Progress 0 gives -180 degrees, 127 gives 0, and 255 gives about 181.
		mHue = (progress - MIDDLE_VALUE) * 1.0f / MIDDLE_VALUE * 180;
	}

	public void setLum(int progress) {
		mLum = progress * 1.0f / MIDDLE_VALUE;
	}

	/**
	 * 按当前的色调、饱和度、亮度处理图片
	 * 
	 * @param flag 0: 色调, 1: 饱和度, 2: 亮度（本次改变的项）
	 */
	public Bitmap handleImage(Bitmap bm, int flag) {
		switch (flag) {
		case FLAG_HUE:
			mHueMatrix.reset();
			// Rotating about all three color axes by the same angle shifts the hue.
			mHueMatrix.setRotate(0, mHue);
			mHueMatrix.postConcat(rotate(1, mHue));
			mHueMatrix.postConcat(rotate(2, mHue));
			break;
		case FLAG_SATURATION:
			mSaturationMatrix.reset();
			mSaturationMatrix.setSaturation(mSaturation);
			break;
		case FLAG_LUM:
			mLumMatrix.reset();
			mLumMatrix.setScale(mLum, mLum, mLum, 1);
			break;
		}
		// The matrices are combined in the order hue, saturation, brightness, each applied after
		// the previous one.
		mAllMatrix.reset();
		mAllMatrix.postConcat(mHueMatrix);
		mAllMatrix.postConcat(mSaturationMatrix);
		mAllMatrix.postConcat(mLumMatrix);

		// The source bitmap is left unchanged; each call allocates a new bitmap of the same size.
		Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(mAllMatrix));
		canvas.drawBitmap(bm, 0, 0, paint);
		mBitmap = bmp;
		return bmp;
	}

	private ColorMatrix rotate(int axis, float degrees) {
		ColorMatrix cm = new ColorMatrix();
		cm.setRotate(axis, degrees);
		return cm;
	}

	/** 最后一次处理的结果 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
