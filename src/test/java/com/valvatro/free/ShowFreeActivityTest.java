/*
 * Checks that the home screen's free tile starts the free-offer screen, which takes its title from
 * R.string.free and loads a fixed page into its WebView. The URL check reads the shadow's record
 * of the last loadUrl call, so no page is actually fetched.
 */
package com.valvatro.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvatro.AppTest;
import com.valvatro.TestSupport;
import com.valvatro.youyou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowFreeActivityTest extends AppTest {
	@Test
	public void freeTileLoadsTheVendorsPage() throws Exception {
		Activity home = TestSupport.launch();
		home.findViewById(R.id.free).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowFreeActivity.class.getName(), intent.getComponent().getClassName());
		ShowFreeActivity free = Robolectric.buildActivity(ShowFreeActivity.class, intent).setup().get();
		assertEquals(free.getString(R.string.free), ((TextView) free.findViewById(R.id.title)).getText().toString());
		WebView page = (WebView) free.findViewById(R.id.freeWebwiew);
		assertEquals("http://qqopen.vendor.example/pages/activity/caizhenji.jsp", shadowOf(page).getLastLoadedUrl());
	}
}
