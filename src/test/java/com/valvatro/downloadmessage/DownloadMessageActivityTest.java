/*
 * Exercises the message list screen end to end under Robolectric: each test seeds saved posts or
 * server messages, opens the list from the home screen's message tile, waits for the database to
 * settle, then lays the list out and reads its rows. setUpPhone writes a JPEG that carries an
 * extra metadata segment to app storage and stores one picture post naming it, so every test
 * starts with that row. openList and back replay the lifecycle calls of a real switch between home
 * and list, in that order. layOut must run after the data changes, because rows exist as children
 * only once the list is measured. The last test also calls the date helpers directly.
 */
package com.valvatro.downloadmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Instrumentation;

import cn.sharesdk.framework.Platform;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.customView.XListView;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.otherplat.OtherPlateLogin;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.DateTools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class DownloadMessageActivityTest extends AppTest {
	/** A picture the user sent to the frame "客厅" (its temp file's name is the post's value id). */
	private static final String POST_ID = "1400000000001";

	/**
	 * Obtained through getInstance(app); the tests read back through it what the screen stores,
	 * and the waits poll it.
	 */
	private DBManager db;
	/**
	 * The JPEG written in setup; its path is stored in the post and later expected as the shared
	 * imagePath.
	 */
	private File picture;

	@Before
	public void setUpPhone() throws Exception {
		db = DBManager.getInstance(app);
		picture = new File(app.getFilesDir(), "sea.jpg");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Encodes a blank image 64 wide and 48 high, so only a quarter turn makes the width 48 in
		// the later checks.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// a 64x48 photo taken with the phone turned: its EXIF says "rotate 90" (orientation 6)
		byte[] exif = { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
				0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
		byte[] body = jpeg.toByteArray();
		FileOutputStream out = new FileOutputStream(picture);
		// The first two bytes of the encoded JPEG are its start marker, and the extra segment goes
		// right after them, where JPEG readers look for metadata; the rest of the body follows
		// unchanged.
		out.write(body, 0, 2);
		out.write(exif);
		out.write(body, 2, body.length - 2);
		out.close();
		// The picture post goes straight into the database, so each test starts with one saved
		// row; that is why the waits for size 2 mean exactly one server message arrived.
		db.addStamplePublishBeanList(Arrays.asList(new StamplePublishBean("s1", POST_ID, "2026-01-01 10:00:00", "海边",
				"客厅", picture.getPath(), "", "PICTURE", true, false)));
	}

	/** Taps the home screen's message tile; the list comes in front of the home screen. */
	static ActivityController<DownloadMessageActivity> openList(NavigateActivity home) throws Exception {
		// Under Robolectric the click only records the intent; the list activity is built from it
		// by hand below.
		home.findViewById(R.id.message).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// Home pauses before the list is created and stops after it, the order Android uses when a
		// new activity covers the old one; setup() runs the list through create, start and resume.
		new Instrumentation().callActivityOnPause(home);
		ActivityController<DownloadMessageActivity> list = Robolectric.buildActivity(DownloadMessageActivity.class, next).setup();
		new Instrumentation().callActivityOnStop(home);
		// Drains main-looper work posted by these callbacks, so the caller sees its effects.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The list's back button: the list closes and the home screen comes back in front. */
	static void back(ActivityController<DownloadMessageActivity> list, NavigateActivity home) {
		list.get().findViewById(R.id.back_to).performClick();
		assertTrue(list.get().isFinishing());
		// Replays the return order: the list pauses, home restarts, then the list stops and is
		// destroyed.
		list.pause();
		new Instrumentation().callActivityOnRestart(home);
		list.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the list out again, as the next frame would after its data changed. */
	static void layOut(DownloadMessageActivity list) {
		// Measures exactly 480 by 4000 pixels, tall enough that every row in these tests becomes a
		// child; without this the list has no children and rows() returns an empty list.
		View lv = list.findViewById(R.id.messageList);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
	}

	/** The rows on screen, newest first (the list's first child is its pull-down header). */
	static List<View> rows(DownloadMessageActivity list) {
		XListView lv = (XListView) list.findViewById(R.id.messageList);
		List<View> rows = new ArrayList<View>();
		// Keeps only children that hold a sayContent view, which drops the header, so index 0 is
		// the first real row.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i).findViewById(R.id.sayContent) != null) {
				rows.add(lv.getChildAt(i));
			}
		}
		return rows;
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.sayContent)).getText().toString();
	}

	/**
	 * Width of the bitmap in the row's picture, or -1 while the picture holds no bitmap yet; the
	 * waits poll it until it reaches 48.
	 */
	private static int pictureWidth(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.sayPic)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void listShowsPostsAndMessagesNewestFirstAndMarksThemRead() throws Exception {
		// a reply to the picture came by push while the app was closed, and the server keeps it for the list
		String reply = "小李|12|0|拍得真好|" + POST_ID + "|2026-01-03 10:00:00|0";
		StamplePublishBean.saveMessageInfo(app, reply, "拍得真好", true);
		ApiServer.addMessage(TestSupport.PHONE_ID, reply);
		NavigateActivity home = TestSupport.launch();
		TextView badge = (TextView) home.findViewById(R.id.newCount);
		assertEquals("1", badge.getText().toString());

		ActivityController<DownloadMessageActivity> screen = openList(home);
		DownloadMessageActivity list = screen.get();
		assertEquals(app.getString(R.string.messageTitle), ((TextView) list.findViewById(R.id.title)).getText().toString());
		// Two rows are the stored post plus the reply; the first one being read shows that the
		// screen marked it after loading.
		TestSupport.waitFor(() -> db.queryStamplePublish().size() == 2 && db.queryStamplePublish().get(0).isRead());
		layOut(list);
		// both show the photo, turned upright (48 wide)
		TestSupport.waitFor(() -> pictureWidth(rows(list).get(0)) == 48 && pictureWidth(rows(list).get(1)) == 48);
		assertEquals("拍得真好", text(rows(list).get(0)));
		assertEquals("海边", text(rows(list).get(1)));
		assertEquals(app.getString(R.string.sendTo) + " 客厅",
				((TextView) rows(list).get(1).findViewById(R.id.dalingList)).getText().toString());
		// Opening the list leaves no unread entries, which is what later hides the home badge.
		assertEquals(0, db.getUnReadStampCount());

		// a message reaches the server later; pulling the list down fetches it
		ApiServer.addMessage(TestSupport.PHONE_ID, "小李|1|0|-|" + POST_ID + "|2026-01-04 10:00:00|0");
		XListView lv = (XListView) list.findViewById(R.id.messageList);
		// Presses at y 10, drags through 150 to 300, then releases; the test relies on this
		// 290-pixel pull being long enough to start the list's refresh.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			// Each event uses x 100 and time 0; only the action and y change between events.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
		}
		TestSupport.waitFor(() -> db.queryStamplePublish().size() == 3);
		layOut(list);
		// The new message is newest, so it is on top, shown as the zan string formatted with the
		// sender.
		assertEquals(app.getString(R.string.zan, "小李"), text(rows(list).get(0)));

		// back home: the badge is gone
		back(screen, home);
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void aPictureRowSharesItsPictureAndTextToThePlatforms() throws Exception {
		// One server message, so the list holds two rows; row 1 is the older stored picture post.
		ApiServer.addMessage(TestSupport.PHONE_ID, "小李|1|0|-|" + POST_ID + "|2026-01-02 10:00:00|0");
		DownloadMessageActivity list = openList(TestSupport.launch()).get();
		TestSupport.waitFor(() -> db.queryStamplePublish().size() == 2);
		layOut(list);
		XListView lv = (XListView) list.findViewById(R.id.messageList);
		View row = rows(list).get(1);
		// A click on the picture row opens its share bar, while the other row's bar stays gone.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
		layOut(list);
		assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.shareLin).getVisibility());
		row = rows(list).get(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.shareLin).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.sinaweiboShareLin).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.renrenShareLin).getVisibility());
		// Only two platform entries show for this row; the wechat one is expected hidden.
		assertEquals(View.GONE, row.findViewById(R.id.wechatShareLin).getVisibility());

		row.findViewById(R.id.sinaweiboShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Platform sina = null;
		// Looks the platform up by name among those OtherPlateLogin returns; if none matches, sina
		// stays null and the getShared call throws.
		for (Platform p : OtherPlateLogin.getPlatforms()) {
			if (p.getName().equals("SinaWeibo")) {
				sina = p;
			}
		}
		HashMap<String, Object> shared = sina.getShared();
		assertEquals("海边", shared.get("text"));
		assertEquals(picture.getPath(), shared.get("imagePath"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected, and it reports the share as successful.
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("SinaWeibo 分享成功", shadowOf(posted.get(0)).getContentText().toString());
	}

	@Test
	public void withoutNetworkTheListShowsWhatIsSavedAndAsksToConnect() throws Exception {
		ApiServer.addMessage(TestSupport.PHONE_ID, "小李|1|0|-|" + POST_ID + "|2026-01-02 10:00:00|0");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set to disconnected, so the screen sees no network at all.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		DownloadMessageActivity list = openList(TestSupport.launch()).get();
		// The warning toast is shown asynchronously, so the test waits for it before reading its
		// text.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.connectwarn),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		layOut(list);
		// Only the locally saved post appears; the message waiting on the server is never fetched.
		assertEquals(1, rows(list).size());
		assertEquals("海边", text(rows(list).get(0)));
	}

	@Test
	public void aTimeWithoutSecondsIsShownAndTheDateToolsTakeWhatTheySay() throws Exception {
		// The message's time has no seconds; the row must still show it exactly as given.
		ApiServer.addMessage(TestSupport.PHONE_ID, "小李|1|0|-|" + POST_ID + "|2025-01-02 10:00|0");
		DownloadMessageActivity list = openList(TestSupport.launch()).get();
		TestSupport.waitFor(() -> db.queryStamplePublish().size() == 2);
		layOut(list);
		assertEquals("2025-01-02 10:00", ((TextView) rows(list).get(1).findViewById(R.id.day)).getText().toString());
		// times with or without seconds, empty or unreadable ones, and birthdays on a sign's first day
		DateTools dates = DateTools.getInstance();
		// Empty or unreadable input yields an empty string from each helper, not an exception.
		assertEquals("", dates.getShowTime(app, ""));
		assertEquals("1.2", dates.getBirthdayShow("2025-01-02 10:00"));
		assertEquals("", dates.getBirthdayShow("昨天"));
		assertEquals("", dates.getUserAgeShow("昨天"));
		assertEquals("2025-01-02", dates.getbirthday("2025-01-02 10:00"));
		assertEquals("", dates.getbirthday(""));
		// getAstro takes the month first, then the day.
		assertEquals("水瓶座", dates.getAstro(1, 20));
		assertEquals("双鱼座", dates.getAstro(2, 19));
		assertEquals("魔羯座", dates.getAstro(12, 22));
	}
}
