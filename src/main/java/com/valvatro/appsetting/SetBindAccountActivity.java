/*
 * Account binding screen that lists the third-party platforms from OtherPlateLogin with their
 * bound state, read from the THIRD_BOUND preferences. Tapping a bound platform asks to unbind.
 * Tapping an unbound one stores it in loginIndex and starts authorisation when the platform has no
 * user id yet. It is bound once a user id is present, either at once or in the next onResume. Bind
 * and unbind post a JSON-encoded request, and a reply containing SUCCESS updates the stored flag
 * and redraws the list.
 */
package com.valvatro.appsetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.valvatro.adapter.MyAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.otherplat.OtherPlateLogin;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定账号：列出第三方平台（新浪微博、人人），授权后绑定到服务器，已绑定的可解除绑定
 */
public class SetBindAccountActivity extends BasisParentActivity {
	private ListView accountList;
	private ArrayList<Platform> platforms;
	/**
	 * Written only after a reply containing SUCCESS, with the bound value of that request.
	 */
	private SharedPreferences boundPref;// 平台名 -> 是否已绑定
	/**
	 * -1 means no platform is waiting; set when an unbound platform is tapped and cleared once its
	 * bind request is sent.
	 */
	private int loginIndex = -1;// 正在授权的平台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.setbindaccount, parent);
		TextView title = (TextView) findViewById(R.id.title);
		// The title is the second entry of the settings strings.
		title.setText(Constance.getInstance(this).getSetting()[1]);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		boundPref = getSharedPreferences("THIRD_BOUND", Context.MODE_PRIVATE);
		// Initialises the login helper before getPlatforms is read.
		OtherPlateLogin.getinstance(this);
		platforms = OtherPlateLogin.getPlatforms();
		accountList = (ListView) findViewById(R.id.accountList);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Platform plat = platforms.get(position);
				if (boundPref.getBoolean(plat.getName(), false)) {
					showUnbindDialog(position);
				} else {
					loginIndex = position;
					if (TextUtils.isEmpty(plat.getDb().getUserId())) {
						// 先授权，授权完成后再绑定
						OtherPlateLogin.getinstance(SetBindAccountActivity.this).otherLogin(position);
					}
					// Binds now if a user id is already stored; otherwise it returns without
					// clearing loginIndex, so onResume tries again after the login screen.
					bindLoginAccount();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showList();
		// Picks up a platform whose authorisation finished while this screen was paused.
		bindLoginAccount();
	}

	// 授权已完成的平台发送绑定
	private void bindLoginAccount() {
		// Needs both a waiting index and a user id; the index is cleared only after sending, so an
		// unfinished login stays waiting until another tap changes it.
		if (loginIndex >= 0 && !TextUtils.isEmpty(platforms.get(loginIndex).getDb().getUserId())) {
			bindAccount(loginIndex);
			loginIndex = -1;
		}
	}

	private void showList() {
		String[] items = new String[platforms.size()];
		for (int i = 0; i < items.length; i++) {
			String name = platforms.get(i).getName();
			// Each row is the platform name, two spaces, then the bound or unbound label.
			items[i] = name + "  " + getString(boundPref.getBoolean(name, false) ? R.string.accountBound : R.string.accountUnbound);
		}
		// A new adapter each time, so calling showList after a change redraws every row.
		accountList.setAdapter(new MyAdapter(getLayoutInflater(), R.layout.lv_item, items));
	}

	private void bindAccount(int position) {
		Platform plat = platforms.get(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		map.put("platform", plat.getName());
		// The bind request carries the platform's stored user id and access token on top of the
		// fields the unbind request also sends.
		map.put("userId", plat.getDb().getUserId());
		map.put("accessToken", plat.getDb().getToken());
		sendAccount(ConstantSet.getInstance().thirdBound, map, plat.getName(), true);
	}

	private void unbindAccount(int position) {
		Platform plat = platforms.get(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		map.put("platform", plat.getName());
		sendAccount(ConstantSet.getInstance().thirdUnbound, map, plat.getName(), false);
	}

	private void sendAccount(String url, Map<String, Object> map, final String name, final boolean bound) {
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		// The whole request map goes to the server as one JSON string under "key".
		mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(this, url, mPhoneResult, new HttpUtilsTools.DataCallBack() {

			@Override
			public void loadContent(String result) {
				// An empty reply is treated as a connection error and nothing is stored.
				if (TextUtils.isEmpty(result)) {
					showResult(getString(R.string.conn_error));
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					// Success is detected by the substring anywhere in the raw reply; the flag
					// saved is the bound argument, true for bind and false for unbind.
					if (result.indexOf("SUCCESS") >= 0) {
						boundPref.edit().putBoolean(name, bound).commit();
						showList();
						if (object.has("DATA"))
							ShowToast(object.getString("DATA"));
					} else if (object.has("EXCEPTION")) {
						ShowToast(object.getString("EXCEPTION"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	private void showUnbindDialog(final int position) {
		final CustomHintDialog dialog = new CustomHintDialog(this, R.style.SettingDialog);
		dialog.setTitle(getResources().getString(R.string.unBindAcount));
		dialog.setSubmitButton(getResources().getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {

			@Override
			public void onClickLister() {
				// The request is only sent here; the stored state changes later, in sendAccount's
				// callback.
				unbindAccount(position);
				dialog.dismiss();
			}
		});
		dialog.setCancleButton(getResources().getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {

			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}
}
