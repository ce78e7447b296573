/*
 * A mutable record of one picked media item: path, checked flag, attached text and type. The
 * no-argument constructor leaves path null, text empty and type "PICTURE". The four-argument
 * constructor stores each value as given, including null. Type has no setter, so only a
 * constructor sets it.
 */
package com.valvatro.youyou.models;

/**
 * 选择的图片(或视频)：路径、是否选中、附带的文字、类型(PICTURE/VIDEO)
 */
public class SelectedBean {

	private String path;

	private boolean checked;

	private String text = "";

	private String type = "PICTURE";

	public SelectedBean() {
	}

	public SelectedBean(String path, boolean checked, String text, String type) {
		this.path = path;
		this.checked = checked;
		this.text = text;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "SelectedBean [path=" + path + ", checked=" + checked
				+ ", text=" + text + ", type=" + type + "]";
	}
}
