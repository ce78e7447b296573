/*
 * Exercises the settings screen and the screens its items open: nickname editing, the reminder
 * switches, clearing message history, feedback, the no-network prompts, app update download and
 * install, scanning a frame's QR code, and account binding. Screens are reached the way a user
 * reaches them, each built from the intent the previous one started, and dialogs are answered
 * after their title is checked. Results are checked in three places: what ApiServer recorded, what
 * the database and shared preferences hold, and what the screens show. The update tests share
 * helpers that put an APK on the server, register signatures for the download path, and wait for
 * the download dialog to close before reading the installer intent.
 */
package com.valvatro.appsetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.basisActivity.VersionUpdateActivity;
import com.valvatro.basisActivity.VersionUpdateService;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.SendRequestActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;

public class AppSettingActivityTest extends AppTest {
	/**
	 * Positions of the version-check and scan items in the settings list; the other items, at
	 * positions 0 to 3, are clicked by number.
	 */
	private static final int VERSION = 4, SCAN = 5;

	/** Home screen, the setting tile, the settings screen. */
	private AppSettingActivity openSettings() throws Exception {
		Activity home = TestSupport.launch();
		home.findViewById(R.id.setting).performClick();
		return Robolectric.buildActivity(AppSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private Intent clickItem(AppSettingActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.main_lv);
		// getView with a null convertView builds a fresh row, so the click works even when the
		// list has laid out no children; the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idling runs any work the click posted before the started intent is read; when the item
		// opens a dialog instead, the result is null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(settings).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a button of the shown CustomHintDialog after checking its title. */
	private void answerDialog(int titleRes, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking the title first makes sure the button pressed belongs to the expected dialog,
		// not to an older one.
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(titleRes), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String toastText() {
		// These toasts carry their own view, so the text is read from its message TextView.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void nicknameLeftUnsavedIsAskedForThenSentStoredAndShown() throws Exception {
		AppSettingActivity settings = openSettings();
		settings.findViewById(R.id.userInfo).performClick();
		EditNameActivity edit = open(EditNameActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.edit_name_edit)).setText("小李");
		edit.findViewById(R.id.back_to).performClick();
		// Leaving with unsaved text raises the save prompt; goTo answers yes, which sends the
		// name.
		answerDialog(R.string.save_name, R.id.goTo);
		// The send is asynchronous, and the editor finishes only after the server has answered.
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals("小李", ApiServer.getNickname(TestSupport.PHONE_ID));
		assertEquals("小李", DataAboutSharedPreferences.getInstance(app).getUserNickName());
		// The settings screen shows the new name without being reopened.
		assertEquals("小李", ((TextView) settings.findViewById(R.id.item_tv)).getText().toString());
	}

	@Test
	public void aNicknameTheServerRefusesIsShownAndTheSpinnerGoes() throws Exception {
		AppSettingActivity settings = openSettings();
		settings.findViewById(R.id.userInfo).performClick();
		// a phone that hands out no ANDROID_ID: the server takes the name from no one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		EditNameActivity edit = open(EditNameActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) edit.findViewById(R.id.edit_name_edit)).setText("小李");
		edit.findViewById(R.id.next).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The text shown is the server's refusal. The progress dialog is dismissed while the
		// editor stays open for another try.
		assertEquals("昵称不能为空", toastText());
		assertFalse(edit.dialog.isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void anEmptyNicknameIsRefusedBeforeTheServer() throws Exception {
		AppSettingActivity settings = openSettings();
		settings.findViewById(R.id.userInfo).performClick();
		EditNameActivity edit = open(EditNameActivity.class, shadowOf(settings).getNextStartedActivity());
		// a name one GBK byte under the 12 allowed, and a Chinese character (two bytes) typed after it
		EditText name = (EditText) edit.findViewById(R.id.edit_name_edit);
		name.setText("abcdefghijk中");
		// 11 bytes plus 2 would make 13, over the 12 allowed, so the whole character is dropped
		// rather than half of it.
		assertEquals("abcdefghijk", name.getText().toString());
		// Whitespace-only text counts as empty, so the local check answers with NameWarn and
		// nothing reaches the server.
		name.setText("  ");
		edit.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.NameWarn), toastText());
		assertFalse(edit.isFinishing());
		assertNull(ApiServer.getNickname(TestSupport.PHONE_ID));
	}

	@Test
	public void reminderAndSoundAreKeptAndReadBack() throws Exception {
		AppSettingActivity settings = openSettings();
		DynamicSettingActivity dynamic = open(DynamicSettingActivity.class, clickItem(settings, 0));
		// The reminder switch starts out on.
		assertTrue(((CheckBox) dynamic.findViewById(R.id.switch1)).isChecked());
		dynamic.findViewById(R.id.switch1).performClick();
		dynamic.findViewById(R.id.switch7).performClick();
		dynamic.findViewById(R.id.back_to).performClick();
		assertTrue(dynamic.isFinishing());
		// The switches are stored when the screen is left through back_to.
		assertFalse(DBManager.getInstance(app).getAppSettingInfo().isMessageRemind());

		// Reopening the screen reads the stored state back into both switches.
		dynamic = open(DynamicSettingActivity.class, clickItem(settings, 0));
		assertFalse(((CheckBox) dynamic.findViewById(R.id.switch1)).isChecked());
		assertFalse(((CheckBox) dynamic.findViewById(R.id.switch7)).isChecked());
		// A second click on switch7 turns sound back on, while the reminder stays off.
		dynamic.findViewById(R.id.switch7).performClick();
		dynamic.findViewById(R.id.back_to).performClick();
		assertFalse(DBManager.getInstance(app).getAppSettingInfo().isMessageRemind());
		assertTrue(DBManager.getInstance(app).getAppSettingInfo().isNotificationSounds());
	}

	@Test
	public void messageHistoryIsClearedAfterTheConfirm() throws Exception {
		ArrayList<StamplePublishBean> rows = new ArrayList<StamplePublishBean>();
		for (int i = 0; i < 2; i++) {
			StamplePublishBean bean = new StamplePublishBean();
			bean.setStampValueId("m" + i);
			bean.setStampTime("2026-12-10 10:0" + i + ":00");
			rows.add(bean);
		}
		// Two rows are stored, so the first answer can be seen to leave them in place.
		DBManager.getInstance(app).addStamplePublishBeanList(rows);
		AppSettingActivity settings = openSettings();
		clickItem(settings, 2);
		// goOn dismisses without deleting; goTo then deletes every stored row.
		answerDialog(R.string.ensure_delete, R.id.goOn);
		assertEquals(2, DBManager.getInstance(app).queryStamplePublish().size());
		clickItem(settings, 2);
		answerDialog(R.string.ensure_delete, R.id.goTo);
		assertEquals(0, DBManager.getInstance(app).queryStamplePublish().size());
	}

	@Test
	public void feedbackReachesTheServerAndItsAnswerIsShown() throws Exception {
		AppSettingActivity settings = openSettings();
		SuggestAndIdeaActivity suggest = open(SuggestAndIdeaActivity.class, clickItem(settings, 3));
		((EditText) suggest.findViewById(R.id.suggest_edit)).setText("希望能按日期排序");
		suggest.findViewById(R.id.next).performClick();
		// The screen finishes only once the server has accepted the text.
		TestSupport.waitFor(() -> suggest.isFinishing());
		assertEquals(Arrays.asList("希望能按日期排序"), ApiServer.getSuggestions());
		assertEquals("感谢您的意见", toastText());
	}

	@Test
	public void withoutNetworkTheScreensAskToConnectAndSendNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Both network types are disconnected, so neither Wi-Fi nor mobile counts as connected.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		AppSettingActivity settings = openSettings();
		clickItem(settings, VERSION);
		// The version item asks the user to connect instead of contacting the server; goOn
		// dismisses that prompt.
		answerDialog(R.string.goToConnectwarn, R.id.goOn);
		SuggestAndIdeaActivity suggest = open(SuggestAndIdeaActivity.class, clickItem(settings, 3));
		((EditText) suggest.findViewById(R.id.suggest_edit)).setText("好用");
		suggest.findViewById(R.id.next).performClick();
		answerDialog(R.string.goToConnectwarn, R.id.goOn);
		// The feedback screen raises the same prompt, and nothing reaches the server.
		assertTrue(ApiServer.getSuggestions().isEmpty());
	}

	/** The newest version's APK on the server, and the SD card the download goes to. */
	private byte[] newerVersionOnServer() throws Exception {
		// The content is padded with zeros to 4096 bytes; after the download, the file's bytes are
		// compared with this array.
		byte[] apk = Arrays.copyOf("PK\3\4 youyou 2.0".getBytes("UTF-8"), 4096);
		File file = File.createTempFile("youyou", ".apk");
		Files.write(file.toPath(), apk);
		ApiServer.setVersion("2.0", file);
		// A mounted state lets the download write to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return apk;
	}

	private File downloaded() {
		// The download lands at <external storage>/download/pictureDarling.
		return new File(Environment.getExternalStorageDirectory() + "/download", "pictureDarling");
	}

	/** The package manager reads the downloaded file as this app signed with the app's own key. */
	private void downloadIsSignedLikeTheApp() throws Exception {
		Signature[] key = { new Signature(new byte[] { 1, 2, 3, 4 }) };
		// The installed package and the archive at the download path get the same one-entry
		// signature array, so comparing their signatures finds a match.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = key;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded().getPath(), archive);
	}

	/** The version item: waits for the server's answer, the dialog offering the newer version. */
	private void checkVersion(AppSettingActivity settings) throws Exception {
		clickItem(settings, VERSION);
		// Only the update offer has a goTo button; waiting for it means the server's answer has
		// come back.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.goTo) != null);
	}

	/** Answers "update" in the version dialog and waits until the download dialog has gone. */
	private void update() throws Exception {
		answerDialog(R.string.versionUpdate, R.id.goTo);
		// Right after "update" the latest dialog is the download progress dialog, which closes
		// when the download ends.
		Dialog download = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !download.isShowing());
	}

	private void assertInstallerGets(Intent install, byte[] apk) throws Exception {
		// The installer intent must be ACTION_VIEW with the APK MIME type and point at the
		// downloaded file, whose bytes must equal the server's.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded().getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void versionItemDownloadsTheNewerAppAndHandsItToTheInstaller() throws Exception {
		byte[] apk = newerVersionOnServer();
		downloadIsSignedLikeTheApp();
		AppSettingActivity settings = openSettings();
		checkVersion(settings);
		update();
		assertInstallerGets(shadowOf(settings).getNextStartedActivity(), apk);
	}

	@Test
	public void aDownloadCancelledAndStartedAgainIsInstalledWhole() throws Exception {
		byte[] apk = newerVersionOnServer();
		downloadIsSignedLikeTheApp();
		AppSettingActivity settings = openSettings();
		checkVersion(settings);
		answerDialog(R.string.versionUpdate, R.id.goTo);
		// goCancle stops the running download.
		ShadowDialog.getLatestDialog().findViewById(R.id.goCancle).performClick();
		// settle lets the cancelled download wind down before the next check.
		TestSupport.settle();
		// Draining every started intent means the one read at the end can only come from the
		// second download.
		while (shadowOf(settings).getNextStartedActivity() != null) {
			// a download that ended before the cancel was handed over
		}
		checkVersion(settings);
		update();
		assertInstallerGets(shadowOf(settings).getNextStartedActivity(), apk);
	}

	@Test
	public void anAppNotSignedLikeThisOneIsNotInstalled() throws Exception {
		newerVersionOnServer();
		// The server now serves this file instead of the padded APK, and no archive signatures are
		// registered for the download path.
		ApiServer.setVersion("2.0", new File("target/resources.ap_"));
		AppSettingActivity settings = openSettings();
		checkVersion(settings);
		update();
		// The whole file arrives, yet no installer intent follows it.
		assertEquals(new File("target/resources.ap_").length(), downloaded().length());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void withTheNewestVersionTheServersTextIsShown() throws Exception {
		// The server offers version 1.0 with an empty file, and the item answers with a toast
		// instead of the update dialog.
		ApiServer.setVersion("1.0", File.createTempFile("youyou", ".apk"));
		AppSettingActivity settings = openSettings();
		clickItem(settings, VERSION);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已是最新版本", toastText());
	}

	/** The launch checks the version; its offer of the newer app is answered "update" and the download ends. */
	private VersionUpdateActivity updateOfferedAtLaunch() throws Exception {
		TestSupport.launch();
		// Launching starts VersionUpdateService. Robolectric only records started services, so the
		// test builds the service and delivers the start itself.
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(VersionUpdateService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(VersionUpdateService.class, check).create().startCommand(0, 1);
		// A one-element array, because a lambda cannot assign a local variable; it carries out the
		// intent the wait found.
		Intent[] offer = new Intent[1];
		TestSupport.waitFor(() -> (offer[0] = shadowOf(app).getNextStartedActivity()) != null);
		VersionUpdateActivity version = open(VersionUpdateActivity.class, offer[0]);
		update();
		return version;
	}

	@Test
	public void launchChecksTheVersionAndOffersTheNewerApp() throws Exception {
		byte[] apk = newerVersionOnServer();
		downloadIsSignedLikeTheApp();
		// Here the installer intent is started by VersionUpdateActivity, not by the settings
		// screen.
		assertInstallerGets(shadowOf(updateOfferedAtLaunch()).getNextStartedActivity(), apk);
	}

	@Test
	public void anAppOfferedAtLaunchNotSignedLikeThisOneIsNotInstalled() throws Exception {
		newerVersionOnServer();
		ApiServer.setVersion("2.0", new File("target/resources.ap_"));
		VersionUpdateActivity version = updateOfferedAtLaunch();
		assertEquals(new File("target/resources.ap_").length(), downloaded().length());
		// No install is started from the launch offer either.
		assertNull(shadowOf(version).getNextStartedActivity());
	}

	/** An NV21 preview frame of the camera's preview size: white, with the QR code of the text (if any) at its top left. */
	private byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by a half-size interleaved chroma plane; for
		// example, 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// A value of 128 in the chroma bytes means no colour; the loop below overwrites only the
		// first width×height luma bytes.
		Arrays.fill(nv21, (byte) 128);
		// The code is height×height so it fits the shorter side, and the check x < code.getWidth()
		// keeps the columns to its right white.
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = code != null && x < code.getWidth() && code.get(x, y);
				// Luma 0 is black and 255 is white.
				nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void scannedFrameNumberGoesToTheBindRequest() throws Exception {
		// The server knows this frame number.
		ApiServer.addFrame("20140001");
		AppSettingActivity settings = openSettings();
		Intent scan = clickItem(settings, SCAN);
		MipcaActivityCapture capture = open(MipcaActivityCapture.class, scan);
		// The activity keeps its camera in a private field, read by reflection so preview frames
		// can be fed to it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A frame without a code leaves the scanner open.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, "20140001"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// receiveResult hands the scan result back to the settings screen, as onActivityResult
		// would.
		shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Intent[] next = new Intent[1];
		// The bind request screen opens only after an asynchronous step, so the test waits for it.
		TestSupport.waitFor(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
		assertEquals(SendRequestActivity.class.getName(), next[0].getComponent().getClassName());
		// The scanned number reaches the bind request under the "uniquemNum" extra.
		assertEquals("20140001", next[0].getStringExtra("uniquemNum"));
	}

	@Test
	public void accountIsBoundAfterSignInAndUnboundAfterTheConfirm() throws Exception {
		AppSettingActivity settings = openSettings();
		SetBindAccountActivity accounts = open(SetBindAccountActivity.class, clickItem(settings, 1));
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		// Two platforms are listed, and each label is the platform name, two spaces, then the
		// bound or unbound text.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("SinaWeibo  " + app.getString(R.string.accountUnbound), list.getAdapter().getItem(0));
		// Clicking an unbound platform signs in and binds it on the server, after which the label
		// switches to bound.
		list.performItemClick(null, 0, 0);
		TestSupport.waitFor(() -> ApiServer.getBoundPlatforms(TestSupport.PHONE_ID).contains("SinaWeibo"));
		TestSupport.waitFor(() -> list.getAdapter().getItem(0).equals("SinaWeibo  " + app.getString(R.string.accountBound)));

		list.performItemClick(null, 0, 0);
		// Clicking a bound platform asks first, and goTo confirms the unbind.
		answerDialog(R.string.unBindAcount, R.id.goTo);
		TestSupport.waitFor(() -> ApiServer.getBoundPlatforms(TestSupport.PHONE_ID).isEmpty());
		TestSupport.waitFor(() -> list.getAdapter().getItem(0).equals("SinaWeibo  " + app.getString(R.string.accountUnbound)));
	}
}
