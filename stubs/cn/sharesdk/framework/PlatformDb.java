// Stand-in for ShareSDK's client (the SDK can't be had here): a platform's stored account,
// the user id and token that the stand-in's sign-in gives; empty until then.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId = "";
	private String token = "";

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	void put(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}
}
