/*
 * Shows a progress-style Android dialog with an optional message, sized to 85% of the screen width
 * and dismissed when its touch area is tapped. The title and button setters do nothing. The
 * message, cancelability and dismiss listener are read only in create, which show calls on first
 * use. So they must be set before the first show.
 */
package com.valvatro.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.youyou.R;

public class CustomProgressDialog {
	private Context mContext;

	private Dialog dialog;

	private int screenWidth;

	/**
	 * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called
	 * before create.
	 */
	private boolean isCancle = true;

	/**
	 * The empty default hides the message view.
	 */
	private String mMessage = "";

	private DialogInterface.OnDismissListener listener;

	public void setTitle(String title) {
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setCancleButton(String title, IButtonOnClickLister iButtonOnClickLister) {
	}

	public void setSubmitButton(String title, IButtonOnClickLister iButtonOnClickLister) {
	}

	@SuppressWarnings("NullableProblems")
	public CustomProgressDialog(Context context) {
		this.mContext = context;
	}

	@SuppressWarnings({"NullableProblems", "deprecation"})
	public CustomProgressDialog(Context context, int theme) {
		this.mContext = context;
	}

	public void setCancelable(boolean isCancle) {
		this.isCancle = isCancle;
	}

	/**
	 * 创建弹窗
	 */
	public void create() {
		dialog = new Dialog(mContext, R.style.CustomProgressDialog);
		// The later setCancelable(isCancle) call decides the final value.
		dialog.setCancelable(true);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		View customview = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_layout, null);
		TextView message = (TextView) customview.findViewById(R.id.message);
		RelativeLayout touch = (RelativeLayout) customview.findViewById(R.id.touch);
		if (!TextUtils.isEmpty(mMessage)) {
			message.setVisibility(View.VISIBLE);
			message.setText(mMessage);
		} else {
			message.setVisibility(View.GONE);
		}
		dialog.setContentView(customview);
		dialog.setCancelable(isCancle);
		// The listener is attached only here, so one set after the dialog exists is never
		// registered.
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// For example, a 720 px wide screen gives a 612 px wide window.
		params.width = (int) (screenWidth * 0.85);
		dialog.getWindow().setAttributes(params);

		// Tapping the touch layout dismisses the dialog regardless of isCancle.
		touch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 显示弹窗
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		} else {
			create();
			dialog.show();
		}
	}

	/**
	 * 弹窗消失
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		// Reports false before the dialog has ever been created.
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.listener = onDismissListener;
	}

	public interface IButtonOnClickLister {
		void onClickLister();
	}
}
