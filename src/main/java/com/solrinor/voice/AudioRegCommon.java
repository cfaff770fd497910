/*
 * Holds shared tone-codec settings: output sample rate, tone length in milliseconds, peak
 * amplitude, and the BEGIN, END and GAP marker frequencies that OutAudio places around and between
 * data tones; VCodeTable uses space as the step between data frequencies.
 */
package com.solrinor.voice;

public class AudioRegCommon
{
	static final int BEGIN_DECODE = 0X11;
	static final int END_DECODE = 0X12;
	static final int GAP_DECODE = 0X14;
	public static int mDuration = 100;	// 0.1s
	public static int space = 200;
	
	public static int SAMPLE_FREQ = 22050;
	public static int FREQ_GAP = 7000;
	public static int FREQ_BEGIN = 6400;
	public static int FREQ_END = 6600;
	public static int FLY_Y_BITS = 32767;

	//---------------------------------------------
	// 二进制序列中，如果1的个数比0的个数少FC_THREADSHOLD及以上
	// 则解码结果 = 文本 + CRC(二进制-1形式)；
	// 如果相差>=-FC_THREADSHOLD，则解码结果 = 文本 + CRC(二进制)。
	static final float FC_THREADSHOLD = 2;
	
	//---------------------------------------------
	// FFT变换最终结果Fy的有效阈值，经验值；防止被微弱噪音干扰 
	static final float FLY_Y_THREADSHOLD = 10;
	static final int BLOCK_SIZE = 256;
}
