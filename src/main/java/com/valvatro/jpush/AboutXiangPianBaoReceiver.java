/*
 * Turns two custom broadcasts into screens, but only while one of two activities reports being in
 * the foreground; otherwise the broadcast is dropped. The received intent itself is redirected
 * with setClass, so every extra it carried reaches the started activity: push text goes to the
 * message dialog and the version extra to the update screen.
 */
package com.valvatro.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.VersionUpdateActivity;
import com.valvatro.picturedarling.NavigateActivity;

/**
 * 
 * @Title: AboutXiangPianBaoReceiver.java 
 * @Description:关于相片宝服务器推送下来的广播信息
 */
public class AboutXiangPianBaoReceiver extends BroadcastReceiver {
	public static final String JPUSHACTION = "com.valvatro.jpush."+"AboutXiangPianBaoReceiver."+"jpushAction";
	public static final String VersionACTION = "com.valvatro.jpush."+"AboutXiangPianBaoReceiver."+"versionAction";
	public static final String KEY_MESSAGE = "message";
	
	
	public void onReceive(Context context, Intent intent) {
		
		if(BasisParentActivity.isForeground||NavigateActivity.isForeground)
		{
			if(intent.getAction().equals(JPUSHACTION))
			{
				String messageInfo = intent.getExtras().getString(KEY_MESSAGE);
				intent.putExtra("KEY_MESSAGE", messageInfo);

				intent.setClass(context, AboutXPBDialogActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else if(intent.getAction().equals(VersionACTION)){
				String messageInfo = intent.getExtras().getString("VERSIONADDRESS");
				intent.putExtra("VERSIONADDRESS", messageInfo);
				intent.setClass(context, VersionUpdateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
