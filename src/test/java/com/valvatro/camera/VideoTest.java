/*
 * Drives the app's video paths on Robolectric: a video from the system recorder is shown and
 * played in the preview, the app's tap-to-record and hold-to-record screens check take length, and
 * a confirmed video is sent to a bound frame. Each test starts from the phone set up in
 * setUpPhone, reaches its screen through helpers (recordedBySystem and previewFromHome,
 * openRecorder with surfaceShown, or openSender) and then acts on views by id. Time passes only
 * when the main looper is idled for a set duration. Two nested shadows replace MediaRecorder in
 * the tests that name them, so that stopping or starting fails. Uploads run by building
 * UploadService from the intent the app started, with ApiServer and UploadServer receiving the
 * post and the file.
 */
package com.valvatro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.MediaMuxer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.send.SendVideoActiviy;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.ApiServer;
import standin.FrameDevice;
import standin.UploadServer;

public class VideoTest extends AppTest {

	@Before
	public void setUpPhone() throws Exception {
		// a phone with a back camera (and its recording profile) and an SD card
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
		// Camera 0 is registered as facing back with a sensor orientation of 90 degrees;
		// ShadowCamera returns this info for id 0.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		// The high-quality profile for camera 0, in ShadowCamcorderProfile.createProfile's order:
		// a 20 s duration, 6 Mbit/s video at 30 fps and 1280x720, and 96 kbit/s audio at 44100 Hz
		// in one channel.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(20,
				CamcorderProfile.QUALITY_HIGH, 2, 2, 6000000, 30, 1280, 720, 3, 96000, 44100, 1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs every main-looper task that is already due, without moving the clock; the tests call it
	 * where a click posts work, such as a dialog, before that work shows.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The system's recorder made a 6 s video into the camera folder and the media store lists it: a few frames written
	 * with the platform's muxer; the media player (Robolectric's) is told its length.
	 */
	private File recordedBySystem() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/VID_20240101_120000.mp4");
		file.getParentFile().mkdirs();
		MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240));
		muxer.start();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// 180 samples of 512 bytes each, with every byte set to the frame number and timestamps
		// 33333 µs apart: the last sample starts at 179 × 33333 ≈ 5.97 s, close to the 6 s the
		// player is told. Only the first sample is flagged as a key frame.
		for (int frame = 0; frame < 180; frame++) {
			byte[] data = new byte[512];
			Arrays.fill(data, (byte) frame);
			info.set(0, data.length, frame * 33333L, frame == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
			muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
		}
		muxer.stop();
		muxer.release();
		// ShadowMediaPlayer does not read the file; it reports the 6000 ms duration registered
		// here for this data source, and the preview shows that as 00:00:06.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		return file;
	}

	/** From the home screen the video tile asks the system's recorder; its video opens in the preview. */
	private ShowVideoActivity previewFromHome(File video) throws Exception {
		// The row links the Uri handed back as the recorder's result to the file's path; the test
		// below checks that the preview then carries this path as VIDEOPATH.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, video.getPath());
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.vido).performClick();
		// receiveResult looks up the request by its intent and delivers the result under the same
		// request code, so the home screen handles it as the capture it asked for.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
		assertEquals(273, request.requestCode);
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return TestSupport.next(home, ShowVideoActivity.class);
	}

	/**
	 * The overloads for Activity, Dialog and View are chosen by the argument's static type; each
	 * one finds a TextView by id and returns its text.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theSystemRecordersVideoIsPlayedInThePreview() throws Exception {
		File video = recordedBySystem();
		ShowVideoActivity preview = previewFromHome(video);
		assertEquals(video.getPath(), preview.getIntent().getStringExtra("VIDEOPATH"));
		// The file holds just the 180 × 512 sample bytes, 92160 in all; 92160 / 1024 = 90.0, which
		// gives "90.0KB".
		assertEquals(92160, video.length());
		assertEquals(app.getString(R.string.videoLength, "90.0KB"), text(preview, R.id.videoSize));
		assertEquals("00:00:06", text(preview, R.id.Totaltext));
		// Two seconds of looper time move the shown play position to 00:00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:02", text(preview, R.id.text));
		// played to its end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// 2 + 5 = 7 s is past the 6 s length, so the position stops at the total and the imageSHOW
		// view becomes visible.
		assertEquals("00:00:06", text(preview, R.id.text));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.imageSHOW).getVisibility());
	}

	private static void touch(View view, int action) {
		// Down and up are sent as separate calls so the view's touch handler sees a press and then
		// a release; no click is synthesised.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** The system shows the recorder's window: its preview surface is created. */
	private static void surfaceShown(Activity recorder) {
		SurfaceView view = (SurfaceView) recorder.findViewById(R.id.cameraShow);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Robolectric never creates a real surface, so the holder's callbacks are called by hand;
		// only surfaceCreated is sent.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/**
	 * After the app's start, the tap-to-record screen, which nothing in the app starts, is reached through its manifest
	 * entry; the system binds it to the recording service and shows its preview surface.
	 */
	private TakeVideoByOnclickActivity openRecorder() throws Exception {
		// The service is created first and its binder is registered for its ComponentName, so a
		// bindService for it connects to this instance.
		TakeVideoService service = Robolectric.buildService(TakeVideoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TakeVideoService.class),
				service.onBind(null));
		TestSupport.launch();
		Intent open = new Intent().setClassName(app, TakeVideoByOnclickActivity.class.getName());
		// The manifest check comes first because Robolectric can also build activities that are
		// not declared.
		assertTrue(app.getPackageManager().resolveActivity(open, 0) != null);
		TakeVideoByOnclickActivity byClick = Robolectric.buildActivity(TakeVideoByOnclickActivity.class, open).setup().get();
		// Delivers the service connection, which the shadow posts to the main looper, before the
		// surface appears.
		idle();
		surfaceShown(byClick);
		return byClick;
	}

	@Test
	public void recordingInTheAppOpensThePreviewWhenTheTakeIsLongEnough() throws Exception {
		TakeVideoByOnclickActivity byClick = openRecorder();
		assertEquals(View.GONE, byClick.findViewById(R.id.complete).getVisibility());
		View shutter = byClick.findViewById(R.id.camera_takevideo);
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		LinearLayout bar = (LinearLayout) byClick.findViewById(R.id.addProgress);
		// After six seconds of recording, the first segment in the progress bar must be wider than
		// a quarter of the screen width.
		assertTrue(bar.getChildAt(0).getLayoutParams().width > byClick.getResources().getDisplayMetrics().widthPixels / 4);
		shutter.performClick();
		ShowVideoActivity preview = TestSupport.next(byClick, ShowVideoActivity.class);
		String take = preview.getIntent().getStringExtra("VIDEOPATH");
		String folder = SDcardTools.getInstance().getVideoPath(app);
		// The take's path serves as the assertion message, so a failure shows where the take was
		// written.
		assertTrue(take, take.startsWith(folder) && take.endsWith(".mp4"));

		// retake: the hold-to-record screen
		preview.findViewById(R.id.camera_off).performClick();
		// Leaving the preview this way keeps the first take and says so in a toast before the
		// hold-to-record screen opens.
		assertEquals(app.getString(R.string.videoHaveBeSave), text(ShadowToast.getLatestToast().getView(), R.id.message));
		TakeVideoActivity byHold = TestSupport.next(preview, TakeVideoActivity.class);
		surfaceShown(byHold);
		View hold = byHold.findViewById(R.id.camera_takevideo);
		Dialog waiting = ShadowDialog.getLatestDialog(); // the first recorder's, on its way to the preview
		touch(hold, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(hold, MotionEvent.ACTION_UP);
		// Dialogs are not cleared between screens, so the test waits for any dialog other than the
		// one noted before the press.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != waiting);
		Dialog tooShort = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.takevideo_warn), text(tooShort, R.id.title));
		tooShort.findViewById(R.id.goTo).performClick(); // take it again
		touch(hold, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		touch(hold, MotionEvent.ACTION_UP);
		// Holding for six seconds passes the length check and opens the preview again for the
		// second take.
		ShowVideoActivity again = TestSupport.next(byHold, ShowVideoActivity.class);
		String second = again.getIntent().getStringExtra("VIDEOPATH");
		assertTrue(second, second.startsWith(folder) && second.endsWith(".mp4"));
		// The second take must also have been broadcast to the media scanner under its file Uri.
		assertTrue(scanned(second));
	}

	@Test
	public void aTooShortTakeDroppedIsDeleted() throws Exception {
		TakeVideoByOnclickActivity byClick = openRecorder();
		View shutter = byClick.findViewById(R.id.camera_takevideo);
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shutter.performClick();
		// The test waits for the warning instead of checking right after the tap.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog tooShort = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.takevideo_warn), text(tooShort, R.id.title));
		// Before the choice, the short take is the only file in the video folder; the reference is
		// kept so its deletion can be checked afterwards.
		File[] takes = new File(SDcardTools.getInstance().getVideoPath(app)).listFiles();
		assertEquals(1, takes.length);
		tooShort.findViewById(R.id.goOn).performClick(); // drop it
		assertFalse(takes[0].exists());
		// Dropping the take also closes the recorder without opening any other screen.
		assertTrue(byClick.isFinishing());
		assertEquals(null, shadowOf(byClick).getNextStartedActivity());
	}

	/** The phone's recorder: a stop before any data came in fails and leaves it idle, where a stop is the app's fault. */
	@Implements(MediaRecorder.class)
	public static class RecorderWithoutData extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// getState comes from ShadowMediaRecorder; super.stop moves the state on before the
			// exception, so the recorder is not left recording when the app catches the failure.
			assertEquals(STATE_RECORDING, getState());
			super.stop();
			throw new RuntimeException("stop failed.");
		}
	}

	/** The phone's recorder while the camera is busy elsewhere: it can't start. */
	@Implements(MediaRecorder.class)
	public static class RecorderOfABusyCamera extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Every start fails, the way MediaRecorder.start fails with a RuntimeException when it
			// cannot begin.
			throw new RuntimeException("start failed.");
		}
	}

	@Test
	@Config(shadows = RecorderWithoutData.class)
	public void aTakeStoppedAtOnceIsTooShort() throws Exception {
		// Two clicks with no idling between them: the recorder is stopped right after it starts,
		// before any looper time passes.
		View shutter = openRecorder().findViewById(R.id.camera_takevideo);
		shutter.performClick();
		shutter.performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(app.getString(R.string.takevideo_warn), text(ShadowDialog.getLatestDialog(), R.id.title));
	}

	@Test
	@Config(shadows = RecorderOfABusyCamera.class)
	public void aRecordingThatCannotStartShowsNoProgress() throws Exception {
		TakeVideoByOnclickActivity byClick = openRecorder();
		View shutter = byClick.findViewById(R.id.camera_takevideo);
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Every broadcast sent during the two seconds after the failed start is checked; none may
		// carry the progress action.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertFalse(TakeVideoService.ACTION_UPDATE_PROGRESS.equals(sent.getAction()));
		}
		// nothing is shown as recording or kept: the next tap tries again instead of stopping an empty take
		assertEquals(0, ((LinearLayout) byClick.findViewById(R.id.addProgress)).getChildCount());
		assertEquals(0, new File(SDcardTools.getInstance().getVideoPath(app)).listFiles().length);
		// A second tap and two more seconds: no too-short warning appears, though stopping an
		// empty take would have shown one.
		shutter.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** The take was handed to the media scanner. */
	private boolean scanned(String path) {
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			// A scan request counts only when its data is exactly the file Uri of this path.
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && Uri.fromFile(new File(path)).equals(sent.getData())) {
				return true;
			}
		}
		return false;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A phone bound to the frame; the system recorder's video, confirmed in the preview, opens the sender with the frame shown. */
	private SendVideoActiviy openSender(File video) throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), "客厅");
		TestSupport.networkUp();
		ShowVideoActivity preview = previewFromHome(video);
		View confirm = preview.findViewById(R.id.camera_takevideo);
		// Down then up on the confirm button opens the sender, which receives the path under the
		// key "path", not VIDEOPATH.
		touch(confirm, MotionEvent.ACTION_DOWN);
		touch(confirm, MotionEvent.ACTION_UP);
		SendVideoActiviy sender = TestSupport.next(preview, SendVideoActiviy.class);
		assertEquals(video.getPath(), sender.getIntent().getStringExtra("path"));
		LinearLayout frames = (LinearLayout) sender.findViewById(R.id.hunnyListShow);
		// The frame list arrives from the server asynchronously, so the test waits for its single
		// row.
		TestSupport.waitFor(() -> frames.getChildCount() == 1);
		assertEquals("客厅", ((TextView) frames.getChildAt(0)).getText().toString());
		return sender;
	}

	@Test
	public void withoutAFrameOrANetworkTheVideoIsNotSent() throws Exception {
		SendVideoActiviy sender = openSender(recordedBySystem());
		LinearLayout frames = (LinearLayout) sender.findViewById(R.id.hunnyListShow);
		// A click on the frame row toggles it; the row starts chosen, so one click leaves no frame
		// chosen.
		frames.getChildAt(0).performClick(); // the frame unchosen
		sender.findViewById(R.id.next).performClick();
		idle();
		// With no frame chosen, next shows the unPublish_video_Warn dialog instead of sending.
		assertEquals(app.getString(R.string.unPublish_video_Warn), text(ShadowDialog.getLatestDialog(), R.id.title));
		frames.getChildAt(0).performClick();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and the mobile entries leaves ConnectivityManager with no
		// network of either type, so the second next, with the frame chosen again, ends at the
		// connect warning.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		sender.findViewById(R.id.next).performClick();
		idle();
		assertEquals(app.getString(R.string.goToConnectwarn), text(ShadowDialog.getLatestDialog(), R.id.title));
		assertFalse(sender.isFinishing());
		// Neither refusal stores a post or starts the upload service.
		assertTrue(DBManager.getInstance(app).getNeedSendInfoList().isEmpty());
		assertEquals(null, TestSupport.startedService(UploadService.class));
	}

	@Test
	public void theConfirmedVideoIsSentToTheFrame() throws Exception {
		File video = recordedBySystem();
		SendVideoActiviy sender = openSender(video);
		((TextView) sender.findViewById(R.id.et_content)).setText("生日快乐");
		// The description typed above travels in the post as its single text entry.
		sender.findViewById(R.id.next).performClick();
		idle();
		assertTrue(sender.isFinishing());
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		assertEquals("VIDEO", post.getType());
		assertEquals(List.of(video.getPath()), post.getPath());
		assertEquals(List.of("生日快乐"), post.getText());

		Intent service = TestSupport.startedService(UploadService.class);
		// The service is built from the exact intent the app started and then run once with start
		// id 1.
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		// The upload is taken as finished once a row appears in the published table.
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryStamplePublish().size() == 1);
		String name = new File(post.getTempPath().get(0)).getName();
		// The server's copy, stored under the temp file's name, must match the original video byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(UploadServer.getFile(name).toPath()));
		Map<String, Object> posted = ApiServer.getPosts().get(0);
		assertEquals(List.of(name), posted.get("photos"));
		assertEquals(List.of("生日快乐"), posted.get("descriptions"));
		assertEquals(Boolean.TRUE, posted.get("complete"));
		StamplePublishBean row = DBManager.getInstance(app).queryStamplePublish().get(0);
		assertEquals("VIDEO", row.getStampType());
		assertEquals(video.getPath(), row.getStampPath());
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
		// The first broadcast with the publish action decides the result: its ok extra must equal
		// PUBLISHOK, and a missing extra reads as 0.
		TestSupport.waitFor(() -> {
			for (Intent sent : shadowOf(app).getBroadcastIntents()) {
				if ("com.valvatro.service.publish".equals(sent.getAction())) {
					return sent.getIntExtra("ok", 0) == SendVideoActiviy.PUBLISHOK;
				}
			}
			return false;
		});
	}
}
