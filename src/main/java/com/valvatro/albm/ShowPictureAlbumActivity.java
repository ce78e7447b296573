/*
 * Lists the phone's image folders, one row per folder, and opens ShowImageActivity for the folder
 * tapped. onCreate shows a loading dialog, empties the shared folder map and calls
 * PhoneImageBean.getImages with mHandler. The SCAN_OK branch turns the map into ImageBean
 * summaries, binds a GroupAdapter 16 rows at a time and hides the dialog, while scrolling to the
 * bottom adds further pages until getArrayList clears isContinue. Leaving by the back button or
 * key clears the current picks and may reopen the camera screen the user came from. A receiver
 * registered in onResume finishes the activity when the finish action is broadcast.
 */
package com.valvatro.albm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.adapter.GroupAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.camera.ShowCameraPicture;
import com.valvatro.camera.TakePicrureActivity;
import com.valvatro.customDialog.CustomProgressDialog;
import com.valvatro.customView.XListView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.models.AlbmChildBean;
import com.valvatro.youyou.models.ImageBean;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.models.VideoBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One page of image folder.
 * 
 */
public class ShowPictureAlbumActivity extends BasisParentActivity implements View.OnClickListener {

	public static boolean isChange = false;

	private PhoneImageBean photoInfo;

	private LinearLayout TVback;

	private GroupAdapter adapter;

	private List<ImageBean> list = new ArrayList<ImageBean>();

	private ArrayList<VideoBean> videoList;

	private CustomProgressDialog mProgressDialog;

	private XListView mGroupGridView;

	/** If the back from Take picture page,it will continue to take picture. */
	private boolean isFromCamera;

	private boolean isHome;

	/** Scann OK **/
	private final int SCAN_OK = 1;

	/** If back from showCameraPicture Activity. **/
	private boolean isFromShowCamera;

	/** camera path **/
	private String path;

	/**
	 * Finishes this activity when FINISHACTION is broadcast; registered in onResume and
	 * unregistered in onDestroy.
	 */
	private ImagesReceiver mReceiver;

	private int startPage = 1;

	/**
	 * Rows per page; 40 folders give pages of 16, 16 and 8.
	 */
	private int pageCount = 16;

	protected boolean isBottom;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each SCAN_OK rebuilds the folder list and a new adapter from page 1; an earlier
			// non-empty list is cleared and startPage reset so a second scan does not start
			// mid-list.
			case SCAN_OK:
				// scann over,send message over
				if (list != null && list.size() > 0) {
					list.clear();
					startPage = 1;
				}
				list = subGroupOfImage(photoInfo.getmPicGruopMap());
				adapter = new GroupAdapter(ShowPictureAlbumActivity.this,
						mGroupGridView);
				adapter.addValue(getArrayList(list, startPage++, pageCount));
				mGroupGridView.setAdapter(adapter);
				// When the current selection is non-null and its size differs from the last
				// confirmed one, every bean of the last confirmed selection is appended to it, so
				// picks confirmed earlier come back as selected.
				if (photoInfo.getmPicHasSelecct() != null
						&& photoInfo.getmPicHasSelecct().size() != photoInfo
								.getTheLastSelecct().size()) {
					for (SelectedBean s : photoInfo.getTheLastSelecct()) {
						photoInfo.getmPicHasSelecct().add(s);
					}
				}
				// The dialog shown in onCreate stays up until the scan result has been bound.
				mProgressDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = this.getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.photomain, rootView);
		// Camera image path, handed back to ShowCameraPicture if the user leaves by the back
		// button.
		if (this.getIntent().hasExtra("PATH")) {
			path = this.getIntent().getStringExtra("PATH");
		}
		application = (ExampleApplication) getApplication();
		application.getmAllMessageActivity().add(this);
		// Only whether these extras are present matters, not their values.
		if (this.getIntent().hasExtra("FromCamera")) {
			isFromCamera = true;
		}
		if (this.getIntent().hasExtra("FromShowCamera")) {
			isFromShowCamera = true;
		}
		if (this.getIntent().hasExtra("FROMADD")) {
			isFromAdd = true;
		}
		mReceiver = new ImagesReceiver();
		TVback = (LinearLayout) findViewById(R.id.back_to);
		TVback.setOnClickListener(this);
		mGroupGridView = (XListView) findViewById(R.id.piclist);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.albmList));

		mProgressDialog = new CustomProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.Loading));
		mProgressDialog.show();
		photoInfo = PhoneImageBean.getInstance(this);
		// The shared map is emptied before the scan is started; the SCAN_OK branch later reads the
		// same map.
		if (photoInfo.getmPicGruopMap() != null) {
			photoInfo.getmPicGruopMap().clear();
		}
		photoInfo.getImages(mHandler, true);

		mGroupGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isContinue becomes false once getArrayList is asked for a page past the end,
				// after which the listener stops requesting pages.
				if (isBottom && isContinue) {
					adapter.addValue(getArrayList(list, startPage++, pageCount));
					if (isContinue) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
			}
		});
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(ShowPictureAlbumActivity.this,
						ShowImageActivity.class);
				// XListView may add header rows, so their count is taken off the position to index
				// list; the tapped folder's name becomes the "name" extra that ShowImageActivity
				// looks up.
				mIntent.putExtra("name", list.get(
						position - mGroupGridView.getHeaderViewsCount())
						.getFolderName());
				// Passes the add-pictures flag on so the folder grid's cancel knows whether to
				// reopen SendPicturesActiviy.
				mIntent.putExtra("FROMADD", isFromAdd);
				startActivity(mIntent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Cleared by getArrayList when a page past the end is requested; the scroll listener checks it
	 * before loading more.
	 */
	private boolean isContinue = true;

	private float TARGET_HEAP_UTILIZATION = 0.75f;

	protected String PICTURE = "PICTURE";

	protected String VIDEO = "VIDEO";

	private ExampleApplication application;

	private String FINISHACTION = "com.valvatro.albm.finish";

	private boolean isFromAdd = false;

	/**
	 * Same paging as ShowImageActivity.getArrayList, with 1-based pages and null for empty input,
	 * but it also clears isContinue once the requested page is past the end. With 40 folders at 16
	 * per page: num 2, remainder 8, page 3 gives indexes 32 to 39, and page 4 returns null and
	 * stops the paging.
	 */
	protected List<ImageBean> getArrayList(List<ImageBean> lists,
			int pageNum, int pageCount) {
		List<ImageBean> list = null;
		int num;
		int remainder;
		if (lists == null || lists.size() <= 0) {
			return null;
		} else {
			list = new ArrayList<ImageBean>();
			num = lists.size() / pageCount;
			remainder = lists.size() % pageCount;
			pageNum = pageNum < 0 ? 1 : pageNum;
			if (pageNum > num + 1) {
				isContinue = false;
				return null;
			} else {
				if (num == 0) {
					pageNum = 1;
					pageCount = remainder;
				}
				if (pageNum == 1) {
					for (int i = 0; i < pageCount; i++) {
						list.add(lists.get(i));
					}
				} else {
					int endNum = ((pageNum - 1) * pageCount + pageCount);
					if (pageNum == num + 1) {
						endNum = ((pageNum - 1) * pageCount + remainder);
					}
					for (int i = (pageNum - 1) * pageCount; i < endNum; i++) {
						list.add(lists.get(i));
					}
				}
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered for the finish action on every resume.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(FINISHACTION);
		registerReceiver(mReceiver, mFilter);
	}

	/** group the same folfer images into a list **/
	private List<ImageBean> subGroupOfImage(
			HashMap<String, ArrayList<AlbmChildBean>> mGruopMap) {
		// An empty map yields null rather than an empty list; the handler passes it straight to
		// getArrayList, which returns null for it.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageBean> list = new ArrayList<ImageBean>();

		Iterator<Map.Entry<String, ArrayList<AlbmChildBean>>> it = mGruopMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<AlbmChildBean>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			ArrayList<AlbmChildBean> value = entry.getValue();
			// A folder with no entries keeps an empty top image path and type.
			String firstpath = "";
			String type = "";
			int size = value.size();
			if (size > 0) {
				firstpath = value.get(0).getPath();
				type = value.get(0).getType();

			}
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(firstpath);
			mImageBean.setType(type);
			// A folder named camera in any letter case goes to the front; the rest keep the map's
			// iteration order, which HashMap does not define.
			if (key.toLowerCase().equals("camera")) {
				list.add(0, mImageBean);
			} else {
				list.add(mImageBean);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// Back button: clears the current picks, reopens TakePicrureActivity when opened from the
		// camera and ShowCameraPicture with the saved path when opened from its preview (both if
		// both flags are set), then finishes.
		if (v.equals(TVback)) {
			photoInfo.clearThisSelect();
			if (isFromCamera) {
				Intent mIntent = new Intent(this, TakePicrureActivity.class);
				startActivity(mIntent);
			}
			if (isFromShowCamera) {
				Intent mIntent = new Intent(this, ShowCameraPicture.class);
				mIntent.putExtra("PATH", path);
				mIntent.putExtra("fromAlam", "fromAlam");
				startActivity(mIntent);
			}
			this.finish();
		}
	}

	/**
	 * Destroy the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onResume.
		unregisterReceiver(mReceiver);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		// Trims the image loader's memory cache and requests a garbage collection once the folder
		// list is dropped.
		NativeImageLoader.getInstance().trimMemCache();
		System.gc();
	}

	/**
	 * Orders ImageBeans by the natural string order of getFolderNameHide; as a raw Comparator it
	 * casts its arguments, so any other type throws ClassCastException.
	 */
	public class SortComparator implements Comparator {
		public int compare(Object lhs, Object rhs) {
			ImageBean i1 = (ImageBean) lhs;
			ImageBean i2 = (ImageBean) rhs;
			return i1.getFolderNameHide().compareTo(i2.getFolderNameHide());
		}

	}

	class ImagesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShowPictureAlbumActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key mirrors the back button but reads the path from the intent extra; it
		// returns false after finishing. Menu also returns false, while Home sets isHome and is
		// consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			photoInfo.clearThisSelect();
			if (isFromCamera) {
				Intent mIntent = new Intent(this, TakePicrureActivity.class);
				startActivity(mIntent);
			}
			if (isFromShowCamera) {
				Intent mIntent = new Intent(this, ShowCameraPicture.class);
				mIntent.putExtra("PATH", this.getIntent()
						.getStringExtra("PATH"));
				mIntent.putExtra("fromAlam", "fromAlam");
				startActivity(mIntent);
			}
			this.finish();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}

		else if (keyCode == KeyEvent.KEYCODE_HOME) {

			isHome = true;

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
