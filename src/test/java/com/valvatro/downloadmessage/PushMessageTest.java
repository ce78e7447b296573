package com.valvatro.downloadmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.appsetting.AppSettingActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.jpush.AboutXPBDialogActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.AppSettingBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/**
 * Pushes delivered through the JPush SDK's broadcast, checked in each place the user can be: on
 * the list, on another screen, or with the app in the background.
 */
public class PushMessageTest extends AppTest {
	private DBManager db;

	@Before
	public void setUpPhone() throws Exception {
		db = DBManager.getInstance(app);
	}

	/** JPush hands a custom message to the app: its receivers get the SDK's intent (category = the app's package). */
	private void push(String message) {
		// Delivered only to this app's own receivers; the idle lets them run before the test
		// asserts anything.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory(app.getPackageName());
		push.setPackage(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushIsSavedUnreadGrowsTheBadgeAndAFrameEventReloadsTheFrames() throws Exception {
		// the owner of frame 20140001 has accepted this phone: the server lists the frame, the phone doesn't yet
		ApiServer.bind(TestSupport.PHONE_ID, "小王", "20140001", "客厅");
		NavigateActivity home = TestSupport.launch();
		TextView badge = (TextView) home.findViewById(R.id.newCount);
		// This event is saved with the bindSuccess text and its time, and it makes the phone fetch
		// the frames the server already lists for it.
		push("客厅|4|0|客厅|5|2026-01-02 10:00:00|0");
		assertEquals("1", badge.getText().toString());
		StamplePublishBean saved = db.queryStamplePublish().get(0);
		assertEquals(app.getString(R.string.bindSuccess, "客厅"), saved.getStampDes());
		assertEquals("2026-01-02 10:00:00", saved.getStampTime());
		assertEquals(1, db.getUnReadStampCount());
		TestSupport.waitFor(() -> db.queryPhotoTreasureBean().size() == 1);
		assertEquals("20140001", db.queryPhotoTreasureBean().get(0).getUniqueNum());
	}

	@Test
	public void aPushShowsWhereverTheUserIs() throws Exception {
		ApiServer.addMessage(TestSupport.PHONE_ID, "小李|10|0|-|6|2026-01-01 10:00:00|0");
		NavigateActivity home = TestSupport.launch();
		// the message list in front (it has fetched the server's messages): the message shows at once
		ActivityController<DownloadMessageActivity> list = DownloadMessageActivityTest.openList(home);
		TestSupport.waitFor(() -> db.queryStamplePublish().size() == 1);
		// The list is in front, so the new message appears at the top without a refresh.
		push("小李|1|0|-|6|2026-01-03 10:00:00|0");
		DownloadMessageActivityTest.layOut(list.get());
		assertEquals(app.getString(R.string.zan, "小李"), DownloadMessageActivityTest.text(DownloadMessageActivityTest.rows(list.get()).get(0)));
		DownloadMessageActivityTest.back(list, home);

		// another screen in front: a frame event opens a dialog over it, another message doesn't
		home.findViewById(R.id.setting).performClick();
		new Instrumentation().callActivityOnPause(home);
		ActivityController<AppSettingActivity> setting = Robolectric
				.buildActivity(AppSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		new Instrumentation().callActivityOnStop(home);
		push("小李|1|0|-|6|2026-01-03 11:00:00|0");
		// A plain message while another screen is in front starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		push("客厅|5|0|客厅|5|2026-01-03 12:00:00|0");
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutXPBDialogActivity.class.getName(), dialog.getComponent().getClassName());
		Robolectric.buildActivity(AboutXPBDialogActivity.class, dialog).setup();
		assertEquals(app.getString(R.string.unbind, "客厅"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// The frame event also tells the app that its frames changed, with the PHOTO_CHANGER
		// broadcast.
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> PhotoTreasureBean.PHOTO_CHANGER.equals(sent.getAction())));

		// the app in the background: a notification opens the message list
		setting.pause().stop();
		push("小李|2|0|-|6|2026-01-03 13:00:00|0");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.love, "小李"), shown.tickerText.toString());
		assertEquals(DownloadMessageActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// the three that came while the list was closed wait unread
		assertEquals(3, db.getUnReadStampCount());
	}

	@Test
	public void withRemindersOffAPushInTheBackgroundIsOnlySaved() throws Exception {
		// With this setting, and the app never launched, the push is saved unread but posts no
		// notification.
		db.SetAppSettingInfo(new AppSettingBean(false, true));
		push("小李|2|0|-|6|2026-01-03 13:00:00|0");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(1, db.getUnReadStampCount());
	}
}
