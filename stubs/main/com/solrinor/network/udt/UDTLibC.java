package com.solrinor.network.udt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the UDP/UDT native library (not served for these machines): UDP sockets on
 * loopback, and on each a UDT-like byte stream, reliable and in order, carried in datagrams of
 * its own kinds (connect, accept, data with a sequence number, ack, close) beside the hole-punch
 * messages. Each datagram of data waits for its ack and is sent again until it comes (stop and
 * wait). A reader thread per UDP socket hands stream datagrams to the UDT side and the others to
 * UdpRecvfrom. Descriptors are small numbers; -1 is an error, told by getErrorMessage(key).
 */
public class UDTLibC {
	private static final byte CONNECT = (byte) 0xD0, ACCEPT = (byte) 0xD1, DATA = (byte) 0xD2, ACK = (byte) 0xD3, CLOSE = (byte) 0xD4;
	private static final int CHUNK = 1400, RETRIES = 50, ACK_WAIT = 100;
	private static final AtomicInteger nextFd = new AtomicInteger(3);
	private static final Map<Integer, Object> fds = new ConcurrentHashMap<>();
	private static final Map<Integer, String> errors = new ConcurrentHashMap<>();

	/** A UDP socket and what its reader thread has received. */
	private static class Udp {
		DatagramSocket socket;
		final BlockingQueue<DatagramPacket> datagrams = new LinkedBlockingQueue<>();
		final BlockingQueue<DatagramPacket> connects = new LinkedBlockingQueue<>();
		final Map<SocketAddress, Conn> conns = new ConcurrentHashMap<>();

		void start() {
			Thread reader = new Thread(() -> {
				while (!socket.isClosed()) {
					DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
					try {
						socket.receive(p);
					} catch (IOException e) {
						break;
					}
					byte kind = p.getLength() > 0 ? p.getData()[0] : 0;
					Conn conn = conns.get(p.getSocketAddress());
					if (kind == CONNECT) {
						connects.add(p);
					} else if (kind >= ACCEPT && kind <= CLOSE) {
						if (conn != null) {
							conn.receive(p);
						}
					} else {
						datagrams.add(p);
					}
				}
			}, "udt-reader");
			reader.setDaemon(true);
			reader.start();
		}
	}

	/** A UDT socket: bound to a UDP socket, listening, or one end of a stream. */
	private static class Conn {
		Udp udp;
		SocketAddress peer;
		Conn listener;
		volatile int timeout;
		volatile boolean closed;
		int sendSeq, recvSeq;
		final Object ackLock = new Object();
		int acked = -1;
		final BlockingQueue<byte[]> accepted = new LinkedBlockingQueue<>();
		final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
		byte[] chunk = new byte[0];
		int chunkPos;

		void receive(DatagramPacket p) {
			byte[] d = Arrays.copyOf(p.getData(), p.getLength());
			if (d[0] == ACCEPT) {
				accepted.add(d);
			} else if (d[0] == ACK) {
				synchronized (ackLock) {
					acked = Math.max(acked, ByteBuffer.wrap(d, 1, 4).getInt());
					ackLock.notifyAll();
				}
			} else if (d[0] == DATA) {
				int seq = ByteBuffer.wrap(d, 1, 4).getInt();
				if (seq == recvSeq) {
					recvSeq++;
					chunks.add(Arrays.copyOfRange(d, 5, d.length));
				}
				if (seq < recvSeq) {
					send(ByteBuffer.allocate(5).put(ACK).putInt(seq).array());
				}
			} else if (d[0] == CLOSE) {
				closed = true;
				chunks.add(new byte[0]);
			}
		}

		boolean send(byte[] d) {
			try {
				udp.socket.send(new DatagramPacket(d, d.length, peer));
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		int readTimeout() {
			return listener != null ? listener.timeout : timeout;
		}
	}

	private static <T> T get(int fd, Class<T> type) {
		Object o = fds.get(fd);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	private static int fail(int key, String message) {
		errors.put(key, message);
		return -1;
	}

	private static int register(Object o) {
		int fd = nextFd.getAndIncrement();
		fds.put(fd, o);
		return fd;
	}

	public int UdpCreatSocket(int key) {
		return register(new Udp());
	}

	/** Binds on the loopback address at port, or at a free port when that one is taken. */
	public int UdpBind(int fd, String port, int key) {
		Udp udp = get(fd, Udp.class);
		if (udp == null) {
			return fail(key, "no UDP socket " + fd);
		}
		try {
			try {
				udp.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port)));
			} catch (IOException e) {
				udp.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			}
		} catch (IOException e) {
			return fail(key, e.toString());
		}
		udp.start();
		return 0;
	}

	/** The local port of a bound UDP socket. */
	public int UdpPort(int fd, int key) {
		Udp udp = get(fd, Udp.class);
		return udp == null || udp.socket == null ? fail(key, "no UDP socket " + fd) : udp.socket.getLocalPort();
	}

	public int UdpSendto(int fd, byte[] data, int len, String ip, String port, int key) {
		Udp udp = get(fd, Udp.class);
		if (udp == null || udp.socket == null) {
			return fail(key, "no UDP socket " + fd);
		}
		try {
			udp.socket.send(new DatagramPacket(data, len, new InetSocketAddress(ip, Integer.parseInt(port.trim()))));
			return len;
		} catch (Exception e) {
			return fail(key, e.toString());
		}
	}

	/** Blocks for the next datagram; its source goes into ip (16 bytes) and port (5 bytes) as text. */
	public int UdpRecvfrom(int fd, byte[] buf, int len, byte[] ip, byte[] port, int key) {
		Udp udp = get(fd, Udp.class);
		if (udp == null || udp.socket == null) {
			return fail(key, "no UDP socket " + fd);
		}
		try {
			DatagramPacket p = udp.datagrams.take();
			int n = Math.min(len, p.getLength());
			System.arraycopy(p.getData(), 0, buf, 0, n);
			text(p.getAddress().getHostAddress(), ip);
			text(String.valueOf(p.getPort()), port);
			return n;
		} catch (InterruptedException e) {
			return fail(key, "interrupted");
		}
	}

	private static void text(String value, byte[] into) {
		Arrays.fill(into, (byte) 0);
		byte[] b = value.getBytes();
		System.arraycopy(b, 0, into, 0, Math.min(b.length, into.length));
	}

	public int UdtCreatSocket(int key) {
		return register(new Conn());
	}

	public int UdtBindUdp(int udt, int udpFd, int key) {
		Conn conn = get(udt, Conn.class);
		Udp udp = get(udpFd, Udp.class);
		if (conn == null || udp == null) {
			return fail(key, "no socket " + udt + "/" + udpFd);
		}
		conn.udp = udp;
		return 0;
	}

	public int UdtListen(int udt, int key) {
		Conn conn = get(udt, Conn.class);
		return conn == null || conn.udp == null ? fail(key, "not bound: " + udt) : 0;
	}

	/** Waits for a peer's connect on the listening socket's UDP socket; a new descriptor for the stream. */
	public int UdtAccept(int udt, String ip, String port, int key) {
		Conn listener = get(udt, Conn.class);
		if (listener == null || listener.udp == null) {
			return fail(key, "not listening: " + udt);
		}
		try {
			while (!listener.closed) {
				DatagramPacket p = listener.udp.connects.poll(200, TimeUnit.MILLISECONDS);
				if (p == null) {
					continue;
				}
				Conn conn = listener.udp.conns.get(p.getSocketAddress());
				if (conn == null) {
					conn = new Conn();
					conn.udp = listener.udp;
					conn.peer = p.getSocketAddress();
					conn.listener = listener;
					listener.udp.conns.put(conn.peer, conn);
					conn.send(new byte[] { ACCEPT });
					return register(conn);
				}
				conn.send(new byte[] { ACCEPT });
			}
		} catch (InterruptedException e) {
			// closed
		}
		return fail(key, "accept failed");
	}

	/** Connects to a listening peer (the camera's side of a stream); a descriptor for the stream. */
	public int UdtConnect(int udt, String ip, String port, int key) {
		Conn conn = get(udt, Conn.class);
		if (conn == null || conn.udp == null) {
			return fail(key, "not bound: " + udt);
		}
		conn.peer = new InetSocketAddress(ip, Integer.parseInt(port));
		conn.udp.conns.put(conn.peer, conn);
		try {
			for (int i = 0; i < RETRIES; i++) {
				conn.send(new byte[] { CONNECT });
				if (conn.accepted.poll(ACK_WAIT, TimeUnit.MILLISECONDS) != null) {
					return udt;
				}
			}
		} catch (InterruptedException e) {
			// given up
		}
		conn.udp.conns.remove(conn.peer);
		return fail(key, "no answer from " + ip + ":" + port);
	}

	/** Reads exactly len bytes of the stream; -1 when closed or when the read timeout passes. */
	public int UdtRecv(int fd, byte[] buf, int len, int key) {
		Conn conn = get(fd, Conn.class);
		if (conn == null || conn.peer == null) {
			return fail(key, "no stream " + fd);
		}
		int got = 0;
		try {
			while (got < len) {
				if (conn.chunkPos == conn.chunk.length) {
					int timeout = conn.readTimeout();
					byte[] next = timeout > 0 ? conn.chunks.poll(timeout, TimeUnit.MILLISECONDS) : conn.chunks.take();
					if (next == null || next.length == 0) {
						return fail(key, next == null ? "read timed out" : "closed by the peer");
					}
					conn.chunk = next;
					conn.chunkPos = 0;
				}
				int n = Math.min(len - got, conn.chunk.length - conn.chunkPos);
				System.arraycopy(conn.chunk, conn.chunkPos, buf, got, n);
				conn.chunkPos += n;
				got += n;
			}
		} catch (InterruptedException e) {
			return fail(key, "interrupted");
		}
		return got;
	}

	/** Sends len bytes, each datagram of data once its ack has come; -1 when the peer stops answering. */
	public int UdtSend(int fd, byte[] buf, int len, int key) {
		Conn conn = get(fd, Conn.class);
		if (conn == null || conn.peer == null || conn.closed) {
			return fail(key, "no stream " + fd);
		}
		synchronized (conn) {
			for (int off = 0; off < len; off += CHUNK) {
				int n = Math.min(CHUNK, len - off);
				int seq = conn.sendSeq++;
				byte[] d = ByteBuffer.allocate(5 + n).put(DATA).putInt(seq).put(buf, off, n).array();
				boolean acked = false;
				for (int i = 0; i < RETRIES && !acked && !conn.closed; i++) {
					conn.send(d);
					synchronized (conn.ackLock) {
						if (conn.acked < seq) {
							try {
								conn.ackLock.wait(ACK_WAIT);
							} catch (InterruptedException e) {
								return fail(key, "interrupted");
							}
						}
						acked = conn.acked >= seq;
					}
				}
				if (!acked) {
					return fail(key, "no ack from the peer");
				}
			}
		}
		return len;
	}

	public int UdtCloseSocket(int fd, int key) {
		Object o = fds.remove(fd);
		if (!(o instanceof Conn)) {
			return fail(key, "no socket " + fd);
		}
		Conn conn = (Conn) o;
		conn.closed = true;
		conn.chunks.add(new byte[0]);
		if (conn.peer != null) {
			conn.send(new byte[] { CLOSE });
			conn.udp.conns.remove(conn.peer);
		} else if (conn.udp != null && conn.udp.socket != null) {
			// a listening socket owns the UDP socket it was bound to
			conn.udp.socket.close();
		}
		return 0;
	}

	/** Read timeout (ms) of the streams this socket has accepted, or of this stream; 0 waits for ever. */
	public int setSoTimeout(int udt, int timeout, int key) {
		Conn conn = get(udt, Conn.class);
		if (conn == null) {
			return fail(key, "no socket " + udt);
		}
		conn.timeout = timeout;
		return 0;
	}

	public String getErrorMessage(int key) {
		return errors.getOrDefault(key, "");
	}
}
