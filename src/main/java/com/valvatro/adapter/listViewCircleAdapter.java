/*
 * Shows a list of names with a radio button each, keeping one Boolean flag per name. bindDate
 * appends names with unchecked flags and then marks the entry at previousCount as checked. getView
 * reads the flag for each position to set the button. Callers can read or swap the flag list
 * through the getter and setter to change which rows appear checked.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;

public class listViewCircleAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> circleInfo=new ArrayList<String>();
	private ArrayList<Boolean> checkedList = new ArrayList<Boolean>();
	private ViewHolder vHolder;
	/**
	 * Index of the row checked after binding. It must be below the total number of names bound, or
	 * checkedList.set throws IndexOutOfBoundsException.
	 */
	private int previousCount;
	private DisplayParams disUtil;

	public ArrayList<Boolean> getCheckedList() {
		return checkedList;
	}

	/**
	 * The replacement list needs at least one flag per name, because getView indexes it by row
	 * position.
	 */
	public void setCheckedList(ArrayList<Boolean> checkedList) {
		this.checkedList = checkedList;
	}

	public listViewCircleAdapter(Context context,int previousCount) {
		mContext=context;
		this.previousCount=previousCount;
		disUtil=DisplayParams.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return circleInfo.size();
	}
	
	@SuppressWarnings("unchecked")
	public void bindDate(ArrayList<String> lis){
		// For example, previousCount 1 and names [A, B, C] give flags [false, true, false]. Each
		// later call appends more flags and sets that same index again.
		if(lis!=null&&lis.size()>0){
			for(String me:lis){
				checkedList.add(false);
				circleInfo.add(me);
			}
			checkedList.set(previousCount, true);
		}
	}

	@Override
	public Object getItem(int position) {
		return circleInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			vHolder= new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.circleitem,parent,false);
			vHolder.TVName=(TextView) convertView.findViewById(R.id.name);
			vHolder.RDchecked=(RadioButton) convertView.findViewById(R.id.check);
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder)convertView.getTag();
		}
		vHolder.TVName.setText(circleInfo.get(position));
		// The button state is set on every bind, because a recycled view still holds the checked
		// state of the row it last showed.
		vHolder.RDchecked.setChecked(getCheckedList().get(position));
		return convertView;
	}
	
	public class ViewHolder{
		TextView TVName;
		public RadioButton RDchecked;
	}
	
}
