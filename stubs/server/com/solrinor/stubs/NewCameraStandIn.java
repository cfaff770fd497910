package com.solrinor.stubs;

import android.goscam.smartconn.DeviceLocalInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrinor.smartLink.MySmartLinkUDPSend;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for a camera being added: not yet on any network, it takes the Wi-Fi details the way
 * the phone hands them over, then "joins" and registers the bind code with the cloud
 * ({@link ApiStore#reportedCodes}), as a camera does on its first connection.
 * Smart link: it listens on 127.0.0.1 (the port goes to the system property
 * solrinor.smartlink.port) and reads the message from the datagram lengths between the start and
 * end marks: "ssid\1password\1code" plus a one-character flag. QR: {@link #scan} reads the code the
 * phone's screen shows (zxing) as {"p":password,"s":ssid,"c":code}. Wired: it answers the LAN search
 * (the 1088-byte GosGet query, 102) with its serial and address (103), and takes "sid\1code" sent
 * to it, on another 127.0.0.1 port (system property solrinor.lan.port).
 */
public class NewCameraStandIn {
    public final String sid;
    public final String type;
    /** The network it was given, once it has been. */
    public volatile String ssid;
    public volatile String password;
    private final DatagramSocket socket;
    private final DatagramSocket lan;

    public NewCameraStandIn(String sid, String type) throws Exception {
        this.sid = sid;
        this.type = type;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("solrinor.smartlink.port", String.valueOf(socket.getLocalPort()));
        lan = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("solrinor.lan.port", String.valueOf(lan.getLocalPort()));
        for (Thread thread : new Thread[] { new Thread(this::listen, "new-camera-smartlink"), new Thread(this::answerLan, "new-camera-lan") }) {
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        socket.close();
        lan.close();
    }

    private void answerLan() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                lan.receive(packet);
                if (packet.getLength() == 1088 && new DeviceLocalInfo(ByteBuffer.wrap(buffer)).getCmd() == 102) {
                    ByteBuffer reply = ByteBuffer.allocate(1088).order(ByteOrder.LITTLE_ENDIAN);
                    reply.putInt(0, 103);
                    reply.position(4);
                    reply.put("GosGet".getBytes(StandardCharsets.US_ASCII));
                    reply.position(76);
                    reply.put("127.0.0.1".getBytes(StandardCharsets.US_ASCII));
                    reply.position(288);
                    reply.put(sid.getBytes(StandardCharsets.US_ASCII));
                    lan.send(new DatagramPacket(reply.array(), 1088, packet.getSocketAddress()));
                } else {
                    String[] parts = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).split("\u0001", -1);
                    if (parts.length == 2 && parts[0].equals(sid)) {
                        join(null, null, parts[1]);
                    }
                }
            }
        } catch (Exception e) {
            // stopped
        }
    }

    private void listen() {
        ByteArrayOutputStream message = null;
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                int length = packet.getLength();
                if (length == MySmartLinkUDPSend.START_LEN) {
                    message = new ByteArrayOutputStream();
                } else if (length == MySmartLinkUDPSend.END_LEN && message != null) {
                    String[] parts = new String(message.toByteArray(), StandardCharsets.UTF_8).split("\u0001", -1);
                    if (parts.length == 3 && parts[2].length() > 1) {
                        join(parts[0], parts[1], parts[2].substring(0, parts[2].length() - 1));
                    }
                    message = null;
                } else if (message != null && length >= MySmartLinkUDPSend.BYTE_BASE && length < MySmartLinkUDPSend.BYTE_BASE + 256) {
                    message.write(length - MySmartLinkUDPSend.BYTE_BASE);
                }
            }
        } catch (Exception e) {
            // stopped
        }
    }

    /** Looks at the phone's screen: ARGB pixels, width by height. */
    public void scan(int[] pixels, int width, int height) throws Exception {
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        JSONObject qr = JSON.parseObject(text);
        join(qr.getString("s"), qr.getString("p"), qr.getString("c"));
    }

    private void join(String ssid, String password, String code) {
        this.ssid = ssid;
        this.password = password;
        JSONObject camera = new JSONObject();
        camera.put("sid", sid);
        camera.put("type", type);
        ApiServer.store.reportedCodes.put(code, camera);
        ApiServer.log("camera " + sid + " joined " + ssid + ", code " + code);
    }
}
