/*
 * Shows and edits automatic power-on and power-off settings: two switches, each with a time and a
 * set of weekdays. onCreate builds the views in initView. initData then replaces the default times
 * and day labels with values stored in PhotoSetPropertyBean and sets both switches. Tapping a row
 * opens SetPhotoTimeShow for a result, and onActivityResult copies the returned time and day text
 * into that row's labels. onDestroy writes only the two switch states back to the bean.
 */
package com.valvatro.photo.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoSetPropertyBean;

import java.util.ArrayList;

/*
 * 开关机界面
 */
public class SetCloseOrOpenAutoActivity extends BasisParentActivity implements View.OnClickListener{
	private CheckBox choice1;
	private TableRow RLswith1;
	private TableRow RLswith2;
	private CheckBox choice2;
	private TextView TVcloseDay;
	private TextView TVopenDay;
	private TextView TVopenTime;
	private TextView TVcloseTime;
	private PhotoSetPropertyBean propertyInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup	viewParent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.close_open_auto, viewParent);
		initView();
		initData();
		
	}
	private void initData() {
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		
		// Each time label keeps initView's "0 : 00" placeholder when its stored time is an empty
		// string.
		if (!"".equals(propertyInfo.getAutoOpen()))
			TVopenTime.setText(propertyInfo.getAutoOpen());
		if (!"".equals(propertyInfo.getAutoShutdown()))
			TVcloseTime.setText(propertyInfo.getAutoShutdown());
		
		// Days are stored as numeric strings; a null or empty list leaves the day label as the
		// layout defines it.
		if(propertyInfo.getAutoOpenDay() != null && propertyInfo.getAutoOpenDay().size() > 0)
			TVopenDay.setText(listToShowString(propertyInfo.getAutoOpenDay(), this));
		
		if(propertyInfo.getAutoShutdownDay()!= null && propertyInfo.getAutoShutdownDay().size() > 0)
			TVcloseDay.setText(listToShowString(propertyInfo.getAutoShutdownDay(), this));
		
		// The change listeners are already attached, so a stored state that differs from the
		// layout's initial state runs them here, which can show a toast and recolor the labels.
		choice1.setChecked(propertyInfo.isAutoOpen());
		choice2.setChecked(propertyInfo.isAutoShutdown());
		
	}
	
	
	private String listToShowString(ArrayList<String> openlist, Context mContext){
		// Starts from an empty day mask (0) and sets one day per entry, so ["1","3"] marks days 1
		// and 3; Integer.parseInt throws on any non-numeric entry.
		SetPhotoTimeShow.DaysOfWeek mDaysOfWeek = new SetPhotoTimeShow.DaysOfWeek(0);
		for (String s : openlist) {
			int index = Integer.parseInt(s);  
			 mDaysOfWeek.set(index, true);
		}
		
		return mDaysOfWeek.toString(mContext, true);
	}
	
	private void initView() {
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		final TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		
		final View	back = findViewById(R.id.back_to);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choice1 = (CheckBox) findViewById(R.id.switch1);
		TVopenDay = (TextView) findViewById(R.id.autoOpenday);
		RLswith1 = (TableRow) findViewById(R.id.tableRow1);
		choice2 = (CheckBox) findViewById(R.id.switch2);
		TVcloseDay = (TextView) findViewById(R.id.autoCloseday);
		RLswith2 = (TableRow) findViewById(R.id.tableRow2);
		RLswith1.setOnClickListener(this);
		RLswith2.setOnClickListener(this);
		
		
		// These listeners read TVopenTime and TVcloseTime, which are looked up further down; that
		// works because the callbacks only run after initView has returned.
		choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				
				System.out.println(isChecked);
				if(isChecked){
					showToast(getResources().getString(R.string.setStartname)+ "   " + TVopenTime.getText().toString().trim());
					TVopenDay.setTextColor(Color.BLACK);
					TVopenTime.setTextColor(Color.BLACK);
				}else{
					TVopenDay.setTextColor(Color.GRAY);
					TVopenTime.setTextColor(Color.GRAY);
				}
				
			}
		});
		choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					showToast(getResources().getString(R.string.setWaitname)+ "   " + TVcloseTime.getText().toString().trim());
					// Only the power-off switch changes its row's enabled state; the power-on row
					// stays clickable either way.
					RLswith2.setEnabled(true);
					TVcloseTime.setEnabled(true);
					TVcloseTime.setTextColor(Color.BLACK);
					TVcloseDay.setTextColor(Color.BLACK);
				}else{
					RLswith2.setEnabled(false);
					TVcloseDay.setTextColor(Color.GRAY);
					TVcloseTime.setTextColor(Color.GRAY);
				}
				
			}
		});
		TVopenTime = (TextView)findViewById(R.id.openTime);
		TVcloseTime = (TextView)findViewById(R.id.closetime);
		TVopenTime.setText(formatDate());
		TVcloseTime.setText(formatDate());
	}
	private String formatDate() {
		int hour = 0;
		int minute = 0;
		// Both values are fixed at 0 and %d leaves the hour unpadded, so the result is "0 : 00".
		return String.format("%d : %02d", hour, minute);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tableRow1:{
			// Both rows open the same picker with different titles; the request code tells
			// onActivityResult which row's labels to update.
			Intent intent = new Intent(this,SetPhotoTimeShow.class);
			intent.putExtra("TITLE", getResources().getString(R.string.autoOpen));
			startActivityForResult(intent, 20481);
		}
		break;
		case R.id.tableRow2:{
			Intent intent = new Intent(this,SetPhotoTimeShow.class);
			intent.putExtra("TITLE", getResources().getString(R.string.autoClose));
			startActivityForResult(intent, 20482);
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		System.out.println("====onActivityResult============");
		
		// A cancelled pick leaves the labels unchanged; on success the "time" and "day" extras are
		// shown exactly as returned.
		if(requestCode == 20481 && resultCode == RESULT_OK){
			String opentime = data.getStringExtra("time");
			System.out.println("time-->>" + opentime);
			TVopenTime.setText(opentime);
			TVopenDay.setText(data.getStringExtra("day"));
		}
		
		if(requestCode == 20482 && resultCode == RESULT_OK){
			String opentime = data.getStringExtra("time");
			System.out.println("time-->>" + opentime);
			TVcloseTime.setText(opentime);
			TVcloseDay.setText(data.getStringExtra("day"));
		}
		
	}
	@Override 
	public void onDestroy(){ 
		super.onDestroy(); 
		// The times and days shown on this screen are not saved here; only the two switch states
		// are.
		propertyInfo.setAutoOpen(choice1.isChecked());
		propertyInfo.setAutoShutdown(choice2.isChecked());
	}
	/**
	 * 显示Toast消息
	 * @param result 字符串消息
	 */
	private void showToast(String result) {
		// An empty message shows no toast.
		if(!result.equals("")){
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
	}
}
