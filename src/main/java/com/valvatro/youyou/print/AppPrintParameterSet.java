/*
 * Holds one shared print-order state: the chosen size, page and price text, plus photo selection
 * lists and a list of activities. Screens read and write it through getInstance, which creates it
 * on first use. The working selection comes from getHasSelectedPhotolists, setBake copies it into
 * a backup, clearThisSelect restores the working list from that backup, and clearSelect drops both
 * so the next getter starts empty.
 */
package com.valvatro.youyou.print;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 照片冲印参数设置
 */
public class AppPrintParameterSet {
	
	/**
	 * Stays null until the first getInstance call, then that one object is returned every time.
	 */
	private static AppPrintParameterSet maSet;
	
	//存储上次选择的所有
	public ArrayList<PrintPhotoBean> tempSelectedPhotolists;
	//存储上次选择的所有，和本次选择的所有
	public ArrayList<PrintPhotoBean> hasSelectedPhotolists;
	//存储上次选择的所有，和本次选择的所有
	public ArrayList<PrintPhotoBean> theLastSelectPhotolists;
	
	//选择的尺寸
	private PhotoSizeBean selectedSizeBean;
	
	//选择的内页纸
	private PhotoPageBean selectedPageBean;
	
	//选择的单价
	private String selectedpriceBean;
	
	//所有的activity
	ArrayList<Activity> allActivityList = new ArrayList<>();
	
	
	public static AppPrintParameterSet getInstance() {
		if(maSet == null) {
			maSet = new AppPrintParameterSet();
		}
		return maSet;
	}

	public String getSelectedpriceBean() {
		return selectedpriceBean;
	}


	public void setSelectedpriceBean(String selectedpriceBean) {
		this.selectedpriceBean = selectedpriceBean;
	}


	public PhotoPageBean getSelectedPageBean() {
		return selectedPageBean;
	}


	public void setSelectedPageBean(PhotoPageBean selectedPageBean) {
		this.selectedPageBean = selectedPageBean;
	}


	public PhotoSizeBean getSelectedSizeBean() {
		return selectedSizeBean;
	}


	public void setSelectedSizeBean(PhotoSizeBean selectedSizeBean) {
		this.selectedSizeBean = selectedSizeBean;
	}


	public ArrayList<PrintPhotoBean> getTheLastSelectedPhotolists() {
		// clearSelect never touches this list, so it keeps its contents across selection resets.
		if(theLastSelectPhotolists == null) {
			theLastSelectPhotolists = new ArrayList<>();
		}
		
		return theLastSelectPhotolists;
	}
	
	/**
	 * 获取本次的选择结果
	 */
	public ArrayList<PrintPhotoBean> getHasSelectedPhotolists() {
		if(hasSelectedPhotolists == null) {
			System.out.println("初始化==》》hasSelectedPhotolists");
			hasSelectedPhotolists = new ArrayList<>();
		}
		return hasSelectedPhotolists;
	}
	
	/**
	 * 清除本次的选择，并且将备份的集合再次填入
	 */
	public void clearThisSelect() {
		// The same list object is refilled rather than replaced, so callers already holding it see
		// the restored contents; with no backup it simply ends empty.
		getHasSelectedPhotolists().clear();
		if(tempSelectedPhotolists != null) {
			getHasSelectedPhotolists().addAll(tempSelectedPhotolists);
		}
	}
	
	/**
	 * 将这次操作的数据备份
	 */
	public void setBake(ArrayList<PrintPhotoBean> hasSelect) {
		if(tempSelectedPhotolists == null) {
			tempSelectedPhotolists = new ArrayList<>();
		}
		// Clearing first makes the backup mirror the given list exactly instead of accumulating
		// earlier backups.
		tempSelectedPhotolists.clear();
		tempSelectedPhotolists.addAll(hasSelect);
	}
	
	/**
	 * 清楚选择的对象，清除所有备份和本次的保存
	 */
	public void clearSelect() {
		if(hasSelectedPhotolists != null) {
			hasSelectedPhotolists.clear();
		}
		if(tempSelectedPhotolists != null) {
			tempSelectedPhotolists.clear();
		}
		// Nulling after clearing means callers holding the old lists see them empty, and the next
		// getter builds a fresh list.
		hasSelectedPhotolists = null;
		tempSelectedPhotolists = null;
	}


	public ArrayList<Activity> getAllActivityList() {
		return allActivityList;
	}
	
}
