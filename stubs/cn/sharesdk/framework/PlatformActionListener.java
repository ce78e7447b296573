// Stand-in for ShareSDK's client (the SDK can't be had here): the listener through which a platform
// answers an authorise, user-info or share call.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
