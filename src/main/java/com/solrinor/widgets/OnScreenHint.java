/*
 * A toast-like message with text, an optional icon and an optional spinner, added straight to the
 * window manager, that stays for a chosen time. The factories inflate the view once. show adds the
 * view if it is not attached and restarts a timer that calls cancel1. cancel1 stops that timer and
 * removes the view if it is attached, so show and cancel1 can each be called repeatedly.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;

/**
 * 屏幕提示：类似Toast，但显示时长可自定(setDelayed)，可带图标或进度圈，可提前取消(cancel1)。
 */
public class OnScreenHint {
	/**
	 * Read by show, so set it before show to place the hint.
	 */
	public int mGravity = Gravity.CENTER;
	private long mDelayed = 2000;
	private final View mView;
	private final WindowManager mWM;
	/**
	 * The handler is bound to the looper of the thread that creates the hint, so the hide runs on
	 * that thread.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			cancel1();
		}
	};

	private OnScreenHint(Context context, String text, int icon, boolean progress) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = LayoutInflater.from(context).inflate(R.layout.on_screen_hint, null);
		((TextView) mView.findViewById(R.id.hint_message)).setText(text);
		ImageView iconView = (ImageView) mView.findViewById(R.id.hint_icon);
		// 0 means no icon, and the icon view then takes no space.
		if (icon != 0) {
			iconView.setImageResource(icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		mView.findViewById(R.id.hint_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	public static OnScreenHint makeText(Context context, String text) {
		return new OnScreenHint(context, text, 0, false);
	}

	public static OnScreenHint makeText(Context context, int resId) {
		return makeText(context, context.getString(resId));
	}

	public static OnScreenHint makeText(Context context, String text, int icon) {
		return new OnScreenHint(context, text, icon, false);
	}

	public static OnScreenHint makeText(Context context, int resId, int icon) {
		return makeText(context, context.getString(resId), icon);
	}

	public static OnScreenHint makeProgressText(Context context, String text) {
		return new OnScreenHint(context, text, 0, true);
	}

	public void setDelayed(long delayed) {
		mDelayed = delayed;
	}

	public void show() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// The hint never takes focus or touches, so input goes to the window beneath it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = mGravity;
		// Calling show again while it is shown only extends the time.
		if (mView.getParent() == null) {
			mWM.addView(mView, params);
		}
		// Removing first restarts the countdown: a show at t = 0 and another at t = 1500 with the
		// default 2000 ms hide it at t = 3500.
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, mDelayed);
	}

	public void cancel1() {
		mHandler.removeCallbacks(mHide);
		if (mView.getParent() != null) {
			mWM.removeView(mView);
		}
	}
}
