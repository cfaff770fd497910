/*
 * Bridges to a native library that fills an int array with tone frequencies for one of three
 * module types from SSID and password bytes, a code and a lock flag, and returns how many entries
 * it used. It also reports each type's sample rate, amplitude and tone duration. The SoundWaveType
 * constants match the values OutAudio branches on.
 */
package com.solrinor.voice;

public class VoiseStruct {
	
	// V3S
	public static final int SoundWaveType_V3S = 0;
	// Goke1
	public static final int SoundWaveType_Goke1 = 1;
	// Goke2
	public static final int SoundWaveType_Goke2 = 2;
	// V3S Goke1
	public static final int SoundWaveType_V3S_Goke1 = 3;
	// V3S Goke2
	public static final int SoundWaveType_V3S_Goke2 = 4;
	// Goke1 Goke2
	public static final int SoundWaveType_Goke1_Goke2 = 5;
	// V3S Goke1 Goke2
	public static final int SoundWaveType_V3S_Goke1_Goke2 = 6;
	public VoiseStruct(){
	}
	/**
	 * 生成声波数组 V3S
	 */
	public native int getVoiseStructV3s(byte[] ssidText , int ssidText_len , byte[] ssidPassword , int ssidPassword_len , short ssidCode , int closeLock , int[] outCode , int outCodeLen);
	/**
	 * 生成声波数组  goke1
	 */
	public native int getVoiseStructGoke1(byte[] ssidText , int ssidText_len , byte[] ssidPassword , int ssidPassword_len , short ssidCode , int closeLock , int[] outCode , int outCodeLen);
	/**
	 * 生成声波数组  goke2
	 */
	public native int getVoiseStructGoke2(byte[] ssidText , int ssidText_len , byte[] ssidPassword , int ssidPassword_len , short ssidCode , int closeLock , int[] outCode , int outCodeLen);
	/**
	 *  类型  0 V3S 1 goke1 2 goke2
	 */
	public native int getAudioSample(int type);
	
	public native int getAmplitude(int type);
	
	public native int getFreqDuration(int type);
	
	static{
		// Loads the native library once, when the class is first initialised; if the library
		// cannot be loaded, Java raises UnsatisfiedLinkError.
		System.loadLibrary("voisestruct");
	}

}
