/*
 * Feeds an XListView with published entries: each row shows a formatted time, optional text, a
 * "send to" line, a picture or video thumbnail loaded in the background, and a share bar that can
 * be opened or closed. bindData appends beans and adds a matching GONE entry to shareViewShow, so
 * both lists share indexes. getView binds a row, restores its share bar from shareViewShow, and
 * tags views so loader callbacks and onItemClick can find the current row with findViewWithTag.
 * onItemClick opens at most one share bar at a time. removeAlldata empties both lists together.
 */
package com.valvatro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.customView.XListView;
import com.valvatro.otherplat.InitThirdPlat;
import com.valvatro.youyou.R;
import com.valvatro.youyou.down.BitmapCache;
import com.valvatro.youyou.down.NativeImageLoader;
import com.valvatro.youyou.down.NativeVideoLoader;
import com.valvatro.youyou.models.StamplePublishBean;
import com.valvatro.youyou.models.VideoBean;
import com.valvatro.youyou.tools.BitmapUtil;
import com.valvatro.youyou.tools.DateTools;
import com.valvatro.youyou.tools.DisplayParams;
import com.valvatro.youyou.tools.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Positions passed to onItemClick include the list's header rows, so they are shifted before use
 * as indexes into the data.
 */
public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private XListView mListView;
	private Context mContext;

	/** 数据集 */
	private ArrayList<StamplePublishBean> sPublishBeansList = new ArrayList<StamplePublishBean>();
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private Viewholder mViewholder;
	/** Bitmap加载 */
	private NativeImageLoader naImageLoader;
	/**
	 * Target thumbnail size handed to both loaders, set to width by height in the constructor.
	 */
	private Point mPoint = new Point(0, 0);
	protected String TAG;
	/** 分享对象的显示格式 */
	private String format;
	/** 显示宽 */
	private int width;
	/** 显示高 */
	private int height;
	/** 营造缓存*/
	BitmapCache cache;
	/** 没有图片默认*/
	private Bitmap noBm;
	/** 图片*/
	private String PICTURE="PICTURE";
	/** 视频*/
	private String VIDEO="VIDEO";
	/**
	 * Rebuilt in each getView call as stamp time followed by position, for example time 1000 at
	 * position 3 gives "10003". onItemClick builds the same string to find the row's share bar.
	 */
	private String pathID;
	private HashMap<String, InitThirdPlat> initPlatMap=new HashMap<String, InitThirdPlat>();
	/** 每一项分享栏的可见状态 */
	private  ArrayList<Integer> shareViewShow =new  ArrayList<Integer>();
	/**
	 * Sizes images from the screen: width is 60% of screen width and height is three quarters of
	 * that, so a 1080 px screen gives 648 by 486.
	 */
	public MessageAdapter(Context context, XListView listView) {
		this.mContext = context;
		this.mListView = listView;
		inflater = LayoutInflater.from(context);
		// The %s is filled with the entry's share value in getView.
		format = mContext.getResources().getString(R.string.sendTo)+" %s";
		width = (int) (DisplayParams.getInstance(context).screenWidth * 0.6);
		height = (int) (width * 0.75);
		mPoint.set(width, height);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		VideoBean.getInstance(context);
		cache=new BitmapCache();
		if (noBm == null) {
			/** 加载默认图片 没有图片的时候会显示的 */
			noBm = BitmapUtil.ReadBitmapById(context, R.drawable.friends_sends_pictures_no, width, height);
			 // Crops and scales the placeholder to exactly mPoint's size, matching the loaded
			 // thumbnails.
			 noBm =ThumbnailUtils.extractThumbnail(noBm, mPoint.x, mPoint.y);
		}
		cache.setBimap(noBm);
	}

	/** 数据绑定 */
	@SuppressWarnings("unchecked")
	public void bindData(ArrayList<StamplePublishBean> lis) {
		// Null or empty input is ignored. New beans are appended rather than replacing the old
		// ones, so callers reloading from scratch must call removeAlldata first.
		if (lis != null && !lis.isEmpty()) {
			/** 将下拉上啦数据加入到一起 */
			sPublishBeansList.addAll(lis);
			// One GONE entry per new bean keeps shareViewShow the same length as the data, which
			// getView and onItemClick index by position.
			for(int i=0;i<lis.size();i++){
				shareViewShow.add(View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		return sPublishBeansList == null ? 0 : sPublishBeansList.size();
	}

	@Override
	public StamplePublishBean getItem(int position) {
		return sPublishBeansList == null ? null : sPublishBeansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is built once per inflated row and kept as the view's tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			mViewholder = new Viewholder();
			convertView = inflater.inflate(R.layout.message_item, parent, false);
			mViewholder.stampDay = (TextView) convertView.findViewById(R.id.day);
			mViewholder.stampDes = (TextView) convertView.findViewById(R.id.sayContent);
			mViewholder.stampShare = (TextView) convertView.findViewById(R.id.dalingList);
			mViewholder.stampPic = (ImageView) convertView.findViewById(R.id.sayPic);
			mViewholder.videoPicture = (ImageView) convertView.findViewById(R.id.videoPicture);
			mViewholder.sinaView=(ImageView) convertView.findViewById(R.id.sinaweiboShare);
			mViewholder.renrenView=(ImageView) convertView.findViewById(R.id.renrenShare);
			mViewholder.wechatView=(ImageView) convertView.findViewById(R.id.wechatShare);
			mViewholder.sinaLinView=(LinearLayout) convertView.findViewById(R.id.sinaweiboShareLin);
			mViewholder.renrenLinView=(LinearLayout) convertView.findViewById(R.id.renrenShareLin);
			mViewholder.wechatLinView=(LinearLayout) convertView.findViewById(R.id.wechatShareLin);
			mViewholder.shareLinLayout= (LinearLayout) convertView.findViewById(R.id.shareLin);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			mViewholder.stampPic.setLayoutParams(params);
			convertView.setTag(mViewholder);
		} else {
			mViewholder = (Viewholder) convertView.getTag();
		}
		StamplePublishBean stampBean = getItem(position);
		mViewholder.stampDay.setText(DateTools.getInstance().getShowTime(mContext,stampBean.getStampTime()));
		mViewholder.stampShare.setText(String.format(format, stampBean.getStampShare()));

		if (stampBean.getStampDes() != null && !stampBean.getStampDes().equals("")) {
			mViewholder.stampDes.setText(stampBean.getStampDes());
			mViewholder.stampDes.setVisibility(View.VISIBLE);
		} else {
			mViewholder.stampDes.setVisibility(View.GONE);
		}
		if (stampBean.getStampShare() != null && !stampBean.getStampShare().equals("")) {
			mViewholder.stampShare.setVisibility(View.VISIBLE);
		} else {
			mViewholder.stampShare.setVisibility(View.GONE);
		}
		// Resets to the placeholder first so a recycled row does not show the previous item's
		// image while the new one loads.
		mViewholder.stampPic.setImageResource(R.drawable.friends_sends_pictures_no);
		String path = stampBean.getStampPath();
		String Type=stampBean.getStampType();
		// Share bar state comes from shareViewShow, not from the recycled view, so an open bar
		// stays with its item.
		mViewholder.shareLinLayout.setVisibility(shareViewShow.get(position));
		pathID=String.valueOf(stampBean.getStampTime()) + position;
		mViewholder.shareLinLayout.setTag(pathID);
		// PICTURE shows only the image, VIDEO shows the image plus the video overlay, and a null
		// or other type hides both.
		if(Type!=null&&Type.equals(PICTURE)){
			mViewholder.stampPic.setVisibility(View.VISIBLE);
			mViewholder.videoPicture.setVisibility(View.GONE);
		}else if(Type!=null&&Type.equals(VIDEO)){
			mViewholder.stampPic.setVisibility(View.VISIBLE);
			mViewholder.videoPicture.setVisibility(View.VISIBLE);
		}else{
			mViewholder.stampPic.setVisibility(View.GONE);
			mViewholder.videoPicture.setVisibility(View.GONE);
		}
		if (path != null && !path.equals("") && path.length() > 0) {
			mViewholder.stampPic.setTag(path+pathID);
			if (Type!=null&&Type.equals("PICTURE")){
				mViewholder.videoPicture.setVisibility(View.GONE);
				if(naImageLoader==null){
					naImageLoader = NativeImageLoader.getInstance();
					naImageLoader.setContext(mContext);
				}
				// The callback looks the target up by tag in the list. If no view carries that tag
				// any more, for example after the row was recycled, the result is dropped.
				naImageLoader.loadNativeImage(mViewholder.stampPic, path, pathID, mPoint, new NativeImageLoader.NativeImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
								if (bitmap != null && mImageView != null) {
									// Reads the rotation stored for the file at path and turns the
									// bitmap only when that rotation is not zero.
									int degree=ImageUtils.getInstance(mContext).readPictureDegree(path);
									if(degree!=0){
										bitmap=ImageUtils.getInstance(mContext).rotaingImageView(degree, bitmap);
									}
									mImageView.setImageBitmap(bitmap);
								} else if (mImageView != null) {
									mImageView.setVisibility(View.GONE);
								}
							}
						});
			}else if (Type!= null&&Type.equals("VIDEO")){
				mViewholder.videoPicture.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(path)) {
					NativeVideoLoader.getInstance().loadNativeVideo(mViewholder.stampPic, path, pathID, mContext, mPoint, new NativeVideoLoader.NativeVideoCallBack() {
						
						@Override
						public void onVideoLoader(Bitmap bitmap, String url) {
							ImageView mImageView = (ImageView) mListView.findViewWithTag(url);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							} else if (mImageView != null) {
								mImageView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}
		/** 显示第三方的view */
		mViewholder.sinaView.setTag(stampBean+"sina");
		// Tags combine the bean's string form with a platform name, giving each share icon on a
		// row its own tag.
		mViewholder.renrenView.setTag(stampBean+"renren");
		mViewholder.wechatView.setTag(stampBean+"wechat");
		InitThirdPlat.getInstance(mContext).initThirdPlat(position,getItemId(position),getItem(position),mViewholder.sinaView,mViewholder.renrenView,mViewholder.wechatView,mViewholder.sinaLinView,mViewholder.renrenLinView,mViewholder.wechatLinView);
		return convertView;
	}

	/** 清空数据 */
	public void removeAlldata() {
		// Both lists are cleared together so they stay index-aligned for the next bindData.
		sPublishBeansList.clear();
		shareViewShow.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns a list position into a data index, for example with one header row a click at
		// position 4 maps to item 3.
		int itemPosition=position-mListView.getHeaderViewsCount();
		StamplePublishBean stampBean=getItem(itemPosition);
		final LinearLayout layout=(LinearLayout) parent.findViewWithTag(String.valueOf(stampBean.getStampTime())+(position-mListView.getHeaderViewsCount()));
		String type=stampBean.getStampType();
		// Every bar is marked closed first, so after this click at most one entry is open.
		for(int i=0;i<shareViewShow.size();i++){
			shareViewShow.set(i, View.GONE);
		}
		// Only PICTURE entries toggle their bar. Clicks on other types just close every bar.
		if(type!=null&&type.equals(PICTURE)){
			if(layout.getVisibility()==View.GONE){
				/** 显示微博分享 */
				layout.setVisibility(View.VISIBLE);
				shareViewShow.set(itemPosition, View.VISIBLE);
			}else if(layout.getVisibility()==View.VISIBLE){
				/** 不显示微博分享 */
				layout.setVisibility(View.GONE);
				shareViewShow.set(itemPosition, View.GONE);
			}
		}
		// Redraws the rows so bars closed above, on rows other than the clicked one, pick up GONE
		// from shareViewShow.
		notifyDataSetChanged();
	}

	class Viewholder {
		public TextView stampDay;
		public TextView stampDes;
		public TextView stampShare;
		public ImageView stampPic;
		public ImageView videoPicture;
		public LinearLayout renrenLinView;
		public LinearLayout sinaLinView;
		public LinearLayout wechatLinView;
		public ImageView renrenView;
		public ImageView sinaView;
		public ImageView wechatView;
		public LinearLayout shareLinLayout;
		public View wallView1;
		public View wallView2;
	}
}
