package com.solrinor.ethBind;

import android.goscam.smartconn.DeviceLocalInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 有线绑定: searches the LAN with the GosGet query (the packet LanDevDetectLib sends, UDP 8628 or
 * solrinor.lan.port, to the address in solrinor.lan.broadcast), keeps each camera that answers (103)
 * by serial, and hands the chosen camera the bind code as "sid\1code" on the same port.
 */
public class EthernetBindLib {
    private static final int PORT = 8628;
    private static final int GOSGET = 102;
    private static final int RESPONDGOSGET = 103;
    private static final int PACKET_SIZE = 1088;
    private static final int WAIT_MS = 1000;

    private final Map<String, DevInfoBean> devices = new LinkedHashMap<>();
    private DatagramSocket socket;

    public synchronized void start() {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void clearDevicesMap() {
        synchronized (devices) {
            devices.clear();
        }
    }

    /** Sends one search query; seq only tells rounds apart in the log. */
    public void sendBrocastData(String seq) {
        start();
        DeviceLocalInfo query = new DeviceLocalInfo();
        query.setCmd(GOSGET);
        query.setPacketFlag("GosGet");
        byte[] out = query.toByteBuffer().array();
        try {
            InetAddress addr = InetAddress.getByName(System.getProperty("solrinor.lan.broadcast", "255.255.255.255"));
            socket.send(new DatagramPacket(out, out.length, addr, Integer.getInteger("solrinor.lan.port", PORT)));
        } catch (Exception e) {
            System.out.println("eth search " + seq + ": " + e);
        }
    }

    /** Collects answers for a second, then returns the cameras found so far. */
    public List<DevInfoBean> getDevices() {
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (socket != null && System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket in = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
                socket.receive(in);
                if (in.getLength() != PACKET_SIZE) {
                    continue;
                }
                DeviceLocalInfo reply = new DeviceLocalInfo(ByteBuffer.wrap(in.getData()));
                if (reply.getCmd() == RESPONDGOSGET) {
                    synchronized (devices) {
                        devices.put(reply.getCamSerial(), new DevInfoBean(in.getAddress().getHostAddress(), reply.getCamSerial()));
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // the second is over
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    public void sendUdpData(final String ip, final String code, final String sid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] out = (sid + '\u0001' + code).getBytes(StandardCharsets.UTF_8);
                try {
                    DatagramSocket s = new DatagramSocket();
                    try {
                        s.send(new DatagramPacket(out, out.length, InetAddress.getByName(ip), Integer.getInteger("solrinor.lan.port", PORT)));
                    } finally {
                        s.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
