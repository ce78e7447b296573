/*
 * Shows the pictures currently selected in the PhoneImageBean singleton as swipeable full-screen
 * pages and, on submit, hands them on to SendPicturesActiviy. MyTask decodes each selected path
 * off the UI thread, rotating a bitmap when ImageUtils reports a non-zero degree, and fills bmp.
 * Its onPostExecute wraps each bitmap in an ImageView and gives the list to MyPageAdapter.
 * pageChangeListener keeps the title counter current. photoInfo must be assigned before the task
 * runs, because doInBackground reads the selection from it.
 */
package com.valvatro.albm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.send.Bimp;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览大图
 */

public class ShowPicturesActivity extends BasisParentActivity implements View.OnClickListener{

	RelativeLayout photo_relativeLayout;

	private ViewPager viewPager;
	private MyPageAdapter adapter;
	private int count;
	public int max;

	private Button countShowBt;
	private ExampleApplication application;

	private LinearLayout tvBack;
	private TextView tvTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = getLayoutInflater();
		// This screen's layout is inflated into the R.id.parent container, so super.onCreate must
		// already have set a content view that holds it.
		ViewGroup mParentView = (ViewGroup) findViewById(R.id.parent);
		mInflater.inflate(R.layout.showpicture, mParentView);
		application = (ExampleApplication) getApplication();
		// Registering here puts this screen in the list that the submit path finishes, so this
		// screen closes together with the others.
		application.getmAllMessageActivity().add(this);

		tvTitleView = (TextView) findViewById(R.id.title);
		tvTitleView.setText(getResources().getString(R.string.photo));


		tvBack = (LinearLayout) findViewById(R.id.back_to);
		tvBack.setOnClickListener(this);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);

		viewPager = (ViewPager) findViewById(R.id.PicShow_viewpager);
		countShowBt = (Button) findViewById(R.id.submit);
		countShowBt.setOnClickListener(this);
		photoInfo=PhoneImageBean.getInstance(this);

		// Bitmaps are decoded in the background. The pages are built only after decoding ends, on
		// the UI thread.
		MyTask mTask=new MyTask(this);
		mTask.execute("");

	}
	/**
	 * Filled by MyTask in selection order. On submit the same list object is assigned to Bimp.bmp.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();

	class MyTask extends AsyncTask<String, Void, Void> {
		private Context mContext;

		public MyTask(Context mContext) {
			super();
			this.mContext = mContext;
		}
				@Override
		protected Void doInBackground(String... params) {
					// A path that throws IOException is skipped, so every later picture moves up
					// one page.
					for (SelectedBean me:photoInfo.getmPicHasSelecct()) {
						String path=me.getPath();
						try {
							Bitmap bm=Bimp.revitionImageSizeForLook(path);
							int degree= ImageUtils.getInstance(mContext).readPictureDegree(path);
							// A degree of 0 keeps the decoded bitmap as it is.
							if(degree!=0)
								bm= ImageUtils.getInstance(mContext).rotaingImageView(degree,bm);
							bmp.add(bm);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewPager.setOnPageChangeListener(pageChangeListener);
			// One page is made per decoded bitmap. If none decoded, listViews stays null and the
			// adapter's null check gives a count of 0.
			for (int i = 0; i < bmp.size(); i++) {
				initListViews(bmp.get(i));
			}
			adapter = new MyPageAdapter(listViews);
			viewPager.setAdapter(adapter);

			viewPager.setCurrentItem(0);

		}

	}

	private ArrayList<View> listViews = null;
	private PhoneImageBean photoInfo;
	/**
	 * Creates listViews on first use and appends a black-backed ImageView that fills its parent.
	 */
	private void initListViews(Bitmap bm) {

		if (listViews == null)
			listViews = new ArrayList<View>();
		ImageView img = new ImageView(this);// 构造ImageView对象
		img.setBackgroundColor(Color.BLACK);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		listViews.add(img);// 添加view
	}

	/**
	 * Serves a fixed list of prebuilt views. The size is cached when the list is set, so a changed
	 * list must be passed through setListViews.
	 */
	class MyPageAdapter extends PagerAdapter {

		private ArrayList<View> listViews;

		private int size;

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		public int getCount() {
			return size;
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed on
			// notifyDataSetChanged, so all pages are rebuilt.
			return POSITION_NONE;
		}

		/**
		 * Positions stay below size because getCount returns size, so the modulo leaves them
		 * unchanged. For example, with size 3, position 2 maps to 2.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));
		}

		public void finishUpdate(View container) {
		}

		public Object instantiateItem(View container, int position) {
			// Any exception from addView is ignored, and the view is still returned as the page
			// key.
			try {
				((ViewPager) container).addView(listViews.get(position % size), 0);

			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}

		/**
		 * The key returned by instantiateItem is the page view itself.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageSelected(int position) {
			count = position;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			// Builds the title from the current item plus one and the page count. For example,
			// item 0 of 3 pages shows "(1/3)".
			if(tvTitleView!=null&&viewPager!=null)
			tvTitleView.setText(getResources().getString(R.string.photo)+"("+(viewPager.getCurrentItem() + 1)+"/"+listViews.size()+")");
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		if (v.equals(countShowBt)) {
			ArrayList<Activity> allActivity = application
					.getmAllMessageActivity();
			// Replaces the last selection with a copy of the current one before the current one is
			// cleared below.
			photoInfo.getTheLastSelecct().clear();
			for (SelectedBean me : photoInfo.getmPicHasSelecct()) {
				photoInfo.getTheLastSelecct().add(me);
			}
			Bimp.bmp=bmp;
			// Bimp gets the decoded list and its size, which can be smaller than the selection
			// when a decode failed.
			Bimp.max=bmp.size();
			photoInfo.getmPicHasSelecct().clear();
			Intent in = new Intent(this, SendPicturesActiviy.class);
			startActivity(in);
			// The list includes this activity. finish is called only on those not already
			// finishing.
			for (Activity me : allActivity) {
				if (me.isFinishing() == false)
					me.finish();
			}
		}
		if (v.equals(tvBack)) {
			finish();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The HOME key is consumed here and not passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			System.out.println("===home键======");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
