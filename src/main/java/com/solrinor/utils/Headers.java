/*
 * Builds outgoing packet headers from one shared instance holding a one-byte TCP flag and
 * fixed-size char fields for a user flag, a sid and an extension. getInstance(Object) creates the
 * instance and fills those fields through initHeaderInfo; getInstance() later returns it and
 * throws if no init has happened yet. getBytes frames a map as JSON behind a 16-byte header, and
 * the two getBytesUDP overloads fill a 32-byte UDP header, in that order.
 */
package com.solrinor.utils;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class Headers {
	private String TAG = getClass().getSimpleName();
	/** tcp包头：标志byte(1)，偏移4处为包体长度byte(4)，偏移16起为json数据 **/

	/** 扩展字段 **/
	char[] other = new char[20];
	/** 用户标志 **/
	char[] flag = new char[8];
	/** TCP包头的标志 **/
	byte tcpflag = 0;
	/** sid标志 **/
	char[] sid = new char[20];
	
	private static boolean isInit = false;
	private static Headers instance;
	
	private Headers(){}
	
	/**
	 * Dereferences instance, so it must run after an instance exists, as getInstance(Object)
	 * arranges. The binary string parses to a TCP flag of 2.
	 */
	public static void initHeaderInfo(){
		isInit = true;
		instance.setFlag("device");// 用户标示
		instance.setTcpFlag((byte)Integer.parseInt("00000010", 2));
		instance.setOther("extend");
		instance.setSid("2342355443443");//用户ID
	}
	
	public static Headers getInstance(){
		if(instance == null){
			if(!isInit){
				throw new RuntimeException("header is not init!!!!");
			}
			instance = new Headers();
		}
		return instance;
	}
	
	public static Headers getInstance(Object obj) {
		if (instance == null) {
			instance = new Headers();
			if(!isInit){
				initHeaderInfo();
			}
		}
		return instance;
	}

	/**
	 * 将要发送的数据拼装成可以TCP发送的数据包格式
	 */
	private byte[] getBytes(Map<String, String> map) {
		// Example: the map {a=b} becomes {"a":"b"}, 9 bytes, giving a 25-byte packet with bytes
		// 4-7 set to 09 00 00 00 and bytes 1-3 and 8-15 left zero.
		String mapJson = new JSONObject(map).toString();
		byte[] data = new byte[16 + mapJson.getBytes().length];// 包头+包体
		data[0] = tcpflag;// 包头
		int jsonlen = mapJson.getBytes().length;// 获取包体的字节长度
		byte[] temp = toByte4(jsonlen);// 把包体的长度转化为字节数组
		Log.e(TAG, "jsonLen==" + jsonlen);
		System.arraycopy(temp, 0, data, 4, 4);// 把包体长度放到包头的指定位置
		System.arraycopy(mapJson.getBytes(), 0, data, 16, mapJson.getBytes().length);// 把包体放置到指定的位置
		Log.e(TAG, "TCP包内容：" + new String(data));
		return data;
	}

	/**
	 * udp数据包头数组
	 */
	public byte[] getBytesUDP(int sequence) {
		// Flag bytes go from offset 0, the sequence to 8-11 little-endian, and sid bytes from 12.
		// The sid ends within byte 31 only if its 20 chars encode to one byte each; a longer
		// encoding runs past the array and throws.
		byte[] bytesUDP = new byte[32];// 32长度
		System.arraycopy( new String(flag).getBytes(),0, bytesUDP, 0, new String(flag).getBytes().length);
		
		byte[] temp = toByte4((long)sequence);// 数据包序列号
		System.arraycopy(temp, 0, bytesUDP, 8, 4);
		
		System.arraycopy(new String(sid).getBytes(), 0, bytesUDP, 12, new String(sid).getBytes().length);
		System.out.println("flag="+new String(flag)+",sid="+new String(sid));
		return bytesUDP;
	}
	
	/**
	 * Writes the total at 16-17, the piece index at 18-19 and the low 32 bits of timestamp at
	 * 20-23, all inside the sid area. It must therefore run after getBytesUDP(int), or the sid
	 * copy overwrites these fields. It always returns true.
	 */
	public boolean getBytesUDP(byte[] bytesUDP, int totalpacket,int pieceof,long timestamp) {
		byte[] temp = null;
		temp = toByte2(totalpacket);
		System.arraycopy(temp, 0, bytesUDP, 16, 2);
		temp = null;
		temp = toByte2(pieceof);
		System.arraycopy(temp, 0, bytesUDP, 18, 2);
		temp = null;
		temp = toByte4(timestamp);
		System.arraycopy(temp, 0, bytesUDP, 20, 4);
		System.out.println("flag="+new String(flag)+",sid="+new String(sid));
		return true;
	}

	/**
	 * 把int转化成字节数组
	 */
	public static void intToBytes(byte[] buff, long src, int offset) {
		buff[offset + 0] = (byte) ((src >> 0) & 0xFF);
		buff[offset + 1] = (byte) ((src >> 8) & 0xFF);
		buff[offset + 2] = (byte) ((src >> 16) & 0xFF);
		buff[offset + 3] = (byte) ((src >> 24) & 0xFF);
	}

	/**
	 * 把short转化成字节数组
	 */
	public static void shortToBytes(byte[] buff, int src, int offset) {
		buff[offset + 0] = (byte) ((src >> 0) & 0xFF);
		buff[offset + 1] = (byte) ((src >> 8) & 0xFF);
	}

	/**
	 * Each setter copies into a fixed array (other 20, flag 8, sid 20 chars). A longer string
	 * throws, and a shorter one leaves the later chars of any earlier value in place.
	 */
	public void setOther(String other) {
		char[] othr = other.toCharArray();
		System.arraycopy(othr, 0, this.other, 0,
				othr.length);
	}

	public void setFlag(String flag) {
		char[] Flag = flag.toCharArray();
		System.arraycopy(Flag, 0, this.flag, 0,
				Flag.length);// copy字符串到数组
	}

	public void setTcpFlag(byte tcpflag) {
		this.tcpflag = tcpflag;
	}
	
	public void setSid(String sid){
		char[] Sid = sid.toCharArray();
		System.arraycopy(Sid, 0, this.sid, 0, Sid.length);
	}
	
	/**
	 * Appends ",hex" for each index from s up to but not including l, skipping indexes of 1500 and
	 * above; for example, bytes 0x0A and 0xFF give ",a,ff".
	 */
	public static String printBuffer(byte[] b, int s, int l) {
		String img = "";
		for (int x = s; x < l; x++) {
			if (x < 1500)
				img += ("," + Integer.toHexString(b[x] & 0xFF));
		}
		return img;
	}
	
	private static byte[] toByte2(int src) {
		byte[] buff = new byte[2];
		buff[0] = (byte) ((src >> 0) & 0xFF);
		buff[1] = (byte) ((src >> 8) & 0xFF);
		return buff;
	}

	private static byte[] toByte4(long src) {
		byte[] buff = new byte[4];
		buff[0] = (byte) ((src >> 0) & 0xFF);
		buff[1] = (byte) ((src >> 8) & 0xFF);
		buff[2] = (byte) ((src >> 16) & 0xFF);
		buff[3] = (byte) ((src >> 24) & 0xFF);
		return buff;
	}

}
