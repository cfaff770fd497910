/*
 * Runs the hole-punching exchange over a shared UDTServerSocket using two background threads. The
 * sender thread resends each queued packet once every half second, up to five times, then drops
 * it. The receiver thread reads datagrams and acts on the first byte. For flag 11 it takes the
 * peer's ip and port, replies to the sender and queues flag-10 packets to that peer. For flag 10
 * it replies, queues flag 16, ends itself and posts the peer address to the handler. For flag 9 it
 * cancels the queued packet whose key is umac plus type. sendMap is shared between threads under
 * lock; send() wakes the sender and stop_udp() ends both loops.
 */
package com.solrinor.network.udt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrinor.activity.R;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UDP_util {
	/**
	 * 最大传输单元也就是发送出去的包的最大字节数,当然UDP不知道有MTU
	 */
	private static final int MTU = 1500;
	private static String TAG = UDP_util.class.getSimpleName();
	byte[] upack_data = new byte[MTU];
	/**
	 * Keyed by strings such as umac + "10"; queuing again under an existing key replaces the entry
	 * and resets its count to five.
	 */
	private Map<String, PacketBean> sendMap = new HashMap<String, PacketBean>();
	/**
	 * Exhausted entries are collected here during iteration and removed after the loop, because
	 * removing from sendMap while its values iterator is open would throw
	 * ConcurrentModificationException.
	 */
	List<PacketBean> delList = new ArrayList<UDP_util.PacketBean>();
	/**
	 * Loop condition for both threads; only stop_udp changes it, to false, and nothing sets it
	 * back, so a stopped instance cannot be restarted.
	 */
	private boolean canRun = true;
	/**
	 * Monitor that guards sendMap and delList and carries the wait/notify handoff between send()
	 * and the sender thread.
	 */
	Object lock = new Object();
	/**
	 * Set by the first start_send call and never reset, so at most one sender thread is created
	 * per instance.
	 */
	private boolean running = false;
	Handler handler;
	VideoWallBean videoWallBean;
	private UDTServerSocket udtServerSocket;
	/**
	 * Set once a flag-11 packet parses, so later flag-11 packets are only logged.
	 */
	private boolean isReceivePenetrateReturn = false;

	public UDP_util(Handler handler, UDTServerSocket udtServerSocket, VideoWallBean videoWallBean) {
		Log.i(TAG, "初始化UDP_SendAudio_util!");
		this.handler = handler;
		this.videoWallBean = videoWallBean;

		try {
			this.udtServerSocket = udtServerSocket;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both threads start at construction, so the socket must already be bound; the
		// UDTServerSocket constructor does this.
		start_send();
		start_receive();
	}

	Thread send_thread = null;
	Thread receive_thread = null;

	/**
	 * 打洞发送线程，循环发送队列中的UDP包，每个包发送次数用完后移出队列
	 */
	public void start_send() {
		if (running) {
			return;
		}
		running = true;
		try {
			send_thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						while (canRun) {
							if (sendMap.size() > 0) {
								synchronized (lock) {
									Iterator<PacketBean> iterator = sendMap.values().iterator();
									while (iterator.hasNext()) {
										PacketBean packetBean = iterator.next();
										MyUDTPacket datagramPacket = packetBean.datagramPacket;
										// Count runs 5, 4, 3, 2, 1 with one send each round, so
										// five sends; in the sixth round, about 2.5 s later, the
										// entry is queued for removal.
										if (packetBean.sendTimes > 0) {
											try {
												// A failed send is only logged and still uses up one
												// of the five tries.
												udtServerSocket.sendTo(datagramPacket);
											} catch (Exception e) {
												Log.e(TAG, e);
											}
											packetBean.sendTimes--;
											Log.i(TAG,
													"循环队列发送数据了！！！flag===" + (datagramPacket.getData()[0] & 0xff)
															+ ",目标ip=" + datagramPacket.getDestinationIp() + ",目标port="
															+ datagramPacket.getDestinationPort() + ",packetBean.sendTimes=="
															+ packetBean.sendTimes);
										} else {
											delList.add(packetBean);
										}
									}

									if (delList.size() > 0) {
										for (int i = 0; i < delList.size(); i++) {
											sendMap.remove(delList.get(i).key);
										}
										delList.clear();
									}

								}
							} else {
								synchronized (lock) {
									// Rechecked under the lock, because a send() between the
									// unlocked size check and here would otherwise be followed by
									// a wait with work pending.
									if (sendMap.size() == 0) {
										// Releases the lock until send() calls notify or
										// stop_udp() calls notifyAll.
										lock.wait();
									}
								}
							}
							// 每轮休眠半秒
							Thread.sleep(500);
						}
					} catch (Exception e) {
						// An interrupt from stop_udp surfaces here as InterruptedException from
						// wait or sleep and ends the sender loop.
						e.printStackTrace();
					}

				}
			});
			send_thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * UDP发洞接收消息的服务
	 */
	public void start_receive() {
		// The field is never cleared, so a second call never starts another receiver.
		if (receive_thread != null) {
			Log.i(TAG, "receive_thread 已经启动！");
			return;
		}
		receive_thread = new Thread() {
			UserInfoBean infoBean = UserInfoBean.getInstance();

			@Override
			public void run() {
				// Filled by the flag-11 case and compared in the flag-10 case. They stay "" and 0
				// until a flag 11 arrives, so an earlier flag 10 always takes the mismatch branch.
				String aimIp = "";
				int aimPort = 0;
				try {
					Log.i(TAG, "UDPServer已启动=======================================================");
					while (!isInterrupted() && canRun) {
						// A new buffer each round; MTU is passed as capacity and receive()
						// overwrites the length with the byte count read.
						byte[] data = new byte[MTU];
						MyUDTPacket datagramPacket = new MyUDTPacket(data, MTU);
						int type = 0;
						String source_ip = "";
						int source_port = 0;
						String strUmac = "";
						byte[] test;
						if (udtServerSocket != null) {
							Log.i(TAG, "准备接受数据！");
							// Blocks until a datagram arrives; a -1 result throws, which leaves
							// the loop through the outer catch and ends this thread.
							udtServerSocket.receive(datagramPacket);
							// Masked to read the first byte as 0..255; values other than 9, 10 and
							// 11 fall through the switch and are ignored.
							type = (data[0] & 0xff);

							int len = datagramPacket.getDataLength();
							// Sized to the received length; the cases that parse copy the payload
							// into it.
							test = new byte[len];
							source_ip = datagramPacket.getSource_ip();
							source_port = datagramPacket.getSource_port();
							Log.i(TAG, "flag==" + type + ",源ip==" + source_ip + ",源port==" + source_port + ",data="
									+ test.length);
						} else {
							Log.e(TAG, "ds==null或者ds.isClosed()---------------------------------------");
							Thread.sleep(10);
							continue;
						}

						switch (type) {
						case 9:
							// 收到应答，移出发送队列
							System.arraycopy(data, 0, test, 0, test.length);
							JSONObject ackObject = UDPParser.parser(test, 16);
							// A payload that UDPParser cannot parse is dropped without any reply.
							if (ackObject == null) {
								continue;
							}
							try {
								strUmac = ackObject.getString("umac");
								String strType = ackObject.getString("type");
								Log.i(TAG, "收到应答Umac=" + strUmac + ",type===" + strType);
								// Matches the keys used with send(), for example umac + "10", so
								// an ack whose type is "10" stops the pending flag-10 retries.
								remove(strUmac + strType);
							} catch (Exception e) {
								Log.e(TAG, e);
								e.printStackTrace();
							}
							break;
						case 10:
							// 收到客户端的UDP网络穿透指令,通知客户端可以连接server了发送(16)
							Log.i(TAG, "收到客户端UDP网络穿透！现在通知客户端可以连接server了发送（16）");
							System.arraycopy(data, 0, test, 0, test.length);
							JSONObject jSONObject = UDPParser.parser(test, 16);
							if (jSONObject == null) {
								continue;
							}
							try {
								strUmac = jSONObject.getString("umac");
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("umac", strUmac);
								dataMap.put("sid", videoWallBean.getSid());
								dataMap.put("type", "10");
								// 将服务器消息用协议封装后发送给客户端
								byte[] bytes = UDPParser.packag(dataMap, 9);
								// This reply goes out once, straight to the packet's source, not
								// through the retry queue.
								MyUDTPacket packet = new MyUDTPacket(bytes, datagramPacket.getSource_ip(),
										datagramPacket.getSource_port());
								udtServerSocket.sendTo(packet);

								String aim2_ip = datagramPacket.getSource_ip();
								int aim2_port = datagramPacket.getSource_port();
								// 判断当前向客户端发送的地址是不是和之前向打洞服务器申请到的地址一致，如果不一致，说明对方NAT是对称路由，
								// 此时应该转发客户端消息
								if (aim2_port != aimPort || !aim2_ip.equals(aimIp)) {
									Log.i(TAG, "端口号和打洞服务器返回的不一样，说明对面是对称路由，需要重新发送！");
									Log.i(TAG, "aim2_port==" + aim2_port + ",aim2_ip==" + aim2_ip);
									Log.i(TAG, "aim_port==" + aimPort + ",aim_ip==" + aimIp);
									Map<String, String> dataMap2 = new HashMap<String, String>();
									dataMap2.put("umac", strUmac);
									dataMap2.put("sid", videoWallBean.getSid());
									byte[] bytes2 = UDPParser.packag(dataMap2, 10);
									MyUDTPacket packet2 = new MyUDTPacket(bytes2,
											datagramPacket.getSource_ip(), datagramPacket.getSource_port());
									// Same key as the flag-11 path, so it replaces that entry's
									// target with the observed address and resets its count to
									// five.
									send(strUmac + "10", packet2);
								}

								// 将服务器消息用协议封装后发送给客户端
								Map<String, String> dataMap3 = new HashMap<String, String>();
								dataMap3.put("umac", strUmac);
								dataMap3.put("sid", videoWallBean.getSid());
								byte[] bytes3 = UDPParser.packag(dataMap3, 16);
								MyUDTPacket packet3 = new MyUDTPacket(bytes3,
										datagramPacket.getSource_ip(), datagramPacket.getSource_port());
								send(strUmac + "16", packet3);

								// NAT网络穿透成功
								// 为了防止多通道，发送之后终止接收线程
								try {
									if (receive_thread != null) {
										// This is the current thread; the interrupt makes
										// isInterrupted() end the while loop after this case. The
										// handler message below is still posted first.
										receive_thread.interrupt();
									}
									Log.i(TAG, "终止接受线程，防止和accept冲突了!!");
								} catch (Exception e) {
								}

								// 通知后续程序，场控设备已经完成NAT网络穿透
								Message obtainMessage = handler.obtainMessage();
								// The handler receives the address the peer's packet came from,
								// under the keys "aim_ip" and "aim_port".
								obtainMessage.what = R.id.net_penetrate_start;
								Bundle bundle = new Bundle();
								bundle.putString("aim_ip", aim2_ip);
								bundle.putInt("aim_port", aim2_port);
								obtainMessage.setData(bundle);
								handler.sendMessage(obtainMessage);

							} catch (Exception e) {
								Log.e(TAG, e);
								e.printStackTrace();
							}
							break;
						case 11:
							Log.i(TAG, "收到和打洞服务器交互服务器返回包！！！");
							if (!isReceivePenetrateReturn) {
								// 收到和打洞服务器交互服务器返回包！！！

								System.arraycopy(data, 0, test, 0, test.length);
								Log.i(TAG, "收到打洞服务器返回的数据==" + new String(test));
								JSONObject jSONObject2 = UDPParser.parser(test, 16);
								if (jSONObject2 == null) {
									Log.e(TAG, "jSONObject==null");
									continue;
								}
								// Set before the fields are read, so a packet missing "ip" or
								// "port" still blocks later flag-11 handling.
								isReceivePenetrateReturn = true;
								try {
									// 向客户端发送网络穿透信息
									strUmac = jSONObject2.getString("umac");
									aimIp = jSONObject2.getString("ip");
									aimPort = jSONObject2.getInt("port");
									Log.i(TAG, "打洞服务器返回的ip---->" + aimIp);
									Log.i(TAG, "打洞服务器返回的port---->" + aimPort);
									Log.i(TAG, "打洞服务器返回的UMAC---->" + strUmac);

									Map<String, String> dataMap = new HashMap<String, String>();
									dataMap.put("umac", strUmac);
									dataMap.put("sid", videoWallBean.getSid());
									dataMap.put("type", "11");
									// 将服务器消息用协议封装后回复给打洞服务器
									byte[] bytes = UDPParser.packag(dataMap, 75);
									MyUDTPacket packet = new MyUDTPacket(bytes, datagramPacket.getSource_ip(),
											datagramPacket.getSource_port());
									// 先回复打洞服务器
									udtServerSocket.sendTo(packet);

									// With a missing address no punch request is queued, and
									// because the flag is already set, later flag-11 packets will
									// not try again.
									if (aimIp == null || aimPort <= 0) {
										Log.w(TAG, "打洞服务器返回的aimIp为空或者aimPort小于等于0！");
										continue;
									}

									// 发送nat穿透请求
									Map<String, String> dataMap2 = new HashMap<String, String>();
									dataMap2.put("umac", strUmac);
									dataMap2.put("sid", videoWallBean.getSid());
									byte[] bytes2 = UDPParser.packag(dataMap2, 10);
									MyUDTPacket packet2 = new MyUDTPacket(bytes2, aimIp, aimPort);
									Log.i(TAG, "发送nat穿透包！！！");
									// Queued for five sends to the address from the flag-11 data
									// until a flag-9 ack with type "10" removes it.
									send(strUmac + "10", packet2);

								} catch (Exception e) {
									Log.e(TAG, e);
									e.printStackTrace();
								}
							} else {
								Log.i(TAG, "已经收到打洞服务的返回信息了");
							}
							break;
						}

					} // end while

				} catch (Exception e) {
					// Any exception, including a failed receive, ends the receiver for good; only
					// a new instance restarts it.
					System.out.println(TAG + "出错了！！");
					e.printStackTrace();
				} finally {
					try {
						if (receive_thread != null) {
							receive_thread.interrupt();
							receive_thread.stop();
						}
					} catch (Exception e) {
					}
					Log.e(TAG, "执行了finally=======================================================");
				}
			}
		};
		receive_thread.start();
	}

	/**
	 * 停止UDP服务器,防止多通道发生
	 */
	public void stop_udp() {
		// Cleared before notifyAll so the woken sender sees false at its next loop check.
		canRun = false;
		synchronized (lock) {
			lock.notifyAll();
		}
		try {
			if (receive_thread != null) {
				receive_thread.interrupt();
				receive_thread.stop();
			}
		} catch (Exception e) {

		}
		try {
			if (send_thread != null) {
				synchronized (lock) {
					// Cleared under the lock so the sender is never iterating the map at the same
					// moment.
					sendMap.clear();
				}
				send_thread.interrupt();
				send_thread.stop();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Queues the packet for up to five sends by the sender thread; remove(key) or a matching
	 * flag-9 ack cancels it early.
	 */
	public void send(final String key, final MyUDTPacket datagramPacket) {
		PacketBean packetBean = new PacketBean();
		packetBean.datagramPacket = datagramPacket;
		// 发送次数
		packetBean.sendTimes = 5;
		packetBean.key = key;
		synchronized (lock) {
			sendMap.put(key, packetBean);
			// Wakes the sender thread if it is waiting on an empty map.
			lock.notify();
		}
	}

	/**
	 * 移除发送
	 */
	public void remove(String key) {
		// Removing a key that is not queued does nothing.
		synchronized (lock) {
			sendMap.remove(key);
		}
	}

	/**
	 * One queued datagram, with the number of sends left and the sendMap key it is stored under.
	 */
	class PacketBean {
		public MyUDTPacket datagramPacket;
		public int sendTimes;
		public String key = "";
	}

}
