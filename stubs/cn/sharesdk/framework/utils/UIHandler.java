// Stand-in for ShareSDK's client (the SDK can't be had here): hands a message to a callback
// on the main thread, as the SDK's UIHandler does.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
