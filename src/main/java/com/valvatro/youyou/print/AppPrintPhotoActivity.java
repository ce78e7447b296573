/*
 * Lets the user pick a photo paper and a print size, then shows the price for that pair before
 * moving on to photo selection. initData builds the size, paper and price-table views. Each
 * selection callback stores the chosen item and its index, then posts message 0 to mHandler, which
 * rebuilds the warning text and the price. The print click copies the chosen paper, size and price
 * into the shared AppPrintParameterSet singleton and starts AppPrintSelectPhotoActivity; onPause
 * re-enables the button that this click disabled.
 */
package com.valvatro.youyou.print;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customView.FixGridLayout;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

public class AppPrintPhotoActivity extends BasisParentActivity implements View.OnClickListener {
	 private LinearLayout liBack_to;//返回
    private TextView tvTitle;//标题
   
    private FixGridLayout rlPhotogpaper;//相纸
    private FixGridLayout rlPhotogSize;//尺寸
    private TextView mSelectWarn;
    private TextView mPrintPrice;
    private TextView mGoToPrint;
    private TextView mPreferentialTV;
    
    private TableLayout mPriceTable;//价格表
   private AppPrintParameterSet mAppPara;
    private PhotoSizeBean hasSelectSizeBean;//相纸尺寸
    private PhotoPageBean hasSelectPageBean;//相纸
    private PhotoPriceBean mPriceBean;
    private String priceUntit;
    private String printPriceText;
    /**
     * Zero-based indices from the selection callbacks; the price lookup adds one to each, so row 0
     * and column 0 of arr are never read as prices.
     */
    private int mSizeId;
    private int mPageId;
    /**
     * Last price passed to updateTotalPrice; it is handed to the singleton when printing starts,
     * and is "0.0" while a selection is missing.
     */
    private String mPPrice;

	/**
	 * Price table cached on the first complete selection and reused for every later update.
	 */
	protected String[][] arr;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
        ViewGroup rootView = (ViewGroup) findViewById(R.id.parent);
        inflater.inflate(R.layout.app_print_layout, rootView);
       mAppPara=AppPrintParameterSet.getInstance();
       // Registers this screen in the shared activity list kept by the singleton.
       mAppPara.getAllActivityList().add(this);
		initView();
		initData();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Builds printPriceText + "￥" + price and colours everything from the currency sign to the end
	 * red; with a 6-character label and "12.5", the span covers indices 6 to 11.
	 */
	public void updateTotalPrice(String printPrice)
	{
		mPPrice=printPrice;
		SpannableString spannable = new SpannableString(printPriceText+"￥"+printPrice);  
		spannable.setSpan(new ForegroundColorSpan(Color.RED), printPriceText.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   //修改字体的颜色
		mPrintPrice.setText(spannable);
	}
	  private void initView()
	    {
	    	//顶部
	       tvTitle=(TextView)findViewById(R.id.title); 
	       tvTitle.setText(R.string.printName);
	       liBack_to=(LinearLayout)findViewById(R.id.back_to);
	       liBack_to.setOnClickListener(this);
	       findViewById(R.id.next).setVisibility(View.INVISIBLE);
	       rlPhotogpaper=(FixGridLayout)findViewById(R.id.Photogpaper);//相纸
	       rlPhotogSize=(FixGridLayout)findViewById(R.id.Photosize);//尺寸
	       mSelectWarn=(TextView) findViewById(R.id.select_warn);
	       mPrintPrice=(TextView) findViewById(R.id.price);
	       mGoToPrint=(TextView) findViewById(R.id.goToPrint);
	       mGoToPrint.setOnClickListener(this);
	       mPriceTable=(TableLayout) findViewById(R.id.priceTable);
	       ViewGroup.LayoutParams pa = mGoToPrint.getLayoutParams();
	       // Makes the print button half the screen width, for example 540 px on a 1080 px screen.
	       pa.width=(int) (DisplayParams.getInstance(this).screenWidth*0.5);
	       mGoToPrint.setLayoutParams(pa);
	       mPreferentialTV=(TextView) findViewById(R.id.preferential);
	       
	    }



	private void initData() {
		 PhotoSizeBean mPhotoSize= new PhotoSizeBean(this);
		 mPhotoSize.initValue();
		 mPhotoSize.setDefalutSelect(0);
		 mPhotoSize.getSelectedPhotoSize(new PhotoSizeBean.OnSelectedSizeListener()
		 {

			@Override
			public void onSelect(PhotoSizeBean sizeBean,int sizeId) {
				hasSelectSizeBean=sizeBean;
				mSizeId=sizeId;
				 // Both callbacks funnel into the same handler message, so the warning and price
				 // are recomputed after either choice changes.
				 mHandler.sendEmptyMessage(0);
			}
			 
		 });
		 mPhotoSize.initView(rlPhotogSize);
		 PhotoPageBean mPhotoPage=new PhotoPageBean(this);
		 mPhotoPage.initValue();
		 mPhotoPage.initView(rlPhotogpaper);
		 mPhotoPage.getSelectedPhotoPage(new PhotoPageBean.OnSelectedPageListener()
		{

			@Override
			public void onSelect(PhotoPageBean pageBean,int pageId) {
				hasSelectPageBean=pageBean;
				mPageId=pageId;
				 mHandler.sendEmptyMessage(0);
			}
			 
		}
		 )
		 
		 ;
		 mPreferentialTV.setText("您可免费冲印20张富士5寸照片");
		 mPriceBean=new PhotoPriceBean(this);
		mPriceBean.initValue();
		mPriceBean.initView(mPriceTable);
		// The message is queued on the main looper, so it is handled only after initData returns;
		// by then printPriceText has been set, and updateTotalPrice would fail if it were still
		// null.
		mHandler.sendEmptyMessage(0);
		printPriceText = getResources().getString(R.string.printPrice);
		priceUntit=getResources().getString(R.string.priceUntit);	
	}
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    StringBuffer vaule= new StringBuffer();
                     // Lists the missing choices, paper first and then size, each followed by
                     // three spaces; an empty buffer means both are chosen.
                     if(hasSelectPageBean==null)
                	 {
                   	 vaule.append(getResources().getString(R.string.PhotoPaper)+"   ");
                	 }
                	 if(hasSelectSizeBean==null)
                	 {
                  	 vaule.append(getResources().getString(R.string.PhotoSize)+"   ");
                	 }
                     
                     if(vaule.toString().length()>0)
                     {
                    	 System.out.println("=="+vaule.toString());
                    	 mSelectWarn.setText(String.format(getResources().getString(R.string.selectwarn), vaule.toString()));
                    	 // While a choice is missing, the displayed price is reset to zero.
                    	 updateTotalPrice("0.0");
                     }
                     else
                     {
                     	mSelectWarn.setText
                     	(
                  		 String.format(getResources().getString(R.string.selectedwarn), "'"+hasSelectSizeBean.getName()+"'", "'"+hasSelectPageBean.getName()+"'")
                     	);
                     	if(mPriceBean==null)
                     	{
                     		mPriceBean=new PhotoPriceBean(AppPrintPhotoActivity.this);
                     	}
                     	if(arr==null)
                     	arr=	mPriceBean.getPrriceArray();
                    	 int size=arr.length;
                    	 int sizej=arr[1].length;
                    	 int i=mSizeId+1;
                    	 int j=mPageId+1;
                    	 // For size index 2 and paper index 0, this reads arr[3][1]; out-of-range
                    	 // indices skip the update and leave the previous price on screen.
                    	 if(i>0&&i<size&&j>0&&j<sizej)
                    	 {
                    		 
                    		 String s= mPriceBean.getPrriceArray()[i][j];
                    		 updateTotalPrice(s);
                    	 }
                     }
                     break;
            }
            
        }

    };


	@Override
	public void onClick(View v) {
		 switch(v.getId())
		 {
		 case R.id.goToPrint:
			 String s=getResources().getString(R.string.selectwarn1);
			// Paper is checked before size, so only one missing item is reported per click.
			if(hasSelectPageBean==null)
			{
				showResult(String.format(s,getResources().getString(R.string.PhotoPaper)));
			}
			else if (hasSelectSizeBean==null)
			{
				showResult(String.format(s,getResources().getString(R.string.PhotoSize)));
			}
			else 
			{
				// Disabled to stop repeated taps from starting the next screen more than once;
				// onPause turns it back on.
				mGoToPrint.setEnabled(false);
				if(!mAppPara.getAllActivityList().contains(AppPrintSelectPhotoActivity.class))
				{

					mAppPara.setSelectedPageBean(hasSelectPageBean);
					mAppPara.setSelectedSizeBean(hasSelectSizeBean);
					AppPrintParameterSet.getInstance().setSelectedpriceBean(mPPrice);
					Intent mintent=new Intent(this,AppPrintSelectPhotoActivity.class);
					startActivity(mintent);
				}
				
			}
			break;
			 case R.id.back_to:
				 exitActivity();
				 break;
		 }
	}
	protected void onPause() {
		super.onPause();
		// Re-enables the print button when this screen loses the foreground, so it works again on
		// return.
		mGoToPrint.setEnabled(true);
	}

	/**
	 * 关闭该页面
	 */
	private void exitActivity() {
		this.finish();
	}


}
