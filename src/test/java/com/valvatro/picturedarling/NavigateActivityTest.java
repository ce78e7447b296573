package com.valvatro.picturedarling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.appsetting.AppSettingActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.camera.TakePicrureActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.downloadmessage.DownloadMessageActivity;
import com.valvatro.free.ShowFreeActivity;
import com.valvatro.photo.BindPictureDarlingTrActivity;
import com.valvatro.photo.SetPictureDalingActivity;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of the home screen: its tiles, the unread badge, stored unsent posts, and what each tile
 * opens on phones with and without a camera.
 */
public class NavigateActivityTest extends AppTest {

	private NavigateActivity launch() throws Exception {
		return TestSupport.launch();
	}

	private String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void startsWithItsTilesInTheParentLayout() throws Exception {
		assertTrue(app instanceof ExampleApplication);
		NavigateActivity activity = launch();
		View parent = activity.findViewById(R.id.parent);
		for (int id : new int[] { R.id.top, R.id.vido, R.id.album, R.id.setting, R.id.hunny, R.id.message,
				R.id.control, R.id.free }) {
			View tile = parent.findViewById(id);
			assertNotNull(tile);
			assertTrue(tile.isShown());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void badgeCountsUnreadMessagesAndHidesAtZero() throws Exception {
		NavigateActivity activity = launch();
		TextView badge = (TextView) activity.findViewById(R.id.newCount);
		// With nothing unread the badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		ArrayList<StamplePublishBean> rows = new ArrayList<StamplePublishBean>();
		for (int i = 0; i < 3; i++) {
			StamplePublishBean bean = new StamplePublishBean();
			bean.setStampValueId("m" + i);
			bean.setStampTime("2026-12-10 10:0" + i + ":00");
			// Three rows, two unread and one read; the badge must show 2.
			bean.setFromJpush(i < 2);
			bean.setRead(i == 2);
			rows.add(bean);
		}
		DBManager.getInstance(activity).addStamplePublishBeanList(rows);
		// The badge recounts only when this broadcast arrives.
		app.sendBroadcast(new Intent(NavigateActivity.MESSAGE_UNREAD_COUNT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}

	private void saveUnsentPost() throws Exception {
		// A real file under the app's folder, so the cancel case can check that it is deleted.
		File temp = new File(FileUtils.getInstance(app).getSDPATH(), "1.jpg");
		temp.getParentFile().mkdirs();
		assertTrue(temp.createNewFile());
		TempSendInfoBean bean = new TempSendInfoBean();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(temp.getPath());
		bean.setPath(paths);
		bean.setTempPath(paths);
		bean.setText(new ArrayList<String>());
		bean.setPhotoTreasureBeans(new ArrayList<PhotoTreasureBean>());
		bean.setType("PICTURE");
		ArrayList<TempSendInfoBean> list = new ArrayList<TempSendInfoBean>();
		list.add(bean);
		DBManager.getInstance(app).saveTempInfo(list);
	}

	private void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checking the title makes sure the button is tapped on the unsent-posts dialog and not on
		// some other dialog.
		assertEquals(app.getString(R.string.hasNeedSendInfo),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unsentPostsAreDroppedOnCancel() throws Exception {
		saveUnsentPost();
		launch();
		clickDialogButton(R.id.goOn);
		// Cancelling drops the stored post and deletes its file.
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
		assertFalse(new File(FileUtils.getInstance(app).getSDPATH(), "1.jpg").exists());
	}

	@Test
	public void unsentPostsAreSentAgain() throws Exception {
		saveUnsentPost();
		launch();
		clickDialogButton(R.id.goTo);
		Intent service = TestSupport.startedService(UploadService.class);
		// Resending hands the stored posts to UploadService with FROMTEMP set. The stored row is
		// still there right after the tap.
		assertTrue(service.getBooleanExtra("FROMTEMP", false));
		assertEquals(1, DBManager.getInstance(app).getNeedSendInfoListCount());
	}

	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void addFeature(String name) {
		FeatureInfo feature = new FeatureInfo();
		feature.name = name;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(feature);
	}

	@Test
	public void tilesStartTheirScreens() throws Exception {
		// a phone without a camera still lists its other features
		addFeature(PackageManager.FEATURE_WIFI);
		NavigateActivity activity = launch();
		assertEquals(null, click(activity, R.id.top));
		assertEquals(app.getString(R.string.cannotCAmer), toastText());
		// With no frame stored, the control tile only shows a toast.
		assertEquals(null, click(activity, R.id.control));
		assertEquals(app.getString(R.string.notbind), toastText());
		assertEquals(ShowPictureAlbumActivity.class.getName(), click(activity, R.id.album).getComponent().getClassName());
		assertEquals(AppSettingActivity.class.getName(), click(activity, R.id.setting).getComponent().getClassName());
		assertEquals(BindPictureDarlingTrActivity.class.getName(), click(activity, R.id.hunny).getComponent().getClassName());
		assertEquals(DownloadMessageActivity.class.getName(), click(activity, R.id.message).getComponent().getClassName());
		assertEquals(ShowFreeActivity.class.getName(), click(activity, R.id.free).getComponent().getClassName());

		PhotoTreasureBean frame = new PhotoTreasureBean();
		frame.setUniqueNum("12345678");
		// Once one frame with state "1" is stored, the control tile opens the frame list.
		frame.setState("1");
		ArrayList<PhotoTreasureBean> frames = new ArrayList<PhotoTreasureBean>();
		frames.add(frame);
		DBManager.getInstance(app).addBeanList(frames);
		assertEquals(SetPictureDalingActivity.class.getName(), click(activity, R.id.control).getComponent().getClassName());

		addFeature(PackageManager.FEATURE_CAMERA);
		// A new home screen is launched after the camera feature is added, so it sees the camera
		// whenever the check runs.
		NavigateActivity withCamera = launch();
		assertEquals(TakePicrureActivity.class.getName(), click(withCamera, R.id.top).getComponent().getClassName());
		assertEquals(null, click(withCamera, R.id.vido));
		assertEquals(app.getString(R.string.sdcardNo), toastText());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent capture = click(withCamera, R.id.vido);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// the recorder hands back a video that the media store does not list: no preview opens
		Uri gone = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
		shadowOf(withCamera).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(gone));
		assertNull(shadowOf(withCamera).getNextStartedActivity());
	}
}
