/*
 * Drives the frame settings screens from home through the frame list to the settings menu or the
 * read-only view, under Robolectric. Each test binds the frame on ApiServer and seeds the local
 * database with it, then uses helpers that click views and build each started activity from the
 * intent that was recorded. The helpers idle the main looper between steps so that posted work
 * runs before the next check. Settings reach the server only when the menu is left, after which
 * the tests read ApiServer's stored map and reopen the screens to see the same values shown again.
 */
package com.valvatro.photo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.customView.WheelView;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

public class FrameSettingsTest extends AppTest {
	/**
	 * Shared by the server binding and the locally seeded bean, so the reloaded row and
	 * getFrameSettings refer to the same frame.
	 */
	private static final String FRAME = "20140001";

	/**
	 * Runs every task queued on the paused main looper; without it, work posted by clicks and
	 * dialogs would stay pending when the next assertion runs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the text from the latest toast's own view by R.id.message, so it only suits toasts
	 * whose view has that id, and it fails if no toast was shown.
	 */
	private String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	/** The phone knows its bound frame from an earlier run; home → control tile → the frame list, reloaded from the server. */
	private SetPictureDalingActivity frameList() throws Exception {
		// Only uniqueNum, remark name and the two state fields are set; the row the tests check is
		// the one rebuilt from the server's answer, which replaces these values.
		PhotoTreasureBean known = new PhotoTreasureBean();
		known.setUniqueNum(FRAME);
		known.setRemarkName("客厅");
		known.setState("1");
		known.setSetState("0");
		DBManager.getInstance(app).addBeanList(new ArrayList<PhotoTreasureBean>(Arrays.asList(known)));
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.control).performClick();
		SetPictureDalingActivity frames = Robolectric
				.buildActivity(SetPictureDalingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The PHOTO_CHANGER broadcast marks the end of the reload from the server; returning
		// before it would let tests read rows built from the seeded bean.
		TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> PhotoTreasureBean.PHOTO_CHANGER.equals(i.getAction())));
		return frames;
	}

	/** Taps the frame's row; returns the screen it starts, built. */
	private <T extends Activity> ActivityController<T> tapFrame(SetPictureDalingActivity frames, Class<T> cls)
			throws Exception {
		// Starting the next screen waits on the server's answer, so the helper polls for a started
		// intent instead of reading it at once.
		frames.findViewById(R.id.set_content).findViewById(R.id.set).performClick();
		TestSupport.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
		Intent next = shadowOf(frames).getNextStartedActivity();
		// The class that opens depends on the server's state: PhotoTreasureSetActivity for a frame
		// that can be set, PhotoTreasureUnSetActivity for a locked one.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Taps the menu's entry (0: start page ... 6: name) and builds the screen it starts. */
	private <T extends Activity> ActivityController<T> entry(PhotoTreasureSetActivity menu, int index, Class<T> cls) {
		ListView list = (ListView) menu.findViewById(R.id.listCircle);
		// List positions count header views, so with one header, index 2 becomes position 3, and
		// the child taken is 3 minus the first visible position (child 3 when the list is scrolled
		// to the top).
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Each menu screen receives its menu label as the TITLE extra, matching photoSetting at
		// the same index.
		assertEquals(app.getResources().getStringArray(R.array.photoSetting)[index], next.getStringExtra("TITLE"));
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Taps a view that starts a screen for a result and builds that screen. */
	private <T extends Activity> ActivityController<T> forResult(Activity parent, int id, Class<T> cls) {
		// No idle before reading the started intent, so the screen must be started directly inside
		// the click handler.
		parent.findViewById(id).performClick();
		Intent next = shadowOf(parent).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** The back arrow of a screen: it finishes, hands its result to the parent (if any) and is destroyed. */
	private void back(ActivityController<? extends Activity> screen, Activity parent) {
		// Order matters: the click and idle let the screen set its result and finish, the result
		// is handed over, and the lifecycle teardown then runs any save done on pause or destroy.
		Activity a = screen.get();
		a.findViewById(R.id.back_to).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Screens opened from the menu by entry are passed null, and only their teardown runs.
		if (parent != null) {
			// The parent's pending request for a result is taken and used to call
			// onActivityResult, so the parent must have started this screen for a result, or
			// .intent fails on null.
			Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
			shadowOf(parent).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		screen.pause().stop().destroy();
		idle();
	}

	/** Taps the row of a list (a ListView laid out on screen). */
	private void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** Taps a wheel of the shown wheel dialog `rows` items below (above, when negative) its centre. */
	private void tapWheel(int id, int rows) {
		// Only the most recently shown dialog is searched, so the wheel dialog must be the last
		// one opened.
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
		float x = wheel.getWidth() / 2f;
		// Each row is taken as one fifth of the wheel's height, so in a 500 px wheel rows = 2
		// gives y = 250 + 2 × 100 = 450, two rows below the centre row.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap rather than a drag; tapping
		// two rows below moves the speed from 5 s to 7 s in the test below.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private void tapDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Asserting the dialog is showing first makes a tap on a dismissed dialog fail the test
		// instead of clicking a hidden view.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Picks row `row` on the choice screen that the view `id` opens, and goes back with it. */
	private void choose(Activity parent, int id, int row) {
		// Every choice list used here is a SetPhotoShowstyleActivity started for a result; back
		// delivers the picked row to the parent screen.
		ActivityController<SetPhotoShowstyleActivity> choice = forResult(parent, id, SetPhotoShowstyleActivity.class);
		tapRow((ListView) choice.get().findViewById(R.id.listCircle), row);
		back(choice, parent);
	}

	private static boolean checked(Activity a, int id) {
		// CompoundButton covers both the switches and the check boxes the tests read.
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aFrameThatCanBeSetOpensItsMenuAndLeavingUnchangedSendsNothing() throws Exception {
		// The server binding must exist before frameList, since the row's name and set state come
		// from the server's reload.
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		SetPictureDalingActivity frames = frameList();
		// A row shows the remark name followed by the unique number in brackets.
		assertEquals("客厅(" + FRAME + ")", text(frames, R.id.name));
		assertEquals(app.getString(R.string.canSet), text(frames, R.id.set));

		ActivityController<PhotoTreasureSetActivity> menu = tapFrame(frames, PhotoTreasureSetActivity.class);
		PhotoTreasureSetActivity m = menu.get();
		assertEquals(String.format(app.getString(R.string.uniquenumSet), "客厅"), text(m, R.id.title));
		ListView list = (ListView) m.findViewById(R.id.listCircle);
		String[] entries = app.getResources().getStringArray(R.array.photoSetting);
		// The single header holds the intrusion alarm, so the adapter has one item more than
		// photoSetting and each entry sits at its index plus one.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(entries.length, list.getAdapter().getCount() - 1);
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], list.getAdapter().getItem(i + 1));
		}
		// Child 3 is entry 2 because child 0 is the header.
		assertEquals(entries[2], ((TextView) list.getChildAt(3).findViewById(R.id.item_text)).getText().toString());
		assertEquals(app.getString(R.string.intruderAlarm), text(m, R.id.Intrusion_title));
		assertFalse(((CheckBox) m.findViewById(R.id.Intrusion_checkbox)).isChecked());

		// the start page screen opened and left as it was: nothing goes to the server
		back(entry(m, 0, SetOpenShowPageActivity.class), null);
		// Toasts are cleared only after the start page screen, so the count below covers just
		// leaving the menu.
		ShadowToast.reset();
		back(menu, null);
		// A send would end in the editSetSuccess toast, as leaveMenu waits for; the pause gives
		// any such send time to finish before no toast is asserted.
		Thread.sleep(500);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aRefusedFrameRowCanBeTappedAgain() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		SetPictureDalingActivity frames = frameList();
		// Unbinding after the list has loaded leaves the row on screen while the server now
		// refuses the frame.
		ApiServer.ownerUnbinds(FRAME);
		ShadowToast.reset();
		frames.findViewById(R.id.set_content).findViewById(R.id.set).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("未绑定该相片宝", toastText());
		// After the refusal the row's set button and name stay enabled, so the frame can be tapped
		// again.
		assertTrue(frames.findViewById(R.id.set_content).findViewById(R.id.set).isEnabled());
		assertTrue(frames.findViewById(R.id.set_content).findViewById(R.id.name).isEnabled());
	}

	@Test
	public void aFrameThatCannotBeSetOpensTheReadOnlyView() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		// A locked frame's row shows cannotSet and opens PhotoTreasureUnSetActivity instead of the
		// menu.
		ApiServer.lockSettings(FRAME);
		SetPictureDalingActivity frames = frameList();
		assertEquals(app.getString(R.string.cannotSet), text(frames, R.id.set));

		PhotoTreasureUnSetActivity view = tapFrame(frames, PhotoTreasureUnSetActivity.class).get();
		assertEquals(String.format(app.getString(R.string.uniquenumSet), "客厅"), text(view, R.id.title));
		ListView list = (ListView) view.findViewById(R.id.listCircle);
		assertFalse(list.isEnabled());
		String[] entries = app.getResources().getStringArray(R.array.photoUnSetting);
		// Child 1 is the first entry because the read-only list also has a header at child 0.
		TextView first = (TextView) list.getChildAt(1).findViewById(R.id.item_text);
		assertEquals(entries[0], first.getText().toString());
		// Entries are drawn in the bind_xiangpianbao_btF colour rather than the default text
		// colour.
		assertEquals(app.getColor(R.color.bind_xiangpianbao_btF), first.getCurrentTextColor());
		assertFalse(view.findViewById(R.id.Intrusion_checkbox).isEnabled());
		assertEquals(app.getString(R.string.unBindAcount), text(view, R.id.unbind_title));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The list is disabled, so clicking a row starts no screen.
		assertNull(shadowOf(view).getNextStartedActivity());
	}
	/** Leaves the menu; the settings go to the server, whose answer reloads the frame list. */
	private Map<String, Object> leaveMenu(ActivityController<PhotoTreasureSetActivity> menu) throws Exception {
		// Toasts are cleared first, so the toast awaited is the one that follows the server's
		// answer to the send.
		ShadowToast.reset();
		back(menu, null);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(app.getString(R.string.editSetSuccess), toastText());
		// The returned map is the server's stored state for FRAME, read after the success toast.
		return ApiServer.getFrameSettings(FRAME);
	}

	@Test
	public void choiceScreensChangeTheFrameAndTheServerKeepsThem() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		SetPictureDalingActivity frames = frameList();
		ActivityController<PhotoTreasureSetActivity> menu = tapFrame(frames, PhotoTreasureSetActivity.class);
		PhotoTreasureSetActivity m = menu.get();

		ActivityController<SetOpenShowPageActivity> page = entry(m, 0, SetOpenShowPageActivity.class);
		// Row 2 of the start page list becomes startPage 2 on the server.
		tapRow((ListView) page.get().findViewById(R.id.listCircle), 2);
		back(page, null);

		ActivityController<SetTimeModeActivity> time = entry(m, 2, SetTimeModeActivity.class);
		// Auto time starts on, so one click on its row turns it off and the server gets isAutoTime
		// 0.
		assertTrue(checked(time.get(), R.id.switch1));
		time.get().findViewById(R.id.Rel_autoTime).performClick();
		choose(time.get(), R.id.Rel_timeStyle, 1);
		// The time model is kept as the string "2", while the time style is kept as the integer 1.
		choose(time.get(), R.id.Rel_timeModel, 2);
		back(time, null);

		ActivityController<SetPhotoShowActivity> show = entry(m, 5, SetPhotoShowActivity.class);
		show.get().findViewById(R.id.Rel_speed).performClick();
		idle();
		tapWheel(R.id.hour, 2); // 5 s → 7 s
		tapDialog(R.id.ensure);
		choose(show.get(), R.id.Rel_Platetype, 1);
		choose(show.get(), R.id.Rel_Effect, 2);
		choose(show.get(), R.id.Rel_Rect, 1);
		back(show, null);

		ActivityController<SetPhotoNameActivity> name = entry(m, 6, SetPhotoNameActivity.class);
		((EditText) name.get().findViewById(R.id.edit_name_edit)).setText("书房");
		// The name screen asks for confirmation before it finishes, so back is not used: the
		// dialog's goTo must be tapped first, then the screen is torn down by hand.
		name.get().findViewById(R.id.back_to).performClick();
		idle();
		tapDialog(R.id.goTo);
		assertTrue(name.get().isFinishing());
		name.pause().stop().destroy();

		Map<String, Object> s = leaveMenu(menu);
		assertEquals(2, s.get("startPage"));
		assertEquals(0, s.get("isAutoTime"));
		assertEquals(1, s.get("timeStyle"));
		assertEquals("2", s.get("timeModel"));
		assertEquals("7", s.get("photoPlaySpeed"));
		assertEquals(1, s.get("photoShowStyle"));
		assertEquals(2, s.get("photoPlayEffect"));
		assertEquals(1, s.get("photoShowSize"));
		// The new name reaches the row only after the reload started by the server's answer, hence
		// the wait.
		TestSupport.waitFor(() -> text(frames, R.id.name).equals("书房(" + FRAME + ")"));

		// The menu is reopened from the reloaded list to check that every value changed above is
		// shown again.
		m = tapFrame(frames, PhotoTreasureSetActivity.class).get();
		assertEquals(String.format(app.getString(R.string.uniquenumSet), "书房"), text(m, R.id.title));
		ListView pages = (ListView) entry(m, 0, SetOpenShowPageActivity.class).get().findViewById(R.id.listCircle);
		assertTrue(((CompoundButton) pages.getChildAt(2).findViewById(R.id.check)).isChecked());
		SetTimeModeActivity t = entry(m, 2, SetTimeModeActivity.class).get();
		assertFalse(checked(t, R.id.switch1));
		assertEquals(app.getResources().getStringArray(R.array.timeStyleList)[1], text(t, R.id.timeStyle));
		assertEquals(app.getResources().getStringArray(R.array.timeModelList)[2], text(t, R.id.timeModel));
		SetPhotoShowActivity p = entry(m, 5, SetPhotoShowActivity.class).get();
		// The speed is shown with two digits, so 7 s appears as "07" followed by the seconds unit.
		assertEquals("07" + app.getString(R.string.second), text(p, R.id.speed));
		assertEquals(app.getResources().getStringArray(R.array.setting_display_style)[1], text(p, R.id.Platetype));
		assertEquals(app.getResources().getStringArray(R.array.photoAni)[2], text(p, R.id.Effect));
		assertEquals(app.getResources().getStringArray(R.array.photoStyle)[1], text(p, R.id.Rect));
		assertEquals("书房", text(entry(m, 6, SetPhotoNameActivity.class).get(), R.id.edit_name_edit));
	}

	@Test
	public void timeScreensChangeTheFrameAndTheServerKeepsThem() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		// The open days 1, 3 and 5 are shown as Monday, Wednesday and Friday and the close day 7
		// as Sunday, so here 1 means Monday and 7 Sunday, unlike Calendar, where Sunday is 1.
		ApiServer.setDays(FRAME, Arrays.asList(1, 3, 5), Arrays.asList(7));
		SetPictureDalingActivity frames = frameList();
		ActivityController<PhotoTreasureSetActivity> menu = tapFrame(frames, PhotoTreasureSetActivity.class);
		PhotoTreasureSetActivity m = menu.get();

		ActivityController<SetCloseOrOpenAutoActivity> auto = entry(m, 1, SetCloseOrOpenAutoActivity.class);
		// Short weekday names from the default locale are joined by day_concat, in the order the
		// days were set.
		String[] days = new DateFormatSymbols().getShortWeekdays();
		String and = app.getString(R.string.day_concat);
		assertEquals(days[Calendar.MONDAY] + and + days[Calendar.WEDNESDAY] + and + days[Calendar.FRIDAY],
				text(auto.get(), R.id.autoOpenday));
		assertEquals(new DateFormatSymbols().getWeekdays()[Calendar.SUNDAY], text(auto.get(), R.id.autoCloseday));
		// Turning the switch on shows a toast with the preset start time of 08:00.
		auto.get().findViewById(R.id.switch1).performClick();
		assertEquals(app.getString(R.string.setStartname) + "   08:00", ShadowToast.getTextOfLatestToast());
		ActivityController<SetPhotoTimeShow> at = forResult(auto.get(), R.id.tableRow1, SetPhotoTimeShow.class);
		assertEquals("08:00", text(at.get(), R.id.time));
		at.get().findViewById(R.id.Rel_time).performClick();
		idle();
		// From 08:00, the hour wheel two rows down gives 10 and the minute wheel one row up wraps
		// from 00 to 59, so the time becomes 10:59.
		tapWheel(R.id.hour, 2);
		tapWheel(R.id.mins, -1);
		tapDialog(R.id.ensure);
		// The auto screen is the parent here because SetPhotoTimeShow was started for a result,
		// and the new time reaches it through back.
		back(at, auto.get());
		assertEquals("10:59", text(auto.get(), R.id.openTime));
		// The close switch is turned on without touching its time, which the server stores as
		// 22:00.
		auto.get().findViewById(R.id.switch2).performClick();
		back(auto, null);

		ActivityController<SetBodyInductionActivity> body = entry(m, 3, SetBodyInductionActivity.class);
		// One click turns the body sensor on, which the switch then shows.
		body.get().findViewById(R.id.Rel_bodyset).performClick();
		assertTrue(checked(body.get(), R.id.switch1));
		body.get().findViewById(R.id.Rel_bodyShow).performClick();
		idle();
		// Row 3 of the interval list is stored as bodyInduction "3".
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.timeList), 3);
		tapDialog(R.id.ensure);
		back(body, null);

		ActivityController<SetBreathingLampActivity> lamp = entry(m, 4, SetBreathingLampActivity.class);
		lamp.get().findViewById(R.id.switch1).performClick();
		lamp.get().findViewById(R.id.timeFome).performClick();
		idle();
		// The from-hour one row down and the to-hour one row up give 23 and 06, kept as "23 :
		// 00-06 : 00".
		tapWheel(R.id.hour, 1);
		tapDialog(R.id.ensure);
		lamp.get().findViewById(R.id.timeTo).performClick();
		idle();
		tapWheel(R.id.hour, -1);
		tapDialog(R.id.ensure);
		back(lamp, null);

		Map<String, Object> s = leaveMenu(menu);
		assertEquals(1, s.get("isAutoOpen"));
		assertEquals("10:59", s.get("autoOpen"));
		assertEquals(1, s.get("isAutoShutdown"));
		assertEquals("22:00", s.get("autoShutdown"));
		assertEquals(1, s.get("isAutoReaction"));
		assertEquals("3", s.get("bodyInduction"));
		assertEquals(1, s.get("isAutoBreathe"));
		assertEquals("23 : 00-06 : 00", s.get("respirationLamp"));

		m = tapFrame(frames, PhotoTreasureSetActivity.class).get();
		SetCloseOrOpenAutoActivity a = entry(m, 1, SetCloseOrOpenAutoActivity.class).get();
		assertTrue(checked(a, R.id.switch1) && checked(a, R.id.switch2));
		assertEquals("10:59", text(a, R.id.openTime));
		// After the change, the reopened screen shows every_day for the open days instead of the
		// three seeded days.
		assertEquals(app.getString(R.string.every_day), text(a, R.id.autoOpenday));
		SetBodyInductionActivity b = entry(m, 3, SetBodyInductionActivity.class).get();
		assertTrue(checked(b, R.id.switch1));
		assertEquals(app.getResources().getStringArray(R.array.bodyinducyionTime)[3], text(b, R.id.timeInterval));
		SetBreathingLampActivity l = entry(m, 4, SetBreathingLampActivity.class).get();
		assertTrue(checked(l, R.id.switch1));
		assertEquals("23 : 00", text(l, R.id.timeFome));
		assertEquals("06 : 00", text(l, R.id.timeTo));
	}
	/** Taps the intrusion alarm on the menu's header; returns the toast it ends with. */
	private String tapAlarm(PhotoTreasureSetActivity menu) throws Exception {
		ShadowToast.reset();
		// The alarm sits on the menu's list header, and its result comes back as a toast after the
		// server's answer, so the helper waits for one.
		menu.findViewById(R.id.Intrusion_layout).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return toastText();
	}

	/** Opens the body sensor screen and taps its switch. */
	private ActivityController<SetBodyInductionActivity> tapSensor(PhotoTreasureSetActivity menu) {
		// The screen is returned without going back, so a caller can answer a confirm dialog the
		// switch may show before leaving.
		ActivityController<SetBodyInductionActivity> body = entry(menu, 3, SetBodyInductionActivity.class);
		body.get().findViewById(R.id.Rel_bodyset).performClick();
		idle();
		return body;
	}

	private static Object invade() {
		// Reads the server's stored alarm flag, 1 for on and 0 for off.
		return ApiServer.getFrameSettings(FRAME).get("isInvade");
	}

	@Test
	public void theIntrusionAlarmNeedsTheBodySensorAndGoesOffWithIt() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FRAME, "客厅");
		PhotoTreasureSetActivity m = tapFrame(frameList(), PhotoTreasureSetActivity.class).get();
		CheckBox alarm = (CheckBox) m.findViewById(R.id.Intrusion_checkbox);
		// With the body sensor off, the alarm is refused with unOpenReaction and its checkbox
		// stays unchecked.
		assertEquals(app.getString(R.string.unOpenReaction), tapAlarm(m));
		assertFalse(alarm.isChecked());

		back(tapSensor(m), null);
		// Once the sensor is on, each tap flips the alarm and the server's isInvade goes to 1 and
		// then back to 0.
		assertEquals(app.getString(R.string.reIntrusionOpen), tapAlarm(m));
		assertEquals(1, invade());
		assertEquals(app.getString(R.string.reIntrusionClose), tapAlarm(m));
		assertEquals(0, invade());

		// the alarm is off: the body sensor goes off without asking
		ActivityController<SetBodyInductionActivity> body = tapSensor(m);
		assertFalse(checked(body.get(), R.id.switch1));
		back(body, null);

		back(tapSensor(m), null);
		assertEquals(app.getString(R.string.reIntrusionOpen), tapAlarm(m));
		// the alarm is on: turning the body sensor off asks first (again after a cancel), then turns the alarm off
		body = tapSensor(m);
		// goOn cancels the confirm dialog that the first tap raised, leaving the sensor on; the
		// next tap raises the same dialog again.
		tapDialog(R.id.goOn);
		body.get().findViewById(R.id.Rel_bodyset).performClick();
		idle();
		assertTrue(checked(body.get(), R.id.switch1));
		assertEquals(app.getString(R.string.bodyInduction),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// goTo confirms, turning off both the sensor and the alarm, and the server's isInvade
		// follows to 0.
		tapDialog(R.id.goTo);
		assertFalse(checked(body.get(), R.id.switch1));
		assertFalse(alarm.isChecked());
		TestSupport.waitFor(() -> invade().equals(0));
		back(body, null);
	}
}
