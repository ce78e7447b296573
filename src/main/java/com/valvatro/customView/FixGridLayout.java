/*
 * Places children in fixed-size cells, row by row, and wraps to a new row when the width is used
 * up. Each child is measured at most one cell and centred in it, and both setters request a new
 * layout.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定单元格大小、自动换行的布局
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	// 每行的列数
	private int getColumns(int width) {
		// Example: width 500 and cell width 120 give 4 columns; a cell width of 0, or a width
		// narrower than one cell, falls back to 1 column.
		int columns = mCellWidth > 0 ? width / mCellWidth : 1;
		return columns < 1 ? 1 : columns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
				MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
				MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		int columns = getColumns(width);
		// Ceiling division: 10 children in 4 columns need 3 rows.
		int rows = (count + columns - 1) / columns;
		setMeasuredDimension(resolveSize(mCellWidth * columns, widthMeasureSpec),
				resolveSize(mCellHeight * rows, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns(r - l);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 子控件在单元格中居中
			int left = (i % columns) * mCellWidth + (mCellWidth - w) / 2;
			int top = (i / columns) * mCellHeight + (mCellHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}
}
