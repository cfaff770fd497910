/*
 * Checks two audio codec round trips on a 300 Hz sine sampled at 8 kHz. In the first, AudioLibC
 * turns each 160-sample frame into 20 bytes and back. In the second, ConversionLib's AAC encoder
 * writes ADTS frames, and DecodeAACLib decodes them to interleaved stereo one call late. Both
 * tests judge the result with snr and leave out the first frame.
 */
package com.solrinor.mediaAudio;

import com.solrinor.capture.audio.ConversionLib;
import com.solrinor.mediaAudio.aac.DecodeAACLib;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AudioCodecTest {

    /**
     * A sine of amplitude 8000 at 300 Hz; at rate 8000 one period spans about 26.7 samples.
     */
    private static short tone(int i, int rate) {
        return (short) (8000 * Math.sin(2 * Math.PI * 300 * i / rate));
    }

    /** Signal-to-noise ratio in dB of out against in, from sample from on. */
    private static double snr(short[] in, short[] out, int from) {
        double s = 0, n = 0;
        for (int i = from; i < in.length; i++) {
            s += in[i] * (double) in[i];
            n += (in[i] - out[i]) * (double) (in[i] - out[i]);
        }
        return 10 * Math.log10(s / n);
    }

    @Test
    public void pcmFramesAre20BytesFor160SamplesAndKeepATone() {
        AudioLibC codec = new AudioLibC();
        codec.init();
        short[] in = new short[160 * 25], out = new short[in.length], frameOut = new short[160];
        for (int i = 0; i < in.length; i++) {
            in[i] = tone(i, 8000);
        }
        byte[] frame = new byte[1024];
        for (int f = 0; f < 25; f++) {
            // 160 samples of 16 bits come out as 20 bytes, which is one bit per sample.
            assertEquals(20, codec.encode(in, f * 160, frame, 160));
            assertEquals(160, codec.decode(frame, frameOut, 160));
            System.arraycopy(frameOut, 0, out, f * 160, 160);
        }
        // The first frame is left out of the comparison, and only 10 dB is required.
        assertTrue(snr(in, out, 160) > 10);
    }

    @Test
    public void aacFramesFromTheEncoderDecodeToStereoOneFrameLater() {
        ConversionLib encoder = new ConversionLib();
        long[] info = new long[2];
        // The arguments are 8000 Hz and one channel; info[0] must come back as 1024, so each call
        // below takes 1024 samples, which is 2048 bytes.
        encoder.AACEncoderOpen1(8000, 1, info);
        assertEquals(1024, info[0]);
        DecodeAACLib decoder = new DecodeAACLib();
        short[] in = new short[1024 * 6], left = new short[in.length], right = new short[in.length];
        byte[] pcm = new byte[2048], aac = new byte[1024], out = new byte[10240];
        for (int f = 0; f < 6; f++) {
            for (int i = 0; i < 1024; i++) {
                in[f * 1024 + i] = tone(f * 1024 + i, 8000);
                // Each sample is written little-endian, low byte first.
                pcm[2 * i] = (byte) in[f * 1024 + i];
                pcm[2 * i + 1] = (byte) (in[f * 1024 + i] >> 8);
            }
            int len = encoder.AACEncoderstart(pcm, 2048, aac);
            // The first 12 bits of an ADTS header are the syncword 0xFFF.
            assertEquals(0xFFF, (aac[0] & 0xff) << 4 | (aac[1] & 0xff) >> 4);
            // ADTS frame length is 13 bits spread over bytes 3 to 5, and it must equal the
            // encoder's returned length.
            assertEquals(len, (aac[3] & 3) << 11 | (aac[4] & 0xff) << 3 | (aac[5] & 0xff) >> 5);
            if (f == 0) {
                // The decoder is set up once, from the first frame.
                decoder.faadInit(aac, len);
            }
            // 4096 bytes is 1024 samples times 2 channels times 2 bytes.
            assertEquals(4096, decoder.faadDecode(aac, len, out));
            // Call f returns frame f-1, so the first call's output is dropped and the sixth
            // frame's output never arrives.
            for (int i = 0; f > 0 && i < 1024; i++) {
                // The low byte is masked, while the high byte's sign carries through the shift;
                // the bytes alternate left, right.
                left[(f - 1) * 1024 + i] = (short) ((out[4 * i] & 0xff) | out[4 * i + 1] << 8);
                right[(f - 1) * 1024 + i] = (short) ((out[4 * i + 2] & 0xff) | out[4 * i + 3] << 8);
            }
        }
        short[] played = java.util.Arrays.copyOf(in, 1024 * 5);
        assertTrue(snr(played, java.util.Arrays.copyOf(left, 1024 * 5), 1024) > 40);
        // The mono input must come out identical on both channels.
        assertEquals(java.util.Arrays.toString(left), java.util.Arrays.toString(right));
    }
}
