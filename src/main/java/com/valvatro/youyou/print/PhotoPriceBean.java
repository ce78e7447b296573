/*
 * Holds a photo print price grid of strings and renders it into an Android TableLayout as rows of
 * centered text cells. The constructor fills a default grid only when none is set. initView then
 * adds one TableRow per grid row, styling the header row and the first column differently from the
 * price cells.
 */
package com.valvatro.youyou.print;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvatro.youyou.R;

public class PhotoPriceBean{
	private Context mContext;
	/**
	 * Row 0 holds the column headers and column 0 of each row holds the size label. Each row's own
	 * length sets how many cells that row gets.
	 */
	private String[][] prriceArray;
	public PhotoPriceBean(Context mContext) {
		super();
		this.mContext = mContext;
		initValue();
	}
	public String[][] getPrriceArray() {
		return prriceArray;
	}
	public void setPrriceArray(String[][] prriceArray) {
		this.prriceArray = prriceArray;
	}
	/**
	 * This runs from the constructor, so a grid always exists after construction. Calling it after
	 * setPrriceArray(null) restores the default.
	 */
	public void initValue() {
		if(getPrriceArray() == null){
			String pricrStr[][] = {{"尺寸","富士光面", "富士绒面", "柯达光面", "柯达绒面"},
					{"5寸", "0.43", "0.53", "0.59", "0.69"},
					{"6寸", "0.53", "0.63", "0.69", "0.79"},
					{"全景6寸", "0.60", "0.65", "0.79", "0.79"},
					{"拍立得", "1.00", "1.00", "1.00", "1.00"}};
			setPrriceArray(pricrStr);
		}
		
	}
	/**
	 * Rows are appended without clearing the table first, so a second call adds the rows again.
	 */
	public void initView(TableLayout mPriceTable) {
		mPriceTable.setStretchAllColumns(true);
		
	    String[][] pricrStr = getPrriceArray();
	    int length = pricrStr.length;
	    for(int i = 0;i<length;i++){
            String[] arr = pricrStr[i];
            TableRow tablerow = new TableRow(mContext);
            for(int j = 0;j < arr.length;j++){
                TextView tv = new TextView(mContext);
                tv.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.price_show);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_ff8237));
                // Later styles overwrite earlier ones. The top-left cell therefore takes the
                // header's white text and top background, not the first column's black text.
                if(j== 0){
                	tv.setTextColor(Color.BLACK);
                	tv.setBackgroundResource(R.drawable.price_show_left);
                }
                if(i == 0){
                	tv.setTextColor(Color.WHITE);
                	tv.setBackgroundResource(R.drawable.price_show_top);
                }
                if(i == 0 && j==0){
                	tv.setTextColor(Color.WHITE);
                	tv.setBackgroundResource(R.drawable.price_show_top);
                }
                
                
                tv.setText(pricrStr[i][j]);
                tablerow.addView(tv);
            }                   
            mPriceTable.addView(tablerow,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
		
	}

	
}
