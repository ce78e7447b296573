/*
 * Shows or hides the share buttons of a list item and shares the item's image and description
 * through the share library. A single shared instance keeps the context from the last getInstance
 * call. initThirdPlat looks up three platforms by name among those from OtherPlateLogin, hides the
 * row of any that is not found, and gives each found button a click that builds a OnekeyShare
 * request in share and sends it to that platform.
 */
package com.valvatro.otherplat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;

import java.util.HashMap;

/**
 * 消息列表每一项的第三方分享栏：显示可用的平台，点击分享该项的图片和描述
 */
public class InitThirdPlat
{
	private static InitThirdPlat initThirdPlat = null;
	private Context mContext;

	private InitThirdPlat()
	{
	}

	public static InitThirdPlat getInstance(Context context)
	{
		if (initThirdPlat == null)
		{
			initThirdPlat = new InitThirdPlat();
		}
		// The stored context is replaced on every call, so it belongs to whichever caller asked
		// last.
		initThirdPlat.mContext = context;
		return initThirdPlat;
	}

	/**
	 * 初始化一项的分享按钮
	 */
	public void initThirdPlat(int position, long itemId, StamplePublishBean bean, ImageView sinaView, ImageView renrenView, ImageView wechatView,
			LinearLayout sinaLin, LinearLayout renrenLin, LinearLayout wechatLin)
	{
		// Called before the platform list is read below.
		OtherPlateLogin.getinstance(mContext);
		initPlat("SinaWeibo", bean, sinaView, sinaLin);
		initPlat("Renren", bean, renrenView, renrenLin);
		initPlat("Wechat", bean, wechatView, wechatLin);
	}

	private void initPlat(String name, final StamplePublishBean bean, ImageView view, LinearLayout lin)
	{
		Platform plat = null;
		// There is no break, so if two platforms had the same name the last one would win.
		for (Platform p : OtherPlateLogin.getPlatforms())
		{
			if (p.getName().equals(name))
				plat = p;
		}
		if (plat == null)
		{
			// 没有该平台则不显示
			lin.setVisibility(View.GONE);
			// Clearing the listener leaves the view without a share action from an earlier call.
			view.setOnClickListener(null);
			return;
		}
		lin.setVisibility(View.VISIBLE);
		// Final copy for use inside the click listener.
		final Platform sharePlat = plat;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// the share opens on the screen that shows this item, not on the last one that asked for the helper
				mContext = v.getContext();
				share(sharePlat, bean);
			}
		});
	}

	/** 分享图片和描述到平台 */
	private void share(Platform plat, StamplePublishBean bean)
	{
		String text = bean.getStampDes();
		// A null or empty description falls back to the share title string.
		if (text == null || text.equals(""))
			text = mContext.getString(R.string.shareTitle);
		OnekeyShare oks = new OnekeyShare(mContext);
		oks.setNotification(R.drawable.icon96_09, mContext.getString(R.string.app_name));
		oks.setTitle(mContext.getString(R.string.shareTitle));
		oks.setTitleUrl("http://www.photoalbum.example/welcome.faces");
		oks.setText(text);
		oks.setImagePath(bean.getStampPath());
		oks.setUrl("http://www.photoalbum.example/welcome.faces");
		oks.setComment(mContext.getString(R.string.share));
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl("http://www.photoalbum.example/welcome.faces");
		oks.setVenueName(mContext.getString(R.string.app_name));
		oks.setSilent(false);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// The map holds only the chosen platform and its request, passed to share as the only
		// entry.
		HashMap<Platform, HashMap<String, Object>> editRes = new HashMap<Platform, HashMap<String, Object>>();
		editRes.put(plat, oks.getReqMap());
		oks.share(editRes);
	}
}
