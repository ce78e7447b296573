/*
 * Shows the payment result screen by inflating its layout into the container with id parent, which
 * must already exist once super.onCreate returns. It then fills three order number fields from the
 * data bundle of the intent, and the back control closes the screen.
 */
package com.valvatro.youyou.print;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;

public class AppPrintPaySuccessActivity extends BasisParentActivity implements View.OnClickListener {

	private LinearLayout backLinear;
	private TextView backTv;
	private TextView payWDXCIDTv;
	private TextView payShopIDTv;
	private TextView payAliIDTv;
	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = this.getLayoutInflater();
		ViewGroup viewContient = (ViewGroup) findViewById(R.id.parent);
		mInflater.inflate(R.layout.print_photo_paysuccess_layout, viewContient);
		init();
	}

	protected void init() {
		backLinear = (LinearLayout) findViewById(R.id.back_to);
		payWDXCIDTv = (TextView) findViewById(R.id.payWDXCID);
		payShopIDTv = (TextView) findViewById(R.id.payShopID);
		payAliIDTv = (TextView) findViewById(R.id.payAliID);
		backLinear.setOnClickListener(this);
		initData();
	}

	private void initData() {
		// Each key is optional and fills only its own field. orderNum ends as the last key
		// present, so tradeNo wins over orderNum, which wins over wdxcOrder. A bundle with only
		// orderNum fills payShopID alone and leaves the other two fields as the layout set them.
		Bundle bun = getIntent().getBundleExtra("data");
		System.out.println("num");
		if (bun != null) {
			if (bun.containsKey("wdxcOrder")) {
				orderNum = bun.getString("wdxcOrder");
				payWDXCIDTv.setText(orderNum);
			}
			if (bun.containsKey("orderNum")) {
				orderNum = bun.getString("orderNum");
				payShopIDTv.setText(orderNum);
			}
			if (bun.containsKey("tradeNo")) {
				orderNum = bun.getString("tradeNo");
				payAliIDTv.setText(orderNum);
			}
		} else {
			// With no bundle at all, the three rows are hidden instead of showing empty numbers.
			findViewById(R.id.tab1).setVisibility(View.GONE);
			findViewById(R.id.tab2).setVisibility(View.GONE);
			findViewById(R.id.tab3).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to:
			// Closes only this screen; the activities beneath it remain on the back stack.
			finish();
			break;
		default:
			break;
		}
	}

}
