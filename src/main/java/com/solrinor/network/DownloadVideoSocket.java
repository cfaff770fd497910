/*
 * Opens the download media connection to a device by one of four routes picked by the server's
 * dowhat code: direct inner address (2), port mapping (3), UDP hole punching (4) or relay server
 * (5). openAudio must run first, since it creates the DownloadCommunicat that the routes and the
 * internal handler use. Each route writes the target IP, port and TCP/UDP flag into static
 * ConfigInfo fields before calling communicat.init. On failure a route falls back by posting
 * link_timeout_start_zz to mHandler, which retargets the relay server, or reports link_timeout to
 * the caller's handler. closeSocket stops the punch timer and the connection.
 */
package com.solrinor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrinor.activity.R;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Log;
import com.solrinor.mediaAudio.AudioQueue;
import com.solrinor.mediaVideo.DataQueue;
import com.solrinor.utils.ConfigInfo;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadVideoSocket
{
    private final String TAG = DownloadVideoSocket.class.getSimpleName();
    /**
     * Caller's handler; receives the forwarded 65/66 messages and the final link_timeout.
     */
    private Handler handler;
    /**
     * Passed unchanged to every communicat.init call.
     */
    private int index;
    private Context context;
    UserInfoBean userInfoBean = UserInfoBean.getInstance();
    /**
     * Null until openAudio runs; the handler cases below use it without a null check, closeSocket
     * checks it.
     */
    DownloadCommunicat communicat = null;
    /**
     * Created only in nat_Penetrate, so the penetrate-success case assumes a punch was started
     * first.
     */
    Timer net_penerate_timer; //网络打洞定时器
    
    public DownloadVideoSocket(Handler handler, int index, Context context)
    {
        this.handler = handler;
        this.index = index;
        this.context = context;
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object and its cases run there; that is why the relay init below is pushed
     * onto its own thread. It relays progress codes 65 and 66 to the outer handler and drives the
     * fallback to the relay server.
     */
    private Handler mHandler = new Handler()
                             {
                                 public void handleMessage(android.os.Message msg)
                                 {
                                     switch (msg.what)
                                     {
                                         // Only some fields are forwarded: arg1 and arg2 for 65,
                                         // arg2 and obj for 66.
                                         case 65:
                                             Message obtainMessage2 = handler
                                                     .obtainMessage();
                                             obtainMessage2.what = 65;
                                             obtainMessage2.arg1 = msg.arg1;
                                             obtainMessage2.arg2 = msg.arg2;
                                             handler.sendMessage(obtainMessage2);
                                             break;
                                         case 66:
                                             Message obtainMessage4 = handler
                                                     .obtainMessage();
                                             obtainMessage4.what = 66;
                                             obtainMessage4.arg2 = msg.arg2;
                                             obtainMessage4.obj = msg.obj;
                                             handler.sendMessage(obtainMessage4);
                                             break;
                                         case R.id.link_timeout:
                                             Log.i(TAG, "连接超时！");
                                             handler.sendEmptyMessage(R.id.link_timeout);
                                             break;
                                         // Common fallback reached from inner, mapping and the
                                         // punch timer: retarget the relay server over TCP.
                                         case R.id.link_timeout_start_zz:
                                             Log.i(TAG, "直连或者打洞连接超时,连接中转服务器！！！");
                                             ConfigInfo.USE_TCP_UDP_d = true;
                                             ConfigInfo.Aim_ip_d = UserInfoBean.getInstance().getZZ_server_ip();
                                             // USE_TCP_UDP_d was set true just above, so this
                                             // picks the relay TCP port.
                                             ConfigInfo.Aim_port_d = ConfigInfo.USE_TCP_UDP_d ? UserInfoBean.getInstance()
                                                     .getZZ_server_tcp_port(): UserInfoBean.getInstance().getZZ_server_udp_port();
                                             // Record that the link is now relayed, the same code
                                             // as dowhat 5.
                                             ConfigInfo.Media_Link_Type = 5;
                                             String tcp_port = "" + UserInfoBean.getInstance().getZZ_server_tcp_port();
                                             Log.e(TAG, tcp_port + ConfigInfo.USE_TCP_UDP_d + "连接超时,连接中转服务器!!!ip = " + ConfigInfo.Aim_ip_d +",端口==" + ConfigInfo.Aim_port_d);
                                             new Thread(){
                                                 @Override
                                                 public void run()
                                                 {
                                                     // Uses 5000 ms, twice the direct attempt's 2500 ms;
                                                     // a failure here is final and reported to the
                                                     // caller.
                                                     boolean inited = communicat.init(mHandler, index, 5000);
                                                     if (!inited)
                                                     {
                                                         handler.sendEmptyMessage(R.id.link_timeout);
                                                         Log.e(TAG, "中转链接超时");
                                                     }
                                                 }
                                             }.start();
                                             break;
                                         case R.id.net_penetrate_start: // 网络穿透开始
                                             Log.i(TAG, "网络穿透开始,启动server等待连接!!!");
                                             // 开启监听
                                             try
                                             {
                                                 // The punch has begun, so wait for the device's
                                                 // incoming UDT connection; errors are only printed.
                                                 communicat.udt_Socket.listenConn();
                                             }
                                             catch (Exception e)
                                             {
                                                 e.printStackTrace();
                                             }
                                             break;
                                         case R.id.net_penetrate_success: // 网络穿透成功
                                             Log.i(TAG, "网络穿透成功!!!");
                                             // Stop the 5-second punch timeout so it does not also
                                             // fall back to the relay after success.
                                             net_penerate_timer.purge();
                                             net_penerate_timer.cancel();
                                             break;
                                         default:
                                             break;
                                     }
                                 };
                             };
    /**
     * Queues handed to DownloadCommunicat in openAudio to receive video and audio data.
     */
    DataQueue vedioQueue = new DataQueue();
    AudioQueue audioQueue = new AudioQueue();
    
    /**
     * 创建连接
     */
    public void openAudio(final ServerInfoBean serverBean, final boolean isTCP)
    {
        Log.w(TAG, "调用了ControlUDPSocket的openAudio方法========================================");
        communicat = new DownloadCommunicat(context, vedioQueue, audioQueue);
        // init returns its result synchronously after up to its timeout, so the whole route choice
        // runs off the calling thread.
        new Thread()
        {
            public void run()
            {
                int dowhat = serverBean.getDowhat();
                // Records the chosen route; the relay fallback later overwrites it with 5.
                ConfigInfo.Media_Link_Type = dowhat;
                
                // A dowhat value other than 2 to 5 starts no connection at all.
                switch (dowhat)
                {
                    case 2:
                        inner(serverBean, isTCP);
                        break;
                    case 3:
                        // 端口映射
                        mapping(serverBean, isTCP);
                        break;
                    case 4:
                        // 打洞
                        nat_Penetrate(serverBean);
                        break;
                    case 5:
                        // 中转
                        transfer(serverBean, isTCP);
                        break;
                }
                Log.i(TAG, "连接的IP=" + ConfigInfo.Aim_ip_d + ",连接的端口号=" + ConfigInfo.Aim_port_d + ",UDP还是TCP=" + (ConfigInfo.USE_TCP_UDP_d ? "TCP" : "UDP"));
            }
        }.start();
    }
    
    /** 直连 **/
    private void inner(ServerInfoBean serverBean, boolean isTCP)
    {
        ConfigInfo.Aim_ip_d = serverBean.getDevInner();
        Log.i(TAG, "ConfigInfo.Aim_ip==" + ConfigInfo.Aim_ip_d);
        ConfigInfo.USE_TCP_UDP_d = isTCP;
        
        if (ConfigInfo.USE_TCP_UDP_d)
        {
            ConfigInfo.Aim_port_d = serverBean.getDevPortTcp();
        }
        else
        {
            ConfigInfo.Aim_port_d = serverBean.getDevPortUdp();
        }
        
        // If this fails, devConholeser equal to "1" leads to hole punching; any other value, null
        // included, goes to the relay.
        boolean inited = communicat.init(mHandler, index, 2500);

        if (!inited)
        {
            // 为"1"时进行打洞，否则连接中转
            if ("1".equals(serverBean.getDevConholeser()))
            {
                nat_Penetrate(serverBean); // 打洞
            }
            else
            {
                // 连接中转服务器
                mHandler.sendEmptyMessage(R.id.link_timeout_start_zz);
            }
        }
    }
    
    /** 端口映射 **/
    private void mapping(ServerInfoBean serverBean, boolean isTCP)
    {
        ConfigInfo.Aim_ip_d = serverBean.getDevOuter();
        ConfigInfo.USE_TCP_UDP_d = isTCP;
        
        if (ConfigInfo.USE_TCP_UDP_d)
        {
            ConfigInfo.Aim_port_d = serverBean.getDevPortTcp();
        }
        else
        {
            ConfigInfo.Aim_port_d = serverBean.getDevPortUdp();
        }
        
        boolean inited = communicat.init(mHandler, index, 5000);
        
        if (!inited)
        {
            // 目标不是中转服务器时才切换到中转
            if (!ConfigInfo.Aim_ip_d.equals(UserInfoBean.getInstance().getZZ_server_ip()))
            {
                // 连接中转服务器
                mHandler.sendEmptyMessage(R.id.link_timeout_start_zz);
            }
            else
            {
                // 告知链接超时
                handler.sendEmptyMessage(R.id.link_timeout);
            }
        }
    }
    
    /** 打洞 **/
    private void nat_Penetrate(ServerInfoBean serverBean)
    {
        // A new Timer per punch attempt; the field holds only the latest one for cancelling.
        net_penerate_timer = new Timer();
        // Hole punching always uses UDP, whatever isTCP the caller passed.
        ConfigInfo.USE_TCP_UDP_d = false;
        // The init result is ignored; the outcome comes from the success message or the timer
        // below.
        communicat.init(mHandler, index, 5000);
        communicat.startNetPenetrate(userInfoBean.getUMac(), serverBean.getPenetrateIP(), serverBean.getPenetratePort());
        // 网络打洞开始,启动定时器
        net_penerate_timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Log.i(TAG, "打洞超时！！！！！！！，准备连接中转服务器！");
                // 打洞超时，改连中转服务器
                mHandler.sendEmptyMessage(R.id.link_timeout_start_zz);
                // Cancelling both the task and its timer makes the fallback fire only once.
                cancel();
                net_penerate_timer.cancel();
            }
        }, 5000L);
    }
    
    /** 中转 **/
    public void transfer(ServerInfoBean serverBean, boolean isTCP)
    {
        ConfigInfo.Aim_ip_d = serverBean.getTranIP();
        ConfigInfo.USE_TCP_UDP_d = isTCP;
        
        if (ConfigInfo.USE_TCP_UDP_d)
        {
            ConfigInfo.Aim_port_d = serverBean.getTranPortTcp();
        }
        else
        {
            ConfigInfo.Aim_port_d = serverBean.getTranPortUdp();
        }
        
        boolean inited = communicat.init(mHandler, index, 5000);
        
        // Relay is the last route in the chain, so a failure goes straight to the caller.
        if (!inited)
        {
            // 告知链接超时
            handler.sendEmptyMessage(R.id.link_timeout);
        }
    }
    
    /** 关闭socket */
    public void closeSocket()
    {
        // The timer exists only after a punch attempt and communicat only after openAudio, hence
        // the null checks.
        if (null != net_penerate_timer)
        {
            net_penerate_timer.cancel();
        }
        if (null != communicat)
        {
            communicat.close();
        }
    }
    
}
