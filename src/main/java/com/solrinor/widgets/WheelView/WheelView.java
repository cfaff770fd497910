/*
 * A wheel picker that draws three rows, each twice the text size tall: the current item in black
 * with the optional label appended, and its neighbours in grey. Vertical drags become whole-row
 * steps that go through setCurrentItem. That method wraps or clamps the index, redraws, and
 * notifies the registered OnWheelChangedListeners in the order they were added. The adapter
 * supplies the text and the count; without an adapter nothing is drawn and setCurrentItem does
 * nothing.
 */
package com.solrinor.widgets.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一项是当前项，上下各显示一项；上下拖动一项的高度换一项，
 * 当前项改变时通知监听者。
 */
public class WheelView extends View {
    /** 文字大小(px)，0 时用 18sp */
    public int TEXT_SIZE;

    private WheelAdapter adapter;
    private boolean cyclic;
    private String label;
    /**
     * Index into the adapter; it starts at 0, and setCurrentItem keeps it within 0..count-1.
     */
    private int currentItem;
    /**
     * The touch y up to which dragging has already been turned into item steps.
     */
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Cyclic wheels wrap both ways: with 5 items, -1 gives (-1 % 5 + 5) % 5 = 4 and 7 gives 2.
        // Otherwise 7 is clamped to 4 and -1 to 0.
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        // Listeners hear only real changes, and currentItem already holds the new value when they
        // run.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float textSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : 18 * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three rows of twice the text size: 18 sp at scaled density 2 is 36 px text, so 216 px is
        // requested.
        int height = (int) (textSize() * 2 * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = textSize() * 2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Dragging up (y decreasing) by a full row moves to the next item. Only the rows used
            // are taken off lastY, so the remainder counts toward the next step.
            int items = (int) ((lastY - event.getY()) / itemHeight);
            if (items != 0) {
                lastY -= items * itemHeight;
                setCurrentItem(currentItem + items);
            }
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float itemHeight = textSize() * 2;
        float center = getHeight() / 2f;
        int count = adapter.getItemsCount();
        for (int i = -1; i <= 1; i++) {
            int index = currentItem + i;
            // On a non-cyclic wheel, neighbours past either end (such as -1 above item 0) get null
            // from the adapter and are skipped below.
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            if (i == 0 && label != null) {
                text += label;
            }
            paint.setTextSize(textSize());
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The baseline sits a third of the text size below each row's centre, so the glyphs
            // look vertically centred.
            canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + textSize() / 3, paint);
        }
    }
}
