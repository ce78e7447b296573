/*
 * Cuts the watched EditText's text back to its first maxLen characters whenever an edit makes it
 * longer, keeping the cursor as near its old place as the shorter text allows.
 */
package com.valvatro.youyou.tools;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 文本框判段最大长度；
 * 
 */
public class EditTextMaxFloatLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;

	public EditTextMaxFloatLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * s:变化后的所有字符 start:此次变化字符的起始位置 before:变化前字符长度，即删除的字符串长度
	 * count:此次变化后的字符长度
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		Editable editable = editText.getText();
		int len = editable.length();

		if (len > maxLen) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			// With maxLen 5 and a paste that leaves 8 characters and the cursor at 8, the text
			// becomes the first 5 characters and the cursor moves to 5.
			String newStr = editable.toString().substring(0, maxLen);
			editText.setText(newStr);
			// setText replaces the content, so the Editable is fetched again before the selection
			// is placed on it.
			editable = editText.getText();

			int newLen = editable.length();
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}

			Selection.setSelection(editable, selEndIndex);
		}

	}
}
