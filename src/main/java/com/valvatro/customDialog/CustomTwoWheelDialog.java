/*
 * A time-picker dialog with two cyclic wheels, hours shown as 00 to 23 and minutes as 00 to 59.
 * onCreate builds the layout and first puts both wheels on the current clock time, then moves them
 * to the hour and minute given to the constructor. Confirm passes the selected hour and minute to
 * ILasterDataCallBack and dismisses; cancel only dismisses. The change and scroll listeners share
 * the timeScrolled and timeChanged flags. Confirm needs the callback from the six-argument
 * constructor.
 */
package com.valvatro.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.adapter.NumericWheelAdapter;
import com.valvatro.customView.OnWheelChangedListener;
import com.valvatro.customView.OnWheelClickedListener;
import com.valvatro.customView.OnWheelScrollListener;
import com.valvatro.customView.WheelView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.Calendar;

public class CustomTwoWheelDialog extends Dialog {

	private Context mContext;
	private ILasterDataCallBack iDataCallBack;
	private int hourOfDay;
	private int minute;
	private int speed;
	private String title;// 标题

	public CustomTwoWheelDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * hourOfDay and minute are used directly as wheel item indices, so they must fall in 0 to 23
	 * and 0 to 59.
	 */
	public CustomTwoWheelDialog(Context context, int theme, String title,
			ILasterDataCallBack iDataCallBack, int hourOfDay, int minute) {
		super(context, theme);
		this.mContext = context;
		this.iDataCallBack = iDataCallBack;
		this.title = title;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wheel_two_data_layout);

		int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
		int screenHeight = DisplayParams.getInstance(mContext).screenHeight;

		TextView view = (TextView) findViewById(R.id.title);
		// A null or empty title keeps whatever text the layout gives the title view.
		if (title != null && !title.equals("")) {
			view.setText(title);
		}

		// The title is sized to 80% of the screen width; screenHeight is read but not used.
		view.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.8),LinearLayout.LayoutParams.WRAP_CONTENT));


		WheelView hours = (WheelView) findViewById(R.id.hour);
		// The range starts at 0, so an item index equals the hour it shows: index 7 displays "07".
		hoursAdapter = new NumericWheelAdapter(mContext, 0, 23, "%02d");
		hours.setViewAdapter(hoursAdapter);
		hours.setCyclic(true);

		WheelView mins = (WheelView) findViewById(R.id.mins);
		minsAdater = new NumericWheelAdapter(mContext, 0, 59, "%02d");
		mins.setViewAdapter(minsAdater);
		mins.setCyclic(true);

		// These clock-based positions are overwritten further down by the constructor's hourOfDay
		// and minute.
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);

		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);

		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");

		// 为轮子添加改变事件回调
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			// Changes that happen while a wheel is being dragged are skipped, because the scroll
			// listener holds timeScrolled true until scrolling finishes.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
					timeChanged = false;
				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// 为轮子添加点击事件
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);

		// Shared by both wheels, so dragging either one sets the same timeScrolled flag.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

		TextView cancleTv = (TextView) findViewById(R.id.cancle);
		TextView ensureTv = (TextView) findViewById(R.id.ensure);

		cancleTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomTwoWheelDialog.this.dismiss();
			}
		});
		ensureTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because both adapters start at 0, the current item indices are the chosen hour
				// and minute themselves.
				iDataCallBack.onDataChange(hours.getCurrentItem(),
						mins.getCurrentItem());
				CustomTwoWheelDialog.this.dismiss();
			}
		});

		hours.setCurrentItem(hourOfDay);
		mins.setCurrentItem(minute);

		// 再次为小时轮子添加监听
		addChangingListener(hours, "hour");
		hours.addChangingListener(wheelListener);
		hours.addClickingListener(click);
		hours.addScrollingListener(scrollListener);

	}

	/**
	 * Written by both the change and scroll listeners, and read only by the change listener.
	 */
	private boolean timeChanged = false;
	private boolean timeScrolled = false;

	private int index = 3;

	/**
	 * 为轮子添加一个空的改变监听
	 * 
	 * @param wheel
	 * @param label
	 */
	private void addChangingListener(final WheelView wheel,
			final String label) {
		// The listener body is empty, so label has no effect.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});
	}

	private NumericWheelAdapter hoursAdapter, minsAdater;

	/**
	 * whichOne receives the hour (0 to 23) and whichTwo the minute (0 to 59).
	 */
	public interface ILasterDataCallBack {
		void onDataChange(int whichOne, int whichTwo);
	}

}
