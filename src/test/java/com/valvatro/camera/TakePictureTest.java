package com.valvatro.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.photo.BindPictureDarlingTrActivity;
import com.valvatro.picturedarling.NavigateActivity;
import com.valvatro.send.AddSendPictureDialog;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.TempSendInfoBean;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.CameraStandIn;
import standin.FrameDevice;
import standin.UploadServer;

/**
 * Native graphics mode decodes the saved JPEGs into real pixels, which the colour and size checks
 * below read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePictureTest extends AppTest {

	/** A phone with a camera and an SD card; the app starts afresh, with no auto-share choices kept from before. */
	@Before
	public void setUpPhone() throws Exception {
		// The native graphics runtime sets up its JNI class references once: here, before the app's threads race to do it.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This map is static, so it outlives a single test; clearing it means auto-share starts
		// off.
		PublisAutoWindows.getHasOnClickmap().clear();
	}

	private static TakePicrureActivity openCamera(NavigateActivity home) throws Exception {
		home.findViewById(R.id.top).performClick();
		return TestSupport.next(home, TakePicrureActivity.class);
	}

	/** The shutter is pressed and let go, taps times before the camera answers. */
	private static void shoot(TakePicrureActivity camera, int taps) {
		// Every tap is dispatched before the main looper runs. The camera's answer therefore can't
		// come between taps, which is how a double tap is made.
		View shutter = camera.findViewById(R.id.camera_takephoto);
		long now = SystemClock.uptimeMillis();
		for (int tap = 0; tap < taps; tap++) {
			shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
			shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 40, 0));
		}
		// Runs the queued work: the camera's picture callback, saving, and any activity start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shoot(TakePicrureActivity camera) {
		shoot(camera, 1);
	}

	/** A photo is taken from the home screen and shown for confirming; the phone's picture list is read again meanwhile. */
	private ShowCameraPicture takePhoto(NavigateActivity home) throws Exception {
		TakePicrureActivity camera = openCamera(home);
		shoot(camera);
		ShowCameraPicture show = TestSupport.next(camera, ShowCameraPicture.class);
		// The picture list is read again off the main thread. Callers that look at the selection
		// need it loaded first.
		TestSupport.waitFor(() -> PhoneImageBean.getInstance(app).getmPicList() != null);
		return show;
	}

	/** The confirm button is pressed and let go: the sender opens. */
	private SendPicturesActiviy confirm(ShowCameraPicture show) throws Exception {
		View ok = show.findViewById(R.id.camera_takephoto);
		long now = SystemClock.uptimeMillis();
		ok.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 40, 0));
		return TestSupport.next(show, SendPicturesActiviy.class);
	}

	private static boolean isRed(int pixel) {
		// The thresholds leave room for JPEG compression, which never keeps pure red or blue
		// exactly.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	private static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
	}

	/**
	 * Counts the media store rows whose DATA column equals the path; 1 means the photo was
	 * registered exactly once.
	 */
	private int mediaStoreRows(String path) {
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		int rows = c.getCount();
		c.close();
		return rows;
	}

	/**
	 * The back camera's sensor is turned 90 degrees and sees red on its left, blue on its right (640x480): the upright
	 * photo has red above blue, and of it the 4:3 band under the top bar is kept (480x360).
	 */
	@Test
	public void aPhotoIsTakenTurnedCutSavedAndShown() throws Exception {
		NavigateActivity home = TestSupport.launch();
		TakePicrureActivity camera = openCamera(home);
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.cameraShow);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric creates no real surface, so the activity only starts its preview once these
		// callbacks are called by hand.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder); // the window shows the preview's surface
		}
		ShadowCamera back = shadowOf(CameraStandIn.getOpened());
		assertTrue(back.isPreviewing());
		assertSame(holder, back.getPreviewDisplay());

		// One tap on the flash button sets the open camera to auto flash.
		camera.findViewById(R.id.camera_light_off).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, CameraStandIn.getOpened().getParameters().getFlashMode());
		// Switching to camera id 1 releases the back camera first and hides the flash button.
		camera.findViewById(R.id.camera_turn).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(back.isReleased());
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.camera_light_off).getVisibility());
		// Back on camera id 0, the auto flash chosen earlier is applied again to the newly opened
		// camera.
		camera.findViewById(R.id.camera_turn).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_light_off).getVisibility());
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, CameraStandIn.getOpened().getParameters().getFlashMode());

		shoot(camera);
		ShowCameraPicture show = TestSupport.next(camera, ShowCameraPicture.class);
		File saved = new File(show.getIntent().getStringExtra("PATH"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "WDXC"), saved.getParentFile());
		// The name is XPBIMG_, exactly 14 digits, then .jpg.
		assertTrue(saved.getName().matches("XPBIMG_\\d{14}\\.jpg"));
		Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
		// The 640x480 sensor image turned 90 degrees is 480x640. A 4:3 band 480 wide is 480 * 3 /
		// 4 = 360 high.
		assertEquals(480, photo.getWidth());
		assertEquals(360, photo.getHeight());
		// x 240 is the middle column, and y 10 and y 350 lie near the top and bottom edges of the
		// 360-high band.
		assertTrue(isRed(photo.getPixel(240, 10)));
		assertTrue(isBlue(photo.getPixel(240, 350)));
		assertEquals(1, mediaStoreRows(saved.getPath()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.showPicture)).getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth());
		// The camera is released once the confirm screen has opened.
		assertTrue(shadowOf(CameraStandIn.getOpened()).isReleased());
	}

	/** Waits until the upload service has finished the post and the server has it complete; returns it. */
	private Map<String, Object> uploaded() throws Exception {
		// The post alone isn't enough: it must be marked complete and no unsent rows may be left
		// in the database.
		TestSupport.waitFor(() -> !ApiServer.getPosts().isEmpty() && Boolean.TRUE.equals(ApiServer.getPosts().get(0).get("complete"))
				&& DBManager.getInstance(app).getNeedSendInfoListCount() == 0);
		return ApiServer.getPosts().get(0);
	}

	/** The photo is confirmed: it is the sender's one picture and goes out through the upload server to the bound frame. */
	@Test
	public void aConfirmedPhotoIsSent() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), "客厅");
		TestSupport.networkUp();
		NavigateActivity home = TestSupport.launch();
		ShowCameraPicture show = takePhoto(home);
		String path = show.getIntent().getStringExtra("PATH");
		SendPicturesActiviy sender = confirm(show);
		assertTrue(show.isFinishing());
		GridView pictures = (GridView) sender.findViewById(R.id.gv_image);
		assertEquals(2, pictures.getAdapter().getCount()); // the photo and the add cell
		assertEquals(path, PhoneImageBean.getInstance(app).getTheLastSelecct().get(0).getPath());
		LinearLayout frames = (LinearLayout) sender.findViewById(R.id.hunnyListShow);
		// The frame list is filled from the server asynchronously.
		TestSupport.waitFor(() -> frames.getChildCount() == 1);
		sender.findViewById(R.id.next).performClick();
		// Robolectric only records the start. The service is built and run by hand at the line
		// below with that same intent.
		Intent service = TestSupport.startedService(UploadService.class);
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		assertEquals(List.of(path), post.getPath());
		// The upload carries the temp copy's name, not the photo's own path.
		String name = new File(post.getTempPath().get(0)).getName();
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		Map<String, Object> posted = uploaded();
		assertEquals(List.of(FrameDevice.getNumber()), posted.get("uniqueNums"));
		assertEquals(List.of(name), posted.get("photos"));
		assertTrue(UploadServer.getFile(name).length() > 0);
	}

	/** The phone has fetched its frames: the bind screen was opened with the network up. */
	private NavigateActivity homeWithFrames() throws Exception {
		ApiServer.bind(TestSupport.PHONE_ID, "小王", FrameDevice.getNumber(), "客厅");
		TestSupport.networkUp();
		NavigateActivity home = TestSupport.launch();
		home.findViewById(R.id.hunny).performClick();
		TestSupport.next(home, BindPictureDarlingTrActivity.class);
		// Opening the bind screen fetches the bound frames into the database; one row is expected.
		TestSupport.waitFor(() -> DBManager.getInstance(app).queryPhotoTreasureBean().size() == 1);
		return home;
	}

	/** The auto-share window is opened and auto-share switched on; returns the window's view. */
	private static View autoShareOn(TakePicrureActivity camera) {
		camera.findViewById(R.id.camera_auto).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View view = window.getContentView();
		view.findViewById(R.id.autoShare).performClick();
		return view;
	}

	/** Auto-share to the bound frame and to Sina Weibo: each shot is saved as a post, uploaded and shared; the camera stays. */
	@Test
	public void withAutoShareAShotIsPublishedStraightAway() throws Exception {
		TakePicrureActivity camera = openCamera(homeWithFrames());
		View window = autoShareOn(camera);
		LinearLayout frames = (LinearLayout) window.findViewById(R.id.hunnyListShow);
		assertEquals("客厅", ((TextView) frames.getChildAt(0)).getText().toString());
		window.findViewById(R.id.iv_weibo).performClick();
		// The choices outlive the window: the shot below still uses the frame and Weibo.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		shoot(camera);
		Intent service = TestSupport.startedService(UploadService.class);
		TempSendInfoBean post = DBManager.getInstance(app).getNeedSendInfoList().get(0);
		String path = post.getPath().get(0);
		assertTrue(new File(path).getName().matches("XPBIMG_\\d{14}\\.jpg"));
		assertEquals(1, mediaStoreRows(path));
		assertEquals(FrameDevice.getNumber(), post.getPhotoTreasureBeans().get(0).getUniqueNum());
		assertEquals(path, PublisAutoWindows.getHasPlatformmap().get(R.id.iv_weibo).getShared().get("imagePath"));
		// With auto-share on, no confirm screen opens, the preview keeps running and nothing stays
		// selected.
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertTrue(shadowOf(CameraStandIn.getOpened()).isPreviewing());
		assertTrue(PhoneImageBean.getInstance(app).getTheLastSelecct().isEmpty());

		// The temp file's bytes are read before the upload, so the server's copy can be compared
		// byte for byte.
		byte[] sent = Files.readAllBytes(new File(post.getTempPath().get(0)).toPath());
		String name = new File(post.getTempPath().get(0)).getName();
		Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
		assertEquals(List.of(name), uploaded().get("photos"));
		assertArrayEquals(sent, Files.readAllBytes(UploadServer.getFile(name).toPath()));
	}

	/** Auto-share with nothing chosen takes no photo; with a platform but no frame the shot is shared, not uploaded. */
	@Test
	public void autoShareNeedsAFrameOrAPlatform() throws Exception {
		TakePicrureActivity camera = openCamera(TestSupport.launch());
		View window = autoShareOn(camera);
		shoot(camera);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(app.getString(R.string.noSelectSharePath), toast.getText().toString());
		// With nothing chosen, the photo folder is never even created, so nothing was saved.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "WDXC").exists());

		// Only a platform is chosen and no frame, so no post row or upload service is expected.
		window.findViewById(R.id.iv_renren).performClick();
		shoot(camera);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "WDXC").listFiles();
		assertEquals(1, saved.length);
		assertEquals(saved[0].getPath(), PublisAutoWindows.getHasPlatformmap().get(R.id.iv_renren).getShared().get("imagePath"));
		assertEquals(0, DBManager.getInstance(app).getNeedSendInfoListCount());
		assertNull(TestSupport.startedService(UploadService.class));
	}

	/** A double tap takes one photo; a shot that can't be saved (a file stands where the photo folder goes) shows none. */
	@Test
	public void aDoubleTapTakesOnePhotoAndAnUnsavedShotNone() throws Exception {
		TakePicrureActivity camera = openCamera(TestSupport.launch());
		File folder = new File(Environment.getExternalStorageDirectory(), "WDXC");
		// The parent is made first so createNewFile can put a plain file where the folder goes.
		// Making the folder then fails.
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		shoot(camera);
		// The failed save opens no screen and the preview goes on.
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertTrue(shadowOf(CameraStandIn.getOpened()).isPreviewing());
		assertTrue(folder.delete());
		// Two taps before the camera answers leave exactly one file.
		shoot(camera, 2);
		TestSupport.next(camera, ShowCameraPicture.class);
		assertEquals(1, folder.listFiles().length);
	}

	/**
	 * A taken photo is tapped and edited: back from a sub-menu returns to the menu, a tone confirmed unchanged keeps the
	 * photo, the filter's controls make it dark, then it is cropped to the middle; next saves it over the photo and opens
	 * the sender. A photo gone meanwhile opens an empty editor.
	 */
	@Test
	public void anEditedPhotoIsSavedAndSent() throws Exception {
		ShowCameraPicture show = takePhoto(TestSupport.launch());
		String path = show.getIntent().getStringExtra("PATH");
		show.findViewById(R.id.showPicture).performClick();
		EditCameraPicActivity editor = TestSupport.next(show, EditCameraPicActivity.class);
		AdapterView<?> menu = (AdapterView<?>) editor.findViewById(R.id.specl);
		View next = editor.findViewById(R.id.next);
		View tone = editor.findViewById(R.id.toneView);

		menu.performItemClick(menu.getChildAt(0), 0, 0); // edit
		editor.onBackPressed();
		assertFalse(editor.isFinishing());
		assertEquals(View.VISIBLE, next.getVisibility());
		menu.performItemClick(menu.getChildAt(1), 1, 1); // tone
		editor.onBackPressed();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, tone.getVisibility());
		menu.performItemClick(menu.getChildAt(1), 1, 1); // tone, confirmed unchanged
		next.performClick();
		menu.performItemClick(menu.getChildAt(2), 2, 2); // filter
		// This is the seek bar tagged 3 in the tone panel; progress 0 is its left end.
		SeekBar lum = (SeekBar) tone.findViewWithTag(3);
		shadowOf(lum).getOnSeekBarChangeListener().onProgressChanged(lum, 0, true); // dragged to the left end
		next.performClick();
		menu.performItemClick(menu.getChildAt(0), 0, 0); // edit
		// 480x360 cut to four fifths is 384x288, as checked below.
		menu.performItemClick(menu.getChildAt(0), 0, 0); // crop: a box of four fifths in the middle
		next.performClick();
		// The first next confirms the crop. The second saves over the photo's path and opens the
		// sender.
		next.performClick();

		TestSupport.next(editor, SendPicturesActiviy.class);
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(384, saved.getWidth());
		assertEquals(288, saved.getHeight());
		int pixel = saved.getPixel(192, 10);
		// x 192 is the middle column; with brightness at 0 every channel is near black.
		assertTrue(Color.red(pixel) < 30 && Color.green(pixel) < 30 && Color.blue(pixel) < 30);
		assertEquals(path, PhoneImageBean.getInstance(app).getTheLastSelecct().get(0).getPath());

		ShowCameraPicture again = takePhoto(TestSupport.launch());
		// The file is deleted before the editor opens; the editor must still stay open.
		assertTrue(new File(again.getIntent().getStringExtra("PATH")).delete());
		again.findViewById(R.id.showPicture).performClick();
		assertFalse(TestSupport.next(again, EditCameraPicActivity.class).isFinishing());
	}

	/** The sender's add cell opens the chooser: its albums button opens the albums, its camera button the camera. */
	@Test
	public void theAddPictureChooserOpensTheAlbumsOrTheCamera() throws Exception {
		SendPicturesActiviy sender = confirm(takePhoto(TestSupport.launch()));
		GridView pictures = (GridView) sender.findViewById(R.id.gv_image);
		// Position 1 is the add cell, because the one photo is at position 0.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		AddSendPictureDialog chooser = TestSupport.next(sender, AddSendPictureDialog.class);
		chooser.findViewById(R.id.albm).performClick();
		assertTrue(chooser.isFinishing());
		TestSupport.next(chooser, ShowPictureAlbumActivity.class);

		// The chooser finished after the albums opened, so the add cell is tapped again for a new
		// one.
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		chooser = TestSupport.next(sender, AddSendPictureDialog.class);
		chooser.findViewById(R.id.takeCamera).performClick();
		TestSupport.next(chooser, TakePicrureActivity.class);
		assertTrue(shadowOf(CameraStandIn.getOpened()).isPreviewing());
	}
}
