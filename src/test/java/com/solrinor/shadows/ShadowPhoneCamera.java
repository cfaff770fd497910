package com.solrinor.shadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the phone's camera (a device): it has a torch, and while it previews it films the
 * picture in the image file named by the system property solrinor.camera.image, handing it to
 * preview callbacks as NV21 frames of the picture's size, and drawing it on the preview surface.
 * Without the property it films nothing.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    public static final String IMAGE = "solrinor.camera.image";

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "phone camera");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private Camera camera;
    private static String filmed;
    private static byte[] frame;
    private static int width, height;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        ((ShadowParameters) Shadow.extract(parameters)).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        if (frame() != null) {
            parameters.setPreviewSize(width, height);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        final byte[] data = frame();
        if (callback != null && data != null) {
            // The next frame comes a tenth of a second later, on the main thread.
            TIMER.schedule(() -> new Handler(Looper.getMainLooper()).post(() -> {
                if (isPreviewing() && !isReleased()) {
                    callback.onPreviewFrame(data.clone(), camera);
                }
            }), 100, TimeUnit.MILLISECONDS);
        }
    }

    /** The preview shows the picture, centred on the surface. */
    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        SurfaceHolder holder = getPreviewDisplay();
        Canvas canvas = holder == null || frame() == null ? null : holder.lockCanvas();
        if (canvas != null) {
            Bitmap picture = BitmapFactory.decodeFile(filmed);
            int side = Math.min(canvas.getWidth(), canvas.getHeight()) * 5 / 8;
            int left = (canvas.getWidth() - side) / 2;
            int top = (canvas.getHeight() - side) / 2;
            canvas.drawColor(Color.DKGRAY);
            canvas.drawBitmap(picture, null, new Rect(left, top, left + side, top + side), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** The picture as NV21: its luminance, then neutral colour. */
    private static synchronized byte[] frame() {
        String path = System.getProperty(IMAGE);
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (!path.equals(filmed)) {
            try {
                BufferedImage image = ImageIO.read(new File(path));
                width = image.getWidth() & ~1;
                height = image.getHeight() & ~1;
                frame = new byte[width * height * 3 / 2];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = image.getRGB(x, y);
                        frame[y * width + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
                    }
                }
                Arrays.fill(frame, width * height, frame.length, (byte) 128);
                filmed = path;
            } catch (IOException | NullPointerException e) {
                throw new IllegalArgumentException("cannot read the picture " + path, e);
            }
        }
        return frame;
    }
}
