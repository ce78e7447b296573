/*
 * Collects free-text feedback, posts it to the server's suggest endpoint, and closes on a SUCCESS
 * reply. initView finds the views, and initData labels the title and the send button, hooks up
 * clicks, and hides the text cursor until the field is tapped or holds text. The send button first
 * checks connectivity through ConnectionUtils. submitSuggest shows a progress dialog, sends the
 * token and the trimmed text as one JSON value, and handles the reply in the callback.
 */
package com.valvatro.appsetting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//投诉与建议
public class SuggestAndIdeaActivity extends BasisParentActivity implements View.OnClickListener{
	private LinearLayout LIbackground;
	private EditText EDsuggest;
	private TextView title,complete;
	

	LinearLayout Tvback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater=getLayoutInflater();
		ViewGroup parent=(ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.suggestandidea, parent);
		initView();
		initData();
	}
	/**
	 * Must run after initView, since it uses the title, complete and EDsuggest fields that
	 * initView assigns.
	 */
	private void initData(){
		title.setText(getResources().getString(R.string.suggesttitle));
		complete.setText(getResources().getString(R.string.send));
		
		Tvback = (LinearLayout) findViewById(R.id.back_to);
		Tvback.setOnClickListener(this);
		
		EDsuggest.setCursorVisible(false);
		EDsuggest.setOnClickListener(this);
		complete.setOnClickListener(this);
		
		// Shows the cursor once there is text and hides it again when the field is emptied.
		EDsuggest.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if (s.length() > 0)
				{
					EDsuggest.setCursorVisible(true);
				}
				else
				{
					EDsuggest.setCursorVisible(false);
				}
			}
		});
	}
	private void initView(){
		LIbackground = (LinearLayout) findViewById(R.id.background);
		EDsuggest = (EditText) findViewById(R.id.suggest_edit);
		title=(TextView) findViewById(R.id.title);
		complete=(TextView)findViewById(R.id.next);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.next:
				// Without a connection, nothing is sent and no progress dialog appears.
				if(ConnectionUtils.getInstance(this).isConnected()) {
					submitSuggest();
				}else {
					toSetInternation();
				}
				break;
			case R.id.back_to:
				finish();
				break;
			case R.id.suggest_edit:
				// A tap shows the cursor even while the field is still empty.
				EDsuggest.setCursorVisible(true);
				break;
		}
	}
	private void submitSuggest(){
		final CustomProgressDialog loading_Dialog = new CustomProgressDialog(this);
		loading_Dialog.show();
		Map<String,Object> mPhoneResult = new HashMap<String,Object>();
		HashMap<String, Object> map=new HashMap<String,Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		// The trimmed text is sent as is, so it may be an empty string.
		map.put("suggest", EDsuggest.getText().toString().trim());
		// Posted as a single form value named key holding the map's JSON.
		mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(SuggestAndIdeaActivity.this, ConstantSet
				.getInstance().suggest, mPhoneResult, new HttpUtilsTools.DataCallBack()
		{
			@Override
			public void loadContent(String result)
			{
				// Dismissed first, so the progress dialog closes whatever the reply is.
				loading_Dialog.dismiss();
				// Null and empty replies both count as connection failures.
				if(result!=null&&!result.equals("")){
					try
					{
						JSONObject object=new JSONObject(result);
						// Only a STATE equal to SUCCESS closes the screen, with DATA shown as the
						// toast; any other state leaves it open without a message.
						if(object.has("STATE")&&object.getString("STATE").equals("SUCCESS")){
							ShowToast(object.getString("DATA"));
							finish();
						}
					}
					catch (JSONException e){
						// A reply that is not valid JSON is only printed; the user sees nothing
						// after the progress dialog closes.
						e.printStackTrace();
					}
				}else{
					showResult(getString(R.string.conn_error));
				}
			}
		}, null);

	}
}
