/*
 * Runs one media link to a remote peer over either a TCP socket or a UDT server socket, picked by
 * videoWallBean.USE_TCP_UDP on every init, send and close call. Each channel starts its own
 * receive thread. That thread reads packets framed by a leading type byte and a 16-bit body
 * length, copies audio and video packets into the shared AudioQueue and DataQueue, and turns JSON
 * control packets into Handler messages and replies. init must come first: it stores the Handler,
 * closes any earlier channels, rearms the first-video gate and builds the selected channel. The
 * receive threads refresh a timestamp that isReceiveTimeout checks.
 */
package com.solrinor.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solrinor.activity.R;
import com.solrinor.activity.camera.MediaActivity;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Communicat {
    private final String TAG = Communicat.class.getSimpleName();

    TCP_Socket tcp_Socket;//链接中转服务器的Socket
    /**
     * Built by init only when USE_TCP_UDP is false, as tcp_Socket is built only when it is true.
     * close does not clear either field, so a channel from an earlier init stays referenced until
     * a later init replaces it.
     */
    UDT_Socket udt_Socket;
    /**
     * Gate on the first video packet of a link, tested and cleared by both receive threads and set
     * back to true by init.
     */
    boolean isFirstVedioData = true;
    public MediaActivity mediaActivity;

    public VideoWallBean videoWallBean;
    private Handler handler;
    /**
     * Queues shared with whichever channel init builds; each put is made while holding the queue's
     * getLock() monitor, and each channel's close stops both queues.
     */
    DataQueue vedioQueue;
    AudioQueue audioQueue;

    /**
     * Assigned by the UDT_Socket constructor, and set to null there if either UDT helper fails to
     * build; startNetPenetrate and listenConn use it without a null check.
     */
    UDT_NatPenetrate udt_NatPenetrate;

    UserInfoBean userInfoBean = UserInfoBean.getInstance();

    /**
     * Wall-clock milliseconds of the last video or control packet, or of the last init; audio
     * packets do not refresh it.
     */
    private long lastReceivePackTime;
    /**
     * Running total of bytes taken from the TCP stream by readData, headers included; init does
     * not reset it.
     */
    public int receiveByteCount;

    /**
     * Called by both receive threads on every 0x46 and 0x32 packet before the header is read, so a
     * packet that is later dropped for a bad length still counts as activity.
     */
    public void updateReceiveTime() {
        lastReceivePackTime = System.currentTimeMillis();
    }

    /**
     * The comparison is strict: a gap exactly equal to Media_Link_Timeout_time still counts as
     * live, and one millisecond more reports a timeout. The same constant is handed to
     * setSoTimeout, so it is in milliseconds.
     */
    public boolean isReceiveTimeout() {
        long unconnected = System.currentTimeMillis() - lastReceivePackTime;
        return unconnected > ConfigInfo.Media_Link_Timeout_time;
    }

    /**
     * Only stores references; no socket is opened until init runs, and send on the TCP path needs
     * init to have built tcp_Socket first.
     */
    public Communicat(MediaActivity mediaActivity, VideoWallBean videoWallBean, DataQueue vedioQueue, AudioQueue audioQueue) {
        this.mediaActivity = mediaActivity;
        this.videoWallBean = videoWallBean;
        this.vedioQueue = vedioQueue;
        this.audioQueue = audioQueue;
    }


    /**
     * Returns whether the selected channel was built. The Handler is stored before anything else
     * because both channels use the handler field while they are built: tcp_init passes it to the
     * receive thread and the UDT constructor passes it to the NAT helper. timeout is the TCP
     * connect timeout in milliseconds and is ignored on the UDT path. On TCP the connect runs on
     * the calling thread and can block for up to that long.
     */
    public boolean init(Handler handler, int timeout) {
        Log.i(TAG, "初始化传输工具！！！");
        // Restarting the clock here keeps isReceiveTimeout from judging the new link by a stamp
        // left over from the previous one.
        lastReceivePackTime = System.currentTimeMillis();
        this.handler = handler;
        // Any earlier channel is closed before its field is replaced, which clears its canRun flag
        // so its receive thread ends instead of running beside the new one.
        close();
        // Rearmed per link so the new stream again waits for a video packet that passes the check
        // in the 0x46 case.
        isFirstVedioData = true;
        if (videoWallBean.USE_TCP_UDP) {//采用TCP做传输
            Log.i(TAG, "采用TCP传输！");
            tcp_Socket = new TCP_Socket(timeout, vedioQueue, audioQueue);
            // TCP_Socket swallows its own connect errors and nulls socket, so a null or closed
            // socket is the only failure signal. The UDP branch fails only when the UDT constructor
            // cannot build its sockets; it connects nothing, and a peer is accepted only in listenConn.
            if (tcp_Socket.socket == null || tcp_Socket.socket.isClosed()) {
                return false;
            }
        } else {//采用UDP做传输
            Log.i(TAG, "采用UDP传输！");
            udt_Socket = new UDT_Socket(this, vedioQueue, audioQueue);
            if (udt_Socket.udtServerSocket == null || udt_NatPenetrate == null) {
                return false;
            }
        }
        return true;
    }


    /**
     * Serialised on this object, and each channel's send then locks on the channel as well. A null
     * array is dropped. The flag is read on every call, so if it changed after init the other
     * channel field would be used. TCP write errors are logged inside TCP_Socket.send and UDT
     * errors are caught here, so no failure reaches the caller.
     */
    public synchronized void send(byte[] data) {
        if (data == null) {
            return;
        }
        if (videoWallBean.USE_TCP_UDP) {//采用TCP做传输
            tcp_Socket.send(data);
        } else {//采用UDP做传输
            try {
                udt_Socket.send(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes whichever channels exist, regardless of the flag, and leaves the fields set. Each
     * channel's close clears its canRun flag, so its receive thread, failing afterwards, returns
     * without posting link_timeout.
     */
    public void close() {
        if (udt_Socket != null) {
            udt_Socket.close();
        }
        if (tcp_Socket != null) {
            tcp_Socket.close();
        }
    }

    /**
     * 启动Udp打洞
     */
    public void startNetPenetrate(final String strUmac, final String ip, final int port) {
        // Each call starts a fresh thread, so repeated calls send in parallel. The packet holds
        // the given umac and the current session id, packed by UDPParser.packag with code 0x43 and
        // addressed to ip and port. Any failure is caught and printed on that thread, so the
        // caller never learns whether the packet went out. Such failures include a null
        // udt_NatPenetrate after a TCP init and a null strUmac at trim.
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "设备端收到打洞模块返回的IP以及端口号，开始尝试打洞！！！");
                Log.i(TAG, "当前线程数=" + activeCount());
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("umac", strUmac);
                    map.put("sid", videoWallBean.getSid());
                    byte[] data = UDPParser.packag(map, 0x43);
                    MyUDTPacket udp_packet = new MyUDTPacket(data, ip, port);
                    udt_NatPenetrate.sendPacket(strUmac.trim() + "C", udp_packet, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }


    /**
     * 此类是链接中转服务器的tcp通道Socket
     */
    class TCP_Socket {
        /**
         * Set only after connect succeeds, and nulled by the constructor's catch blocks or by
         * close; Communicat.init treats null or closed as failure.
         */
        Socket socket;
        private OutputStream output;
        private InputStream input;
        /**
         * Makes the connect reply take effect once per TCP_Socket; later connect replies are read
         * and ignored.
         */
        private boolean isReceiveVedioInfo = false;
        /**
         * Playback status and date are read from UserInfoBean once, when this object is built, and
         * sent in the connect request, so later changes need a new init.
         */
        private String playVideoStatus = UserInfoBean.getInstance().getVideoStatus();
        private String playBackDate = UserInfoBean.getInstance().getPlayBackDate();// 要请求视频的日期
        private int linkTimes = 0;
        /**
         * Cleared by close so the receive loop stops at its next check and its catch block returns
         * quietly; set again by tcp_init.
         */
        boolean canRun = true;
        DataQueue vedioQueue;
        AudioQueue audioQueue;

        /**
         * Connects synchronously on the caller's thread. Both catch blocks do the same cleanup. If
         * the failure came after the field socket was set, for example while opening the streams,
         * that socket is closed and nulled so init sees the failure. If connect itself failed, the
         * field is still null.
         */
        public TCP_Socket(int timeout, DataQueue vedioQueue, AudioQueue audioQueue) {
            this.vedioQueue = vedioQueue;
            this.audioQueue = audioQueue;
            try {
                tcp_init(timeout);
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
         * 初始化建立tcp通道
         */
        private void tcp_init(int timeout) throws IOException {
            // The new Socket stays local until connect and setSoTimeout succeed, so a failed
            // connect leaves the field untouched. connect throws if the endpoint does not accept
            // within timeout milliseconds, and a timeout of 0 waits without limit.
            Socket socket = new Socket();//初始化socket
            socket.connect(new InetSocketAddress(videoWallBean.Aim_ip + "", videoWallBean.Aim_port), timeout);
            // Any blocking read that waits longer than this throws SocketTimeoutException, which
            // the receive loop treats as a lost link and reports with link_timeout.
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
            // The fields are assigned before receive starts, because the thread reads input on
            // each readData call. The thread is started before the connect request is written, so
            // the reply is read by it.
            canRun = true;
            this.socket = socket;
            output = this.socket.getOutputStream();
            input = this.socket.getInputStream();
            receive(handler);
            // Connect request, sent as the first packet on the link; playback status and date come
            // from the snapshot taken at construction, and netType from NetChannelUtils for the
            // activity.
            Map<String, String> initMaps = new HashMap<String, String>();
            initMaps.put("type", "connect");
            initMaps.put("protocol", "v2.0");
            initMaps.put("identity", "client");
            initMaps.put("umac", UserInfoBean.getInstance().getUMac());
            initMaps.put("sid", videoWallBean.getSid());
            initMaps.put("link-type", ConfigInfo.Media_Link_Type + "");
            initMaps.put("netType", "" + NetChannelUtils.getNetChannel(mediaActivity));

            initMaps.put("video-playback",playVideoStatus);
            initMaps.put("request-date",playBackDate);

            byte[] data = CommunicatParser.packag(initMaps);
            // Inside this inner class the unqualified send resolves to TCP_Socket.send, so the
            // bytes go straight to this socket rather than through Communicat.send.
            send(data);
        }

        /**
         * 发送数据
         */
        public synchronized void send(byte[] data) {
            // Copying output into a local keeps a concurrent close, which nulls the field, from
            // causing a null dereference between the check and the write. When output is null the
            // data is silently dropped. An IOException is logged and swallowed, so callers cannot
            // detect a failed write.
            try {
                OutputStream out = output;
                if (out != null) {
                    Log.e(TAG, "TCP开始发送！！！" + new String(data, "UTF-8"));
                    out.write(data);
                    out.flush();
                    Log.e(TAG, "TCP发送成功！！！");
                }
            } catch (IOException e) {
                Log.e(TAG, "TCP output异常关闭了！！！！！！");
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Starts one reader thread per call, and tcp_init calls it once per socket. Each loop pass
         * reads one type byte, then a fixed header and a body whose 16-bit length sits at offset
         * 1, and either hands the whole packet on or drops it. Header sizes, type byte included,
         * are 11 for 0x5A and 0x5B, 25 for 0x46 and 8 for 0x32. The loop ends when canRun is
         * cleared or when any read or parse throws.
         */
        private void receive(final Handler handler) {
            Log.i(TAG, "TCP receive 启动了！！！！！！");
            new Thread() {

                @Override
                public void run() {
                    try {
                        while (canRun) {
                            // The largest packet accepted, 25 header bytes plus a 1400-byte body,
                            // is 1425 bytes and fits in this fresh buffer.
                            byte[] data = new byte[1500];//数据包头

                            // 读取第一个字节，数据类型
                            readData(data, 0, 1, input);
                            // Masking with 0xFF turns the signed byte into 0 to 255 so it can
                            // match the hex case labels; for example a byte read as -90 becomes
                            // 166 and falls to the default case.
                            int packetType = data[0] & 0xFF;//数据包的种类
                            switch (packetType) {
                                // Framed like 0x5B and likewise copied into audioQueue, not
                                // vedioQueue.
                                case 0x5A: {
                                    readData(data, 1, 10, input);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    // When the length is out of range the body is not read, so its
                                    // bytes, if any, stay in the stream and the next pass takes
                                    // the following byte as a packet type; the same holds for
                                    // every length check below.
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    readData(data, 11, dataLength, input);
                                    Log.i(TAG, "收到视频包体！！！！！！");
                                    // Example: a body length of 300 reads 300 bytes into offset 11
                                    // and queues an array of 311 bytes, header included.
                                    int fullLength = dataLength + 11;
                                    // 将收到数据添加到队列里面
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (audioQueue != null) {
                                        synchronized (audioQueue.getLock()) {
                                            audioQueue.putData(temp, mediaActivity);
                                        }
                                    }
                                    break;
                                }
                                case 0x5B: {// 音频
                                    readData(data, 1, 10, input);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    readData(data, 11, dataLength, input);
                                    Log.i(TAG, "收到音频包体！！！！！！");
                                    int fullLength = dataLength + 11;
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (audioQueue != null) {
                                        synchronized (audioQueue.getLock()) {
                                            audioQueue.putData(temp, mediaActivity);
                                        }
                                    }
                                    break;
                                }
                                case 0x46: {
                                    updateReceiveTime();
                                    readData(data, 1, 24, input);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    readData(data, 25, dataLength, input);
                                    // isFirstVedioData is a Communicat field shared by both
                                    // channels and is reset by init, so this gate works
                                    // once per link. Until a packet arrives with bit 0 of
                                    // header byte 3 clear and a zero 16-bit value at offset 19,
                                    // each video packet is read in full and then dropped. The
                                    // first packet that passes opens the gate for all later ones.
                                    if (isFirstVedioData) {
                                        int PPS_SPS_Length = HeadParses.bytesToShort(data, 19);
                                        if ((data[3] & 1) != 0 || PPS_SPS_Length != 0) {
                                            break;
                                        }
                                        isFirstVedioData = false;
                                    }
                                    // Example: a body length of 1400 fills offsets 25 to 1424 and
                                    // queues 1425 bytes, header included.
                                    int fullLength = dataLength + 25;
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (vedioQueue != null) {
                                        synchronized (vedioQueue.getLock()) {
                                            vedioQueue.putData(temp,mediaActivity);
                                        }
                                    }
                                    break;
                                }
                                // Control packet: a JSON body follows the 8-byte header and is
                                // parsed by CommunicatParser.parser; a null result skips the
                                // packet.
                                case 0x32: {
                                    updateReceiveTime();
                                    readData(data, 1, 7, input);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    readData(data, 8, dataLength, input);
                                    /**
                                     * jsonObject就是我们需要的数据
                                     */
                                    JSONObject jsonObject = CommunicatParser.parser(data, 8, dataLength);
                                    if (jsonObject != null) {// 解析数据不为空
                                        // getString throws when type is missing, which ends the
                                        // receive thread through the outer catch with close and
                                        // link_timeout.
                                        String messgeType = jsonObject.getString("type");
                                        Log.i(TAG, "type===" + messgeType);

                                        if (messgeType.equals("connect")) {
                                            Log.i(TAG, "收到中转服务器回应，拿到PPS,SPS");
                                            if (isReceiveVedioInfo) {
                                                break;
                                            }
                                            isReceiveVedioInfo = true;
                                            // pps, sps, width, height and timeGap are required: a
                                            // missing one throws out of the loop and ends the
                                            // link.
                                            String pps=jsonObject.getString("pps");
                                            String sps=jsonObject.getString("sps");
                                            int width=jsonObject.getInt("width");
                                            int height=jsonObject.getInt("height");
                                            int timeGap=jsonObject.getInt("timeGap");

                                            String audioType="";
                                            int audioSample = 0;
                                            int audioChannel = 0;
                                            // If any of the three audio fields is missing, the
                                            // catch overwrites all three, even those already read.
                                            // Example: with VIDEO_TYPE 1 the result is aac, 8000,
                                            // 1; otherwise it is pcm, 8000, 2.
                                            try //缺少音频字段时使用默认值
                                            {
                                                audioType=jsonObject.getString("audioType");
                                                audioSample=jsonObject.getInt("audioSample");
                                                audioChannel=jsonObject.getInt("audioChannel");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if(ConfigInfo.VIDEO_TYPE==1)
                                                {
                                                    audioType="aac";
                                                    audioChannel=1;
                                                }
                                                else {
                                                    audioType="pcm";
                                                    audioChannel=2;
                                                }
                                                audioSample=8000;
                                            }
                                            int videoPlayback = 0;//是否视频回放
                                            int playbackGap = 0;
                                            String init_time ="";
                                            // The fields are read in order and one failure skips
                                            // the rest. For example, if playbackGap is missing,
                                            // videoPlayback keeps its parsed value while
                                            // playbackGap stays 0 and init_time stays empty.
                                            // bitRate is read only when all three playback fields
                                            // are present, and its own failure changes nothing
                                            // else.
                                            try //缺少回放字段时保留默认值
                                            {
                                                videoPlayback=jsonObject.getInt("video-playback");
                                                playbackGap=jsonObject.getInt("playbackGap");
                                                init_time=jsonObject.getString("playback-initTime");
                                                try {
                                                    int bitRate = jsonObject.getInt("bitRate");
                                                    mediaActivity.bitRate = bitRate;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            String media_protocol ="";
                                            try //缺少协议字段时为空
                                            {
                                                media_protocol = jsonObject.getString("protocol");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Message 3 hands the stream parameters to the
                                            // Handler; video-playback becomes true for any nonzero
                                            // value.
                                            Message msg = handler.obtainMessage();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("pps", pps);
                                            bundle.putString("sps", sps);
                                            bundle.putString("playback-initTime",init_time);
                                            bundle.putInt("width", width);
                                            bundle.putInt("height", height);
                                            bundle.putInt("timeGap", timeGap);
                                            bundle.putString("audioType",audioType);
                                            bundle.putInt("audioSample", audioSample);
                                            bundle.putInt("audioChannel", audioChannel);
                                            bundle.putBoolean("video-playback",videoPlayback==0?false:true);
                                            bundle.putInt("playbackGap",playbackGap);
                                            bundle.putString("protocol",media_protocol);

                                            msg.setData(bundle);
                                            msg.what = 3;
                                            handler.sendMessage(msg);
                                            // startup is sent only after the parameters have been
                                            // posted, and goes out through TCP_Socket.send.
                                            Map<String, String> initMaps = new HashMap<String, String>();
                                            initMaps.put("type", "startup");
                                            send(CommunicatParser.packag(initMaps));
                                        } else if (messgeType.equals("control")) {
                                            Log.i(TAG, "收到中转服务器control!!!!!!!!!!!!");
                                            String cmd = jsonObject.getString("cmd");
                                            Log.i("Vine","Vine-"+jsonObject.toString());
                                            // This close is TCP_Socket.close, which clears canRun,
                                            // so the loop ends after this packet. link_timeout is
                                            // then posted with arg1 left at 0, unlike the -10
                                            // posted on read failures.
                                            if (cmd.contains("close")) {
                                                Log.i(TAG, "收到中转服务器close!!!!!!!!!!!!");
                                                close();

                                                handler
                                                        .sendEmptyMessage(R.id.link_timeout);
                                                break;
                                            } else if (cmd.contains("deviceState")) {
                                                try {
                                                    int bitRate = jsonObject.getInt("bitRate");
                                                    mediaActivity.bitRate = bitRate;
                                                    Log.i("Vine","Vine-"+bitRate);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.i("Vine","Vine-异常了");
                                                }
                                            }
                                        }

                                    }
                                    break;
                                }

                                // Any other type byte is consumed alone and skipped, so the next
                                // pass reads the byte after it as a type.
                                default: {
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached on any read or parse failure, including the read timeout and the
                        // End of stream thrown by readData. A failure after a deliberate close ends
                        // quietly.
                        if (!canRun) {
                            return;
                        }
                        // close runs before the message is posted, so by the time the Handler sees
                        // link_timeout with arg1 -10, the socket and queues are already stopped.
                        close();
                        Log.e(TAG, "TCP接受数据异常了！！！！！！");
                        Message msg = handler.obtainMessage();
                        msg.what = R.id.link_timeout;
                        msg.arg1 = -10;
                        handler.sendMessage(msg);

                    }

                }

            }.start();
        }

        /**
         * 关闭tcp通道
         */
        public void close() {
            Log.w(TAG, "关闭TCP Socket!!!!!!!");
            // Closing the streams also closes the socket, so a read blocked in the receive thread
            // throws. That thread then runs its catch block, which sees canRun cleared and ends
            // without posting link_timeout.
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

                // Each step nulls its field, so a second close skips the streams and socket and
                // only stops the queues again. This happens when the receive thread closes after
                // an outer close, or the reverse.
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                    socket = null;
                }
                // Stopping the shared queues here means the close in Communicat.init also stops
                // them before the next channel is built.
                if (vedioQueue != null) {
                    vedioQueue.stop();
                }

                if (audioQueue != null) {
                    audioQueue.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 读取一整包数据，多读少不读
         *
         */
        private int readData(byte[] buffer, int offset, int length,
                             InputStream inputStream) throws Exception {
            // Fills exactly length bytes from offset or throws. It returns 0 without reading when
            // the stream is null, which happens once close has run. The caller then sees a type
            // byte of 0 and takes the default case, and the loop stops on the cleared canRun.
            if (inputStream == null) {
                return 0;
            }

            int current = 0;// 一次读取的数据长度
            int all = 0;// 读取到的数据总长度
            // No caller asks for more than 1400 bytes at once, so this limit only guards the fixed
            // 1500-byte buffer.
            if (length > 1500) {
                throw new IOException("readData length greater than 1500 bytes!");
            } else {
                while (all < length) {
                    // read with a positive length blocks until at least one byte arrives, returns
                    // -1 at end of stream, or throws on timeout; any result that is not positive
                    // is treated as end of stream.
                    if ((current = inputStream.read(buffer, offset + all, length - all)) > 0) {
                        all += current;
                    } else {
                        throw new IOException("End of stream");
                    }
                }
            }
            receiveByteCount += all;
            return all;
        }

    }

    /**
     * udt Socket通道
     *
     */
    class UDT_Socket {
        /**
         * Listens and accepts in listenConn and is then used for every read and write; send does
         * nothing while it is null.
         */
        UDTServerSocket udtServerSocket;
        /**
         * Makes the connect reply take effect once per UDT_Socket, as in the TCP channel.
         */
        private boolean isReceiveVedioInfo = false;
        /**
         * Set before the listening thread starts and never cleared, so listenConn acts only once
         * per UDT_Socket, even if accept fails.
         */
        private boolean isListenConn = false;
        boolean canRun = true;
        DataQueue vedioQueue;
        AudioQueue audioQueue;

        /**
         * udt通道初始化
         */
        public UDT_Socket(final Communicat _communicat, DataQueue vedioQueue, AudioQueue audioQueue) {
            // Uses the outer handler field, so init must have stored it first; the new helper
            // replaces the outer udt_NatPenetrate.
            Log.i(TAG, "初始化UDP_Socket!");
            this.vedioQueue = vedioQueue;
            this.audioQueue = audioQueue;
            try {
                // If either constructor throws, the error is printed and the helper is cleared, so
                // init returns false. With udtServerSocket null, send does nothing.
                udtServerSocket = new UDTServerSocket(_communicat);
                udt_NatPenetrate = new UDT_NatPenetrate(handler,
                        udtServerSocket, videoWallBean);
            } catch (Exception e) {
                e.printStackTrace();
                udt_NatPenetrate = null;
            }

        }

        /**
         * Udp 等待链接
         */
        public void listenConn() {
            if (isListenConn) {
                return;
            }
            isListenConn = true;

            // Playback status and date are taken on the calling thread when listenConn runs, not
            // when the peer connects.
            final String playVideoStatus = UserInfoBean.getInstance().getVideoStatus();
            final String playBackDate = UserInfoBean.getInstance().getPlayBackDate();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // accept blocks this thread until a peer connects; only then does the
                        // receive thread start and the NAT helper get stop_udp_util.
                        udtServerSocket.listen();
                        udtServerSocket.accept();
                        // receive starts before the connect request goes out so that the reply is
                        // read by it; the send below is UDT_Socket.send.
                        receive(handler);
                        udt_NatPenetrate.stop_udp_util();
                        Log.i(TAG, "启动server连接成功!!!");

                        Map<String, String> initMaps = new HashMap<String, String>();
                        initMaps.put("type", "connect");
                        initMaps.put("protocol", "v2.0");
                        initMaps.put("identity", "client");
                        initMaps.put("umac", UserInfoBean.getInstance().getUMac());
                        initMaps.put("sid", videoWallBean.getSid());
                        initMaps.put("video-playback", playVideoStatus);
                        initMaps.put("link-type", ConfigInfo.Media_Link_Type + "");
                        initMaps.put("request-date", playBackDate);
                        initMaps.put("netType", "" + NetChannelUtils.getNetChannel(mediaActivity));

                        send(CommunicatParser.packag(initMaps));

                        // net_penetrate_success is posted only after the connect request is
                        // written. The read timeout is set after that, so earlier reads run
                        // without a timeout from this code.
                        handler.sendEmptyMessage(R.id.net_penetrate_success);
                        udtServerSocket.setSoTimeout(ConfigInfo.Media_Link_Timeout_time);

                    } catch (Exception e) {
                        // Failures here are only printed: no Handler message is posted, and
                        // isListenConn stays set.
                        e.printStackTrace();
                    }

                }

            }.start();
        }

        /**
         * UDP发送数据
         */
        public synchronized void send(byte[] data) {
            // A null udtServerSocket drops the data; write failures are logged and swallowed, so
            // callers cannot detect them.
            if (udtServerSocket != null) {
                try {
                    udtServerSocket.write(data);
                } catch (Exception e) {
                    Log.e(TAG, "TCP output异常关闭了！！！！！！");
                    Log.e(TAG, e);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same framing and header sizes as the TCP reader, but reads go through
         * udtServerSocket.read and are not added to receiveByteCount. The connect reply is handled
         * the same way except for the audio fields, and a close command posts no link_timeout.
         */
        private void receive(final Handler handler) {
            Log.i(TAG, "UDT_Socket receive启动成功！！！！！！！！！");
            new Thread() {

                @Override
                public void run() {
                    try {
                        while (canRun) {
                            byte[] data = new byte[1500];
                            // 读取第一个字节
                            udtServerSocket.read(data, 0, 1);

                            int packetType = data[0] & 0xFF;
                            // 根据第一个字节的数据内容
                            switch (packetType) {

                                // As in the TCP reader, 0x5A packets are also queued into
                                // audioQueue.
                                case 0x5A: {
                                    udtServerSocket.read(data, 1, 10);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    udtServerSocket.read(data, 11, dataLength);
                                    int fullLength = dataLength + 11;
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (audioQueue != null) {
                                        synchronized (audioQueue.getLock()) {
                                            audioQueue.putData(temp, mediaActivity);
                                        }
                                    }
                                    break;
                                }
                                case 0x5B://音频
                                {
                                    udtServerSocket.read(data, 1, 10);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    udtServerSocket.read(data, 11, dataLength);
                                    int fullLength = dataLength + 11;
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (audioQueue != null) {
                                        synchronized (audioQueue.getLock()) {
                                            audioQueue.putData(temp, mediaActivity);
                                        }
                                    }

                                    break;
                                }
                                case 0x46: {
                                    updateReceiveTime();
                                    udtServerSocket.read(data, 1, 24);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    udtServerSocket.read(data, 25, dataLength);
                                    // Same per-link gate on the same shared field as the TCP path,
                                    // so whichever channel sees the first passing packet opens it
                                    // for both.
                                    if (isFirstVedioData) {
                                        int PPS_SPS_Length = HeadParses.bytesToShort(data, 19);
                                        if ((data[3] & 1) != 0 || PPS_SPS_Length != 0) {
                                            break;
                                        }
                                        isFirstVedioData = false;
                                    }
                                    int fullLength = dataLength + 25;
                                    byte[] temp = new byte[fullLength];
                                    System.arraycopy(data, 0, temp, 0, fullLength);
                                    if (vedioQueue != null) {
                                        synchronized (vedioQueue.getLock()) {
                                            vedioQueue.putData(temp, mediaActivity);
                                        }
                                    }

                                    break;
                                }
                                case 0x32: {
                                    Log.i(TAG, "进入交互协议！");
                                    updateReceiveTime();
                                    udtServerSocket.read(data, 1, 7);
                                    int dataLength = HeadParses.bytesToShort(data, 1);
                                    Log.i(TAG, "读取包头成功！dataLength=" + dataLength);
                                    if (dataLength <= 0 || dataLength > 1400) {
                                        Log.w(TAG, "如果包提长度小于等于零或者大于1400，不读取本次数据");
                                        break;
                                    }
                                    udtServerSocket.read(data, 8, dataLength);
                                    Log.i(TAG, "读取包体成功！！！");
                                    /**
                                     * jsonObject就是我们需要的数据
                                     */
                                    JSONObject jsonObject = CommunicatParser.parser(data, 8, dataLength);
                                    // A body that does not parse is logged and skipped without
                                    // ending the loop.
                                    if (jsonObject == null) {
                                        Log.w(TAG, "解析从来jsonObject为空！");
                                        break;
                                    }

                                    String messgeType = jsonObject.getString("type");
                                    Log.i(TAG, "type==" + messgeType + ",len==" + dataLength);

                                    if (messgeType == null) {
                                        break;
                                    }

                                    if (messgeType.equals("connect")) {
                                        Log.i(TAG, "收到中转服务器回应，拿到PPS,SPS");
                                        if (isReceiveVedioInfo) {
                                            break;
                                        }
                                        isReceiveVedioInfo = true;
                                        String pps = jsonObject.getString("pps");
                                        String sps = jsonObject.getString("sps");
                                        int width = jsonObject.getInt("width");
                                        int height = jsonObject.getInt("height");
                                        int timeGap = jsonObject.getInt("timeGap");
                                        // Unlike the TCP path, the audio fields are required here
                                        // and are read as strings.
                                        String audioType = jsonObject.getString("audioType");
                                        String audioSample = jsonObject.getString("audioSample");
                                        String audioChannel = jsonObject.getString("audioChannel");
                                        int videoPlayback = 0;//是否视频回放
                                        int playbackGap = 0;
                                        String init_time = "";
                                        // Same partial-read order as the TCP reader: a missing
                                        // field stops the reads after it and leaves their
                                        // defaults.
                                        try //缺少回放字段时保留默认值
                                        {
                                            videoPlayback = jsonObject.getInt("video-playback");
                                            playbackGap = jsonObject.getInt("playbackGap");
                                            init_time = jsonObject.getString("playback-initTime");
                                            try {
                                                int bitRate = jsonObject.getInt("bitRate");
                                                mediaActivity.bitRate = bitRate;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String media_protocol = "";
                                        try //缺少协议字段时为空
                                        {
                                            media_protocol = jsonObject.getString("protocol");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Message msg = handler.obtainMessage();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("pps", pps);
                                        bundle.putString("sps", sps);
                                        bundle.putString("playback-initTime", init_time);
                                        bundle.putInt("width", width);
                                        bundle.putInt("height", height);
                                        bundle.putInt("timeGap", timeGap);
                                        bundle.putString("audioType", audioType);
                                        // Integer.parseInt throws NumberFormatException for text
                                        // such as an empty string or 8000.0, which ends the link
                                        // through the outer catch.
                                        bundle.putInt("audioSample", Integer.parseInt(audioSample));
                                        bundle.putInt("audioChannel", Integer.parseInt(audioChannel));
                                        bundle.putBoolean("video-playback", videoPlayback == 0 ? false : true);
                                        bundle.putInt("playbackGap", playbackGap);
                                        bundle.putString("protocol", media_protocol);

                                        msg.setData(bundle);
                                        msg.what = 3;
                                        handler.sendMessage(msg);
                                        Map<String, String> initMaps = new HashMap<String, String>();
                                        initMaps.put("type", "startup");
                                        send(CommunicatParser.packag(initMaps));
                                        Log.i(TAG, "发送startup！！！");
                                    } else if (messgeType.equals("control")) {
                                        String cmd = jsonObject.getString("cmd");
                                        Log.i("Vine", "Vine-" + jsonObject.toString());
                                        if (cmd.contains("close")) {
                                            // UDT_Socket.close clears canRun, so the loop ends
                                            // after this packet; unlike the TCP reader, no
                                            // link_timeout is posted.
                                            close();
                                            break;
                                        } else if (cmd.contains("deviceState")) {
                                            try {
                                                int bitRate = jsonObject.getInt("bitRate");
                                                mediaActivity.bitRate = bitRate;
                                                Log.i("Vine", "Vine-" + bitRate);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.i("Vine", "Vine-异常了");
                                            }
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                        // As on TCP, a failure after a deliberate close ends quietly.
                        if (!canRun) {
                            return;
                        }
                        // As on TCP, close runs before link_timeout with arg1 -10 is posted.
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
         * Clears canRun and stops the NAT helper and both queues; udtServerSocket is not closed
         * here. The receive loop checks canRun only between packets, so a read already waiting
         * finishes first, and a failure after this returns without posting link_timeout.
         */
        public void close() {
            Log.i(TAG, "关闭UDT Socket!!!!!!!");
            canRun = false;
            try {
                if (udt_NatPenetrate != null) {
                    udt_NatPenetrate.stop_udp();
                }
                if (vedioQueue != null) {
                    vedioQueue.stop();
                }
                if (audioQueue != null) {
                    audioQueue.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
