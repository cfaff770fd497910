/*
 * Encodes a string as a QR code with ZXing and copies the BitMatrix into an ARGB_8888 bitmap, with
 * set modules black and the rest white. If the encoder fails, a WriterException is thrown to the
 * caller.
 */
package com.solrinor.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 生成二维码图片: black modules on white, size x size pixels.
 */
public class EncodingHandler {

    public static Bitmap createQRCode(String str, int size) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size);
        // The dimensions come from the matrix rather than from size, so the pixel array matches
        // whatever the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The row-major index y*width+x matches the stride width passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
