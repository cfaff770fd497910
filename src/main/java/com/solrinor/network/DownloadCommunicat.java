/*
 * Downloads one recorded alarm video from a device over TCP or UDT, picked by a configuration
 * flag, and saves it as a file under a per-user folder. init closes any earlier transport, stores
 * the Handler and slot index, and builds one transport. The TCP path connects, starts a reader
 * thread and sends the download request; the UDT path waits in listenConn for a peer that
 * startNetPenetrate helps reach. Both reader threads parse the same framing, append data chunks
 * through writeDataToSdCard, and post progress (what 65) and completion (what 66) messages tagged
 * with the index. The open file stream and folder are shared state, kept across packets until the
 * final chunk or close.
 */
package com.solrinor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.log.Log;
import com.solrinor.mediaAudio.AudioQueue;
import com.solrinor.mediaVideo.DataQueue;
import com.solrinor.network.udt.MyUDTPacket;
import com.solrinor.network.udt.UDPParser;
import com.solrinor.network.udt.UDTServerSocket;
import com.solrinor.network.udt.UDT_NatPenetrate;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.HeadParses;
import com.solrinor.utils.NetChannelUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownloadCommunicat {

	private final String TAG = DownloadCommunicat.class.getSimpleName();

	public DownloadCommunicat(Context context, DataQueue vedioQueue,
			AudioQueue audioQueue) {
		this.context = context;
		this.vedioQueue = vedioQueue;
		this.audioQueue = audioQueue;
	}

	/**
	 * Returns false only when the TCP socket could not be set up; the UDT path returns true at
	 * once, because its connection is made later in listenConn.
	 */
	public boolean init(Handler handler, int index, int connectTimeout) {
		Log.i(TAG, "初始化传输工具！！！");
		close();
		// Handler and index must be stored before a transport is built, because the TCP
		// constructor already starts the reader thread and the UDT constructor hands the handler
		// to the hole-punching helper.
		this.handler = handler;
		this.index = index;
		if (ConfigInfo.USE_TCP_UDP_d) {
			Log.i(TAG, "采用TCP传输！");
			tcp_Socket = new TCP_Socket(connectTimeout);
			// The TCP constructor swallows every exception and nulls the socket if one was open,
			// so a null or closed socket here is the only sign that setup failed.
			if (tcp_Socket.socket == null || tcp_Socket.socket.isClosed()) {
				return false;
			}
		} else {
			Log.i(TAG, "采用UDT传输！");
			udt_Socket = new UDT_Socket(vedioQueue, audioQueue);
		}
		return true;
	}

	/**
	 * Closes both transports and the file stream, leaving any partial .temp file on disk; clearing
	 * sf makes the next write resolve the folder again from the current user ID.
	 */
	public void close() {
		if (udt_Socket != null) {
			udt_Socket.close();
		}
		if (tcp_Socket != null) {
			tcp_Socket.close();
		}
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			os = null;
		}
		sf = null;
	}

	// ___________________________________________________________TCP传输_____________________________________________________________

	class TCP_Socket {
		boolean canRun = true;
		Socket socket;
		private OutputStream output;
		private InputStream input;
		/**
		 * Both counters start at 1, not 0, so the progress division never divides by zero before
		 * the file-info packet sets the real length.
		 */
		int sumLength = 1;
		int currentLength = 1;
		int currentProgress;
		int lastProgress;

		public TCP_Socket(int connectTimeout) {
			try {
				tcp_init(connectTimeout);
			} catch (IOException e) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (Exception e) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		/**
		 * The read timeout makes a blocked read throw once the link stays silent too long, which
		 * ends the reader thread through its catch block.
		 */
		private void tcp_init(int connectTimeout) throws IOException {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress("" + ConfigInfo.Aim_ip_d, ConfigInfo.Aim_port_d),
					connectTimeout);
			socket.setSoTimeout(ConfigInfo.Media_Link_Timeout_time);
			if (this.socket != null) {
				Log.i(TAG, "关闭旧的socket!!!!!!!!!!!!");
				try {
					if (output != null) {
						output.close();
						output = null;
					}
					if (input != null) {
						input.close();
						input = null;
					}
					this.socket.close();
					this.socket = null;
					SystemClock.sleep(1000);
				} catch (Exception e) {

				}
			}
			canRun = true;
			this.socket = socket;
			output = this.socket.getOutputStream();
			input = this.socket.getInputStream();
			// The reader thread is started before the request is sent.
			receive();

			// Dashes are stripped, so "12-34" becomes "1234"; the same value becomes the base of
			// the saved file name.
			String playBackDate = userInfoBean.getPlayBackDate().replace("-", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "down-alarmvideo");
			map.put("umac", userInfoBean.getUMac());
			map.put("sid", userInfoBean.getDevSid());
			map.put("alarmvideo", playBackDate);
			map.put("identity", "client");

			send(CommunicatParser.packag(map));
		}

		/**
		 * Writes are dropped silently once close has nulled output, and a failed write is only
		 * logged, so callers get no error.
		 */
		public synchronized void send(byte[] bs) {
			try {
				if (output != null) {
					output.write(bs);
					output.flush();
				}
			} catch (IOException e) {
				Log.e(TAG, "TCP output异常关闭了！！！！！！");
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
		}

		/**
		 * Frames are one type byte, then for types 110 and 50 a 7-byte header in bs[1..7]: a short
		 * length at offset 1, an int at offset 3 and a flag byte at offset 7. For any other type
		 * only the type byte is consumed and the next byte is read as a new type. A length outside
		 * 1..1400 skips the body read.
		 */
		private void receive() {
			Log.i(TAG, "TCP receive 启动了！！！！！！");
			new Thread() {
				String videoSid = "";
				String dataName = userInfoBean.getPlayBackDate().replace("-", "");

				@Override
				public void run() {
					try {
						while (canRun) {
							byte[] bs = new byte[1500];
							readData(bs, 0, 1, input);
							final int type = bs[0] & 0xff;
							switch (type) {
							case 110:
								// 视频文件数据包
								Log.d(TAG, "下载文件");
								readData(bs, 1, 7, input);
								final int dataLength = HeadParses.bytesToShort(
										bs, 1);
								if (dataLength <= 0 || dataLength > 1400) {
									Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
									break;
								}
								// The flag must be taken before the body is read, because the body
								// is read into bs from offset 0 and overwrites the header bytes.
								final int flag = bs[7] & 0xff;
								final int indexFlag = HeadParses.bytesToInt(bs,
										3);
								Log.d(TAG, "dataLength.length->" + dataLength);
								Log.d(TAG, "indexFlag->" + indexFlag);
								readData(bs, 0, dataLength, input);
								Log.i(TAG, "收到报警视频文件包体！！！！！！");
								writeDataToSdCard(videoSid + dataName + ".temp",
										bs, dataLength, flag);

								currentLength += dataLength;
								// The long multiplication stops currentLength * 100 from
								// overflowing int on large files; with sumLength 200000 and
								// currentLength 50001 the result is 5000100 / 200000 = 25.
								currentProgress = (int) ((currentLength * 100L)
										/ sumLength);
								// A message is sent only when progress rose by at least 2 points:
								// from 25, a value of 26 is skipped and 27 is reported.
								if (currentProgress - lastProgress > 1) {
									lastProgress = currentProgress;
									Message message = handler.obtainMessage();
									// 下载进度
									message.what = 65;
									message.arg1 = lastProgress;
									message.arg2 = index;
									handler.sendMessage(message);
									Log.d(TAG, "lastProgress->" + lastProgress);
								}
								Log.d(TAG, "sumLength->" + sumLength);
								Log.d(TAG, "currentLength->" + currentLength);
								// Any nonzero flag ends the thread, but writeDataToSdCard closes
								// and renames the file only when the flag is exactly 1.
								if (flag == 0) {
									Log.d(TAG, "写视频数据");
								} else {
									Log.d(TAG, "写视频数据完成");
									Message message = handler.obtainMessage();
									// 下载完成
									message.what = 66;
									message.arg2 = index;
									// The object is the file's base name without extension,
									// matching the .mp4 name made on rename.
									message.obj = videoSid + dataName;
									handler.sendMessage(message);
									return;
								}
								break;
							case 50:
								// 文件信息(json)
								readData(bs, 1, 7, input);
								final int dataLength1 = HeadParses.bytesToShort(
										bs, 1);
								if (dataLength1 <= 0 || dataLength1 > 1400) {
									Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
									break;
								}
								// The JSON body is read at offset 8, after the header, and parsed
								// from there.
								readData(bs, 8, dataLength1, input);
								JSONObject jsonData = CommunicatParser.parser(
										bs, 8, dataLength1);
								if (jsonData == null)
									break;
								// The sid becomes the file-name prefix, so the info packet must
								// arrive before the first data packet; the output file is opened
								// under whatever name the first write carries.
								videoSid = jsonData.getString("sid");
								try {
									// If file-length is missing or not a number, sumLength keeps
									// its earlier value, which is 1 at first.
									sumLength = Integer
											.parseInt(jsonData.getString("file-length"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						close();
						Log.e(TAG, "TCP接受数据异常了！！！！！！");
					}
				}
			}.start();
		}

		/**
		 * Closing the streams and socket makes a read blocked in the reader thread throw, which
		 * ends that thread; canRun alone is only checked between frames.
		 */
		public void close() {
			Log.w(TAG, "关闭TCP Socket!!!!!!!");
			canRun = false;
			try {
				if (output != null) {
					output.close();
					output = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (socket != null && !socket.isClosed()) {
					socket.close();
					socket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * read may return fewer bytes than asked, so it loops until exactly length bytes are in
		 * place. It returns 0 without reading when the stream is null, and a read of 0 or fewer
		 * bytes is taken as end of stream.
		 */
		private int readData(byte[] buffer, int start, int length,
				InputStream inputStream) throws Exception {
			if (inputStream == null) {
				return 0;
			}
			int count = 0;
			if (length > 1500) {
				throw new IOException(
						"readData length greater than 1500 bytes!");
			}
			while (count < length) {
				int len = inputStream
						.read(buffer, start + count, length - count);
				if (len <= 0) {
					throw new IOException("End of stream");
				}
				count += len;
			}
			return count;
		}
	}

	// ___________________________________________________________UDT传输_____________________________________________________________

	class UDT_Socket {
		DataQueue vedioQueue;
		AudioQueue audioQueue;
		UDTServerSocket udtServerSocket;
		private boolean isReceiveVedioInfo = false;
		private boolean isListenConn = false;
		boolean canRun = true;
		int sumLength = 1;
		int currentLength = 1;
		int currentProgress;
		int lastProgress;

		/**
		 * Any failure here is only printed, leaving udtServerSocket or the outer udt_NatPenetrate
		 * null; the helper is stored in the outer field so startNetPenetrate and close can reach
		 * it.
		 */
		public UDT_Socket(DataQueue vedioQueue, AudioQueue audioQueue) {
			this.vedioQueue = vedioQueue;
			this.audioQueue = audioQueue;
			Log.i(TAG, "初始化UDP_Socket!");
			try {
				udtServerSocket = new UDTServerSocket(null);
				// the hole punch names the camera
				VideoWallBean camera = new VideoWallBean();
				camera.setSid(userInfoBean.getDevSid());
				udt_NatPenetrate = new UDT_NatPenetrate(handler,
						udtServerSocket, camera);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs at most once per UDT_Socket. The status and date are read on the calling thread,
		 * then the worker blocks in listen and accept until the peer connects.
		 */
		public void listenConn() {
			if (isListenConn) {
				return;
			}
			isListenConn = true;
			final String playVideoStatus = UserInfoBean.getInstance()
					.getVideoStatus();
            final String playBackDate = UserInfoBean.getInstance().getPlayBackDate();
			new Thread() {
				@Override
				public void run() {
					try {
						udtServerSocket.listen();
						udtServerSocket.accept();
						// The reader is started before hole punching stops and before the connect
						// request goes out; the read timeout is applied only after that request is
						// sent.
						receive(handler);
						udt_NatPenetrate.stop_udp_util();

						Log.i(TAG, "启动server连接成功!!!");
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "connect");
						map.put("protocol", "v2.0");
						map.put("identity", "client");
						map.put("umac", userInfoBean.getUMac());
						map.put("sid", userInfoBean.getDevSid());
						map.put("video-playback", playVideoStatus);
						map.put("link-type", ConfigInfo.Media_Link_Type + "");
						map.put("request-date", playBackDate);
						map.put("netType", NetChannelUtils.getNetChannel(context) + "");
						send(CommunicatParser.packag(map));
						handler.sendEmptyMessage(R.id.net_penetrate_success);
						udtServerSocket.setSoTimeout(ConfigInfo.Media_Link_Timeout_time);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		public synchronized void send(byte[] bs) {
			if(udtServerSocket != null){
				try {
					udtServerSocket.write(bs);
				} catch (Exception e) {
					Log.e(TAG, "TCP output异常关闭了！！！！！！");
					Log.e(TAG, e);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Uses the same framing and progress rules as the TCP reader. Any exception closes the
		 * transport and posts link_timeout with arg1 set to -10.
		 */
		private void receive(final Handler handler) {
			Log.i(TAG, "UDT_Socket receive启动成功！！！！！！！！！");
			new Thread() {
				String videoSid = "";
				String dataName = userInfoBean.getPlayBackDate().replace("-", "");

				@Override
				public void run() {
					try {
						while (canRun) {
							byte[] bs = new byte[1500];
							udtServerSocket.read(bs, 0, 1);
							final int type = bs[0] & 0xff;
							switch (type) {
							case 110:
								// 视频文件数据包
								udtServerSocket.read(bs, 1, 7);
								final int dataLength = HeadParses.bytesToShort(
										bs, 1);
								if (dataLength <= 0 || dataLength > 1400) {
									Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
									break;
								}
								final int flag = bs[7] & 0xff;
								udtServerSocket.read(bs, 0, dataLength);
								writeDataToSdCard(videoSid + dataName + ".temp", bs, dataLength, flag);
								Log.i(TAG, "收到报警视频文件包体！！！！！！");

								currentLength += dataLength;
								currentProgress = (int) ((currentLength * 100L) / sumLength);
								if (currentProgress - lastProgress > 1) {
									lastProgress = currentProgress;
									Message message = handler.obtainMessage();
									// 下载进度
									message.what = 65;
									message.arg1 = lastProgress;
									message.arg2 = index;
									handler.sendMessage(message);
									Log.d(TAG, "lastProgress->" + lastProgress);
								}

								if (flag == 0) {
									Log.d(TAG, "写视频数据");
								} else {
									Log.d(TAG, "写视频数据完成");
									Message message = handler.obtainMessage();
									// 下载完成
									message.what = 66;
									message.arg2 = index;
									message.obj = videoSid + dataName;
									handler.sendMessage(message);
									return;
								}
								break;
							case 50:
								// 文件信息(json)
								udtServerSocket.read(bs, 1, 7);
								final int dataLength1 = HeadParses.bytesToShort(
										bs, 1);
								Log.i(TAG, "读取包头成功！dataLength="
										+ dataLength1);
								if (dataLength1 <= 0 || dataLength1 > 1400) {
									Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
									break;
								}
								udtServerSocket.read(bs, 8, dataLength1);
								JSONObject jsonObject = CommunicatParser
										.parser(bs, 8, dataLength1);
								if (jsonObject == null) {
									Log.w(TAG, "解析从来jsonObject为空！");
									break;
								}
								videoSid = jsonObject.getString("sid");
								try {
									sumLength = Integer.parseInt(jsonObject.getString("file-length"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
						close();
						Log.e(TAG, "UDT接受数据异常了！！！！！！");
						Message msg = handler.obtainMessage();
						msg.what = R.id.link_timeout;
						msg.arg1 = -10;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

		/**
		 * Only stops the loop flag and the hole-punching helper; the reader leaves its loop after
		 * its current read returns.
		 */
		public void close() {
			Log.i(TAG, "关闭UDT Socket!!!!!!!");
			canRun = false;
			try {
				if (udt_NatPenetrate != null) {
					udt_NatPenetrate.stop_udp();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// ___________________________________________________________参数设置_____________________________________________________________

	UserInfoBean userInfoBean = UserInfoBean.getInstance();

	TCP_Socket tcp_Socket;
	UDT_Socket udt_Socket;

	Context context;
	DataQueue vedioQueue;
	AudioQueue audioQueue;
	UDT_NatPenetrate udt_NatPenetrate;

	private Handler handler;
	/**
	 * sf and os belong to the download in progress; writeDataToSdCard creates them on first use
	 * and clears them after the final chunk.
	 */
	private File sf;
	private OutputStream os;
	private int index;

	/**
	 * The folder is ScreenShotPath plus the user ID, created if missing. Each IOException is
	 * rethrown unchecked so it reaches the reader thread's catch block and closes the transport.
	 */
	private void writeDataToSdCard(String fileName, byte[] data, int len,
			int flag) {
		try {

			if (sf == null) {
				sf = new File(ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID());// 音视频路径
				if (!sf.exists()) {// 判断sd卡上的文件夹是否存在
					sf.mkdirs();// 没有就创建该文件夹
				}
			}

			if (os == null) {
				File target = new File(sf.getPath() + File.separator
						+ fileName);
				// A name that resolves outside the folder, such as one containing "../", is
				// refused before any file is opened.
				if (!isInsideFolder(sf, target)) {
					throw new IOException("invalid file name: " + fileName);
				}
				os = new FileOutputStream(target);
			}

			os.write(data, 0, len);

			// On the final chunk the .temp file is renamed to .mp4, then the stream is flushed and
			// closed and both fields cleared, so the next download opens a new file.
			if (flag == 1) {

				// 下载完成时改名为.mp4
				File file = new File(sf.getPath() + File.separator + fileName);
				String newName = fileName.replace(".temp", ".mp4");
				File newFile = new File(sf.getPath() + File.separator + newName);
				if (isInsideFolder(sf, newFile)) {
					file.renameTo(newFile);
				}

				os.flush();
				os.close();
				os = null;
				sf = null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
	 * sibling such as "/a/bc/x" from matching folder "/a/b".
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Builds a type 67 packet carrying the umac and device sid and sends it to ip:port through the
	 * helper built by UDT_Socket, keyed by the trimmed umac plus "C". Without that helper the call
	 * fails inside the thread and is only printed.
	 */
	public void startNetPenetrate(final String strUmac, final String ip,
			final int port) {
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "设备端收到打洞模块返回的IP以及端口号，开始尝试打洞！！！");
				Log.i(TAG, "当前线程数=" + Thread.activeCount());
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("umac", strUmac);
					map.put("sid", userInfoBean.getDevSid());
					byte sd[] = UDPParser.packag(map, 67);
					MyUDTPacket msg = new MyUDTPacket(sd, ip, port);
					udt_NatPenetrate.sendPacket(strUmac.trim() + "C", msg, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
