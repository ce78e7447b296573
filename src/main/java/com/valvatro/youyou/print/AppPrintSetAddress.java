/*
 * Lets the user pick a province, then a city, then a district from lists fetched one level at a
 * time, and hands back the three names as a JSON string in the result extra "value". loadAddress
 * posts the names chosen so far, and showAddress puts the server's DATA array into the shown list.
 * onItemClick stores the tapped name at the current level and then either fetches the next level
 * or finishes. The activity adds itself to AppPrintParameterSet's activity list when created; the
 * back key, the back view and the final pick all leave through exitActivity, which removes it
 * again.
 */
package com.valvatro.youyou.print;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冲印：依次选择省、市、区，返回 {"0":省,"1":市,"2":区}
 * 请求 getAddress.do，key={"province":省,"city":市}，省为空时返回省列表，市为空时返回该省的市列表，
 * 否则返回该市的区列表；回复 {"STATE":"SUCCESS","DATA":["名称",...]}
 */
public class AppPrintSetAddress extends BasisParentActivity implements
		View.OnClickListener, OnItemClickListener {
	private ListView mListView;
	/**
	 * Backing list of the adapter made in onCreate; it is cleared and refilled in place so that
	 * adapter keeps showing it.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Indexed by level; the empty strings make the first request ask for provinces, and an empty
	 * city asks for the chosen province's cities.
	 */
	private String[] selected = { "", "", "" };// 省、市、区
	/**
	 * Index into selected for the next tap; it only moves forward, 0 to 1 to 2, and is never
	 * lowered.
	 */
	private int level = 0;// 0省 1市 2区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		// The screen's own layout goes into the R.id.parent container found in the content view
		// set up by super.onCreate.
		inflater.inflate(R.layout.print_set_address, rootView);
		AppPrintParameterSet.getInstance().getAllActivityList().add(this);

		LinearLayout backLinear = (LinearLayout) findViewById(R.id.back_to);
		backLinear.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.print_select_area);
		// INVISIBLE rather than GONE, so the hidden button still keeps its space in the title bar.
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		mListView = (ListView) findViewById(R.id.addressList);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		loadAddress();
	}

	/**
	 * 从服务器获取当前级别的地区列表
	 */
	private void loadAddress() {
		Map<String, Object> info = new HashMap<String, Object>();
		// Example: after tapping province P the key is {"province":"P","city":""}, which by the
		// class comment returns P's cities.
		info.put("province", selected[0]);
		info.put("city", selected[1]);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", JsonTools.getInstance().getJsonString(info));
		// The reply reaches showAddress through the callback.
		HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().ADDRESS,
				map, new HttpUtilsTools.DataCallBack() {
					@Override
					public void loadContent(String result) {
						showAddress(result);
					}
				}, null);
	}

	private void showAddress(String result) {
		// An empty or null reply counts as a connection error and leaves the current list
		// unchanged.
		if (TextUtils.isEmpty(result)) {
			showResult(getString(R.string.conn_error));
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if ("SUCCESS".equals(jsonObject.optString("STATE"))) {
				JSONArray array = jsonObject.getJSONArray("DATA");
				// Cleared only after DATA parsed as an array, so a reply without DATA throws first
				// and keeps the old list.
				names.clear();
				for (int i = 0; i < array.length(); i++) {
					names.add(array.getString(i));
				}
				adapter.notifyDataSetChanged();
			} else if (jsonObject.has("EXCEPTION")) {
				showResult(jsonObject.getString("EXCEPTION"));
			} else {
				showResult(getString(R.string.conn_error));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showResult(getString(R.string.conn_error));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes names, which holds the list for the current level.
		selected[level] = names.get(position);
		// Taps at levels 0 and 1 advance and refetch; the third tap finishes with the result.
		if (level < 2) {
			level++;
			loadAddress();
		} else {
			HashMap<String, Object> locationMap = new HashMap<String, Object>();
			locationMap.put("0", selected[0]);
			locationMap.put("1", selected[1]);
			locationMap.put("2", selected[2]);
			Intent mIntent = new Intent();
			// The caller reads the picks from "value" as a JSON object keyed "0", "1" and "2".
			mIntent.putExtra("value", JsonTools.getInstance().getJsonString(locationMap));
			setResult(RESULT_OK, mIntent);
			exitActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to:
			exitActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the activity leaves only through
		// exitActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitActivity() {
		// Removed before finish so the shared list does not keep holding a finished activity.
		AppPrintParameterSet.getInstance().getAllActivityList().remove(this);
		finish();
	}
}
