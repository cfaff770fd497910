package com.solrinor.stubs;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the camera's video encoder. The stand-in camera's picture: an orange square circling over a blue gradient, encoded once per
 * JVM by JCodec as one loop (an IDR frame, then P-frames). Parameter sets are kept apart, as the
 * camera sends them in its connect reply; each frame is Annex-B with 4-byte start codes.
 */
public final class StandInVideo {
    public static final int WIDTH = 320, HEIGHT = 240, FRAMES = 30, SQUARE = 64;
    private static StandInVideo instance;

    public byte[] sps, pps;
    public final List<byte[]> frames = new ArrayList<>();

    public static synchronized StandInVideo get() {
        if (instance == null) {
            instance = new StandInVideo();
        }
        return instance;
    }

    /** Top-left corner of the square in frame f. */
    public static int[] square(int f) {
        double a = 2 * Math.PI * f / FRAMES;
        return new int[] { (int) (WIDTH / 2 - SQUARE / 2 + 100 * Math.cos(a)), (int) (HEIGHT / 2 - SQUARE / 2 + 70 * Math.sin(a)) };
    }

    private StandInVideo() {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(FRAMES);
        Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
        for (int f = 0; f < FRAMES; f++) {
            draw(pic, square(f));
            ByteBuffer au = encoder.encodeFrame(pic, ByteBuffer.allocate(WIDTH * HEIGHT * 3)).getData();
            ByteBuffer out = ByteBuffer.allocate(au.remaining() + 64);
            for (ByteBuffer nal; (nal = H264Utils.nextNALUnit(au)) != null; ) {
                byte[] b = new byte[nal.remaining()];
                nal.get(b);
                int type = b[0] & 0x1f;
                if (type == 7) {
                    sps = b;
                } else if (type == 8) {
                    pps = b;
                } else {
                    out.putInt(1).put(b);
                }
            }
            frames.add(java.util.Arrays.copyOf(out.array(), out.position()));
        }
    }

    // JCodec samples are value - 128.
    private static void draw(Picture pic, int[] sq) {
        byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
        for (int r = 0; r < HEIGHT; r++) {
            for (int c = 0; c < WIDTH; c++) {
                boolean in = c >= sq[0] && c < sq[0] + SQUARE && r >= sq[1] && r < sq[1] + SQUARE;
                y[r * WIDTH + c] = (byte) ((in ? 152 : 40 + 70 * c / WIDTH) - 128);
                if (r % 2 == 0 && c % 2 == 0) {
                    int i = r / 2 * (WIDTH / 2) + c / 2;
                    u[i] = (byte) ((in ? 49 : 160) - 128);
                    v[i] = (byte) ((in ? 188 : 110) - 128);
                }
            }
        }
    }
}
