/*
 * Lets the user adjust a captured photo before sending it. The file named by the "PATH" extra is
 * decoded into cameraBitmap, the committed image. mTmpBmp is the working copy that crop and tone
 * read, and a confirm copies it back. An integer mState drives the screen: the list offers edit,
 * tone and filter, edit swaps in a list of tools, and tone and filter show sliders. The next
 * button either confirms the current operation or, in the original state, saves the image back to
 * its file and opens the send screen.
 */
package com.valvatro.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.valvatro.adapter.FilterAdapter;
import com.valvatro.albm.ShowPictureAlbumActivity;
import com.valvatro.basisActivity.ExampleApplication;
import com.valvatro.customView.HorizontalListView;
import com.valvatro.customView.ToneView;
import com.valvatro.image.view.CropImageView;
import com.valvatro.image.view.EditImage;
import com.valvatro.image.view.ReverseAnimation;
import com.valvatro.send.SendPicturesActiviy;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.FilterBean;
import com.valvatro.youyou.models.PhoneImageBean;
import com.valvatro.youyou.models.SelectedBean;
import com.valvatro.youyou.tools.OperationListViewTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EditCameraPicActivity extends Activity implements OnClickListener, 
	OnSeekBarChangeListener, OnItemClickListener {

	private ExampleApplication application;
	protected boolean isFromAdd;
	private String filePath;
	private CropImageView riCameraImageShow;
	private LinearLayout backLin;

	private PhoneImageBean photoInfo;
	private HorizontalListView mhListView;
	private FilterAdapter adapter;
	private ArrayList<FilterBean> FilterBeanList;
	private Bitmap cameraBitmap;
	private TextView nextTV;
	private ToneView mToneView;
	private TextView titleTV;
	public static final String TAG = "test";

	private EditImage mEditImage;
	/**
	 * These mode values share a number space with the STATE_ values. FLAG_TONE and STATE_TONE are
	 * both 8, and FLAG_FILTER equals STATE_NONE at 4, so the tone and filter modes set in
	 * onItemClick are the ones caught by the STATE_TONE/FLAG_FILTER test in onClick.
	 */
	private final int FLAG_TONE = 1 << 3;
	private final int FLAG_EDIT = 3;
	private final int FLAG_FILTER = 4;
	private int mState;
	private final int STATE_ORIGINAL = 0;
	private final int STATE_CROP = 1;
	private final int STATE_NONE = 1 << 2;
	private final int STATE_TONE = 1 << 3;
	private final int STATE_REVERSE = 1 << 4;
	private ReverseAnimation mReverseAnim ;

	/**
	 * Parallel to EDIT_TEXTS: entry i of each array forms item i of the edit menu. onItemClick
	 * maps positions 0 to 4 to crop, rotate, resize, reverse and frame in this order.
	 */
	private final int[] EDIT_IMAGES = { R.drawable.ic_menu_crop,
			R.drawable.ic_menu_rotate_left, R.drawable.ic_menu_mapmode,
			R.drawable.btn_rotate_horizontalrotate,
			R.drawable.btn_mainmenu_frame_normal };

	private final int[] EDIT_TEXTS = { 
			R.string.crop,
			R.string.rotate, 
			R.string.resize,
			R.string.reverse_transform,
			R.string.frame};
	/**
	 * The working bitmap starts as a mutable ARGB_8888 copy of cameraBitmap and is the input for
	 * crop and tone processing. It is pointed back at cameraBitmap whenever an operation is reset.
	 */
	private Bitmap mTmpBmp;

	private static ImageManager.DataLocation dataLocation() {
		return ImageManager.DataLocation.EXTERNAL;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editpic_layout);
		// All setup depends on the "PATH" extra; without it no view is bound and no listener is
		// set.
		if (getIntent().hasExtra("PATH")) {
			filePath = getIntent().getStringExtra("PATH");
			System.out.println("==========得到的图片的路劲是--》》" + filePath);
			// initView must run first because it binds nextTV, mhListView and mToneView, which the
			// later steps use. It also registers this activity in the application's camera list.
			initView();
			cameraBitmap = BitmapFactory.decodeFile(filePath);
			if (null != cameraBitmap) {
				mTmpBmp = cameraBitmap.copy(Bitmap.Config.ARGB_8888, true);
				riCameraImageShow.setImageBitmap(cameraBitmap);
			}
			isFromAdd = getIntent().getBooleanExtra("FROMADD", false);
			// The adapter has to exist before initEditPicture, which fills it with the three main
			// menu items.
			adapter = new FilterAdapter(EditCameraPicActivity.this);
			initEditPicture();
			mhListView.setAdapter(adapter);
			OperationListViewTools.getInstance().setHorListViewHeight(mhListView);
			riCameraImageShow.setImageBitmapResetBase(cameraBitmap, true);
			// EditImage wraps the view and the committed bitmap, and crop, prepare and
			// resetToOriginal all rely on it. For that reason, item clicks are wired only after it
			// is created.
			mEditImage = new EditImage(this, riCameraImageShow, cameraBitmap);
			riCameraImageShow.setEditImage(mEditImage);
			mhListView.setOnItemClickListener(this);
		}
	}

	/**
	 * Returns to the main menu. showSaveAll sets STATE_ORIGINAL and shows the list, and the
	 * adapter receives the edit, tone and filter items, whose positions 0, 1 and 2 onItemClick
	 * relies on.
	 */
	private void initEditPicture() {
		mState = STATE_ORIGINAL;
		showSaveAll();
		nextTV.setText(R.string.send);
		nextTV.setVisibility(View.VISIBLE);
		FilterBeanList = new ArrayList<FilterBean>();
		FilterBeanList.add(new FilterBean(getResources().getString(R.string.edit), "", ""));
		FilterBeanList.add(new FilterBean(getResources().getString(R.string.tone), "", ""));
		FilterBeanList.add(new FilterBean(getResources().getString(R.string.filter), "", ""));
		adapter.addValues(FilterBeanList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Tone and filter both use this same slider view, which replaces the list while it is shown.
	 */
	private void initTone() {
		mToneView.setVisibility(View.VISIBLE);
		mhListView.setVisibility(View.GONE);
	}

	private void initEdit(int index) {
		FilterBeanList = new ArrayList<FilterBean>();
		for (int i = 0; i < EDIT_IMAGES.length; i++) {
			FilterBeanList.add(new FilterBean(getResources().getString(EDIT_TEXTS[i]),
					"", "", EDIT_IMAGES[i]));
		}
		adapter.addValues(FilterBeanList);
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		photoInfo = PhoneImageBean.getInstance(EditCameraPicActivity.this);
		application = (ExampleApplication) this.getApplication();
		application.getmCameraActivity().add(this);
		backLin = (LinearLayout) findViewById(R.id.back_to);
		backLin.setOnClickListener(this);
		nextTV = (TextView) findViewById(R.id.next);
		nextTV.setText(getResources().getString(R.string.send));
		titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(getResources().getString(R.string.editpic));
		mhListView = (HorizontalListView) findViewById(R.id.specl);
		riCameraImageShow = (CropImageView) findViewById(R.id.image);
		nextTV.setOnClickListener(this);
		mToneView = (ToneView) findViewById(R.id.toneView);
		mToneView.setHueBarListener(this);
		mToneView.setLumBarListener(this);
		mToneView.setSaturationBarListener(this);
		mToneView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        
    	case R.id.ThemePic:{
            Intent mIntent = new Intent(EditCameraPicActivity.this,ShowPictureAlbumActivity.class);
            mIntent.putExtra("FromShowCamera", true);
            mIntent.putExtra("PATH", filePath);
            startActivity(mIntent);
            for(Activity me :application.getmCameraActivity()){
                me.finish();
            }
            break;
        }

        case R.id.next: {
			// In the original state, the committed bitmap overwrites the source file as a
			// quality-100 JPEG. The matching paths in the picture list are unchecked and the path
			// is appended as a new selection. Then the send screen starts and every activity in
			// the camera list, this one included, is finished.
			if (mState == STATE_ORIGINAL) {
				File newFile = new File(filePath);
				if (newFile.exists()) {
					newFile.delete();
				}
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(newFile);
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				for (SelectedBean bean : photoInfo.getmPicList()) {
					if (bean.getPath().equals(filePath)) {
						bean.setChecked(false);
					}
				}
				photoInfo.getTheLastSelecct().add(new SelectedBean(filePath, false, "", "PICTURE"));
				// When the activity was opened from the add flow, the message activities
				// registered in the application are closed as well.
				if (isFromAdd) {
					for (Activity me : application.getmAllMessageActivity()) {
						me.finish();
					}
				}

				Intent mIntent = new Intent(EditCameraPicActivity.this, SendPicturesActiviy.class);
				startActivity(mIntent);
				for (Activity me : application.getmCameraActivity()) {
					me.finish();
				}
			} else if(mState == STATE_CROP){
				// To confirm a crop, cropAndSave returns the cropped image, which becomes both the
				// working and the committed bitmap; showSaveAll then drops back to STATE_ORIGINAL.
				mTmpBmp = mEditImage.cropAndSave(mTmpBmp);
				cameraBitmap = mTmpBmp;
				showSaveAll();
				reset();
				// crop mode activation flag.
				mEditImage.mSaving = true;
			}else if(mState == STATE_TONE || mState == FLAG_FILTER){
				if (mToneView.getBitmap() != null) {
					mTmpBmp = mToneView.getBitmap();
				}
				cameraBitmap = mTmpBmp;
				showSaveAll();
				reset();
				mEditImage.mSaving = true;
			}else if(mState == STATE_REVERSE){
				mReverseAnim.cancel();
				mReverseAnim = null;
			}
            break;
        }

        case R.id.back_to:
            backToFro();
            
            break;

        default:
            break;
    	}

    }

	/**
	 * Only the original state leaves the activity, while edit, tone and filter return to the main
	 * menu. Other states, such as crop, are left as they are.
	 */
	private void backToFro() {
		if(mState == STATE_ORIGINAL){
			exitActivity();
		}else if(mState == FLAG_EDIT || mState == FLAG_TONE || mState == FLAG_FILTER){
			initEditPicture();
		}
	}

	private void exitActivity(){
		if(mState == STATE_ORIGINAL){
			// An extra named "fromAlam" makes leaving reopen TakePicrureActivity before this
			// activity finishes.
			if(getIntent().hasExtra("fromAlam")){
				Intent mIntent = new Intent(EditCameraPicActivity.this,TakePicrureActivity.class);
				startActivity(mIntent);
			}
			finish();
		}else {
			if(mState == STATE_CROP){
				mEditImage.cropCancel();
			}else if(mState == STATE_REVERSE){
				mReverseAnim.cancel();
			}
			showSaveAll();
			resetToOriginal();
		}
	}

	private void showSaveAll() {
		titleTV.setText(getResources().getString(R.string.editpic));
		mState = STATE_ORIGINAL;
		mhListView.setVisibility(View.VISIBLE);
		mToneView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Outside the three menu states the default back handling runs. backToFro runs in every
		// case, so in a menu state the back key only returns to the main list.
		if (mState != FLAG_EDIT && mState != FLAG_TONE && mState != FLAG_FILTER) {
			super.onBackPressed();
		}
		backToFro();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are applied. Each change runs handleImage on mTmpBmp, which this method
		// never reassigns, so the preview is recomputed from the same base each time rather than
		// from the previous result.
		if (fromUser) {
			// The flag stays -1 when the tag is not 1, 2 or 3, and is passed to handleImage as it
			// is.
			int flag = -1;
			System.out.println("=====得到的seekBar的Tag是==="
					+ seekBar.getTag());
			// tag 1: saturation, 2: hue, 3: luminance
			switch ((Integer) seekBar.getTag()) {
			case 1:
				flag = ToneView.FLAG_SATURATION;
				System.out.println("=====饱和度=====");
				mToneView.setSaturation(progress);
				break;
			case 2:
				flag = ToneView.FLAG_HUE;
				System.out.println("=====色调=====");
				mToneView.setHue(progress);
				break;
			case 3:
				flag = ToneView.FLAG_LUM;
				System.out.println("===== 亮度=====");
				mToneView.setLum(progress);
				break;
			}
			Bitmap bm = mToneView.handleImage(mTmpBmp, flag);
			riCameraImageShow.setImageBitmapResetBase(bm, true);
			riCameraImageShow.center(true, true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are read against whichever list is showing: main menu items in STATE_ORIGINAL
		// and edit tools in FLAG_EDIT. Clicks in any other state do nothing.
		if(mState == STATE_ORIGINAL){
			switch (position) {
			case 0:
				mState = FLAG_EDIT;
				titleTV.setText(R.string.edit);
				nextTV.setVisibility(View.INVISIBLE);
				initEdit(FLAG_EDIT);
				break;

			case 1:
				mState = FLAG_TONE;
				nextTV.setText(R.string.ensure);
				titleTV.setText(R.string.tone);
				initTone();
				break;
			case 2:
				mState = FLAG_FILTER;
				nextTV.setText(R.string.ensure);
				titleTV.setText(R.string.filter);
				initTone();
				break;
			default:
				break;
			}
		}else if(mState == FLAG_EDIT){
			switch (position) {
			case 0:
				nextTV.setVisibility(View.VISIBLE);
				nextTV.setText(R.string.ensure);
				titleTV.setText(R.string.crop);
				crop();
				break;
			case 1:
				 nextTV.setVisibility(View.VISIBLE);
				 nextTV.setText(R.string.ensure);
				 titleTV.setText(R.string.rotate);
				rotate();
				break;
			case 2:
				 nextTV.setVisibility(View.VISIBLE);
				 nextTV.setText(R.string.ensure);
				 titleTV.setText(R.string.resize);
				resize();
				break;
			case 3:
				 nextTV.setVisibility(View.VISIBLE);
				 nextTV.setText(R.string.ensure);
				 titleTV.setText(R.string.reverse_transform);
				reverseTransform();
				break;
			case 4:
				 nextTV.setVisibility(View.VISIBLE);
				 nextTV.setText(R.string.ensure);
				 titleTV.setText(R.string.frame);
				frame();
				break;
			default:
				break;
			}
		}
	}

	private void frame() {

	}

	private void reverseTransform() {
	}

	private void resize() {

	}

	private void rotate() {

	}

	private void crop() {
		// prepare throws away uncommitted work and moves to STATE_CROP, so the next button takes
		// its crop branch. EditImage then begins cropping on the freshly reset working bitmap.
		prepare(STATE_CROP,0,false);
		titleTV.setText(R.string.crop);
		nextTV.setText(R.string.ensure);
		mEditImage.crop(mTmpBmp);
		reset();
	}

	/**
	 * Redraws the committed image, replacing any preview shown from the working bitmap.
	 */
	private void reset() {
		riCameraImageShow.setImageBitmap(cameraBitmap);
		riCameraImageShow.invalidate();
	}

	/**
	 * Serves as the common entry to an edit operation. It resets the working bitmap, clears
	 * mSaving, cancels and drops any reverse animation, and optionally hides the highlight. It
	 * then records the new state and passes imageViewState to the image view.
	 */
	private void prepare(int state, int imageViewState,boolean hideHighlight) {
		resetToOriginal();
		mEditImage.mSaving = false;
		if(mReverseAnim != null){
			mReverseAnim.cancel();
			mReverseAnim = null;
		}
		if(hideHighlight)
			riCameraImageShow.hideHighlightView();
		mState = state;
		riCameraImageShow.setState(imageViewState);
		riCameraImageShow.invalidate();
	}

	/**
	 * Makes the working bitmap the same object as the committed one, sets mSaving back to true and
	 * empties the view's highlight list.
	 */
	private void resetToOriginal() {
		mTmpBmp = cameraBitmap;
		riCameraImageShow.setImageBitmap(cameraBitmap);
		mEditImage.mSaving = true;
		riCameraImageShow.mHighlightViews.clear();
	}

}
