// Stand-in for ShareSDK's onekeyshare (the SDK can't be had here): lets the app change what is
// shared to one platform just before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, HashMap<String, Object> paramsToShare);
}
