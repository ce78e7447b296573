/*
 * Holds a media path and its type string; both are set once in the constructor and only read
 * afterwards.
 */
package com.valvatro.youyou.models;

/**
 * 相册中的一项：路径与类型(PICTURE/VIDEO)
 */
public class AlbmChildBean {

	private String path;

	private String type;

	public AlbmChildBean(String path, String type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
}
