package com.solrinor.capture.audio;

import net.sourceforge.jaad.aac.huffman.Huffman;
import net.sourceforge.jaad.aac.syntax.ICSInfo;

/**
 * PCM 转 AAC：每次 1024 个 16 位小端单声道采样，输出一帧带 ADTS 头的 AAC-LC。
 * A plain encoder: sine-window long blocks only, one quantiser step per frame chosen to fit the
 * bit budget, bands with nothing left coded as zero, the rest with the escape codebook. The
 * Huffman and band tables are the standard ones, taken from JAAD.
 */
public class ConversionLib {
	private static final int[] RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
	private static final int FRAME_BITS = 3072;
	private static final int[] ESC_LEN = new int[289], ESC_CODE = new int[289];
	private static int SF0_LEN, SF0_CODE;

	static {
		for (int[] row : Huffman.HCB11) {
			ESC_LEN[row[2] * 17 + row[3]] = row[0];
			ESC_CODE[row[2] * 17 + row[3]] = row[1];
		}
		for (int[] row : Huffman.HCB_SF) {
			if (row[2] == 60) {
				SF0_LEN = row[0];
				SF0_CODE = row[1];
			}
		}
	}

	private int rateIndex;
	private int[] swb;
	private int bands;
	private double[] window;
	private short[] prev;
	private final double[] spec = new double[1024];
	private final int[] quant = new int[1024];

	/** handleOut gets the input samples per call and the largest output frame, like faac. */
	public void AACEncoderOpen1(int sampleRate, int channels, long[] handleOut) {
		rateIndex = 11;
		for (int i = 0; i < RATES.length; i++) {
			if (RATES[i] == sampleRate) {
				rateIndex = i;
			}
		}
		swb = ICSInfo.SWB_OFFSET_LONG_WINDOW[rateIndex];
		bands = ICSInfo.SWB_LONG_WINDOW_COUNT[rateIndex];
		window = new double[2048];
		for (int n = 0; n < 2048; n++) {
			window[n] = Math.sin(Math.PI / 2048 * (n + 0.5));
		}
		prev = new short[1024];
		handleOut[0] = 1024;
		handleOut[1] = 768;
	}

	/** @return bytes of the ADTS frame written to out. */
	public int AACEncoderstart(byte[] pcm, int len, byte[] out) {
		short[] cur = new short[1024];
		for (int i = 0; i < len / 2 && i < 1024; i++) {
			cur[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		mdct(cur);
		prev = cur;
		int gain = 0;
		for (int lo = 0, hi = 255; lo <= hi; ) {// smallest step whose frame fits
			int mid = (lo + hi) / 2;
			if (quantise(mid) && write(null, mid) <= FRAME_BITS) {
				gain = mid;
				hi = mid - 1;
			} else {
				lo = mid + 1;
			}
		}
		quantise(gain);
		Bits bits = new Bits(out);
		int size = (write(null, gain) + 7) / 8 + 7;
		bits.put(0xFFF, 12);
		bits.put(1, 4);// MPEG-4, layer 0, no CRC
		bits.put(1, 2);// AAC LC
		bits.put(rateIndex, 4);
		bits.put(1, 4);// private bit 0, one channel
		bits.put(0, 4);
		bits.put(size, 13);
		bits.put(0x7FF, 11);
		bits.put(0, 2);
		write(bits, gain);
		return size;
	}

	public void AACEncoderClose1() {
		prev = null;
	}

	private void mdct(short[] cur) {
		double[] z = new double[2048];
		for (int n = 0; n < 2048; n++) {
			z[n] = window[n] * (n < 1024 ? prev[n] : cur[n - 1024]);
		}
		for (int k = 0; k < 1024; k++) {// cos(w (n + 512.5)) by rotation, n = 0..2047
			double w = 2 * Math.PI / 2048 * (k + 0.5), cw = Math.cos(w), sw = Math.sin(w);
			double c = Math.cos(w * 512.5), si = Math.sin(w * 512.5), s = 0;
			for (int n = 0; n < 2048; n++) {
				s += z[n] * c;
				double t = c * cw - si * sw;
				si = si * cw + c * sw;
				c = t;
			}
			spec[k] = 2 * s;
		}
	}

	private boolean quantise(int gain) {
		double step = Math.pow(2, (gain - 100) / 4.0);
		for (int k = 0; k < 1024; k++) {
			int q = (int) (Math.pow(Math.abs(spec[k]) / step, 0.75) + 0.4054);
			if (q > 8191) {
				return false;
			}
			quant[k] = spec[k] < 0 ? -q : q;
		}
		return true;
	}

	/** Writes the raw data block (or only counts it when bits is null). @return its length in bits. */
	private int write(Bits bits, int gain) {
		boolean[] used = new boolean[bands];
		int maxSfb = 0;
		for (int b = 0; b < bands; b++) {
			for (int k = swb[b]; k < swb[b + 1]; k++) {
				used[b] |= quant[k] != 0;
			}
			if (used[b]) {
				maxSfb = b + 1;
			}
		}
		Bits o = bits != null ? bits : new Bits(null);
		o.put(0, 3);// single channel element
		o.put(0, 4);
		o.put(gain, 8);
		o.put(0, 4);// ics_info: long window, sine shape
		o.put(maxSfb, 6);
		o.put(0, 1);
		for (int b = 0; b < maxSfb; ) {
			int end = b;
			while (end < maxSfb && used[end] == used[b]) {
				end++;
			}
			o.put(used[b] ? 11 : 0, 4);
			int n = end - b;
			for (; n >= 31; n -= 31) {
				o.put(31, 5);
			}
			o.put(n, 5);
			b = end;
		}
		for (int b = 0; b < maxSfb; b++) {
			if (used[b]) {
				o.put(SF0_CODE, SF0_LEN);
			}
		}
		o.put(0, 3);// no pulse, TNS or gain control
		for (int b = 0; b < maxSfb; b++) {
			for (int k = swb[b]; used[b] && k < swb[b + 1]; k += 2) {
				int y = Math.abs(quant[k]), z = Math.abs(quant[k + 1]);
				int i = Math.min(y, 16) * 17 + Math.min(z, 16);
				o.put(ESC_CODE[i], ESC_LEN[i]);
				if (y != 0) {
					o.put(quant[k] < 0 ? 1 : 0, 1);
				}
				if (z != 0) {
					o.put(quant[k + 1] < 0 ? 1 : 0, 1);
				}
				escape(o, y);
				escape(o, z);
			}
		}
		o.put(7, 3);// end
		return o.count;
	}

	private static void escape(Bits o, int v) {
		if (v < 16) {
			return;
		}
		int n = 31 - Integer.numberOfLeadingZeros(v);
		for (int i = 4; i < n; i++) {
			o.put(1, 1);
		}
		o.put(0, 1);
		o.put(v - (1 << n), n);
	}

	private static class Bits {
		final byte[] buf;
		int count;

		Bits(byte[] buf) {
			this.buf = buf;
		}

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--, count++) {
				if (buf == null) {
					continue;
				}
				int bit = (value >> i) & 1;
				if ((count & 7) == 0) {
					buf[count >> 3] = 0;
				}
				buf[count >> 3] |= bit << (7 - (count & 7));
			}
		}
	}
}
