/*
 * Lets the user pick one start page from a list, marked as a single choice. The stored index from
 * PhotoSetPropertyBean seeds both the adapter's initial selection and previousCount, and the list
 * items come from Constance.getStartPic(). Each click on a different row moves the selection, and
 * onDestroy saves previousCount as the new start page.
 */
package com.valvatro.photo.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvatro.adapter.listViewCircleAdapter;
import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.youyou.R;
import com.valvatro.youyou.constantset.Constance;
import com.valvatro.youyou.models.PhotoSetPropertyBean;

import java.util.ArrayList;

/*
 * 开机页设置
 */
public class SetOpenShowPageActivity extends BasisParentActivity {
	private listViewCircleAdapter liAdapter;
	private ListView listViewOpenShowPage;
	private PhotoSetPropertyBean propertyInfo;
	/**
	 * Index of the selected row; it is read at creation, updated on each selection change and
	 * saved on destroy.
	 */
	private int previousCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = getLayoutInflater();
		final ViewGroup	viewParent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.editcicle, viewParent);
		
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		previousCount = propertyInfo.getStartPage();
		
		initView();
	}
	private void initView() {
		final TextView next = (TextView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("TITLE"));
		
		final LinearLayout	back = (LinearLayout) findViewById(R.id.back_to);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViewOpenShowPage =(ListView)findViewById(R.id.listCircle);
		liAdapter = new listViewCircleAdapter(this,previousCount);
		ArrayList<String> lis =Constance.getInstance(this).getStartPic();
		liAdapter.bindDate(lis);
		listViewOpenShowPage.setAdapter(liAdapter);
		listViewOpenShowPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the row that is already selected does nothing, so the selection cannot
				// be cleared by tapping it again.
				if(previousCount != position){
					listViewCircleAdapter.ViewHolder viewHolder = (listViewCircleAdapter.ViewHolder)view.getTag();
			        boolean flag = liAdapter.getCheckedList().get(position); 
					// The clicked row's mark is flipped directly through its ViewHolder, and then
					// the checked list is rebuilt to match.
					viewHolder.RDchecked.setChecked(!flag);
					updateCheckedList(position,!flag);
					previousCount = position;
				}
				
			}
			
		});
	}
	
	private void updateCheckedList(int position, boolean checked) {
		liAdapter.getCheckedList().set(position, checked);
		for (int i=0;i<liAdapter.getCheckedList().size();i++){
			if (i == position){
				liAdapter.getCheckedList().set(position, checked);
			}else{
				// Every other row gets the opposite value, which gives a single selection; for
				// example, with three rows and a click on row 2, the list becomes false, false,
				// true.
				liAdapter.getCheckedList().set(i, !checked);
			}
		}
		liAdapter.notifyDataSetChanged();
	}
	
	@Override 
	public void onDestroy(){ 
	super.onDestroy(); 
		propertyInfo.setStartPage(previousCount);
	}
}
