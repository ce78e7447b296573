package com.valvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.valvatro.picturedarling.NavigateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.MediaStoreProvider;
import standin.StandIns;

/** Test helper: the phone's id, the running stand-ins, and a fresh app for each test. */
public class TestSupport {
	/** The phone's ANDROID_ID, the app's token. */
	public static final String PHONE_ID = "9774d56d682e549c";

	/**
	 * Only static, non-final fields typed as the class itself or as Context are cleared.
	 * FileUtils.instance is nulled, but the String FileUtils.SDPATH keeps its value.
	 */
	private static final String[] SINGLETONS = { "com.valvatro.dbmanager.DBManager",
			"com.valvatro.youyou.models.PhotoTreasureBean", "com.valvatro.youyou.models.PhotoSetPropertyBean",
			"com.valvatro.youyou.models.VideoBean", "com.valvatro.youyou.models.PhoneImageBean", "com.valvatro.youyou.tools.FileUtils",
			"com.valvatro.youyou.tools.DisplayParams", "com.valvatro.youyou.tools.ConnectionUtils",
			"com.valvatro.youyou.tools.DataAboutSharedPreferences", "com.valvatro.youyou.tools.JsonTools",
			"com.valvatro.youyou.tools.SDcardTools", "com.valvatro.youyou.constantset.Constance",
			"com.valvatro.otherplat.OtherPlateLogin", "com.valvatro.otherplat.InitThirdPlat",
			"com.valvatro.youyou.print.AppPrintParameterSet" };

	/** Classes whose static isForeground says which screen is in front (it outlives a test's activities). */
	private static final String[] FOREGROUND = { "com.valvatro.picturedarling.NavigateActivity",
			"com.valvatro.basisActivity.BasisParentActivity", "com.valvatro.basisActivity.NavigateParentActivity",
			"com.valvatro.downloadmessage.DownloadMessageActivity" };

	/** Starts the stand-ins with nothing kept, and gives the phone its id and a fresh app. */
	public static void setUp() throws Exception {
		StandIns.startAll();
		// Started first, then reset, so nothing an earlier test left behind is seen.
		StandIns.resetAll();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, PHONE_ID);
		resetSingletons();
		for (String name : FOREGROUND) {
			// getField finds only public fields; a class without a public static isForeground
			// makes setUp throw.
			Class.forName(name).getField("isForeground").setBoolean(null, false);
		}
		// Routes the app's MediaStore queries to MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** The phone gets an SD card, a JPEG picture of the given color is taken into its folder there and the media store lists it. */
	public static File addPicture(String folder, String name, int color) throws Exception {
		// Storage is marked mounted before the file is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
		file.getParentFile().mkdirs();
		// A 64x48 picture of one color, saved as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	/** Each Robolectric test gets a new application, so the app's singletons that hold a context or a database are dropped. */
	private static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c || f.getType() == Context.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The phone's launcher starts the manifest's launcher activity. */
	public static NavigateActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails here if the manifest's launcher is no longer NavigateActivity.
		assertEquals(NavigateActivity.class.getName(), launch.getComponent().getClassName());
		NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class, launch).setup().get();
		// Lets the startup work posted to the main looper run before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The phone's network is up: each screen that opens gets the system's sticky CONNECTIVITY_ACTION. */
	public static void networkUp() {
		// Sticky, so receivers registered later still get it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Waits until the activity has started the next screen, which must be of class cls, and builds it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the array keeps it for the
		// check below.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Lets the app's own threads still at work when a test ends hand back their answers within that test (at most 10 s),
	 * so that no answer reaches the next test's app. A thread parked in a Looper of its own is left alone.
	 */
	public static void settle() throws Exception {
		// After 10 s it goes on without failing, even if threads are still busy.
		long end = System.currentTimeMillis() + 10000;
		while (appThreadsBusy() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			String stack = Arrays.toString(t.getValue());
			// A thread counts as busy if any frame is in the app's packages and it is not waiting
			// in Looper.loop. The calling thread is excluded.
			if (t.getKey() != Thread.currentThread() && stack.contains("com.valvatro.") && !stack.contains("android.os.Looper.loop")) {
				return true;
			}
		}
		return false;
	}

	/** The next start of this service among the services started so far (others skipped), or null. */
	public static Intent startedService(Class<?> service) {
		Intent intent;
		// Starts of other services found on the way are consumed and will not be returned later.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
		return intent;
	}

	/** Runs the main looper until the app's own threads have made the condition true (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The condition is checked before any sleep, so one that is already true returns at
			// once. After 10 s of false the test fails.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// The main looper runs each round so callbacks that background threads posted can make
			// the condition true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
