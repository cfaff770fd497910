/*
 * Keeps one decoder session in DecodeAACLib: the first decode call hands its data to faadInit and
 * decodes nothing, and every later call decodes into the caller's PCM buffer. close ends the
 * session.
 */
package com.solrinor.mediaAudio.aac;

import android.util.Log;

public class DecodeAAC {
	private String TAG = DecodeAAC.class.getSimpleName();
	private boolean isFaadInit = false;
	DecodeAACLib decodeAACLib = new DecodeAACLib();
	
	public DecodeAAC() {
	}
	
	/**
	 * 第一次调用只做初始化，返回-1
	 * @param audioData aac裸数据，
	 * @param size aac裸数据的长度
	 * @param pcmData 解码后的数据放在这个数组
	 * @return 返回解码后的pcm数据的长度
	 */
	public int decode(byte[] audioData, int size, byte[] pcmData) {
		// 解码后pcm数据的大小
		int decSize = -1;
		if(isFaadInit==false) {
			// 调用解码库的faadinit方法进行初始化
			decodeAACLib.faadInit(audioData, size);
			// Because this flag is set unconditionally, the packet passed on the first call is
			// only used for initialization and never produces PCM output.
			isFaadInit = true;
			Log.i(TAG, "faad initial succ!!!");
		} else {
			// 实际调用faad库内的faadDecode进行解码
			decSize = decodeAACLib.faadDecode(audioData, size, pcmData);
			Log.i(TAG, "faad decode succ! Return the pcmData of length is :"+decSize);
		}
		return decSize;
	}
	
	/**
	 * 关闭解码器
	 */
	public void close(){
		// The field is assigned at construction, so this check only matters if something sets it
		// to null later.
		if(decodeAACLib != null) {
			decodeAACLib.faadClose();
		}
	}
}
