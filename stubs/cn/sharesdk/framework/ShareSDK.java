// Stand-in for ShareSDK's client (the SDK can't be had here): initSDK does nothing, the platform
// list holds the two platforms the app uses, Sina Weibo and Renren.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {
	private static Platform[] platforms;

	public static void initSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		if (platforms == null) {
			Context app = context.getApplicationContext();
			platforms = new Platform[] { new SinaWeibo(app), new Renren(app) };
		}
		return platforms;
	}
}
