package com.solrinor.stubs;

import com.solrinor.network.udt.UDTLibC;
import com.solrinor.utils.Dec_Enc;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Stands in for the penetration (hole-punch) server, and for the {@link CameraStandIn}'s UDP side,
 * over the UDT stand-in on 127.0.0.1. Datagrams are [type][u16 LE length][9 zero bytes][4-digit
 * salt][JSON encrypted with des_key + salt]. The app asks the server for a camera (0x43 {umac,
 * sid}); the server acks it (9 {umac, type C}) and tells the app the camera's address (11 {umac,
 * ip, port}). The app punches (10) the camera, which answers 9 and 10; on the app's 16 the camera
 * connects a UDT stream to the app's address and serves it as it serves a TCP link.
 */
public class PenetrationStandIn {
    private static PenetrationStandIn instance;

    private final UDTLibC udt = new UDTLibC();
    private final Supplier<String> desKey;
    private final CameraStandIn camera;
    private final int server, device;
    private final Set<String> streams = ConcurrentHashMap.newKeySet();

    /** One per JVM, beside the stand-in camera. */
    public static synchronized PenetrationStandIn start(Supplier<String> desKey) throws IOException {
        if (instance == null) {
            instance = new PenetrationStandIn(desKey, CameraStandIn.start(desKey));
        }
        return instance;
    }

    private PenetrationStandIn(Supplier<String> desKey, CameraStandIn camera) {
        this.desKey = desKey;
        this.camera = camera;
        server = open(this::serve);
        device = open(this::punched);
    }

    /** The server's UDP port (penetratePort). */
    public int port() {
        return udt.UdpPort(server, 0);
    }

    private interface Handler {
        void handle(int type, JSONObject json, String ip, String port) throws Exception;
    }

    private int open(Handler handler) {
        int fd = udt.UdpCreatSocket(0);
        udt.UdpBind(fd, "0", 0);
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[2048], ip = new byte[16], port = new byte[5];
            int n;
            while ((n = udt.UdpRecvfrom(fd, buf, buf.length, ip, port, 0)) > 16) {
                try {
                    String salt = new String(buf, 12, 4);
                    JSONObject json = new JSONObject(new Dec_Enc().Decode(new String(buf, 16, n - 16).trim(), desKey.get() + salt));
                    handler.handle(buf[0] & 0xff, json, new String(ip).trim(), new String(port).trim());
                } catch (Exception e) {
                    ApiServer.log("penetration: bad datagram " + e);
                }
            }
        }, "penetration");
        reader.setDaemon(true);
        reader.start();
        return fd;
    }

    /** The server: a request (0x43) is acked and answered with the camera's address. */
    private void serve(int type, JSONObject json, String ip, String port) throws Exception {
        if (type == 0x43) {
            String umac = json.getString("umac");
            send(server, 9, ip, port, "umac", umac, "type", "C");
            send(server, 11, ip, port, "umac", umac, "ip", "127.0.0.1", "port", udt.UdpPort(device, 0));
        }
    }

    /** The camera: a punch (10) is acked and answered; the app's 16 opens the stream to it. */
    private void punched(int type, JSONObject json, String ip, String port) throws Exception {
        String umac = json.optString("umac");
        if (type == 10) {
            send(device, 9, ip, port, "umac", umac, "type", "10");
            send(device, 10, ip, port, "umac", umac, "sid", json.optString("sid"));
        } else if (type == 16 && streams.add(ip + ":" + port)) {
            new Thread(() -> connect(ip, port), "camera-udt").start();
        }
    }

    private void connect(String ip, String port) {
        int socket = udt.UdtCreatSocket(0);
        udt.UdtBindUdp(socket, device, 0);
        int stream = udt.UdtConnect(socket, ip, port, 0);
        if (stream < 0) {
            ApiServer.log("penetration: " + udt.getErrorMessage(0));
            return;
        }
        camera.serve(new InputStream() {
            @Override
            public int read() {
                byte[] b = new byte[1];
                return udt.UdtRecv(stream, b, 1, 0) == 1 ? b[0] & 0xff : -1;
            }
        }, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] data = java.util.Arrays.copyOfRange(b, off, off + len);
                if (udt.UdtSend(stream, data, len, 0) < 0) {
                    throw new IOException(udt.getErrorMessage(0));
                }
            }
        }, () -> udt.UdtCloseSocket(stream, 0));
    }

    private void send(int fd, int type, String ip, String port, Object... keyValues) throws Exception {
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        String salt = String.format("%04d", new Random().nextInt(10000));
        byte[] body = new Dec_Enc().Encode(new JSONObject(map).toString(), desKey.get() + salt).trim().getBytes();
        ByteBuffer b = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) type).putShort((short) body.length).put(new byte[9]).put(salt.getBytes()).put(body);
        udt.UdpSendto(fd, b.array(), b.capacity(), ip, port, 0);
    }
}
