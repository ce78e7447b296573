/*
 * Shows a pushed text message in a hint dialog over a title-less warning layout, taking the text
 * from the KEY_MESSAGE extra. onCreate reads the extra, builds and shows the dialog, and keeps it
 * in a field so that touching the back view can dismiss it before the activity finishes.
 */
package com.valvatro.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.youyou.R;

public class AboutXPBDialogActivity  extends Activity {
	public static final String KEY_MESSAGE = "message";

	private String message;
	private CustomHintDialog dialog;
	private TextView tvMessage;
	private String mPhotoToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xpb_message_warn_layout);
		// A missing extra gives null, which is passed on unchanged as the dialog title.
		message = getIntent().getStringExtra(KEY_MESSAGE);
		mPhotoToken = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		dialog = showDialog(this,message);
		findViewById(R.id.back).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Only the press, not the release, closes the screen; the dialog is dismissed
				// first so its window is not left on a finishing activity.
				case MotionEvent.ACTION_DOWN:
					dialog.dismiss();
					finish();
					break;
				default:
					break;
				}
				// Returning false leaves the press unconsumed, so the rest of the gesture is not
				// delivered to this listener.
				return false;
			}
		});
	}
	
	private CustomHintDialog showDialog(Context mContext,String message) {
		Resources resources =  mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext, R.style.SettingDialog);
		dialog.setTitle(message);
		// The confirm button closes only the dialog; the activity stays until the back view is
		// touched.
		dialog.setSubmitButton(resources.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
		return dialog;
	}
}
