/*
 * A 3x3 grid of dots that records the order in which a finger passes over them. A down event
 * clears the previous pattern. Down and move events add each dot whose hit circle the finger
 * enters, at most once per pattern, and the up event hands a copy of the sequence to the listener.
 * mPattern and mDrawn must stay in step and are reset together by clearPattern. The caller sets
 * the display mode after checking the pattern; it colors the visited dots and lines, and
 * clearPattern resets it to Correct.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九宫格手势密码视图：手指划过的点依次连成图案，抬起时回调onPatternDetected。
 */
public class LockPatternView extends View {

	public static class Cell {
		final int row;
		final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/** 同一位置的点相等，两次画出的图案才能比较 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			// Distinct for each of the 9 cells, e.g. row 1 column 2 gives 5, the same digit
			// patternToString writes.
			return row * 3 + column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> mPattern = new ArrayList<Cell>();
	/**
	 * Visited flags by [row][column]; they stop a dot from being added twice in one pattern.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * While false, onTouchEvent refuses all touches until enableInput.
	 */
	private boolean mInputEnabled = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(8);
	}

	/** 图案转成字符串，每个点一个数字(行*3+列)，如第一行三个点为"012" */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		mDisplayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) {
			Arrays.fill(row, false);
		}
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	private float cellSize() {
		// The grid is a square of side min(width, height), centered in the view.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		// The left margin centers the square: width 600 and height 300 give a cell of 100, a
		// margin of 150 and column 0 centered at 200.
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
	}

	/** 点落在某个圆点半径内就加入图案 */
	private void addCellAt(float x, float y) {
		// The hit radius is a third of a cell, larger than the drawn dot radius of a sixth.
		float radius = cellSize() / 3;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				// Centers are a cell apart and hit circles span two thirds of one, so a touch
				// point can hit at most one dot.
				if (!mDrawn[r][c] && Math.hypot(x - centerX(c), y - centerY(r)) < radius) {
					mDrawn[r][c] = true;
					mPattern.add(new Cell(r, c));
					if (mListener != null) {
						// The listener gets a copy, so later additions or clearPattern don't
						// change lists it holds.
						mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on a down means the view receives none of the rest of that gesture.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts over, dropping any pattern still shown from before.
			clearPattern();
			if (mListener != null) {
				mListener.onPatternCleared();
				mListener.onPatternStart();
			}
			addCellAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			addCellAt(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// A touch that hit no dot reports nothing when the finger lifts.
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x1E, 0x88, 0xE5);
		float radius = cellSize() / 6;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				mPaint.setColor(mDrawn[r][c] ? color : Color.GRAY);
				canvas.drawCircle(centerX(c), centerY(r), radius, mPaint);
			}
		}
		mPaint.setColor(color);
		// Lines join consecutive dots in visit order, starting from the second.
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1), b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
		}
	}
}
