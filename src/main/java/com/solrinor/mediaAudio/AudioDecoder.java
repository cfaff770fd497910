/*
 * Converts PCM samples to compressed packets and back through the AudioLibC codec, which is
 * initialized once in the constructor. Both directions share one instance-level scratch buffer of
 * encoder_packagesize bytes.
 */
package com.solrinor.mediaAudio;

import com.solrinor.log.Log;

public class AudioDecoder {
	// 编码大小
	public static int encoder_packagesize = 1024;
	private String TAG = this.getClass().getSimpleName();
	private AudioLibC speex;
	private byte[] processedData;

	public AudioDecoder() {
		speex = new AudioLibC();
		speex.init();
		processedData = new byte[encoder_packagesize];
	}
	/**
	 * 编码
	 */
	public byte[] encoder(short[] lin) {
		byte[] buffer = null;
		// The result is the encoded byte count. The output is trimmed to exactly that many bytes,
		// or null is returned when the count is zero or less.
		int result = speex.encode(lin, 0, processedData, lin.length);
		if (result > 0) {
			buffer = new byte[result];
			System.arraycopy(processedData, 0, buffer, 0, result);
		}
		return buffer;
	}

	/**
	 * 解码
	 */
	public short[] decoder(byte[] encData) {
		// Input longer than the scratch buffer is rejected with null so that it cannot overflow
		// the copy below.
		if (encData.length > encoder_packagesize) {
			Log.e(TAG, "音频数据太长了！");
			return null;
		}
		short[] buffer = null;
		// 320 >> 1 gives room for 160 decoded samples per call.
		short[] lin = new short[320 >> 1];
		System.arraycopy(encData, 0, processedData, 0, encData.length);
		int offset = 0;
		int result = speex.decode(processedData,lin, lin.length);
		if (result > 0) {
			buffer = new short[result];
			System.arraycopy(lin, offset, buffer, 0, result);
		}
		return buffer;
	}
}
