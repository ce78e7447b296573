/*
 * Lists photo frames found on the local network that are not yet bound, and lets the user pick one
 * to bind, skip to the bind screen, or start a network search. Two receivers are registered in
 * onCreate and unregistered in onDestroy. One closes the screen on the shared finish action or
 * stops the spinner when the search service reports its end. The other reloads the unbound list
 * from the shared PhotoTreasureBean whenever the refresh action arrives.
 */
package com.valvatro.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.adapter.WalnPhotoShowAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.Utils;

import java.util.ArrayList;

public class WIFIPictureDarlingTrActivity extends BasisParentActivity 
	implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView TVsearch;
	private TextView TVtitle;
	private RelativeLayout LIinputBack;
	private TextView TVjump;
	private ListView listWaln;
	private String FINISHACTION = "com.valvatro.photo.finish";
	/**
	 * True when the intent carries a FROM extra; it is passed on as FROM=MAIN when skipping, and
	 * it makes a finish broadcast open NavigateActivity first.
	 */
	private boolean isNeedJump;
	private WalnPhotoShowAdapter wlanAdapter;
	private ArrayList<PhotoTreasureBean> walnUnBindlist;
	private PhotoTreasureBean photos;
	private CustomProgressDialog loading_Dialog;//加载对话框
	/**
	 * Action string that makes WalnPhotoChangerReceiver reload the list.
	 */
	public String PHOTOCHANGER_BIND = "com.valvatro.photo.BindPictureDarlingTrActivity";
	private FinishReceiver finishReceiver;
	private WalnPhotoChangerReceiver wReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.wifi_input_uniquenum, rootView);
		if (getIntent().hasExtra("FROM")){//是否需要引导
			isNeedJump = true;
		}
		finishReceiver = new FinishReceiver();
		wReceiver = new WalnPhotoChangerReceiver();
		//注册关闭界面的广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(FINISHACTION);
		mFilter.addAction(GetIPinfoService.SERACH_WALN_END);
		registerReceiver(finishReceiver, mFilter);
		//刷新局域网相片宝绑定列表
		IntentFilter mFilter2 = new IntentFilter();
		mFilter2.addAction(PHOTOCHANGER_BIND);
		registerReceiver(wReceiver, mFilter2);
		findViewById(R.id.back_image).setVisibility(View.INVISIBLE);
		TVsearch = (TextView) findViewById(R.id.backText);
		TVsearch.setText(getResources().getString(R.string.search));
		TVsearch.setOnClickListener(this);
		TVsearch.setVisibility(View.INVISIBLE);
		TVtitle = (TextView) findViewById(R.id.title);
		TVtitle.setText(getResources().getString(R.string.neraPhoto));
		TVjump = (TextView) findViewById(R.id.next);
		TVjump.setText(getResources().getString(R.string.jump));
		TVjump.setOnClickListener(this);
		listWaln = (ListView) findViewById(R.id.walnList);
		TextView footView = new TextView(this);
		footView.setTextSize(Utils.pixelToSp(this, getResources().getDimension(R.dimen.textSize_2)));
		footView.setPadding(10, 5, 10, 0);
		footView.setText(getResources().getString(R.string.jump_warn));
		// The footer is added before setAdapter and is not selectable, so item clicks reach only
		// list rows and positions match walnUnBindlist indices.
		listWaln.addFooterView(footView, null, false);
		photos = PhotoTreasureBean.getInstance(this);
		wlanAdapter = new WalnPhotoShowAdapter(this);
		walnUnBindlist = photos.getWalnPhotoUnBindList();
		// The adapter gets data only for a non-empty list; otherwise it is set on the list with
		// nothing bound.
		if (walnUnBindlist != null && walnUnBindlist.size() > 0) {
			wlanAdapter.bindData(walnUnBindlist);
		}
		listWaln.setAdapter(wlanAdapter);
		listWaln.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.equals(TVjump)) {
			//跳转到小宝界面
			Intent mIntent = new Intent(this, BindPictureDarlingTrActivity.class);
			if (isNeedJump ) {
				mIntent.putExtra("FROM", "MAIN");
			}
			startActivity(mIntent);
			finish();
		}
		if(v.equals(TVsearch)){
			// A search starts only when GetIPinfoService.isFront is false; each search creates a
			// fresh progress dialog, which the SERACH_WALN_END broadcast or a refresh that finds
			// unbound frames dismisses.
			if(!GetIPinfoService.isFront){
				loading_Dialog = new CustomProgressDialog(this);
				loading_Dialog.show();
				//去搜索局域网设备
				Intent mService = new Intent(this, GetIPinfoService.class);
				startService(mService);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		unregisterReceiver(wReceiver);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// walnUnBindlist is replaced by the refresh receiver together with the adapter data,
			// so the clicked position keeps pointing at the row shown.
			String uniquemNum = walnUnBindlist.get(position).getUniqueNum();
			goToBind(uniquemNum);
	} 
	class FinishReceiver extends BroadcastReceiver{//返回关闭管此界面的广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// The finish action closes this screen, opening NavigateActivity first when guidance
			// was requested; the search-end action only stops the spinner and is ignored if no
			// search was started here.
			if (intent.getAction().equals(FINISHACTION)){
				if(isNeedJump){
					Intent mIntent = new Intent(context,NavigateActivity.class);
					startActivity(mIntent);
				}
				finish();
			}else if (intent.getAction().equals(GetIPinfoService.SERACH_WALN_END) && loading_Dialog != null){//停止加载动画
				loading_Dialog.dismiss();
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	class WalnPhotoChangerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is reread from the shared bean on each broadcast, and the adapter is set
			// again to redraw the rows.
			walnUnBindlist = photos.getWalnPhotoUnBindList();
			if (walnUnBindlist != null && walnUnBindlist.size()>0) {
				if (loading_Dialog != null && loading_Dialog.isShowing()) {
					loading_Dialog.dismiss();
				}
				wlanAdapter.bindData(walnUnBindlist);
				//刷新listview
				listWaln.setAdapter(wlanAdapter);
			} else {
				// every frame found is bound: its rows go
				wlanAdapter.bindData(walnUnBindlist);
				listWaln.setAdapter(wlanAdapter);
			}
		}
	}
}
