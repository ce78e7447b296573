/*
 * Lets the user bind a picture pendant in one of two ways: typing its unique number, or picking a
 * device from the list of unbound devices found on the local network. Typed text and list taps
 * both end in goToBind. The search button starts GetIPinfoService and shows a loading dialog. The
 * static flag GetIPinfoService.isFront marks a running search and decides whether the search
 * button is visible. FinishReceiver is registered in onResume and unregistered in onDestroy. It
 * reloads the unbound list from the PhotoTreasureBean singleton whenever a device-change, WLAN or
 * search-end broadcast arrives.
 */
package com.valvatro.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.adapter.WalnPhotoShowAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.EditTextMaxLengthWatcher;

import java.util.ArrayList;

public class BindPictureDarlingTrActivity extends BasisParentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private EditText EDuniqueNum;// 图片挂件唯一编号编辑框
	
	private TextView TVSubmit;// 下一步
	private LinearLayout LIinputBack;// 输入框背景
	private LinearLayout Tvback;// 回退
	private TextView tvWlan;//未绑定设备列表标题
	private TextView TVtitle;//标题
    private TextView TVsearch;//搜索按钮
	private FinishReceiver finishReceiver ;//结束回调广播
	private CustomProgressDialog loading_Dialog;//搜索时的加载框
	
	private PhotoTreasureBean photos;//存储wifi实体的单例
	/**
	 * This is the same list object the adapter is bound to, so a list position indexes it directly
	 * in onItemClick.
	 */
	private ArrayList<PhotoTreasureBean> walnUnBindlist;//已发现的设备列表
	private ListView listWaln;//显示所有wlan列表
	private WalnPhotoShowAdapter wlanAdapter;//查询到wifi后的适配器 
	/**
	 * Set when the launching intent carries a "FROM" extra. Leaving through the back control or
	 * the back key then opens NavigateActivity before finishing.
	 */
	private boolean isNeedJump;//回退是否跳转到主页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.input_uniquenum, rootView);
		if(getIntent().hasExtra("FROM")){
			isNeedJump = true;
		}
		initDialog();
		 finishReceiver = new FinishReceiver();
		EDuniqueNum = (EditText) findViewById(R.id.name);
		EDuniqueNum.setOnClickListener(this);
		TVSubmit = (TextView) findViewById(R.id.bindorset);
		// Submit starts grey and takes the highlight colour once the user touches or clicks the
		// input, or types into it.
		TVSubmit.setBackgroundColor(getResources().getColor(R.color.color_999999));
		TVSubmit.setOnClickListener(this);
		
		LIinputBack = (LinearLayout)findViewById(R.id.inputNum);
		LIinputBack.setOnClickListener(this);
		
		TVsearch = (TextView)findViewById(R.id.next);
		TVsearch.setText(getResources().getString(R.string.search));
		TVsearch.setOnClickListener(this);
		// Hides the search button if a scan started earlier is still flagged as running, because
		// isFront is static and outlives this activity.
		updateSearchButton();
		TVtitle = (TextView) findViewById(R.id.title);
		TVtitle.setText(getResources().getString(R.string.bindHunny));
		EDuniqueNum.addTextChangedListener(new EditTextMaxLengthWatcher(8,EDuniqueNum));
		EDuniqueNum.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves the current colours alone, so a highlight set here or by a
				// touch is never reverted to grey.
				if(s.length()>0){
					LIinputBack.setBackgroundResource(R.drawable.input_number_bule);
					TVSubmit.setBackgroundColor(getResources().getColor(R.color.color_22bbe9));
				}
			}
		});
		
		Tvback = (LinearLayout) findViewById(R.id.back_to);
		Tvback.setOnClickListener(this);
		
	
		/**
		 * 显示wifi列表开始
		 */
		tvWlan = (TextView)findViewById(R.id.walnText);
		listWaln = (ListView)findViewById(R.id.walnList);
		tvWlan.setVisibility(View.GONE);
	    // Devices found by an earlier scan are shown at once; the list heading stays hidden when
	    // the stored list is null or empty.
	    photos = PhotoTreasureBean.getInstance(this);
		    wlanAdapter = new WalnPhotoShowAdapter(this);
		    walnUnBindlist = photos.getWalnPhotoUnBindList();
		    if(walnUnBindlist!=null&&walnUnBindlist.size()>0){
		    	tvWlan.setVisibility(View.VISIBLE);
		    	wlanAdapter.bindData(walnUnBindlist);
		    }
		    listWaln.setAdapter(wlanAdapter);
		    listWaln.setOnItemClickListener(this);
		/**
		 * 显示wifi列表结束
		 */
        LIinputBack.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
		            LIinputBack.setBackgroundResource(R.drawable.input_number_bule);
		            TVSubmit.setBackgroundColor(getResources().getColor(R.color.color_22bbe9));
		            
				}
				// Returning false leaves the touch unconsumed, so the click listener of this
				// layout still runs.
				return false;
			}
		});

	}
	/**
	 * Creates the dialog only once. Its dismiss listener clears isFront and brings the search
	 * button back, so any dismissal re-enables searching, including the one FinishReceiver makes
	 * on the first result.
	 */
	private void initDialog() {
		if(loading_Dialog == null){
			loading_Dialog = new CustomProgressDialog(this, R.style.dialog);
			loading_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					GetIPinfoService.isFront = false;
					updateSearchButton();
				}
			});
		}
	}
	/**
	 * INVISIBLE rather than GONE keeps the button's layout space while a search runs.
	 */
	private void updateSearchButton(){
		if(GetIPinfoService.isFront){
			TVsearch.setVisibility(View.INVISIBLE);
		}else{
			TVsearch.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		if(v.equals(TVSubmit)){
			// The trimmed text goes to goToBind as is; an empty string is not filtered here.
			String uniquemNum = EDuniqueNum.getText().toString().trim();
			goToBind(uniquemNum);
		}
		if(v.equals(EDuniqueNum)){
			LIinputBack.setBackgroundResource(R.drawable.input_number_bule);
			TVSubmit.setBackgroundColor(getResources().getColor(R.color.color_22bbe9));
			EDuniqueNum.setCursorVisible(true);	
			EDuniqueNum.setFocusable(true);
		}
		if(v.equals(Tvback)){
			if(isNeedJump){
				Intent mIntent = new Intent(this,NavigateActivity.class);
				startActivity(mIntent);
			}
			isNeedJump = false;
			finish();
		}	
		if(v.equals(LIinputBack)){
			LIinputBack.setBackgroundResource(R.drawable.input_number_bule);
			TVSubmit.setBackgroundColor(getResources().getColor(R.color.color_22bbe9));
			EDuniqueNum.setCursorVisible(true);
			EDuniqueNum.setFocusable(true);
		}
		if(v.equals(TVsearch)){
			// Taps are ignored while a search is flagged as running, so repeated taps start no
			// overlapping scans. isFront is set right after starting the service so the button
			// hides at once, before the service's own onCreate also sets it.
			if(!GetIPinfoService.isFront){
				showDialog();
				Intent mService  = new Intent(this,GetIPinfoService.class);
				startService(mService);
				GetIPinfoService.isFront = true;
				updateSearchButton();
			}
		}
		
	}
	 /**
	  * A dialog already showing is dismissed and shown again. That dismissal runs the dismiss
	  * listener, which clears isFront.
	  */
	 private void showDialog() {
			if(loading_Dialog!=null&&loading_Dialog.isShowing()){
				loading_Dialog.dismiss();
				loading_Dialog.show();
					
			}else if(loading_Dialog!=null){
				loading_Dialog.show();
			}
		}
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	IntentFilter mFilter = new IntentFilter();
	    	mFilter.addAction(FINISHACTION);
	    	mFilter.addAction(PhotoTreasureBean.PHOTO_CHANGER);
	    	mFilter.addAction(GetIPinfoService.WALN_ACTION);
	    	mFilter.addAction(GetIPinfoService.SERACH_WALN_END);
	    	// Registered in every onResume and unregistered only in onDestroy, so broadcasts are
	    	// still handled while the activity is paused.
	    	registerReceiver(finishReceiver, mFilter);
	    }
	    @Override
	    public void onDestroy() {
	   
	    	super.onDestroy();
	    	unregisterReceiver(finishReceiver);
	    	
	    }
		private String FINISHACTION = "com.valvatro.photo.finish";
		
			class FinishReceiver extends BroadcastReceiver{

				@Override
				public void onReceive(Context context, Intent intent) {
					// FINISHACTION is in the filter but matches none of these three actions, so it
					// causes no refresh.
					if (intent.getAction().equals(PhotoTreasureBean.PHOTO_CHANGER)||intent.getAction().equals(GetIPinfoService.WALN_ACTION)||intent.getAction().equals(GetIPinfoService.SERACH_WALN_END)) {
							// Dismissing here on the first result clears isFront through the
							// dismiss listener, so the search button returns while the service may
							// still be probing.
							if(loading_Dialog!=null&&loading_Dialog.isShowing()){
								loading_Dialog.dismiss();
							}
							/**
							 * 显示wifi列表开始
							 */
							
							    walnUnBindlist = photos.getWalnPhotoUnBindList();
							    // Reassigning the field before rebinding keeps list positions
							    // aligned with the rows the adapter shows.
							    if(walnUnBindlist!=null&&walnUnBindlist.size()>0){
							    	tvWlan.setVisibility(View.VISIBLE);
							    	wlanAdapter.bindData(walnUnBindlist);
								    listWaln.setAdapter(wlanAdapter);
							    }else{
							    	tvWlan.setVisibility(View.GONE);
							    	// every frame found is bound: its rows go
							    	wlanAdapter.bindData(walnUnBindlist);
							    	listWaln.setAdapter(wlanAdapter);
							    }
							/**
							 * 显示wifi列表结束
							 */
							updateSearchButton();
					}
				}
		    	
		    }
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 binds the first device of walnUnBindlist, the list last given to the
			// adapter.
			String uniquemNum =	walnUnBindlist.get(position).getUniqueNum();								
			goToBind(uniquemNum);
		}
		
		/**
		 * Uses the same exit path as the back control: NavigateActivity is opened only when the
		 * activity was started with the "FROM" extra.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			if(isNeedJump){
				Intent mIntent = new Intent(this,NavigateActivity.class);
				startActivity(mIntent);
			}
			isNeedJump = false;
			finish();
		}
	
}
