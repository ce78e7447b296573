/*
 * Builds the capture screen's auto-share popup: a switch that also dims the auto button, the
 * photo-treasure list drawn by PhotoTreasureBean, and toggles for the SinaWeibo and Renren views.
 * Platform choices live in two static maps keyed by view id, so they outlive each popup and
 * callers read them through the static getters. A map passed to getInatance replaces the selection
 * map. Each getInatance call builds a new popup and replaces the stored instance.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.valvatro.customView.RotateImageView;
import com.valvatro.otherplat.OtherPlateLogin;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;

import java.util.HashMap;

/**
 * 拍照界面的“自动分享”弹出窗口：开关、要发送的相片宝、要分享的第三方平台
 */
public class PublisAutoWindows implements View.OnClickListener {

	/**
	 * Last instance built; getInatance always builds a fresh one and never returns an earlier one.
	 */
	private static PublisAutoWindows publisAutoWindows;
	// 第三方平台是否选中，key为平台控件的id
	private static HashMap<Integer, Boolean> hasOnClickmap = new HashMap<Integer, Boolean>();
	// 第三方平台，key为平台控件的id
	private static HashMap<Integer, Platform> hasPlatformmap = new HashMap<Integer, Platform>();

	private Activity mActivity;
	private RotateImageView riCameraAuto;
	private PopupWindow pWindows;
	private boolean isShareAuto;
	private PhotoTreasureBean photoBean;

	public static PublisAutoWindows getInatance(Activity activity, RotateImageView riCameraAuto,
			boolean isAuto, HashMap<Integer, Boolean> onClickmap) {
		publisAutoWindows = new PublisAutoWindows(activity, riCameraAuto, isAuto, onClickmap);
		return publisAutoWindows;
	}

	private PublisAutoWindows(Activity activity, RotateImageView riCameraAuto, boolean isAuto,
			HashMap<Integer, Boolean> onClickmap) {
		this.mActivity = activity;
		this.riCameraAuto = riCameraAuto;
		this.isShareAuto = isAuto;
		// Null keeps the current static map, so earlier choices carry over to the new popup.
		if (onClickmap != null) {
			hasOnClickmap = onClickmap;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.publish_auto_layout, null);

		CheckBox cbAuto = (CheckBox) view.findViewById(R.id.autoShare);
		cbAuto.setChecked(isShareAuto);
		cbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isShareAuto = isChecked;
				showAutoState();
			}
		});
		showAutoState();

		// 已绑定的相片宝
		photoBean = PhotoTreasureBean.getInstance(activity);
		photoBean.initDalingView((LinearLayout) view.findViewById(R.id.hunnyListShow));

		// 第三方平台
		OtherPlateLogin.getinstance(activity);
		// Only platforms named SinaWeibo or Renren get a view id; any other platform is ignored.
		for (Platform p : OtherPlateLogin.getPlatforms()) {
			if ("SinaWeibo".equals(p.getName())) {
				hasPlatformmap.put(R.id.iv_weibo, p);
			} else if ("Renren".equals(p.getName())) {
				hasPlatformmap.put(R.id.iv_renren, p);
			}
		}
		initPlatView((TextView) view.findViewById(R.id.iv_weibo));
		initPlatView((TextView) view.findViewById(R.id.iv_renren));

		// Focusable popup with a transparent background, so a touch outside it closes it.
		pWindows = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pWindows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pWindows.setOutsideTouchable(true);
	}

	private void initPlatView(TextView tv) {
		// New ids start unselected; existing entries keep their value.
		if (!hasOnClickmap.containsKey(tv.getId())) {
			hasOnClickmap.put(tv.getId(), false);
		}
		showPlatState(tv);
		tv.setOnClickListener(this);
	}

	private void showPlatState(TextView tv) {
		if (hasOnClickmap.get(tv.getId())) {
			tv.setBackgroundResource(R.drawable.xiangpianbao_select);
			tv.setTextColor(Color.WHITE);
		} else {
			tv.setBackgroundResource(R.drawable.xiangpianbao_unselect);
			tv.setTextColor(Color.BLACK);
		}
	}

	// 自动分享关闭时按钮变暗
	private void showAutoState() {
		// 255 is fully opaque, 120 about half.
		riCameraAuto.setAlpha(isShareAuto ? 255 : 120);
	}

	@Override
	public void onClick(View v) {
		// 没有该平台时不能选择
		if (!hasPlatformmap.containsKey(v.getId())) {
			return;
		}
		// Flips the stored flag for this view id and redraws it; initPlatView has already added an
		// entry for both ids.
		hasOnClickmap.put(v.getId(), !hasOnClickmap.get(v.getId()));
		showPlatState((TextView) v);
	}

	public PopupWindow getpWindows() {
		return pWindows;
	}

	public boolean getIsShareAuto() {
		return isShareAuto;
	}

	public static HashMap<Integer, Boolean> getHasOnClickmap() {
		return hasOnClickmap;
	}

	public static HashMap<Integer, Platform> getHasPlatformmap() {
		return hasPlatformmap;
	}

	/**
	 * The selected photo-treasure views and beans come straight from PhotoTreasureBean.
	 */
	public HashMap<Integer, TextView> getHasSelectText() {
		return photoBean.getHasSelectText();
	}

	public HashMap<Integer, PhotoTreasureBean> getHasSelectDaling() {
		return photoBean.getHasSelectDaling();
	}
}
