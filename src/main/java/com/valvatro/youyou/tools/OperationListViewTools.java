/*
 * A lazily created singleton that sizes a HorizontalListView to the measured height of its first
 * item plus the list's vertical padding.
 */
package com.valvatro.youyou.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valvatro.customView.HorizontalListView;

/**
 * 列表控件的尺寸工具
 */
public class OperationListViewTools {

	private static OperationListViewTools instance;

	public static OperationListViewTools getInstance() {
		if (instance == null) {
			instance = new OperationListViewTools();
		}
		return instance;
	}

	/**
	 * 根据子项的高度设置横向列表的高度
	 */
	public void setHorListViewHeight(HorizontalListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter or no items, the height is left as it is.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Only item 0 is measured, so the list fits the first item's height.
		View item = adapter.getView(0, null, listView);
		// UNSPECIFIED on both axes lets the item report its natural size.
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = item.getMeasuredHeight() + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
