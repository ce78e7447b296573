// Stand-in for ShareSDK's onekeyshare (the SDK can't be had here): the customising callback the app
// hands in; it keeps a Sina Weibo text within Weibo's 140 characters.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	@Override
	public void onShare(Platform platform, HashMap<String, Object> paramsToShare) {
		String text = (String) paramsToShare.get("text");
		if ("SinaWeibo".equals(platform.getName()) && text != null && text.length() > 140) {
			paramsToShare.put("text", text.substring(0, 140));
		}
	}
}
