package com.solrinor.stubs;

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
import java.nio.charset.StandardCharsets;

/**
 * Stands in for a camera being added: not yet on any network, it takes the Wi-Fi details the way
 * the phone hands them over, then "joins" and registers the bind code with the cloud
 * ({@link ApiStore#reportedCodes}), as a camera does on its first connection.
 * Smart link: it listens on 127.0.0.1 (the port goes to the system property
 * solrinor.smartlink.port) and reads the message from the datagram lengths between the start and
 * end marks: "ssid\1password\1code" plus a one-character flag. QR: {@link #scan} reads the code the
 * phone's screen shows (zxing) as {"p":password,"s":ssid,"c":code}.
 */
public class NewCameraStandIn {
    public final String sid;
    public final String type;
    /** The network it was given, once it has been. */
    public volatile String ssid;
    public volatile String password;
    private final DatagramSocket socket;

    public NewCameraStandIn(String sid, String type) throws Exception {
        this.sid = sid;
        this.type = type;
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("solrinor.smartlink.port", String.valueOf(socket.getLocalPort()));
        Thread listen = new Thread(this::listen, "new-camera-smartlink");
        listen.setDaemon(true);
        listen.start();
    }

    public void stop() {
        socket.close();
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
