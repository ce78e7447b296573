/*
 * Wraps ShareSDK for third-party login and sharing behind one shared instance. getinstance
 * initialises the SDK, stores the context in a static field and, while the platform list is empty,
 * sorts the SDK's platforms into login and custom lists. otherLogin shows a progress dialog and
 * asks the chosen platform for user info. Its callbacks are re-posted through UIHandler to
 * handleMessage on the main thread, which toasts on failure or cancel and dismisses the dialog.
 * shareToThirdPlat picks one image, making a collage when several pictures are selected, and
 * passes OnekeyShare a map from each chosen platform to one request map.
 */
package com.valvatro.otherplat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.ShareCore;

import com.valvatro.youyou.R;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OtherPlateLogin implements PlatformActionListener, Handler.Callback
{
	/**
	 * Static and replaced on every getinstance call, so the latest caller's context is used for
	 * dialogs, toasts and image saving.
	 */
	private static Context mContext;
	private static OtherPlateLogin otherLogin = null;
	// 加载dialog
	private static ProgressDialog otherloginDialog;
	/**
	 * Passed to showUser when the chosen platform is SinaWeibo.
	 */
	public static final String SDK_SINAWEIBO_UID = "1000000001";
	public static final String SDK_TENCENTWEIBO_UID = "shareSDK";
	private String name;
	/**
	 * Filled by initData; otherLogin indexes into it by position.
	 */
	private static ArrayList<Platform> platforms = new ArrayList<Platform>();
	private static ArrayList<Platform> customPlatforms = new ArrayList<Platform>();

	public static ArrayList<Platform> getPlatforms()
	{
		return platforms;
	}

	public static ArrayList<Platform> getCustomPlatforms()
	{
		return customPlatforms;
	}

	public static void setCustomPlatforms(ArrayList<Platform> customPlatforms)
	{
		OtherPlateLogin.customPlatforms = customPlatforms;
	}

	public void setPlatforms(ArrayList<Platform> platforms)
	{
		OtherPlateLogin.platforms = platforms;
	}

	private OtherPlateLogin()
	{
	}

	public static OtherPlateLogin getinstance(Context context)
	{
		// Created lazily; later calls reuse the instance but still replace the context and
		// initialise the SDK again.
		if (otherLogin == null)
		{
			otherLogin = new OtherPlateLogin();
		}
		mContext = context;
		ShareSDK.initSDK(context);
		// Guards against adding the same platforms twice on repeated calls.
		if (getPlatforms().size() <= 0)
		{
			initData();
		}
		return otherLogin;
	}

	private static void initData()
	{
		Platform[] platformList = ShareSDK.getPlatformList(mContext);
		for (Platform p : platformList)
		{

			String name = p.getName();
			System.out.println("p.getName()-->>" + name);
			// Custom or non-authorizable platforms go to the custom list; among the rest, only
			// SinaWeibo and Renren are kept and all others are dropped.
			if (p instanceof CustomPlatform || !ShareCore.canAuthorize(p.getContext(), name))
			{
				customPlatforms.add(p);
			}
			else
			{
				if (name.equals("SinaWeibo") || name.equals("Renren"))
				{
					platforms.add(p);
				}
			}
		}
		if (platforms != null)
		{
			for (Platform me : platforms)
			{
				System.out.print("me.getName()" + me.getName() + "/t");
			}
		}
	}

	private String loginType;

	public void otherLogin(int position)
	{

		loginType = String.valueOf(position);
		otherloginDialog = new ProgressDialog(mContext);
		// 设置提示框的内容
		otherloginDialog.setMessage("正在为您跳转...");
		DialogShow();

		// Position follows the filtered order of platforms; an index outside the list throws
		// IndexOutOfBoundsException.
		Platform plat = platforms.get(position);
		name = plat.getName();
		plat.setPlatformActionListener(this);
		String account = null;
		if ("SinaWeibo".equals(name))
		{
			account = SDK_SINAWEIBO_UID;
		}
		else if ("TencentWeibo".equals(name))
		{
			account = SDK_TENCENTWEIBO_UID;
		}
		plat.SSOSetting(true);
		plat.showUser(account);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res)
	{
		// Success posts two messages: what=2 with the platform, then what=1 with the result map.
		// Each one reaches handleMessage and tries to dismiss the dialog, which the isShowing
		// check allows.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		msg.what = 2;
		UIHandler.sendMessage(msg, this);
		Message msg2 = new Message();
		msg2.what = 1;
		msg2.obj = res;
		UIHandler.sendMessage(msg2, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t)
	{
		t.printStackTrace();
		// 错误状态，进行相关处理
		Message msg = new Message();
		// arg1 carries the outcome, 2 for error and 3 for cancel; what stays 0, so handleMessage
		// treats it in its default branch.
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action)
	{
		// 取消登陆
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		String text = null;
		switch (msg.what)
		{
		case 1:
			System.out.println("第三方登陆信息" + msg.obj);
			HashMap<String, Object> values = (HashMap<String, Object>) msg.obj;
			// The result map is printed and then emptied.
			values.clear();
			break;
		case 2:
			Platform plat = (Platform) msg.obj;
			String userID = plat.getDb().getUserId();
			String token = plat.getDb().getToken();
			break;
		default:
			Platform platform = (Platform) msg.obj;
			String action = actionToString(msg.arg2);
			switch (msg.arg1)
			{
			case 2:
				// 失败
				text = "由于某种原因，" + platform.getName() + "登陆失败";
				showToast(text);
				break;
			case 3:
				// 取消
				text = "您取消了" + platform.getName() + "授权";
				showToast(text);
				break;
			default:
				break;
			}
		}
		// Every message path ends here, so success, error and cancel all close the dialog.
		DialogDismiss();
		return false;
	}

	/**
	 * Maps a Platform action code to its constant name; unknown codes give "UNKNOWN".
	 */
	public String actionToString(int action)
	{
		switch (action)
		{
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		default:
		{
			return "UNKNOWN";
		}
		}
	}

	public void DialogShow()
	{
		otherloginDialog.show();
	}

	public void DialogDismiss()
	{
		// Needs otherloginDialog to have been created by otherLogin first; the isShowing check
		// makes repeated calls harmless.
		if (otherloginDialog.isShowing())
			otherloginDialog.dismiss();
	}

	public void showToast(String str)
	{
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 分享到第三方
	 * 
	 * @param hasOnClickmap
	 * @param hasPlatformmap
	 * @param selectedPictures
	 */
	public void shareToThirdPlat(HashMap<Integer, Boolean> hasOnClickmap, HashMap<Integer, Platform> hasPlatformmap, ArrayList<SelectedBean> selectedPictures)
	{
		System.out.println("getmPicHasSelecct------" + selectedPictures.size());
		boolean canShare = false;
		// Sharing goes ahead only if at least one clicked entry is true.
		for (Map.Entry<Integer, Boolean> me : hasOnClickmap.entrySet())
		{
			if (me.getValue())
				canShare = true;
		}
		if (canShare)
		{
			String filePath = "";
			if (selectedPictures != null)
			{
				// Several pictures are merged into one bitmap, saved to a temp file and recycled;
				// a single picture's own path is used directly. If the bitmap is null, filePath
				// stays empty.
				if (selectedPictures.size() > 1)
				{
					// 获取拼版图片
					Bitmap bitmap = ImageUtils.getInstance(mContext).getPlateImage(selectedPictures);
					if (bitmap != null)
					{
						// 将图片持久化到本地
						String fileName = ImageUtils.getTempFileName();
						filePath = ImageUtils.getInstance(mContext).setBitmapToFile("wdxcimages", (Activity) mContext, fileName, bitmap);
						bitmap.recycle();
					}
				}
				else
				{
					filePath = selectedPictures.get(0).getPath();
				}
			}
			// Empties the caller's list after the image path has been chosen.
			selectedPictures.clear();
			OnekeyShare oks = new OnekeyShare(mContext);
			oks.setNotification(R.drawable.icon96_09, mContext.getResources().getString(R.string.app_name));
			oks.setTitle(mContext.getString(R.string.shareTitle));
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://www.photoalbum.example/welcome.faces");
			// text是分享文本
			oks.setText(mContext.getString(R.string.shareTitle));
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://www.photoalbum.example/welcome.faces");
			oks.setImagePath(filePath);
			oks.setUrl("http://www.photoalbum.example/welcome.faces");
			// comment是我对这条分享的评论
			oks.setComment(mContext.getResources().getString(R.string.share));
			// site是分享此内容的网站名称
			oks.setSite(mContext.getResources().getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.photoalbum.example/welcome.faces");
			// venueName是分享社区名称
			oks.setVenueName(mContext.getString(R.string.app_name));
			// 是否直接分享（true则简洁分享
			oks.setSilent(false);
			// 设置自定义的外部回调
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

			// The same request map object is put in for every selected platform.
			HashMap<String, Object> reqMap = oks.getReqMap();
			// 1. fake events map
			HashMap<Platform, HashMap<String, Object>> editRes = new HashMap<Platform, HashMap<String, Object>>();
			boolean selected = false;
			// 2. set select event into map
			System.out.println("======hasOnClickmap========" + hasOnClickmap.size());
			for (Map.Entry<Integer, Boolean> me : hasOnClickmap.entrySet())
			{
				if (me.getValue())
				{
					// Both branches add the platform with the shared request map; the Renren and
					// Weibo branch also logs the platform name.
					if (me.getKey() != R.id.iv_renren && me.getKey() != R.id.iv_weibo)
					{
						editRes.put(hasPlatformmap.get(me.getKey()), reqMap);
						selected = true;
					}
					else
					{
						editRes.put(hasPlatformmap.get(me.getKey()), reqMap);
						System.out.println("============" + hasPlatformmap.get(me.getKey()).getName());
						selected = true;
					}
				}
			}
			// 3. share events
			if (selected && oks != null)
			{
				// Runs only when at least one entry was added to editRes.
				oks.share(editRes);
			}
		}
	}
}
