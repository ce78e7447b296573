/*
 * A mutable record for one album folder, filled through setters: cover item path, folder name,
 * item count and type.
 */
package com.valvatro.youyou.models;

/**
 * 一个相册文件夹：名称、数量、第一张的路径与类型
 */
public class ImageBean {

	private String topImagePath;

	private String folderName;

	private int imageCounts;

	private String type;

	public ImageBean() {
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/** 排序用的文件夹名(不分大小写) */
	public String getFolderNameHide() {
		// A null name gives an empty string, so sorting on this value never throws, and
		// lowercasing makes "Camera" and "camera" sort together.
		return folderName == null ? "" : folderName.toLowerCase();
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
