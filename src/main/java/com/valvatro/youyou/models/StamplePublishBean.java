/*
 * Holds one stamp or message record and turns message strings, whether pushed or fetched, into
 * such records. A message is a '|'-separated string. getMessageFrom builds display text from the
 * string's type code and nickname using string resources. saveMessageInfo takes that text, picks a
 * timestamp, looks up the path and type of the referenced id through DBManager, and stores a new
 * unread record. getMessageFromHttp runs both for each entry of a JSON response's DATA array,
 * building the display text before saving.
 */
package com.valvatro.youyou.models;

import android.content.Context;

import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DateTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StamplePublishBean {
	/**
	 * 图章的Id,每一条上传都会有一个Id,除了不同状态的图章和剪枝游记没有Id
	 * 
	 * 
	 */
	private String stampId;
	/**
	 * 图章Id
	 */
	private String stampValueId;
	/**
	 * 图章时间
	 */
	private String stampTime;
	/**
	 * 图章的描述
	 */
	private String stampDes;
	/**
	 * 图章的链接
	 */
	private String stampShare;
	/**
	 * 是否已读
	 */
	private boolean isRead;
	/**
	 * 是否从极光推送来的
	 */
	private boolean isFromJpush;
	/**
	 * 每条图章的路径(可能是bitmap的ID或者是图片路径)
	 */
	private String stampPath;
	/**
	 * 路径Id
	 */
	private String stampPathId;
	/**
	 * 图章的类型，0普通图章3对方发表的图章
	 */
	private String stampType;
	public boolean isFromJpush() {
		return isFromJpush;
	}

	public void setFromJpush(boolean isFromJpush) {
		this.isFromJpush = isFromJpush;
	}
	public String getStampPathId() {
		return stampPathId;
	}

	public void setStampPathId(String stampPathId) {
		this.stampPathId = stampPathId;
	}
	public String getStampValueId() {
		return stampValueId;
	}

	public void setStampValueId(String stampValueId) {
		this.stampValueId = stampValueId;
	}
	public String getStampType() {
		return stampType;
	}

	public void setStampType(String stampType) {
		this.stampType = stampType;
	}
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getStampPath() {
		return stampPath;
	}

	public void setStampPath(String stampPath) {
		this.stampPath = stampPath;
	}

	public void setStampShare(String stampShare) {
		this.stampShare = stampShare;
	}

	public String getStampId() {
		return stampId;
	}

	public void setStampId(String stampId) {
		this.stampId = stampId;
	}

	public String getStampTime() {
		return stampTime;
	}

	public void setStampTime(String stampTime) {
		this.stampTime = stampTime;
	}

	public String getStampDes() {
		return stampDes;
	}

	public void setStampDes(String stampDes) {
		this.stampDes = stampDes;
	}

	public String getStampShare() {
		return stampShare;
	}

	public StamplePublishBean() {
		super();
	}

	@Override
	public String toString() {
		return "StamplePublishBean [stampId=" + stampId + ", stampValueId="
				+ stampValueId + ", stampTime=" + stampTime + ", stampDes="
				+ stampDes + ", stampShare=" + stampShare + ", stampPath="
				+ stampPath + ", stampPathId=" + stampPathId + ", stampType="
				+ stampType + ", isRead=" + isRead + ", isFromJpush="
				+ isFromJpush + "]";
	}

	/**
	 * Fills every field in the order given; saveMessageInfo relies on this order when it passes an
	 * empty stampId and an empty share link.
	 */
	public StamplePublishBean(String stampId, String stampValueId,
			String stampTime, String stampDes, String stampShare,
			String stampPath, String stampPathId, String stampType,
			boolean isRead, boolean isFromJpush) {
		super();
		this.stampId = stampId;
		this.stampValueId = stampValueId;
		this.stampTime = stampTime;
		this.stampDes = stampDes;
		this.stampShare = stampShare;
		this.stampPath = stampPath;
		this.stampPathId = stampPathId;
		this.stampType = stampType;
		this.isRead = isRead;
		this.isFromJpush = isFromJpush;
	}

	/**
	 * 处理评论回复的消息 返回一个boolean的Map，key 为 “isAboutXiangPianBao” 值为
	 * 
	 * "isAboutXiangPianBao" List集合 key为MESSAGE 值为String类型的结果
	 */
	public static HashMap<String, Object> getMessageFrom(Context context,
			String message) {
		String arraString = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		boolean isAboutXiangPianBao = false;
		// Only strings with a '|' after the first character are parsed; otherwise the map comes
		// back empty, so a caller's get("MESSAGE") yields null.
		if (message.indexOf("|") > 0) {
			String[] messArray = message.split("\\|");
			if (message != null && messArray.length > 0) {
				// Field 0 is the nickname, field 1 the numeric type code and field 3 the reply
				// text; a non-numeric code throws NumberFormatException.
				String nikeName = messArray[0];
				String type = messArray[1];
				int typeID = Integer.parseInt(type);
				String content = messArray[3];
				// Codes 1 to 10 fill a string resource with the nickname, and 12 uses field 3 as
				// it is; any other code leaves the text empty. For example, "nick|12|a|hi" gives
				// MESSAGE "hi" with the flag false.
				switch (typeID) {
				case 1:// 点赞
					arraString += String
							.format(context.getString(R.string.zan), nikeName);
					break;
				case 2:
					arraString += String.format(
							context.getString(R.string.love), nikeName);
					break;
				case 3:// 被屏蔽
					arraString += String.format(
							context.getString(R.string.screen), nikeName);
					break;
				case 4:// 被绑定成功
					// Codes 4 through 9 set the flag to true; all other codes keep it false.
					isAboutXiangPianBao = true;
					arraString += String.format(
							context.getString(R.string.bindSuccess), nikeName);
					break;
				case 5:
					isAboutXiangPianBao = true;
					arraString += String
							.format(context.getString(R.string.unbind),
									nikeName);
					break;
				case 6:// 被拒绝
					isAboutXiangPianBao = true;
					arraString += String.format(
							context.getString(R.string.refuse), nikeName);
					break;
				case 7:// 被取消
					isAboutXiangPianBao = true;
					arraString += String.format(
							context.getString(R.string.canclejurisdiction),
							nikeName);
					break;
				case 8:// 提醒加入
					isAboutXiangPianBao = true;
					arraString += String.format(
							context.getString(R.string.urge), nikeName);
					break;
				case 9:// 允许加入
					isAboutXiangPianBao = true;
					arraString += String.format(
							context.getString(R.string.canjurisdiction),
							nikeName);
					break;
				case 10:// 特别关注
					isAboutXiangPianBao = false;
					arraString += String.format(
							context.getString(R.string.caution), nikeName);
					break;
				case 12:// 回复
					arraString += content;
					break;

				}

			}
			// Both keys are set even when the code matched no case.
			map.put("isAboutXiangPianBao", isAboutXiangPianBao);
			map.put("MESSAGE", arraString);
		}
		return map;
	}

	/**
	 * 保存消息 记录
	 * 
	 * @param messageValue
	 *            处理过的的Value
	 * 
	 */
	public static void saveMessageInfo(Context mContext, String message,
			String messageValue, boolean isFromJPush) {
		if (message.indexOf("|") > 0) {
			String[] messArray = message.split("\\|");
			if (message != null && messArray.length > 0) {
				String type = messArray[1];
				int typeID = Integer.parseInt(type);

				String time = "";
				// The timestamp in field 5 is used only when the string has at least seven fields;
				// with six or fewer fields, or an empty field 5, the current time from DateTools
				// is used instead.
				if (messArray.length > 6) {
					/**
					 * 服务器上的时间
					 */
					System.out.println("服务器上的时间");
					time = messArray[5];
				} else {

					time = DateTools.getInstance().getTime();
				}
				if (time.equals("")) {

					time = DateTools.getInstance().getTime();
				}

				// Field 4 is the referenced id; its stored path, path id and type are copied when
				// DBManager finds a record, and left as empty strings otherwise.
				String id = messArray[4];
				StamplePublishBean resutls = DBManager.getInstance(mContext)
						.getMessagePathAndType(id);
				List<StamplePublishBean> sList = new ArrayList<StamplePublishBean>();
				if (resutls != null) {
					// The new record's value id is the id with "0" appended, so "42" becomes
					// "420", and the record starts unread.
					sList.add(new StamplePublishBean("", id + "0", time,
							messageValue, "", resutls.getStampPath(), resutls
									.getStampPathId(), resutls.getStampType(),
							false, isFromJPush));

				} else {
					sList.add(new StamplePublishBean("", id + "0", time,
							messageValue, "", "", "", "", false, isFromJPush));

				}
				System.out.println(sList);
				// The record goes to the database as a one-element list.
				DBManager.getInstance(mContext).addStamplePublishBeanList(sList);
			}
		}
	}

	/**
	 * 
	 * 信息 进行存储
	 */
	public static void getMessageFromHttp(String result,
			Context mContext) {
		try {
			// Expects a JSON object whose DATA value is itself a JSON array of message strings; a
			// missing or empty DATA saves nothing.
			JSONObject object = new JSONObject(result);
			if (object.has("DATA")) {
				String data = object.getString("DATA");
				if (data != null && !data.equals("")) {
					JSONArray array = new JSONArray(data);
					for (int i = 0; i < array.length(); i++) {
						String itemString = array.getString(i);
						// Each item's display text is built first and then saved with isFromJPush
						// set to false.
						HashMap<String, Object> map = getMessageFrom(mContext,
								itemString);
						/**
						 * 保存消息
						 */
						StamplePublishBean.saveMessageInfo(mContext,
								itemString, (String) map.get("MESSAGE"), false);
					}
				}
			}
		} catch (JSONException e) {
			// A parse error is only logged; items saved before it stay saved.
			e.printStackTrace();
		}

	}

}
