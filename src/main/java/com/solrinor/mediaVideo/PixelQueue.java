/*
 * Bounded FIFO of decoded frames, capped at 30; putting a thirty-first frame drops the oldest one
 * first. After adding a frame, it notifies the activity's render_Lock outside the list lock, which
 * wakes one waiting thread. getVideoFrame returns null when the queue is empty.
 */
package com.solrinor.mediaVideo;

import com.solrinor.activity.camera.MediaActivity;

import java.util.LinkedList;

/**
 * 解码后待显示的帧队列。满了丢最旧的一帧；每放入一帧就唤醒等在render_Lock上的DrawImage。
 */
public class PixelQueue {
	private static final int QUEUE_MAXLEN = 30;
	private final LinkedList<VideoFrame> frames = new LinkedList<VideoFrame>();
	private final Object lock = new Object();

	public Object getLock() {
		return lock;
	}

	public void putVideoFrame(VideoFrame frame, MediaActivity activity) {
		synchronized (frames) {
			if (frames.size() >= QUEUE_MAXLEN) {
				frames.removeFirst();
			}
			frames.addLast(frame);
		}
		synchronized (activity.render_Lock) {
			activity.render_Lock.notify();
		}
	}

	public VideoFrame getVideoFrame() {
		synchronized (frames) {
			return frames.pollFirst();
		}
	}

	public int size() {
		synchronized (frames) {
			return frames.size();
		}
	}

	public void stop() {
		clearCache();
	}

	public void clearCache() {
		synchronized (frames) {
			frames.clear();
		}
	}
}
