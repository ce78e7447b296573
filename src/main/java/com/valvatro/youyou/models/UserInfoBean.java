/*
 * Pairs a user id with a name, and fetches the current user's profile from the server. getUserInfo
 * sends the device's ANDROID_ID as a token, serialized to JSON under the single field "key", by
 * POST to the getInformation address. The response handler reads nickName and uniqueId, saves them
 * through DataAboutSharedPreferences and then reports to the caller. An empty response, a response
 * without nickName or malformed JSON calls no callback.
 */
package com.valvatro.youyou.models;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息封装
 * 
 *
 */
public class UserInfoBean {
	private String id;
	private String name;
	public UserInfoBean(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		return "UserInfoBean [id=" + id + ", name=" + name + "]";
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 *  获取用户的信息
	 */
	public static void getUserInfo(final Context mContext,final BasisParentActivity.UserInfoCallback callbacks) {

		// The ANDROID_ID is the token that identifies this device to the server.
		String mPhotoToken = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, Object> mPhoneResult = new HashMap<String, Object>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", mPhotoToken);
		map.put("mobileType", 0);
		// The whole map becomes one JSON string, sent as the only form field, key.
		mPhoneResult.put("key",
				JsonTools.getInstance(mContext).getJsonString(map));

		HttpUtilsTools.sendPostMethod(mContext,
				ConstantSet.getInstance().getInformation, mPhoneResult,
				new HttpUtilsTools.DataCallBack() {

					@Override
					public void loadContent(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								// Only a response with nickName counts as a result. uniqueId is
								// then read with getString, which throws JSONException if it is
								// absent; the catch below then skips both the save and the
								// callback.
								if (object.has("nickName")) {
									String userNickName = object
											.getString("nickName");
									String userUniqueId = object
											.getString("uniqueId");
									// A literal "null" from the server becomes an empty string, so
									// that word is not stored as a nickname.
									if (TextUtils.isEmpty(userNickName)  || userNickName == null || userNickName.equals("null")) {
										userNickName = "";
									}
									DataAboutSharedPreferences.getInstance(
											mContext).saveUserInfoMation(
											userNickName, userUniqueId);
									if (callbacks != null) {
										
										// Callers only ever receive true; on failure they hear
										// nothing.
										callbacks.onDataDownload(true);
									}
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				}, null);
	}
}
