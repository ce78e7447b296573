/*
 * Shows the order summary for a photo print order and submits it to the server before payment.
 * initData reads the order number from the intent and the chosen size, page, price and photos from
 * the shared AppPrintParameterSet singleton. It then computes the photo count, goods price,
 * shipping fee and total, and keeps the total in valuCount. Shipping details come from DBManager
 * and are re-read whenever the editor activity (request code 1) reports a change. Save posts the
 * order as JSON and passes the server reply to the pay activity.
 */
package com.valvatro.youyou.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片冲印设置配送信息
 */
public class AppPrintOrderInfo extends BasisParentActivity implements View.OnClickListener {

	protected String TAG = "tag";
	private LinearLayout backLinear;

	private RelativeLayout setShippinginfoRL;
	private TextView shippingInfoTv;

	private TextView printPhotoNameTV;
	private TextView countTV;
	private TextView unitpriceTV;

	private TextView goodsTotalPriceTV;
	private TextView goodsTotalPriceTitleTV;

	private TextView myPrivilegeTV;
	private TextView myPrivilegeTitleTV;

	private TextView sippingWayTV;
	private TextView sippingWayTitleTV;

	private TextView payWayTitleTV;
	private TextView payTotalTV;

	private Button saveButton;

	/**
	 * Selections for the print flow live in the AppPrintParameterSet singleton, so these fields
	 * only mirror its state when initData runs.
	 */
	private PhotoPageBean mPhotoPageBean;
	private PhotoSizeBean mPhotoSizeBean;
	private AppPrintParameterSet mPrintPar;
	private ShippingInfoBean shippingInfo;
	private DBManager mDBmanager;
	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = getLayoutInflater();
		// The container is looked up after super.onCreate, so the base activity's content view
		// must already include a view with id parent.
		ViewGroup viewContient = (ViewGroup) findViewById(R.id.parent);
		mInflater.inflate(R.layout.print_shippinginfo_layout, viewContient);
		init();
	}

	/**
	 * 初始化
	 */
	protected void init() {
		backLinear = (LinearLayout) findViewById(R.id.back_to);
		setShippinginfoRL = (RelativeLayout) findViewById(R.id.setShippinginfo);
		shippingInfoTv = (TextView) findViewById(R.id.shippingInfo);

		printPhotoNameTV = (TextView) findViewById(R.id.printPhotoName);
		countTV = (TextView) findViewById(R.id.count);
		unitpriceTV = (TextView) findViewById(R.id.unitprice);

		goodsTotalPriceTV = (TextView) findViewById(R.id.goodsTotalPrice);
		goodsTotalPriceTitleTV = (TextView) findViewById(R.id.goodsTotalPriceTitle);

		myPrivilegeTV = (TextView) findViewById(R.id.myPrivilege);
		myPrivilegeTitleTV = (TextView) findViewById(R.id.myPrivilegeTitle);

		sippingWayTV = (TextView) findViewById(R.id.sippingWay);
		sippingWayTitleTV = (TextView) findViewById(R.id.sippingWayTitle);

		payWayTitleTV = (TextView) findViewById(R.id.payWayTitle);
		payTotalTV = (TextView) findViewById(R.id.total);
		saveButton = (Button) findViewById(R.id.save);

		backLinear.setOnClickListener(this);
		setShippinginfoRL.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// INVISIBLE hides the next control but keeps its layout space.
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		initData();
	}

	private void initData() {
		mDBmanager = DBManager.getInstance(this);
		if (!getIntent().hasExtra("orderNumber")) {
			finish();
		}
		orderNum = getIntent().getStringExtra("orderNumber");
		setShippingInfoShow();
		mPrintPar = AppPrintParameterSet.getInstance();
		// Registers this screen in the shared list so exitActivity can finish it together with the
		// earlier print screens.
		mPrintPar.getAllActivityList().add(this);
		// 判断size和page是否为空，
		mPhotoSizeBean = mPrintPar.getSelectedSizeBean();
		mPhotoPageBean = mPrintPar.getSelectedPageBean();
		if (mPhotoPageBean != null && mPhotoSizeBean != null) {
			String photoNameTitle = new StringBuilder(getString(R.string.printName)).append("：  ")
					.append("'" + mPhotoSizeBean.getName() + "'").append("    ")
					.append("'" + mPhotoPageBean.getName() + "'").toString();
			printPhotoNameTV.setText(photoNameTitle);
		} else {
			exitActivity();
		}

		// The count is the sum of each selected photo's copy count, not the number of photos; a
		// null list gives 0.
		ArrayList<PrintPhotoBean> photoList = mPrintPar.getHasSelectedPhotolists();
		int count = 0;
		if (photoList != null) {
			for (int i = 0, size = photoList.size(); i < size; i++) {
				count += photoList.get(i).getCount();
			}
		}

		float unitPrice = 0;
		try {
			// The price is stored as a string; a null or non-numeric value closes the screen and
			// returns before any prices are shown.
			unitPrice = Float.valueOf(mPrintPar.getSelectedpriceBean());
		} catch (Exception e) {
			finish();
			return;
		}
		String priceUnit = " " + getString(R.string.priceUnit);

		countTV.setText(String.format(getString(R.string.printCount), count));
		unitpriceTV.setText(String.format(getString(R.string.printUnitPrice), String.valueOf(unitPrice) + priceUnit));
		int myPrivilege = 0;

		myPrivilegeTitleTV.setText("优惠");
		myPrivilegeTV.setText("-" + myPrivilege + " ");

		// With myPrivilege at 0 this is count * unitPrice, e.g. 12 copies at 1.5 give 18.0.
		float goodsTotalPrice = count * unitPrice - myPrivilege * unitPrice;
		goodsTotalPriceTV.setText(goodsTotalPrice + priceUnit);

		sippingWayTitleTV.setText(String.format(getString(R.string.sippingWay), getString(R.string.sipping)));
		float emailPrice = 0;
		// Orders of 60 or more copies ship free; otherwise a flat 10 is added, so the 12-copy
		// example pays 18.0 + 10 = 28.0.
		if ((count - myPrivilege) >= 60) {
			emailPrice = 0;
			sippingWayTV.setText(getString(R.string.freeEmail));
		} else {
			sippingWayTV.setText("10" + priceUnit);
			emailPrice = 10;
		}
		payWayTitleTV.setText(getString(R.string.payWay));

		payTotalTV.setText("");
		String toatl = getString(R.string.totalOf);
		// Stored in a field because submitOrderInfo sends this same value as the order total.
		valuCount = goodsTotalPrice + emailPrice;
		SpannableString msp = new SpannableString(String.valueOf(toatl + valuCount + priceUnit));
		// Only the part after the label is enlarged 1.8 times, starting at the label's length, so
		// the amount stands out.
		msp.setSpan(new RelativeSizeSpan(1.8f), toatl.length(), msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		payTotalTV.setText(msp);
	}

	/**
	 * Rebuilds the shipping line from the database row. A row whose area does not give three
	 * non-empty names is deleted and the text is cleared, which later makes Save show the warning
	 * dialog.
	 */
	private void setShippingInfoShow() {
		shippingInfo = mDBmanager.queryShippingInfo();
		if (shippingInfo != null) {
			System.out.println(shippingInfo.getArea());
			String showPlace = getPrintAreaShowString(shippingInfo.getArea());
			if (showPlace != null && !showPlace.equals("")) {
				StringBuilder sb = new StringBuilder().append(shippingInfo.getUserName()).append("  ")
						.append(shippingInfo.getPhone()).append("  ").append(showPlace).append("  ")
						.append(shippingInfo.getAddress()).append("  ").append(shippingInfo.getZipCode());
				shippingInfoTv.setText(sb.toString());
			} else {
				shippingInfoTv.setText("");
				mDBmanager.deleteShippingInfo();
				shippingInfo = null;
			}

		}
	}

	/**
	 * Payable total (goods plus shipping), written by initData and read by submitOrderInfo.
	 */
	private float valuCount;

	/**
	 * Expects the area as a JSON object with keys "0", "1" and "2" for province, city and
	 * district, and joins them with no separator. An empty name returns "" but keeps the row.
	 * Missing keys or unparsable JSON delete the stored info and also return "".
	 */
	private String getPrintAreaShowString(String arrString) {
		try {
			JSONObject mJsObject = new JSONObject(arrString);
			if (mJsObject.has("0") && mJsObject.has("1") && mJsObject.has("2")) {
				String provinceNameStr = mJsObject.getString("0");
				String cityNameStr = mJsObject.getString("1");
				String areaNameStr = mJsObject.getString("2");

				if (TextUtils.isEmpty(provinceNameStr) || TextUtils.isEmpty(cityNameStr)
						|| TextUtils.isEmpty(areaNameStr)) {
					return "";
				} else
					return provinceNameStr + cityNameStr + areaNameStr;

			} else {
				mDBmanager.deleteShippingInfo();
				shippingInfo = null;
			}
		} catch (JSONException e) {
			mDBmanager.deleteShippingInfo();
			shippingInfo = null;
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setShippinginfo:
			Intent mint = new Intent(this, AppPrintSetShippingInfo.class);
			startActivityForResult(mint, 1);
			break;
		case R.id.save:
			// 判断配送信息是否为空，是则提醒修改，否则--》
			String shipInfo = shippingInfoTv.getText().toString();
			if (TextUtils.isEmpty(shipInfo)) {
				showShippingInfoWarn();
				return;
			}
			goToSubmitShipIng();
			break;
		case R.id.back_to:
			exitActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 配送信息修改后刷新显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the shipping row and the warning dialog use request code 1. The display is
		// refreshed only when the editor returns RESULT_OK with ISCHANGED set to true.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.hasExtra("ISCHANGED")) {
				if (data.getBooleanExtra("ISCHANGED", false)) {
					setShippingInfoShow();
				}
			}
		}
	}

	/**
	 * 结束冲印流程中记录的所有活动
	 */
	private void exitActivity() {
		// Finishes every activity recorded by the print flow, this one included, since initData
		// added it.
		ArrayList<Activity> list = mPrintPar.getAllActivityList();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
	}

	/**
	 * 提交信息到服务器，进行支付
	 */
	private void goToSubmitShipIng() {
		// An empty list, so the request carries an empty card array.
		ArrayList<String> photoCard = new ArrayList<String>();
		submitOrderInfo(photoCard);
	}

	protected boolean submitOrderInfo(ArrayList<String> cardnumber) {
		showProgressDaiog();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Re-reads the database so the request uses the latest saved shipping info, not the copy
		// held since the screen opened.
		shippingInfo = mDBmanager.queryShippingInfo();
		paramsMap.put("method", "buildOrder");
		paramsMap.put("addressee", shippingInfo.getUserName());
		paramsMap.put("phoneNumber", shippingInfo.getPhone());
		try {
			JSONObject mJsObject = new JSONObject(shippingInfo.getArea());
			// Returns false without sending if any area key is missing.
			if (!mJsObject.has("0") || !mJsObject.has("1") || !mJsObject.has("2")) {
				return false;
			}
			String provinceNameStr = mJsObject.getString("0");
			String cityNameStr = mJsObject.getString("1");
			String areaNameStr = mJsObject.getString("2");
			// The three place names are added only when all are non-empty; otherwise the order
			// goes out without them.
			if (!TextUtils.isEmpty(provinceNameStr) && !TextUtils.isEmpty(cityNameStr)
					&& !TextUtils.isEmpty(areaNameStr)) {
				paramsMap.put("province", provinceNameStr);
				paramsMap.put("city", cityNameStr);
				paramsMap.put("area", areaNameStr);
			}
		} catch (JSONException e) {
		}
		paramsMap.put("zipcode", shippingInfo.getZipCode());
		paramsMap.put("detailedAddress", shippingInfo.getAddress());
		paramsMap.put("orderNo", orderNum);
		paramsMap.put("cardnumber", JsonTools.getInstance(AppPrintOrderInfo.this).getListJsonArray(cardnumber));
		String tatl = String.valueOf(valuCount);
		paramsMap.put("total", tatl);
		paramsMap.put("content", "照片冲印");
		paramsMap.put("productname", "照片冲印");

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The whole parameter map is serialised to one JSON string and posted under the single
		// form field "key".
		params.put("key", JsonTools.getInstance(AppPrintOrderInfo.this).getJsonString(paramsMap));
		HttpUtilsTools.sendPostMethod(AppPrintOrderInfo.this, ConstantSet.getInstance().GETORDER, params, new HttpUtilsTools.DataCallBack() {

			@Override
			public void loadContent(String value) {
				// An empty reply counts as failure; the message is posted through runOnUiThread so
				// it is shown on the UI thread.
				if (TextUtils.isEmpty(value)) {
					dismissDialog();
					runOnUiThread(new Runnable() {
						public void run() {
							showResult(getResources().getString(R.string.getOrderFail));
						}
					});
				} else {
					// 将订单结果交给支付页面
					Bundle bundle = new Bundle();
					bundle.putString("value", value);
					bundle.putString("orderNum", orderNum);
					Intent mIntent = new Intent(AppPrintOrderInfo.this, AppPrintPhotoPayActivity.class);
					mIntent.putExtra("data", bundle);
					startActivity(mIntent);
					dismissDialog();
				}
			}

		});

		return true;

	}

	private CustomProgressDialog progressDialog;

	protected void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void showProgressDaiog() {
		// Each call creates a new dialog and replaces the reference, so dismissDialog closes only
		// the most recent one.
		progressDialog = new CustomProgressDialog(this, R.style.CustomProgressDialog);
		progressDialog.show();
	}

	private void showShippingInfoWarn() {
		final CustomHintDialog dialog = new CustomHintDialog(this, R.style.SettingDialog);
		dialog.setTitle(getString(R.string.input_shippinginfo_warn));

		// Opens the same editor with request code 1 as the shipping row, so the result refreshes
		// the display through onActivityResult.
		dialog.setSubmitButton(getString(R.string.goto_edit_shippinginfo), new CustomHintDialog.IButtonOnClickLister() {

			@Override
			public void onClickLister() {
				Intent mint = new Intent(AppPrintOrderInfo.this, AppPrintSetShippingInfo.class);
				startActivityForResult(mint, 1);
				dialog.dismiss();
			}
		});

		dialog.setCancleButton(getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {

			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
