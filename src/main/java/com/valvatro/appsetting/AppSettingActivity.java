/*
 * Settings screen built from a list whose rows, counted after any header views, open sub-screens,
 * ask before deleting stored data, check for a new version, or start a capture screen for binding.
 * The version check posts the app's version name to the server. When the reply carries a download
 * address, a confirm dialog leads to the download dialog. DownloadApkThread writes the file to
 * external storage and posts DOWNLOAD and DOWNLOAD_FINISH messages to mHandler, which updates the
 * progress bar and then calls installApk. Before it installs, the archive's package name and
 * signatures are compared with this app's. UpdateNicknameReceiver refreshes the nickname label; it
 * is registered in onResume and unregistered in onDestroy.
 */
package com.valvatro.appsetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvatro.adapter.MyAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.constantset.ConstantSet;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.JsonTools;
import com.valvatro.youyou.tools.SDcardTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingActivity extends BasisParentActivity implements
		View.OnClickListener {

	LinearLayout TVback;
	private RelativeLayout userInfoRel;
	private TextView title;
	private ListView main_lv;
	private MyAdapter mAdapter;
	private String userNickName;
	private UpdateNicknameReceiver uReceiver;
	private TextView userName;
	/**
	 * Broadcast action that UpdateNicknameReceiver listens for.
	 */
	private String UPDATE_NICKNAME = "com.valvatro.appsetting.EditNameActivity";
	protected ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * Set by the download thread and read by installApk, so both use the same directory.
	 */
	public String mSavePath;
	/**
	 * Set by updateVersion before the download starts, and used by the thread as the download URL.
	 */
	protected String downNewApp;

	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = getLayoutInflater();
		ViewGroup mParentView = (ViewGroup) findViewById(R.id.parent);
		mInflater.inflate(R.layout.setting, mParentView);

		initView();
		initData();

		// Only created here. Registration waits for onResume.
		uReceiver = new UpdateNicknameReceiver();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.setting));
		main_lv = (ListView) findViewById(R.id.main_lv);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
	}

	private void initData() {
		userNickName = DataAboutSharedPreferences.getInstance(this)
				.getUserNickName();

		userInfoRel = (RelativeLayout) findViewById(R.id.userInfo);
		userName = (TextView) findViewById(R.id.item_tv);

		userInfoRel.setOnClickListener(this);
		// A null or empty nickname hides the label instead of showing blank text.
		if (TextUtils.isEmpty(userNickName))
			userName.setVisibility(View.GONE);
		else {
			userName.setVisibility(View.VISIBLE);
			userName.setText(userNickName);
		}
		mAdapter = new MyAdapter(getLayoutInflater(), R.layout.lv_item,
				Constance.getInstance(this).getSetting());
		main_lv.setAdapter(mAdapter);
		main_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private AppSettingActivity mContext;
		@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header count makes 0 the first settings row. Rows past 5 do
				// nothing.
				switch (position - main_lv.getHeaderViewsCount()) {
				case 0:
					startOtherActivity(DynamicSettingActivity.class, null);
					break;
				case 1:
					startOtherActivity(SetBindAccountActivity.class, null);
					break;
				case 2:
					mContext=AppSettingActivity.this;
					Resources res=mContext.getResources();
					final CustomHintDialog dialog=new CustomHintDialog(mContext,R.style.SettingDialog);
					dialog.setTitle(res.getString(R.string.ensure_delete));
					dialog.setSubmitButton(res.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister(){

						@Override
						public void onClickLister() {
							// The stored data is deleted only when the confirm button is pressed.
							// Cancel only closes the dialog.
							DBManager.getInstance(mContext).deletAllStamplePublish();
							dialog.dismiss();
						}});
					dialog.setCancleButton(res.getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister(){
						@Override
						public void onClickLister() {
							dialog.dismiss();
						}});
					dialog.create();
					dialog.show();
					break;
				case 3:
					startOtherActivity(SuggestAndIdeaActivity.class, null);
					break;
				case 4:
					// The version request is sent only when ConnectionUtils reports a connection.
					if(ConnectionUtils.getInstance(AppSettingActivity.this).isConnected())
					versionUpdate();
					else toSetInternation();
					break;
				case 5:
					Intent intent = 
							new Intent();
					intent.setClass(AppSettingActivity.this,
							MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 1 is the code that onActivityResult handles.
					startActivityForResult(intent, 1);
					break;

				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Only a RESULT_OK reply is used. Its scanned text is read from the "result" extra,
			// then shown and passed to goToBind.
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				showResult(scanResult);
				goToBind(scanResult);
			}
		default:
			break;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(UPDATE_NICKNAME);
		// The receiver registered here is removed in onDestroy, not in onPause.
		registerReceiver(uReceiver, mFilter);
	}

	/**
	 * Posts type "2", this app's version name and mobileType 0, as a JSON string under "key", to
	 * the getVersion endpoint. A loading dialog shows until the callback. If the package lookup
	 * fails, no request is sent.
	 */
	private void versionUpdate() {
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			String	versionName=info.versionName;
			@SuppressWarnings("static-access")
			final CustomProgressDialog loading_Dialog =new CustomProgressDialog(this);
			loading_Dialog.show();
			Map<String, Object> mPhoneResult = new HashMap<String, Object>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "2");
			map.put("version", versionName);
			map.put("mobileType", 0);
			mPhoneResult.put("key",
					JsonTools.getInstance(AppSettingActivity.this).getJsonString(map));
			final Context activity=this;
			HttpUtilsTools.sendPostMethod(AppSettingActivity.this,
					ConstantSet.getInstance().getVersion,
					mPhoneResult, new HttpUtilsTools.DataCallBack() {

				@Override
						public void loadContent(String result) {
							loading_Dialog.dismiss();
							// A null or empty reply shows the connection error. A non-empty reply
							// without "SUCCESS" produces no feedback.
							if (result != null&&!result.equals("")) {
								if (result.indexOf("SUCCESS") >= 0) {
									try {
										JSONObject mJsonObject = new JSONObject(
												result);
										String data = mJsonObject
												.getString("DATA");
										// The check searches the raw reply text, not the parsed
										// DATA. Without "address", DATA is shown as a message.
										// Otherwise DATA is parsed again as JSON for its address.
										if (result.indexOf("address") < 0) {
											ShowToast(data);
										} else {
											mJsonObject = new JSONObject(data);
											updateVersion(mJsonObject
													.getString("address"));
									} 
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}else showResult(activity.getString(R.string.conn_error));
					}
					private void updateVersion(final String address){
						// Stored before the dialog opens, so the download thread started from the
						// submit button finds the URL.
						downNewApp = address;
						Context mContext = AppSettingActivity.this;
						Resources res = mContext.getResources();
						final CustomHintDialog dialog = new CustomHintDialog(
								AppSettingActivity.this,
								R.style.SettingDialog);
						dialog.setTitle(res.getString(R.string.versionUpdate));
						dialog.setSubmitButton(
								res.getString(R.string.update),
								new CustomHintDialog.IButtonOnClickLister() {
									@Override
									public void onClickLister() {
										showDownloadDialog(AppSettingActivity.this);
										dialog.dismiss();
									}
								});
						dialog.setCancleButton(
								res.getString(R.string.cancel),
								new CustomHintDialog.IButtonOnClickLister() {
									@Override
									public void onClickLister() {
										dialog.dismiss();
									}
								});
						dialog.create();
						dialog.show();
					}
		}, null);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 页面跳转
	 */
	private void startOtherActivity(Class<?> targetClass,
			Map<String, String> valueMap) {
		// Each map entry becomes a string extra. A null map adds none.
		Intent intent = new Intent(this, targetClass);
		if (valueMap != null) {
			Iterator<Map.Entry<String, String>> ItrMapValueToString = valueMap
					.entrySet().iterator();
			while (ItrMapValueToString.hasNext()) {
				Map.Entry<String, String> me = ItrMapValueToString.next();
				intent.putExtra(me.getKey(), me.getValue());
			}
		}
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		if (v.equals(TVback))
			goHome(this,false);
		if (v.equals(userInfoRel))
			startOtherActivity(EditNameActivity.class, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume.
		unregisterReceiver(uReceiver);
	}

	class UpdateNicknameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			userNickName = DataAboutSharedPreferences.getInstance(
					AppSettingActivity.this).getUserNickName();

			if (TextUtils.isEmpty(userNickName))
				userName.setVisibility(View.GONE);
			else {
				userName.setVisibility(View.VISIBLE);
				userName.setText(userNickName);
			}
		}
	}

	/**
	 * Volatile because the UI thread sets it from the cancel button while the download thread
	 * reads it after each chunk.
	 */
	protected volatile boolean cancelUpdate;
	protected AlertDialog dialog;
	/**
	 * Percentage written by the download thread and read by mHandler when it handles a DOWNLOAD
	 * message.
	 */
	protected int progress;

	/**
	 * Created with the activity on the main thread, so the progress bar and installApk run there,
	 * not on the download thread.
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
			default:
				break;
			}
		};
	};

	private void showDownloadDialog(Context mContext) {
		// 构造软件下载对话框
		int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
		mDownloadDialog = new Dialog(mContext, R.style.SettingDialog);
		// 给下载对话框增加进度条
		View customview = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		mDownloadDialog.setContentView(customview);
		WindowManager.LayoutParams params = mDownloadDialog.getWindow().getAttributes();
		// The dialog takes 80% of the screen width. For example, 1080 pixels gives 864.
		params.width = (int) (screenWidth * 0.8);

		mDownloadDialog.getWindow().setAttributes(params);
		mDownloadDialog.show();

		// The progress bar is looked up before downloadApk starts the thread, so the thread finds
		// mProgress already set.
		mProgress = (ProgressBar) customview
				.findViewById(R.id.update_progress);
		TextView cancleTv = (TextView) customview.findViewById(R.id.goCancle);
		cancleTv.setBackgroundResource(R.drawable.dialog_button_background);
		cancleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the flag stops the loop after the current chunk, without a
				// DOWNLOAD_FINISH message, so nothing is installed.
				mDownloadDialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		cancelUpdate = false;
		new DownloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 * 
	 */
	private class DownloadApkThread extends Thread {
		/**
		 * Downloads only when SDcardTools reports a card. Otherwise it does no download, and the
		 * dialog is still dismissed at the end.
		 */
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 判断SD卡是否存在
				if (SDcardTools.getInstance().hasSdcard()) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// The target directory is the external storage root followed by "download".
					mSavePath = sdpath + "download";
					URL url = new URL(downNewApp);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// The bar runs from 0 to 100 because progress is a percentage of the content
					// length.
					mProgress.setMax(100);
					// 创建输入流
					is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only this last directory level.
						file.mkdir();
					}
					// Fixed file name, overwritten on each download and read back by installApk.
					File apkFile = new File(mSavePath, "pictureDarling");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// The final read returns -1, and that pass still posts a progress message
						// before finishing. For example, with a length of 2048, two 1024-byte
						// reads give 50 and then 100.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less ends the download and asks mHandler to install.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// The message is posted to the UI thread because a toast cannot be shown from this
				// worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AppSettingActivity.this, R.string.conn_error, Toast.LENGTH_SHORT).show();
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
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, "pictureDarling");
		// If the file is missing or fails the signature check, the method returns without starting
		// an install.
		if (!apkfile.exists() || !hasOwnSignature(this, apkfile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 检查APK包名和签名是否与本应用一致
	 */
	public static boolean hasOwnSignature(Context context, File apkFile) {
		// Returns false if the archive cannot be parsed, carries no signatures, or names a
		// different package. Otherwise Arrays.equals must find this app's signature array
		// identical in length and order. A failed lookup of this app also gives false.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	interface SetOnSubmitClickLinter {
		public void OnSubmitClickLinter(String submitName);
	}

	interface SetOnCancleClickLinter {
		public void OnCancleClickLinter(String cancleName);
	}
}
