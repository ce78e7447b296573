/*
 * Reports whether the device has a connected Wi-Fi or mobile network, through one shared instance
 * that holds the system ConnectivityManager fetched when it is first created.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * 检查网络连接；
 */
public class ConnectionUtils {
	private ConnectivityManager connectivityManager;

	private static ConnectionUtils instance;

	private static Context mContext;

	private ConnectionUtils(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The instance is built from the first caller's context; contexts passed to later calls are
	 * never used.
	 */
	public static ConnectionUtils getInstance(Context context) {
		if (null == instance) {
			mContext = context;
			instance = new ConnectionUtils(context);
		}

		return instance;
	}

	/**
	 * Only the Wi-Fi and mobile network types are checked; any other network type is not counted
	 * as a connection.
	 */
	public boolean isConnected() {
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a given network type return null for it
		return (wifiInfo != null && wifiInfo.isConnected())
				|| (mobileInfo != null && mobileInfo.isConnected());
	};

}
