package com.valvatro.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.downloadmessage.DownloadMessageActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.AppSettingBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;

import java.util.HashMap;

/**
 * 自定义接收器
 *
 */
public class MyReceiver extends BroadcastReceiver {
	public static final String KEY_MESSAGE = "message";
	private static final String TAG = "JPush";

	private boolean isAboutXiangPianBao = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras must not be null, because printBundle and every branch read the bundle without a
		// check.
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 保存信息到数据库
			processCustomMessage(context, bundle);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, and getString would return null for it.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	private void processCustomMessage(Context context, Bundle bundle) {
		System.out.println("根据情况设置推送显示类型");
		
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String title = bundle.getString(JPushInterface.EXTRA_EXTRA);
		HashMap<String, Object> showMap = StamplePublishBean.getMessageFrom(context, message);
		String showMessage = (String) showMap.get("MESSAGE");
		// The map must hold a Boolean under this key. A missing entry throws while unboxing.
		isAboutXiangPianBao =(Boolean)showMap.get("isAboutXiangPianBao");
		if(isAboutXiangPianBao)
		{
			PhotoTreasureBean.getInstance(context).loadPhotoInfo();
		}
		// 保存关于相片宝推送信息到数据库
		StamplePublishBean.saveMessageInfo(context, message, showMessage, true);

		// If no settings exist yet, a new AppSettingBean(true, true) is saved so later messages
		// read the same values.
		AppSettingBean aBean = DBManager.getInstance(context).getAppSettingInfo();
		if (aBean == null) {
			aBean = new AppSettingBean(true, true);
			DBManager.getInstance(context).SetAppSettingInfo(aBean);
		}
		
		// The message is saved before this point, so every screen that gets a refresh broadcast
		// can read it. The order is: the navigate screen (refresh or unread count), then the
		// download page, then any BasisParentActivity (dialog), then the background notification.
		if (NavigateActivity.isForeground) {

			if (DownloadMessageActivity.isForeground) {
				
				System.out.println("=====aaaaa=DownloadMessageActivity.isForeground===========");
				//发动一个通知触发下载消息页面刷新
				Intent msgIntent = new Intent(DownloadMessageActivity.HAS_NEWMESSAGE);
				// The package is set so that only this app receives the broadcast.
				msgIntent.setPackage(context.getPackageName());
				context.sendBroadcast(msgIntent);
			}
			else
			{
				System.out.println("======NavigateActivity.isForeground===========");
				//发动一个通知更新未读消息数
				Intent msgIntent = new Intent(NavigateActivity.MESSAGE_UNREAD_COUNT);
				msgIntent.setPackage(context.getPackageName());
				context.sendBroadcast(msgIntent);
			}
				
		} else {
			
			//判断下载消息消息页面是否已经打开
			if (DownloadMessageActivity.isForeground) {
				System.out.println("====bbbbb==DownloadMessageActivity.isForeground===========");
				//发动一个通知触发下载消息页面刷新
				Intent msgIntent = new Intent(DownloadMessageActivity.HAS_NEWMESSAGE);
				msgIntent.setPackage(context.getPackageName());
				context.sendBroadcast(msgIntent);
				
			}else if(BasisParentActivity.isForeground)//判断某个子类activit是否打开
			{
				System.out.println("========BasisParentActivity.isForeground========");
				//发动通知弹出自定义dialog，显示服务器端推送下来的消息
				ToastDialogAboutXIangPianbao(context, showMessage, title);
			
			}else {
				System.out.println("====退出了程序=========");
				//退出程序于后台运行时
				// 判断是否需要消息提醒
				if (aBean.isMessageRemind()) {
					showNotification(context, showMessage, aBean.isNotificationSounds());
				}
				
			}
			
		}
	}

	
	/**
	 * The dialog broadcast goes out only for XiangPianBao messages. The flag is then cleared so
	 * the next message starts from false.
	 */
	private void ToastDialogAboutXIangPianbao(Context context,String message,String title )
	{
		//判断推送类型，只有关于相片宝的推送才弹出对话框
		if(isAboutXiangPianBao)
		{
			//发动一个通知显示推送信息
			Intent msgIntent = new Intent(AboutXiangPianBaoReceiver.JPUSHACTION);
			msgIntent.putExtra(KEY_MESSAGE, message);
			msgIntent.setPackage(context.getPackageName());
			context.sendBroadcast(msgIntent);
			isAboutXiangPianBao = false;
		}
	}

	// 显示 notification
	private void showNotification(Context mContext,String showMessage,boolean sound) {
		int icon = R.drawable.icon96_09;
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = showMessage;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		System.out.println("==================>>>"+hour);
		//是否发出声音和震动
		if(sound && (hour<22)&&(hour>8)){
			notification.defaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND;
		}
		
		notification.ledARGB=Color.BLUE;
		notification.ledOnMS=5000;
		CharSequence contentTitle = showMessage;//标题
		CharSequence contentText = "";//内容
		Intent notificationIntent = new Intent(mContext, DownloadMessageActivity.class);
		// Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be used only once.
		PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentItent);
		// Every notification uses id 0, so a new message replaces the one already shown.
		// FLAG_ONLY_ALERT_ONCE keeps such a replacement from alerting again.
		notificationManager.notify(0, notification);
	}
}
