/*
 * Shows the message list stored in the local database and refreshes it from the server. Opening
 * the screen shows stored rows at once, then posts a request whose result is saved through
 * StamplePublishBean before the list is reloaded from the database. Pull-to-refresh, load-more and
 * the HAS_NEWMESSAGE broadcast all lead to the same reload. The static isForeground flag is true
 * between onResume and onStop.
 */
package com.valvatro.downloadmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.adapter.MessageAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customView.XListView;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息列表：发表的图章和收到的消息，按时间倒序
 */
public class DownloadMessageActivity extends BasisParentActivity implements View.OnClickListener, XListView.IXListViewListener {
	/** 是否前端运行 */
	public static boolean isForeground = false;
	/** 有新推送消息 */
	public static final String HAS_NEWMESSAGE = "com.valvatro.downloadmessage.HAS_NEWMESSAGE";
	private ViewGroup rootView;
	private TextView tvTitle;
	private LinearLayout lvBack;
	private XListView xListView;
	private MessageAdapter adapter;
	private DBManager dbManager;
	private NewMessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		rootView = (ViewGroup) findViewById(R.id.parent);
		// Content goes into the parent container found after super.onCreate, which initView then
		// searches for its views.
		inflater.inflate(R.layout.download_message_layout, rootView);
		dbManager = DBManager.getInstance(this);
		initView();
		mMessageReceiver = new NewMessageReceiver();
		// Registered before any loading, so a broadcast arriving during the first fetch still
		// reloads the list; onDestroy unregisters it.
		registerReceiver(mMessageReceiver, new IntentFilter(HAS_NEWMESSAGE));
		showMessage();
		getMessageFromHttp();
	}

	private void initView() {
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.messageTitle));
		lvBack = (LinearLayout) findViewById(R.id.back_to);
		lvBack.setOnClickListener(this);
		xListView = (XListView) findViewById(R.id.messageList);
		adapter = new MessageAdapter(this, xListView);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(adapter);
		xListView.setXListViewListener(this);
	}

	/** 从数据库读取消息显示，并标为已读 */
	private void showMessage() {
		adapter.removeAlldata();
		adapter.bindData(dbManager.queryStamplePublish());
		adapter.notifyDataSetChanged();
		// Rows are marked after they were queried and bound, so the displayed items keep the read
		// state they had when queried.
		dbManager.updateStamplePublish();
	}

	/** 从服务器获取消息列表，保存后刷新 */
	private void getMessageFromHttp() {
		Map<String, Object> mPhoneResult = new HashMap<String, Object>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		// The body is one form field, key, holding the JSON of the token and mobileType 0.
		mPhoneResult.put("key", JsonTools.getInstance(this).getJsonString(map));
		HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().appGetMassage, mPhoneResult, new HttpUtilsTools.DataCallBack() {
			@Override
			public void loadContent(String result) {
				if (!TextUtils.isEmpty(result)) {
					StamplePublishBean.getMessageFromHttp(result, DownloadMessageActivity.this);
				}
				// Runs even for an empty result, so the list is reloaded and both refresh
				// indicators stop.
				showMessage();
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		}, null);
	}

	@Override
	public void onRefresh() {
		getMessageFromHttp();
	}

	@Override
	public void onLoadMore() {
		// Load-more repeats the full fetch; no paging value is sent.
		getMessageFromHttp();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(lvBack)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared in onStop rather than onPause, so the flag stays true while the screen is only
		// partly covered.
		isForeground = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}

	/**
	 * 接收新推送消息，刷新列表
	 */
	public class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessage();
		}
	}
}
