/*
 * ImageView that fits its bitmap into the padded area with an image matrix and draws the crop
 * frames held in mHighlightViews over it. EditImage fills that public list and switches the state.
 * Only in STATE_HIGHLIGHT, and while EditImage is not saving, does a drag on a frame move or
 * resize it through HighlightView.handleMotion.
 */
package com.valvatro.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 显示编辑中的图片，裁剪状态下显示可拖动的裁剪框
 */
public class CropImageView extends ImageView {

	public static final int STATE_HIGHLIGHT = 0;// 裁剪状态
	public static final int STATE_NONE = 1;

	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();
	/**
	 * Frame being dragged and the edge hit at ACTION_DOWN; null when no drag is in progress.
	 */
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	private float mLastX, mLastY;
	private int mState = STATE_NONE;
	private EditImage mEditImage;
	private Bitmap mBitmap;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setEditImage(EditImage editImage) {
		mEditImage = editImage;
	}

	public void setState(int state) {
		mState = state;
	}

	public void hideHighlightView() {
		for (HighlightView hv : mHighlightViews) {
			hv.setHidden(true);
		}
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmap = bm;
		setBaseMatrix();
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputed after layout because a bitmap set before the view had a size could not be
		// fitted yet.
		setBaseMatrix();
	}

	/** 等比缩放图片到控件大小并居中 */
	private void setBaseMatrix() {
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(viewWidth / mBitmap.getWidth(), viewHeight / mBitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Example: a 400x400 view and an 800x400 bitmap give scale 0.5, a 400x200 image, and a 100
		// pixel vertical offset to centre it.
		matrix.postTranslate((viewWidth - mBitmap.getWidth() * scale) / 2F,
				(viewHeight - mBitmap.getHeight() * scale) / 2F);
		setImageMatrix(matrix);
	}

	/** 把图片移到控件的中间 */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmap == null) {
			return;
		}
		Matrix m = new Matrix(getImageMatrix());
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		m.mapRect(rect);
		float deltaX = 0, deltaY = 0;
		if (horizontal) {
			// The image bounds under the current matrix are compared with the full view size,
			// padding included.
			deltaX = (getWidth() - rect.width()) / 2 - rect.left;
		}
		if (vertical) {
			deltaY = (getHeight() - rect.height()) / 2 - rect.top;
		}
		m.postTranslate(deltaX, deltaY);
		setImageMatrix(m);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false outside crop mode leaves the touch to other handlers.
		if (mState != STATE_HIGHLIGHT || mEditImage == null || mEditImage.mSaving) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (HighlightView hv : mHighlightViews) {
				// The first frame reporting a hit owns the gesture.
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					mLastX = event.getX();
					mLastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				// Deltas are measured from the previous event, not from the down point, and the
				// last position is updated after each move.
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionHighlightView = null;
			break;
		}
		return true;
	}
}
