/*
 * Shows a single-choice list of the strings passed in the launching intent under "VALUES", titled
 * by "TITLE", with the row at the "count" index as the starting choice, and returns the final
 * choice to the caller. onCreate inflates the screen into the base activity's parent view and
 * reads the starting index, then initView wires the list and the back control. Tapping a different
 * row changes that row's check box through its view holder, rewrites the adapter's checked list in
 * updateCheckedList and moves previousCount. The back control and the hardware back key both
 * return "previousvalue" and "previousCount" with RESULT_OK.
 */
package com.valvatro.photo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.adapter.listViewCircleAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;

import java.util.ArrayList;

// 播放属性选择
public class SetPhotoShowstyleActivity extends BasisParentActivity 
{
	private ListView listViewOpenShowPage;
	private ArrayList<String> lis;
	private listViewCircleAdapter liAdapter;
	/**
	 * Index of the current choice; it starts from the "count" extra, or 0 if that extra is absent,
	 * and is what the result reports.
	 */
	protected int previousCount;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup parent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.editcicle, parent);
		previousCount = getIntent().getIntExtra("count", 0);//索引
		initView();
	}

	private void initView() 
	{
		TextView next = (TextView) findViewById(R.id.next);
		//不显示下一步
		next.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));//标题
		
		//返回
		View back_to = findViewById(R.id.back_to);
		back_to.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent forIntent = new Intent();
				// lis is only assigned further down in initView, but this runs on a click, after
				// initView has finished.
				forIntent.putExtra("previousvalue", lis.get(previousCount));
				forIntent.putExtra("previousCount", previousCount);
				setResult(RESULT_OK, forIntent);
				finish();
			}
		});

		listViewOpenShowPage = (ListView) findViewById(R.id.listCircle);
		// The adapter gets the starting index as well as the values; the values are bound before
		// the list is attached.
		liAdapter = new listViewCircleAdapter(this, previousCount);
		lis = getIntent().getStringArrayListExtra("VALUES");//值
		liAdapter.bindDate(lis);
		listViewOpenShowPage.setAdapter(liAdapter);
		//监听
		listViewOpenShowPage.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
				// Tapping the row that is already chosen does nothing, so the choice cannot be
				// cleared by tapping it again.
				if (previousCount == index) {
				} else {
					listViewCircleAdapter.ViewHolder viewHolder = (listViewCircleAdapter.ViewHolder) view.getTag();
					boolean ischeck = liAdapter.getCheckedList().get(index);
					viewHolder.RDchecked.setChecked(!ischeck);//选中状态改变
					updateCheckedList(index, !ischeck);
					previousCount = index;//索引更新
				}
			}
		});

	}

	/**
	 * 更新选中状态
	 */
	private void updateCheckedList(int index, boolean value) 
	{
		liAdapter.getCheckedList().set(index, value);
		// Sets the tapped entry to value and every other entry to its opposite, e.g. three rows,
		// index 1, value true gives [false, true, false]; notifyDataSetChanged then redraws the
		// rows.
		for (int i = 0; i < liAdapter.getCheckedList().size(); i++) 
		{
			if (i == index) {
				liAdapter.getCheckedList().set(index, value);
			} else {
				liAdapter.getCheckedList().set(i, !value);
			}
		}
		liAdapter.notifyDataSetChanged();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;// 返回结构值:是否调用父类事件处理
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent forIntent = new Intent();
			forIntent.putExtra("previousvalue", lis.get(previousCount));//选中值
			forIntent.putExtra("previousCount", previousCount);//索引
			// The result is set before finish() so that the caller receives it; super.onKeyDown is
			// not called for back.
			setResult(RESULT_OK, forIntent);
			finish();
			result = false;
		} else 
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
