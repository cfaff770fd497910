package com.solrinor.network.udt;

/**
 * UDP/UDT本地库的接口。本构建没有UDT库：每个调用都返回-1（失败），
 * 打洞(dowhat 4)因此失败，由ControlUDPSocket的5秒定时器转去中转服务器。
 */
public class UDTLibC {
	private static final String ERROR = "UDT library is not available";

	public int UdpCreatSocket(int key) {
		return -1;
	}

	public int UdpBind(int fd, String port, int key) {
		return -1;
	}

	public int UdpSendto(int fd, byte[] data, int len, String ip, String port, int key) {
		return -1;
	}

	public int UdpRecvfrom(int fd, byte[] buf, int len, byte[] ip, byte[] port, int key) {
		return -1;
	}

	public int UdtCreatSocket(int key) {
		return -1;
	}

	public int UdtBindUdp(int udt, int udpFd, int key) {
		return -1;
	}

	public int UdtListen(int udt, int key) {
		return -1;
	}

	public int UdtAccept(int udt, String ip, String port, int key) {
		return -1;
	}

	public int UdtRecv(int conn, byte[] buf, int len, int key) {
		return -1;
	}

	public int UdtSend(int conn, byte[] buf, int len, int key) {
		return -1;
	}

	public int UdtCloseSocket(int fd, int key) {
		return -1;
	}

	public int setSoTimeout(int udt, int timeout, int key) {
		return -1;
	}

	public String getErrorMessage(int key) {
		return ERROR;
	}
}
