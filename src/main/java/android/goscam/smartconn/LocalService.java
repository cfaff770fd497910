/*
 * Finds cameras on the LAN by broadcasting query packets over UDP and reporting replies through a
 * callback until a timeout. restart starts two threads. The receive thread in run opens a
 * non-blocking channel on port 8629, sends one query, and polls with a selector. The Sender thread
 * rebroadcasts a query every second on that shared channel. Replies of packet size with command
 * 103 report the camera serial, whether it equals the listening ID, and the elapsed milliseconds.
 * The volatile mRunning flag and interrupts stop both loops.
 */
package android.goscam.smartconn;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;

public class LocalService implements Runnable {
    private static final int RECV_PORT = 8629;// 接收
    private static final int SND_PORT = 8628;// 发送
    
    private static final int GOSGET = 102; // 输入查询类型
    private static final int RESPONDGOSGET = 103; // 表示查询回应类型

    private static final int GOSSET = 119; // 表示配置类型
    
    
    private static final String BROADCAST_ADDR = "255.255.255.255"; //广播地址
    private static final int PACKET_SIZE = 1088;

    private DatagramChannel mDatagramChannel;
    private Selector mSelector;
    /**
     * Read by the receive, sender and caller threads; clearing it ends both loops and makes
     * sendPackage refuse to send.
     */
    private volatile boolean mRunning;
    
    private SmartConnection.SmartConnectionCallback mSmartConnectionCallback;
    private String                                  mListeningID;
    private Thread                                  mRecvThread;
    private Thread                                  mSenderThread;
    /**
     * Set only in the constructor; restart does not reset it, so elapsed time and the timeout
     * count from construction.
     */
    private long                                    mTimeStartup;
    private int                                     mTimeoutSec;
    
    private WifiManager.MulticastLock               multicastLock;

    /**
     * 是否超时
     */
    public boolean isTimeout() {
        // Whole seconds by integer division: with a 30 s timeout, 29999 ms gives 29 and is not yet
        // timed out, while 30000 ms gives 30 and is; a timeout of 0 or less has already passed.
        long duration = (System.currentTimeMillis() - mTimeStartup) / 1000;
        return mTimeoutSec <= duration ;
    }
    
    private boolean checkTimeout()
    {
        // The timeout is reported again on each call made after it passes.
        if (null != mSmartConnectionCallback && isTimeout()) {
            mSmartConnectionCallback.onSmartConnnectionTimeout(mListeningID);
        }
        return isTimeout();
    }

    public LocalService(Context activity, String listeningID, int timeoutSec,
            SmartConnection.SmartConnectionCallback ph) {
        this.mListeningID = listeningID;
        this.mSmartConnectionCallback = ph;
        this.mTimeoutSec = timeoutSec;
        this.mTimeStartup = System.currentTimeMillis();
        
        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("goscam-wifi-tools");
    }

    /**
     * Holding the lock while replacing mSenderThread lets an old sender see that it was superseded
     * and skip release. A new sender may run before run opens the channel, and its sends then
     * return false.
     */
    public synchronized void restart() {
        mRunning = false;

        if (null != mSenderThread) mSenderThread.interrupt();
        if (null != mRecvThread) mRecvThread.interrupt();
        
        mRunning = true;
        mRecvThread = new Thread(this);
        mRecvThread.start();
        
        mSenderThread = new Thread(new Sender(this));
        mSenderThread.start();
    }
    
    public boolean isInit() {
        return mRunning;
    }
    /**
     * 释放资源<br>
     * 释放后本对象不可再用
     */
    public void release() {
        mRunning = false;
        // With the callback cleared, no later matches or timeouts are reported.
        mSmartConnectionCallback = null;
        if (null != mRecvThread) mRecvThread.interrupt();
        if (null != mSenderThread) mSenderThread.interrupt();
    }
    
    /**
     * 发送查询报文
     * @param sync 是否异步
     */
    private boolean search(boolean sync) {
        DeviceLocalInfo goal = new DeviceLocalInfo();
        goal.setCmd(GOSGET);
        goal.setPacketFlag("GosGet");

        // Returns false without sending when the service is stopped or the channel is not open
        // yet.
        return sendPackage(goal, sync);
    }
    /**
     * 回应数据校验
     * @param buff
     */
    private void onRecievePackate(ByteBuffer buff, SocketAddress remoteAddr){
        // Parse failures are caught below, so one bad packet does not end the receive loop.
        try{
            DeviceLocalInfo goal = new DeviceLocalInfo(buff);
            
            if (goal.getCmd() == RESPONDGOSGET) {  // AP设备的回应报文
                String dvrId = goal.getCamSerial();
                
                if (null != mSmartConnectionCallback) {
                    // The match flag is false when no listening ID is set, so every reply is still
                    // reported but none counts as matched.
                    mSmartConnectionCallback.onSmartConnnectionMatched(dvrId,( !TextUtils.isEmpty(mListeningID) && (mListeningID.equals(dvrId)) ), 
                    		System.currentTimeMillis() - mTimeStartup);

                }
            }
            
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 执行顺序：
     *   1.打开UDP广播通道并发送查询报文
     *   2.监听接收缓冲区
     *   3.接收到数据，解析验证后上报
     */
    @Override
    public void run() {

        mRunning = true;
        ByteBuffer buff = ByteBuffer.allocate(PACKET_SIZE);// Maximum message size
        DatagramChannel channel = null;
        Selector selector = null;
        
        try {
            // Open UDP channel
            channel = mDatagramChannel = DatagramChannel.open();
            // Bound to the receive port with address reuse, while sends go to the other port
            // through this same channel.
            mDatagramChannel.socket().setReuseAddress(true);
            mDatagramChannel.socket().bind(new InetSocketAddress( RECV_PORT));
            mDatagramChannel.configureBlocking(false);
           
            mDatagramChannel.socket().setBroadcast(true);
            
            selector = mSelector = Selector.open();
            mDatagramChannel.register(mSelector, SelectionKey.OP_READ);
            
            // true sends this first query on its own thread; later queries come from the Sender.
            search(true);
            
            while(mRunning){
                if(Thread.interrupted()){
                    break;
                }
                 // Waits at most 200 ms, so mRunning and the interrupt flag are checked at least
                 // that often.
                 int readyChannels = mSelector.select(200);
                if (readyChannels <= 0) {
                   continue;
                }
                Set<SelectionKey> selectedKeys = mSelector.selectedKeys();
                for (SelectionKey key : selectedKeys){
                    // Remove key from set so we don't process it twice
                    mSelector.selectedKeys().remove(key);
                    if (!key.isReadable()){
                        continue;
                    }
                    
                    //进入读取模式
                    DatagramChannel dc = (DatagramChannel) key.channel();
        
                    buff.clear();
                    multicastLock.acquire();
                    SocketAddress remoteAddr = dc.receive(buff);
                    multicastLock.release();
                    buff.flip();

                    // Only datagrams that fill the 1088-byte buffer are parsed, which also
                    // guarantees the constructor has enough bytes.
                    if(buff.limit() != PACKET_SIZE){
                        continue;
                    }
                    onRecievePackate(buff, remoteAddr);
                    try {
                        key.interestOps(SelectionKey.OP_READ);
                    } catch (CancelledKeyException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (IOException e) {
            // An I/O failure also clears the flag, so the Sender loop ends and sendPackage refuses
            // further sends.
            mRunning = false;
            e.printStackTrace();
        }
        finally {
            try { if (selector != null) selector.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (channel != null) channel.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }
    
    private static class Sender implements Runnable {
    	private WeakReference<LocalService> mWeakLS;
    	
    	public Sender(LocalService ls) {
    		mWeakLS = new WeakReference<LocalService>(ls);
		}
    	@Override
    	public void run() {
    		LocalService ls =null;
    		// The service is read again from the weak reference on each round; the loop stops if
    		// the reference was cleared, the service stopped, or the timeout passed.
    		while ((ls = mWeakLS.get())!=null 
    				&& ls.mRunning 
    				&& (!ls.isTimeout())) {
    			if (Thread.interrupted()) break;
    			try {
    				// Sends on this thread and then sleeps, giving about one query per second; an
    				// interrupt during sleep ends the loop.
    				ls.search(false);
    				Thread.sleep(1000);
    			} catch (InterruptedException e) { e.printStackTrace(); break; }
    		}
    		// On exit, unless a restart has replaced this sender, a passed timeout is reported and
    		// the service is released, which also ends the receive loop.
    		if (ls != null ) {
    			synchronized (ls) {
    				if (ls.mSenderThread == Thread.currentThread()) {
    					ls.checkTimeout();
    					ls.release();
    				}
    			}
    		}
    	}
    }

    
    /**
     *  执行发送缓冲区中的数据
     */
    private void sendPackageImpl(ByteBuffer buff) {
        
        // Defaults to the limited broadcast address and port 8628, which two system properties can
        // override; Integer.getInteger falls back when its property is missing or not a number.
        InetSocketAddress remoteAddr = new InetSocketAddress(System.getProperty("solrinor.lan.broadcast", BROADCAST_ADDR), Integer.getInteger("solrinor.lan.port", SND_PORT));

        try {
            mDatagramChannel.send(buff, remoteAddr);
        } catch (IOException e) {
            // Send failures are only printed, so callers see no error.
            e.printStackTrace();
        }
    
    }
    
    /** 
     *  
     * @param goal
     * @param Sync -true：异步（发送完后当即返回，启用新线程），
     *                          false-同步 （等发送完毕后，再返回）
     * @return
     */
    private boolean sendPackage(DeviceLocalInfo goal, boolean Sync){
        if (!mRunning || mDatagramChannel == null) {
            return false;
        }
        // true hands the serialized buffer to a new thread and returns at once; false sends on the
        // calling thread.
        if (Sync) {
        	final ByteBuffer buff = goal.toByteBuffer();
        	new Thread( new Runnable() {
                
                @Override
                public void run() {
                    sendPackageImpl(buff);
                }
            }).start();
        } else {
            sendPackageImpl(goal.toByteBuffer());
        }


        // true means a send was started or made, not that it succeeded.
        return true;
    }
}
