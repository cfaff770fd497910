/*
 * Pairs a UDTServerSocket with a UDP_util whose threads start in the constructor. sendPacket
 * either sends a datagram once directly or queues it under a key for retries. stop_udp stops the
 * helper threads and closes the UDT sockets; stop_udp_util stops only the threads.
 */
package com.solrinor.network.udt;

import android.os.Handler;

import com.solrinor.bean.VideoWallBean;
import com.solrinor.log.Log;

public class UDT_NatPenetrate {
	private String TAG = UDT_NatPenetrate.class.getSimpleName();
	UDTServerSocket udtServerSocket = null;
	
	UDP_util udp_util;
	byte[] buffer = new byte[1500];
	Handler handler;

	public UDT_NatPenetrate(Handler handler, UDTServerSocket udtServerSocket, VideoWallBean videoWallBean) {
		Log.i(TAG, "初始化UDT_NatPenetrate!");
		this.udtServerSocket = udtServerSocket;
		this.handler = handler;
		udp_util = new UDP_util(handler, udtServerSocket, videoWallBean);
	}


	public void sendPacket(MyUDTPacket packet) {
		// A single direct send with no retries; the key is not used on this path.
		sendPacket(null, packet, false);
	}

	public void sendPacket(String key, MyUDTPacket packet, boolean isUDP_util) {
		if (isUDP_util) {
			udp_util.send(key, packet);
		} else {
			try {
				udtServerSocket.sendTo(packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止UDP服务器,防止多通道发生
	 */
	public void stop_udp() {
		try {
			if (udp_util != null) {
				udp_util.stop_udp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (udtServerSocket != null) {
			Log.e(TAG, "UDPServer已关闭=======================================================");
			udtServerSocket.closeListen();
		}
	}

	/**
	 * Leaves the UDT sockets open, so a connection accepted after punching keeps working.
	 */
	public void stop_udp_util() {
		if (udp_util != null) {
			udp_util.stop_udp();
		}

	}

}
