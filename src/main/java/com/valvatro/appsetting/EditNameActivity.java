/*
 * Lets the user edit their nickname, shown next to their account id, and posts the new name to the
 * server's profile endpoint. init fills the field from DataAboutSharedPreferences and keeps that
 * value in userNickName, which later decides whether anything changed. On back, an unchanged or
 * empty name closes the screen, while a different one raises a save-or-discard dialog.
 * updateUserNickname sends the whole profile as one JSON value and, on a DATA reply, stores the
 * name locally, broadcasts UPDATE_NICKNAME and finishes. A FinishReceiver registered in onResume
 * closes the screen when an intent with FINISHACTION arrives.
 */
package com.valvatro.appsetting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.EditTextMaxLengthWatcher;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户昵称并提交到服务器
 * */

public class EditNameActivity extends BasisParentActivity implements View.OnClickListener
{
    /**
     * Closes this activity whenever a broadcast it is registered for arrives; registration is done
     * in onResume for the FINISHACTION action.
     */
    class FinishReceiver extends BroadcastReceiver
    {

	@Override
	public void onReceive(Context context, Intent intent)
	{
	    finish();
	}

    }

    private EditText editNameEdit;
    LinearLayout Tvback;
    private String userNickName, uniqueNum, remarkName;
    private CharSequence acount;
    private TextView toEditTv, title, okTv;
    private TextView tvUserAcount;
    private FinishReceiver finishReceiver;
    public String FINISHACTION = "com.valvatro.photo";

    public static int nicknameresultCode = 0x3004;
    public static String NEWNAME = "NEWNAME";
    CustomProgressDialog dialog;
    /**
     * Action of the broadcast sent after the server accepts a new nickname.
     */
    private String UPDATE_NICKNAME = "com.valvatro.appsetting.EditNameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	LayoutInflater inflater = getLayoutInflater();
	ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
	inflater.inflate(R.layout.editphotoname, parent);
	finishReceiver = new FinishReceiver();
	init();
    }

    private void init()
    {
	title = (TextView) findViewById(R.id.title);
	title.setText(getResources().getString(R.string.userinfo));

	okTv = (TextView) findViewById(R.id.next);
	okTv.setOnClickListener(this);
	okTv.setText(getResources().getString(R.string.finish));

	editNameEdit = (EditText) findViewById(R.id.edit_name_edit);
	editNameEdit.setOnClickListener(this);
	// Two watchers run on every edit: the first is given the limit 12, and the second enables the
	// finish button.
	editNameEdit.addTextChangedListener(new EditTextMaxLengthWatcher(12, editNameEdit));
	editNameEdit.addTextChangedListener(new TextWatcher()
	{

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
		// Uses the untrimmed length, so spaces alone enable the button; onClick then trims them
		// away and rejects the result with the NameWarn message.
		if (s.length() > 0)
		{
		    okTv.setEnabled(true);
		}
		else
		{
		    okTv.setEnabled(false);
		}

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {

	    }

	    @Override
	    public void afterTextChanged(Editable s)
	    {

	    }
	});

	tvUserAcount = (TextView) findViewById(R.id.user_unique_num);
	setuserInfoToView();
	// Taken from the launching intent and sent unchanged in the update request; it is null if the
	// extra is absent.
	uniqueNum = getIntent().getStringExtra("uniqueNum");
	Tvback = (LinearLayout) findViewById(R.id.back_to);
	Tvback.setOnClickListener(this);
    }

    private void setuserInfoToView()
    {
	userNickName = DataAboutSharedPreferences.getInstance(this).getUserNickName();
	editNameEdit.setText(userNickName);
	acount = DataAboutSharedPreferences.getInstance(this).getUserUniqueid();
	tvUserAcount.setText(acount);
    }

    @Override
    public void onClick(View v)
    {
	// Read and trimmed on every click, including taps on the field itself, so each branch sees the
	// current text.
	remarkName = editNameEdit.getText().toString().trim();
	switch (v.getId())
	{
	case R.id.edit_name_edit:
	    editNameEdit.setCursorVisible(true);
	    editNameEdit.setFocusable(true);
	    break;
	case R.id.next:
	    if (remarkName.equals(""))
	    {
		showResult(getResources().getString(R.string.NameWarn));
		break;
	    }
	    updateUserNickname(remarkName);
	    break;
	case R.id.back_to:
	    // No confirmation is asked when nothing changed or the field is empty; otherwise the
	    // dialog asks before discarding.
	    if (remarkName.equals(userNickName) || remarkName.equals(""))
	    {
		finish();
	    }
	    else
	    {
		showDialog(this, remarkName);
	    }
	    break;
	}
    }

    private void showDialog(Context mContext, final String remarkName)
    {
	final Resources resources = mContext.getResources();
	// This local dialog shadows the progress-dialog field of the same name.
	final CustomHintDialog dialog = new CustomHintDialog(mContext, R.style.SettingDialog);
	dialog.setTitle(resources.getString(R.string.save_name));
	dialog.setSubmitButton(resources.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister()
	{
	    public void onClickLister()
	    {
			// Confirming saves through the same path as the finish button; the screen closes only
			// on a DATA reply or an unchanged name.
			updateUserNickname(remarkName);
		dialog.dismiss();
	    }
	});

	dialog.setCancleButton(resources.getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister()
	{
	    public void onClickLister()
	    {
		dialog.dismiss();
		// Cancelling discards the edit and leaves without sending anything.
		EditNameActivity.this.finish();
	    }
	});

	dialog.create();
	dialog.show();
    }

    /**
     * 更新用户昵称
     * 
     * @param remarkName
     */
    private void updateUserNickname(final String remarkName)
    {
	// Without a connection, no progress dialog is shown and no request is built.
	if (ConnectionUtils.getInstance(this).isConnected())
	{
	    dialog = new CustomProgressDialog(this);
	    dialog.setMessage(getResources().getString(R.string.NameSubmit));
	    dialog.show();
	    // Callers only pass a non-empty name. An unchanged name needs no request, so the progress
	    // dialog is closed at once.
	    if (remarkName.equals(userNickName))
	    {
		dialog.dismiss();
		finish();
	    }
	    else
	    {
		HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		// Besides name, token and uniqueNum, every profile field is sent with a fixed value: "0"
		// or "1" for flags, empty strings for text fields, and 0 for mobileType.
		map.put("remind", "0");
		map.put("remindVoice", "0");
		map.put("token", mPhotoToken);
		map.put("sex", "1");
		map.put("name", remarkName);
		map.put("birthday", "");
		map.put("location", "");
		map.put("departure", "");
		map.put("employment", "");
		map.put("email", "");
		map.put("QQ", "");
		map.put("starsign", "");
		map.put("zodiac", "");
		map.put("liveState", "");
		map.put("signature", "");
		map.put("uniqueNum", uniqueNum);
		map.put("mobileType", 0);
		// The server receives the map as a single form value named key holding its JSON text.
		mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().userProfile, mPhoneResult,
			new HttpUtilsTools.DataCallBack()
			{
						@Override
			    public void loadContent(String result)
			    {
				// The progress dialog is closed before any branch, so it does not stay up after a
				// reply.
				dialog.dismiss();
				if (TextUtils.isEmpty(result))
				{
				    ShowToast(getString(R.string.conn_error));
				}
				else
				{
				    try
				    {
					JSONObject object = new JSONObject(result);
					// EXCEPTION is checked first, so its message wins if both keys are present. A
					// reply with neither key leaves the screen open with no message.
					if(object.has("EXCEPTION")){
						ShowToast(object.getString("EXCEPTION"));
					}
					else if (object.has("DATA"))
					{
					    // userNickName is updated before the local save, so later comparisons
					    // treat the new name as unchanged.
					    userNickName = remarkName;
					    DataAboutSharedPreferences.getInstance(
						   EditNameActivity.this).saveUserNickName(userNickName);
					    Intent mIntent = new Intent(UPDATE_NICKNAME);
					    sendBroadcast(mIntent);
					    finish();
					}
				    }
				    catch (JSONException e)
				    {
					e.printStackTrace();
					// Unparseable replies are reported the same way as an empty one.
					ShowToast(getString(R.string.conn_error));
				    }
				}
			    }
			}, null);
	    }
	}
	else
	{
	    toSetInternation();
	}

    }

    @Override
    protected void onResume()
    {
		super.onResume();
	IntentFilter mFilter = new IntentFilter();
	mFilter.addAction(FINISHACTION);
	// A new filter is registered on each resume, and the receiver is released in onDestroy.
	registerReceiver(finishReceiver, mFilter);
    }

    @Override
    public void onDestroy()
    {
		super.onDestroy();
	unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	switch (keyCode)
	{
	case KeyEvent.KEYCODE_BACK:
	    // Same rule as the back_to click, applied to the hardware back key; false is returned in
	    // both branches.
	    remarkName = editNameEdit.getText().toString().trim();
	    if (remarkName.equals(userNickName) || remarkName.equals(""))
	    {
		finish();
	    }
	    else
	    {
		showDialog(this, remarkName);
	    }
	    return false;
	case KeyEvent.KEYCODE_MENU:
	    return false;
	}
	return super.onKeyDown(keyCode, event);
    }
}
