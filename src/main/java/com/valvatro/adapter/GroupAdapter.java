/*
 * Fills the album folder list, where each row shows a cover thumbnail, the folder name and its
 * item count in brackets. getView reuses rows through a ViewHolder, sizes the cover to a fifth of
 * the screen width, and tags the ImageView with the cover path. It then starts a video or image
 * thumbnail load, whose callback finds the view again through that tag. A static busy flag, set
 * from outside, makes getView skip loads and leave the placeholder.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvatro.customView.XListView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.down.NativeVideoLoader;
import com.valvatro.youyou.models.ImageBean;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件夹列表：封面、文件夹名、数量
 */
public class GroupAdapter extends BaseAdapter {

	/**
	 * Folder beans in display order; addValue appends only and ignores null.
	 */
	private List<ImageBean> list = new ArrayList<ImageBean>();

	private Context mContext;

	private XListView mListView;

	private LayoutInflater mInflater;

	private Point mPoint = new Point(0, 0);

	/** 快速滑动时不加载图片 */
	private static boolean mBusy = false;

	public GroupAdapter(Context context, XListView listView) {
		this.mContext = context;
		this.mListView = listView;
		mInflater = LayoutInflater.from(context);
		int size = DisplayParams.getInstance(context).screenWidth / 5;
		mPoint.set(size, size);
		NativeImageLoader.getInstance().setContext(context);
	}

	/**
	 * The flag is static, so it is shared by every GroupAdapter instance; rows bound while it is
	 * true keep the placeholder until they are bound again.
	 */
	public static void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	public void addValue(List<ImageBean> values) {
		if (values != null) {
			list.addAll(values);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item, parent, false);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.group_image);
			holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
			holder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
			// The cover size is fixed once, when the row is inflated; reused rows keep it.
			holder.mImageView.getLayoutParams().width = mPoint.x;
			holder.mImageView.getLayoutParams().height = mPoint.y;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBean mImageBean = getItem(position);
		String path = mImageBean.getTopImagePath();
		holder.mTextViewTitle.setText(mImageBean.getFolderName());
		// For example, a count of 12 shows as "(12)".
		holder.mTextViewCounts.setText("(" + mImageBean.getImageCounts() + ")");
		holder.mImageView.setTag(path);
		// Placeholder first, so a reused row does not show the previous folder's cover; it stays
		// when busy or when there is no path.
		holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		// A null or empty cover path means there is nothing to load.
		if (!mBusy && path != null && !path.equals("")) {
			if ("VIDEO".equals(mImageBean.getType())) {
				NativeVideoLoader.getInstance().loadNativeVideo(path, mContext, mPoint, new NativeVideoLoader.NativeVideoCallBack() {
					@Override
					public void onVideoLoader(Bitmap bitmap, String url) {
						setImage(bitmap, url);
					}
				});
			} else {
				NativeImageLoader.getInstance().loadNativeImage(holder.mImageView, path, "", mPoint, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						setImage(bitmap, url);
					}
				});
			}
		}
		return convertView;
	}

	private void setImage(Bitmap bitmap, String url) {
		// Lookup by tag inside the list; null when the row has scrolled off or been rebound to
		// another path, and then the bitmap is dropped.
		ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
		if (bitmap != null && mImageView != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public ImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
	}
}
