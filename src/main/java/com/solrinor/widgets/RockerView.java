/*
 * An on-screen joystick: a translucent base circle and a knob that follows the finger but stays
 * inside the base. Each down or move event turns the touch offset from the center into a clamped
 * distance and an angle, places the knob and reports a distance level from 0 to 5 and a four-way
 * direction. Up or cancel recenters the knob and calls onFinish. mLastDirection is reset on each
 * down and lets STATE_CHANGE mode report only changes.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆：按下开始(onStart)，拖动时按角度回调方向(direction)和距离等级，抬起结束(onFinish)。
 */
public class RockerView extends View {

	public enum Direction {
		DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_CENTER
	}

	/** MOVE：每次移动都回调；STATE_CHANGE：方向变化时才回调 */
	public enum CallBackMode {
		CALL_BACK_MODE_MOVE, CALL_BACK_MODE_STATE_CHANGE
	}

	/** 四个方向，各占以水平/垂直轴为中心的90度扇区 */
	public enum DirectionMode {
		DIRECTION_4_ROTATE_45
	}

	public interface OnShakeListener {
		void onStart();

		void direction(Direction direction);

		void onFinish();
	}

	public interface OnDistanceLevelListener {
		void onDistanceLevel(int level);
	}

	private static final int LEVELS = 5;
	private CallBackMode mCallBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
	private OnShakeListener mShakeListener;
	private OnDistanceLevelListener mDistanceLevelListener;
	private Direction mLastDirection = Direction.DIRECTION_CENTER;
	/**
	 * -1 means no touch, and onDraw then puts the knob at the center.
	 */
	private float mRockerX = -1, mRockerY = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBackMode(CallBackMode mode) {
		mCallBackMode = mode;
	}

	public void setOnShakeListener(DirectionMode mode, OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void setOnDistanceLevelListener(OnDistanceLevelListener listener) {
		mDistanceLevelListener = listener;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float dx = event.getX() - cx, dy = event.getY() - cy;
		// Clamped to the base radius so the knob never leaves the base.
		double distance = Math.min(Math.hypot(dx, dy), radius());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastDirection = Direction.DIRECTION_CENTER;
			if (mShakeListener != null)
				mShakeListener.onStart();
		// The down case has no break, so a down also places the knob and reports level and
		// direction like a move.
		case MotionEvent.ACTION_MOVE:
			double angle = Math.toDegrees(Math.atan2(dy, dx));
			// The knob sits at the touch, or on the rim along the same ray when the touch is
			// outside: an offset of (300, 400) with radius 250 gives a knob offset of (150, 200).
			mRockerX = cx + (float) (distance * Math.cos(Math.toRadians(angle)));
			mRockerY = cy + (float) (distance * Math.sin(Math.toRadians(angle)));
			if (mDistanceLevelListener != null)
				mDistanceLevelListener.onDistanceLevel((int) (distance / radius() * LEVELS));
			Direction direction = toDirection(angle, distance);
			// In MOVE mode every event reports; otherwise only a direction different from the last
			// one does.
			if (mShakeListener != null && (mCallBackMode == CallBackMode.CALL_BACK_MODE_MOVE || direction != mLastDirection))
				mShakeListener.direction(direction);
			mLastDirection = direction;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRockerX = mRockerY = -1;
			if (mShakeListener != null)
				mShakeListener.onFinish();
			break;
		}
		invalidate();
		return true;
	}

	/** 角度以x轴正向为0度、顺时针为正（屏幕坐标） */
	private Direction toDirection(double angle, double distance) {
		// Within a fifth of the radius the stick counts as centered, e.g. radius 250 gives a dead
		// zone of 50.
		if (distance < radius() / LEVELS)
			return Direction.DIRECTION_CENTER;
		// atan2 gives -180 to 180, so an offset of (0, 100) is 90 and counts as DOWN; exactly -135
		// counts as UP, and exactly 135 falls through to LEFT.
		if (angle >= -45 && angle < 45)
			return Direction.DIRECTION_RIGHT;
		if (angle >= 45 && angle < 135)
			return Direction.DIRECTION_DOWN;
		if (angle >= -135 && angle < -45)
			return Direction.DIRECTION_UP;
		return Direction.DIRECTION_LEFT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
		canvas.drawCircle(cx, cy, radius(), mPaint);
		mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		// The knob's radius is a third of the base's.
		canvas.drawCircle(mRockerX < 0 ? cx : mRockerX, mRockerY < 0 ? cy : mRockerY, radius() / 3, mPaint);
	}
}
