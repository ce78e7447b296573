/*
 * Builds and shows an Android dialog with an optional title, an optional message and up to two
 * buttons, all taken from fields set beforehand. The create method reads those fields once. It
 * inflates the layout, sets the window to 85% of the screen width, hides any part whose text is
 * empty and wires the button clicks. So the setters must run before the first show. The show
 * method creates the dialog lazily on its first call and reuses it afterwards, and a button with
 * no listener simply dismisses the dialog.
 */
package com.valvatro.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

public class CustomHintDialog {
  private Context mContext;

  private Dialog dialog;

  private String title;

  private String message;

  /**
   * Only a false value is applied in create; true leaves the Dialog's default cancelability
   * unchanged.
   */
  private boolean isCancle;

  private String cancleTitle;

  private String submitTitle;

  /**
   * When null, tapping the cancel button dismisses the dialog instead of calling back.
   */
  private IButtonOnClickLister iCancleButtonOnClickLister;

  private IButtonOnClickLister iSubmitButtonOnClickLister;

  private int theme;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setCancleButton(String title, IButtonOnClickLister iButtonOnClickLister) {
    this.cancleTitle = title;
    this.iCancleButtonOnClickLister = iButtonOnClickLister;
  }

  public void setSubmitButton(String title, IButtonOnClickLister iButtonOnClickLister) {
    this.submitTitle = title;
    this.iSubmitButtonOnClickLister = iButtonOnClickLister;
  }

  @SuppressWarnings({"NullableProblems", "deprecation"}) public CustomHintDialog(Context context,
      int theme) {
    this.mContext = context;
    this.theme = theme;
  }

  public void setCancelable(boolean isCancle) {
    this.isCancle = isCancle;
  }

  /**
   * 创建弹窗
   */
  public void create() {
    dialog = new Dialog(mContext, R.style.SettingDialog);
    int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
    View customview = LayoutInflater.from(mContext).inflate(R.layout.bind_success_dialog_layout, null);

    dialog.setContentView(customview);
    // Passing only false means a true setting never overrides the Dialog default.
    if (!isCancle) {
      dialog.setCancelable(isCancle);
    }
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // For example, a 1080 px wide screen gives a window 918 px wide (1080 * 0.85, truncated to
    // int).
    params.width = (int) (screenWidth * 0.85);
    dialog.getWindow().setAttributes(params);

    TextView tvTitle = (TextView) customview.findViewById(R.id.title);
    // TextUtils.isEmpty treats both null and "" as empty, so either case removes the title view
    // from the layout.
    if (!TextUtils.isEmpty(title)) {
      tvTitle.setText(title);
    } else {
      tvTitle.setVisibility(View.GONE);
    }
    TextView tvMeaagse = (TextView) customview.findViewById(R.id.message);
    if (message != null && !message.equals("")) {
      tvMeaagse.setText(message);
    } else {
      tvMeaagse.setVisibility(View.GONE);
    }

    TextView tvCancel = (TextView) customview.findViewById(R.id.goOn);
    TextView tvEnsure = (TextView) customview.findViewById(R.id.goTo);

    if (cancleTitle != null && !cancleTitle.equals("")) {
      tvCancel.setText(cancleTitle);
      // Side-specific backgrounds apply only when both buttons are shown; on SDK 10 or lower the
      // left and right drawables are swapped between the two buttons.
      if (submitTitle != null && !submitTitle.equals("")) {
        if (Build.VERSION.SDK_INT > 10) {
          tvCancel.setBackgroundResource(R.drawable.dialog_button_background_left);
        } else {
          tvCancel.setBackgroundResource(R.drawable.dialog_button_background_right);
        }
      }
      // A set listener replaces dismissal entirely, so the callback must dismiss the dialog itself
      // if it should close.
      tvCancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (iCancleButtonOnClickLister != null) {
            iCancleButtonOnClickLister.onClickLister();
          } else {
            dismiss();
          }
        }
      });
    } else {
      // With no cancel text, the confirm button takes the single-button background and the wall
      // view is hidden.
      tvCancel.setVisibility(View.GONE);
      tvEnsure.setBackgroundResource(R.drawable.dialog_button_background);
      customview.findViewById(R.id.wall).setVisibility(View.GONE);
    }
    if (submitTitle != null && !submitTitle.equals("")) {
      tvEnsure.setText(submitTitle);
      if (cancleTitle != null && !cancleTitle.equals("")) {
        if (Build.VERSION.SDK_INT > 10) {
          tvEnsure.setBackgroundResource(R.drawable.dialog_button_background_right);
        } else {
          tvEnsure.setBackgroundResource(R.drawable.dialog_button_background_left);
        }
      }
      tvEnsure.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (iSubmitButtonOnClickLister != null) {
            iSubmitButtonOnClickLister.onClickLister();
          } else {
            dismiss();
          }
        }
      });
    } else {
      // Mirror of the cancel case: with no confirm text the cancel button stands alone, and if
      // both texts are empty both buttons are gone.
      tvEnsure.setVisibility(View.GONE);
      tvCancel.setBackgroundResource(R.drawable.dialog_button_background);
      customview.findViewById(R.id.wall).setVisibility(View.GONE);
    }
  }

  /**
   * 显示弹窗
   */
  public void show() {
    // The dialog is built only once, so setter calls made after the first show do not change it.
    if (dialog == null) {
      create();
    }
    dialog.show();
  }

  /**
   * 弹窗消失
   */
  public void dismiss() {
    // Does nothing if the dialog was never created or is already hidden.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public interface IButtonOnClickLister {
    void onClickLister();
  }
}
