/*
 * Shows filter entries as rows of an image and a name for a list view. Until addValues supplies a
 * list, the adapter reports no rows. getView reuses row views through a ViewHolder kept in each
 * view's tag, then fills the image and text from the FilterBean at that position.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvatro.youyou.R;
import com.valvatro.youyou.models.FilterBean;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FilterBean> FilterBeanList;
	ViewHolder viewholder = null;

	public FilterAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null or empty argument is ignored, so the previous list stays in place rather than being
	 * cleared.
	 */
	public void addValues(ArrayList<FilterBean> FilterBeanList) {
		if (FilterBeanList != null && FilterBeanList.size() > 0) {
			this.FilterBeanList = FilterBeanList;
		}
	}

	@Override
	public int getCount() {
		return FilterBeanList == null ? 0 : FilterBeanList.size();
	}

	@Override
	public FilterBean getItem(int position) {
		return FilterBeanList == null ? null : FilterBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no recycled view; its child views are cached in
		// the tag so reused rows skip the lookups.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.filter_layout, parent, false);
			viewholder.filterImage = (ImageView) convertView
					.findViewById(R.id.filterImage);
			viewholder.filterName = (TextView) convertView
					.findViewById(R.id.filterText);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		FilterBean smBean = getItem(position);
		Bitmap bm;
		// A positive path id is decoded as a drawable resource; zero or a negative id falls back
		// to the default icon. The bitmap is decoded again on every getView call.
		if (smBean.getPathId() > 0) {
			bm = BitmapFactory.decodeResource(mContext.getResources(),
					smBean.getPathId());
		} else {
			bm = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon96_09);
		}
		viewholder.filterImage.setImageBitmap(bm);
		viewholder.filterName.setText(smBean.getName());
		return convertView;
	}

	public class ViewHolder {
		ImageView filterImage;
		TextView filterName;
	}
}
