/*
 * Extends RoundProgressBar so that each setProgress call, once the parent's setProgress returns,
 * also passes the same value to an optional listener; the listener's boolean result is ignored.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形进度: RoundProgressBar 加一个进度回调, 每次设置进度后调用。
 */
public class CircleProgress extends RoundProgressBar {

    public interface OnCircleProgressListener {
        boolean OnCircleProgress(int progress);
    }

    private OnCircleProgressListener listener;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCircleProgressListener(OnCircleProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (listener != null) {
            listener.OnCircleProgress(progress);
        }
    }
}
