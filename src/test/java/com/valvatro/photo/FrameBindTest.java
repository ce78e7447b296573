/*
 * Tests three routes to binding a photo frame: typing its number on the bind tile, finding it on
 * the same Wi-Fi, and naming oneself first when no nickname is stored. Each route ends on
 * SendRequestActivity, where a remark name is sent. The tests then wait for the frame's row in the
 * local database and read the binding state ApiServer keeps. tap and toastText drive the clicks
 * and read the latest toast; tap idles the main looper after each click, so posted work has run
 * before the next check.
 */
package com.valvatro.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.FrameDevice;

public class FrameBindTest extends AppTest {
	/**
	 * The frame number FrameDevice answers to by default; the bind and Wi-Fi tests expect it to
	 * reach the request screen.
	 */
	private static final String FRAME = FrameDevice.DEFAULT_NUMBER;

	private String toastText() {
		// Reads the toast's custom view, so a toast must have been shown before this is called.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** A finger on the view: a disabled view takes no tap. */
	private void tap(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue(v.isEnabled());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A user with a nickname and one frame opens the bind tile; the screen fetches him from the server. */
	private BindPictureDarlingTrActivity openBindTile() throws Exception {
		// The server knows this phone with a nickname and one bound frame, so the screen's fetch
		// fills in both the stored nickname and one frame row.
		ApiServer.bind(TestSupport.PHONE_ID, "小王", "20149999", "卧室");
		TestSupport.networkUp();
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.hunny).performClick();
		BindPictureDarlingTrActivity bind = TestSupport.next(home, BindPictureDarlingTrActivity.class);
		TestSupport.waitFor(() -> "小王".equals(DataAboutSharedPreferences.getInstance(app).getUserNickName())
				&& DBManager.getInstance(app).queryPhotoTreasureBean().size() == 1);
		return bind;
	}

	private PhotoTreasureBean frameRow(String uniqueNum) {
		for (PhotoTreasureBean b : DBManager.getInstance(app).queryPhotoTreasureBean()) {
			if (b.getUniqueNum().equals(uniqueNum)) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void bindsAFrameByItsNumber() throws Exception {
		BindPictureDarlingTrActivity bind = openBindTile();
		// First an empty number, then one that is too short; each toast is asserted without
		// waiting, so both checks happen at once on the screen.
		tap(bind, R.id.bindorset);
		assertEquals(app.getString(R.string.uniqueNumWarn), toastText());
		type(bind, R.id.name, "2014");
		tap(bind, R.id.bindorset);
		assertEquals(app.getString(R.string.uniquenumError), toastText());
		type(bind, R.id.name, FRAME);
		tap(bind, R.id.bindorset);

		SendRequestActivity send = TestSupport.next(bind, SendRequestActivity.class);
		// The typed number reaches the next screen as the intent extra read here.
		assertEquals(FRAME, send.getIntent().getStringExtra("uniquemNum"));
		type(send, R.id.name, "客厅");
		tap(send, R.id.bindorset);
		TestSupport.waitFor(() -> frameRow(FRAME) != null);
		// A fresh request shows state 0 both on the server and in the local row; the last test
		// sees 1 for a frame that was already bound.
		assertEquals("0", ApiServer.getBindingState(TestSupport.PHONE_ID, FRAME));
		assertEquals("客厅", frameRow(FRAME).getRemarkName());
		assertEquals("0", frameRow(FRAME).getState());
		assertEquals(app.getString(R.string.sendRequestSuccess),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aUserWithoutNicknameNamesHimselfFirst() throws Exception {
		// There is no ApiServer.bind here, so no nickname is stored and the request screen leads
		// to the naming screen.
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.hunny).performClick();
		BindPictureDarlingTrActivity bind = TestSupport.next(home, BindPictureDarlingTrActivity.class);
		type(bind, R.id.name, FRAME);
		tap(bind, R.id.bindorset);
		SendRequestActivity send = TestSupport.next(bind, SendRequestActivity.class);
		type(send, R.id.name, "客厅");
		tap(send, R.id.bindorset);

		SetSelfNameActivity self = TestSupport.next(send, SetSelfNameActivity.class);
		type(self, R.id.name, "小李");
		tap(self, R.id.bindorset);
		TestSupport.waitFor(() -> frameRow(FRAME) != null
				&& "小李".equals(DataAboutSharedPreferences.getInstance(app).getUserNickName()));
		// The chosen nickname is saved on the server as well as locally.
		assertEquals("小李", ApiServer.getNickname(TestSupport.PHONE_ID));
		assertEquals("0", ApiServer.getBindingState(TestSupport.PHONE_ID, FRAME));
		assertEquals("客厅", frameRow(FRAME).getRemarkName());
	}

	@Test
	public void findsAFrameOnTheSameWifiAndBindsIt() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", "20149999", "卧室");
		TestSupport.networkUp();
		NavigateActivity home = TestSupport.launch();
		// the search service asks each address of the Wi-Fi; here the one address the frame answers on
		ServiceController<GetIPinfoService> search = Robolectric.buildService(GetIPinfoService.class).create();
		search.get().goToJudge("127.0.0.1");
		search.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.hasWalnXiangPianaBao),
				((TextView) home.findViewById(R.id.textView1)).getText().toString());

		home.findViewById(R.id.hunny).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WIFIPictureDarlingTrActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<WIFIPictureDarlingTrActivity> screen = Robolectric
				.buildActivity(WIFIPictureDarlingTrActivity.class, next).setup();
		// the screen goes behind another one and comes back, twice: a broadcast still reaches it once
		screen.pause().resume().pause().resume();
		WIFIPictureDarlingTrActivity wifi = screen.get();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(wifi.PHOTOCHANGER_BIND)).size());
		TestSupport.waitFor(() -> "小王".equals(DataAboutSharedPreferences.getInstance(app).getUserNickName()));
		// a search from this screen (its search text) that finds nothing new: its end closes the loading dialog
		wifi.findViewById(R.id.backText).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// A fresh service, created and destroyed without finding anything; its end is what closes
		// the loading dialog.
		Robolectric.buildService(GetIPinfoService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		ListView list = (ListView) wifi.findViewById(R.id.walnList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(FRAME, ((TextView) row.findViewById(R.id.num)).getText().toString());
		assertFalse(list.getAdapter().isEnabled(list.getCount() - 1)); // the footer: a tap on it does nothing
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		SendRequestActivity send = TestSupport.next(wifi, SendRequestActivity.class);
		type(send, R.id.name, "客厅");
		tap(send, R.id.bindorset);
		TestSupport.waitFor(() -> frameRow(FRAME) != null);
		assertEquals("0", ApiServer.getBindingState(TestSupport.PHONE_ID, FRAME));
	}

	@Test
	public void theServerRefusesUnknownFramesAndFramesAlreadyBound() throws Exception {
		BindPictureDarlingTrActivity bind = openBindTile();
		type(bind, R.id.name, "20148888");
		tap(bind, R.id.bindorset);
		// The server's refusal arrives asynchronously, so the test waits for that exact toast and
		// then checks that no screen was opened.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && toastText().equals("相片宝不存在"));
		assertNull(shadowOf(bind).getNextStartedActivity());

		type(bind, R.id.name, "20149999");
		tap(bind, R.id.bindorset);
		SendRequestActivity send = TestSupport.next(bind, SendRequestActivity.class);
		// Sending with the name empty is refused with nameNotNull, asserted without waiting.
		tap(send, R.id.bindorset);
		assertEquals(app.getString(R.string.nameNotNull), toastText());
		type(send, R.id.name, "卧室");
		tap(send, R.id.bindorset);
		TestSupport.waitFor(() -> toastText().equals("已绑定该相片宝"));
		// The server already records this frame as state 1, so the request is refused.
		assertEquals("1", ApiServer.getBindingState(TestSupport.PHONE_ID, "20149999"));
	}
}
