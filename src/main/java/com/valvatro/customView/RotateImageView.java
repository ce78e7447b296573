/*
 * Draws its image rotated about the view centre by an angle set through setDegree, redrawing only
 * when the normalized angle changes.
 */
package com.valvatro.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以按角度旋转显示内容的ImageView（随手机方向旋转按钮）
 */
public class RotateImageView extends ImageView {

	private int mCurrentDegree = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置旋转的角度，按顺时针方向计算的手机方向补偿值
	 */
	public void setDegree(int degree) {
		// 按钮向手机转动的反方向旋转，使图标保持正向
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		// After normalization, -90 is stored as 270 and 450 as 90, so an unchanged angle skips the
		// redraw.
		if (degree == mCurrentDegree) {
			return;
		}
		mCurrentDegree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentDegree == 0) {
			super.onDraw(canvas);
			return;
		}
		int saveCount = canvas.save();
		// Rotation is by the negative angle, counter-clockwise, and the saved canvas state is
		// restored so later drawing is unrotated.
		canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
