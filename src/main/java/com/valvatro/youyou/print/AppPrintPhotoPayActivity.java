/*
 * Shows an order's payment page in a WebView and, once the page navigates to the fixed return URL,
 * asks the server whether the order is paid; if it is, it opens the pay-success screen. The HTML
 * and the order number come from the "data" bundle of the starting intent. onPageStarted drives
 * both the progress dialog and the return-URL check that leads to checkIsOk. A keyboard listener
 * on the custom layout resizes the WebView and scrolls the ScrollView, steered by the hide flag
 * that two touch listeners update whenever they close the soft keyboard.
 */
package com.valvatro.youyou.print;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.customView.CustomLinearLayout;
import com.valvatro.customView.CustomWebView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrintPhotoPayActivity extends BasisParentActivity implements
View.OnClickListener {
private	CustomWebView show;//web展现
private	ScrollView scrollView1 ;//滑动
private	CustomLinearLayout lau ;//布局
private	AppPrintParameterSet mPrintPar; 
private	WebSettings mWebSettings;//WEBSETTING
private	Handler mHandler ;//发送接受消息
    private LinearLayout backLinear;//返回布局
    private 	int screenWidth;
    private  int screenHeight;
    /**
     * Tall WebView height of 1.3 × screen height, for example 2496 px when the screen is 1920 px
     * high.
     */
    private 	LinearLayout.LayoutParams paramsF ;//全屏参数
    /**
     * Short WebView height of 0.8 × screen height, for example 1536 px on a 1920 px screen.
     */
    private 	LinearLayout.LayoutParams paramsL ;//有虚拟键盘参数
  
	
	private	String orderNum;//已经支付跳转的参数



	protected String strUrl;
	
	//判断是否有虚拟键盘
	protected boolean hide=false;
	
	    private CustomProgressDialog progressDialog;
		// 返回成功的页面Url
		private String backUrl = "http://www.photo-app.example/close/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
			LayoutInflater inflater= getLayoutInflater();
	        ViewGroup rootView= (ViewGroup)findViewById(R.id.parent);
	        inflater.inflate(R.layout.print_photo_pay, rootView);
       mPrintPar=AppPrintParameterSet.getInstance();
       mPrintPar.getAllActivityList().add(this);
		init();
	}

	protected void init() {
		screenWidth = DisplayParams.getInstance(this).screenWidth;
		screenHeight = DisplayParams.getInstance(this).screenHeight;
		 paramsF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(screenHeight* 1.3));
		  paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int)(screenHeight* 0.8));
		
		 View view=findViewById(R.id.webviewtitle);
		
		// Created on the main thread, so runnables posted from the JavaScript bridge run there,
		// where the WebView may be touched.
		mHandler = new Handler();
		backLinear = (LinearLayout) findViewById(R.id.back_to);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);//滑动
		lau = (CustomLinearLayout) findViewById(R.id.lin);
		show = (CustomWebView) findViewById(R.id.payWeb);
		backLinear.setOnClickListener(this);
		lau.setKeyBoardListener(new CustomLinearLayout.OnKeyBoardShowListener() {
			@Override
			public void onShown() {
				// hide is true when the last touch actually closed the keyboard; then the short
				// height is used and the view scrolls up by 0.15 × screen height (288 px on a 1920
				// px screen), otherwise it uses the tall height and scrolls down by the same
				// amount.
				if(hide)
				{
					show.setLayoutParams(paramsL);
					scrollView1.scrollBy(0, (int)(-screenHeight*0.15));
				}
				else
				{
					show.setLayoutParams(paramsF);
				    scrollView1.scrollBy(0, (int)(screenHeight*0.15));
				}
			}

			@Override
			public void onHidden() {
				System.out.println("键盘隐藏焦点=>>>");
				show.setLayoutParams(paramsL);
				  // On hiding, the short height is restored and the view scrolls up by 0.2 ×
				  // screen height, 384 px on a 1920 px screen.
				  scrollView1.scrollBy(0, (int)(-screenHeight*0.2));
			}
		});
		// 为支付页面设定属性
		mWebSettings = show.getSettings();
		mWebSettings.setTextSize(WebSettings.TextSize.LARGER);
		mWebSettings.setJavaScriptEnabled(true);//可用JS
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);// 设置可以支持缩放
		mWebSettings.setSavePassword(false);
		mWebSettings.setSaveFormData(false);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		show.setHapticFeedbackEnabled(false);
		show.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load every link itself instead of handing it
				// to another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start replaces any open progress dialog; onPageFinished closes it.
				showProgressDaiog();
				strUrl = url;
				// On reaching the return URL, the WebView is hidden and the server is asked
				// whether the order went through.
				if (strUrl.startsWith(backUrl)) {
					show.setVisibility(View.GONE);
					checkIsOk();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
		
			};
		});
		show.addJavascriptInterface(new Object() {
			public void oneClick(final String locX, final String locY) {
				// JavaScript calls arrive off the main thread, so the reply into the page is
				// posted through mHandler before calling loadUrl.
				mHandler.post(new Runnable() {
					public void run() {
						show.loadUrl("javascript:shows(" + locX + "," + locY
								+ ")");
					}
				});
			}
		}, "demo");
		String html=getIntent().getBundleExtra("data").getString("value");
		// The payment HTML comes from the "value" entry of the "data" bundle and is loaded with a
		// local file base URL.
		show.loadDataWithBaseURL("file:///sdcard/",html,"text/html","utf-8","");
		 show.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	InputMethodManager imm = (InputMethodManager) AppPrintPhotoPayActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// hideSoftInputFromWindow returns whether the keyboard was actually hidden;
					// the keyboard listener reads that result through hide.
					hide=imm.hideSoftInputFromWindow(AppPrintPhotoPayActivity.this.show.getWindowToken(), 0);;

	                return false;
	            }
	        });
		 view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	InputMethodManager imm = (InputMethodManager) AppPrintPhotoPayActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					hide=imm.hideSoftInputFromWindow(AppPrintPhotoPayActivity.this.show.getWindowToken(), 0);;

	                return false;
	            }
	        });

	}



	/**
	 * 关闭进度条.
	 */
	protected void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 显示进度条.
	 */
	protected void showProgressDaiog() {
		// Any previous dialog is closed and dropped first, so only one dialog is tracked and shown
		// at a time.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		progressDialog = new CustomProgressDialog(this,
				R.style.CustomProgressDialog);
		progressDialog.show();
	}



	


	/**
	 * 服务器返回支付结果页面，判断订单是否支付成功，已成功：跳转到支付成功页面。
	 */
	protected void checkIsOk() {
		if (!getIntent().hasExtra("data")) {
			this.finish();
		}
		Bundle bun = getIntent().getBundleExtra("data");
		// Without an "orderNum" key, orderNum keeps its earlier value, which is null if it was
		// never set.
		if (bun.containsKey("orderNum")) {
			orderNum = bun.getString("orderNum");
		}
		// 网络请求，判断订单是否已经生效
		Map<String, Object> orderInfo = new HashMap<String, Object>();
		// Sends a "judgeOrder" request with the order number; only a non-empty reply with a "DATA"
		// object is treated as paid.
		orderInfo.put("method", "judgeOrder");
		orderInfo.put("orderNo", orderNum);
		HttpUtilsTools.sendPostMethod(this, ConstantSet.getInstance().GETORDER, orderInfo,
				new HttpUtilsTools.DataCallBack() {
					@Override
					public void loadContent(String reString) {
						if (reString != null && reString.length() > 0)
						{

                        try {
							JSONObject object=new JSONObject(reString);
							  if(object.has("DATA"))
							  {
								  //如果已有数据，说明支付成功，进入下一页
								  JSONObject jsonObj=object.getJSONObject("DATA");
								  Bundle mBundle=new Bundle();
								  // The order and trade numbers from DATA, plus the local order
								  // number, are passed in a "data" bundle to the success screen.
								  mBundle.putString("wdxcOrder", jsonObj.getString("wdxcOrder"));
								  mBundle.putString("tradeNo", jsonObj.getString("tradeNo"));
								  mBundle.putString("orderNum", orderNum);
								  Intent mIntent=new Intent(AppPrintPhotoPayActivity.this,AppPrintPaySuccessActivity.class);//下一页
								  mIntent.putExtra("data", mBundle);
								  startActivity(mIntent);
							  }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to:
			// Back first steps through the WebView's history and finishes the screen only when
			// there is nothing left to go back to.
			if (show.canGoBack()) {
				show.goBack();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}
}
