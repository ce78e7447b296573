/*
 * Stores and reads user info (nickname and unique id), a boolean intrusion flag and an upload
 * quality setting in private SharedPreferences files, through one shared instance. getInstance
 * replaces the stored context on every call, so the getters and savers use the context passed most
 * recently. Savers build a key/value map and hand it to saveDataToSharePre, which writes each
 * value with the typed putter that matches its class. Getters go through getDataFromSharePre,
 * which chooses a typed getter from a type-name string and falls back to a zero, empty or false
 * default.
 */
package com.valvatro.youyou.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class DataAboutSharedPreferences {

	/**
	 * Reassigned by every read and write to the preference file that call opened.
	 */
	private SharedPreferences sharepContent;// 缓存
	private static Context mContext;
	private static DataAboutSharedPreferences instance;
	/**
	 * Default for the numeric types when a key is absent; it is cast to float or long for those
	 * types.
	 */
	private int defaultNumber = 0;

	// 数据
	public String IntegerType = "Integer";
	/**
	 * These names are compared with equals against the type argument of getDataFromSharePre; a
	 * string that matches none of them yields an empty String.
	 */
	public String StringType = "String";
	public String BooleanType = "Boolean";
	public String FloatType = "Float";
	public String LongType = "Long";

	public static DataAboutSharedPreferences getInstance(Context context) {
		if (null == instance) {
			instance = new DataAboutSharedPreferences();
		}

		// Runs on every call, so the last caller's context wins; the save methods cast it to
		// Activity, so they need an Activity to have been passed last.
		mContext = context;
		return instance;
	}

	/**
	 * 
	 * 保存数据到缓存中； 处理值的时候用的是instance of； 不能用
	 * value.getClass().getName().equals
	 * ("java.lang.Integer")判段，因为有可能是Integer,Float等其他类的实例； 数据要是String,
	 * Integer等特定的基础类型；
	 */
	private void saveDataToSharePre(Activity activity, String fileName,
			Map<String, Object> map) {
		// 拿到SharedPreferences的editor
		sharepContent = activity.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		if (null != sharepContent) {
			SharedPreferences.Editor editor = sharepContent.edit();
			// Values of any other class, including null, match no branch and are not written.
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getValue() instanceof Integer) {
					editor.putInt(entry.getKey(), (Integer) entry.getValue());
				} else if (entry.getValue() instanceof String) {
					editor.putString(entry.getKey(), (String) entry.getValue());
				} else if (entry.getValue() instanceof Boolean) {
					editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
				} else if (entry.getValue() instanceof Float) {
					editor.putFloat(entry.getKey(), (Float) entry.getValue());
				} else if (entry.getValue() instanceof Long) {
					editor.putLong(entry.getKey(), (Long) entry.getValue());
				}
			}

			// commit blocks until the values are written to storage.
			editor.commit();
		}
	}

	/**
	 * 
	 * 获取缓存中数据； 默认值和传进来的type对应；
	 * */
	public Object getDataFromSharePre(Context mContext, String fileName,
			String key, String type) {
		// 拿到SharedPreferences
		sharepContent = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);

		// Present keys are read with the typed getter; if the stored value has a different type,
		// SharedPreferences throws ClassCastException.
		if (sharepContent.contains(key)) {
			if (type.equals(IntegerType)) {
				return sharepContent.getInt(key, defaultNumber);
			} else if (type.equals(StringType)) {
				return sharepContent.getString(key, "");
			} else if (type.equals(BooleanType)) {
				return sharepContent.getBoolean(key, false);
			} else if (type.equals(FloatType)) {
				return sharepContent.getFloat(key, defaultNumber);
			} else if (type.equals(LongType)) {
				return sharepContent.getLong(key, defaultNumber);
			}
		} else {
			// Absent keys return the type's default directly: 0, 0f, 0L, an empty string or false.
			if (type.equals(IntegerType)) {
				return defaultNumber;
			} else if (type.equals(StringType)) {
				return "";
			} else if (type.equals(BooleanType)) {
				return false;
			} else if (type.equals(FloatType)) {
				return (float) defaultNumber;
			} else if (type.equals(LongType)) {
				return (long) defaultNumber;
			}
		}
		// Reached when type matches none of the names, whether or not the key exists, so only
		// callers that expect a String can take this result without a cast error.
		return "";
	}

	/**
	 * 
	 * 获取用户昵称；
	 * */
	public String getUserNickName() {
		String userNickName = (String) getDataFromSharePre(mContext,
				"USER_INFO", "USERNICKNAME", StringType);
		if (null == userNickName) {
			userNickName = "";
		}
		return userNickName;
	}

	/**
	 * 
	 * 获取用户ID；
	 * */
	public String getUserUniqueid() {
		// Yields an empty string when no id has been saved.
		String userUniqueId = (String) getDataFromSharePre(mContext,
				"USER_INFO", "USERUNIQUEID", StringType);
		return userUniqueId;
	}

	/** 保存用户信息 */
	public void saveUserInfoMation(String USERNICKNAME, String USERUNIQUEID) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Both values go out in one editor commit; a null argument is skipped by the type dispatch
		// rather than stored.
		map.put("USERNICKNAME", USERNICKNAME);
		map.put("USERUNIQUEID", USERUNIQUEID);
		// The cast requires the context last given to getInstance to be an Activity.
		saveDataToSharePre((Activity) mContext, "USER_INFO", map);
	}

	/***
	 * 保存用户昵称；
	 * */
	public void saveUserNickName(String USERNICKNAME) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("USERNICKNAME", USERNICKNAME);
		saveDataToSharePre((Activity) mContext, "USER_INFO", map);
	}

	/**
	 * 
	 * 保存探出状态；
	 * */
	public void saveIntrusion(boolean isInstru) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("intrusion", isInstru);
		saveDataToSharePre((Activity) mContext, "INTRUSION_INFO", map);
	}

	/**
	 * 
	 * 获取探出状态；
	 * */
	public boolean getIntrusionState() {
		// Returns false until saveIntrusion has stored a value.
		boolean isInstruState = (Boolean) getDataFromSharePre(mContext,
				"INTRUSION_INFO", "intrusion", BooleanType);
		return isInstruState;
	}

	/**
	 * 
	 * 获取上传照片质量；
	 * */
	public int getUploatSetting() {
		// Returns 0 until a quality has been saved.
		int qualitySetting = (Integer) getDataFromSharePre(mContext,
				"UPLOAT_SETTING", "QUALITY", IntegerType);
		return qualitySetting;
	}

	/**
	 * 
	 * 保存上传照片质量；
	 * */
	public void saveUploatSetting(int qualitySetting) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("QUALITY", qualitySetting);
		saveDataToSharePre((Activity) mContext, "UPLOAT_SETTING", map);
	}

}
