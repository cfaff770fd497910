/*
 * Drives one camera media session for MediaActivity: it picks a connection route, shows a progress
 * percentage, starts video decoding, drawing and audio playback, and sends control commands to the
 * device. openAudio must run first, because it stores the VideoWallBean and creates the Communicat
 * that the handler and the command methods use. Its background thread then tries the LAN address,
 * the mapped address, NAT penetration or the relay server, and the direct routes fall back toward
 * the relay when they fail. Stage changes pass through the handler as messages. The handler ticks
 * the percentage, receives the stream parameters in an Init_Media_video message and then starts
 * the worker threads. A Timer resends the current command every five seconds and raises
 * link_timeout when Communicat reports no reply, and stop_udp cancels the timers, tears everything
 * down on a separate thread and drops pending stage messages.
 */
package com.solrinor.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.solrinor.activity.R;
import com.solrinor.activity.camera.MediaActivity;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.ethBind.LanDevDetectLib;
import com.solrinor.log.Log;
import com.solrinor.mediaAudio.AudioQueue;
import com.solrinor.mediaAudio.Player_audio;
import com.solrinor.mediaVideo.DataQueue;
import com.solrinor.mediaVideo.DecoderThread;
import com.solrinor.mediaVideo.DrawImage;
import com.solrinor.mediaVideo.PixelQueue;
import com.solrinor.mediaVideo.VideoLib;
import com.solrinor.utils.ConfigInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ControlUDPSocket {
	private final String TAG = ControlUDPSocket.class.getSimpleName();
	private DecoderThread decoderThread;
	private Player_audio player_audio;// 播放音频的线程；
	public int vedio_width;
	public int vedio_height;
	public static final int header_length = 81;
	public static final int Init_Media_video = 0x003;
	public static final int Start_Media_video = 0x004;
	MediaActivity mediaActivity;
	VideoWallBean videoWallBean;
	DataQueue dataQueue;
	PixelQueue pixelQueue;
	AudioQueue audioQueue;
	LanDevDetectLib lanDevDetectLib;
	public boolean isReceive = false;
	public Object lock = new Object();
	public Communicat communicat = null;
	private Thread commThread;
	/**
	 * Fallback timer armed by nat_Penetrate. It is cancelled on net_penetrate_success, in
	 * stop_udp, or when openAudio runs again.
	 */
	Timer net_penerate_timer;
	Timer control_timer = null;// 用来维持控制的计数器
	UserInfoBean userInfoBean = UserInfoBean.getInstance();
	/**
	 * Percentage shown in the bean's progress TextView. openAudio seeds it from the bean, and the
	 * handler's connect and loading cases raise it one step per tick, each case stopping at its
	 * own cap.
	 */
	private int progress = 0;// 视频载入进度
	VideoLib videolib;

	/**
	 * Only builds the queues, the decoder library and the helpers; no connection starts until
	 * openAudio is called.
	 */
	public ControlUDPSocket(MediaActivity mediaActivity) {
		this.mediaActivity = mediaActivity;
		dataQueue = new DataQueue();
		pixelQueue = new PixelQueue();
		audioQueue = new AudioQueue();
		lanDevDetectLib = new LanDevDetectLib();
		mHandler = new Handler();
		countDown = new CountDown();
		videolib = new VideoLib();

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Runs every stage of the session as a message. Once the activity's isExitPlay flag is set,
	 * every message is ignored, and that also ends the self-reposting progress ticks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaActivity.isExitPlay) {
				return;
			}
			switch (msg.what) {
			case Init_Media_video:
				Log.i(TAG, "收到视频信息，正在努力加载视频……");
				progress = 95;
				handler.sendEmptyMessage(R.id.MEDIA_LOADING);

				Bundle bundle = msg.getData();
				String pps = bundle.getString("pps");
				String sps = bundle.getString("sps");
				int width = bundle.getInt("width");
				int height = bundle.getInt("height");
				// Rejects any size whose width*height*2 frame buffer would not fit in an int. For
				// example, 1920x1080 needs 4,147,200 bytes, but 40000x30000 would need 2.4 billion
				// and is reported as a link timeout.
				if (width <= 0 || height <= 0 || (long) width * height * 2 > Integer.MAX_VALUE) {
					Log.e(TAG, "视频宽高无效：width=" + width + ",height=" + height);
					handler.sendEmptyMessage(R.id.link_timeout);
					break;
				}
				int timeGap = bundle.getInt("timeGap");
				String audioType = bundle.getString("audioType");
				int audioSample = bundle.getInt("audioSample");
				int audioChannel = bundle.getInt("audioChannel");
				String protocol = bundle.getString("protocol");
				videoWallBean.setProtocol(protocol);
				Log.e(TAG, "VINE->" + audioType);
				Log.e(TAG, "VINE->" + audioSample);
				Log.e(TAG, "VINE->" + audioChannel);
				// Any audio type other than exactly "aac", null included, gets flag 90.
				if ("aac".equals(audioType)) {
					videoWallBean.setAUDIO_FLAG(91);
				} else {
					videoWallBean.setAUDIO_FLAG(90);
				}
				videoWallBean.audioSampleRateInHz = audioSample;
				// An audioChannel of 1 maps to config 3, and every other value, 0 included, maps
				// to 2.
				if (audioChannel == 1) {
					videoWallBean.audioChannelConfig = 3;
				} else {
					videoWallBean.audioChannelConfig = 2;
				}

				// 判断是否支持回放，支持则执行
				boolean video_playback = bundle.getBoolean("video-playback");
				Log.i(TAG, "video_playback-->" + video_playback);
				vedio_width = width;
				vedio_height = height;
				mediaActivity.vedio_width = width;
				mediaActivity.vedio_height = height;
				// Playback details go into the activity's fields and also to the activity's
				// handler, as arg1 of a BACKVIDEO_TIME message.
				if (video_playback) {
					mediaActivity.video_playback = video_playback;
					int playbackGap = bundle.getInt("playbackGap");
					mediaActivity.playVideoInitTime = bundle.getString("playback-initTime");
					mediaActivity.playbackGap = playbackGap;
					Message message = mediaActivity.getHandler().obtainMessage();
					message.arg1 = playbackGap;
					message.what = R.id.BACKVIDEO_TIME;
					mediaActivity.getHandler().sendMessage(message);
				}

				// 适应屏幕；
				adaptingScreen();

				// The decoder is initialised with the final size before the parameter sets below
				// are fed to it.
				videolib.InitDecoder(vedio_width, vedio_height);
				byte[] byte_sps = Base64.decode(sps, Base64.NO_WRAP);
				int byte_sps_len = byte_sps.length;
				byte[] byte_pps = Base64.decode(pps, Base64.NO_WRAP);
				int byte_pps_len = byte_pps.length;
				// Sized to hold the 4-byte start code plus the larger parameter set, and never
				// smaller than 15 KB. The same buffer is reused for the SPS and then for the PPS.
				byte[] inputNal = new byte[Math.max(15 * 1024, Math.max(byte_sps_len, byte_pps_len) + 4)];
				// The Annex B start code that H.264 streams place before each NAL unit.
				byte[] start = new byte[] { 0, 0, 0, 1 };
				byte[] outframe = new byte[vedio_width * vedio_height * 2];
				System.arraycopy(start, 0, inputNal, 0, 4);

				System.arraycopy(start, 0, inputNal, 0, 4);
				// The SPS is decoded before the PPS. Each call passes start code plus set length
				// as its size, so any leftover bytes from a longer earlier copy lie beyond it.
				System.arraycopy(byte_sps, 0, inputNal, 4, byte_sps_len);
				videolib.DecoderNal(inputNal, byte_sps_len + 4, outframe);
				// saveData receives the start code and the raw set as two separate writes, in the
				// same SPS-then-PPS order.
				mediaActivity.saveData(start);
				mediaActivity.saveData(byte_sps);

				System.arraycopy(start, 0, inputNal, 0, 4);
				System.arraycopy(byte_pps, 0, inputNal, 4, byte_pps_len);
				videolib.DecoderNal(inputNal, byte_pps_len + 4, outframe);
				mediaActivity.saveData(start);
				mediaActivity.saveData(byte_pps);

				// The bean gets its own copies, not the arrays just handed to saveData.
				byte[] pps_temp = new byte[byte_pps_len];
				byte[] sps_temp = new byte[byte_sps_len];
				System.arraycopy(byte_pps, 0, pps_temp, 0, byte_pps_len);
				System.arraycopy(byte_sps, 0, sps_temp, 0, byte_sps_len);
				// Frames per second from the frame interval in milliseconds. A timeGap of 40 gives
				// round(25.0) = 25, and 33 gives round(30.3) = 30.
				int frame = Math.round(1000.0f / timeGap);
				videoWallBean.setFrame(frame);
				videoWallBean.setPps(pps_temp);
				videoWallBean.setSps(sps_temp);
				videoWallBean.setVideoWidth(width);
				videoWallBean.setVideoHeight(height);
				// Because this step is posted, the start stage runs only after this message has
				// finished filling the bean.
				handler.sendEmptyMessage(Start_Media_video);

				break;
			case Start_Media_video:// 测流成功后，启动视频解码线程；
				Log.i(TAG, "启动多媒体界面！！！");
				// The heartbeat starts first, then the decoder and the drawer, which share
				// pixelQueue. The audio player comes last and is handed mDrawImage, so the drawer
				// is built before it.
				open_Control_Info_Timer();
				decoderThread = new DecoderThread(mediaActivity, videoWallBean, videolib, pixelQueue, dataQueue, vedio_width, vedio_height);
				decoderThread.start();
				mDrawImage = new DrawImage(mediaActivity, videoWallBean, pixelQueue, vedio_width, vedio_height);
				mDrawImage.startThread();
				player_audio = new Player_audio(communicat, videoWallBean, mDrawImage, audioQueue);
				player_audio.startInitAudioTrack();
				break;

			case R.id.INIT_MEIDA_AUDIO:
				// player_audio is null until Start_Media_video has run, so audio record requests
				// before then are dropped.
				if (player_audio != null) {
					player_audio.startInitAudioRecord();
				}
				break;
			case R.id.INIT_MEIDA_AUDIO_STOP:
				if (player_audio != null) {
					player_audio.stopInitAudioRecord();
				}
				break;

			case R.id.MEDIA_LOADING:
				// Once stream info arrives, the timeout countdown and any pending camera-stage
				// ticks are cancelled. Progress then moves from 95 by one point at once and one
				// point per second until 99.
				removeRunable();
				handler.removeMessages(R.id.MEDIA_CONNECT_CAMERA);
				if (progress < 99) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_LOADING, 1000);
					videoWallBean.getProTv().setText(progress + "%");
					return;
				}
				break;
			// Relay-route tick capped at 85. No break follows, so each tick falls into the camera
			// case below, which removes the ZZ message just queued and carries on with its own
			// ticks.
			case R.id.MEDIA_CONNECT_ZZ:// 使用中转服务器时，测流过程中占用的时间
				handler.removeMessages(R.id.MEDIA_CONNECT_YW);
				// 判断进度条，若小于85，则+1，发送延时消息
				if (progress < 85) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_ZZ, 100);
				}
				videoWallBean.getProTv().setText(progress + "%");
				// 继续执行连接摄像头阶段的进度

			case R.id.MEDIA_CONNECT_CAMERA:// 已获取中转服务器地址，发送建立连接消息，同时进度条继续增加
				handler.removeMessages(R.id.MEDIA_CONNECT_NWZL);
				handler.removeMessages(R.id.MEDIA_CONNECT_DKYS);
				handler.removeMessages(R.id.MEDIA_CONNECT_DD);
				handler.removeMessages(R.id.MEDIA_CONNECT_ZZ);
				// Climbs in 100 ms steps up to 95, then starts the 30-second CountDown;
				// removeRunable, called only by MEDIA_LOADING, cancels it.
				if (progress < 95) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_CAMERA, 100);
					videoWallBean.getProTv().setText(progress + "%");
				} else { // 进度走完后开始超时倒计时
					mHandler.postDelayed(countDown, 0);
				}
				break;
			// The DD, DKYS and NWZL ticks stop at their own caps of 70, 65 and 60 and stay there
			// until another stage takes over.
			case R.id.MEDIA_CONNECT_DD:// 当局域网IP连不通时直接连接时测流过程中占用的时间
				handler.removeMessages(R.id.MEDIA_CONNECT_YW);
				if (progress < 70) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_DD, 100);
				}
				videoWallBean.getProTv().setText(progress + "%");
				break;
			case R.id.MEDIA_CONNECT_DKYS:// 当使用映射，进行测流过程中占用的时间
				handler.removeMessages(R.id.MEDIA_CONNECT_YW);
				if (progress < 65) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_DKYS, 100);
				}
				videoWallBean.getProTv().setText(progress + "%");
				break;
			case R.id.MEDIA_CONNECT_NWZL:// 由局域网内后网络直连局域网是占用的时间
				handler.removeMessages(R.id.MEDIA_CONNECT_YW);
				if (progress < 60) {
					progress++;
					handler.sendEmptyMessageDelayed(R.id.MEDIA_CONNECT_NWZL, 100);
				}
				videoWallBean.getProTv().setText(progress + "%");
				break;
			case R.id.conn_tranS_success:
				// Jumps to 85 so the camera stage resumes from there, however far the relay ticks
				// had got.
				progress = 85;
				handler.sendEmptyMessage(R.id.MEDIA_CONNECT_CAMERA);
				break;

			case R.id.dismiss_failDia:// 控制指令发送成功
				Log.w(TAG, "取消链接超时对话框！！");
				mediaActivity.dismissFailDialog();
				break;
			case R.id.link_timeout:// 连接超时
				Log.i(TAG, "连接超时！");

				// An arg1 of -10 is set only by the heartbeat's exception handler, and it is the
				// one case that calls stop_udp here. Any timeout still sends -3 to the activity
				// unless isPlayEnd is set.
				if (msg.arg1 == -10) {
					Log.e(TAG, "异常超时了！！！！！！！");
					stop_udp();
				}

				if (!mediaActivity.isPlayEnd) {
					mediaActivity.getHandler().sendEmptyMessage(-3);
				}
				break;
			case R.id.link_timeout_start_zz:
				Log.i(TAG, "直连或者打洞连接超时,连接中转服务器！！！");
				// TCP is forced here, so the ternary below always picks the relay's TCP port.
				videoWallBean.USE_TCP_UDP = true; // 启动中转服务器使用强制TCP方式；
				videoWallBean.Aim_ip = UserInfoBean.getInstance().getZZ_server_ip();
				videoWallBean.Aim_port = videoWallBean.USE_TCP_UDP ? UserInfoBean.getInstance().getZZ_server_tcp_port() : UserInfoBean.getInstance().getZZ_server_udp_port();
				// Link type 5 is the relay route, the same value openAudio's case 5 uses.
				ConfigInfo.Media_Link_Type = 5;
				Log.e(TAG, "连接超时,连接中转服务器!!!ip = " + videoWallBean.Aim_ip + ",端口==" + videoWallBean.Aim_port);
				// The connection runs on its own thread with a 5000 ms timeout. Failure raises
				// link_timeout, and success posts conn_tranS_success.
				new Thread() {
					public void run() {
						if (!communicat.init(handler, 5000)) {
							handler.sendEmptyMessage(R.id.link_timeout);
						} else {
							Log.i(TAG, "连接中转服务器成功，请求视频信息……");
							handler.sendEmptyMessage(R.id.conn_tranS_success);
						}
					};
				}.start();
				break;
			case R.id.net_penetrate_success:
				Log.i(TAG, "网络穿透成功!!!");
				// Stops the five-second fallback from nat_Penetrate, so the switch to the relay
				// does not happen after a successful penetration.
				net_penerate_timer.purge();
				net_penerate_timer.cancel();
				break;
			case R.id.net_penetrate_start:
				Log.i(TAG, "网络穿透开始,启动server等待连接!!!");
				try {
					// Failures from listenConn are only printed; no timeout message is sent here.
					communicat.udt_Socket.listenConn();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	public DrawImage mDrawImage;

	private Handler mHandler;
	private CountDown countDown;
	/**
	 * Seconds left on the timeout countdown, decremented once per run of CountDown.
	 */
	private int mCount = 30;

	/**
	 * Each run re-posts itself after one second while mCount is positive. Starting from 30, it
	 * runs 31 times, shows the toast on the run where mCount is 0 (about 30 seconds in), and then
	 * stops.
	 */
	public class CountDown implements Runnable {

		@Override
		public void run() {
			if (mCount > 0)
				mHandler.postDelayed(this, 1000);
			else {
				Toast.makeText(mediaActivity, mediaActivity.getString(R.string.video_time_out_tip), Toast.LENGTH_SHORT).show();
			}
			--mCount;
		}
	}

	private void removeRunable() {
		mHandler.removeCallbacks(countDown);
	}

	/**
	 * Keeps the video's aspect ratio, and both scales stay 1. With a 1080x1920 screen and 1280x720
	 * video, fitting the width gives a height of 720*1080/1280 = 607, so the surface is 1080x607.
	 * With a 1920x1080 screen and 640x480 video, the fitted height of 1440 is too tall, so the
	 * surface becomes 1440x1080.
	 */
	private void adaptingScreen() {
		final float fscreenWidth = mediaActivity.screenWidth;
		final float fscreenHeight = mediaActivity.screenHeight;
		int currentHeight = (int) (vedio_height * (fscreenWidth * 1.0f / vedio_width));
		// 如果得到的高度小于屏幕高度，按照宽度不变，调整视频高度到变换后的高度；Surface重置长宽适应屏幕；
		if (currentHeight < fscreenHeight) {
			mediaActivity.Surface_width = mediaActivity.screenWidth;
			mediaActivity.Surface_height = currentHeight;
			mediaActivity.y_scale = 1;
			mediaActivity.x_scale = 1;
			Log.i(TAG, "宽度适应屏幕！ x_scale==" + mediaActivity.x_scale + ",y_scale = " + mediaActivity.y_scale);
		} else {
			mediaActivity.Surface_width = (int) (vedio_width * (fscreenHeight * 1.0f / vedio_height));
			mediaActivity.Surface_height = mediaActivity.screenHeight;
			mediaActivity.y_scale = 1;
			mediaActivity.x_scale = 1;
			Log.i(TAG, "高度适应屏幕！ x_scale==" + mediaActivity.x_scale + ",y_scale = " + mediaActivity.y_scale);
		}
		Log.i(TAG, "适应屏幕！ vedio_height==" + vedio_height + ",vedio_width = " + vedio_width);
		Log.i(TAG, "视频宽===" + vedio_width + ",视频高==" + vedio_height);
		Log.i(TAG, "放缩后宽===" + mediaActivity.Surface_width + ",放缩后高==" + mediaActivity.Surface_height);
	}

	/****
	 * 控制跳转时间和快进时间等 使用Timer
	 *******/
	private String cmd = "pause";

	/**
	 * Heartbeat, created only while control_timer is null; it first fires after 300 ms and then
	 * every 5000 ms. Each tick sends the current cmd ("pause" until changeAudio changes it) with a
	 * counter, then asks Communicat whether replies have stopped: if so it raises link_timeout,
	 * and if not it dismisses the failure dialog.
	 */
	public void open_Control_Info_Timer() {
		if (control_timer == null) {
			control_timer = new Timer();
			control_timer.schedule(new TimerTask() {
				// The counter lives in the task, so it restarts at 0 only when stop_udp clears the
				// timer and a new one is made.
				int control_number = 0;

				@Override
				public void run() {
					try {
						if (communicat != null) {
							HashMap<String, String> control = new HashMap<String, String>();
							control.put("type", "control");
							control.put("cmd", cmd);
							control.put("umac", UserInfoBean.getInstance().getUMac());

							control.put("control_number", control_number + "");

							if (communicat != null)
								communicat.send(CommunicatParser.packag(control));
							++control_number;
							boolean isTimeout = communicat.isReceiveTimeout();
							Log.i(TAG, "isTimeout=====" + isTimeout);
							if (isTimeout) {
								handler.sendEmptyMessage(R.id.link_timeout);
							} else {
								handler.sendEmptyMessage(R.id.dismiss_failDia);
							}
							Log.i(TAG, "发送控制信息了！！！！！！！！！！目标ip==" + videoWallBean.Aim_ip + ",目标prot==" + videoWallBean.Aim_port + ",control_number=" + control_number);
						}
						Log.i(TAG, "发送控制信息了！！！");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "control_timer异常了！！！！");
						Message msg = handler.obtainMessage();
						msg.what = R.id.link_timeout;
						msg.arg1 = -10;
						handler.sendMessage(msg);
					}
				}
			}, 300, 5000);
		}
	}

	/**
	 * Sends a jump command with the target point as a decimal string, on the caller's thread. It
	 * is skipped until openAudio has created communicat.
	 */
	public void seekToPoint(int point) {
		if (communicat != null) {
			HashMap<String, String> control = new HashMap<String, String>();
			control.put("type", "control");
			control.put("umac", UserInfoBean.getInstance().getUMac());
			control.put("point", point + "");
			control.put("cmd", "jump");
			if (communicat != null)
				communicat.send(CommunicatParser.packag(control));
		}
	}

	/**
	 * Sends whatever command name is given, on the caller's thread. cmd is not updated, so the
	 * heartbeat keeps repeating its own value.
	 */
	public void seekControlInfo(String type) {
		if (communicat != null) {
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "control");
			String umac = UserInfoBean.getInstance().getUMac();
			map2.put("umac", umac);
			map2.put("cmd", type);
			if (communicat != null) {
				communicat.send(CommunicatParser.packag(map2));
			}
		}
	}

	/**
	 * Same message shape as seekControlInfo with an extra bitRate entry; both values are passed
	 * through as given.
	 */
	public void setBitRate(String cmd, String bitRate) {
		if (communicat != null) {
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "control");
			String umac = UserInfoBean.getInstance().getUMac();
			map2.put("umac", umac);
			map2.put("bitRate", bitRate);
			map2.put("cmd", cmd);
			if (communicat != null) {
				communicat.send(CommunicatParser.packag(map2));
			}
		}
	}

	// 当横竖视频旋转的时候触发;
	public void screenChanged() {
		// Recomputes the surface size from the stored video size before telling the drawer, which
		// exists only after Start_Media_video.
		adaptingScreen();
		if (mDrawImage != null) {
			mDrawImage.screenChanged();
		}

	}

	/**
	 * Cancels the timers first so no heartbeat fires during teardown. control_timer is set to null
	 * so that a later Start_Media_video can create a new heartbeat.
	 */
	public void stop_udp() {
		Log.w(TAG, "调用了ControlUDPSocket关闭方法========================================");
		Log.i(TAG, "开始关闭->control_timer");
		if (control_timer != null) {
			control_timer.cancel();
			control_timer.purge();
			control_timer = null;
		}
		if (net_penerate_timer != null) {
			net_penerate_timer.cancel();
		}
		Log.i(TAG, "关闭完成->control_timer");

		Log.i(TAG, "开始关闭->closeVedio");

		// closeVedio only starts a thread, so teardown continues here without waiting for it.
		try {
			closeVedio();
		} catch (Exception e) {
		}
		Log.i(TAG, "关闭完成->closeVedio");

		if (commThread != null) {
			commThread.interrupt();
			commThread = null;
		}
		handler.removeMessages(R.id.INIT_MEIDA_AUDIO);
		handler.removeMessages(Init_Media_video);
		handler.removeMessages(Start_Media_video);
		handler.removeMessages(R.id.link_timeout_start_zz);
		handler.removeMessages(R.id.conn_tranS_success);
		handler.removeMessages(R.id.net_penetrate_start);
		handler.removeMessages(R.id.net_penetrate_success);
		handler.removeMessages(R.id.link_timeout);

	}

	/****
	 * 关闭视频和音频
	 */

	private void closeVedio() {
		// The close command is sent before communicat is closed. The queues are then cleared and
		// the decoder, drawer and audio threads stopped, and the decoder library is released last.
		Log.w(TAG, "调用了ControlUDPSocket的closeVedio方法========================================");
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("type", "control");
					String umac = UserInfoBean.getInstance().getUMac();
					map2.put("umac", umac);
					map2.put("cmd", "close"); // close
					if (communicat != null)
						communicat.send(CommunicatParser.packag(map2));
					Log.w(TAG, "视频发送关闭信息！");
					if (communicat != null) {
						communicat.close();
					}
					audioQueue.clearCache();
					pixelQueue.clearCache();
					dataQueue.clearCache();

					if (decoderThread != null) {
						decoderThread.stopDecoder();
					}

					if (mDrawImage != null) {
						mDrawImage.stopThread();
					}
					if (player_audio != null) {
						player_audio.stop();
					}
					videolib.UninitDecoder();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void OnRes() {
		if (mDrawImage != null) {
			mDrawImage.OnRes();
		}
	}

	public void OnPause() {
		if (mDrawImage != null) {
			mDrawImage.OnPause();
		}
	}

	/**
	 * Stores state as the heartbeat's cmd and also sends it once now, so later heartbeats repeat
	 * it. The caller waits at most 10 ms for the sending thread.
	 */
	public void changeAudio(final String state) {
		Thread t = new Thread() {
			public void run() {
				try {
					cmd = state;
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("type", "control");
					map2.put("cmd", state);
					map2.put("umac", userInfoBean.getUMac());
					if (communicat != null) {
						communicat.send(CommunicatParser.packag(map2));
					}
					Log.w(TAG, "音频发送关闭信息！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();

		try {
			t.join(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like changeAudio but leaves cmd unchanged, and the caller does not wait.
	 */
	public void changeDirection(final String direction) {
		Log.w(TAG, "changeDirection=============================");
		new Thread() {
			public void run() {
				try {
					HashMap<String, String> map2 = new HashMap<String, String>();
					map2.put("type", "control");
					map2.put("cmd", direction);
					map2.put("umac", userInfoBean.getUMac());
					if (communicat != null) {
						communicat.send(CommunicatParser.packag(map2));
					}
					Log.w(TAG, "音频发送关闭信息！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Any earlier penetration timer is cancelled. A new thread then reads dowhat, records it as
	 * the link type, and starts the matching progress ticks and connection attempt.
	 */
	public void openAudio(final ServerInfoBean serverBean, VideoWallBean vdeoWallBean, final boolean isTCP) {
		this.videoWallBean = vdeoWallBean;
		this.progress = videoWallBean.getProgress();
		Log.w(TAG, "调用了ControlUDPSocket的openAudio方法========================================");
		communicat = new Communicat(mediaActivity, videoWallBean, dataQueue, audioQueue);
		if (net_penerate_timer != null) {
			net_penerate_timer.cancel();
		}
		commThread = new Thread() {
			public void run() {
				int dowhat = serverBean.getDowhat();
				ConfigInfo.Media_Link_Type = dowhat;
				mediaActivity.progress = 30;
				switch (dowhat) {
				// A dowhat of 1 only notifies the activity, and values outside 1 to 5 do nothing,
				// leaving progress where it was.
				case 1: // 设备不可用
					mediaActivity.getHandler().obtainMessage(R.id.Device_Not_Available, videoWallBean).sendToTarget();
					break;
				case 2: // 只连局域网地址;
					handler.sendEmptyMessage(R.id.MEDIA_CONNECT_NWZL);
					inner(serverBean, isTCP);
					break;
				case 3:// 连接映射后的地址
					handler.sendEmptyMessage(R.id.MEDIA_CONNECT_DKYS);
					mapping(serverBean, isTCP);
					break;
				case 4: // 打洞
					handler.sendEmptyMessage(R.id.MEDIA_CONNECT_DD);
					nat_Penetrate(serverBean);
					break;
				// The relay route skips the direct attempts and goes straight to the handler's
				// relay case.
				case 5: // 中转服务器
					handler.sendEmptyMessage(R.id.MEDIA_CONNECT_ZZ);
					handler.sendEmptyMessage(R.id.link_timeout_start_zz);
					break;
				default:
					break;
				}
			};
		};
		commThread.start();
	}

	/**
	 * LAN attempt with a 2500 ms timeout. On failure, a conholeser of exactly "1" tries NAT
	 * penetration, and any other value, null included, goes to the relay.
	 */
	private void inner(ServerInfoBean serverBean, boolean isTCP) {
		videoWallBean.Aim_ip = serverBean.getDevInner();
		Log.i(TAG, "ConfigInfo.Aim_ip==" + videoWallBean.Aim_ip);
		videoWallBean.USE_TCP_UDP = isTCP;
		if (videoWallBean.USE_TCP_UDP) {
			videoWallBean.Aim_port = serverBean.getDevPortTcp();
		} else {
			videoWallBean.Aim_port = serverBean.getDevPortUdp();
		}

		if (!communicat.init(handler, 2500)) {

			String conholeser = serverBean.getDevConholeser();
			if ("1".equals(conholeser)) {
				nat_Penetrate(serverBean);// 如果连不上IP则去连接打洞；若打洞不成功启动中转服务器；
			} else {
				handler.sendEmptyMessage(R.id.link_timeout_start_zz);
			}
		}
	}

	/**
	 * Mapped outer address with a 5000 ms timeout. On failure it moves to the relay, unless this
	 * address already is the relay's IP, in which case it reports a timeout.
	 */
	private void mapping(ServerInfoBean serverBean, boolean isTCP) {
		videoWallBean.Aim_ip = serverBean.getDevOuter();
		videoWallBean.USE_TCP_UDP = isTCP;
		if (videoWallBean.USE_TCP_UDP)// TCP
			videoWallBean.Aim_port = serverBean.getDevPortTcp();
		else
			videoWallBean.Aim_port = serverBean.getDevPortUdp();

		if (!communicat.init(handler, 5000)) // 此类启动连接直连目标IP，目标Prot；
		{
			// 判断是否为云服务器的ip和端口;
			if (!videoWallBean.Aim_ip.equals(UserInfoBean.getInstance().getZZ_server_ip())) {
				handler.sendEmptyMessage(R.id.link_timeout_start_zz);// 连接中转服务器
			} else {
				handler.sendEmptyMessage(R.id.link_timeout);
			}
		}

	}

	// 穿心服务器
	private void nat_Penetrate(ServerInfoBean serverBean) {
		// Penetration always uses UDP, and the switch to the relay is timed rather than driven by
		// a result. Unless net_penetrate_success cancels this timer within 5000 ms,
		// link_timeout_start_zz is posted.
		net_penerate_timer = new Timer();
		videoWallBean.USE_TCP_UDP = false;
		communicat.init(handler, 5000);
		// 直连目标IP失败后穿心服务器
		communicat.startNetPenetrate(userInfoBean.getUMac(), serverBean.getPenetrateIP(), serverBean.getPenetratePort());

		net_penerate_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "打洞超时！！！！！！！，准备连接中转服务器！");
				handler.sendEmptyMessage(R.id.link_timeout_start_zz);
				// Cancels both the task and its timer, so the fallback fires only once.
				cancel();
				net_penerate_timer.cancel();
			}
		}, 5000);
	}

	/****
	 * 中心服务器提供的服务；
	 * 
	 * @param serverBean
	 * @param isTCP
	 */
	public void transfer(ServerInfoBean serverBean, boolean isTCP) {
		// Uses the transfer address from the server info. Unlike the other routes, a failure here
		// raises link_timeout with no further fallback.
		videoWallBean.Aim_ip = serverBean.getTranIP();
		videoWallBean.USE_TCP_UDP = isTCP;
		if (videoWallBean.USE_TCP_UDP)
			videoWallBean.Aim_port = serverBean.getTranPortTcp();
		else {
			videoWallBean.Aim_port = serverBean.getTranPortUdp();
		}

		if (!communicat.init(handler, 5000)) {
			handler.sendEmptyMessage(R.id.link_timeout);
		}
	}

	/**
	 * Hex dump of buffer[start..length), treating length as an end index and skipping indices from
	 * 1500 up. Each byte gets a leading comma and no zero padding, so {0x0A, 0xFF} gives ",a,ff".
	 */
	public String printBuffer(byte[] buffer, int start, int length) {
		StringBuilder builder = new StringBuilder();
		for (int m = start; m < length; m++) {
			if (m < 1500) {
				String hex = Integer.toHexString(buffer[m] & 0xff);
				builder.append(",");
				builder.append(hex);
			}
		}
		return builder.toString();
	}

}
