/*
 * Shows a dialog with one cyclic numeric wheel labelled in seconds, so the user can pick a value
 * that starts at index. Confirm passes the wheel's current item position to ILasterDataCallBack,
 * and cancel dismisses the dialog. The constructor that takes speed turns a numeric string into a
 * starting position by subtracting index, and onCreate selects that position. The scroll and
 * change listeners use the timeScrolled flag so a value is printed only when the user is not in
 * the middle of a scroll.
 */
package com.valvatro.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvatro.adapter.NumericWheelAdapter;
import com.valvatro.customView.OnWheelChangedListener;
import com.valvatro.customView.OnWheelClickedListener;
import com.valvatro.customView.OnWheelScrollListener;
import com.valvatro.customView.WheelView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

public class CustomOnlyWheelDialog extends Dialog {

  private Context mContext;
  private ILasterDataCallBack iDataCallBack;
  private NumericWheelAdapter hoursAdapter;
  private String title;
  private boolean timeChanged = false;
  private boolean timeScrolled = false;
  /**
   * Left at 0 by the constructors that take no speed, so the wheel then starts on its first item.
   */
  private int speed;
  /**
   * First value on the wheel, so item position = value - index: the value 5 sits at position 2.
   */
  private int index = 3;

  public CustomOnlyWheelDialog(Context context, int theme) {
    super(context, theme);
    this.mContext = context;
  }

  public CustomOnlyWheelDialog(Context context, int theme, ILasterDataCallBack iDataCallBack) {
    super(context, theme);
    this.mContext = context;
    this.iDataCallBack = iDataCallBack;
  }

  public CustomOnlyWheelDialog(Context context, int theme, String title,
      ILasterDataCallBack iDataCallBack) {
    super(context, theme);
    this.mContext = context;
    this.iDataCallBack = iDataCallBack;
    this.title = title;
  }

  public CustomOnlyWheelDialog(Context context, int theme, String title, String speed,
      ILasterDataCallBack iDataCallBack) {
    super(context, theme);
    this.mContext = context;
    this.iDataCallBack = iDataCallBack;
    this.title = title;
    // parseInt throws NumberFormatException on a non-numeric string. For example, "10" becomes
    // position 7, which shows 10.
    this.speed = Integer.parseInt(speed) - index;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wheel_date_layout);
    int screenWidth = DisplayParams.getInstance(mContext).screenWidth;
    int screenHeight = DisplayParams.getInstance(mContext).screenHeight;
    TextView view = (TextView) findViewById(R.id.title);
    if (title != null && !title.equals("")) {
      view.setText(title);
    }
    // The title takes 80% of the screen width: on a 1080 px screen that is 864 px.
    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.8),
        LinearLayout.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(lParams);

    final WheelView hours = (WheelView) findViewById(R.id.hour);
    hours.setSuffix("" + mContext.getResources().getText(R.string.second));
    // The adapter's lower bound is the same index that the constructor subtracted, so positions
    // and values stay in step.
    hoursAdapter = new NumericWheelAdapter(mContext, index, 100);
    hours.setViewAdapter(hoursAdapter);
    hours.setCyclic(true);
    TextView cancleTv = (TextView) findViewById(R.id.cancle);
    TextView ensureTv = (TextView) findViewById(R.id.ensure);
    cancleTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    // Sends the item position, not the shown value, so the receiver must add index back (position
    // 7 means 10). The dialog stays open after confirm.
    ensureTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (iDataCallBack != null) {
          iDataCallBack.onDataChange(hours.getCurrentItem());
        }
      }
    });
    // Set after the adapter is attached so that speed refers to its items.
    hours.setCurrentItem(speed);
    addChangingListener(hours, "hour");
    // add listeners
    OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes made during a scroll are ignored here; onScrollingFinished reports the value
        // once the scroll ends.
        if (!timeScrolled) {
          timeChanged = true;
          System.out.println("====" + hours.getCurrentItem() + ":");
          timeChanged = false;
        }
      }
    };
    hours.addChangingListener(wheelListener);

    OnWheelClickedListener click = new OnWheelClickedListener() {
      public void onItemClicked(WheelView wheel, int itemIndex) {
        // The true argument animates the wheel to the tapped item instead of jumping there.
        wheel.setCurrentItem(itemIndex, true);
      }
    };
    hours.addClickingListener(click);

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
      public void onScrollingStarted(WheelView wheel) {
        timeScrolled = true;
      }

      public void onScrollingFinished(WheelView wheel) {
        timeScrolled = false;
        timeChanged = true;
        System.out.println("====" + hours.getCurrentItem() + ":");

        timeChanged = false;
      }
    };
    hours.addScrollingListener(scrollListener);
  }

  /**
   * Adds an empty changing listener to the wheel
   *
   * @param wheel the wheel
   * @param label the wheel label
   */
  private void addChangingListener(final WheelView wheel, final String label) {
    wheel.addChangingListener(new OnWheelChangedListener() {
      public void onChanged(WheelView wheel, int oldValue, int newValue) {
      }
    });
  }

  public interface ILasterDataCallBack {
    void onDataChange(Object data);
  }
}
