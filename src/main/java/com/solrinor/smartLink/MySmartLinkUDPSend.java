/*
 * Runs the sending on a background thread between startSmartLink and stopSmartLink, which
 * communicate through the volatile running flag. Each round sends a START_LEN packet, then one
 * packet per payload byte, then END_LEN. There is a short pause after every packet and a longer
 * one after each round.
 */
package com.solrinor.smartLink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * 智能联网: 摄像机还没入网，只能侦听空中报文的长度，所以把"ssid\1pass\1code"的每个字节
 * 编成一个UDP广播报文的长度(BYTE_BASE + 字节值)，前后各一个标记报文(START_LEN / END_LEN)，
 * 一轮接一轮地发，直到stopSmartLink。广播地址取系统属性solrinor.lan.broadcast，
 * 端口取solrinor.smartlink.port。
 */
public class MySmartLinkUDPSend {
    /**
     * Both markers lie above the largest byte packet length of BYTE_BASE + 255 = 295, so a
     * receiver can tell them apart from data.
     */
    public static final int START_LEN = 600;
    public static final int END_LEN = 601;
    /**
     * A byte b is sent as a packet of 40 + b bytes, so 'A' (65) gives 105.
     */
    public static final int BYTE_BASE = 40;
    private static final int GAP_MS = 5;
    private static final int ROUND_GAP_MS = 200;

    private final byte[] payload;
    /**
     * The flag is volatile so the send thread sees the write made by stopSmartLink.
     */
    private volatile boolean running;
    private Thread sendThread;

    public MySmartLinkUDPSend(String message) {
        payload = message.getBytes(StandardCharsets.UTF_8);
    }

    public void startSmartLink() {
        running = true;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRounds();
            }
        });
        sendThread.start();
    }

    public void stopSmartLink() {
        running = false;
        if (sendThread != null) {
            // The interrupt wakes the thread from its sleeps so it stops promptly instead of
            // finishing the round, and the finally block then closes the socket.
            sendThread.interrupt();
        }
    }

    private void sendRounds() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // The broadcast address and port come from system properties, with the limited
            // broadcast address as the default.
            InetAddress addr = InetAddress.getByName(System.getProperty("solrinor.lan.broadcast", "255.255.255.255"));
            int port = Integer.parseInt(System.getProperty("solrinor.smartlink.port", "8300"));
            while (running) {
                send(socket, addr, port, START_LEN);
                for (byte b : payload) {
                    // & 0xFF turns Java's signed byte into 0..255, so UTF-8 bytes of non-ASCII
                    // text, which are negative as bytes, give lengths from 168 to 295.
                    send(socket, addr, port, BYTE_BASE + (b & 0xFF));
                }
                send(socket, addr, port, END_LEN);
                Thread.sleep(ROUND_GAP_MS);
            }
        } catch (InterruptedException e) {
            // stopSmartLink
        } catch (Exception e) {
            // Any other failure, such as an unresolvable address or a send error, ends the thread
            // after logging, and running is not reset.
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void send(DatagramSocket socket, InetAddress addr, int port, int length) throws Exception {
        // The content is all zeros; only the length carries information.
        socket.send(new DatagramPacket(new byte[length], length, addr, port));
        Thread.sleep(GAP_MS);
    }
}
