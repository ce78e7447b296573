/*
 * Full-screen chooser that lets the user take a photo, pick one from the album, or cancel.
 * onCreate sets up the window, stretches it to the display size, then binds the three buttons.
 * onClick starts the chosen activity with a FROMADD flag and closes the chooser.
 */
package com.valvatro.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.camera.TakePicrureActivity;
import com.valvatro.youyou.R;

/**
 * 添加图片状态窗口 显示拍照，相册选择的dialog
 * 
 */
public class AddSendPictureDialog extends Activity implements View.OnClickListener {

	private final int FINISH_THAT = 5;

	private TextView btAlbm, btCamera, btCancle;

	private WindowManager.LayoutParams layoutParams;

	private String PUBLISHSUCCESSACTION = "com.valvatro.service.publish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choice_pic);
		// Runs after setContentView so the layout exists before findViewById is called in alert.
		initDisplay();
		alert();
	}

	/**
	 * 初始化View尺寸
	 */
	private void initDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		layoutParams = getWindow().getAttributes();
		// Uses the display's pixel size, so on a 1080x1920 screen the window covers the whole
		// screen.
		layoutParams.height = dm.heightPixels;
		layoutParams.width = dm.widthPixels;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * 初始化UI
	 */
	private void alert() {
		btCamera = (TextView) findViewById(R.id.takeCamera);
		btAlbm = (TextView) findViewById(R.id.albm);
		btCancle = (TextView) findViewById(R.id.cancal_btn);
		btCamera.setOnClickListener(this);
		btAlbm.setOnClickListener(this);
		btCancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (btCamera.equals(v)) {
			Intent mIntent = new Intent(AddSendPictureDialog.this,
					TakePicrureActivity.class);
			// Tells the camera screen it was opened from this chooser.
			mIntent.putExtra("FROMADD", true);
			startActivity(mIntent);
			// Finishing removes the chooser, so pressing back skips it.
			finish();
		}
		if (btAlbm.equals(v)) {
			Intent mIntent = new Intent(AddSendPictureDialog.this,
					ShowPictureAlbumActivity.class);
			mIntent.putExtra("FROMADD", true);
			startActivity(mIntent);
			finish();
		}
		if (btCancle.equals(v))
			finish();
	}
	
	

}
