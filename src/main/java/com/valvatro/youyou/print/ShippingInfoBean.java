/*
 * Holds one delivery address. The area field holds either a JSON object keyed "0", "1" and "2", or
 * plain text. toString turns every field except isDefault into one string used to spot edits,
 * showing the area as its display text.
 */
package com.valvatro.youyou.print;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货信息（数据库表 SHIPPINGINFO 的一行）
 * area 保存为 {"0":省,"1":市,"2":区} 的JSON字符串
 */
public class ShippingInfoBean {
	private int id;
	private String userName;
	private String phone;
	private String area;
	private String address;
	private boolean isDefault;
	private String zipCode;

	public ShippingInfoBean() {
		super();
	}

	public ShippingInfoBean(int id, String userName, String phone, String area,
			String address, boolean isDefault, String zipCode) {
		super();
		this.id = id;
		this.userName = userName;
		this.phone = phone;
		this.area = area;
		this.address = address;
		this.isDefault = isDefault;
		this.zipCode = zipCode;
	}

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * 地区的显示文字：JSON时为 省+市+区，否则原样
	 */
	private String getAreaShow() {
		// A null or empty area shows as an empty string.
		if (TextUtils.isEmpty(area)) {
			return "";
		}
		try {
			JSONObject jsonObject = new JSONObject(area);
			// optString gives "" for a missing key, so {"0":"A","1":"B"} shows as "AB".
			return jsonObject.optString("0") + jsonObject.optString("1")
					+ jsonObject.optString("2");
		} catch (JSONException e) {
			// Text that is not a JSON object, such as "Beijing", is shown as stored.
			return area;
		}
	}

	/**
	 * 用于比较收货信息是否修改（地区按显示文字比较）
	 */
	@Override
	public String toString() {
		// isDefault is left out, so changing only the default flag does not count as an edit.
		// Areas with the same display text compare equal even if their JSON differs.
		return "ShippingInfoBean [id=" + id + ", userName=" + userName
				+ ", phone=" + phone + ", area=" + getAreaShow()
				+ ", address=" + address + ", zipCode=" + zipCode + "]";
	}
}
