/*
 * Reports itself as focused at all times, so a TextView set up for marquee ellipsizing keeps
 * scrolling even while another view holds focus.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是处于焦点状态的TextView，文字过长时一直跑马灯滚动。
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
