/*
 * Screen for sending one recorded video, whose file path arrives in the "path" extra, with a
 * caption of up to 44 characters to recipients chosen in a list. It shows a scaled video
 * thumbnail, counts down the caption length, and builds the recipient list from PhotoTreasureBean
 * through a main-thread handler. On send, it collects the selected recipients, saves a VIDEO send
 * record in the database and starts UploadService; when offline it calls toSetInternation instead.
 * Broadcasts about recipient changes and publish results are routed through the same handler.
 * Leaving by back button or back view asks for confirmation first.
 */
package com.valvatro.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.EditTextMaxFloatLengthWatcher;
import com.valvatro.youyou.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
	 * 发布和显示暂存
	 * */
public class SendVideoActiviy  extends BasisParentActivity implements View.OnClickListener{
	
	private TextView tvNext,textNum,tvTitle;
	LinearLayout tvBack;
	private ImageView imVideo;
	private PhotoTreasureBean photoBean;
	public AlertDialog alert;
	public Bitmap bm;
	/**
	 * Code that a publish broadcast can carry in its "ok" extra; the handler finishes the screen
	 * when this code arrives.
	 */
	public final static int PUBLISHOK = 0x2222;
	public static final int result_ok = 0;
	public static final int result_ok_two = 1;
	private EditText edContent;
	private GridView gv_image;
	private int width;
	private int height;
	private String videoPath;
	private LinearLayout LIhunnyListShow;
	public int previousCount = 0;
	private SendVideoReceiver okReceiver;
	private HashMap<Integer, Boolean> hasOnClickmap = new HashMap<Integer, Boolean>();
	//分享平台
	private HashMap<Integer, Platform> hasPlatformmap = new HashMap<Integer, Platform>();
	protected ArrayList<PhotoTreasureBean> phoArrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup)findViewById(R.id.parent);
		inflater.inflate(R.layout.sendvideo, rootView);
		photoBean = PhotoTreasureBean.getInstance(this);
		// The message is queued rather than run now, so it is handled after onCreate returns, when
		// LIhunnyListShow, assigned further down, is already set.
		mHandler.sendEmptyMessage(0);
		videoPath = getIntent().getStringExtra("path");
		new File(videoPath);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.sendVideo));
		tvNext = (TextView) findViewById(R.id.next);
		tvNext.setText(getResources().getString(R.string.send));
		tvNext.setOnClickListener(this);
		imVideo = (ImageView) findViewById(R.id.videoPic);
		// The thumbnail box is 60% of the screen width at a 4:3 ratio; for example, a 1080 px wide
		// screen gives 648 x 486. mPoint keeps this size for both the layout and the scaling of
		// the thumbnail below.
		width = (int) (DisplayParams.getInstance(this).screenWidth * 0.6);
		height = (int) (width * 0.75);
		mPoint.set(width, height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPoint.x,mPoint.y);
		int Marg = DisplayParams.dipToPixel(this, 10);
		params.setMargins(Marg, Marg, Marg, Marg);
		imVideo.setLayoutParams(params);
		imVideo.setScaleType(ImageView.ScaleType.FIT_XY);
		textNum = (TextView) findViewById(R.id.text_num);
		edContent = (EditText) findViewById(R.id.et_content);
		edContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d("beforecount", count+"");
			}
			@Override
			public void afterTextChanged(Editable s) {
				Editable editable = edContent.getText();
				// Shows how many of the 44 allowed characters are left; for example, 10 typed
				// characters show 34.
				textNum.setText((String.valueOf(44 - editable.toString().length())));

			}
		});
		

		edContent.addTextChangedListener(new EditTextMaxFloatLengthWatcher(44,edContent));
		tvBack = (LinearLayout) findViewById(R.id.back_to);
		tvBack.setOnClickListener(this);
		
		LIhunnyListShow = (LinearLayout) findViewById(R.id.hunnyListShow);
		
		okReceiver = new SendVideoReceiver();
		imVideo.setTag(videoPath);
		imVideo.setVisibility(View.VISIBLE);
		// A placeholder image is set first and replaced below by the video frame. If no frame can
		// be read, extractThumbnail receives null and returns null, so the view is left without an
		// image.
		imVideo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.friends_sends_pictures_no));
		Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 设置这个选项可以使图片不会被缓存，同时可以查询到图片的尺寸
		options.inJustDecodeBounds = true;
		// Crops and scales the micro thumbnail to the mPoint box; OPTIONS_RECYCLE_INPUT lets the
		// source bitmap be recycled after scaling.
		imVideo.setImageBitmap(ThumbnailUtils.extractThumbnail(mBitmap, mPoint.x,mPoint.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
		
	}
	
	protected void initData() {
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Runs on the main thread. Code 0 chains to code 1 through initData, 1 rebuilds the recipient
	 * views, and PUBLISHOK closes the screen; any other code is ignored.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				initData();
				break;
			case 1:
				photoBean.initDalingView(LIhunnyListShow);
				break;
			case PUBLISHOK:
				finish();
				break;
			}
		};
	};
	
	private Point mPoint = new Point();
	
	private String PUBLISHSUCCESSACTION = "com.valvatro.service.publish";

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for recipient changes and publish results; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(PhotoTreasureBean.PHOTO_CHANGER);
		filter.addAction(PUBLISHSUCCESSACTION);
		registerReceiver(okReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(okReceiver);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(tvBack)){
			exitActiviy();
		}
		if(tvNext.equals(v)){
			ArrayList<PhotoTreasureBean> uniqueList = new ArrayList<PhotoTreasureBean>();
			// Recipients are the keys of the selected-text map, each looked up in the
			// selected-recipient map; because they come from map keys, no recipient is added
			// twice.
			for (Map.Entry<Integer, TextView> me : photoBean.getHasSelectText()
					.entrySet()) {
				uniqueList.add(photoBean.getHasSelectDaling().get(me.getKey()));
			}
			if(uniqueList.size() < 1){
				showUnpublishDialog(SendVideoActiviy.this);
				return;
			}
			if(ConnectionUtils.getInstance(this).isConnected()) {
				Intent uploadIntent = new Intent(this, UploadService.class);
				ArrayList<String> path = new ArrayList<String>();
				ArrayList<String> tempPath = new ArrayList<String>();
				ArrayList<String> text = new ArrayList<String>();
				// The extension is taken from the last dot, so the path must contain one; for
				// example, clip.mp4 gives .mp4 and a temp file such as 12345.mp4 under the SD
				// path.
				path.add(videoPath);
				String end = videoPath.substring(videoPath.lastIndexOf("."),
						videoPath.length());
				String newPath = String.valueOf(System.currentTimeMillis())
						+ end;
				tempPath.add(FileUtils.getInstance(this).getSDPATH()
						+ newPath);
				// An empty caption is stored as the placeholder "&amp" instead of an empty string.
				text.add(edContent.getText().toString().equals("") ? "&amp"
						: edContent.getText().toString());

				TempSendInfoBean tBean = new TempSendInfoBean();
				tBean.setPath(path);
				tBean.setTempPath(tempPath);
				tBean.setText(text);
				// The record saved here is the only data this method hands to the upload, since
				// the service intent carries no extras.
				tBean.setSendState(0);
				tBean.setPhotoTreasureBeans(uniqueList);
				tBean.setType("VIDEO");
				DBManager.getInstance(this).saveTempSendInfo(tBean);
				startService(uploadIntent);
				finish();
			} else {
				toSetInternation();
			}
		}
	}
	
	/** 未选择发布对象时的确定提示框 */
	private void showUnpublishDialog(Context mContext) {

		Resources resources = mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext,
				R.style.SettingDialog);
		// 设置Title

		dialog.setTitle(resources.getString(R.string.unPublish_video_Warn));
		// 设置确定按钮
		dialog.setSubmitButton(resources.getString(R.string.ensure),
				new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						dialog.dismiss();
					}
				});
		// 显示Dialog
		dialog.create();
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		switch (keyCode) {
		// Back is not passed to the superclass, so it opens the leave-confirmation dialog instead
		// of closing the screen. Menu is swallowed, and both cases return false.
		case KeyEvent.KEYCODE_BACK:
			exitActiviy();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;

		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}

		return isKeyDown;
	}
	
	//退出时存在编辑状态提示
	private void exitActiviy() {
		showDialog(SendVideoActiviy.this);
	}
	
	private void showDialog(Context mContext) {
		
		Resources resources = mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext,
				R.style.SettingDialog);
		// 设置Title

		dialog.setTitle(resources.getString(R.string.sendWarn));
		// 设置确定按钮
		dialog.setSubmitButton(resources.getString(R.string.ensure),
				new CustomHintDialog.IButtonOnClickLister() {
					@Override
					public void onClickLister() {
						// Ensure closes the dialog and then the activity passed in, while cancel
						// below only closes the dialog.
						dialog.dismiss();
						((Activity)mContext).finish();
					}
				});
		dialog.setCancleButton(getResources().getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		// 显示Dialog
		dialog.create();
		dialog.show();
	}
	
	class SendVideoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PUBLISHSUCCESSACTION)) {
				int code = intent.getIntExtra("ok",0);
				// Nonzero result codes are forwarded as handler message codes, so PUBLISHOK closes
				// the screen and 1 refreshes the list; 0 or a missing extra does nothing.
				if(code != 0)
					mHandler.sendEmptyMessage(code);
			}else if(intent.getAction().equals(PhotoTreasureBean.PHOTO_CHANGER)) {
				// A change in the recipients rebuilds the list through the same handler step used
				// at startup.
				mHandler.sendEmptyMessage(1);
			}
		}
	}
	
}
