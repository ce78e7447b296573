/*
 * Holds values shared across the app, in two kinds of field. The static fields can be read and
 * overwritten by any code. The string fields of the lazily created single instance are service
 * request addresses, each built at construction by appending an endpoint name to URLPATH. Most
 * addresses end in "?" so that callers can append query parameters, while ADDRESS has no "?".
 */
package com.valvatro.youyou.constantset;

public class ConstantSet {
	/**
	 * These start as 0, 20 and null until other code assigns them. Because they are static, a
	 * change is seen everywhere.
	 */
	public static int dstPort = 0;
	public static float textSize=20;
	public static String weather;
	public static String dstName;
	public static String PMvalue;
	/**
	 * Instance initializers run top to bottom, so this field must stay declared above the address
	 * fields that concatenate it.
	 */
	private String URLPATH="http://photoframe-api.example/";
	/**
	 * 获取相像框设置
	 */
	public String getPhoteFrameSet=URLPATH+"/getPhoteFrameSet.do?";
	/**
	 * 更新相框的解绑
	 */
	public String appUpdatePhotoFrameUnbound=URLPATH+"/appUpdatePhotoFrameUnbound.do?";
	/**
	 * 更新设置信息
	 */
	public String appUpdateSet=URLPATH+"/appUpdateSet.do?";
	/**
	 * 添加相框的绑定
	 */
	public String addPhotoFrame=URLPATH+"/addPhotoFrame.do?";
	/**
	 * 获取相框列表
	 */
	public String getPhotoFrameList=URLPATH+"/getPhotoFrameList.do?";
	/**
	 * 邮票列表接口
	 */
	public String stamplePublish=URLPATH+"/stamplePublish.do?";
	/**
	 * 邮票状态接口
	 */
	public String stampleStateEdit=URLPATH+"/stampleStateEdit.do?";
	/**
	 * 相框是否绑定接口
	 */
	public String photoFrameIsBind=URLPATH+"/photoFrameIsBind.do?";
	/**
	 * 消息列表获取接口
	 */
	public String appGetMassage=URLPATH+"/appGetMassage.do?";
	/**
	 * 个人信息接口
	 */
	public String userProfile=URLPATH+"/userProfile.do?";
	/**
	 * 个人信息编辑接口
	 */
	public String getInformation=URLPATH+"/getInformation.do?";
	/**
	 * 侵权投诉接口
	 */
	public String updateIsInvade=URLPATH+"/updateIsInvade.do?";
	/**
	 * 用户意见提交接口
	 */
	public String suggest=URLPATH+"/suggest.do?";
	/**
	 * 软件版本接口
	 */
	public String getVersion=URLPATH+"/getVersion.do?";
	/**
	 * 绑定经销商
	 */
	public String thirdBound=URLPATH+"/thirdBound.do?";
	/**
	 * 解绑定
	 */
	public String thirdUnbound=URLPATH+"/thirdUnbound.do?";
	
	/**
	 * 获取地址
	 */
	public String ADDRESS=URLPATH+"/getAddress.do";
	/**
	 * 获取订单
	 */
	public String GETORDER=URLPATH+"/order.do?";
	
	private static ConstantSet constantSet;

	/**
	 * 获取常量清单的单例模式
	 */
	public static ConstantSet getInstance() {
		// Created on the first call and then reused. Its address fields are public and not final,
		// so a change to one is seen by every later caller.
		if (constantSet == null) {
			constantSet = new ConstantSet();
		}
		return constantSet;
	}

}
