/*
 * Collects the packets of one frame index into slots by subIndex, reports when the frame is
 * complete, and joins the packets into one byte array. The decoded Y, U, V and pixel arrays are
 * stored alongside. The frame's index, packet count, key-frame flag and timestamp all come from
 * the first packet it receives.
 */
package com.solrinor.mediaVideo;

import java.io.ByteArrayOutputStream;

/**
 * 一个视频帧：由同一frameIndex的若干网络包(DataBean2)按subIndex拼成，解码后再带上像素数据。
 */
public class VideoFrame {
	private int frameIndex;
	private int packageSize;
	private boolean bIFrame;
	private long timeStamp;
	private boolean isEmpty = true;
	private byte[][] packets;
	private int received = 0;

	private byte[] Ydata;
	private byte[] Udata;
	private byte[] Vdata;
	private byte[] PixelData;

	/**
	 * 0：包已放入本帧；小于0：包比本帧旧，应试前一帧；大于0：包比本帧新，应在本帧后新建一帧。
	 * 空帧接受第一个包并取其帧信息。
	 */
	public synchronized int tryInsertData(DataBean2 bean, int frameIndex) {
		if (isEmpty) {
			isEmpty = false;
			this.frameIndex = frameIndex;
			this.packageSize = bean.getPackageSize();
			this.bIFrame = bean.isbIFrame();
			this.timeStamp = bean.getTimeStamp();
			packets = new byte[packageSize][];
		}
		// The index passed in decides the match, not anything in the bean. An empty frame has just
		// taken that index, so its first packet always goes in.
		if (frameIndex != this.frameIndex) {
			return frameIndex < this.frameIndex ? -1 : 1;
		}
		int sub = bean.getSubIndex();
		// Duplicates are ignored and counted once. Example: packageSize 3 with subIndexes 0, 2, 0,
		// 1 gives received 3 and isComplete true. subIndex must lie between 0 and packageSize - 1.
		if (packets[sub] == null) {
			packets[sub] = bean.getData();
			received++;
		}
		return 0;
	}

	public synchronized boolean isComplete() {
		return !isEmpty && received == packageSize;
	}

	public int haveChildFrame() {
		return received;
	}

	/** 按subIndex顺序拼接的整帧数据（Annex-B） */
	public synchronized byte[] getData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : packets) {
			if (p != null)
				out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** 显示完后释放网络包数据，解码后的像素保留给截图 */
	public synchronized void clearRes() {
		// received is kept, so isComplete does not change, but getData now returns an empty array.
		packets = new byte[0][];
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public boolean getbIFrame() {
		return bIFrame;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public byte[] getYdata() {
		return Ydata;
	}

	public void setYdata(byte[] ydata) {
		Ydata = ydata;
	}

	public byte[] getUdata() {
		return Udata;
	}

	public void setUdata(byte[] udata) {
		Udata = udata;
	}

	public byte[] getVdata() {
		return Vdata;
	}

	public void setVdata(byte[] vdata) {
		Vdata = vdata;
	}

	public byte[] getPixelData() {
		return PixelData;
	}

	public void setPixelData(byte[] pixelData) {
		PixelData = pixelData;
	}
}
