/*
 * Shows one string per row in the given layout's item_text view, optionally in a grey colour. The
 * items array is fixed at construction. setContext is needed before rows are drawn with isUnSet
 * true, because the grey colour is read through that context's resources.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvatro.youyou.R;

/**
 * 设置列表的文字行适配器（行布局 lv_item）
 */
public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Row layout; it must contain a TextView with id item_text.
	 */
	private int layoutRes;
	private String[] items;
	private boolean isUnSet = false;// 不可设置时文字置灰
	private Context mContext;

	public MyAdapter(LayoutInflater inflater, int layoutRes, String[] items) {
		this.inflater = inflater;
		this.layoutRes = layoutRes;
		this.items = items;
	}

	public void setIsUnSet(boolean isUnSet) {
		this.isUnSet = isUnSet;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutRes, parent, false);
		}
		TextView itemText = (TextView) convertView.findViewById(R.id.item_text);
		itemText.setText(items[position]);
		// Only this branch sets a text colour; otherwise the row keeps the colour from its layout
		// or from its earlier use.
		if (isUnSet) {
			itemText.setTextColor(mContext.getResources().getColor(R.color.bind_xiangpianbao_btF));
		}
		return convertView;
	}
}
