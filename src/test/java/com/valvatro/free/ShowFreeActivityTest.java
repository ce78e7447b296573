package com.valvatro.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvatro.TestSupport;
import com.valvatro.youyou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowFreeActivityTest {
	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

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
