/*
 * An ImageView that grows or shrinks with a two-finger pinch. It scales the whole view through its
 * scale properties around the view's pivot, not the image inside it.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放(1到4倍)的图片; setEnabled(false) 时不缩放
 */
public class PhotoView extends ImageView {
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the current scale times the gesture factor, clamped to 1..4:
                // 3.5 times 1.5 gives 4.
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When disabled, the view falls back to normal ImageView touch handling.
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming.
        return true;
    }
}
