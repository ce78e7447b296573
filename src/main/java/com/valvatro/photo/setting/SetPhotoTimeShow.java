/*
 * Edits one time of day for either the auto power-on or the auto power-off setting, chosen by
 * whether the "TITLE" extra equals the autoOpen or the autoClose string. onCreate runs initView
 * before initData because initData writes into TVtime. initData shows the stored time from the
 * PhotoSetPropertyBean instance and parses it into hour and minute, or uses the current clock when
 * it is empty. Tapping the time row opens a two-wheel dialog seeded with hour and minute, and its
 * callback stores the picked values and shows them as "HH:MM". Leaving returns the time text and
 * the every-day label as the result, and onDestroy writes the time back to the bean and switches
 * that setting on. The nested DaysOfWeek class keeps weekdays as a 7-bit mask, and MyDayAdaapter
 * lists weekday names.
 */
package com.valvatro.photo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomTwoWheelDialog;
import com.valvatro.customDialog.CustomTwoWheelDialog.ILasterDataCallBack;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoSetPropertyBean;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 *	
 *	窗口：PHOTO.自动开机/自动关机时间
 */
public class SetPhotoTimeShow extends BasisParentActivity implements
		OnClickListener 
{
	/**
	 * TVtime holds the time text that is shown, returned to the caller and saved in onDestroy.
	 */
	private TextView TVtime, TVday;//时间
	private LayoutInflater inflater;
	private String titleAutoOpen, titleAutoClose, title;
	/**
	 * hour and minute are shared by getTime, the dialog callback and formatDate.
	 */
	private int hour = 0;//时
	private int minute = 0;//分
	private PhotoSetPropertyBean propertyInfo;
	private RelativeLayout RLswith1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.setphototime, parent);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		inflater = LayoutInflater.from(this);
		title = getIntent().getStringExtra("TITLE");// get the title value;
		//退出
		View back_to = findViewById(R.id.back_to);
		back_to.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("time", TVtime.getText().toString().trim());
				mIntent.putExtra("day", getText(R.string.every_day).toString());
				setResult(Activity.RESULT_OK, mIntent);
				finish();
			}
		});
		//"自动开机"/"自动关机"
		titleAutoOpen = getResources().getString(R.string.autoOpen);
		titleAutoClose = getResources().getString(R.string.autoClose);
		//自动开机
		if (title.equals(titleAutoOpen)) {
			TVtime.setText(propertyInfo.getAutoOpen());			
		}
		//自动关机
		if (title.equals(titleAutoClose)) {
			TVtime.setText(propertyInfo.getAutoShutdown());
			
		}
		//获取当前时间
		getTime(TVtime.getText().toString().trim());
	}
	
	//获取时间
	private void getTime(String time) {
		//空
		if (time == null || time.equals("")) {
			// With no stored time the current clock is used, e.g. 14:05 gives hour 14 and minute
			// 5.
			final Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);//时
			minute = c.get(Calendar.MINUTE);//分
		}else {
			// Only text with exactly two parts is parsed, e.g. "07:30" gives hour 7 and minute 30;
			// any other shape keeps the previous values, and a non-numeric part throws
			// NumberFormatException.
			String[] parts = time.split(":");//xx:xx
			if (parts.length == 2) {
				//时
				hour = Integer.parseInt(parts[0].trim());
				//分
				minute = Integer.parseInt(parts[1].trim());
			}
		}
	}
	
	//监听返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Carries the same extras as the back control; the key event still goes on to super
			// afterwards.
			Intent mIntent = new Intent(this, SetCloseOrOpenAutoActivity.class);
			mIntent.putExtra("time", TVtime.getText().toString().trim());
			mIntent.putExtra("day", getText(R.string.every_day).toString());
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		TVtime = (TextView) findViewById(R.id.time);
		RLswith1 = (RelativeLayout) findViewById(R.id.Rel_time);
		TVday = (TextView) findViewById(R.id.day);
		RLswith1.setOnClickListener(this);
	}

	/**
	 * 日期的格式化
	 * @return 日期的格式化
	 */
	private String formatDate() {
		// Pads both fields to two digits, e.g. hour 7 and minute 5 give "07:05", a form that
		// getTime can parse again.
		return String.format("%02d:%02d", hour, minute);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rel_time:
			//时间:弹出时间选择对话框
			CustomTwoWheelDialog dialog = new CustomTwoWheelDialog(this,R.style.SettingDialog,title,new ILasterDataCallBack() {
						
				@Override
				public void onDataChange(int hour, int minute) {
					SetPhotoTimeShow.this.hour = hour;
					SetPhotoTimeShow.this.minute = minute;				
					TVtime.setText(formatDate());
				}
			}, hour, minute);
			
			dialog.show();

			break;

		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("-----onDestroy-----------");
		ArrayList<String> mHasSelect = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			mHasSelect.add((i + 1) + "");
		}
		// The time is saved only when the screen is destroyed: the text first, then the flag that
		// turns the setting on.
		if (title.equals(titleAutoOpen)) {
			propertyInfo.setAutoOpen(TVtime.getText().toString().trim());	
			//设置自动开机状态
			propertyInfo.setAutoOpen(true);
		}
		if(title.equals(titleAutoClose)){
			propertyInfo.setAutoShutdown(TVtime.getText().toString().trim());
			//设置自动关屏状态
			propertyInfo.setAutoShutdown(true);
		}
	}
	
	static final class DaysOfWeek {
		/**
		 * Maps bit i to a Calendar day constant (bit 0 Monday through bit 6 Sunday); those
		 * constants index the weekday arrays of DateFormatSymbols.
		 */
		private static int[] DAY_MAP = new int[] {Calendar.MONDAY,Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, };
		public int mDays;
		
		/**
		 * 星期值提取
		 * @param days
		 */
		DaysOfWeek(int days) {
			mDays = days;
		}
		
		
		public String toString(Context context, boolean showNever) {
			StringBuilder ret = new StringBuilder();
			// no days
			if (mDays == 0) {
				return context.getResources().getString(R.string.noRE);
			}
			// every day
			if (mDays == 0x7f) {
				// 0x7f has all seven bits set.
				return context.getText(R.string.every_day).toString();
			}
			// count selected days
			int dayCount = 0, days = mDays;//统计选中天数
			
			//遍历：1-7
			while (days > 0) 
			{
				if ((days & 1) == 1)//选中
					dayCount++;
				days >>= 1;//右移一位
			}
			// 1-7天
			
			/**
			 * 对于时间的拆分
			 */
			DateFormatSymbols dfs = new DateFormatSymbols();
			
			// More than one day uses short names; dayCount counts down as names are added, so the
			// day_concat separator goes only between names, e.g. "Mon" + separator + "Wed".
			String[] dayList = (dayCount > 1) ?dfs.getShortWeekdays() : dfs.getWeekdays();//简称/全称
			for (int i = 0; i < 7; i++) {
				if ((mDays & 1 << i) != 0) {
					ret.append(dayList[DAY_MAP[i]]);
					dayCount -= 1;
					if (dayCount > 0)
						ret.append(context.getText(R.string.day_concat));
				}
			}
			return ret.toString();
		}
		
		/**
		 * 该天是否选中
		 */
		public boolean isSet(int day) 
		{
			// day is a bit index from 0 to 6, where 0 is Monday as in DAY_MAP.
			return ((mDays & (1 << day)) > 0);
		}
		
		/**
		 * 设置
		 * @param day
		 * @param set
		 */
		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);//置位
			} else {
				mDays &= ~(1 << day);//清位
			}
		}
		
		public void set(DaysOfWeek dow) {
			mDays = dow.mDays;
		}
		
		public int getCoded() {
			return mDays;
		}

		// returns an array of boolean, one entry per day bit
		public boolean[] getBooleanArray() {
			// Entry i matches DAY_MAP[i], so index 0 is Monday.
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}
		
		public boolean isRepeatSet() {
			return mDays != 0;
		}
	}
	
	/**
	 * Pairs a time label with a checked flag.
	 */
	class DayShow {
		private String timeShow;
		private boolean dayChecked;
		public String getTimeShow() {
			return timeShow;
		}
		public void setTimeShow(String timeShow) {
			this.timeShow = timeShow;
		}
		public boolean isDayChecked() {
			return dayChecked;
		}
		public void setDayChecked(boolean dayChecked) {
			this.dayChecked = dayChecked;
		}
		public DayShow(String timeShow, boolean dayChecked) {
			this.timeShow = timeShow;
			this.dayChecked = dayChecked;
		}
	}
	
	class MyDayAdaapter extends BaseAdapter implements OnItemClickListener 
	{
		private Context mContext;
		private LayoutInflater inflater;
		private ViewHolder viewHolder;
		private String[] dayList;

		public MyDayAdaapter(Context mContext, DaysOfWeek mDaysOfWeek) 
		{
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(this.mContext);
			DateFormatSymbols dfs = new DateFormatSymbols();
			dayList = dfs.getWeekdays();
		}

		@Override
		public int getCount() 
		{
			// Seven rows, Monday to Sunday in DAY_MAP order, each labelled with the full weekday
			// name.
			return DaysOfWeek.DAY_MAP.length;
		}

		@Override
		public String getItem(int position) {
			return dayList[DaysOfWeek.DAY_MAP[position]];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) {
				// New rows get a holder stored in their tag, and reused rows read it back, so the
				// child views are looked up only once per row.
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.day_showitem, parent,false);
				viewHolder.dayTime = (TextView) convertView.findViewById(R.id.dayText);
				viewHolder.dayChecked = (CheckBox) convertView.findViewById(R.id.dayChecked);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.dayTime.setText(getItem(position));
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			// A click only tells the list to redraw; no day state changes here.
			notifyDataSetChanged ();  
			notifyDataSetInvalidated();
		}

		class ViewHolder 
		{
			CheckBox dayChecked;
			TextView dayTime;
		}
	}
}
