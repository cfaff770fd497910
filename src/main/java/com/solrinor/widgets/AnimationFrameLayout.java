/*
 * Draws one ring behind the frame's children that grows from the center and fades out, repeating
 * every 1500 ms while running is set. startAnimation records the start time that onDraw measures
 * from, each draw schedules the next, and stopAnimation ends that chain.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content sends out widening rings while startAnimation() runs (the sound going out
 * of the phone); stopAnimation() clears them.
 */
public class AnimationFrameLayout extends FrameLayout {
    private static final long PERIOD_MS = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean running;

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw otherwise, so no ring would appear.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void startAnimation() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // Phase runs from 0 to just under 1 in each cycle, e.g. 2250 ms after start gives 750 /
        // 1500 = 0.5.
        float phase = ((System.currentTimeMillis() - startTime) % PERIOD_MS) / (float) PERIOD_MS;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Alpha in the top byte falls as the ring widens: phase 0.5 gives (int) 127.5 = 127.
        paint.setColor(0x2196F3 | ((int) (255 * (1 - phase)) << 24));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        postInvalidateDelayed(40);
    }
}
