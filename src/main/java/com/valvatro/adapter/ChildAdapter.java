/*
 * Backs a grid of one album's photos and videos that the user ticks to pick up to nine items.
 * getView binds each SelectedBean to a reused SelectGridItem tagged with its path, shows the
 * placeholder bitmap, and asks the video or image loader for a thumbnail. The loader callback
 * finds the cell again by that tag, so a cell rebound to another path is not overwritten.
 * onItemClick keeps the bean's checked flag and the shared selection list from PhoneImageBean in
 * step, then sends a message to the handler so the host can react.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvatro.customView.SelectGridItem;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.BitmapCache;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.down.NativeVideoLoader;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.BitmapUtil;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片，点击选中/取消，最多9张
 */
public class ChildAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** 最多可选数量 */
	private static final int MAX_SELECT = 9;

	/**
	 * Beans in display order; addData only appends and ignores null, so existing positions stay
	 * valid for clicks.
	 */
	private List<SelectedBean> list = new ArrayList<SelectedBean>();

	private Context mContext;

	private GridView mGridView;

	private Handler mHandler;

	/**
	 * Thumbnail size asked of both loaders, a square one fifth of the screen width set in the
	 * constructor; for example, a 1080 px wide screen gives 216 x 216.
	 */
	private Point mPoint = new Point(0, 0);

	private BitmapCache cache = new BitmapCache();

	/** 没有图片时显示 */
	private Bitmap noBm;

	public ChildAdapter(Context context, GridView gridView, Handler handler) {
		this.mContext = context;
		this.mGridView = gridView;
		this.mHandler = handler;
		int size = (int) (DisplayParams.getInstance(context).screenWidth * 0.2f);
		mPoint.set(size, size);
		noBm = BitmapUtil.ReadBitmapById(context, R.drawable.friends_sends_pictures_no);
		cache.setBimap(noBm);
		NativeImageLoader.getInstance().setContext(context);
	}

	public void addData(List<SelectedBean> values) {
		if (values != null) {
			list.addAll(values);
		}
	}

	public BitmapCache getCache() {
		return cache;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SelectedBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectGridItem item;
		if (convertView == null) {
			item = new SelectGridItem(mContext);
		} else {
			item = (SelectGridItem) convertView;
		}
		SelectedBean bean = getItem(position);
		String path = bean.getPath();
		// The path tag is how setImage finds this cell when its thumbnail arrives; it is set
		// before the load so a recycled cell answers only for its current path.
		item.setTag(path);
		// Reset to the placeholder first so a recycled cell does not show the previous item's
		// thumbnail while the new one loads.
		item.setBitmap(noBm);
		item.setChecked(bean.isChecked());
		boolean isVideo = "VIDEO".equals(bean.getType());
		item.setVideoType(isVideo);
		if (isVideo) {
			NativeVideoLoader.getInstance().loadNativeVideo(path, mContext, mPoint, new NativeVideoLoader.NativeVideoCallBack() {
				@Override
				public void onVideoLoader(Bitmap bitmap, String url) {
					setImage(bitmap, url);
				}
			});
		} else {
			NativeImageLoader.getInstance().loadNativeImage((ImageView) item.findViewById(R.id.img_view), path, "", mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url) {
							setImage(bitmap, url);
						}
					});
		}
		return item;
	}

	private void setImage(Bitmap bitmap, String url) {
		// Looks the cell up by path instead of holding a reference; if the cell has scrolled away
		// or been rebound, no view carries the tag and the bitmap is dropped.
		SelectGridItem item = (SelectGridItem) mGridView.findViewWithTag(url);
		if (bitmap != null && item != null) {
			item.setBitmap(bitmap);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SelectedBean bean = getItem(position);
		ArrayList<SelectedBean> selected = PhoneImageBean.getInstance(mContext).getmPicHasSelecct();
		if (bean.isChecked()) {
			bean.setChecked(false);
			// Walks backwards so a removal does not skip the next entry, and removes every entry
			// with the same path, duplicates included.
			for (int i = selected.size() - 1; i >= 0; i--) {
				if (selected.get(i).getPath().equals(bean.getPath())) {
					selected.remove(i);
				}
			}
		} else {
			// The limit counts everything already in the shared list, not just this grid; with
			// nine selected, a tenth tap only shows a toast and changes nothing.
			if (selected.size() >= MAX_SELECT) {
				Toast.makeText(mContext, mContext.getString(R.string.albums_max_select), Toast.LENGTH_SHORT).show();
				return;
			}
			bean.setChecked(true);
			selected.add(bean);
		}
		((SelectGridItem) view).setChecked(bean.isChecked());
		// Sent after both tick and untick, but not when the limit blocks the tap.
		mHandler.sendEmptyMessage(0);
	}
}
