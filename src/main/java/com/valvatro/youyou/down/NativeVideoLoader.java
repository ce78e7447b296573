/*
 * Produces video thumbnails and keeps the decoded bitmaps in an in-memory LRU cache keyed by video
 * path. Each request checks the cache first. On a miss, a one-thread pool decodes the thumbnail,
 * so decodes run one at a time in the order they were submitted. Results reach the
 * NativeVideoCallBack through a Handler created inside the load call, which binds to the calling
 * thread's Looper. A load must therefore start on a thread that has a Looper, such as the UI
 * thread, and the callback runs on that thread.
 */
package com.valvatro.youyou.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeVideoLoader {
	/**
	 * Created eagerly when the class loads, so every caller shares one cache and one decode
	 * thread.
	 */
	private static NativeVideoLoader mInstance = new NativeVideoLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	private NativeVideoLoader() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The cache budget is a quarter of the heap limit, counted in kilobytes. A 256 MB limit is
		// 262144 KB, which gives a 65536 KB cache.
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measures each entry in kilobytes to match the budget's unit. A 96x96 ARGB_8888
				// bitmap has 384 row bytes, so it counts as 384*96/1024 = 36.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * 获取NativeVideoLoader的实例
	 * @return
	 */
	public static NativeVideoLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载Video缩略图的方法
	 * 
	 * @param path
	 * @param mContext
	 * @param mCallBack
	 */
	public void loadNativeVideo(final String path, final Context mContext, final NativeVideoCallBack mCallBack) {
		loadNativeVideo(path, mContext, null, mCallBack);
	}

	/**
	 * 加载Video缩略图的方法
	 * 
	 * @param path
	 * @param mContext
	 * @param mCallBack
	 */
	public void loadNativeVideo(final String path, final Context mContext, final Point mPoint, final NativeVideoCallBack mCallBack) {
		Bitmap bitmap = null;
		try {
			// If the lookup fails, for example when LruCache rejects a null path, the call ends
			// and the callback is never invoked.
			bitmap = getBitmapFromMemCache(path);
		} catch (Exception e) {
			return;
		}
		final Handler mHander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCallBack.onVideoLoader((Bitmap) msg.obj, path);
			};
		};
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap mBitmap = null;
					try {
						// A null point passes sizes of 0, so the thumbnail comes back without
						// rescaling. If decoding fails, mBitmap stays null and the callback still
						// receives that null.
						mBitmap = decodeThumbBitmapForFile(mContext, path, (mPoint == null) ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
					} catch (Exception e) {
					}
					Message msg = mHander.obtainMessage();
					msg.obj = mBitmap;
					mHander.sendMessage(msg);
					addBitmapToMemoryCache(path, mBitmap);
				}
			});
		} else {
			Message msg = mHander.obtainMessage();
			msg.obj = bitmap;
			mHander.sendMessage(msg);
		}
	}

	/**
	 * 加载Video缩略图的方法，加载到ImageView
	 * 
	 * @param mImageView
	 * @param path
	 * @param pathid 与path拼接后作为view的tag
	 * @param mContext
	 * @param mPoint
	 * @param mCallBack
	 */
	public void loadNativeVideo(final ImageView mImageView, final String path ,final String pathid , final Context mContext, final Point mPoint, final NativeVideoCallBack mCallBack) {
		Bitmap bitmap = null;
		final Handler mHander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The callback receives path joined with pathid, the same string compared against
				// the view's tag. The receiver can use it to check that the view still shows this
				// item.
				mCallBack.onVideoLoader((Bitmap) msg.obj, path + pathid);
			};
		};
		try {
			bitmap = getBitmapFromMemCache(path);
			// A cached bitmap is used only while the view's tag equals path plus pathid, and it is
			// then scaled to mPoint. If the bitmap is cached but the tag differs, nothing is sent.
			if (bitmap != null && mImageView != null && mImageView.getTag().equals(path + pathid)) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, mPoint.x, mPoint.y);
				Message msg = mHander.obtainMessage();
				msg.obj = bitmap;
				mHander.sendMessage(msg);
			} else if (bitmap == null) {
				mImageThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						Bitmap mBitmap = null;
						try {
							mBitmap = decodeThumbBitmapForFile(mContext, path, (mPoint == null) ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
						} catch (Exception e) {
						}
						Message msg = mHander.obtainMessage();
						msg.obj = mBitmap;
						mHander.sendMessage(msg);
						addBitmapToMemoryCache(path, mBitmap);
					}
				});
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 将缩略图缓存到内存
	 * 
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null bitmaps are skipped, so a failed path is decoded again on the next request. The
		// first bitmap stored for a key is kept, and a second decode of the same path does not
		// replace it.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从缓存中找到与key匹配的bitmap
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * * 解析Video文件，并转换成缩略图
	 * @param context
	 * @param path 视频文件路径
	 * @param viewWidth 需要显示的目标view的宽
	 * @param viewHeight 需要显示的目标view的高
	 * @return 转换后的图片
	 */
	private Bitmap decodeThumbBitmapForFile(Context context, String path, int viewWidth, int viewHeight) {
		Bitmap bitmap = null;
		try {
			Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
			// If either size is 0, the micro thumbnail is kept as it is. Otherwise it is cropped
			// and scaled to the view size, and the recycle option frees the micro bitmap.
			bitmap = (viewWidth == 0 || viewHeight == 0) ? mBitmap
					: ThumbnailUtils.extractThumbnail(mBitmap, viewWidth, viewHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	/**
	 * 图像压缩比例计算
	 * @param options 原始图片大小
	 * @param viewWidth 需要显示的目标view的宽
	 * @param viewHeight 需要显示的目标view的高
	 * @return 压缩比例
	 */
	static int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		// Starts at 1, meaning no downsampling. The same value is returned when the view has a
		// zero side or the image already fits.
		int inSampleSize = 1;
		if (viewWidth == 0 || viewHeight == 0) {
			return inSampleSize;
		}
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
			int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
			int heightScale = Math.round((float) bitmapHeight / (float) viewHeight);

			// Takes the smaller of the two rounded ratios. A 1000x600 image for a 200x200 view
			// gives scales 5 and 3, so 3 is used.
			inSampleSize = widthScale < heightScale ? widthScale : heightScale;
		}
		return inSampleSize;
	}

	/**
	 * 缩略图解析的监听接口
	 *
	 */
	public interface NativeVideoCallBack {
		/**
		 * 解析视频缩略的回调方法
		 * @param bitmap 缩略图
		 * @param url video路径
		 */
		public void onVideoLoader(Bitmap bitmap, String url);
	}
}
