/*
 * Edits the breathing-lamp schedule: a switch that enables it, plus a start and an end time, each
 * picked in a two-wheel hour/minute dialog. onCreate inflates the layout into the view with id
 * parent. initView then looks up and wires the views, and initData fills them from the shared
 * PhotoSetPropertyBean, whose stored value has the form "from-to". The hour and minute fields are
 * shared by both pickers and by formatDate, so each picker reloads them from its own label before
 * opening. Nothing is written back until onDestroy, which joins both labels with a dash and saves
 * them along with the switch state.
 */
package com.valvatro.photo.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomTwoWheelDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoSetPropertyBean;

import java.util.Date;

public class SetBreathingLampActivity extends BasisParentActivity implements View.OnClickListener{
	private TextView TVwall;
	private TextView TvtimeFome;
	private RelativeLayout RelbreathShow;
	private TextView TVtextFrom;//timeFome
	private TextView TVtextTo;//timeTo
	private TextView TVtimeInterval;
	private PhotoSetPropertyBean propertyInfo;
	
	/**
	 * Working hour and minute, shared by both time pickers and formatDate; both are still 0 when
	 * initView first formats the labels, which gives "00 : 00".
	 */
	private int hour;
	private int minute;
	private LinearLayout tabbreathset;
	private boolean flag;
	/**
	 * Time captured in initData; its hour and minute are the fallback when a label's parts fail to
	 * parse.
	 */
	private Date date;
	private TextView TVtimeto;
	private CheckBox choice1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = getLayoutInflater();
		ViewGroup	viewParent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.breathinglamp, viewParent);
		
		// initView must run first because initData writes into the views it looks up; initData
		// then replaces both placeholder labels.
		initView();
		initData();
		
	}
	private void initData() {
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		// A null stored value is not "", so it reaches the split helpers, which turn a value
		// without a usable dash into "" rather than null.
		if (!"".equals(propertyInfo.getRespirationLamp()))
			TVtextFrom.setText(setRespirationLampFrom(propertyInfo.getRespirationLamp()));
		else
			TVtextFrom.setText("00:00");
		
		if (!"".equals(propertyInfo.getRespirationLamp()))
			TVtextTo.setText(setRespirationLampTo(propertyInfo.getRespirationLamp()));
		else
			TVtextTo.setText("00:00");
		
		// The change listener only fires when the state actually changes, so visibility is also
		// set here directly for the case where the stored value matches the layout's initial
		// state.
		choice1.setChecked(propertyInfo.isAutoBreathe());
		if(!choice1.isChecked()){  
			RelbreathShow.setVisibility(View.GONE);
			TVwall.setVisibility(View.GONE);
		}else{
			RelbreathShow.setVisibility(View.VISIBLE);
			TVwall.setVisibility(View.VISIBLE);
		}
		date = new Date();
		hour = date.getHours();
		minute = date.getMinutes();
	}
	private void initView() {
		tabbreathset = (LinearLayout) findViewById(R.id.lin);
		RelbreathShow = (RelativeLayout) findViewById(R.id.Rel_breathShow);
		final View	back = findViewById(R.id.back_to);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choice1 = (CheckBox) findViewById(R.id.switch1);
		choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					if(!isChecked){   
						RelbreathShow.setVisibility(View.GONE);
						TVwall.setVisibility(View.GONE);
					}else{
						RelbreathShow.setVisibility(View.VISIBLE);
						TVwall.setVisibility(View.VISIBLE);
					}
			}
		});
		tabbreathset.setOnClickListener(this);
		RelbreathShow.setOnClickListener(this);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		
		final TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		TVwall = (TextView) findViewById(R.id.wall);
		TVtextFrom = (TextView) findViewById(R.id.timeFome);
		TVtextTo = (TextView) findViewById(R.id.timeTo);
		TVtextFrom.setOnClickListener(this);
		TVtextTo.setOnClickListener(this);
		TVtextFrom.setText(formatDate());
		TVtextTo.setText(formatDate());
	}
	private String formatDate() {
	       return String.format("%02d : %02d", hour, minute);
	    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.timeFome:{
			//弄一个弹出对话框，前面时间要用对话框弄出来
			String textfrom = TVtextFrom.getText().toString().trim();
			String textFromTitle = (String) getResources().getText(R.string.starttime);
			// A label like "07 : 30" splits into "07 " and " 30", which trim and parse to 7 and
			// 30; a label without exactly one colon leaves hour and minute at whatever either
			// picker set last.
			String[] arr = textfrom.split(":");
			if (arr.length == 2) {
				try {
					hour = Integer.parseInt(arr[0].trim());
					minute = Integer.parseInt(arr[1].trim());
				}catch (Exception e) {
					hour =  date.getHours();
					minute = date.getMinutes();
				}
			}
			// The dialog opens at the parsed time; its callback overwrites the shared fields and
			// rewrites only the start label.
			CustomTwoWheelDialog mTwoWheelDialog = new CustomTwoWheelDialog(this, R.style.SettingDialog, textFromTitle, new CustomTwoWheelDialog.ILasterDataCallBack() {

				@Override
				public void onDataChange(int hourOfDay, int min) {
					hour = hourOfDay;
					minute = min;
					TVtextFrom.setText(formatDate());
					
				}
			}, hour, minute);
			mTwoWheelDialog.show();
		}
			break;
			
		case R.id.timeTo:{
			String textTo = TVtextTo.getText().toString().trim();
			String textToTitle = (String) getResources().getText(R.string.endtime);
			String[] arr = textTo.split(":");
			if (arr.length == 2) {
				try {
					hour = Integer.parseInt(arr[0].trim());
					minute = Integer.parseInt(arr[1].trim());
				}catch (Exception e) {
					hour = date.getHours();
					minute = date.getMinutes();
				}
			}
			
			// Same flow as the start picker, except that the callback rewrites only the end label.
			CustomTwoWheelDialog mTwoWheelDialog = new CustomTwoWheelDialog(this, R.style.SettingDialog, textToTitle, new CustomTwoWheelDialog.ILasterDataCallBack() {
				@Override
				public void onDataChange(int hourOfDay, int min) {
					hour = hourOfDay;
					minute = min;
					TVtextTo.setText(formatDate());
				}
			}, hour, minute);
			mTwoWheelDialog.show();
		}
			break;
		case R.id.lin:
			
			// Tapping anywhere on the row flips the switch, which runs its change listener and so
			// updates visibility.
			choice1.setChecked(!choice1.isChecked());
		
			break;
		default:
			break;
		}

	}
	
	@Override 
	public void onDestroy(){ 
		super.onDestroy(); 
		// For example, labels "07 : 30" and "22 : 00" are saved as "07 : 30-22 : 00", which the
		// split helpers read back on the next start.
		propertyInfo.setRespirationLamp(getRespirationLamp(TVtextFrom.getText().toString().trim(), TVtextTo.getText().toString().trim()));
		propertyInfo.setAutoBreathe(choice1.isChecked());
	}
	
	private String getRespirationLamp(String from, String to){
		// %1s and %2s set minimum widths of 1 and 2, so labels of that length or longer pass
		// through unpadded.
		return String.format("%1s-%2s", from, to);
	}
	
	private String[] getRespirationLampFromTo(String fromTo){
		String[] arr = null;
		// Returns null for null input, or when the first dash is missing or at index 0; otherwise
		// it splits on every dash.
		if(fromTo!= null && fromTo.indexOf("-") > 0){
			arr = fromTo.split("-");
		}
		
		return arr;
	}
	
	private String setRespirationLampFrom(String fromTo){
		return getRespirationLampFromTo(fromTo) != null && getRespirationLampFromTo(fromTo).length > 0 ? getRespirationLampFromTo(fromTo)[0] : "";
	
	}
	
	private String setRespirationLampTo(String fromTo){
		// A value ending in a dash, such as "07 : 30-", splits into a single piece, so the end
		// label becomes "".
		return getRespirationLampFromTo(fromTo) != null && getRespirationLampFromTo(fromTo).length > 1 ? getRespirationLampFromTo(fromTo)[1] : "";
		
	}
}
