/*
 * Lets the user pick between two upload picture qualities, stored in DataAboutSharedPreferences as
 * 0 for the first option and 1 for the second. initView presets the first radio, and initData then
 * replaces that with the stored value. Each row tap checks its own radio and clears the other.
 * Leaving by the back view or the back key saves the choice and returns RESULT_OK to the caller.
 */
package com.valvatro.appsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;

/**
 * 此页面用于设置上传图片的上传质量是高清上传还是普清上传
 * */

public class SetUploadPicQualActivity extends BasisParentActivity implements View.OnClickListener
{
    private LinearLayout Tvback;

    private RelativeLayout style1RL, style2RL;

    private RadioButton rButton1, rButton2;

    private TextView title;

    private DataAboutSharedPreferences dataSharePre;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	LayoutInflater inflater = getLayoutInflater();
	ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
	inflater.inflate(R.layout.set_upload_pic, parent);
	initView();
	initData();
    }

    private void initData()
    {
	dataSharePre = DataAboutSharedPreferences.getInstance(this);
	int quality = dataSharePre.getUploatSetting();
	// Only 0 selects the first option; any other stored value shows the second.
	if (quality == 0)
	{
	    rButton1.setChecked(true);
	    rButton2.setChecked(false);
	}
	else
	{
	    rButton1.setChecked(false);
	    rButton2.setChecked(true);
	}
    }

    private void initView()
    {
	findViewById(R.id.next).setVisibility(View.INVISIBLE);
	title = (TextView) findViewById(R.id.title);
	title.setText(getResources().getString(R.string.setPicTitle));
	Tvback = (LinearLayout) findViewById(R.id.back_to);
	Tvback.setOnClickListener(this);
	style1RL = (RelativeLayout) findViewById(R.id.style1);
	style1RL.setOnClickListener(this);
	style2RL = (RelativeLayout) findViewById(R.id.style2);
	style2RL.setOnClickListener(this);

	rButton1 = (RadioButton) findViewById(R.id.radio1);
	rButton1.setChecked(true);

	rButton2 = (RadioButton) findViewById(R.id.radio2);
	rButton2.setChecked(false);
    }

    @Override
    public void onClick(View v)
    {
	// These are separate if checks rather than else-if, but the three views are distinct, so at
	// most one branch runs per click.
	if (v.equals(Tvback))
	{
	    exitActivity();
	}
	if (v.equals(style1RL))
	{
	    // The two radios are switched by hand here, so exactly one stays checked.
	    if (!rButton1.isChecked())
	    {
		rButton1.setChecked(true);
		rButton2.setChecked(false);
	    }
	}
	if (v.equals(style2RL))
	{
	    if (!rButton2.isChecked())
	    {
		rButton2.setChecked(true);
		rButton1.setChecked(false);
	    }
	}
    }

    @Override
    public void onBackPressed()
    {
	exitActivity();
	// exitActivity has already saved and called finish; super then runs its own back handling.
	super.onBackPressed();
    }

    private void exitActivity()
    {
	// 退出时保存当前选择的状态值
	dataSharePre.saveUploatSetting(rButton1.isChecked() ? 0 : 1);
	// The result intent names SendPicturesActiviy and carries no extras; the choice itself travels
	// through the preference saved just above.
	Intent aintent = new Intent(this, SendPicturesActiviy.class);
	setResult(RESULT_OK, aintent);
	finish();
    }
}
