/*
 * Lets the user view and change three time settings held in PhotoSetPropertyBean: auto time, time
 * style and time mode. Tapping the auto-time row flips a checkbox, and that value is written back
 * only in onDestroy. Tapping the style or mode row opens SetPhotoShowstyleActivity with the option
 * list and the current index. onActivityResult then stores the chosen index and updates the label.
 * Both indices are clamped to their string array, so a stored value out of range shows entry 0.
 */
package com.valvatro.photo.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoSetPropertyBean;

import java.util.ArrayList;

/*
 * 时间模式设置：自动校时(isAutoTime)、时间格式(timeStyle 24h/12h)、时间模式(timeModel)
 */
public class SetTimeModeActivity extends BasisParentActivity implements View.OnClickListener {
	private RelativeLayout RelAutoTime;
	private RelativeLayout RelTimeStyle;
	private RelativeLayout RelTimeModel;
	private CheckBox choice1;
	private TextView TVtimeStyle;
	private TextView TVtimeModel;
	private String[] styleArray;
	private String[] modelArray;
	private PhotoSetPropertyBean propertyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		// The screen's own layout is added into the R.id.parent container rather than set with
		// setContentView. initView and initData run after it because they look up and fill views
		// from this layout.
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.settimemode, parent);
		initView();
		initData();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		TextView next = (TextView) findViewById(R.id.next);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the title
		// bar.
		next.setVisibility(View.INVISIBLE);
		findViewById(R.id.back_to).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelAutoTime = (RelativeLayout) findViewById(R.id.Rel_autoTime);
		RelTimeStyle = (RelativeLayout) findViewById(R.id.Rel_timeStyle);
		RelTimeModel = (RelativeLayout) findViewById(R.id.Rel_timeModel);
		RelAutoTime.setOnClickListener(this);
		RelTimeStyle.setOnClickListener(this);
		RelTimeModel.setOnClickListener(this);
		choice1 = (CheckBox) findViewById(R.id.switch1);
		// The checkbox ignores direct taps, so every tap goes to the row's onClick and flips the
		// state exactly once.
		choice1.setClickable(false);
		TVtimeStyle = (TextView) findViewById(R.id.timeStyle);
		TVtimeModel = (TextView) findViewById(R.id.timeModel);
	}

	private void initData() {
		styleArray = getResources().getStringArray(R.array.timeStyleList);
		modelArray = getResources().getStringArray(R.array.timeModelList);
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		choice1.setChecked(propertyInfo.isAutoTime());
		// Indices are clamped, so a stale stored value cannot index past the end of the arrays.
		TVtimeStyle.setText(styleArray[getTimeStyleIndex()]);
		TVtimeModel.setText(modelArray[getTimeModelIndex()]);
	}

	// 时间格式：0 为24小时制，1 为12小时制
	private int getTimeStyleIndex() {
		int index = propertyInfo.getTimeStyle();
		// For example, a stored style of 5 with a two-entry array falls back to 0.
		return index >= 0 && index < styleArray.length ? index : 0;
	}

	// 时间模式以索引字符串保存
	private int getTimeModelIndex() {
		int index = 0;
		try {
			// A null or non-numeric stored mode makes parseInt throw, and index stays 0.
			index = Integer.parseInt(propertyInfo.getTimeModel());
		} catch (Exception e) {
		}
		return index >= 0 && index < modelArray.length ? index : 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rel_autoTime:
			choice1.setChecked(!choice1.isChecked());
			break;
		case R.id.Rel_timeStyle:
			// The request code here must match the one checked in onActivityResult; the current
			// index travels as the "count" extra.
			startOtherActivity(getResources().getString(R.string.timeStyleTitle), styleArray, getTimeStyleIndex(), 20486);
			break;
		case R.id.Rel_timeModel:
			startOtherActivity(getResources().getString(R.string.timeModelTitle), modelArray, getTimeModelIndex(), 20487);
			break;
		default:
			break;
		}
	}

	private void startOtherActivity(String title, String[] values, int count, int reqcode) {
		ArrayList<String> valueList = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) {
			valueList.add(values[i]);
		}
		Intent intent = new Intent(this, SetPhotoShowstyleActivity.class);
		intent.putExtra("TITLE", title);
		intent.putStringArrayListExtra("VALUES", valueList);
		intent.putExtra("count", count);
		startActivityForResult(intent, reqcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing Intent leaves both the labels and the stored settings
		// unchanged.
		if (data == null || resultCode != Activity.RESULT_OK)
			return;
		// This is the index picked in SetPhotoShowstyleActivity; it is 0 if the extra is absent.
		int previousCount = data.getIntExtra("previousCount", 0);
		if (requestCode == 20486) {
			TVtimeStyle.setText(data.getStringExtra("previousvalue"));
			propertyInfo.setTimeStyle(previousCount);
		}
		if (requestCode == 20487) {
			TVtimeModel.setText(data.getStringExtra("previousvalue"));
			// The mode is saved as a decimal string, the form getTimeModelIndex parses back.
			propertyInfo.setTimeModel(previousCount + "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Auto time is persisted only here, so a toggle is lost if the activity is never
		// destroyed.
		propertyInfo.setAutoTime(choice1.isChecked());
	}
}
