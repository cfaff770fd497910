/*
 * Contract for incoming data queues: a lock, insertion, a check for an available frame, and
 * clearing.
 */
package com.solrinor.mediaVideo;

import com.solrinor.activity.camera.MediaActivity;

/**
 * 网络数据队列的公共接口（视频DataQueue、音频AudioQueue）。
 */
public interface MyQueue {
	Object getLock();

	boolean putData(byte[] data, MediaActivity context);

	boolean checkAvaliableFrame(MediaActivity context);

	void clearCache();
}
