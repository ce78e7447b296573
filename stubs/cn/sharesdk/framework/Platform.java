// Stand-in for ShareSDK's client (the SDK can't be had here): a social platform. Nobody signs in for
// real and nothing is sent anywhere: showUser() answers at once with a local stand-in account, share()
// answers that the share was done; both answers go to the listener the caller handed in.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private Context context;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();
	private HashMap<String, Object> shared;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** 是否关闭SSO授权；这里没有客户端可用，不起作用 */
	public void SSOSetting(boolean disabled) {
	}

	/** 授权（替身账号）后获取用户资料 */
	public void showUser(String account) {
		if (db.getToken().equals("")) {
			db.put(getName() + "-user", getName() + "-token-" + System.currentTimeMillis());
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("name", account == null ? db.getUserId() : account);
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** 分享：不发送到任何地方，直接回答完成 */
	public void share(HashMap<String, Object> params) {
		shared = new HashMap<String, Object>(params);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params));
		}
	}

	/** What was last handed to share() (for the tests: the stand-in sends nothing). */
	public HashMap<String, Object> getShared() {
		return shared;
	}
}
