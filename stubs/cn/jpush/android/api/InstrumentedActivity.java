// Stand-in for the JPush client SDK's InstrumentedActivity (the SDK is not available here):
// an Activity that reports its resume and pause to JPushInterface, as the SDK's does.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
