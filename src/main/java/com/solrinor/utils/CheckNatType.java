/*
 * Classifies the network path using two probe servers whose addresses callers set in the static
 * fields first. checkNatType opens a UDP socket that it shares with probe through a static field.
 * It queries the first server and compares the reply with the local address, and only then queries
 * the second. CheckTcp separately tests a TCP connect to the first server, and closeRec closes the
 * shared socket.
 */
package com.solrinor.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Collections;

/**
 * 网络类型检测。两台检测服务器(first/second)收到UDP探测包后回复看到的来源地址"ip:port"。
 * NAT类型：0 UDP不通，1 无NAT，2 锥形NAT（两台服务器看到同一映射），3 对称NAT。
 */
public class CheckNatType {
	/**
	 * These fields must be set before checkNatType or CheckTcp is called.
	 */
	public static String firstIP;
	public static int firstTcpPort;
	public static int firstUdpPort;
	public static String secondIP;
	public static int secondUdpPort;

	/**
	 * The timeout is in milliseconds and applies to each UDP receive and to the TCP connect.
	 */
	private static final int TIMEOUT = 2000;
	private static DatagramSocket udpSocket;

	/** 本机IP：优先取WiFi地址，否则取第一个非回环IPv4地址 */
	public static String getLocalIP(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
			}
			// The fallback, used for example on mobile data, takes the first non-loopback IPv4
			// address in the order the system lists them.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int checkNatType(Context context) {
		try {
			// Each call opens a new socket and replaces the static one, and both probes use its
			// single local port, which makes their replies comparable.
			udpSocket = new DatagramSocket();
			udpSocket.setSoTimeout(TIMEOUT);
			String first = probe(firstIP, firstUdpPort);
			if (first == null) {
				return 0;
			}
			// If the server saw this host's own address and port, no translation took place.
			if (first.equals(getLocalIP(context) + ":" + udpSocket.getLocalPort())) {
				return 1;
			}
			String second = probe(secondIP, secondUdpPort);
			// The same mapping at both servers means one mapping per local port (2); a different
			// mapping, or no reply from the second server (null), gives 3.
			return first.equals(second) ? 2 : 3;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures such as being unable to open the socket are reported as 0.
			return 0;
		}
	}

	private static String probe(String ip, int port) {
		try {
			byte[] data = new byte[] { 1 };
			// The payload is a single byte whose content is not checked here.
			udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
			DatagramPacket reply = new DatagramPacket(new byte[64], 64);
			udpSocket.receive(reply);
			// The reply buffer holds up to 64 bytes for the ip:port text, and trim drops padding
			// or line ends; any error, including a receive timeout, makes probe return null.
			return new String(reply.getData(), 0, reply.getLength()).trim();
		} catch (Exception e) {
			return null;
		}
	}

	/** TCP是否能连上检测服务器：1 能，0 不能 */
	public static int CheckTcp() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(firstIP, firstTcpPort), TIMEOUT);
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	public static void closeRec() {
		if (udpSocket != null) {
			// Nulling the field makes a later closeRec do nothing, and closing from another thread
			// makes a blocked receive throw, which probe turns into null.
			udpSocket.close();
			udpSocket = null;
		}
	}
}
