package com.solrinor.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the display compositor, which Robolectric has not: what the app draws on a
 * SurfaceView's canvas (lockCanvas .. unlockCanvasAndPost) is kept and drawn with the view, so
 * the window's picture shows it.
 */
@Implements(SurfaceView.class)
public class ShadowComposedSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private Bitmap back, front;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        /** The surface is made once the view is on screen. */
        @Override
        public void addCallback(final Callback callback) {
            super.addCallback(callback);
            realView.post(() -> {
                if (getCallbacks().contains(callback)) {
                    callback.surfaceCreated(this);
                }
            });
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(new Rect(0, 0, realView.getWidth(), realView.getHeight()));
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            if (dirty.width() <= 0 || dirty.height() <= 0) {
                return null;
            }
            back = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            if (canvas != null) {
                synchronized (ShadowComposedSurfaceView.this) {
                    front = back;
                }
                realView.postInvalidate();
            }
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected synchronized void dispatchDraw(Canvas canvas) {
        if (front != null) {
            canvas.drawBitmap(front, 0, 0, null);
        }
    }
}
