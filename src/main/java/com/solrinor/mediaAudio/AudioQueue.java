/*
 * Bounded FIFO of raw audio packets. A producer calls putData, and a consumer waits on getLock()
 * and then drains packets with getDataBean. Each packet holds a length field at offset 1, a
 * sequence number at 3, a timestamp at 7 and the payload starting at 11.
 */
package com.solrinor.mediaAudio;

import com.solrinor.activity.camera.MediaActivity;
import com.solrinor.log.Log;
import com.solrinor.mediaVideo.MyQueue;
import com.solrinor.utils.HeadParses;

import java.util.concurrent.ArrayBlockingQueue;

public class AudioQueue implements MyQueue {
	private String TAG = this.getClass().getSimpleName();
	private ArrayBlockingQueue<byte[]> myQueue = null;
	private AudioQueue instance;
	private final Object lock = new Object();

	public AudioQueue() {
		// Capacity is 90 packets. putData drops any packet that arrives when the queue is full.
		myQueue = new ArrayBlockingQueue<byte[]>(90);
	}

	@Override
	public Object getLock() {
		return lock;
	}

	@Override
	public void clearCache() {
		if (myQueue != null) {
			myQueue.clear();
		}
	}

	public void stop() {
		instance = null;
		if (myQueue != null) {
			myQueue.clear();
		}
	}

	@Override
	public boolean checkAvaliableFrame(MediaActivity context) {
		if (myQueue.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the next queued packet (length, sequence number, timestamp, payload).
	 */
	public AudioDataBean getDataBean() {
		byte[] tmpData = myQueue.poll();
		if (tmpData == null) {
			return null;
		}
		try {
			int len = HeadParses.bytesToShort(tmpData, 1);
			// A negative length marks a bad packet. Its sequence number and timestamp are logged,
			// and the exception thrown is caught below, so the packet is discarded and null
			// returned.
			if (len < 0) {
				Log.e(TAG, "\u9519\u8bef\u5305\u7684\u5e8f\u5217\u53f7=====" + HeadParses.bytesToInt(tmpData, 3));
				Log.e(TAG, "\u9519\u8bef\u5305\u7684\u65f6\u95f4\u6233=====" + HeadParses.bytesToInt(tmpData, 7));
				throw new RuntimeException("\u9519\u8bef\u5305\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			}
			AudioDataBean dataBean = new AudioDataBean();
			byte[] data = new byte[len];
			// If len is larger than the bytes after offset 11, this copy throws; that is also
			// caught and yields null.
			System.arraycopy(tmpData, 11, data, 0, len);
			dataBean.setData(data);
			dataBean.setSequenceNumber(HeadParses.bytesToInt(tmpData, 3));
			dataBean.setTimeStamp(HeadParses.bytesToInt(tmpData, 7));
			return dataBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean putData(byte[] data, MediaActivity context) {
		try {
			if (myQueue != null) {
				// add throws IllegalStateException when the queue is full. The packet is then only
				// logged, yet true is still returned.
				myQueue.add(data);
				synchronized (lock) {
					// The lock's monitor must be held to call notify, which wakes one consumer
					// waiting on getLock().
					lock.notify();
				}
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, TAG + "\u961f\u5217\u6ee1\u4e86\uff01\uff01\uff01\uff01");
		}
		return true;
	}

}
