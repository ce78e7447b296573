/*
 * Holds one device's display and power settings and fills them from a JSON server reply.
 * getInstance creates a shared instance on its first call and keeps it in a static field.
 * operationResultForInfo writes the parsed values into that shared instance, not into the object
 * it is called on, so getInstance or setPhoneInfo must run first. The reply's DATA entry is a
 * string that is parsed again as JSON. Day lists are stored one lower than received, and 0/1 flags
 * become booleans.
 */
package com.valvatro.youyou.models;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSetPropertyBean {
	private String uniqueNum;// 设备唯一码
	private String uid;// 用户唯一ID
	private int startPage;// 进入屏保滑动调第-页
	private String autoOpen;// 自动开机设置
	private String remarkName;// 自定义设备名称
	/**
	 * Day numbers as strings, each already lowered by one from the server's value by
	 * operationResultForInfo.
	 */
	private ArrayList<String> autoOpenDay;// 自动开机日期
	private String autoShutdown;// 自动关机设置
	private ArrayList<String> autoShutdownDay;// 自动关机日期
	private String timeModel;// 时间模式
	private int timeStyle;// 时间格式 24h 12h
	private String bodyInduction;// 人体感应

	private String respirationLamp;// 呼吸灯
	private String photoPlaySpeed;// 图片播放速度
	private int photoPlayEffect;// 图片播放效果
	private int photoShowStyle;// 图片显示风格
	private int photoShowSize;// 图片尺寸
	private boolean isInvade;

	public boolean isInvade() {
		return isInvade;
	}

	public void setInvade(boolean isInvade) {
		this.isInvade = isInvade;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public ArrayList<String> getAutoOpenDay() {
		return autoOpenDay;
	}

	public void setAutoOpenDay(ArrayList<String> autoOpenDay) {
		this.autoOpenDay = autoOpenDay;
	}

	public ArrayList<String> getAutoShutdownDay() {
		return autoShutdownDay;
	}

	public void setAutoShutdownDay(ArrayList<String> autoShutdownDay) {
		this.autoShutdownDay = autoShutdownDay;
	}

	/**
	 * Returns the shared instance without creating it, so this is null until getInstance or
	 * setPhoneInfo has run.
	 */
	public static PhotoSetPropertyBean getPhoneInfo() {
		return phoneInfo;
	}

	/**
	 * Replaces the shared instance; later calls to operationResultForInfo write into the
	 * replacement.
	 */
	public static void setPhoneInfo(PhotoSetPropertyBean phoneInfo) {
		PhotoSetPropertyBean.phoneInfo = phoneInfo;
	}

	public String getUniqueNum() {
		return uniqueNum;
	}

	public void setUniqueNum(String uniqueNum) {
		this.uniqueNum = uniqueNum;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public String getAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(String autoOpen) {
		this.autoOpen = autoOpen;
	}

	public String getAutoShutdown() {
		return autoShutdown;
	}

	public void setAutoShutdown(String autoShutdown) {
		this.autoShutdown = autoShutdown;
	}

	public String getTimeModel() {
		return timeModel;
	}

	public void setTimeModel(String timeModel) {
		this.timeModel = timeModel;
	}

	public int getTimeStyle() {
		return timeStyle;
	}

	public void setTimeStyle(int timeStyle) {
		this.timeStyle = timeStyle;
	}

	public String getBodyInduction() {
		return bodyInduction;
	}

	public void setBodyInduction(String bodyInduction) {
		this.bodyInduction = bodyInduction;
	}

	public String getRespirationLamp() {
		return respirationLamp;
	}

	public void setRespirationLamp(String respirationLamp) {
		this.respirationLamp = respirationLamp;
	}

	public String getPhotoPlaySpeed() {
		return photoPlaySpeed;
	}

	public void setPhotoPlaySpeed(String photoPlaySpeed) {
		this.photoPlaySpeed = photoPlaySpeed;
	}

	public int getPhotoPlayEffect() {
		return photoPlayEffect;
	}

	public void setPhotoPlayEffect(int photoPlayEffect) {
		this.photoPlayEffect = photoPlayEffect;
	}

	public int getPhotoShowStyle() {
		return photoShowStyle;
	}

	public void setPhotoShowStyle(int photoShowStyle) {
		this.photoShowStyle = photoShowStyle;
	}

	public int getPhotoShowSize() {
		return photoShowSize;
	}

	public void setPhotoShowSize(int photoShowSize) {
		this.photoShowSize = photoShowSize;
	}

	/**
	 * The one shared instance that getInstance hands out and operationResultForInfo fills.
	 */
	private static PhotoSetPropertyBean phoneInfo;
	private static Context mContext;

	/**
	 * Only the first call creates the instance, and later calls return the same object. Every call
	 * overwrites mContext with the given context.
	 */
	public static PhotoSetPropertyBean getInstance(Context context) {
		if (phoneInfo == null) {
			phoneInfo = new PhotoSetPropertyBean();
		}
		mContext = context;
		return phoneInfo;
	}

	/**
	 * These flags are kept apart from the string settings of similar names, such as autoOpen and
	 * autoShutdown. setAutoOpen and setAutoShutdown are overloaded: a String argument sets the
	 * setting and a boolean sets the flag.
	 */
	private boolean isAutoShutdown;
	private boolean isAutoOpen;
	private boolean isAutoReaction;
	private boolean isAutoBreathe;
	private boolean isAutoTime;
	
	public boolean isAutoShutdown() {
		return isAutoShutdown;
	}

	public void setAutoShutdown(boolean isAutoShutdown) {
		this.isAutoShutdown = isAutoShutdown;
	}

	public boolean isAutoOpen() {
		return isAutoOpen;
	}

	public void setAutoOpen(boolean isAutoOpen) {
		this.isAutoOpen = isAutoOpen;
	}

	public boolean isAutoReaction() {
		return isAutoReaction;
	}

	public void setAutoReaction(boolean isAutoReaction) {
		this.isAutoReaction = isAutoReaction;
	}

	public boolean isAutoBreathe() {
		return isAutoBreathe;
	}

	public void setAutoBreathe(boolean isAutoBreathe) {
		this.isAutoBreathe = isAutoBreathe;
	}

	public boolean isAutoTime() {
		return isAutoTime;
	}

	public void setAutoTime(boolean isAutoTime) {
		this.isAutoTime = isAutoTime;
	}

	@Override
	public String toString() {
		// Prints the flags first, then the settings, and includes every field except the static
		// ones.
		return "PhotoSetPropertyBean [isAutoShutdown=" + isAutoShutdown
				+ ", isAutoOpen=" + isAutoOpen + ", isAutoReaction="
				+ isAutoReaction + ", isAutoBreathe=" + isAutoBreathe
				+ ", isAutoTime=" + isAutoTime + ", uniqueNum=" + uniqueNum
				+ ", uid=" + uid + ", startPage=" + startPage + ", autoOpen="
				+ autoOpen + ", remarkName=" + remarkName + ", autoOpenDay="
				+ autoOpenDay + ", autoShutdown=" + autoShutdown
				+ ", autoShutdownDay=" + autoShutdownDay + ", timeModel="
				+ timeModel + ", timeStyle=" + timeStyle + ", bodyInduction="
				+ bodyInduction + ", respirationLamp=" + respirationLamp
				+ ", photoPlaySpeed=" + photoPlaySpeed + ", photoPlayEffect="
				+ photoPlayEffect + ", photoShowStyle=" + photoShowStyle
				+ ", photoShowSize=" + photoShowSize + ", isInvade=" + isInvade
				+ "]";
	}

	public void operationResultForInfo(String result, String uniqueNum,
			String remarkName) {
		// This is a plain substring test on the whole reply, so SUCCESS anywhere in the text lets
		// parsing start. A null reply or one without SUCCESS skips straight to the final print.
		if (result != null && result.indexOf("SUCCESS") >= 0) {
			try {
				// A missing key or wrong type throws JSONException and stops parsing there. Fields
				// set before that point keep their new values, and the rest keep their old ones.
				JSONObject obj = new JSONObject(result);
				// DATA holds a JSON object encoded as a string, so it is parsed a second time on
				// the next step.
				String str = obj.getString("DATA");

				JSONObject oJsonObject = new JSONObject(str);
				phoneInfo.setAutoOpen(oJsonObject.getString("autoOpen"));// 自动开机设置
				phoneInfo.setAutoShutdown(oJsonObject.getString("autoShutdown"));

				JSONArray openArray = oJsonObject.getJSONArray("autoOpenDay");
				ArrayList<String> autoOpen = new ArrayList<String>();
				for (int i = 0; i < openArray.length(); i++) {
					int openDay = openArray.getInt(i);
					// For example, a received array [1, 7] is stored as ["0", "6"]. A fresh list
					// is built each time, so earlier days are replaced, not merged.
					autoOpen.add((openDay - 1) + "");
				}
				phoneInfo.setAutoOpenDay(autoOpen);

				// shutdown days, like open days, are kept one lower than the values received
				JSONArray shutArray = oJsonObject.getJSONArray("autoShutdownDay");
				ArrayList<String> shutlist = new ArrayList<String>();
				for (int i = 0; i < shutArray.length(); i++) {
					int shutdownDay = shutArray.getInt(i);
					shutlist.add((shutdownDay - 1) + "");
				}
				phoneInfo.setAutoShutdownDay(shutlist);

				phoneInfo.setBodyInduction(oJsonObject
						.getString("bodyInduction"));

				phoneInfo.setPhotoPlayEffect(oJsonObject
						.getInt("photoPlayEffect"));
				phoneInfo.setPhotoPlaySpeed(oJsonObject
						.getString("photoPlaySpeed"));
				phoneInfo.setPhotoShowSize(oJsonObject.getInt("photoShowSize"));
				phoneInfo.setPhotoShowStyle(oJsonObject
						.getInt("photoShowStyle"));
				phoneInfo.setRespirationLamp(oJsonObject
						.getString("respirationLamp"));
				phoneInfo.setStartPage(oJsonObject.getInt("startPage"));
				phoneInfo.setTimeModel(oJsonObject.getString("timeModel"));
				phoneInfo.setTimeStyle(oJsonObject.getInt("timeStyle"));

				// The uid comes from the uid field of the object this method runs on, not from the
				// reply.
				phoneInfo.setUid(uid);
				// The stored unique number comes from the reply's uniqueNum key.
				phoneInfo.setUniqueNum(oJsonObject.getString("uniqueNum"));

				// The display name comes from the caller, not from the reply.
				phoneInfo.setRemarkName(remarkName);

				// Only exactly 1 counts as true; 0, 2 or any other number gives false. The same
				// rule holds for the five flags below.
				phoneInfo.setAutoBreathe(oJsonObject.getInt("isAutoBreathe") == 1 ? true
						: false);
				phoneInfo.setAutoOpen(oJsonObject.getInt("isAutoOpen") == 1 ? true
						: false);
				phoneInfo.setAutoReaction(oJsonObject.getInt("isAutoReaction") == 1 ? true
						: false);
				phoneInfo.setAutoShutdown(oJsonObject.getInt("isAutoShutdown") == 1 ? true
						: false);
				phoneInfo.setAutoTime(oJsonObject.getInt("isAutoTime") == 1 ? true
						: false);
				phoneInfo.setInvade(oJsonObject.getInt("isInvade") == 1 ? true
						: false);
			} catch (JSONException e) {
				// After the stack trace, control falls through to the print below, so a failed
				// parse still logs the shared instance.
				e.printStackTrace();
			}
		}
		// Runs on every call, whether parsing happened or not, and prints the shared instance
		// through toString.
		System.out.println(phoneInfo);
	}

}
