/*
 * Holds a byte buffer and how much of it is used, plus either a destination for sending or the
 * sender's address for received data.
 */
package com.solrinor.network.udt;

/**
 * UDP数据包：发送时带目标地址，接收时由UDTServerSocket填入长度和来源地址。
 */
public class MyUDTPacket {
	private byte[] data;
	/**
	 * This counts the valid bytes in data: the whole array for a send packet, or the caller's
	 * length for a receive packet until setDataLength changes it.
	 */
	private int dataLength;
	private String destinationIp;
	private int destinationPort;
	private String source_ip;
	private int source_port;

	/** 发送包 */
	public MyUDTPacket(byte[] data, String ip, int port) {
		// The array is kept, not copied, so later changes by the caller show up in the packet.
		this.data = data;
		this.dataLength = data.length;
		this.destinationIp = ip;
		this.destinationPort = port;
	}

	/** 接收包 */
	public MyUDTPacket(byte[] buf, int length) {
		// The source address and port stay null and 0 until their setters fill them.
		this.data = buf;
		this.dataLength = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public String getDestinationIp() {
		return destinationIp;
	}

	public int getDestinationPort() {
		return destinationPort;
	}

	public String getSource_ip() {
		return source_ip;
	}

	public void setSource_ip(String source_ip) {
		this.source_ip = source_ip;
	}

	public int getSource_port() {
		return source_port;
	}

	public void setSource_port(int source_port) {
		this.source_port = source_port;
	}
}
