// Stand-in for ShareSDK's onekeyshare (the SDK can't be had here): which platforms can sign a user in;
// of the stand-in's platforms, Sina Weibo and Renren both can.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class ShareCore {
	public static boolean canAuthorize(Context context, String platform) {
		return "SinaWeibo".equals(platform) || "Renren".equals(platform);
	}
}
