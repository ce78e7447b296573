/*
 * Keeps an EditText's content within maxLen bytes, measured in GBK after trimming, by cutting it
 * back on each text change. Only onTextChanged does any work, and it reads the field's current
 * text rather than the callback arguments.
 */
package com.valvatro.youyou.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 文本框判段最大长度（按GBK字节数）；
 */
public class EditTextMaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;
	private int subLen;
	private boolean isFlag = true;// 标记；

	public EditTextMaxLengthWatcher(int maxLen, EditText editText) {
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
	 * change:此次变化后的字符长度
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		Editable editable = editText.getText();
		byte[] sBytes = getByte(editable.toString());
		// When over the limit, the loop grows a prefix one character at a time and keeps the
		// longest one whose byte count does not exceed maxLen.
		if (sBytes.length > maxLen) {

			String tempStr = editable.toString();
			String returnStr = "";
			int tempInt = 0;
			// Example with maxLen 4: "a中文" gives prefix sizes 1, 3 and 5, so 5 > 4 sets tempInt to
			// 2 and keeps "a中"; "ab中文" reaches exactly 4 at "ab中" and keeps 3 characters.
			for (int i = 1; i <= tempStr.length(); i++) {
				String subStr = tempStr.substring(0, i);
				sBytes = getByte(subStr);
				if (sBytes.length == maxLen) {
					tempInt = i;
					break;
				} else if (sBytes.length > maxLen) {
					tempInt = i - 1;
					break;
				}
			}
			// If even the first character is over the limit, tempInt stays 0 and the field is
			// emptied.
			if (tempInt > 0) {
				System.out.println(tempInt);
				returnStr = tempStr.substring(0, tempInt);
			}

			// setText fires onTextChanged again; the shortened text is within the limit, so that
			// call returns at once, and the cursor is then moved to the end.
			editText.setText(returnStr);
			editText.setSelection(returnStr.length());

		} else {
			return;
		}

	}

	private byte[] getByte(String s) {
		byte[] sBytes = null;
		try {
			// Trimming means leading and trailing spaces are not counted; in GBK, ASCII characters
			// take one byte and Chinese characters take two.
			sBytes = s.trim().getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sBytes;
	}
}
