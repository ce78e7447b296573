// Stand-in for ShareSDK's onekeyshare (the SDK can't be had here): collects what is to be shared and
// hands it to each chosen platform; nothing is sent anywhere. Each platform's answer comes back to this
// object's listener, which shows it as a notification with the icon and title given in setNotification().
package cn.sharesdk.onekeyshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare implements PlatformActionListener {
	private static int notifyId = 1;
	private Context context;
	private HashMap<String, Object> reqMap = new HashMap<String, Object>();
	private int notifyIcon;
	private String notifyTitle;
	private ShareContentCustomizeCallback customizeCallback;

	public OnekeyShare(Context context) {
		this.context = context;
	}

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		reqMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public void setImagePath(String imagePath) {
		reqMap.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		reqMap.put("url", url);
	}

	public void setComment(String comment) {
		reqMap.put("comment", comment);
	}

	public void setSite(String site) {
		reqMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		reqMap.put("venueName", venueName);
	}

	public void setSilent(boolean silent) {
		reqMap.put("silent", silent);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public HashMap<String, Object> getReqMap() {
		return reqMap;
	}

	/** 分享到每个选中的平台 */
	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
		for (Map.Entry<Platform, HashMap<String, Object>> me : shareData.entrySet()) {
			Platform plat = me.getKey();
			HashMap<String, Object> params = new HashMap<String, Object>(me.getValue());
			if (customizeCallback != null) {
				customizeCallback.onShare(plat, params);
			}
			plat.setPlatformActionListener(this);
			plat.share(params);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		showNotification(platform.getName() + " 分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		showNotification(platform.getName() + " 分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showNotification(platform.getName() + " 取消分享");
	}

	private void showNotification(String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context).setSmallIcon(notifyIcon)
				.setContentTitle(notifyTitle).setContentText(text).setTicker(text).setAutoCancel(true).build();
		nm.notify(notifyId++, notification);
	}
}
