/*
 * Stateless singleton, created eagerly when the class loads and reached through getInstance.
 */
package com.solrinor.mediaVideo;

/**
 * 音视频共用的时间戳对象（单例）。
 */
public class TimeStamp {
	private static final TimeStamp instance = new TimeStamp();

	private TimeStamp() {
	}

	public static TimeStamp getInstance() {
		return instance;
	}
}
