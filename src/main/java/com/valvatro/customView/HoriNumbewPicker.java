/*
 * A horizontal counter that inflates number_picker_layout, with minus and plus text views around a
 * count display. Each tap on minus or plus steps the count and passes the new value, together with
 * the view given to setList, to OnCountChangeLister. setList must be called before the first tap,
 * because onClick calls the listener directly.
 */
package com.valvatro.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.youyou.R;

public class HoriNumbewPicker extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private TextView subText;
	private int count;
	private TextView countText;
	private TextView addText;
	private OnCountChangeLister countChangeLister;
	private View view;

	public HoriNumbewPicker(Context context) {
		super(context);
		init(context);
	}

	public HoriNumbewPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.number_picker_layout,
				this);
		subText = (TextView) this.findViewById(R.id.sub);
		countText = (TextView) this.findViewById(R.id.countShow);
		addText = (TextView) this.findViewById(R.id.add);
		subText.setOnClickListener(this);
		addText.setOnClickListener(this);

	}

	/**
	 * Negative values are ignored; this is the only method that updates the displayed text.
	 */
	public void setCount(int count) {
		if (count >= 0) {
			this.count = count;
			countText.setText(count + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub:
			// Minus stops at 1, so 2 becomes 1 while a tap at 1 does nothing; plus has no upper
			// limit.
			if (count > 1) {
				count--;
				countChangeLister.onChange(view, count);
			}
			break;
		case R.id.add:
			count++;
			countChangeLister.onChange(view, count);
			break;

		default:
			break;
		}

	}

	public void setList(View view, OnCountChangeLister countChangeLister) {
		this.countChangeLister = countChangeLister;
		this.view = view;

	}

	public interface OnCountChangeLister {
		public void onChange(View v, int count);
	}

}
