// Stand-in for ShareSDK's client (the SDK can't be had here): the Renren platform, see Platform.
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {
	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
