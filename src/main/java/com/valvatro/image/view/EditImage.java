/*
 * Runs one crop session on a CropImageView. crop installs a single frame over the bitmap,
 * cropAndSave cuts the bitmap to that frame and shows the result, and cropCancel removes the
 * frame. Both of the last two end the session by clearing the frame and the state.
 */
package com.valvatro.image.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片编辑：裁剪
 */
public class EditImage {

	private Context mContext;
	private CropImageView mImageView;
	private Bitmap mBitmap;
	private HighlightView mCrop;
	// true 时不响应裁剪框的拖动
	public boolean mSaving;

	public EditImage(Context context, CropImageView imageView, Bitmap bm) {
		mContext = context;
		mImageView = imageView;
		mBitmap = bm;
	}

	/**
	 * 在图片中间显示裁剪框
	 */
	public void crop(Bitmap bm) {
		mBitmap = bm;
		mSaving = false;
		int width = bm.getWidth();
		int height = bm.getHeight();
		Rect imageRect = new Rect(0, 0, width, height);
		// The frame starts at 80% of each side, centred: a 1000x500 bitmap gets an 800x400 frame
		// at (100, 50).
		float cropWidth = width * 4 / 5f;
		float cropHeight = height * 4 / 5f;
		float x = (width - cropWidth) / 2;
		float y = (height - cropHeight) / 2;
		RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
		mCrop = new HighlightView(mImageView, imageRect, cropRect);
		mImageView.mHighlightViews.clear();
		mImageView.mHighlightViews.add(mCrop);
		mImageView.invalidate();
	}

	/**
	 * 按裁剪框裁剪图片
	 * 
	 * @return 裁剪后的图片
	 */
	public Bitmap cropAndSave(Bitmap bm) {
		if (mCrop == null) {
			// With no session active the input is returned as is.
			return bm;
		}
		Rect r = mCrop.getCropRect();
		// Clipped to the bitmap's bounds when it overlaps them.
		r.intersect(0, 0, bm.getWidth(), bm.getHeight());
		Bitmap croppedImage = Bitmap.createBitmap(bm, r.left, r.top, r.width(), r.height());
		mImageView.mHighlightViews.clear();
		mImageView.setState(CropImageView.STATE_NONE);
		mImageView.setImageBitmapResetBase(croppedImage, true);
		mCrop = null;
		return croppedImage;
	}

	/** 取消裁剪 */
	public void cropCancel() {
		mImageView.mHighlightViews.clear();
		mImageView.setState(CropImageView.STATE_NONE);
		mImageView.invalidate();
		mCrop = null;
	}
}
