/*
 * Loads local image files as thumbnails sized for a view, keeping them in a process-wide LRU
 * memory cache keyed by path. Decoding runs on a single worker thread, one file at a time. Each
 * result, whether cached or freshly decoded, reaches the caller's callback through a Handler. That
 * Handler is made on the calling thread, so loadNativeImage must be called from a thread with a
 * Looper, such as the UI thread. The callback receives path plus pathID so the caller can find the
 * matching view.
 */
package com.valvatro.youyou.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按显示大小压缩，内存缓存，线程池解析
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * A single thread means decodes run one after another, in the order they were requested.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Context mContext;

	private NativeImageLoader() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Sizes are in KB: a 256 MB heap gives 262144 KB, so the cache holds up to 65536 KB.
		int cacheSize = maxMemory / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bitmap size in KB, matching the cache limit; a 1000x750 ARGB_8888 bitmap counts
				// as 4000*750/1024 = 2929.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * 获取NativeImageLoader的实例
	 * @return
	 */
	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * 加载本地图片，结果通过回调返回(主线程)
	 * 
	 * @param mImageView
	 * @param path 图片路径
	 * @param pathID 与path拼接后作为回调的url(即view的tag)
	 * @param mPoint 显示大小
	 * @param mCallBack
	 * @return 缓存中已有的图片，没有时为null
	 */
	public Bitmap loadNativeImage(final ImageView mImageView, final String path, final String pathID, final Point mPoint, final NativeImageCallBack mCallBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		// Even a cache hit is delivered through this Handler, so the callback always runs later,
		// after this method returns.
		final Handler mHander = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path + pathID);
			};
		};
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// A null point passes 0x0 to computeScale.
					Bitmap mBitmap = decodeThumbBitmapForFile(path, mPoint == null ? 0 : mPoint.x, mPoint == null ? 0 : mPoint.y);
					addBitmapToMemoryCache(path, mBitmap);
					Message msg = mHander.obtainMessage();
					msg.obj = mBitmap;
					mHander.sendMessage(msg);
				}
			});
		} else {
			Message msg = mHander.obtainMessage();
			msg.obj = bitmap;
			mHander.sendMessage(msg);
		}
		// Returns the cached bitmap, or null when a decode has been queued.
		return bitmap;
	}

	/**
	 * 清空内存缓存
	 */
	public void trimMemCache() {
		mMemoryCache.evictAll();
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// A bitmap is not overwritten if another decode of the same path already cached one; null
		// results are never cached.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 根据View的宽高压缩解析图片
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读取图片的尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = NativeVideoLoader.computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片解析的回调接口
	 */
	public interface NativeImageCallBack {
		/**
		 * @param bitmap 解析后的图片
		 * @param url path+pathID
		 */
		public void onImageLoader(Bitmap bitmap, String url);
	}
}
