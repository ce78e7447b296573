/*
 * A grid cell for choosing prints. It shows an image and, while checked, a picker with minus and
 * plus buttons around a count. setCount stores the count, fills the count text and keeps the
 * change listener. Clicks on the buttons then change the count and report it through that
 * listener. onMeasure sizes the picker and its buttons from the cell width and keeps the cell
 * square.
 */
package com.valvatro.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.youyou.R;

public class SelectPrintGridItem extends RelativeLayout implements
		View.OnClickListener {
	private Context mContext;

	private ImageView mImgView = null;
	private View numPicker;
	private OnMeasureListener onMeasureListener;

	private TextView subText;
	/**
	 * Starts at 0. It changes only through setCount and the minus and plus clicks.
	 */
	private int count;
	private TextView countText;
	private TextView addText;
	private HoriNumbewPicker.OnCountChangeLister countChangeLister;
	private boolean mChecked;

	public SelectPrintGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SelectPrintGridItem(Context context) {
		this(context, null, 0);
	}

	public SelectPrintGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.grid_print_item, this);
		numPicker = this.findViewById(R.id.numPicker);
		mImgView = (ImageView) this.findViewById(R.id.img_view);
		subText = (TextView) this.findViewById(R.id.sub);
		countText = (TextView) this.findViewById(R.id.countShow);
		addText = (TextView) this.findViewById(R.id.add);
		// Both buttons route to onClick, which tells them apart by view id.
		subText.setOnClickListener(this);
		addText.setOnClickListener(this);
		mImgView.setTag("imageView");

	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		// The count controls are visible only while the item is checked.
		numPicker.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	public boolean isChecked() {
		return mChecked;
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
		// Picker sizes scale with the cell width. For a width of 200, the picker is 40 tall and
		// each button is 50 x 40.
		int parentWidth = getMeasuredWidth();
		RelativeLayout.LayoutParams pa = (LayoutParams) numPicker
				.getLayoutParams();
		pa.height = (int) (parentWidth * 0.2);
		numPicker.setLayoutParams(pa);

		LinearLayout.LayoutParams pas = new LinearLayout.LayoutParams(
				(int) (parentWidth * 0.25), (int) (parentWidth * 0.2));
		subText.setLayoutParams(pas);
		addText.setLayoutParams(pas);

		// Re-measuring with the width for both dimensions makes the cell square before the
		// listener is told its size.
		int childWidhSpec = MeasureSpec.makeMeasureSpec(parentWidth,
				MeasureSpec.EXACTLY);
		super.onMeasure(childWidhSpec, childWidhSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(),
					getMeasuredHeight());
		}

	}

	public void setCount(int mcount,
			final HoriNumbewPicker.OnCountChangeLister countChangeLister) {
		// A negative count is ignored, so the previous count and its text stay. The photoUntit
		// string is formatted with the count.
		if (mcount >= 0) {
			this.count = mcount;
			countText.setText(String.format(mContext.getResources().getString(R.string.photoUntit), count));
		}
		// A null listener keeps the previously stored one, so onClick needs setCount to have run
		// once with a non-null listener.
		if (countChangeLister != null) {
			this.countChangeLister = countChangeLister;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub:
			// The count never goes below 1 by clicking. At 1, or at 0 from setCount, pressing
			// minus does nothing and the listener is not called.
			if (count > 1) {
				count--;
				countChangeLister.onChange(SelectPrintGridItem.this, count);
			}
			break;
		case R.id.add:
			// There is no upper bound. The count text is not refreshed here; only setCount
			// rewrites it.
			count++;
			countChangeLister.onChange(SelectPrintGridItem.this, count);
			break;

		default:
			break;
		}

	}
}
