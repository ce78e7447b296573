/*
 * Forwards the first path of the "path" list extra to ShowVideoActivity as VIDEOPATH, then
 * finishes so going back skips this screen.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 多段录制完成后进入的页面：录制界面只录一段（isOnlyTakeOne），把拍好的视频交给预览界面
 */
public class MakeVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> pathList = getIntent().getStringArrayListExtra("path");
		Intent mIntent = new Intent(this, ShowVideoActivity.class);
		// Only the first path is passed on.
		mIntent.putExtra("VIDEOPATH", pathList.get(0));
		startActivity(mIntent);
		finish();
	}
}
