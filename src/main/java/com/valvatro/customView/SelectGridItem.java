/*
 * A checkable grid cell that inflates the grid_item layout, shows a bitmap, and shows selection
 * markers. It has two modes, chosen by the isSend flag. Calling setBackgroundResource switches it
 * into send mode, where checking shows a text overlay with a fixed string instead of the select
 * icon. setHasText and setVideoType show or hide the text and video badges. onMeasure forces the
 * cell square and reports its final size to an optional listener.
 */
package com.valvatro.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.youyou.R;

public class SelectGridItem extends RelativeLayout implements Checkable {
	private Context mContext;
	private ImageView mImgView = null;
	private ImageView mSecletView = null;
	private TextView mSecletTvView;
	private TextView mTextContent;
	private TextView mTextSendSelectView;

	private boolean mIsHasText;

	/**
	 * Set to true by setBackgroundResource and never cleared, so once an item is in send mode it
	 * stays there for the rest of its life.
	 */
	private boolean isSend = false;

	private boolean mChecked;

	private OnMeasureListener onMeasureListener;

	private boolean mVideoType;


	private View mTextShowView;
	private View mVideoShowView;

	public SelectGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.grid_item, this);

		mImgView = (ImageView) this.findViewById(R.id.img_view);
		mSecletView = (ImageView) this.findViewById(R.id.select);
		mSecletTvView = (TextView) this.findViewById(R.id.selectView);

		mTextContent = (TextView) this.findViewById(R.id.textContent);
		mTextSendSelectView = (TextView) this.findViewById(R.id.sendselectView);

		mTextShowView = this.findViewById(R.id.text);

		mVideoShowView = this.findViewById(R.id.video);
		// Tags the image view with a fixed string so it can be looked up by that tag.
		mImgView.setTag("imageView");

	}

	public SelectGridItem(Context context) {
		this(context, null);
	}

	public SelectGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Does not call super, so the item's own background never changes. The resource goes to the
	 * selection text view instead, and send mode is switched on. Call this before setChecked for
	 * send mode to take effect.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		isSend = true;
		mSecletTvView.setBackgroundResource(resid);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;

		// In send mode the select icon is always hidden. When checked, the text overlay, send
		// marker and content text are shown, and the content is overwritten with the send-add
		// string.
		if (isSend) {
			mSecletView.setVisibility(View.GONE);
			mTextShowView.setVisibility(mChecked ? View.VISIBLE : View.GONE);
			mTextSendSelectView.setVisibility(mChecked ? View.VISIBLE
					: View.GONE);
			mTextContent.setVisibility(mChecked ? View.VISIBLE : View.GONE);
			mTextContent.setVisibility(checked ? View.VISIBLE : View.GONE);
			mTextContent.setText(mContext
					.getString(R.string.yinji_send_add_text));

		} else {
			mTextSendSelectView.setVisibility(View.GONE);
			mSecletView.setVisibility(checked ? View.VISIBLE : View.GONE);
		}

		// The selection text view follows the checked state in both modes.
		mSecletTvView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	public void setHasText(boolean isHasText, String result) {
		mIsHasText = isHasText;

		// A null or empty result keeps whatever text was already set.
		if (!TextUtils.isEmpty(result)) {
			mTextContent.setText(result);
		}

		mTextContent.setVisibility(mIsHasText ? View.VISIBLE : View.GONE);
		// A checked item forces the text visible even when isHasText is false.
		if (mChecked) {
			mTextShowView.setVisibility(View.VISIBLE);
			mTextContent.setVisibility(View.VISIBLE);
		}
	}

	public void setVideoType(boolean videoType) {
		mVideoType = videoType;
		mVideoShowView.setVisibility(mVideoType ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(mChecked ? false : true);
	}

	public void setBitmap(Bitmap bitmap) {
		if (mImgView != null) {
			mImgView.setImageBitmap(bitmap);
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Re-measuring with the width spec for both dimensions makes the height equal the width,
		// so a 120 px wide cell becomes 120 x 120.
		int childWidhSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		super.onMeasure(childWidhSpec, childWidhSpec);
		// The listener receives the final square size, taken after the second measure.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(),
					getMeasuredHeight());
		}

	}

}
