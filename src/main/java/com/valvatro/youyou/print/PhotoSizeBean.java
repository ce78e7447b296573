/*
 * Serves both as a print size item (id, name, count) and, when built with a Context, as a
 * controller that holds a fixed list of four sizes and shows them as single-choice toggles in a
 * FixGridLayout. Callers create the controller, call initValue, optionally set a default index and
 * register a listener, then call initView. The default is highlighted and reported while the views
 * are built. Each later click reports the chosen size and its index, or null and -1 when the
 * selection is cleared. Only id, name and count are written to a Parcel.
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

public class PhotoSizeBean implements Parcelable {

	private String id;
	private String name;
	private int count;
	/**
	 * Index of the highlighted size, or -1 when none is selected.
	 */
	private int hasSelectId = -1;
	/**
	 * Index to preselect in initView, or -1 for none; set through setDefalutSelect.
	 */
	private int defaultId = -1;
	/**
	 * Sizes filled by initValue; initView builds one view per entry.
	 */
	ArrayList<PhotoSizeBean> phSizeBeans = new ArrayList<PhotoSizeBean>();
	/**
	 * Maps each size index to its view; a rebuild replaces earlier views under the same keys.
	 */
	private HashMap<Integer, TextView> hasAddView = new HashMap<Integer, TextView>();
	private Context mContext;
	private OnSelectedSizeListener listen ;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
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
	 * Lists only the three data fields, not the selection state.
	 */
	@Override
	public String toString() {
		return "PhotoSizeBean [id=" + id + ", name=" + name + ", count="
				+ count + "]";
	}
	public PhotoSizeBean(String id, String name, int count) {
		super();
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public PhotoSizeBean(Context mContext) {
		super();
		// Only this constructor sets mContext, which initView needs for inflating views and
		// reading screen metrics.
		this.mContext = mContext;
	}
	
	public PhotoSizeBean(Parcel in) {
		// Reads in the order writeToParcel writes: id, name, count.
		this.id = in.readString();
		this.name = in.readString();
		this.count = in.readInt();
	}
	
	
	/**
	 * 初始化数据
	 */
	public void initValue() {
		phSizeBeans.add(new PhotoSizeBean("001", "5寸", 99));
		phSizeBeans.add(new PhotoSizeBean("002", "6寸", 1000));
		phSizeBeans.add(new PhotoSizeBean("003", "全景6寸", 0));
		phSizeBeans.add(new PhotoSizeBean("004", "拍立得", 2));
	}

	public void initView(final FixGridLayout gridLayout) {
		gridLayout.removeAllViews();
		gridLayout.setmCellHeight(40);
		gridLayout.setmCellWidth(200);
		// The selection is reset on every build, so a default index is the only way to start with
		// a size highlighted.
		hasSelectId = -1;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int phSizeBeanssize = phSizeBeans.size();
		for (int i = 0; i < phSizeBeanssize; i++) {

			final PhotoSizeBean pBean = phSizeBeans.get(i);
			final TextView textView = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.inflater_textview, null);
			// Each cell is 35% of the screen width, for example 378 px on a 1080 px wide screen.
			textView.setWidth((int) (screenWidth * 0.35));
			textView.setTag(i);
			textView.setText(pBean.getName());
			hasAddView.put(i, textView);
			textView.setTextColor(Color.BLACK);
			
				// The default size is highlighted during the build and the listener is told at
				// once, so it must be registered before initView to hear it; an index outside the
				// list highlights nothing.
				if (i == defaultId) {
					hasSelectId = defaultId;
					textView.setBackgroundResource(R.drawable.print_qual_set_select);
					textView.setTextColor(Color.WHITE);
					if(listen != null){
						listen.onSelect(phSizeBeans.get(defaultId), defaultId);
					}
				}
			

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					Iterator<Map.Entry<Integer, TextView>> iter = hasAddView
							.entrySet().iterator();

				
					for (; iter.hasNext();) {
						Map.Entry<Integer, TextView> me = iter.next();
						//当前选择的Tag 和当前已经选择的tag相等时表示取消;
						if(hasSelectId == tag){
							me.getValue().setBackgroundResource(R.drawable.print_qual_set);
							me.getValue().setTextColor(Color.BLACK);
							// Only the entry for the clicked index sends (null, -1), so the
							// listener hears one clear per click.
							if(listen != null && tag == me.getKey().intValue()){
								listen.onSelect(null,-1);
							}
						
						} else if (tag == me.getKey().intValue()) {
							me.getValue().setBackgroundResource(
									R.drawable.print_qual_set_select);
							me.getValue().setTextColor(Color.WHITE);
							// Selecting a new size reports it without first sending a clear for
							// the previous one.
							if(listen != null){
								listen.onSelect(phSizeBeans.get(tag),tag);
							}
							
						} else {
							me.getValue().setBackgroundResource(
									R.drawable.print_qual_set);
							me.getValue().setTextColor(Color.BLACK);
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
	 * Only stores the listener; set it before initView to receive the default selection.
	 */
	public void getSelectedPhotoSize(OnSelectedSizeListener listen) {
		this.listen = listen;
		
	}
	public interface OnSelectedSizeListener{
		public void onSelect(PhotoSizeBean pageSelectedBean, int position);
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
	
	public static final Parcelable.Creator<PhotoSizeBean> CREATOR = new Creator<PhotoSizeBean>() {

		@Override
		public PhotoSizeBean createFromParcel(Parcel in) {
			return new PhotoSizeBean(in);
		}

		@Override
		public PhotoSizeBean[] newArray(int size) {
			return new PhotoSizeBean[size];
		}
	};

	/**
	 * Takes effect at the next initView call; views already built are not changed.
	 */
	public void setDefalutSelect(int i) {
		this.defaultId = i;
	}
	

}
