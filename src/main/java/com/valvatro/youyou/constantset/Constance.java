/*
 * Gives the app lists of setting labels, start pictures and photo display options, read from
 * Android string and string-array resources. getInstance creates the single instance and keeps the
 * Context that every getter later reads resources through, so getInstance must be called before
 * any getter. Each list getter copies its resource array into a new ArrayList on every call, so a
 * caller may change the returned list without affecting other callers.
 */
package com.valvatro.youyou.constantset;

import android.content.Context;

import com.valvatro.youyou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Constance {
	private static Map<String,List<String>> likeAndExce;
	public static final String WDXCPATH = "WDXC";
	public static final String WDXCVideoPATH = "WDXCVideo";
	public static Constance constance;
	private static Context mContext;
	private Constance(){
		
	}
	
	/**
	 * 返回单例模式的常量清单类对象
	 */
	public static Constance getInstance(Context context) {
		// Only the first call stores its Context. Later calls return the same object and ignore
		// the context they pass in.
		if (constance == null) {
			mContext=context;
			constance = new Constance();
			
		}
		return constance;
	}
	
	/**
	 * Returns a String array taken straight from resources, unlike the List getters below.
	 */
	public String[] getSetting(){
		return mContext.getResources().getStringArray(R.array.appSetting);
	}
	public ArrayList<String> getStartPic(){
		String [] dataTwo=mContext.getResources().getStringArray(R.array.settingStartPicResurce);
		ArrayList<String> aDate=new ArrayList<String>();
		for (int i = 0; i < dataTwo.length; i++) {
			aDate.add(dataTwo[i]);
		}
		return aDate;
	}
	public String[] getPhotoSetting(){
		return mContext.getResources().getStringArray(R.array.photoSetting);
	}
	public String[] getPhotoUnSetting(){
		return mContext.getResources().getStringArray(R.array.photoUnSetting);
	}
	/**
	 * Builds a two-entry list in a fixed order: the goodintroduce string first, then Comintroduce.
	 */
	public List<String>  GetAbortTitle(){
		List<String> ltsGetAbortTitle=new ArrayList<String>();
		ltsGetAbortTitle.add(mContext.getResources().getString(R.string.goodintroduce));
		ltsGetAbortTitle.add(mContext.getResources().getString(R.string.Comintroduce));
		return ltsGetAbortTitle;
	}
	public List<String>  GetPhotoShowStype(){
		List<String> ltsGetAbortTitle=new ArrayList<String>();
		String[] photoShowStype=mContext.getResources().getStringArray(R.array.setting_display_style);
		for (int i = 0; i < photoShowStype.length; i++) {
			ltsGetAbortTitle.add(photoShowStype[i]);
		}
		return ltsGetAbortTitle;
	}
	public List<String>  GetPhotoShowEffect(){
		List<String> ltsGetAbortTitle=new ArrayList<String>();
		String[] photoShowStype=mContext.getResources().getStringArray(R.array.photoAni);
		for (int i = 0; i < photoShowStype.length; i++) {
			ltsGetAbortTitle.add(photoShowStype[i]);
		}
		return ltsGetAbortTitle;
	}	
	public List<String>  GetPhotoShowRect(){
		List<String> ltsGetAbortTitle=new ArrayList<String>();
		String[] photoShowStype=mContext.getResources().getStringArray(R.array.photoStyle);
		for (int i = 0; i < photoShowStype.length; i++) {
			ltsGetAbortTitle.add(photoShowStype[i]);
		}
		return ltsGetAbortTitle;
	}
	

}
