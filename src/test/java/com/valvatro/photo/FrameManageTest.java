/*
 * Tests the frame list opened from home's control tile: how each server binding state is labelled,
 * how a waiting request is resent or deleted, and how a bound frame is unbound. openFrameList
 * first opens and closes the bind tile, because that screen fetches the frames into the database,
 * and it waits for the expected count before opening the list. rows and tapRow find rows by their
 * shown name, the remark followed by the number in brackets. messages reads back the notices the
 * app stores after each action.
 */
package com.valvatro.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.setting.PhotoTreasureSetActivity;
import com.valvatro.photo.setting.PhotoTreasureUnSetActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class FrameManageTest extends AppTest {
	private static final String ME = TestSupport.PHONE_ID;

	/** With the network up the first screen opened (the bind tile) fetches the frames; then home's control tile. */
	private SetPictureDalingActivity openFrameList(int frames) throws Exception {
		TestSupport.networkUp();
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.hunny).performClick();
		// The bind screen is finished at once, since only its fetch is wanted; a wrong frames
		// count makes the next wait time out.
		TestSupport.next(home, BindPictureDarlingTrActivity.class).finish();
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryPhotoTreasureBean().size() == frames);
		home.findViewById(R.id.control).performClick();
		return TestSupport.next(home, SetPictureDalingActivity.class);
	}

	/** Each row's name → its state label. */
	private Map<String, String> rows(SetPictureDalingActivity list) {
		// LinkedHashMap keeps the rows in screen order; two rows with the same name would collapse
		// into one entry.
		Map<String, String> rows = new LinkedHashMap<String, String>();
		LinearLayout content = (LinearLayout) list.findViewById(R.id.set_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View row = content.getChildAt(i);
			rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
					((TextView) row.findViewById(R.id.set)).getText().toString());
		}
		return rows;
	}

	private void tapRow(SetPictureDalingActivity list, String name) {
		LinearLayout content = (LinearLayout) list.findViewById(R.id.set_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView tv = (TextView) content.getChildAt(i).findViewById(R.id.name);
			if (tv.getText().toString().equals(name)) {
				tv.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no row carries that name.
		throw new AssertionError("no row " + name);
	}

	private void tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private List<String> messages() {
		List<String> l = new ArrayList<String>();
		for (StamplePublishBean b : DBManager.getInstance(app).queryStamplePublish()) {
			l.add(b.getStampDes());
		}
		return l;
	}

	@Test
	public void listsTheFramesWithTheirStates() throws Exception {
		// One frame per state: a pending request, a settable bind, one whose settings are locked,
		// and one the owner unbound; each maps to its own label.
		ApiServer.request(ME, "小王", "20140001", "客厅");
		ApiServer.bind(ME, "小王", "20140002", "书房");
		ApiServer.bind(ME, "小王", "20140003", "卧室");
		ApiServer.lockSettings("20140003");
		ApiServer.bind(ME, "小王", "20140004", "厨房");
		ApiServer.ownerUnbinds("20140004");
		SetPictureDalingActivity list = openFrameList(4);

		Map<String, String> rows = rows(list);
		assertEquals(4, rows.size());
		assertEquals(app.getString(R.string.waitforbind), rows.get("客厅(20140001)"));
		assertEquals(app.getString(R.string.canSet), rows.get("书房(20140002)"));
		assertEquals(app.getString(R.string.cannotSet), rows.get("卧室(20140003)"));
		assertEquals(app.getString(R.string.hasUnBind), rows.get("厨房(20140004)"));
	}

	@Test
	public void aWaitingRequestIsSentAgainOrDeleted() throws Exception {
		ApiServer.request(ME, "小王", "20140001", "客厅");
		ApiServer.bind(ME, "小王", "20140002", "书房");
		SetPictureDalingActivity list = openFrameList(2);

		tapRow(list, "客厅(20140001)");
		// Resending stores a notice and leaves the server state at 0, the pending state.
		tapInDialog(R.id.send);
		TestSupport.waitFor(() -> messages().contains("已经成功发送绑定客厅相片宝的请求。"));
		assertEquals(app.getString(R.string.waitforbind_send_ok), toastText());
		assertEquals("0", ApiServer.getBindingState(ME, "20140001"));

		tapRow(list, "客厅(20140001)");
		tapInDialog(R.id.delete);
		// Deleting removes the row and the server record; the list stays open because one frame
		// remains.
		TestSupport.waitFor(() -> rows(list).size() == 1);
		assertNull(ApiServer.getBindingState(ME, "20140001"));
		assertTrue(messages().contains("成功解除与客厅的绑定"));
		assertEquals(1, DBManager.getInstance(app).queryPhotoTreasureBean().size());
		assertFalse(list.isFinishing());
	}

	@Test
	public void unbindsFromTheMenuAndFromTheReadOnlyView() throws Exception {
		ApiServer.bind(ME, "小王", "20140002", "书房");
		ApiServer.bind(ME, "小王", "20140003", "卧室");
		ApiServer.lockSettings("20140003");
		SetPictureDalingActivity list = openFrameList(2);

		// a frame that can be set: the last item of its menu
		tapRow(list, "书房(20140002)");
		PhotoTreasureSetActivity menu = TestSupport.next(list, PhotoTreasureSetActivity.class);
		ListView items = (ListView) menu.findViewById(R.id.listCircle);
		// Position headers + 7 is the menu's last item, the unbind entry; clicking by position
		// needs no row view.
		int last = items.getHeaderViewsCount() + 7;
		items.performItemClick(null, last, last);
		shadowOf(Looper.getMainLooper()).idle();
		tapInDialog(R.id.goTo);
		// Confirming closes the menu and removes the frame's row from the list.
		TestSupport.waitFor(() -> menu.isFinishing() && rows(list).size() == 1);
		assertNull(ApiServer.getBindingState(ME, "20140002"));
		assertTrue(messages().contains(app.getString(R.string.bindSendSuccess, "书房")));
		assertFalse(list.isFinishing());

		// a frame that cannot be set: the footer of the read-only view; none is left, the list closes
		tapRow(list, "卧室(20140003)");
		PhotoTreasureUnSetActivity readOnly = TestSupport.next(list, PhotoTreasureUnSetActivity.class);
		readOnly.findViewById(R.id.unbind_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapInDialog(R.id.goTo);
		// With no frame left, the list finishes together with the read-only screen.
		TestSupport.waitFor(() -> readOnly.isFinishing() && list.isFinishing());
		assertNull(ApiServer.getBindingState(ME, "20140003"));
		assertTrue(messages().contains(app.getString(R.string.bindSendSuccess, "卧室")));
		assertTrue(DBManager.getInstance(app).queryPhotoTreasureBean().isEmpty());
	}
}
