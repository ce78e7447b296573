/*
 * Shows the images of one album folder in a grid and lets the user pick them, keeping the picks in
 * the shared PhoneImageBean selection list. initData looks up the folder's AlbmChildBean list by
 * the "name" extra and marks each entry selected when its path is already in that selection. It
 * hands the entries to a ChildAdapter 25 at a time, adding the next page whenever the scroll state
 * changes with the last item visible. The adapter is given mHandler, whose result_ok message
 * refreshes the confirm button count. Confirming moves the picks to getTheLastSelecct, opens
 * SendPicturesActiviy and finishes every activity in the application's list; cancelling clears the
 * picks instead.
 */
package com.valvatro.albm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.adapter.ChildAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.BitmapCache;
import com.valvatro.youyou.models.AlbmChildBean;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BasisParentActivity implements View.OnClickListener {
	public static final int PUBLISHOK = 0x2222;

	private GridView mGridView;

	private Button submitImage, showImage;

	private RelativeLayout RLshowOper;

	private List<SelectedBean> listValue;

	protected boolean isBottom;

	private ChildAdapter adapter;

	private ArrayList<String> pathList;

	private ArrayList<AlbmChildBean> childList;

	private int screenWidth;

	private String name;

	private PhoneImageBean photoInfo;

	private final int result_ok = 0;

	private TextView tvCancle;

	private TextView tVtitle;

	private TextView backText;

	private LinearLayout tVback;

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity; the
	 * ChildAdapter is given this handler in initData, and a message whose what equals result_ok
	 * (0) re-reads the shared selection and redraws the confirm button.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case result_ok:
				setShowtext(photoInfo.getmPicHasSelecct());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set from the "FROMADD" extra; when true, cancelling reopens SendPicturesActiviy after
	 * closing the activity list.
	 */
	private boolean isFromAdd = false;

	private ExampleApplication application;

	/**
	 * Next page number to load; it starts at 1 and is post-incremented on every load, so it is 2
	 * once the first page is shown.
	 */
	private int startPage = 1;

	private int pageCount = 25;

	private String FINISHACTION = "com.valvatro.albm.finish";

	private String PUBLISHSUCCESSACTION = "com.valvatro.service.publish";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.yinji_select_image, rootView);
		application = (ExampleApplication) getApplication();
		// Registers this activity so the cancel and confirm paths can finish it together with the
		// rest of the selection flow.
		application.getmAllMessageActivity().add(this);
		// initView must run first because initData writes to tVtitle and mGridView, which stay
		// null until initView finds them.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("======onResume=====");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("==onRestart() =====");

	}

	private void initData() {
		// Without an intent, every registered activity is finished and the image browser is
		// reopened, and the method returns before photoInfo, adapter or the lists are set.
		if (getIntent() == null) {
			ArrayList<Activity> allActivity = application.getmAllMessageActivity();
			for (Activity me : allActivity) {
				me.finish();// 关闭所有的activity
			}
			Intent mIntent = new Intent(this, ShowPicturesActivity.class);
			startActivity(mIntent);
			return;
		} else {
			name = getIntent().getStringExtra("name");
		}
		// get all of list path.
		photoInfo = PhoneImageBean.getInstance(this);

		// With no folder map the activity just finishes and adapter stays null, which onDestroy
		// checks.
		if (photoInfo.getmPicGruopMap() == null) {
			this.finish();
		} else {
			// Null when no folder has this name, in which case listValue stays empty.
			childList = photoInfo.getmPicGruopMap().get(name);

			isFromAdd = getIntent().getBooleanExtra("FROMADD", false);
			listValue = new ArrayList<SelectedBean>();
			tVtitle.setText(getResources().getString(R.string.albm));
			pathList = new ArrayList<String>();
			if (photoInfo.getmPicHasSelecct() != null) {
				for (SelectedBean bean : photoInfo.getmPicHasSelecct()) {
					pathList.add(bean.getPath());
				}
			}
			if (childList != null) {
				int size = childList.size();
				for (int i = 0; i < size; i++) {
					AlbmChildBean child = childList.get(i);
					// Each child becomes a SelectedBean whose selected flag is true when its path
					// is already in the shared selection, so returning to a folder shows earlier
					// picks checked; the lookup is a linear indexOf per child.
					listValue.add(new SelectedBean(child.getPath(), (pathList
							.indexOf(child.getPath()) >= 0), "", child.getType()));
				}
			}
			adapter = new ChildAdapter(this, mGridView, mHandler);
			// First page: with 60 images and pageCount 25 this adds items 0 to 24 and leaves
			// startPage at 2.
			adapter.addData(getArrayList(listValue, startPage++, pageCount));
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(adapter);
			// The button shows the current count at once rather than waiting for the first handler
			// message.
			setShowtext(photoInfo.getmPicHasSelecct());
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// isBottom comes from the last onScroll call; each state change while at the
					// bottom requests the page in startPage and increments it.
					if (isBottom) {
						adapter.addData(getArrayList(listValue, startPage++,
								pageCount));
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// True when the last adapter item is on screen, e.g. first visible 20 plus 5
					// visible equals 25 total.
					isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
				}
			});
		}
	}

	/**
	 * Returns the 1-based page pageNum of lists with pageCount items per page, or null for a null
	 * or empty list or a page past the end. num counts full pages and remainder the size of the
	 * last partial one. With 60 items and 25 per page: num 2, remainder 10; page 2 gives indexes
	 * 25 to 49, page 3 gives 50 to 59, page 4 returns null. With 50 items, page 3 passes the bound
	 * check but yields an empty list. A negative page is read as page 1.
	 */
	public static List<SelectedBean> getArrayList(List<SelectedBean> lists,
			int pageNum, int pageCount) {
		List<SelectedBean> list = null;
		int num;
		int remainder;
		if (lists == null || lists.size() <= 0) {
			return null;
		} else {
			list = new ArrayList<SelectedBean>();
			num = lists.size() / pageCount;
			remainder = lists.size() % pageCount;
			pageNum = pageNum < 0 ? 1 : pageNum;
			if (pageNum > num + 1) {
				return null;
			} else {
				// Fewer items than one page: with 10 items num is 0, so only page 1 passes the
				// check above, and it returns all 10 by shrinking pageCount to remainder.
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
					// The page just after the full ones is the partial page and stops at its
					// remainder.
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

	private void initView() {
		mGridView = (GridView) findViewById(R.id.gridview);
		screenWidth = DisplayParams.getInstance(this).screenWidth;
		// Column width is a fifth of the screen width from DisplayParams, e.g. 216 px on a 1080 px
		// wide screen.
		mGridView.setColumnWidth((int) (screenWidth * 0.2f));
		tVtitle = (TextView) findViewById(R.id.title);
		tVback = (LinearLayout) findViewById(R.id.back_to);
		backText = (TextView) findViewById(R.id.backText);
		backText.setText(this.getResources().getString(R.string.albm));
		tvCancle = (TextView) findViewById(R.id.next);
		tvCancle.setText(this.getResources().getString(R.string.cancel));
		tvCancle.setOnClickListener(this);
		tVback.setOnClickListener(this);
		RLshowOper = (RelativeLayout) findViewById(R.id.showOper);
		showImage = (Button) findViewById(R.id.show);
		showImage.setOnClickListener(this);
		submitImage = (Button) findViewById(R.id.submit);
		submitImage.setOnClickListener(this);

	}

	/**
	 * With a non-empty selection, shows the operation bar and labels the confirm button with the
	 * count out of 9, e.g. the ensure text followed by "(3/9)"; an empty selection hides the bar
	 * and drops the count.
	 */
	private void setShowtext(ArrayList<SelectedBean> imags) {
		if (imags.size() > 0) {
			RLshowOper.setVisibility(View.VISIBLE);
			submitImage.setText(this.getResources().getString(R.string.ensure)
					+ "(" + imags.size() + "/9" + ")");
		} else {
			submitImage.setText(this.getResources().getString(R.string.ensure));
			RLshowOper.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		ArrayList<Activity> allActivity = application.getmAllMessageActivity();
		switch (v.getId()) {
		case R.id.next:
			// Cancel clears the current picks and finishes every registered activity, this one
			// included, then reopens SendPicturesActiviy only when the flow started from adding
			// pictures.
			photoInfo.clearThisSelect();
			for (Activity me : allActivity) {
				me.finish();// 关闭所有的activity
			}
			if (isFromAdd) {

				Intent mIntent = new Intent(ShowImageActivity.this,
						SendPicturesActiviy.class);
				startActivity(mIntent);

			}
			break;
		case R.id.back_to:
			finish();
			break;
		case R.id.submit:
			// The picks are copied into the last-selection list before the current list is
			// cleared; in the reverse order an empty list would be copied. SendPicturesActiviy is
			// started before the activity list is finished.
			photoInfo.getTheLastSelecct().clear();
			for (SelectedBean me : photoInfo.getmPicHasSelecct()) {
				photoInfo.getTheLastSelecct().add(me);
			}
			photoInfo.getmPicHasSelecct().clear();
			Intent intent = new Intent(ShowImageActivity.this,
					SendPicturesActiviy.class);
			startActivity(intent);
			for (Activity me : allActivity) {
				me.finish();// 关闭所有的activity
			}
			break;

		case R.id.show:
			// Preview opens only when something is picked; otherwise a toast reports that nothing
			// is selected.
			if (photoInfo.getmPicHasSelecct() != null
					&& photoInfo.getmPicHasSelecct().size() > 0) {
				Intent showPics = new Intent(ShowImageActivity.this,
						ShowPicturesActivity.class);
				startActivity(showPics);
			} else {
				ShowToast(getString(R.string.notSelect));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adapter is null when initData stopped before creating it, so its bitmap cache is cleared
		// only when it exists.
		BitmapCache cache = adapter == null ? null : adapter.getCache();
		if (cache != null) {
			cache.clearAllBitmap();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the Home key by returning true; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
