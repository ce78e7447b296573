/*
 * Screen for publishing chosen phone pictures: a grid shows the selected pictures plus an add
 * cell, each picture can get a caption or be removed, a row lists the destinations that can be
 * selected, and the upload quality can be changed. Selections live in the shared PhoneImageBean
 * and PhotoTreasureBean instances, so the picker screen and this one see the same lists. Sending
 * checks for pictures, a destination and a network connection, writes a compressed copy of every
 * picture, stores the send job in the database and starts UploadService. A broadcast receiver
 * rebuilds the destination row when destinations change and closes the screen after a publish
 * result.
 */
package com.valvatro.send;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.appsetting.SetUploadPicQualActivity;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.customView.SelectGridItem;
import com.valvatro.dbmanager.DBManager;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.BitmapCache;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.models.TempSendInfoBean;
import com.valvatro.youyou.tools.BitmapUtil;
import com.valvatro.youyou.tools.ConnectionUtils;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.EditTextMaxFloatLengthWatcher;
import com.valvatro.youyou.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 发布图片：选中的图片(每张可加文字)、发送到的相片宝、上传质量
 */
public class SendPicturesActiviy extends BasisParentActivity implements View.OnClickListener {

	/**
	 * Message code that closes the screen; it reaches mHandler through the publish broadcast's
	 * "ok" extra.
	 */
	public final static int PUBLISHOK = 0x2222;
	/** 最多图片数 */
	private static final int MAX_PIC = 9;
	/**
	 * Request code for the quality screen; any result carrying it refreshes the quality label.
	 */
	private static final int REQUEST_UPLOAD_QUAL = 1;

	private TextView tvNext, tvTitle, tvQual;
	private LinearLayout tvBack, LIhunnyListShow, LIuploadQual;
	private GridView gv_image;
	private PicAdapter adapter;
	private PhotoTreasureBean photoBean;
	private PhoneImageBean photoInfo;
	private SendPicturesReceiver okReceiver;
	private Point mPoint = new Point();
	private BitmapCache cache = new BitmapCache();
	/** 没有图片时显示 */
	private Bitmap noBm;
	/** 添加图片 */
	private Bitmap addBm;

	private String PUBLISHSUCCESSACTION = "com.valvatro.service.publish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The base activity's layout must contain a view with id parent; this screen's layout is
		// inflated into it.
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.sendpicture, rootView);
		((ExampleApplication) getApplication()).getmAllMessageActivity().add(this);
		photoBean = PhotoTreasureBean.getInstance(this);
		photoInfo = PhoneImageBean.getInstance(this);

		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.albums_send_picture));
		tvNext = (TextView) findViewById(R.id.next);
		tvNext.setText(getResources().getString(R.string.send));
		tvNext.setOnClickListener(this);
		tvBack = (LinearLayout) findViewById(R.id.back_to);
		tvBack.setOnClickListener(this);
		LIhunnyListShow = (LinearLayout) findViewById(R.id.hunnyListShow);
		LIuploadQual = (LinearLayout) findViewById(R.id.uploadQual);
		LIuploadQual.setOnClickListener(this);
		tvQual = (TextView) findViewById(R.id.uploadQualText);
		showQual();

		// Grid thumbnails are loaded at a quarter of the screen width on each side.
		int size = DisplayParams.getInstance(this).screenWidth / 4;
		mPoint.set(size, size);
		noBm = BitmapUtil.ReadBitmapById(this, R.drawable.friends_sends_pictures_no);
		addBm = BitmapUtil.ReadBitmapById(this, android.R.drawable.ic_input_add);
		// The placeholder and add bitmaps are kept in the cache, which onDestroy empties.
		cache.setBimap(noBm);
		cache.setBimap(addBm);
		NativeImageLoader.getInstance().setContext(this);
		gv_image = (GridView) findViewById(R.id.gv_image);
		adapter = new PicAdapter();
		gv_image.setAdapter(adapter);
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just past the last picture is the add cell, which opens the picker;
				// with nine pictures there is no add cell and every tap opens the caption dialog.
				if (position == photoInfo.getTheLastSelecct().size()) {
					startActivity(new Intent(SendPicturesActiviy.this, AddSendPictureDialog.class));
				} else {
					showTextDialog(position);
				}
			}
		});

		okReceiver = new SendPicturesReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PhotoTreasureBean.PHOTO_CHANGER);
		filter.addAction(PUBLISHSUCCESSACTION);
		// Registered in onCreate and unregistered in onDestroy, matching the activity's life span.
		registerReceiver(okReceiver, filter);
		// Builds the destination row through the handler once the screen is set up; later rebuilds
		// come from the receiver with the same code.
		mHandler.sendEmptyMessage(1);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 1 rebuilds the destination row, PUBLISHOK closes the screen, and other codes
			// are ignored.
			switch (msg.what) {
			case 1:
				photoBean.initDalingView(LIhunnyListShow);
				break;
			case PUBLISHOK:
				finish();
				break;
			}
		};
	};

	/** 显示当前上传质量 */
	private void showQual() {
		int qual = DataAboutSharedPreferences.getInstance(this).getUploatSetting();
		// 0 means normal quality; any other stored value shows original quality.
		tvQual.setText(qual == 0 ? R.string.albums_qual_normal : R.string.albums_qual_original);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label is re-read whatever the result code, since the setting is read back from
		// preferences.
		if (requestCode == REQUEST_UPLOAD_QUAL) {
			showQual();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(okReceiver);
		cache.clearAllBitmap();
	}

	@Override
	public void onClick(View v) {
		// Three separate checks; each view matches at most one of them.
		if (v.equals(tvBack)) {
			exitActiviy();
		}
		if (v.equals(LIuploadQual)) {
			startActivityForResult(new Intent(this, SetUploadPicQualActivity.class), REQUEST_UPLOAD_QUAL);
		}
		if (tvNext.equals(v)) {
			sendPictures();
		}
	}

	/** 保存待发送的信息并开启上传服务 */
	private void sendPictures() {
		// The checks run in order: no pictures shows a toast, no destination shows a dialog, no
		// connection hands off to toSetInternation; only after all three pass are files written.
		ArrayList<SelectedBean> pictures = photoInfo.getTheLastSelecct();
		if (pictures.size() < 1) {
			ShowToast(getString(R.string.notSelect));
			return;
		}
		ArrayList<PhotoTreasureBean> uniqueList = new ArrayList<PhotoTreasureBean>();
		// Destinations are the keys of the selected-text map looked up in the selected-destination
		// map, one entry per key.
		for (Map.Entry<Integer, TextView> me : photoBean.getHasSelectText().entrySet()) {
			uniqueList.add(photoBean.getHasSelectDaling().get(me.getKey()));
		}
		if (uniqueList.size() < 1) {
			showUnpublishDialog(this);
			return;
		}
		if (!ConnectionUtils.getInstance(this).isConnected()) {
			toSetInternation();
			return;
		}
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<String> tempPath = new ArrayList<String>();
		ArrayList<String> text = new ArrayList<String>();
		for (int i = 0; i < pictures.size(); i++) {
			SelectedBean me = pictures.get(i);
			String photoPath = me.getPath();
			path.add(photoPath);
			int dot = photoPath.lastIndexOf(".");
			// The extension is kept from the source, so "a.png" gives ".png"; a path without a dot
			// gets ".jpg".
			String end = dot >= 0 ? photoPath.substring(dot) : ".jpg";
			// 压缩后的图片保存到临时文件夹
			String newPath = DateTools.getInstance().getNameBytime() + i + end;
			Bitmap mBitmap = BitmapUtil.GetBitmap(this, photoPath, 80);
			if (mBitmap != null) {
				File saved = FileUtils.getInstance(this).saveBitmap(mBitmap, newPath, this, 80);
				// The decoded bitmap is recycled right after saving to free its memory before the
				// next picture.
				mBitmap.recycle();
				if (saved == null) {
					// the copy to send could not be written: nothing is queued
					ShowToast(getString(R.string.sendFail));
					return;
				}
			}
			tempPath.add(FileUtils.getInstance(this).getSDPATH() + newPath);
			// An empty caption is replaced by a fixed placeholder string, so every picture has a
			// non-empty text entry.
			text.add(me.getText().equals("") ? "&amp" : me.getText());
		}
		TempSendInfoBean tBean = new TempSendInfoBean();
		tBean.setPath(path);
		tBean.setTempPath(tempPath);
		tBean.setText(text);
		// Send state 0 and type PICTURE are stored with the three parallel lists, whose entries
		// share the same picture index.
		tBean.setSendState(0);
		tBean.setPhotoTreasureBeans(uniqueList);
		tBean.setType("PICTURE");
		DBManager.getInstance(this).saveTempSendInfo(tBean);
		// The job is saved to the database before the service is started.
		startService(new Intent(this, UploadService.class));
		// The selection is cleared only after the job is queued, then the screen closes.
		clearSelect();
		finish();
	}

	/** 清除选择的图片 */
	private void clearSelect() {
		photoInfo.clearSelectImag();
		// Also resets the static bitmap list and count held by Bimp.
		Bimp.bmp = new ArrayList<Bitmap>();
		Bimp.max = 0;
	}

	/** 给一张图片加文字或删除这张图片 */
	private void showTextDialog(final int position) {
		// bean and position are fixed when the dialog opens, and the delete button removes by that
		// position.
		final SelectedBean bean = photoInfo.getTheLastSelecct().get(position);
		final EditText edContent = new EditText(this);
		edContent.setText(bean.getText());
		edContent.addTextChangedListener(new EditTextMaxFloatLengthWatcher(44, edContent));
		new AlertDialog.Builder(this)
				.setTitle(R.string.yinji_send_add_text)
				.setView(edContent)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving the caption redraws the grid so the cell's text marker updates.
						bean.setText(edContent.getText().toString());
						adapter.notifyDataSetChanged();
					}
				})
				.setNeutralButton(R.string.albums_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoInfo.getTheLastSelecct().remove(position);
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** 未选择发布对象时的确定提示框 */
	private void showUnpublishDialog(Context mContext) {
		Resources resources = mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext, R.style.SettingDialog);
		dialog.setTitle(resources.getString(R.string.unPublish_video_Warn));
		dialog.setSubmitButton(resources.getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit confirmation and menu is ignored, both returning false; other keys
		// go to the superclass.
		boolean isKeyDown = false;
		switch (keyCode) {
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

	// 退出时提示，确定后放弃选择的图片
	private void exitActiviy() {
		// Confirming drops the selected pictures and closes the screen; cancel only closes the
		// dialog.
		final CustomHintDialog dialog = new CustomHintDialog(this, R.style.SettingDialog);
		dialog.setTitle(getResources().getString(R.string.sendWarn));
		dialog.setSubmitButton(getResources().getString(R.string.ensure), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
				clearSelect();
				finish();
			}
		});
		dialog.setCancleButton(getResources().getString(R.string.cancel), new CustomHintDialog.IButtonOnClickLister() {
			@Override
			public void onClickLister() {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	/** 选中的图片，最后一格为添加 */
	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for adding while fewer than MAX_PIC pictures are chosen: 3 pictures
			// give 4 cells, 9 give 9.
			int size = photoInfo.getTheLastSelecct().size();
			return size < MAX_PIC ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectGridItem item;
			if (convertView == null) {
				item = new SelectGridItem(SendPicturesActiviy.this);
				item.setBackgroundResource(android.R.color.transparent);
			} else {
				item = (SelectGridItem) convertView;
			}
			// Recycled cells are fully reset here, since a cell can switch between a picture and
			// the add cell.
			item.setVideoType(false);
			if (position == photoInfo.getTheLastSelecct().size()) {
				// The add cell gets no tag, so image-load callbacks never find it.
				item.setTag(null);
				item.setChecked(false);
				item.setBitmap(addBm);
				return item;
			}
			SelectedBean bean = photoInfo.getTheLastSelecct().get(position);
			// The tag is the picture path; the load callback looks the cell up by it, so a cell
			// reused for another path no longer matches and does not get the old image.
			item.setTag(bean.getPath());
			// Placeholder shown until the thumbnail arrives asynchronously.
			item.setBitmap(noBm);
			item.setChecked(true);
			item.setHasText(!bean.getText().equals(""), bean.getText());
			NativeImageLoader.getInstance().loadNativeImage((ImageView) item.findViewById(R.id.img_view), bean.getPath(), "", mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							SelectGridItem mItem = (SelectGridItem) gv_image.findViewWithTag(url);
							if (bitmap != null && mItem != null) {
								mItem.setBitmap(bitmap);
							}
						}
					});
			return item;
		}
	}

	class SendPicturesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(PUBLISHSUCCESSACTION)) {
				// The "ok" extra becomes the handler message code; 0 or a missing extra is not
				// forwarded.
				int code = intent.getIntExtra("ok", 0);
				if (code != 0)
					mHandler.sendEmptyMessage(code);
			} else if (intent.getAction().equals(PhotoTreasureBean.PHOTO_CHANGER)) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}
}
