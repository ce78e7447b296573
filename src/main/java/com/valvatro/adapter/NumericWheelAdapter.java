/*
 * Supplies the rows of a number wheel, where each index maps to minValue + index, shown as plain
 * digits or through an optional format string, plus an optional suffix. Rows are TextViews: one
 * handed back by the wheel is reused, otherwise a new one is built centred with fixed size, colour
 * and padding. Observers are kept in a list on register and removed on unregister.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字轮子的适配器
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: min 0 and max 59 give 60 items.
		return maxValue - minValue + 1;
	}

	/**
	 * @param type
	 *            显示在数值后面的后缀（如“秒”），可为 null
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent, String type) {
		// An index outside the range returns null rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = getTextView(cachedView);
		int value = minValue + index;
		// For example, with format "%02d", min 0 and index 5 this gives "05", and with suffix "s"
		// the row reads "05s".
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		if (type != null) {
			text += type;
		}
		textView.setText(text);
		return textView;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView textView = getTextView(cachedView);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View cachedView) {
		// Any TextView is reused as it is, keeping its earlier styling.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(22);
		textView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// 8 dp converted to pixels: at density 2.0 that is 16 px on each side.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
