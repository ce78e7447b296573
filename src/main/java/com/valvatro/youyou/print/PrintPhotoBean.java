/*
 * Holds one photo entry as plain mutable state: a path, a path identifier, a temporary path, a
 * count and a selection flag, each with its own getter and setter.
 */
package com.valvatro.youyou.print;

public class PrintPhotoBean {
	private String path;
	private String pathID;
	private String tempPath;
	private int count;
	private boolean isSelected;// 是否被选中

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathID() {
		return pathID;
	}

	public void setPathID(String pathID) {
		this.pathID = pathID;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Sets every field except tempPath, which stays null until setTempPath is called.
	 */
	public PrintPhotoBean(String path, String pathID, int count,
			boolean isSelected) {
		super();
		this.path = path;
		this.pathID = pathID;
		this.count = count;
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		// tempPath is left out of this text.
		return "PrintPhotoBean [path=" + path + ", pathID=" + pathID + ", count=" + count + ", isSelected="
				+ isSelected + "]";
	}
}
