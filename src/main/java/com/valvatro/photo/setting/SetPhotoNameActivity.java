/*
 * Edits the remark name stored in PhotoSetPropertyBean. init sets up the header and attaches a
 * length watcher, built with 12, to the input. It then fills the input with the stored name and
 * opens the soft keyboard shortly after. Leaving through the back view or the hardware back key
 * compares the trimmed text with the name loaded at start: a changed, non-empty name brings up a
 * confirmation dialog, and otherwise the screen just closes. The name is saved only when the
 * dialog's confirm button is pressed.
 */
package com.valvatro.photo.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvatro.basisActivity.BasisParentActivity;
import com.valvatro.customDialog.CustomHintDialog;
import com.valvatro.youyou.R;
import com.valvatro.youyou.models.PhotoSetPropertyBean;
import com.valvatro.youyou.tools.DataAboutSharedPreferences;
import com.valvatro.youyou.tools.EditTextMaxLengthWatcher;
import com.valvatro.youyou.tools.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 区域名称设置
 * 
 */
public class SetPhotoNameActivity extends BasisParentActivity implements
		View.OnClickListener {
	private TextView title;// 标题
	private TextView okTv;// 完成
	private View back;// 返回键或退出键
	private EditText editNameEdit;// 填写区域名称的输入框
	public String FINISHACTION = "com.valvatro.photo";

	private String remarkName;
	/**
	 * Name as loaded in init; it is the baseline that decides whether leaving needs a
	 * confirmation.
	 */
	private String name;
	
	public static String NEWNAME ="NEWNAME"; 
	public static int nicknameresultCode = 12292;

	private String userNickName;
	private PhotoSetPropertyBean propertyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = getLayoutInflater();
		final ViewGroup	viewParent = (ViewGroup) findViewById(R.id.parent);
		inflater.inflate(R.layout.editphotoname, viewParent);

		init();
	}

	/**
	 * 其他初始化操作
	 */
	private void init() {
		// 标题初始化
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.editNickName));
		// 完成按钮初始化
		okTv = (TextView) findViewById(R.id.next);
		okTv.setOnClickListener(this);
		okTv.setText(getResources().getString(R.string.next));
		okTv.setVisibility(View.INVISIBLE);
		View	numView = findViewById(R.id.num);
		numView.setVisibility(View.GONE);
		back = findViewById(R.id.back_to);
		back.setOnClickListener(this);
		
		editNameEdit = (EditText) findViewById(R.id.edit_name_edit);
		EditTextMaxLengthWatcher maxWatcher = new EditTextMaxLengthWatcher(12,
				editNameEdit);
		editNameEdit.setOnClickListener(this);
		editNameEdit.addTextChangedListener(maxWatcher);
		// 初始化设置区域名称
		propertyInfo = PhotoSetPropertyBean.getInstance(this);
		name = propertyInfo.getRemarkName();
		editNameEdit.setText(name);
		View	wall2 = findViewById(R.id.wall2);
		wall2.setVisibility(View.GONE);
		// 获取焦点
		editNameEdit.setFocusable(true);
		editNameEdit.setCursorVisible(true);
		
		// The keyboard is requested after 100 ms from the Timer's own background thread, and the
		// task cancels the timer so it runs once.
		Timer timer = new Timer();
       timer.schedule(new TimerTask() {
           public void run() {
        	   Utils.showInputMethod(SetPhotoNameActivity.this,editNameEdit);
        	   timer.cancel();
           }
       }, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_to: {
			remarkName = editNameEdit.getText().toString().trim();
			// The text is trimmed before comparing, so " Kitchen " against a stored "Kitchen"
			// closes without asking; a blank field also closes and keeps the old name.
			if (!remarkName.equals(name) && !remarkName.equals("")) {
				showDialog(this,remarkName);
			}else{
				finish();
			}
		}
			break;
		case R.id.edit_name_edit: {
			editNameEdit.setFocusable(true);
			editNameEdit.setCursorVisible(true);
		};
			break;
		default:
			break;
		}
	}
	
	/**
	 * 是否保存修改的弹出框
	 * 
	 * @param mContext
	 */
	private void showDialog(Context mContext,String remarkName) {
		
		
		Resources resources = mContext.getResources();
		final CustomHintDialog dialog = new CustomHintDialog(mContext,
				R.style.SettingDialog);
		dialog.setTitle(resources.getString(R.string.save_name));
		dialog.setSubmitButton(resources.getString(R.string.ensure),
				new CustomHintDialog.IButtonOnClickLister() {

					@Override
					public void onClickLister() {
						// Both buttons dismiss the dialog and finish the activity, but only this
						// one writes the new name.
						propertyInfo.setRemarkName(remarkName);
						dialog.dismiss();
						finish();
					}
				});
		dialog.setCancleButton(resources.getString(R.string.cancel),
				new CustomHintDialog.IButtonOnClickLister() {

					@Override
					public void onClickLister() {
						dialog.dismiss();
						finish();
					}
				});
		dialog.create();
		dialog.show();
	}



	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result stays false for BACK and MENU, which skip super.onKeyDown, so the default
		// Activity key handling does not run for them.
		boolean flag = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			userNickName = DataAboutSharedPreferences.getInstance(this).getUserNickName();
			remarkName = editNameEdit.getText().toString().trim();
			if (!remarkName.equals(name) && !remarkName.equals("")) {
				showDialog(this,remarkName);
			}else{
				finish();
			}
			
		}
			break;
		case KeyEvent.KEYCODE_MENU:
			// 菜单键不做处理
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
