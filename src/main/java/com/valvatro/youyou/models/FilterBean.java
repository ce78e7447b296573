/*
 * Holds a menu entry's name, path, value and icon id. The three-argument constructor passes icon
 * id 0. Only the name and icon id have getters.
 */
package com.valvatro.youyou.models;

/**
 * 图片编辑菜单项：名称、图标
 */
public class FilterBean {
	private String name;
	private String path;
	private String value;
	private int pathId;// 图标资源id，0表示使用默认图标

	public FilterBean(String name, String path, String value) {
		this(name, path, value, 0);
	}

	public FilterBean(String name, String path, String value, int pathId) {
		this.name = name;
		this.path = path;
		this.value = value;
		this.pathId = pathId;
	}

	public String getName() {
		return name;
	}

	public int getPathId() {
		return pathId;
	}
}
