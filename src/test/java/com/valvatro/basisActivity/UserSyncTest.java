/*
 * Checks how the app syncs the user and their frames with ApiServer once the network is up, and
 * how the HttpUtilsTools post helpers report back. The first two tests seed server or database
 * state, send a sticky CONNECTIVITY_ACTION and open a screen, then wait for the shared preferences
 * and the frame table to match the server. The last two call the post helpers directly and collect
 * each callback reply, covering success, a refused connection, an unknown endpoint, no network,
 * and text with special characters.
 */
package com.valvatro.basisActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.BindPictureDarlingTrActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class UserSyncTest extends AppTest {

	/** Opens a screen of the app (the bind tile) while the network is up: the system hands its sticky CONNECTIVITY_ACTION. */
	private void openScreenWithNetwork() throws Exception {
		// The broadcast is sticky, so a receiver registered later by the opened screen still gets
		// it when it registers.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.hunny).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		Robolectric.buildActivity(BindPictureDarlingTrActivity.class, next).setup();
	}

	@Test
	public void userAndFramesAreFetchedWhenTheNetworkIsUp() throws Exception {
		// On the server, this phone is bound with a nickname, a frame number and the frame's
		// remark name.
		ApiServer.bind(TestSupport.PHONE_ID, "小王", "20140001", "客厅");
		openScreenWithNetwork();
		// The wait covers both the frame table and the user's unique id, since the two are stored
		// separately.
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryPhotoTreasureBean().size() == 1
				&& !DataAboutSharedPreferences.getInstance(app).getUserUniqueid().isEmpty());
		assertEquals("小王", DataAboutSharedPreferences.getInstance(app).getUserNickName());
		assertEquals(ApiServer.getUniqueId(TestSupport.PHONE_ID), DataAboutSharedPreferences.getInstance(app).getUserUniqueid());
		PhotoTreasureBean frame = DBManager.getInstance(app).queryPhotoTreasureBean().get(0);
		assertEquals("20140001", frame.getUniqueNum());
		assertEquals("客厅", frame.getRemarkName());
		// "1" is the state the synced frame gets, the same value the seeded frame uses below.
		assertEquals("1", frame.getState());
	}

	@Test
	public void framesTheServerNoLongerKnowsAreDropped() throws Exception {
		PhotoTreasureBean old = new PhotoTreasureBean();
		old.setUniqueNum("20149999");
		old.setState("1");
		ArrayList<PhotoTreasureBean> list = new ArrayList<PhotoTreasureBean>();
		list.add(old);
		// A frame stored locally that the server has never bound.
		DBManager.getInstance(app).addBeanList(list);
		openScreenWithNetwork();
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryPhotoTreasureBean().isEmpty());
		TestSupport.waitFor(() -> !DataAboutSharedPreferences.getInstance(app).getUserUniqueid().isEmpty());
		// With no nickname on the server, an empty string is stored.
		assertEquals("", DataAboutSharedPreferences.getInstance(app).getUserNickName());
		// a number not saved yet reads as 0 of the type asked for
		DataAboutSharedPreferences prefs = DataAboutSharedPreferences.getInstance(app);
		// The type constant decides which boxed class comes back for the missing key.
		assertEquals(Float.valueOf(0), prefs.getDataFromSharePre(app, "USER_INFO", "SIZE", prefs.FloatType));
		assertEquals(Long.valueOf(0), prefs.getDataFromSharePre(app, "USER_INFO", "SIZE", prefs.LongType));
	}

	@Test
	public void postsReachTheServerAndFailuresReachTheCallers() throws Exception {
		final ArrayList<String> replies = new ArrayList<String>();
		HashMap<String, Object> key = new HashMap<String, Object>();
		key.put("token", TestSupport.PHONE_ID);
		key.put("mobileType", 0);
		key.put("suggest", "好用");
		HashMap<String, Object> form = new HashMap<String, Object>();
		// The form has one field, key, which holds the JSON of these values.
		form.put("key", JsonTools.getInstance(app).getJsonString(key));
		HttpUtilsTools.sendPostMethod(app, ConstantSet.getInstance().suggest, form,
				new HttpUtilsTools.DataCallBack() {
					public void loadContent(String result) {
						replies.add(result);
					}
				}, null);
		// The callback runs asynchronously, so the test waits for the reply count.
		TestSupport.waitFor(() -> replies.size() == 1);
		assertTrue(replies.get(0).contains("SUCCESS"));
		assertEquals("好用", ApiServer.getSuggestions().get(0));

		// a server that refuses the connection: the caller gets the code's own failure reply
		HttpUtilsTools.sendPostMethod(app, "http://photoframe-api.example:9/suggest.do?", form,
				new HttpUtilsTools.DataCallBack() {
					public void loadContent(String result) {
						replies.add(result);
					}
				}, null);
		// Port 9 refuses the connection, and the caller still gets a reply containing FAIL.
		TestSupport.waitFor(() -> replies.size() == 2);
		assertTrue(replies.get(1).contains("FAIL"));
	}

	@Test
	public void everyFailureReachesTheCallerAndTextArrivesAsTyped() throws Exception {
		final ArrayList<Object> replies = new ArrayList<Object>();
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("key", "{}");
		// an endpoint the server doesn't know (404), and a refused connection for the variant without a session
		String unknown = "http://photoframe-api.example//nothing.do?";
		// The five-argument variant hitting an unknown endpoint replies with an empty string.
		HttpUtilsTools.sendPostMethod(app, unknown, form, replies::add, null);
		TestSupport.waitFor(() -> replies.size() == 1);
		// The four-argument variant with a refused connection also replies with an empty string.
		HttpUtilsTools.sendPostMethod(app, "http://photoframe-api.example:9/suggest.do?", form, replies::add);
		TestSupport.waitFor(() -> replies.size() == 2);
		// A failing getPostCookie hands back an empty list rather than a string.
		HttpUtilsTools.getPostCookie(app, unknown, form, replies::add, null);
		TestSupport.waitFor(() -> replies.size() == 3);
		assertEquals(Arrays.asList("", "", new ArrayList<String>()), replies);

		// no network: both variants ask to connect and answer their callers
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null info for both types means there is no connection at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		HttpUtilsTools.sendPostMethod(app, ConstantSet.getInstance().suggest, form, replies::add);
		HttpUtilsTools.sendPostMethod(app, ConstantSet.getInstance().suggest, form, replies::add, null);
		TestSupport.waitFor(() -> replies.size() == 5);
		// Toasts are posted to the main looper, so idling shows them before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Of the two variants, one replies with an empty string and one with FAIL; arrival order
		// is not fixed, so only the pair is checked.
		assertTrue(replies.subList(3, 5).contains(""));
		assertTrue(replies.subList(3, 5).toString().contains("FAIL"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.connectwarn)));
		// Exactly two toasts, one for each call.
		assertEquals(2, ShadowToast.shownToastCount());

		// text holding & = + and Chinese reaches the server as typed
		HashMap<String, Object> key = new HashMap<String, Object>();
		key.put("token", TestSupport.PHONE_ID);
		key.put("suggest", "照片&相框=好+快");
		// sendPostData returns the reply directly instead of through a callback.
		String answer = HttpUtilsTools.sendPostData(ConstantSet.getInstance().suggest, JsonTools.getInstance(app).getJsonString(key), null, null);
		assertTrue(answer.contains("SUCCESS"));
		// Sent raw in a form body, & = and + would split or change the field, so the exact text
		// arriving shows they were encoded.
		assertEquals(Arrays.asList("照片&相框=好+快"), ApiServer.getSuggestions());
	}
}
