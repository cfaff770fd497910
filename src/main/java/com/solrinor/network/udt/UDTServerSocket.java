/*
 * Wraps native UDTLibC calls behind socket-style methods, passing this instance's random key on
 * every call. The constructor creates a UDP socket and binds it to a random local port; sendTo and
 * receive carry the raw datagrams over it. listen() builds a UDT socket on that same UDP socket,
 * and accept() yields the connection id that read, write and closeListen use. The calls must
 * therefore come in the order construct, listen, accept, then read and write.
 */
package com.solrinor.network.udt;

import com.solrinor.log.Log;
import com.solrinor.network.Communicat;

/**
 * 模拟UDTServerSocket
 * 
 */
public class UDTServerSocket {
	String TAG = UDTServerSocket.class.getSimpleName();
	UDTLibC udtLibC = null;
	private int udtsocketId;
	private int key = 0;
	private int udpsockfd;
	private int connfd;
	private byte[] source_ip = new byte[16];
	private byte[] source_port = new byte[5];
	private Communicat communicat;

	public UDTServerSocket(Communicat communicat) {
		this.communicat = communicat;
		// Math.random() is below 1, so the key falls in 10000000..99999998.
		key = 10000000 + (int) (Math.random() * 89999999);
		udtLibC = new UDTLibC();
		udpsockfd = udtLibC.UdpCreatSocket(key);
		Log.i(TAG, "创建Socket成功！");
		// Local port in 4000..63999; the bind result is not checked.
		int myPortInt = 4000 + (int) (Math.random() * 60000);
		udtLibC.UdpBind(udpsockfd, myPortInt + "", key);
	}

	/**
	 * UDT监听
	 */
	public void listen() {
		udtsocketId = udtLibC.UdtCreatSocket(key);
		if (-1 == udtsocketId) {
			throw new RuntimeException("UdtCreatSocket is fail！");
		}

		// The UDT socket is attached to the UDP socket from the constructor, so it listens on that
		// same local port.
		if (-1 == udtLibC.UdtBindUdp(udtsocketId, udpsockfd, key)) {
			throw new RuntimeException("UdtBindUdp is fail！");
		}

		int ResultInt = udtLibC.UdtListen(udtsocketId, key);
		Log.w(TAG, "ListenMyPort Result==" + ResultInt);
		if (ResultInt == -1) {
			throw new RuntimeException("ListenMyPort is fail！");
		}
	}

	/**
	 * 接受连接
	 */
	public void accept() {
		// Must follow listen(); the id stored here is used by read, write and closeListen.
		connfd = udtLibC.UdtAccept(udtsocketId, "", "", key);
		// Udp穿透的ip和port没做！！！
		Log.i("TAG", "ip=" + "" + ",port=" + "");
		if (connfd == -1) {
			throw new RuntimeException("accept fail!");
		}
	}

	/**
	 * 接收数据
	 * 
	 * @param buf
	 * @param off
	 * @param len
	 * @return
	 */
	public int read(byte[] buf, int off, int len) {
		// Receives into a scratch buffer of len bytes, copies it into buf starting at off and adds
		// the received count to communicat.
		byte[] tempBuf = new byte[len];

		// 调用C++接收数据
		int temp = udtLibC.UdtRecv(connfd, tempBuf, len, key);
		if (temp == -1) {
			throw new RuntimeException("UDT read error! msg==" + udtLibC.getErrorMessage(key));
		}
		// 将C接收的数据拷贝给buf
		System.arraycopy(tempBuf, 0, buf, off, len);
		// 记录传输字节数 (the clip download has no Communicat)
		if (communicat != null)
			communicat.receiveByteCount += temp;
		return temp;
	}

	public int read(byte[] buf, int len) {
		// Receives straight into buf from index 0, with no byte counting.
		int temp = udtLibC.UdtRecv(connfd, buf, len, key);
		if (temp == -1) {
			throw new RuntimeException("UDT read error! msg==" + udtLibC.getErrorMessage(key));
		}
		return temp;
	}

	/**
	 * 发送数据
	 * 
	 * @param buf
	 * @param len
	 */
	public void write(byte[] buf, int len) {
		int temp = udtLibC.UdtSend(connfd, buf, len, key);
		// Any negative result from UdtSend throws with the native error text.
		if (temp < 0) {
			throw new RuntimeException("UDT write error! msg==" + udtLibC.getErrorMessage(key));
		}
	}

	public void write(byte[] buf) {
		int temp = buf.length;
		write(buf, temp);
	}

	public void closeListen() {
		if (udtLibC != null) {
			udtLibC.UdtCloseSocket(connfd, key);
			udtLibC.UdtCloseSocket(udtsocketId, key);
		}
	}

	/**
	 * 發送UDP數據
	 * 
	 * @param myUDTPacket
	 * @return
	 */
	public int sendTo(MyUDTPacket myUDTPacket) {
		int temp = udtLibC.UdpSendto(udpsockfd, myUDTPacket.getData(), myUDTPacket.getDataLength(), myUDTPacket.getDestinationIp(),
				myUDTPacket.getDestinationPort() + "", key);
		return temp;
	}

	public void receive(MyUDTPacket myUDTPacket) {
		// The packet's current data length is used as capacity. The native call fills source_ip
		// and source_port as text, and the code then trims and parses them.
		int temp = udtLibC.UdpRecvfrom(udpsockfd, myUDTPacket.getData(), myUDTPacket.getDataLength(), source_ip, source_port, key);
		Log.i(TAG, "receive len==" + temp);
		if (temp == -1) {
			throw new RuntimeException("UDP receive error! msg==" + udtLibC.getErrorMessage(key));
		}
		// 记录接收长度和来源地址
		myUDTPacket.setDataLength(temp);
		myUDTPacket.setSource_ip(new String(source_ip).trim());
		try {
			// If the port text does not parse, the packet keeps whatever port it held before.
			int source_port2 = Integer.parseInt(new String(source_port).trim());
			myUDTPacket.setSource_port(source_port2);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置超时
	 * 
	 * @param timeout
	 */
	public void setSoTimeout(int timeout) {
		// Applies to the UDT socket id, so it only has effect after listen().
		udtLibC.setSoTimeout(udtsocketId, timeout, key);
	}

}
