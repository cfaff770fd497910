/*
 * Decodes the StandInVideo stream with VideoLib into W×H RGB565 pixels and checks two things.
 * First, the square has moved between frame 0 and frame 7. Second, decoding to YUV planes and then
 * drawing them with DisplayYUV gives exactly the bytes of the RGB path. decoderFed prepares each
 * decoder with the two parameter sets before any frame is decoded.
 */
package com.solrinor.mediaVideo;

import com.solrinor.stubs.StandInVideo;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VideoLibTest {
    private static final int W = StandInVideo.WIDTH, H = StandInVideo.HEIGHT;

    /** Parameter sets go in alone, as ControlUDPSocket feeds them, and give no picture. */
    private static VideoLib decoderFed(StandInVideo video) {
        VideoLib lib = new VideoLib();
        lib.InitDecoder(W, H);
        for (byte[] ps : new byte[][] { video.sps, video.pps }) {
            byte[] nal = new byte[ps.length + 4];
            // Builds the 4-byte start code 0 0 0 1 ahead of the parameter set; the other three
            // bytes are zero by default.
            nal[3] = 1;
            System.arraycopy(ps, 0, nal, 4, ps.length);
            assertEquals(0, lib.DecoderNal(nal, nal.length, new byte[W * H * 2]));
        }
        return lib;
    }

    private static int rgb565(byte[] px, int x, int y) {
        // Two bytes per pixel, low byte first; bits 11 to 15 hold red and bits 0 to 4 hold blue.
        return (px[(y * W + x) * 2] & 0xff) | (px[(y * W + x) * 2 + 1] & 0xff) << 8;
    }

    @Test
    public void decodesTheStandInStreamIntoAMovingPicture() {
        StandInVideo video = StandInVideo.get();
        VideoLib lib = decoderFed(video);
        byte[] first = null, px = new byte[W * H * 2];
        for (int f = 0; f < 8; f++) {
            byte[] au = video.frames.get(f);
            // Every access unit yields a whole picture of W*H*2 bytes.
            assertEquals(W * H * 2, lib.DecoderNal(au, au.length, px));
            if (f == 0) {
                first = px.clone();
            }
        }
        int[] sq = StandInVideo.square(7);
        // The centre of the square's position in frame 7.
        int cx = sq[0] + StandInVideo.SQUARE / 2, cy = sq[1] + StandInVideo.SQUARE / 2;
        int now = rgb565(px, cx, cy), before = rgb565(first, cx, cy);
        // Red must be above 24 of 31 and blue below 8.
        assertTrue("orange square: red high, blue low", (now >> 11) > 24 && (now & 0x1f) < 8);
        assertTrue("gradient there in frame 0: blue above red", (before & 0x1f) > (before >> 11));
    }

    @Test
    public void yuvPathAndDisplayYuvDrawTheSamePixelsAsTheRgbPath() {
        StandInVideo video = StandInVideo.get();
        byte[] au = video.frames.get(0), rgb = new byte[W * H * 2], shown = new byte[W * H * 2];
        // The 4:2:0 planes: u and v are each a quarter of y.
        byte[] y = new byte[W * H], u = new byte[W * H / 4], v = new byte[W * H / 4];
        decoderFed(video).DecoderNal(au, au.length, rgb);
        // Each path gets its own freshly fed decoder, so both start from the same state.
        assertEquals(1, decoderFed(video).DecoderNalYUV(au, au.length, y, u, v));
        VideoLib display = new VideoLib();
        display.InitDecoder(W, H);
        // Drawing needs only InitDecoder; no parameter sets are fed.
        display.DisplayYUV(shown, y, u, v);
        assertArrayEquals(rgb, shown);
    }
}
