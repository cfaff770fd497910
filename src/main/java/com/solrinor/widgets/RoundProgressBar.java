/*
 * Draws a light-grey ring, a blue arc over it in proportion to the progress, and the percentage as
 * text in the centre. setProgress clamps and stores the value under the object's lock and asks for
 * a redraw with postInvalidate, which may be called off the UI thread. onDraw then reads the
 * stored value on the next frame.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100, with the percentage
 * in its middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values outside 0..100 are held at the nearest end. */
    public synchronized void setProgress(int progress) {
        // Clamped before storing so the sweep in onDraw stays within 0..360 degrees: 150 becomes
        // 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = 6 * density;
        // The full ring width is subtracted so the stroke, which straddles the circle's path,
        // stays inside the view: a 200x200 view at density 2 gives a 12 px ring and radius 88, so
        // the stroke reaches 94 px from the centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFF2196F3);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Arc angles run clockwise from three o'clock, so -90 starts at the top; progress 25
        // sweeps 360*25/100 = 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        // CENTER alignment centres the text horizontally, and pushing the baseline down by a sixth
        // of the radius puts the digits near the vertical middle.
        canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
    }
}
