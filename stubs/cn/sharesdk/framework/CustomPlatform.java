// Stand-in for ShareSDK's client (the SDK can't be had here): a platform defined by the app itself;
// the stand-in lists none, the type is there for the app's instanceof test.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class CustomPlatform extends Platform {
	protected CustomPlatform(Context context) {
		super(context);
	}
}
