/*
 * Keeps a crop rectangle in image coordinates over a CropImageView and maps it to the screen
 * through the view's image matrix for drawing and hit testing. draw dims everything outside the
 * mapped rectangle and outlines it; getHit classifies a touch as an edge grab, a move inside, or
 * nothing. handleMotion takes that classification and a screen-space drag, converts the drag to
 * image units by the matrix scale, and moves or resizes mCropRect within the image bounds.
 * getCropRect returns the result as integer image coordinates.
 */
package com.valvatro.image.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 图片上的裁剪框，坐标为图片坐标
 */
public class HighlightView {

	/**
	 * Bit flags combined by getHit; GROW_NONE is bit 0 and stays set when edge bits are added, so
	 * a top-left corner grab is GROW_NONE | GROW_LEFT_EDGE | GROW_TOP_EDGE.
	 */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 1 << 1;
	public static final int GROW_RIGHT_EDGE = 1 << 2;
	public static final int GROW_TOP_EDGE = 1 << 3;
	public static final int GROW_BOTTOM_EDGE = 1 << 4;
	public static final int MOVE = 1 << 5;

	/**
	 * Screen-pixel distance within which a touch counts as grabbing an edge.
	 */
	private static final float HYSTERESIS = 20f;
	/**
	 * Smallest width and height, in image units, that resizing allows.
	 */
	private static final float MIN_SIZE = 25f;

	private CropImageView mImageView;
	private RectF mImageRect;// 图片的范围
	/**
	 * The caller's RectF is kept as given and edited in place by handleMotion.
	 */
	RectF mCropRect;// 裁剪范围
	private boolean mHidden;

	private final Paint mFocusPaint = new Paint();
	private final Paint mOutlinePaint = new Paint();

	public HighlightView(CropImageView imageView, Rect imageRect, RectF cropRect) {
		mImageView = imageView;
		mImageRect = new RectF(imageRect);
		mCropRect = cropRect;
		mFocusPaint.setARGB(125, 50, 50, 50);
		mOutlinePaint.setStrokeWidth(3F);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setColor(Color.WHITE);
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	/** 裁剪框在屏幕上的位置 */
	Rect computeLayout() {
		Matrix matrix = mImageView.getImageMatrix();
		// Copied before mapping so mCropRect keeps image coordinates.
		RectF r = new RectF(mCropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	protected void draw(Canvas canvas) {
		if (mHidden) {
			return;
		}
		Rect drawRect = computeLayout();
		canvas.save();
		Path path = new Path();
		path.addRect(new RectF(drawRect), Path.Direction.CW);
		Rect viewDrawingRect = new Rect();
		mImageView.getDrawingRect(viewDrawingRect);
		// Clipping out the crop area makes the translucent fill darken only the rest of the view;
		// the outline is drawn after restore so it is not clipped.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(viewDrawingRect, mFocusPaint);
		canvas.restore();
		canvas.drawPath(path, mOutlinePaint);
	}

	/** 判断触摸点在裁剪框的哪个位置 */
	public int getHit(float x, float y) {
		Rect r = computeLayout();
		int retval = GROW_NONE;
		// Edge tests count only near the rectangle's span: with left 100 and HYSTERESIS 20, x 110
		// grabs the left edge when y lies within 20 px of the top-to-bottom range.
		boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
		boolean horizCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
		if ((Math.abs(r.left - x) < HYSTERESIS) && verticalCheck) {
			retval |= GROW_LEFT_EDGE;
		}
		if ((Math.abs(r.right - x) < HYSTERESIS) && verticalCheck) {
			retval |= GROW_RIGHT_EDGE;
		}
		if ((Math.abs(r.top - y) < HYSTERESIS) && horizCheck) {
			retval |= GROW_TOP_EDGE;
		}
		if ((Math.abs(r.bottom - y) < HYSTERESIS) && horizCheck) {
			retval |= GROW_BOTTOM_EDGE;
		}
		// MOVE replaces the result only when no edge matched and the point is inside; a touch far
		// outside returns GROW_NONE.
		if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
			retval = MOVE;
		}
		return retval;
	}

	/** 按屏幕上移动的距离移动或拉伸裁剪框 */
	void handleMotion(int edge, float dx, float dy) {
		float scale = mapScale();
		// Screen deltas become image deltas: with a scale of 2, a 40 px drag moves the rectangle
		// by 20 image units.
		dx = dx / scale;
		dy = dy / scale;
		if (edge == MOVE) {
			mCropRect.offset(dx, dy);
			// After the move, the two offsets push the rectangle back inside the image, first for
			// overshoot past left or top, then right or bottom; a crop left of -15 against an
			// image left of 0 shifts by +15.
			mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
					Math.max(0, mImageRect.top - mCropRect.top));
			mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
					Math.min(0, mImageRect.bottom - mCropRect.bottom));
		} else {
			if ((edge & GROW_LEFT_EDGE) != 0) {
				// Each edge stays within the image and at least MIN_SIZE from the opposite edge.
				mCropRect.left = Math.max(mImageRect.left, Math.min(mCropRect.left + dx, mCropRect.right - MIN_SIZE));
			}
			if ((edge & GROW_RIGHT_EDGE) != 0) {
				mCropRect.right = Math.min(mImageRect.right, Math.max(mCropRect.right + dx, mCropRect.left + MIN_SIZE));
			}
			if ((edge & GROW_TOP_EDGE) != 0) {
				mCropRect.top = Math.max(mImageRect.top, Math.min(mCropRect.top + dy, mCropRect.bottom - MIN_SIZE));
			}
			if ((edge & GROW_BOTTOM_EDGE) != 0) {
				mCropRect.bottom = Math.min(mImageRect.bottom, Math.max(mCropRect.bottom + dy, mCropRect.top + MIN_SIZE));
			}
		}
		mImageView.invalidate();
	}

	private float mapScale() {
		float[] values = new float[9];
		mImageView.getImageMatrix().getValues(values);
		// The X scale stands for both axes; a zero scale falls back to 1 so the division in
		// handleMotion never divides by zero.
		return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
	}

	/** 图片坐标中的裁剪范围 */
	public Rect getCropRect() {
		// Casting truncates each coordinate toward zero.
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
	}
}
