/*
 * A FrameLayout that draws three evenly spaced rings and a sweep line behind its children, turning
 * once every two seconds while the view is visible. The angle comes from the clock rather than a
 * counter, so missed frames don't slow the sweep.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The radar shown while the LAN is searched for wired cameras: rings and a turning sweep line,
 * drawn while the view is shown.
 */
public class RadarViewGroup extends FrameLayout {
    private static final long TURN_MS = 2000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so FrameLayout calls onDraw.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, paint);
        }
        // 500 ms into a turn gives π/2; with y pointing down on screen, the line then points
        // straight down.
        double angle = 2 * Math.PI * (System.currentTimeMillis() % TURN_MS) / TURN_MS;
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), paint);
        // Redraws stop once the view is hidden and resume only when something else triggers a
        // draw.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
