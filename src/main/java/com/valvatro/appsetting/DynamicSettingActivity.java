/*
 * Shows two notification switches (message reminders and notification sound) and a second sound
 * panel, loading their state from DBManager into an AppSettingBean and writing the bean back only
 * when the user leaves. onCreate inflates the layout into the base activity's parent container.
 * initView then wires views and listeners before initData fills the bean, so the checkbox
 * listeners find a bean to update. IfExit records which of the two panels is showing. The
 * on-screen back view and the hardware back key share one rule: from the info panel they save and
 * leave, and from the music panel they return to the info panel.
 */
package com.valvatro.appsetting;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.AppSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 此页面显示信息提醒、音乐的设置信息
 * 设置信息是否提醒以及提醒模式都保存到本地数据库
 * */

public class DynamicSettingActivity extends BasisParentActivity implements View.OnClickListener
{

	private SharedPreferences sharedPref;
	private int[] sd;
	private List<Boolean> list = new ArrayList<Boolean>();
	private ImageView choice5, choice6;
	private String value;
	private CheckBox messageRemindBox;
	private CheckBox notificationSoundsBox;
	private RelativeLayout Goswitch7;
	/**
	 * True while the info panel is visible. It is set false when the sound row opens the music
	 * panel, so back first returns to the info panel instead of finishing.
	 */
	private boolean IfExit = true;
	private LinearLayout LIinfosetting;
	private LinearLayout LImusicsetting;
	private RadioButton warning;

	LinearLayout TVback;
	private TextView title;
	private AppSettingBean aBean;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LayoutInflater inflater=getLayoutInflater();
		ViewGroup parent=(ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.dynamicsettingfragment, parent);
		initView();
		initData();
	}
	
	/**初始化基础数据*/
	private void initData()
	{
		// Stored settings are read once here; later edits only change this in-memory bean until
		// back saves it.
		aBean= DBManager.getInstance(this).getAppSettingInfo();
		if (aBean == null)
		{
			aBean = new AppSettingBean(true,true);  //默认开启信息提醒和提示音
		}
		
		// setChecked runs the change listeners registered in initView only when the state actually
		// differs. Because aBean is already assigned at this point, those listeners can write into
		// it.
		messageRemindBox.setChecked(aBean.isMessageRemind());
		notificationSoundsBox.setChecked(aBean.isNotificationSounds());
	}

	/**初始化界面*/
	private void initView()
	{
		messageRemindBox = (CheckBox) findViewById(R.id.switch1);
		notificationSoundsBox = (CheckBox) findViewById(R.id.switch7);
		Goswitch7 = (RelativeLayout) findViewById(R.id.Goswitch7);
		messageRemindBox.setOnClickListener(this);
		notificationSoundsBox.setOnClickListener(this);
		Goswitch7.setOnClickListener(this);
		
		title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.newInfosetting));
		
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		
		LIinfosetting = (LinearLayout) findViewById(R.id.infosetting);
		LImusicsetting = (LinearLayout) findViewById(R.id.musicsetting);

		warning = (RadioButton) findViewById(R.id.warning);

		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
		
		// Keeps the bean's sound flag in step with the checkbox, and enables or greys out the
		// warning radio button to match.
		notificationSoundsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The bean is updated on every toggle, but it reaches the database only when the
				// user backs out of the info panel.
				aBean.setNotificationSounds(isChecked);
				if (isChecked)
				{
					setMusic();
				}
				else
				{
					unSetMusic();
				}
			}
		});
		// Only the bean flag changes here; no other view depends on the reminder switch.
		messageRemindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				aBean.setMessageRemind(isChecked);
			}
		});
	}
	/**点击事件*/
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.Goswitch7:
				// Switches from the info panel to the music panel in place, without starting
				// another activity.
				title.setText(getResources().getString(R.string.musicsetting));
				LIinfosetting.setVisibility(View.GONE);
				LImusicsetting.setVisibility(View.VISIBLE);
				IfExit = false;
				break;
			case R.id.back_to:
				if (IfExit)
				{
					// This and the back-key branch are the only places where the bean is written
					// to the database.
					DBManager.getInstance(this).SetAppSettingInfo(aBean);
					finish();
				}
				else
				{
					LIinfosetting.setVisibility(View.VISIBLE);
					LImusicsetting.setVisibility(View.GONE);
					
					title.setText(getResources().getString(R.string.newInfosetting));
					
					IfExit = true;
				}
				break;
		}
	}

	/**
	 * 不设置音乐状态
	 * */
	private void unSetMusic()
	{
		// Disabled state: the radio cannot be tapped, is cleared, and its text is greyed.
		warning.setClickable(false);
		warning.setChecked(false);
		warning.setTextColor(Color.GRAY);	
	}
	
	/**
	 * 设置音乐状态
	 * */
	private void setMusic()
	{
		// Enabled state: the radio can be tapped, is checked, and its text is shown in black.
		warning.setClickable(true);
		warning.setChecked(true);
		warning.setTextColor(Color.BLACK);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Mirrors the back_to click: save and finish from the info panel, otherwise return to
			// it. In both cases false is returned without calling super.
			if (IfExit)
			{
				DBManager.getInstance(this).SetAppSettingInfo(aBean);
				finish();
			}
			else
			{
				LIinfosetting.setVisibility(View.VISIBLE);
				LImusicsetting.setVisibility(View.GONE);

				title.setText(getResources().getString(R.string.newInfosetting));
				
				IfExit = true;
			}
			
			return false;
		// The menu key is answered with false here, so it never reaches the superclass handler.
		case KeyEvent.KEYCODE_MENU:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
