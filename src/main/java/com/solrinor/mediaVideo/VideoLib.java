package com.solrinor.mediaVideo;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * H.264 解码：Annex-B 输入（先 SPS、PPS，再整帧），输出 RGB565（小端，行优先）或 I420。
 * Decoding is done by JCodec; each instance keeps its own decoder state.
 */
public class VideoLib {
	private H264Decoder decoder;
	private byte[][] buffer;
	private int width;
	private int height;

	public void InitDecoder(int width, int height) {
		this.width = width;
		this.height = height;
		decoder = new H264Decoder();
		int w16 = (width + 15) & ~15, h16 = (height + 15) & ~15;
		buffer = new byte[][] { new byte[w16 * h16], new byte[w16 * h16 / 4], new byte[w16 * h16 / 4] };
	}

	/** @return RGB565 bytes written, 0 when no picture came out (SPS, PPS, or an error). */
	public int DecoderNal(byte[] in, int len, byte[] outRgb565) {
		Picture pic = decode(in, len);
		if (pic == null) {
			return 0;
		}
		toRgb565(outRgb565, pic.getPlaneData(0), pic.getPlaneData(1), pic.getPlaneData(2), pic.getWidth(), -128);
		return width * height * 2;
	}

	/** @return 1 when a picture was written to y, u, v (I420, unsigned), 0 otherwise. */
	public int DecoderNalYUV(byte[] in, int len, byte[] y, byte[] u, byte[] v) {
		Picture pic = decode(in, len);
		if (pic == null) {
			return 0;
		}
		copyPlane(pic.getPlaneData(0), pic.getWidth(), y, width, height);
		copyPlane(pic.getPlaneData(1), pic.getWidth() / 2, u, width / 2, height / 2);
		copyPlane(pic.getPlaneData(2), pic.getWidth() / 2, v, width / 2, height / 2);
		return 1;
	}

	/** I420 (unsigned) to RGB565 at the size given to InitDecoder. */
	public void DisplayYUV(byte[] outRgb565, byte[] y, byte[] u, byte[] v) {
		toRgb565(outRgb565, y, u, v, width, 0);
	}

	public void UninitDecoder() {
		decoder = null;
	}

	private Picture decode(byte[] in, int len) {
		if (decoder == null) {
			return null;
		}
		try {
			return decoder.decodeFrame(ByteBuffer.wrap(in, 0, len), buffer);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	// JCodec keeps samples as value - 128.
	private void copyPlane(byte[] src, int srcStride, byte[] dst, int w, int h) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				dst[row * w + col] = (byte) (src[row * srcStride + col] + 128);
			}
		}
	}

	// BT.601 video range; bias is -128 for JCodec planes, 0 for unsigned ones.
	private void toRgb565(byte[] out, byte[] y, byte[] u, byte[] v, int stride, int bias) {
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int c = 298 * (((y[row * stride + col] - bias) & 0xff) - 16);
				int ci = (row / 2) * (stride / 2) + col / 2;
				int d = ((u[ci] - bias) & 0xff) - 128;
				int e = ((v[ci] - bias) & 0xff) - 128;
				int r = clamp((c + 409 * e + 128) >> 8);
				int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((c + 516 * d + 128) >> 8);
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (row * width + col) * 2;
				out[o] = (byte) px;
				out[o + 1] = (byte) (px >> 8);
			}
		}
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}
}
