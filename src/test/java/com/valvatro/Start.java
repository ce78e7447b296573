/*
 * Starts the app as a launcher would: it looks up the package's launch intent, builds whatever
 * activity that intent names with Robolectric and lets the main looper run. It then measures, lays
 * out and draws the window into a PNG and prints every visible non-empty text in the view tree.
 * Native graphics mode makes draw produce real pixels.
 */
package com.valvatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * Starts the stand-ins of stubs/, then the app as the phone's launcher would: the manifest's launcher activity, through Robolectric.
 * Saves a picture of its screen as target/start.png and prints the texts shown on it.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.startAll();
		Context context = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so the value is in place when its creation runs.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, TestSupport.PHONE_ID);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the work the activity posted during startup before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The decor view has no size until it is measured and laid out at full screen size, and
		// drawing it before that would leave the bitmap empty.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// The path is relative to the working directory, the project root when run by mvn.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
		printTexts(root);
		System.out.println("Screen saved as " + png.getPath());
	}

	private void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as buttons and edit fields count as TextViews too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
