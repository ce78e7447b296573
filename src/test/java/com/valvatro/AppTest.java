package com.valvatro;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: each starts with the stand-ins emptied and a fresh app, and lets the app's threads settle after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startApp() throws Exception {
		// Reset runs before the application is read, so each test body starts from that state.
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void settle() throws Exception {
		// Runs after every test so answers from background threads are not delivered to the next
		// test's app.
		TestSupport.settle();
	}
}
