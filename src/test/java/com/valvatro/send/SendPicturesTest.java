/*
 * Tests sending pictures from the album to a bound frame and what the upload service does with
 * them. openSender binds a frame, adds two Camera pictures and clicks through home, the folder
 * list and the picture grid to the sender; send presses next and returns the UploadService intent
 * that was started. Tests then build the service from that intent and poll the local database and
 * the records kept by ApiServer, UploadServer and FrameDevice. These show whether the files went
 * through the server, went straight to the frame on the same Wi-Fi, or were kept until the next
 * start when offline. The last test runs UploadUtil alone against a port where nothing listens.
 */
package com.valvatro.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.appsetting.SetUploadPicQualActivity;
import com.valvatro.photo.GetIPinfoService;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.albm.ShowImageActivity;
import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.UploadUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;
import standin.FrameDevice;
import standin.UploadServer;

public class SendPicturesTest extends AppTest {
	/**
	 * Kept so tests can check the home screen's progress view while the service runs.
	 */
	private NavigateActivity home;
	private File first, second;
	/**
	 * Changed by a test before openSender so that the binding, the sender's row and the history
	 * all carry the new name.
	 */
	private String frameName = "客厅";

	private static Intent next(Activity activity) {
		// Idling first lets starts posted to the looper be recorded before the next started intent
		// is taken.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A phone bound to the frame, two pictures in its Camera folder; from the home screen both are picked and the sender
	 * opens (the album screen, opened with the network up, fetches the bound frames).
	 */
	private SendPicturesActiviy openSender() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), frameName);
		first = TestSupport.addPicture("Camera", "a.jpg", Color.RED);
		second = TestSupport.addPicture("Camera", "b.jpg", Color.GREEN);
		// A sticky connectivity broadcast tells the album screen the network is up, which makes it
		// fetch the bound frames.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		home = TestSupport.launch();
		home.findViewById(R.id.album).performClick();
		ShowPictureAlbumActivity albums = Robolectric.buildActivity(ShowPictureAlbumActivity.class, next(home)).setup().get();
		ListView folders = (ListView) albums.findViewById(R.id.piclist);
		// Waits both for folder rows past the headers and for the fetched frame to be saved
		// locally, since the sender later lists frames from that store.
		TestSupport.waitFor(() -> folders.getChildCount() > folders.getHeaderViewsCount()
				&& DBManager.getInstance(app).queryPhotoTreasureBean().size() == 1);
		// The first folder sits right after the headers, so its child index is the header count
		// minus the first visible position.
		int row = folders.getHeaderViewsCount() - folders.getFirstVisiblePosition();
		folders.performItemClick(folders.getChildAt(row), folders.getHeaderViewsCount(), 0);
		ShowImageActivity folder = Robolectric.buildActivity(ShowImageActivity.class, next(albums)).setup().get();
		GridView grid = (GridView) folder.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idle();
		// Both pictures are picked in grid order, which becomes the post's path order.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		folder.findViewById(R.id.submit).performClick();
		SendPicturesActiviy sender = Robolectric.buildActivity(SendPicturesActiviy.class, next(folder)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return sender;
	}

	/** The one bound frame is shown, chosen (a newly fetched frame is); send is pressed. Returns the started service. */
	private Intent send(SendPicturesActiviy sender) throws Exception {
		LinearLayout frames = (LinearLayout) sender.findViewById(R.id.hunnyListShow);
		// The single bound frame must be shown and already chosen, since a freshly fetched frame
		// starts chosen.
		assertEquals(1, frames.getChildCount());
		assertEquals(frameName, ((TextView) frames.getChildAt(0)).getText().toString());
		sender.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sender finishes on a successful send; the service intent is read only after that.
		assertTrue(sender.isFinishing());
		return TestSupport.startedService(UploadService.class);
	}

	@Test
	public void sendingSavesThePostAndStartsTheUpload() throws Exception {
		SendPicturesActiviy sender = openSender();
		GridView pictures = (GridView) sender.findViewById(R.id.gv_image);
		assertEquals(3, pictures.getAdapter().getCount()); // two pictures and the add cell
		// Child 2 is the add cell after the two pictures, and it opens AddSendPictureDialog.
		pictures.performItemClick(pictures.getChildAt(2), 2, 2);
		assertEquals(AddSendPictureDialog.class.getName(), next(sender).getComponent().getClassName());
		Intent service = send(sender);
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		List<TempSendInfoBean> posts = DBManager.getInstance(app).getNeedSendInfoList();
		assertEquals(1, posts.size());
		TempSendInfoBean post = posts.get(0);
		assertEquals("PICTURE", post.getType());
		assertEquals(List.of(first.getPath(), second.getPath()), post.getPath());
		assertEquals(FrameDevice.getNumber(), post.getPhotoTreasureBeans().get(0).getUniqueNum());
		// Each post keeps a temp copy of every picture, and the copies must be non-empty files.
		for (String temp : post.getTempPath()) {
			assertTrue(new File(temp).length() > 0);
		}
	}

	@Test
	public void theUploadGoesThroughTheServer() throws Exception {
		Intent service = send(openSender());
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		// The temp files are read before the upload because they are deleted once sent.
		List<byte[]> sent = new ArrayList<byte[]>();
		for (String temp : post.getTempPath()) {
			sent.add(Files.readAllBytes(new File(temp).toPath()));
		}
		UploadService running = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The home screen shows its progress view while the service is at work.
		assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryStamplePublish().size() == 2);
		// the wait for the files ends after the post is kept
		TestSupport.waitFor(() -> ReflectionHelpers.getField(running, "myThread") == null);
		Map<String, Object> posted = ApiServer.getPosts().get(0);
		assertEquals(Boolean.TRUE, posted.get("complete"));
		assertEquals(List.of(FrameDevice.getNumber()), posted.get("uniqueNums"));
		for (int i = 0; i < 2; i++) {
			String name = new File(post.getTempPath().get(i)).getName();
			// The server records the photos by temp file name, in the same order as the post's
			// paths.
			assertEquals(name, ((List<?>) posted.get("photos")).get(i));
			assertArrayEquals(sent.get(i), Files.readAllBytes(UploadServer.getFile(name).toPath()));
			// A temp copy is removed once its upload is done.
			assertFalse(new File(post.getTempPath().get(i)).exists());
		}
		ArrayList<StamplePublishBean> history = DBManager.getInstance(app).queryStamplePublish();
		assertEquals("客厅", history.get(0).getStampShare());
		for (StamplePublishBean row : history) { // the picture's media store id
			// Each history row keeps the picture's id as the decimal string of PathID's value for
			// its path.
			assertEquals("" + UploadService.PathID.get(row.getStampPath()), row.getStampPathId());
			assertTrue(UploadService.PathID.get(row.getStampPath()) > 0);
		}
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
		TestSupport.waitFor(() -> home.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	/** A frame named with a comma and a caption with one are sent and kept as typed. */
	@Test
	public void namesAndCaptionsWithCommasAreKeptAsTyped() throws Exception {
		frameName = "客厅,东";
		SendPicturesActiviy sender = openSender();
		GridView pictures = (GridView) sender.findViewById(R.id.gv_image);
		// Tapping a picture opens a caption dialog whose view is the text field.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(caption).getView()).setText("生日,快乐");
		caption.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		upload(send(sender), 2);
		// The caption keeps its comma, and the second picture, given no caption, is posted as
		// "&amp".
		assertEquals(List.of("生日,快乐", "&amp"), ApiServer.getPosts().get(0).get("descriptions"));
		assertEquals(frameName, DBManager.getInstance(app).queryStamplePublish().get(0).getStampShare());
	}

	/** The upload service, started with the intent, runs until the post is in the message history. */
	private void upload(Intent service, int rows) throws Exception {
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		// Progress is judged by the history rows, one per picture, so rows must equal the number
		// of pictures sent.
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryStamplePublish().size() == rows);
	}

	/** The phone is on the frame's Wi-Fi and its search has found the frame; the two pictures are sent to it. */
	private Intent sendOnTheFramesWifi() throws Exception {
		SendPicturesActiviy sender = openSender();
		// The Wi-Fi address is set so the phone counts as connected to a network before the frame
		// is searched for.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// the search's check of one address, here the frame's at loopback
		Robolectric.buildService(GetIPinfoService.class).create().get().Ping("127.0.0.1");
		// Sending waits until the search has put the frame in the bound Wi-Fi list, so the service
		// sends to the frame directly.
		TestSupport.waitFor(() -> PhotoTreasureBean.getInstance(app).getWalnPhotoBindList().size() == 1);
		return send(sender);
	}

	@Test
	public void onTheSameWifiTheFilesGoStraightToTheFrame() throws Exception {
		Intent service = sendOnTheFramesWifi();
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		String name = new File(post.getTempPath().get(0)).getName();
		// The reduced temp copy is read before the upload deletes it.
		byte[] reduced = Files.readAllBytes(new File(post.getTempPath().get(0)).toPath());
		upload(service, 2);
		assertArrayEquals(reduced, Files.readAllBytes(FrameDevice.getFile(name).toPath()));
		// The frame records the phone id as the token sent with each file.
		assertEquals(TestSupport.PHONE_ID, FrameDevice.getInfo(name).get("token"));
		assertTrue(ApiServer.getPosts().isEmpty());
		// Nothing reached ApiServer or UploadServer, so the server path was not taken.
		assertEquals(null, UploadServer.getFile(name));
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
	}

	/** A second post waits beside the first, and the service is started again while it is at work: both posts are kept. */
	@Test
	public void twoPostsOnTheSameWifiAreBothKept() throws Exception {
		Intent service = sendOnTheFramesWifi();
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		ArrayList<String> copies = new ArrayList<String>();
		for (String temp : post.getTempPath()) {
			// The second post gets its own copies, with a "2" prefix, because the first post's
			// upload deletes its temp files.
			File copy = new File(new File(temp).getParent(), "2" + new File(temp).getName());
			Files.copy(new File(temp).toPath(), copy.toPath());
			copies.add(copy.getPath());
		}
		post.setTempPath(copies);
		// Saving the post with the new temp paths adds a second waiting post, since four history
		// rows are expected afterwards.
		DBManager.getInstance(app).saveTempSendInfo(post);
		// Two start commands with ids 1 and 2 arrive back to back, so the second comes while the
		// first post is still being sent.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).startCommand(0, 2);
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryStamplePublish().size() == 4);
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
	}

	@Test
	public void aPostLeftUnsentIsSentAtTheNextStart() throws Exception {
		Intent service = send(openSender());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Removing both the Wi-Fi and mobile network info makes the phone offline for the service.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		UploadService failed = Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1).get();
		// the phone is told it is offline, then that the post failed
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.connectwarn)));
		assertEquals(app.getString(R.string.sendFail),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		// The failed post stays in the waiting list and nothing reached the server.
		assertEquals(1, DBManager.getInstance(app).getNeedSendInfoListCount());
		assertTrue(ApiServer.getPosts().isEmpty());
		// the app is closed here: its service's wait for the files that never went out ends with it
		Field done = UploadService.class.getDeclaredField("taskNumber");
		Field all = UploadService.class.getDeclaredField("uploadfileSize");
		done.setAccessible(true);
		all.setAccessible(true);
		done.setInt(failed, all.getInt(failed));

		// The saved network info is restored so the next start can send.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		NavigateActivity again = TestSupport.launch();
		// On launch, home offers to send the waiting post in a dialog titled hasNeedSendInfo.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.hasNeedSendInfo), ((TextView) offer.findViewById(R.id.title)).getText().toString());
		offer.findViewById(R.id.goTo).performClick();
		Intent resend = TestSupport.startedService(UploadService.class);
		// The service started from that offer carries FROMTEMP set to true.
		assertTrue(resend.getBooleanExtra("FROMTEMP", false));
		upload(resend, 2);
		assertEquals(Boolean.TRUE, ApiServer.getPosts().get(0).get("complete"));
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
	}

	@Test
	public void theOriginalIsSentWhenChosen() throws Exception {
		SendPicturesActiviy sender = openSender();
		// The quality screen is started for a result, so the request is kept to hand back its
		// answer.
		sender.findViewById(R.id.uploadQual).performClick();
		ShadowActivity.IntentForResult request = shadowOf(sender).getNextStartedActivityForResult();
		SetUploadPicQualActivity quality = Robolectric.buildActivity(SetUploadPicQualActivity.class, request.intent).setup().get();
		// style2 selects the original quality, which the sender then shows as
		// albums_qual_original.
		quality.findViewById(R.id.style2).performClick();
		quality.findViewById(R.id.back_to).performClick();
		assertTrue(quality.isFinishing());
		shadowOf(sender).receiveResult(request.intent, shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
		assertEquals(app.getString(R.string.albums_qual_original),
				((TextView) sender.findViewById(R.id.uploadQualText)).getText().toString());
		Intent service = send(sender);
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		upload(service, 2);
		String name = new File(post.getTempPath().get(0)).getName();
		// With the original chosen, the server receives the picture's own bytes rather than a
		// reduced copy.
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(UploadServer.getFile(name).toPath()));
	}

	@Test
	public void withoutAChosenFrameNothingIsSent() throws Exception {
		SendPicturesActiviy sender = openSender();
		((LinearLayout) sender.findViewById(R.id.hunnyListShow)).getChildAt(0).performClick();
		sender.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog warn = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.unPublish_video_Warn), ((TextView) warn.findViewById(R.id.title)).getText().toString());
		// The warning dialog appears and the sender stays open, with no post saved and no service
		// started.
		assertFalse(sender.isFinishing());
		assertTrue(DBManager.getInstance(app).getNeedSendInfoList().isEmpty());
		assertEquals(null, TestSupport.startedService(UploadService.class));
	}

	@Test
	public void anUploadToAServerThatRefusesEndsWithoutSuccess() throws Exception {
		// Binding a free port and closing it leaves a local port where connections are refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		// ConstantSet's host and port are static, so they stay set for anything that reads them
		// afterwards.
		ConstantSet.dstName = "127.0.0.1";
		ConstantSet.dstPort = closed.getLocalPort();
		File picture = TestSupport.addPicture("Camera", "a.jpg", Color.RED);
		List<Integer> done = new ArrayList<Integer>();
		// run is called on the test thread, so it returns only after the attempt ends; the
		// callback records each finished size.
		new UploadUtil(app, picture, picture.length(), picture.getName(), "1", TestSupport.PHONE_ID, "k", "", false,
				(size, name) -> done.add(size)).run();
		// A refused connection never calls the callback and leaves the picture in place.
		assertTrue(done.isEmpty());
		assertTrue(picture.exists());
	}
}
