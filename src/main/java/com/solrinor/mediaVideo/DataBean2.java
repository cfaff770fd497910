/*
 * Turns one received network packet into a header-plus-payload bean that DataQueue groups into
 * VideoFrame objects. A static flag, computed once from the user's version string, picks between
 * two header layouts. Multi-byte header fields are little-endian. The payload always starts at
 * byte 25, and its length comes from bytes 1–2.
 */
package com.solrinor.mediaVideo;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Log;
import com.solrinor.utils.HeadParses;
import com.solrinor.utils.VersionComparison;

public class DataBean2 {
	private static String TAG = "DataBean2";
	static String version;// 先判断后期版本和老版本的标识
	static boolean versionOk = false;// 只作比较用.决定包头的解析方式
	private byte[] data = null;
	private int dataIndex;
	private int frameIndex;
	private int subIndex;
	private int packageSize;
	private long timeStamp;
	private byte flag;
	private boolean bIFrame;
	
	static{
		// Runs once when the class loads, so the header layout stays fixed even if the stored
		// version changes later.
		version = UserInfoBean.getInstance().getVersion();
		versionOk = VersionComparison.checkVersion("1.1", version);
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public static DataBean2 parseFromByte(byte[] data){
		if(data==null){
			return null;
		}
		try {
			
			// A 16-bit length with its high bit set comes out negative. Negative values and values
			// over 1500 take the throw below, which the catch turns into a null return.
			short len = bytesToShort(data, 1);
			if (len < 0 || len > 1500) {
				Log.e(TAG, "错误包的Len=====");
				throw new RuntimeException("错误包！！！！！！！");
			}
			byte flag = data[3];
			int frameIndex = bytesToInt(data, 5);
			int subIndex = 0;
			// In the newer layout the sub-index is the signed byte 4, so a byte of 0x80 or higher
			// yields a negative sub-index.
			if(versionOk == true){
				subIndex = data[4];
			}
			int packageSize = 0;
			int dataIndex = bytesToInt(data, 9);
			// Read as a signed int and then widened, so a timestamp with bit 31 set becomes a
			// negative long.
			long timeStamp = bytesToInt(data, 13);
			if(versionOk!=true){// 由于以前的包头有两个字节不用的，所以先在这变一下，到setFlag的时候再用
				packageSize = HeadParses.bytesToShort(data, 17);
				subIndex = HeadParses.bytesToShort(data, 19);
			}
			DataBean2 bean = new DataBean2();
			// In the newer layout setFlag ignores this packageSize and derives it from the flag
			// byte instead.
			bean.setFlag(flag, packageSize);
			bean.setDataIndex(dataIndex);
			bean.setFrameIndex(frameIndex);
			bean.setSubIndex(subIndex);
			bean.setTimeStamp(timeStamp);
			byte[] buf = new byte[len];
			// If the packet is shorter than 25 + len, arraycopy throws and the caller gets null.
			System.arraycopy(data, 25, buf, 0, len);
			bean.setData(buf);
			return bean;
		} catch (Exception e) {
			Log.e(TAG, "parseFromByte err-->" + e.toString());
			return null;
		}
	}

	public static short bytesToShort(byte[] bt, int offset) {
		short lenth = 0;
		// bt[offset] is the low byte. For example, bytes 0x10, 0x02 give 0x0210 = 528. A result
		// above 32767 wraps to negative when cast to short.
		lenth = (short) ((bt[offset] & 0xff) | (bt[offset + 1] & 0xff) << 8);
		return lenth;
	}

	public static int bytesToInt(byte[] bt, int offset) {
		int len = 0;
		// Four bytes with the lowest first. For example, 01 00 00 00 gives 1, and FF FF FF FF
		// gives -1.
		len = (bt[offset] & 0xff) | (bt[offset + 1] & 0xff) << 8
				| (bt[offset + 2] & 0xff) << 16 | (bt[offset + 3] & 0xff) << 24;
		return len;
	}
	
	public int getDataIndex() {
		return dataIndex;
	}
	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}
	public int getFrameIndex() {
		return frameIndex;
	}
	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}
	public int getSubIndex() {
		return subIndex;
	}
	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}
	public void setFlag(byte flag, int packageSize){
		String version =UserInfoBean.getInstance().getVersion();
		// Bit 0 clear marks an I-frame in both layouts. bIFrame is only ever set to true here,
		// never cleared. The newer layout takes packageSize from the top six bits: flag 0x0D gives
		// 13 >> 2 = 3, and bit 0 is set, so it is not an I-frame.
		if (versionOk == true) {
			if((flag & 1) == 0){
				setbIFrame(true);
			}
			// 本身是一个byte，但由于byte没有无符号的，小端格式转大端时候，byte自动变为了int，所以要变回byte进行无符号转换
			this.setPackageSize( (flag & 0xff) >> 2);
		}else{
			if((flag & 1) == 0){
				setbIFrame(true);
			}
			this.setPackageSize(packageSize);
		}
	}
	public int getPackageSize() {
		return packageSize;
	}
	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public boolean isbIFrame() {
		return bIFrame;
	}
	public void setbIFrame(boolean bIFrame) {
		this.bIFrame = bIFrame;
	}
}
