/*
 * Lists PhotoTreasureBean items, each row showing the same bind-account label next to the item's
 * unique number. bindData keeps the caller's list by reference and does not refresh the view
 * itself. The getCount, getItem and getItemId methods return 0, null and 0 until a non-null list
 * is bound.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;

import java.util.ArrayList;

public class WalnPhotoShowAdapter extends BaseAdapter {

	private Context mContext;
	
	private ArrayList<PhotoTreasureBean> walnUnBindlist;
	private ViewHolder mHolder;
	private LayoutInflater inflater;

	public WalnPhotoShowAdapter(Context context) {
		this.mContext = context;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return walnUnBindlist == null ? 0 : walnUnBindlist.size();
	}

	@Override
	public PhotoTreasureBean getItem(int position) {
		return walnUnBindlist == null ? null:walnUnBindlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 while no list is bound. Otherwise the id is the position.
		return walnUnBindlist==null?0:position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created once per inflated row and kept in its tag for reuse.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.wlan_photo_item_layout,parent,false);
			mHolder=new ViewHolder();
			mHolder.bind=(TextView) convertView.findViewById(R.id.bind);
			mHolder.uniquenumber=(TextView) convertView.findViewById(R.id.num);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		// The label is the same on every row, and only the unique number changes.
		mHolder.bind.setText(mContext.getResources().getString(R.string.bindAcount));
		mHolder.uniquenumber.setText(getItem(position).getUniqueNum());
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public void bindData(ArrayList<PhotoTreasureBean> lis) {
		// A null list is ignored and the previous one kept. Since notifyDataSetChanged is not
		// called here, callers must call it to redraw.
		if(lis!=null){
			this.walnUnBindlist=lis;
		}
	}
	class ViewHolder{
		TextView bind;
		TextView uniquenumber;
	}
	
}
