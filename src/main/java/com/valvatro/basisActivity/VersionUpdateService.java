/*
 * Background service that asks for the latest app version when the device is online, and makes no
 * request when offline. If the reply contains SUCCESS, its DATA field is parsed as a second JSON
 * object. When the reply mentions an address, that address is broadcast on the versionAction
 * action in the VERSIONADDRESS extra, the same extra VersionUpdateActivity reads. Parse errors are
 * printed, and nothing is sent.
 */
package com.valvatro.basisActivity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.valvatro.youyou.models.VersionBean;
import com.valvatro.youyou.tools.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateService extends IntentService {
	private Context mContext;
	private PackageInfo info;

	public VersionUpdateService() {
		super("");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		mContext = getApplicationContext();
		if(ConnectionUtils.getInstance(getApplicationContext()).isConnected()){
			VersionBean.versionUpdate(mContext, new VersionBean.IonDataCallBack() {
				@Override
				public void callBcak(String result) {
					if(result.indexOf("SUCCESS")>= 0){
						try {
							JSONObject object = new JSONObject(result);
							String data = object.getString("DATA");
							// This check searches the whole reply text, not just the DATA object.
							if(result.indexOf("address")>= 0){
								JSONObject dataObject = new JSONObject(data);
								Intent msgIntent = new Intent("com.valvatro.jpush.AboutXiangPianBaoReceiver.versionAction");
								msgIntent.putExtra("VERSIONADDRESS", dataObject.getString("address"));
								sendBroadcast(msgIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
	}
}
