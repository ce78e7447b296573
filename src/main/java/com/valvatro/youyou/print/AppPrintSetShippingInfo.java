/*
 * Lets the user enter or edit one stored shipping address (consignee, phone, region, street
 * address, postcode) and saves it through DBManager. On start the stored record, if there is one,
 * fills the form. The region row opens AppPrintSetAddress for a result. That result is JSON,
 * parsed into province, city and district fields, which submitMessage later writes back as JSON
 * with keys "0", "1" and "2". On leaving, the form is compared with the stored record. Unchanged
 * input closes at once. Changed input either asks for confirmation (back) or is validated and
 * saved (save). The ISCHANGED result extra tells the caller whether anything was written.
 */
package com.valvatro.youyou.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrintSetShippingInfo extends BasisParentActivity implements OnClickListener{

	private EditText consigneeNameEt;
	private EditText telphoneNumberEt;
	private EditText detailLocationEt;
	private TextView submitBt;
	private TextView locationSelectTv;
	private DBManager mDbManager;
	/**
	 * Record loaded in prepareData; null means none is stored, and both hasChangedShippingINfo and
	 * submitMessage branch on it.
	 */
	private ShippingInfoBean shippingInfo;
	/**
	 * Region parts are set as a side effect of getPrintAreaShowString and read by submitMessage;
	 * they stay empty until a region has been parsed.
	 */
	private String provinceNameStr = "";
	private String cityNameStr = "";
	private String areaNameStr = "";
	private TableRow locationTB;
	private LinearLayout backLl;
	private EditText zipCodeET;
	/**
	 * True when a stored record exists, so submitMessage updates it instead of inserting a new
	 * one.
	 */
	private boolean isNeedUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = getLayoutInflater();
		// The screen layout is inflated into the existing view with id parent instead of being set
		// as the content view.
		ViewGroup rootView = (ViewGroup) this.findViewById(R.id.parent);
		mInflater.inflate(R.layout.print_shippinginfo_set, rootView);
		
		init();
	}

	protected void init() {
		// Views must be bound before prepareData, which writes the stored values into them.
		initView();
		prepareData();
	}

	private void initView() {
		backLl = (LinearLayout) findViewById(R.id.back_to);
		consigneeNameEt = (EditText) findViewById(R.id.consignee_name_et);
		telphoneNumberEt = (EditText) findViewById(R.id.telphone_number_et);
		locationSelectTv = (TextView) findViewById(R.id.location_select_et);
		locationTB = (TableRow) findViewById(R.id.locationTableRow);
		detailLocationEt = (EditText) findViewById(R.id.detail_location_et);
		submitBt = (TextView) findViewById(R.id.next);
		submitBt.setText(getResources().getString(R.string.save));
		zipCodeET = (EditText)findViewById(R.id.zipCode_et);
		backLl.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		locationTB.setOnClickListener(this);
	}

	private void prepareData() {

		mDbManager = DBManager.getInstance(this);
		shippingInfo = mDbManager.queryShippingInfo();
		if (shippingInfo != null) {
			isNeedUpdate = true;
			consigneeNameEt.setText(shippingInfo.getUserName());
			telphoneNumberEt.setText(shippingInfo.getPhone());
			detailLocationEt.setText(shippingInfo.getAddress());
			zipCodeET.setText(shippingInfo.getZipCode());
			// The stored area is JSON; parsing it here also fills the region fields, so saving
			// without picking a new region writes the same parts back.
			String arrString = shippingInfo.getArea();
			locationSelectTv.setText(getPrintAreaShowString(arrString));
		} else {
			isNeedUpdate = false;
		}

	}

	/**
	 * 解析地区JSON并返回显示字符串，格式无效时删除已存的收货信息
	 */
	private String getPrintAreaShowString(String arrString) {
		String printAreaStr = "";
		if (TextUtils.isEmpty(arrString)) {
			printAreaStr = "";
		} else {
			try {
				// Example: {"0":"A","1":"B","2":"C"} sets the three fields and returns "ABC"; if
				// any part is empty the fields are still overwritten but the result is "".
				JSONObject jsonObject = new JSONObject(arrString);
				if (jsonObject.has("0") && jsonObject.has("1")
						&& jsonObject.has("2")) {
					provinceNameStr = jsonObject.getString("0");
					cityNameStr = jsonObject.getString("1");
					areaNameStr = jsonObject.getString("2");

					if (TextUtils.isEmpty(provinceNameStr)
							|| TextUtils.isEmpty(cityNameStr)
							|| TextUtils.isEmpty(areaNameStr)) {
						printAreaStr = "";
					} else {
						printAreaStr = provinceNameStr + cityNameStr
								+ areaNameStr;
					}
				} else {
					// A JSON object missing any of the three keys is handled like unparseable
					// text: the stored record is deleted and shippingInfo cleared, and this also
					// applies to values coming back from the region picker.
					mDbManager.deleteShippingInfo();
					this.shippingInfo = null;
				}

			} catch (JSONException e) {
				
				mDbManager.deleteShippingInfo();
				this.shippingInfo = null;
				e.printStackTrace();
			}
		}
		return printAreaStr;
	}

	/*
	 * 检查姓名
	 */
	private boolean checkConsigneeName() {
		boolean isCheckPass = false;
		String nameStr = consigneeNameEt.getText().toString();
		// A name of only spaces fails this check.
		if (nameStr == null || nameStr.trim().length() == 0) {
			showResult(getString(R.string.set_shippinginfo_name_warn));
		} else {
			isCheckPass = true;
		}
		return isCheckPass;
	}

	/*
	 * 检查手机号码
	 */
	private boolean checkTelphoneNumber() {
		boolean isCheckPass = false;
		String phoneNum = telphoneNumberEt.getText().toString();
		// Unlike the other checks this one does not trim, so a value of only spaces passes the
		// empty test and is then rejected by the pattern.
		if (phoneNum.length() == 0) {
			showResult(getString(R.string.set_shippinginfo_phone_warn));
		} else if (!isMobileNO(phoneNum)) { // 验证国内手机号;
			showResult(getString(R.string.setting_photobook_telphonenumber_wrong_prompt));
		} else {
			isCheckPass = true;
		}
		return isCheckPass;

	}

	/*
	 * 检查地区
	 */
	private boolean checkArea() {
		boolean isCheckPass = false;
		String areaString = locationSelectTv.getText().toString();
		if (areaString == null || areaString.trim().length() == 0) {
			showResult(getString(R.string.please_input_shippinginfo_area_warn));
		} else {
			isCheckPass = true;
		}
		return isCheckPass;
	}

	/*
	 * 检查详细住址
	 */
	private boolean checkDetailLocation() {
		boolean isCheckPass = false;
		String loacation = detailLocationEt.getText().toString();
		if (loacation == null || loacation.trim().length() == 0) {
			showResult(getString(R.string.set_shippinginfo_address_warn));
		} else {
			isCheckPass = true;
		}
		return isCheckPass;
	}
	
	/*
	 * 检查邮编
	 */
	private boolean checkZipCode() {
		boolean isCheckPass = false;
		String zipCode = zipCodeET.getText().toString();
		if (zipCode == null || zipCode.trim().length() == 0) {
			showResult(getString(R.string.input_shippinginfo_ZipCode_warn));
		} else {
			isCheckPass = true;
		}
		return isCheckPass;
	}

	/**
	 * Static, so it can be called without an activity; matches() requires the whole cleaned string
	 * to fit one of the two alternatives.
	 */
	public static boolean isMobileNO(String mobiles) {
		/**
		 * 国内手机号或固话:^(0?1[358]\d{9})|^((0(10|2[1-3]|[3-9]\d{2}))?[1-9]\d{6,11})$
		 */
		String strTmp = mobiles.replace("-", "").replace("_","").replace("－","").replace("—", "");
		// Separators are removed first, so "138-1234-5678" becomes "13812345678", which fits the
		// first alternative: 1, then 3, then nine digits.
		Pattern p = Pattern.compile("^(0?1[358]\\d{9})|^((0(10|2[1-3]|[3-9]\\d{2}))?[1-9]\\d{6,11})$");
		Matcher m = p.matcher(strTmp);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to:

			// Back with edits asks before discarding them; back without edits leaves at once with
			// ISCHANGED false.
			if (hasChangedShippingINfo()) {
				alertDialog();
			} else {
				exitActivity(false);
			}

			break;
		case R.id.next:
			// Save without edits skips validation and also reports ISCHANGED false.
			if (hasChangedShippingINfo()) {
				submitMessage();
			} else {
				exitActivity(false);
			}

			break;
		case R.id.locationTableRow:
			ConnectionUtils con = ConnectionUtils.getInstance(this);
			// The region picker is opened only when ConnectionUtils reports a connection.
			if (!con.isConnected()) {
				toSetInternation();
			} else {
				hintInputMethod();
				selectProvince();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Always sets RESULT_OK, so the caller can tell a save from a plain exit only by the ISCHANGED
	 * extra.
	 */
	private void exitActivity(boolean isChanged) {
		Intent mIntent = new Intent(this,AppPrintOrderInfo.class);
		mIntent.putExtra("ISCHANGED",isChanged);
		setResult(RESULT_OK, mIntent);
		
		finish();
	}

	/**
	 * With no stored record, text in any of name, phone, region or address counts as a change, and
	 * the postcode is not looked at. With a stored record, a bean is built from the form with the
	 * stored id and compared by toString, so the result depends on which fields
	 * ShippingInfoBean.toString includes.
	 */
	private boolean hasChangedShippingINfo() {
		boolean isChanged = false;
		String userName = consigneeNameEt.getText().toString();
		String phone = telphoneNumberEt.getText().toString();
		String area = locationSelectTv.getText().toString();
		String address = detailLocationEt.getText().toString();
		String zipCode = zipCodeET.getText().toString();
		if (shippingInfo == null) {

			if (TextUtils.isEmpty(userName) 
					&& TextUtils.isEmpty(phone)
					&& TextUtils.isEmpty(area)
					&& TextUtils.isEmpty(address)) {
				isChanged = false;
			} else {
				isChanged = true;
			}

		} else {
			ShippingInfoBean shippingInfoBean = new ShippingInfoBean(
					shippingInfo.getId(),userName,phone,area,address,false,zipCode);
			if (!shippingInfoBean.toString().equals(shippingInfo.toString())) {
				isChanged = true;
			} else {
				isChanged = false;
			}

		}
		return isChanged;
	}

	/**
	 * Hides the soft keyboard for the windows of the name, phone and address fields.
	 */
	private void hintInputMethod() {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.consigneeNameEt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.telphoneNumberEt.getWindowToken(), 0);	
		imm.hideSoftInputFromWindow(this.detailLocationEt.getWindowToken(), 0);
		
		
	}

	/**
	 * Confirm leaves without saving and reports no change; cancel only closes the dialog and keeps
	 * the form open.
	 */
	private void alertDialog() {
		final CustomHintDialog dialog = new CustomHintDialog(this,
				R.style.SettingDialog);

		dialog.setTitle(getString(R.string.set_shippinginfo_warn));
		dialog.setSubmitButton(getString(R.string.ensure),
				new CustomHintDialog.IButtonOnClickLister() {

					@Override
					public void onClickLister() {
						dialog.dismiss();
						exitActivity(false);
					}

				});
		dialog.setCancleButton(getString(R.string.cancel),
				new CustomHintDialog.IButtonOnClickLister() {

					@Override
					public void onClickLister() {
						dialog.dismiss();
						
					}
				});
		dialog.show();

	}

	/**
	 * 选择省份
	 */
	private void selectProvince() {
		Intent mIntent = new Intent(this, AppPrintSetAddress.class);
		// Request code 0x1000 must match the check in onActivityResult.
		startActivityForResult(mIntent, 0x1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick carrying the value extra is handled; an empty parse result leaves
		// the shown region as it was, though the region fields may already have been overwritten.
		if(requestCode == 0x1000 && resultCode == RESULT_OK
				&& data.hasExtra("value")){
			String areaStr = data.getStringExtra("value");
			areaStr = getPrintAreaShowString(areaStr);
			if(!TextUtils.isEmpty(areaStr)){
				locationSelectTv.setText(areaStr);
			}
			
		}
	}
	/*
	 * 提交
	 */
	private void submitMessage() {
		// Checks run in order and && stops at the first failure, so the user sees one message at a
		// time.
		if(checkConsigneeName() && checkTelphoneNumber() && checkArea() 
				&& checkDetailLocation() && checkZipCode()){
			// The flag is recomputed here because getPrintAreaShowString may have cleared
			// shippingInfo since prepareData ran.
			if (shippingInfo != null) {
				isNeedUpdate = true;	
			} else {
				isNeedUpdate = false;
				shippingInfo = new ShippingInfoBean();
			}
			shippingInfo.setUserName(this.consigneeNameEt.getText().toString());
			shippingInfo.setPhone(this.telphoneNumberEt.getText().toString());
			// Area is stored as JSON with keys "0", "1" and "2", the same shape
			// getPrintAreaShowString parses back.
			HashMap<String, Object> locationMap = new HashMap<String, Object>();
			locationMap.put("0", provinceNameStr);
			locationMap.put("1", cityNameStr);
			locationMap.put("2", areaNameStr);
			shippingInfo.setArea(JsonTools.getInstance().getJsonString(locationMap));
			shippingInfo.setAddress(detailLocationEt.getText().toString());
			shippingInfo.setZipCode(zipCodeET.getText().toString());
			if (isNeedUpdate) {
				mDbManager.updateShippongInfo(shippingInfo);
			} else {
				mDbManager.insertShippingInfo(shippingInfo);
			}
			
			exitActivity(true);
		}
		
	}

	@Override
	public boolean isFinishing() {
		hintInputMethod();
		return super.isFinishing();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		hintInputMethod();

	}


}
