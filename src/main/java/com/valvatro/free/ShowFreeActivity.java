/*
 * Shows a fixed web page in an embedded WebView, under a header whose title and back row are
 * looked up by id. onCreate attaches the page layout, builds the progress dialog, then wires the
 * views and starts loading. The WebViewClient shows the dialog when a page starts, hides it when a
 * page finishes, and stores the latest URL in strUrl. The back row, the system back key and
 * onDestroy each dismiss a visible dialog.
 */
package com.valvatro.free;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.youyou.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShowFreeActivity extends BasisParentActivity implements View.OnClickListener {
	private ViewGroup rootView;
	private WebView freeWebView;
	private TextView tvTitle;
	private LinearLayout lvBack;
	private String strUrl;
	private CustomProgressDialog loading_Dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// Attaches the page layout under the R.id.parent container instead of replacing the
		// content view.
		rootView =(ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.show_free_layout, rootView);
		// The dialog must exist before initView starts loading, because onPageStarted calls
		// showDialog, which does nothing while the dialog is null.
		initDialog();
		initView();
	}
	private void initDialog() {
		if (loading_Dialog == null) {
			loading_Dialog = new CustomProgressDialog(this);
		}
	}
	/**
	 * A dialog that is already visible is dismissed and shown again; a null dialog is skipped.
	 */
	private void showDialog() {
		if(loading_Dialog != null && loading_Dialog.isShowing()) {
			loading_Dialog.dismiss();
			loading_Dialog.show();
		} else if (loading_Dialog != null){
			loading_Dialog.show();
		}
	}
	private void initView() {
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.free));
		lvBack = (LinearLayout) findViewById(R.id.back_to);
		lvBack.setOnClickListener(this);
		freeWebView = (WebView)findViewById(R.id.freeWebwiew);
		
	    freeWebView.getSettings().setJavaScriptEnabled(true);
	    freeWebView.setWebViewClient(new WebViewClient(){
	    	  
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	                view.loadUrl(url);
	                strUrl = url;
	                return false;  
	            }
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					showDialog();
					strUrl = url;
				}
	            // This parameter hides the field, so strUrl keeps the value stored in
	            // onPageStarted.
	            public void onPageFinished(WebView view, String strUrl) {
	            	if(loading_Dialog != null && loading_Dialog.isShowing()) {
						loading_Dialog.dismiss();
					}
	            }
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                Toast.makeText(ShowFreeActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	            }
	        });  
	    strUrl = "http://qqopen.vendor.example/pages/activity/caizhenji.jsp";
	    Pattern p = Pattern.compile("http://([\\w-]+\\.)+[\\w-]+(/[\\w-\\./?%=]*)?");
	    Matcher m = p.matcher(strUrl);
        if (!m.find()) {
        	strUrl = "http://" + strUrl;
		} 
        freeWebView.loadUrl(strUrl);
	}
	
	@Override
	public void onClick(View v) {
		// The back row is the only view given this listener.
		if (v.equals(lvBack)) {
			if(loading_Dialog != null && loading_Dialog.isShowing()) {
				loading_Dialog.dismiss();
			}
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(loading_Dialog != null && loading_Dialog.isShowing()) {
			loading_Dialog.dismiss();
		}
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(loading_Dialog != null && loading_Dialog.isShowing()) {
			loading_Dialog.dismiss();
			loading_Dialog = null;
		}
		// Releases the WebView once the activity is gone.
		freeWebView.destroy();
	}
}
