package com.solrinor.mediaAudio;

/**
 * 对讲/监听的 20 字节帧编解码：每帧 160 个 16 位采样（8 kHz 下 20 ms）编成 20 字节，即每采样 1 位。
 * The codec is adaptive delta modulation (Jayant): each bit says whether the signal is above the
 * running estimate; a repeated bit widens the step, a changed one narrows it. Encoder and decoder
 * keep their own state across frames, as the stream needs.
 */
public class AudioLibC {
	private static final int STEP_MIN = 16;
	private static final int STEP_MAX = 8000;
	private final int[] enc = new int[3];// estimate, step, last bit
	private final int[] dec = new int[3];

	public void init() {
		reset(enc);
		reset(dec);
	}

	/** @return bytes written: one bit per sample, so 160 samples give 20 bytes. */
	public int encode(short[] pcm, int off, byte[] out, int nSamples) {
		int bytes = (nSamples + 7) / 8;
		for (int i = 0; i < bytes; i++) {
			out[i] = 0;
		}
		for (int i = 0; i < nSamples; i++) {
			int bit = pcm[off + i] >= enc[0] ? 1 : 0;
			if (bit == 1) {
				out[i >> 3] |= 0x80 >> (i & 7);
			}
			step(enc, bit);
		}
		return bytes;
	}

	/** Decodes outLen samples from the start of in (outLen / 8 bytes). @return samples written. */
	public int decode(byte[] in, short[] out, int outLen) {
		for (int i = 0; i < outLen; i++) {
			out[i] = (short) step(dec, (in[i >> 3] >> (7 - (i & 7))) & 1);
		}
		return outLen;
	}

	private static void reset(int[] s) {
		s[0] = 0;
		s[1] = STEP_MIN;
		s[2] = 0;
	}

	private static int step(int[] s, int bit) {
		s[1] = bit == s[2] ? Math.min(s[1] * 6 / 5, STEP_MAX) : Math.max(s[1] * 3 / 4, STEP_MIN);
		s[2] = bit;
		int x = s[0] * 19 / 20 + (bit == 1 ? s[1] : -s[1]);
		s[0] = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, x));
		return s[0];
	}
}
