/*
 * Tells whether a camera with a given serial is on the local network, using one broadcast query
 * and a short wait for replies. Each call opens its own socket and closes it in finally, so calls
 * share no state.
 */
package com.solrinor.ethBind;

import android.goscam.smartconn.DeviceLocalInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * 局域网设备检测：向广播地址发一个GosGet查询(UDP 8628)，等待设备的回应(103)，
 * 序列号与sid相同即认为设备在本局域网内。广播地址取系统属性solrinor.lan.broadcast，端口取solrinor.lan.port。
 */
public class LanDevDetectLib {
	private static final int SND_PORT = 8628;
	private static final int GOSGET = 102;
	private static final int RESPONDGOSGET = 103;
	private static final int PACKET_SIZE = 1088;
	private static final int WAIT_MS = 300;

	public boolean lanDevCheck(String sid) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// The 300 ms timeout bounds each receive. If nothing arrives in time, receive throws,
			// the catch swallows the exception and the method returns false.
			socket.setSoTimeout(WAIT_MS);
			DeviceLocalInfo query = new DeviceLocalInfo();
			query.setCmd(GOSGET);
			query.setPacketFlag("GosGet");
			byte[] out = query.toByteBuffer().array();
			InetAddress addr = InetAddress.getByName(System.getProperty("solrinor.lan.broadcast", "255.255.255.255"));
			socket.send(new DatagramPacket(out, out.length, addr, Integer.getInteger("solrinor.lan.port", SND_PORT)));
			long end = System.currentTimeMillis() + WAIT_MS;
			while (System.currentTimeMillis() < end) {
				DatagramPacket in = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
				socket.receive(in);
				// Only full 1088-byte replies are parsed and shorter datagrams are skipped. The
				// loop stops once 300 ms have passed since sending.
				if (in.getLength() != PACKET_SIZE)
					continue;
				DeviceLocalInfo reply = new DeviceLocalInfo(ByteBuffer.wrap(in.getData()));
				// A reply counts only when it is the GosGet answer and its serial equals sid
				// exactly.
				if (reply.getCmd() == RESPONDGOSGET && reply.getCamSerial().equals(sid))
					return true;
			}
		} catch (Exception e) {
			// 超时或网络不可用：不在局域网内
		} finally {
			if (socket != null)
				socket.close();
		}
		return false;
	}
}
