/*
 * Shows a grid of one album folder's photos, taken from PhoneImageBean's map under the "name"
 * extra, and keeps the print selection in AppPrintParameterSet's shared list. Tapping a cell adds
 * the photo with a count of 1, or removes it. Each cell's count picker reports through onChange,
 * which updates only selected photos. On entry the current selection is handed to setBake. Confirm
 * finishes and keeps the edits, while the back button or back key first calls clearThisSelect. The
 * activity adds itself to the set's activity list and removes itself on every exit.
 */
package com.valvatro.youyou.print;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customView.HoriNumbewPicker;
import com.valvatro.customView.SelectPrintGridItem;
import com.valvatro.service.UploadService;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.models.AlbmChildBean;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;

/**
 * 冲印：选择文件夹中的照片及每张的冲印张数
 */
public class AppPrintSelectChildPhotoActivity extends BasisParentActivity
		implements View.OnClickListener, OnItemClickListener,
		HoriNumbewPicker.OnCountChangeLister {
	private GridView mGridView;
	private LinearLayout backLinear;
	private TextView tvTitle;
	private TextView okTextView;
	private AppPrintParameterSet mParameterSet;
	private ArrayList<AlbmChildBean> childList;
	private ChildPrintAdapter adapter;
	private Point mPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.print_select_child_photo, rootView);
		mParameterSet = AppPrintParameterSet.getInstance();
		mParameterSet.getAllActivityList().add(this);
		// 备份进入前的选择，取消时恢复
		mParameterSet.setBake(mParameterSet.getHasSelectedPhotolists());

		String name = getIntent().getStringExtra("name");
		backLinear = (LinearLayout) findViewById(R.id.back_to);
		backLinear.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(name);
		okTextView = (TextView) findViewById(R.id.next);
		okTextView.setText(R.string.ensure);
		okTextView.setOnClickListener(this);

		// Cells are square, a third of the screen wide; a 1080-pixel screen gives 360x360
		// thumbnails.
		int width = DisplayParams.getInstance(this).screenWidth / 3;
		mPoint = new Point(width, width);
		childList = PhoneImageBean.getInstance(this).getmPicGruopMap().get(name);
		mGridView = (GridView) findViewById(R.id.gridview);
		adapter = new ChildPrintAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * 在已选集合中查找该路径的照片
	 */
	private PrintPhotoBean findSelected(String path) {
		// A linear search returning the first bean whose path is equal; getView calls it for every
		// cell it binds.
		for (PrintPhotoBean bean : mParameterSet.getHasSelectedPhotolists()) {
			if (bean.getPath().equals(path)) {
				return bean;
			}
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = childList.get(position).getPath();
		PrintPhotoBean bean = findSelected(path);
		SelectPrintGridItem item = (SelectPrintGridItem) view;
		if (bean == null) {
			// A path missing from UploadService.PathID yields the text "null" as its id.
			bean = new PrintPhotoBean(path, "" + UploadService.PathID.get(path), 1, true);
			mParameterSet.getHasSelectedPhotolists().add(bean);
			// The listener is null here; getView binds the activity as listener the next time the
			// cell is drawn.
			item.setCount(bean.getCount(), null);
			item.setChecked(true);
		} else {
			// Removing the bean drops its count, so selecting the photo again starts over at 1.
			mParameterSet.getHasSelectedPhotolists().remove(bean);
			item.setChecked(false);
		}
	}

	@Override
	public void onChange(View v, int count) {
		// The cell's tag is the photo path set in getView; a count change on an unselected cell is
		// ignored.
		PrintPhotoBean bean = findSelected((String) v.getTag());
		if (bean != null) {
			bean.setCount(count);
			((SelectPrintGridItem) v).setCount(count, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			exitActivity(false);
			break;
		case R.id.back_to:
			exitActivity(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity(true);
			// Consuming the key keeps the default back handling from finishing without the cancel
			// step.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭页面，取消时恢复进入前的选择
	 */
	private void exitActivity(boolean isCancel) {
		if (isCancel) {
			mParameterSet.clearThisSelect();
		}
		mParameterSet.getAllActivityList().remove(this);
		finish();
	}

	private class ChildPrintAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return childList.size();
		}

		@Override
		public Object getItem(int position) {
			return childList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectPrintGridItem item;
			// Reused cells keep the old photo's tag, count, check and bitmap, so each of them is
			// reset below.
			if (convertView == null) {
				item = new SelectPrintGridItem(AppPrintSelectChildPhotoActivity.this);
			} else {
				item = (SelectPrintGridItem) convertView;
			}
			String path = childList.get(position).getPath();
			String pathID = "" + UploadService.PathID.get(path);
			item.setTag(path);
			PrintPhotoBean bean = findSelected(path);
			item.setCount(bean == null ? 1 : bean.getCount(),
					AppPrintSelectChildPhotoActivity.this);
			item.setChecked(bean != null);
			item.setBitmap(null);
			ImageView imageView = (ImageView) item.findViewById(R.id.img_view);
			// The tag equals the url handed to the callback, so a cell recycled for another photo
			// no longer matches and the late bitmap is dropped.
			imageView.setTag(path + pathID);
			NativeImageLoader naImageLoader = NativeImageLoader.getInstance();
			naImageLoader.setContext(AppPrintSelectChildPhotoActivity.this);
			naImageLoader.loadNativeImage(imageView, path, pathID, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							// The view is searched for by tag at callback time because the cell
							// may have been rebound since the request.
							ImageView mImageView = (ImageView) mGridView.findViewWithTag(url);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			return item;
		}
	}
}
