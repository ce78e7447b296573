/*
 * Holds one pending send as a plain mutable record: two lists of paths, a list of photo beans, a
 * list of text, an int send state, a type string and an int _id. There is no logic beyond getters,
 * setters and toString. Setters and constructors keep the caller's list objects rather than
 * copies, so later changes to those lists show through the bean. The two full constructors differ
 * only in whether _id is set.
 */
package com.valvatro.youyou.models;

import java.util.ArrayList;

/**
 * 临时信息Bean
 * 
 * 
 */
public class TempSendInfoBean {
	/**
	 * _id stays 0 unless it is set through set_id or the seven-argument constructor.
	 */
	private int _id;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	private ArrayList<String> path;
	/**
	 * 图片序列号
	 */
	private ArrayList<String> tempPath;
	/**
	 * 发送状态,-1发送的是 暂存区,0代表正在发送,发送状态,1代表发送成功
	 */
	private int sendState;
	/**
	 * 图片的Bean
	 */
	private ArrayList<PhotoTreasureBean> PhotoTreasureBeans;
	/**
	 * 文本的内容
	 */
	private ArrayList<String> text;
	/**
	 * 类型，界面的类型 0 ,1 ,-1
	 */
	private String type;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * All lists start null and sendState starts 0, so a fresh bean reads as state 0 until a setter
	 * changes it.
	 */
	public TempSendInfoBean() {
		super();
	}

	public ArrayList<String> getPath() {
		return path;
	}

	public void setPath(ArrayList<String> path) {
		this.path = path;
	}

	public ArrayList<String> getTempPath() {
		return tempPath;
	}

	public void setTempPath(ArrayList<String> tempPath) {
		this.tempPath = tempPath;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public ArrayList<PhotoTreasureBean> getPhotoTreasureBeans() {
		return PhotoTreasureBeans;
	}

	public void setPhotoTreasureBeans(
			ArrayList<PhotoTreasureBean> photoTreasureBeans) {
		// The field name starts with a capital letter and differs from the parameter only in case,
		// so no this. prefix is needed.
		PhotoTreasureBeans = photoTreasureBeans;
	}

	public ArrayList<String> getText() {
		return text;
	}

	public void setText(ArrayList<String> text) {
		this.text = text;
	}

	/**
	 * This constructor leaves _id at 0, so callers that need an identity must use the other
	 * constructor or set_id.
	 */
	public TempSendInfoBean(ArrayList<String> path,
			ArrayList<String> tempPath, int sendState,
			ArrayList<PhotoTreasureBean> photoTreasureBeans,
			ArrayList<String> text, String type) {
		super();
		this.path = path;
		this.tempPath = tempPath;
		this.sendState = sendState;
		PhotoTreasureBeans = photoTreasureBeans;
		this.text = text;
		this.type = type;
	}

	public TempSendInfoBean(int _id, ArrayList<String> path,
			ArrayList<String> tempPath, int sendState,
			ArrayList<PhotoTreasureBean> photoTreasureBeans,
			ArrayList<String> text, String type) {
		super();
		this._id = _id;
		this.path = path;
		this.tempPath = tempPath;
		this.sendState = sendState;
		PhotoTreasureBeans = photoTreasureBeans;
		this.text = text;
		this.type = type;
	}

	/**
	 * The output leaves out _id, so two beans that differ only by id print the same.
	 */
	@Override
	public String toString() {
		return "TempSendInfoBean [path=" + path + ", tempPath=" + tempPath
				+ ", sendState=" + sendState + ", PhotoTreasureBeans="
				+ PhotoTreasureBeans + ", text=" + text + ", type=" + type
				+ "]";
	}

}
