/*
 * Mutable holder pairing a path string with a list of AlbmChildBean entries; the getter returns
 * the stored list itself, so a caller who edits that list changes this object's contents.
 */
package com.valvatro.youyou.models;

import java.util.ArrayList;

public class AlbmBean {

	private String path ;
	private ArrayList<AlbmChildBean> childLit ;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public ArrayList<AlbmChildBean> getChildLit() {
		return childLit;
	}
	public void setChildLit(ArrayList<AlbmChildBean> childLit) {
		this.childLit = childLit;
	}
	
	public AlbmBean(String path, ArrayList<AlbmChildBean> childLit) {
		super();
		this.path = path;
		this.childLit = childLit;
	}
	
	
}
