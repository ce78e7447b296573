/*
 * Activity that offers an app update from the address in the VERSIONADDRESS extra, downloads it to
 * a fixed file in the external storage download folder, then starts the package installer. The
 * confirm dialog leads to a progress dialog that starts DownloadApkThread. The thread writes the
 * file in 1024-byte reads and reports through mHandler, which moves the bar and calls installApk
 * on the main thread at end of stream. cancelUpdate is set from the progress dialog's cancel
 * button and is volatile, so the worker sees the change between reads.
 */
package com.valvatro.basisActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.appsetting.AppSettingActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUpdateActivity extends Activity {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Set by showDialog and read by the worker thread as the download URL.
	 */
	private String downNewApp;
	/* 新版本下载地址 */
	private String versionAddress;
	public String mSavePath;
	/**
	 * Percentage written by the worker thread and applied to the bar by mHandler.
	 */
	public int progress;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	public static final String KEY_MESSAGE = "message";
	private String mPhotoToken;										//设备唯一识别
	private CustomHintDialog dialog;
	/**
	 * Checked after each chunk is written, so a cancel stops the download after the current chunk
	 * and leaves a partial file.
	 */
	protected volatile boolean cancelUpdate;
	private TextView tvMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xpb_message_warn_layout);
		versionAddress = getIntent().getStringExtra("VERSIONADDRESS");
		mPhotoToken = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		dialog = showDialog(VersionUpdateActivity.this, versionAddress);
		// Acts on ACTION_DOWN rather than on release, and returns false so the touch is not
		// consumed.
		findViewById(R.id.back).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							dialog.dismiss();
							finish();
						}
							break;
						}
						return false;
					}
				});
	}

	/**
	 * Saves the address for the download thread and returns the shown dialog so the back view can
	 * dismiss it; "update" opens the progress dialog, and "cancel" closes the activity.
	 */
	private CustomHintDialog showDialog(final Context mContext, String address) {
		downNewApp = address;
		Resources resources = mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext, R.style.SettingDialog);// 创建Dialog
		dialog.setTitle(resources.getString(R.string.versionUpdate));
		dialog.setSubmitButton(resources.getString(R.string.update),new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						showDownloadDialog(mContext);
						dialog.dismiss();
					}
				});
		dialog.setCancleButton(resources.getString(R.string.cancel),new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
						VersionUpdateActivity.this.finish();
					}
				});
		dialog.create();
		dialog.show();
		return dialog;
	}

	private void showDownloadDialog(final Context mContext) {
		final int sWidth;
		mDownloadDialog = new Dialog(mContext,R.style.SettingDialog);
		sWidth = DisplayParams.getInstance(mContext).screenWidth;
		
		View customview =LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress,null);
		mDownloadDialog.setContentView(customview);
		WindowManager.LayoutParams params = mDownloadDialog.getWindow().getAttributes();
		// The dialog is 80% of the screen width: 864 pixels on a 1080-wide screen.
		params.width =(int)(sWidth * 0.80); // 宽度
		mDownloadDialog.getWindow().setAttributes(params);
		mDownloadDialog.show();
		
		mProgress = (ProgressBar) customview.findViewById(R.id.update_progress);
		TextView cancleTv = (TextView) customview.findViewById(R.id.goCancle);
		cancleTv.setBackgroundResource(R.drawable.dialog_button_background);
		cancleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				cancelUpdate = true;
			}
		});
		// The download starts as soon as the progress dialog is shown.
		downloadApk();
	}

	private void downloadApk() {
		new DownloadApkThread().start();
	}
	private class DownloadApkThread extends Thread {
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Without an SD card nothing is fetched, and the thread goes straight to
				// dismissing the dialog.
				if(SDcardTools.getInstance().hasSdcard()){
					String sdpath = Environment.getExternalStorageDirectory()+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(downNewApp);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					mProgress.setMax(100);
					is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "pictureDarling");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Progress is the share of the content length read so far: 51200 of 204800
						// bytes gives 25.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less is taken as end of stream, and the finish message
						// makes mHandler call installApk.
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VersionUpdateActivity.this, R.string.conn_error, Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				// a failed read or write still lets go of the connection and the file
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * Created on the main thread when the activity is built, so its messages run there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				break;
			}
		};
	};

	/**
	 * 	安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, "pictureDarling");
		// Installs only if the file exists and AppSettingActivity.hasOwnSignature returns true for
		// it; otherwise it returns without a message.
		if (!apkfile.exists() || !AppSettingActivity.hasOwnSignature(this, apkfile)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		startActivity(i);
	}
}
