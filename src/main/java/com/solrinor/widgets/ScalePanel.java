/*
 * A playback time ruler: the vertical line in the middle marks mCalendar, and minute ticks scroll
 * under it as the user drags. A touch-down sets isChangeFromInSide. Each move turns the horizontal
 * distance into whole seconds, shifts mCalendar by them, clamps it to mStart..mEnd and reports a
 * copy to the listener. Lifting or cancelling clears the flag and reports the final time. While
 * the flag is set, setCalendar ignores outside updates, so a drag and a running clock don't fight
 * over the value.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 回放时间刻度尺：中线是当前时间，左右拖动改变时间（限制在开始和结束时间之间）。
 * 拖动中isChangeFromInSide为true，回调onValueChange，松手回调onValueChangeEnd。
 */
public class ScalePanel extends View {

	public interface OnValueChangeListener {
		/** density：每秒对应的像素数 */
		void onValueChange(float density, Calendar cal);

		void onValueChangeEnd(Calendar cal);
	}

	public boolean isChangeFromInSide = false;
	private OnValueChangeListener mListener;
	private Calendar mStart, mEnd;
	private Calendar mCalendar = Calendar.getInstance();
	private float mLastX;
	private final float mPixelsPerSecond;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat mLabel = new SimpleDateFormat("HH:mm");

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Half the display density: at density 2 one second is 1 px, so minute ticks are 60 px
		// apart and labels 600 px apart.
		mPixelsPerSecond = getResources().getDisplayMetrics().density / 2;
		mPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public void setStartTime(Calendar start) {
		mStart = (Calendar) start.clone();
	}

	public void setEndTime(Calendar end) {
		mEnd = (Calendar) end.clone();
	}

	/** 拖动时不被外部的计时刷新打断 */
	public void setCalendar(Calendar cal) {
		if (!isChangeFromInSide) {
			mCalendar = (Calendar) cal.clone();
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isChangeFromInSide = true;
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left, to a smaller x, gives positive seconds and moves time forward;
			// the cast drops any partial second.
			int seconds = (int) ((mLastX - event.getX()) / mPixelsPerSecond);
			if (seconds != 0) {
				// Only the distance actually used is taken off mLastX, so the remainder carries
				// into the next move: at 1.5 px per second a 10 px move gives 6 seconds (9 px) and
				// keeps 1 px.
				mLastX -= seconds * mPixelsPerSecond;
				mCalendar.add(Calendar.SECOND, seconds);
				if (mStart != null && mCalendar.before(mStart))
					mCalendar = (Calendar) mStart.clone();
				if (mEnd != null && mCalendar.after(mEnd))
					mCalendar = (Calendar) mEnd.clone();
				if (mListener != null)
					mListener.onValueChange(mPixelsPerSecond, (Calendar) mCalendar.clone());
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isChangeFromInSide = false;
			if (mListener != null)
				mListener.onValueChangeEnd((Calendar) mCalendar.clone());
			break;
		}
		return true;
	}

	/** 每分钟一个短刻度，每10分钟一个长刻度并标时间 */
	@Override
	protected void onDraw(Canvas canvas) {
		float center = getWidth() / 2f;
		int h = getHeight();
		long now = mCalendar.getTimeInMillis() / 1000;
		// Starts from the whole minute at or before the left edge: the visible half-width in
		// seconds is subtracted from now, then dividing by 60 and multiplying back drops the
		// seconds.
		long first = (now - (long) Math.ceil(center / mPixelsPerSecond)) / 60 * 60;
		mPaint.setColor(Color.GRAY);
		for (long t = first; (t - now) * mPixelsPerSecond < center; t += 60) {
			float x = center + (t - now) * mPixelsPerSecond;
			// Tick times are epoch seconds, so every tenth minute (t divisible by 600) gets a
			// taller line and an HH:mm label, formatted from t in milliseconds.
			boolean major = t % 600 == 0;
			canvas.drawLine(x, 0, x, major ? h / 2f : h / 4f, mPaint);
			if (major) {
				canvas.drawText(mLabel.format(t * 1000), x, h - 4, mPaint);
			}
		}
		mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		canvas.drawLine(center, 0, center, h, mPaint);
	}
}
