/*
 * A text field that shows a clear icon at its right end whenever it holds text and empties itself
 * when that icon is tapped. onTextChanged toggles the right compound drawable, and onTouchEvent
 * treats a finger lift inside that drawable's strip as a tap on it.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有文字时右侧显示清除图标，点它清空文字。
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		showClear(false);
	}

	private void showClear(boolean show) {
		Drawable clear = show ? getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel) : null;
		if (clear != null) {
			// setCompoundDrawables needs bounds already set; the icon is sized to one line of
			// text.
			clear.setBounds(0, 0, getLineHeight(), getLineHeight());
		}
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables; only the right slot changes.
		setCompoundDrawables(d[0], d[1], clear, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showClear(text.length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
