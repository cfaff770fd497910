/*
 * Plain holder filled through setters with a payload, a sequence number and a timestamp. Only the
 * data and the timestamp can be read back.
 */
package com.solrinor.mediaAudio;

/**
 * 一个音频网络包解析后的内容：序列号、时间戳和负载。
 */
public class AudioDataBean {
	private byte[] data;
	private int sequenceNumber;
	private long timeStamp;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
