/*
 * Serves both as a paper option item (id, name, count) and, when built with a Context, as a
 * controller that holds a fixed list of four options and shows them as single-choice toggles in a
 * FixGridLayout. Callers create the controller, call initValue, register a listener with
 * getSelectedPhotoPage, then call initView. Each click reports the chosen option and its index, or
 * null and -1 when the selection is cleared. Only id, name and count are written to a Parcel.
 */
package com.valvatro.youyou.print;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvatro.customView.FixGridLayout;
import com.valvatro.youyou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoPageBean implements Parcelable {
	private  String id;
	private  String name;
	private  int count;
	/**
	 * Options filled by initValue; initView builds one view per entry, so calling initView first
	 * shows nothing.
	 */
	ArrayList<PhotoPageBean> phPageBeans = new ArrayList<PhotoPageBean>();
	/**
	 * Maps each option index to its view; initView puts by index, so a rebuild replaces earlier
	 * views under the same keys.
	 */
	private HashMap<Integer, TextView> hasAddView = new HashMap<Integer, TextView>();
	/**
	 * Index of the highlighted option, or -1 when none is selected.
	 */
	private int hasSelectId;
	private Context mContext;
	private OnSelectedPageListener listen;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public PhotoPageBean(String id, String name, int count) {
		super();
		this.id = id;
		this.name = name;
		this.count = count;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	

	/**
	 * Only this constructor sets mContext, which initView needs for inflating views and reading
	 * screen metrics.
	 */
	public PhotoPageBean(Context mContext) {
		super();
		this.mContext = mContext;

	}
	/**
	 * Reads in the order writeToParcel writes: id, name, count.
	 */
	public PhotoPageBean(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.count = in.readInt();
		
	}
	/*
	 * 初始化数据
	 */
	public void initValue() {
		phPageBeans.add(new PhotoPageBean("0001", "富士光面", 50));
		phPageBeans.add(new PhotoPageBean("0002", "富士绒面", 50));
		phPageBeans.add(new PhotoPageBean("0003", "柯达光面", 50));
		phPageBeans.add(new PhotoPageBean("0004", "柯达绒面", 50));
	}
	public void initView(FixGridLayout gridLayout) {
		gridLayout.removeAllViews();
		gridLayout.setmCellHeight(40);
		gridLayout.setmCellWidth(100);
		int phPageBeanssize = phPageBeans.size();
		hasSelectId = -1;
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		
		
		for (int i = 0; i < phPageBeanssize; i++) {
			final PhotoPageBean pBean = phPageBeans.get(i);
			final TextView textView = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.inflater_textview, null);
				// Each cell is 35% of the screen width, for example 378 px on a 1080 px wide
				// screen.
				textView.setWidth((int) (screenWidth *0.35));
				// The index tag lets the click handler find the option in phPageBeans.
				textView.setTag(i);
				textView.setText(pBean.getName());
				hasAddView.put(i, textView);
			textView.setTextColor(Color.BLACK);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = ((Integer)v.getTag()).intValue();
					System.out.println("点击==》》"+tag+"==hasSelectId="+hasSelectId);
					Iterator<Map.Entry<Integer, TextView>> iter = hasAddView
							.entrySet().iterator();

					for (; iter.hasNext();) {
						Map.Entry<Integer, TextView> me = iter.next();
						System.out.println("==="+tag+"======"+hasSelectId+"======");
						// Clicking the highlighted option again resets every view and sends (null,
						// -1) once; any other click highlights that view, sends its option and
						// index, and resets the others. Example: tap 2 selects it, tap 2 again
						// clears it, and a later tap on 0 moves the selection to 0.
						if(hasSelectId==tag){
							me.getValue().setBackgroundResource(R.drawable.print_qual_set);
							me.getValue().setTextColor(Color.BLACK);
							if(listen != null && tag == me.getKey().intValue()){
								listen.onSelect(null,-1);
							}
							
						} else if (tag == me.getKey().intValue()) {
							me.getValue().setBackgroundResource(
									R.drawable.print_qual_set_select);
							me.getValue().setTextColor(Color.WHITE);
							if(listen != null){
								listen.onSelect(phPageBeans.get(tag),tag);
							}
							
						} else {
							me.getValue().setTextColor(Color.BLACK);
							me.getValue().setBackgroundResource(
									R.drawable.print_qual_set);
						}
					} 
					// The toggle runs after the loop, because every entry must be compared against
					// the old selection.
					if (hasSelectId == tag) {
						hasSelectId = -1;
					} else {
						hasSelectId = tag;
					}
				}
			});
			gridLayout.addView(textView);
		}

	}
	/**
	 * Only stores the listener; it must be set before clicks for them to be reported.
	 */
	public void getSelectedPhotoPage(OnSelectedPageListener listen) {
		this.listen = listen;
	}
	
	public interface OnSelectedPageListener{
		public void onSelect(PhotoPageBean pageSelectedBean, int position);
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.count);
		
	}

	public static final Parcelable.Creator<PhotoPageBean> CREATOR = new Creator<PhotoPageBean>() {

		@Override
		public PhotoPageBean[] newArray(int size) {
			return new PhotoPageBean[size] ;
		}

		@Override
		public PhotoPageBean createFromParcel(Parcel source) {
			
			return new PhotoPageBean(source);
		}
	};
}
