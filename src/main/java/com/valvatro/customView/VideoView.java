/*
 * Plays a single media path through a MediaPlayer drawn onto this SurfaceView, with a settable
 * display size. openVideo creates a fresh player and prepares it asynchronously; until onPrepared
 * sets mIsPrepared, start() and seekTo() only record a pending start flag and seek position, which
 * the prepared listener then applies in order. The surface callback attaches or detaches the
 * display whenever the surface appears or goes away, so a player may be created before or after
 * the surface exists. Size callbacks store the video dimensions, fix the surface buffer size and
 * notify the size listener, and detaching from the window releases the player.
 */
package com.valvatro.customView;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 可以设置显示尺寸的视频播放控件
 */
public class VideoView extends SurfaceView {
	private static final String TAG = "VideoView";

	private String mPath;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set only by the prepared callback and cleared by release(); every playback query checks it
	 * together with a non-null player.
	 */
	private boolean mIsPrepared;
	/**
	 * Pending start request: set by start() before preparation, cleared by pause() or once
	 * onPrepared starts playback. setVideoPath does not clear it, so a start() called before a
	 * path is set still takes effect.
	 */
	private boolean mStartWhenPrepared;
	/**
	 * Pending seek in milliseconds; 0 means none, so a seek to 0 requested before preparation is
	 * simply dropped.
	 */
	private int mSeekWhenPrepared;
	private int mVideoWidth;
	private int mVideoHeight;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MySizeChangeLinstener mMyChangeLinstener;

	/** 视频尺寸确定后的回调 */
	public interface MySizeChangeLinstener {
		public void doMyThings();
	}

	public VideoView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView() {
		// Registering the callback here lets mSurfaceHolder follow the surface, which openVideo
		// and the callback use to connect the player.
		getHolder().addCallback(mSHCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMyChangeLinstener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 设置显示的宽高 */
	public void setVideoScale(int width, int height) {
		// Requires the view to already have layout parameters, that is, to sit in a parent;
		// getLayoutParams returns null otherwise and the assignment fails.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setVideoPath(String path) {
		mPath = path;
		// A new path discards any seek recorded for the previous one.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		// Any previous player is reset and released first, so at most one player exists at a time.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		try {
			mMediaPlayer.setDataSource(mPath);
			// If the surface is not created yet, surfaceCreated attaches the display later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation ends in the prepared listener; calls made before that are deferred
			// through the pending fields.
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			Log.w(TAG, "Unable to open content: " + mPath, ex);
			// A failed open leaves no player, so later start() and seekTo() calls only record
			// pending values.
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Sizes are read from the player rather than the callback arguments, and the size
			// listener runs even when a dimension is 0, unlike in onPrepared.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mMyChangeLinstener != null) {
				mMyChangeLinstener.doMyThings();
			}
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}
		}
	};

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				if (mMyChangeLinstener != null) {
					mMyChangeLinstener.doMyThings();
				}
			}
			// The seek is applied before the user's prepared listener runs and before playback
			// starts, so playback begins at the stored position.
			if (mSeekWhenPrepared != 0) {
				mMediaPlayer.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			if (mStartWhenPrepared) {
				mMediaPlayer.start();
				mStartWhenPrepared = false;
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Log.d(TAG, "Error: " + framework_err + "," + impl_err);
			// Returning false means the error is not handled here, and MediaPlayer then calls the
			// completion listener.
			return false;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// The display is detached so the player no longer renders into a surface that is gone.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	public void start() {
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.start();
			mStartWhenPrepared = false;
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mMediaPlayer != null && mIsPrepared) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
		// Cleared in both branches, so a pause before preparation cancels a pending start.
		mStartWhenPrepared = false;
	}

	public int getDuration() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.getDuration();
		}
		// -1 signals that no duration is known yet.
		return -1;
	}

	public int getCurrentPosition() {
		if (mMediaPlayer != null && mIsPrepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null && mIsPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}
}
