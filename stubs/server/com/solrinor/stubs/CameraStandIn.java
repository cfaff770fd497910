package com.solrinor.stubs;

import com.solrinor.capture.video.RECLibC;
import com.solrinor.mediaAudio.AudioLibC;
import com.solrinor.utils.Dec_Enc;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Stands in for the camera device (and the relay, which speaks the same protocol to the app): a
 * TCP listener on 127.0.0.1 and a free port. Every frame is [type][u16 LE length][header][body]:
 * 0x32 control (JSON encrypted with the user's des_key plus a 4-digit salt in the header), 0x46
 * video (25-byte header, chunks of at most 1400 bytes), 0x5A audio (11-byte header, 20-byte
 * frames). It answers connect with its SPS/PPS and size, streams {@link StandInVideo} after
 * startup, sends a tone while the app asks for sound (running) until pause, answers resetBitRate
 * and every few seconds sends deviceState to keep the link alive. It records what the app sends.
 * Its card holds a few {@link Recording}s (the same picture, with a start time and a length): a
 * connect that asks for playback (video-playback 1 or 2, request-date) is answered with the
 * recording's length and start, streamed from its start, paused and resumed by
 * playback-pause/playback-play, moved by jump (seconds, to the loop's key frame) and stopped at its end.
 * An alarm's clip (down-alarmvideo, the moment as yyyyMMddHHmmss; over the hole punch, a connect
 * whose request-date is that moment) is the recording holding that moment as an MP4 file (the
 * app's own MP4 writer): its sid and file-length, then 0x6E chunks
 * ([u16 LE length][i32 chunk index][flag: 1 on the last]).
 */
public class CameraStandIn {
    private static final int TIME_GAP = 100;// ms per frame
    private static final int CHUNK = 1400;
    private static CameraStandIn instance;
    private static final String DAY = "yyyyMMdd";

    /** A recording on the camera's card. */
    public static class Recording {
        public final Date start;
        public final int seconds;

        public Recording(Date start, int seconds) {
            this.start = start;
            this.seconds = seconds;
        }

        boolean holds(Date time) {
            return !time.before(start) && time.getTime() < start.getTime() + seconds * 1000L;
        }
    }

    private final ServerSocket server;
    private final Supplier<String> desKey;
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final List<byte[]> talk = new CopyOnWriteArrayList<>();
    private final List<Recording> recordings = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> playbackSeconds = new ConcurrentHashMap<>();

    /** One camera per JVM; desKey gives the key the cloud shares with the user. */
    public static synchronized CameraStandIn start(Supplier<String> desKey) throws IOException {
        if (instance == null) {
            instance = new CameraStandIn(desKey);
        }
        return instance;
    }

    private CameraStandIn(Supplier<String> desKey) throws IOException {
        this.desKey = desKey;
        // Yesterday at 09:00 for a minute and at 14:30 for 20 s, today at 08:00 for 10 s.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        recordings.add(new Recording(at(day, 9, 0), 60));
        recordings.add(new Recording(at(day, 14, 30), 20));
        day.add(Calendar.DATE, 1);
        recordings.add(new Recording(at(day, 8, 0), 10));
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    serve(socket.getInputStream(), socket.getOutputStream(), socket);
                }
            } catch (IOException ignored) {
                // the server closed
            }
        }, "camera-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Runs a session with the app over a link (TCP, or UDT after the hole punch) on a thread of its own. */
    void serve(InputStream in, OutputStream out, Closeable link) {
        Thread session = new Thread(() -> new Session(in, out, link).run(), "camera-session");
        session.setDaemon(true);
        session.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private static Date at(Calendar day, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The recordings on the card (tests may add and remove). */
    public List<Recording> recordings() {
        return recordings;
    }

    /**
     * The recording a request-date names: yyyyMMdd the first of that day, yyyyMMdd-H the first
     * starting in that hour, yyyyMMdd-HH-mm-ss (an alarm) the one holding that moment; null if none.
     */
    public Recording recording(String date) {
        String[] parts = date == null ? new String[0] : date.split("-");
        for (Recording r : recordings) {
            Calendar start = Calendar.getInstance();
            start.setTime(r.start);
            if (parts.length == 0 || !parts[0].equals(new SimpleDateFormat(DAY).format(r.start))) {
                continue;
            }
            if (parts.length == 1 || parts.length == 2 && Integer.parseInt(parts[1]) == start.get(Calendar.HOUR_OF_DAY)) {
                return r;
            }
            if (parts.length == 4) {
                Calendar moment = (Calendar) start.clone();
                moment.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[1]));
                moment.set(Calendar.MINUTE, Integer.parseInt(parts[2]));
                moment.set(Calendar.SECOND, Integer.parseInt(parts[3]));
                if (r.holds(moment.getTime())) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The recording holding the moment of an alarm (yyyyMMddHHmmss), or null. */
    public Recording clipAt(String moment) {
        if (moment == null || moment.length() != 14) {
            return null;
        }
        return recording(moment.substring(0, 8) + "-" + moment.substring(8, 10) + "-" + moment.substring(10, 12) + "-" + moment.substring(12));
    }

    /** The recording as an MP4 file, written by the app's MP4 writer. */
    private static byte[] mp4(Recording recording) throws IOException {
        StandInVideo video = StandInVideo.get();
        File file = File.createTempFile("clip", ".mp4");
        RECLibC writer = new RECLibC();
        writer.mp4InitN(file.getPath(), 0, 1000 / TIME_GAP, StandInVideo.WIDTH, StandInVideo.HEIGHT, video.sps, video.pps,
                video.sps.length, video.pps.length, null, 0, 1, 8000);
        for (int f = 0; f < recording.seconds * 1000 / TIME_GAP; f++) {
            byte[] au = video.frames.get(f % video.frames.size());
            writer.mp4packVideoN(au, au.length, f % video.frames.size() == 0 ? 1 : 0, 1, 1);
        }
        writer.mp4closeN(1);
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** The days and hours holding recordings, as the playback picker reads them: "yyyyMMdd,HH,HH;...". */
    public String dayList() {
        Map<String, List<String>> days = new TreeMap<>();
        for (Recording r : recordings) {
            List<String> hours = days.computeIfAbsent(new SimpleDateFormat(DAY).format(r.start), k -> new ArrayList<>());
            String hour = new SimpleDateFormat("HH").format(r.start);
            if (!hours.contains(hour)) {
                hours.add(hour);
            }
        }
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, List<String>> day : days.entrySet()) {
            list.append(list.length() == 0 ? "" : ";").append(day.getKey());
            for (String hour : day.getValue()) {
                list.append(',').append(hour);
            }
        }
        return list.toString();
    }

    /** Where the playback of camera sid stands, in seconds from its recording's start (-1 before any). */
    public int playbackSecond(String sid) {
        return playbackSeconds.getOrDefault(sid, -1);
    }

    /** Every control message the app sent, decrypted, in order of arrival. */
    public List<JSONObject> messages() {
        return messages;
    }

    /** Bodies of the audio packets (0x5A/0x5B) the app sent (push-to-talk). */
    public List<byte[]> talk() {
        return talk;
    }

    private class Session {
        final InputStream input;
        final OutputStream out;
        final Closeable link;
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "camera-stream");
            t.setDaemon(true);
            return t;
        });
        final AudioLibC codec = new AudioLibC();
        volatile boolean streaming, sound, paused, download;
        volatile int bitRate = 480000;
        int frame, packet, audioSeq;
        Recording playback;
        String sid;
        /** Frames of the recording played so far. */
        volatile int position;

        Session(InputStream input, OutputStream out, Closeable link) {
            this.input = input;
            this.out = out;
            this.link = link;
            codec.init();
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(input);
                timer.scheduleAtFixedRate(() -> keepAlive(), 2, 2, TimeUnit.SECONDS);
                while (true) {
                    int type = in.readUnsignedByte();
                    if (type != 0x32 && type != 0x5A && type != 0x5B) {
                        continue;
                    }
                    byte[] header = new byte[type == 0x32 ? 7 : 10];
                    in.readFully(header);
                    byte[] body = new byte[(header[0] & 0xff) | (header[1] & 0xff) << 8];
                    in.readFully(body);
                    if (type == 0x32) {
                        JSONObject json = new JSONObject(new Dec_Enc().Decode(new String(body).trim(), desKey.get() + new String(header, 2, 4)));
                        messages.add(json);
                        handle(json);
                    } else {
                        talk.add(body);
                    }
                }
            } catch (Exception e) {
                // the app closed the link
            } finally {
                timer.shutdownNow();
                try {
                    link.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** deviceState, but for a download, whose reader takes every control message for the file's. */
        void keepAlive() {
            if (!download) {
                control("type", "control", "cmd", "deviceState", "bitRate", bitRate);
            }
        }

        void handle(JSONObject json) throws Exception {
            String cmd = json.optString("cmd");
            // an alarm's clip: down-alarmvideo on a TCP link, a connect naming its moment on the hole punch's
            String alarm = json.optString("type").equals("down-alarmvideo") ? json.optString("alarmvideo")
                    : json.optString("request-date").matches("\\d{14}") ? json.optString("request-date") : null;
            if (alarm != null) {
                download = true;
                Recording clip = clipAt(alarm);
                if (clip == null) {
                    link.close();
                    return;
                }
                byte[] file = mp4(clip);
                control("sid", json.optString("sid"), "file-length", String.valueOf(file.length));
                for (int i = 0, off = 0; off < file.length; i++, off += CHUNK) {
                    int len = Math.min(CHUNK, file.length - off);
                    ByteBuffer b = ByteBuffer.allocate(8 + len).order(ByteOrder.LITTLE_ENDIAN);
                    b.put((byte) 0x6E).putShort((short) len).putInt(i).put((byte) (off + len == file.length ? 1 : 0)).put(file, off, len);
                    send(b.array());
                }
            } else if (json.optString("type").equals("connect")) {
                StandInVideo video = StandInVideo.get();
                playback = json.optString("video-playback", "0").equals("0") ? null : recording(json.optString("request-date"));
                sid = json.optString("sid");
                control("type", "connect", "sps", Base64.getEncoder().encodeToString(video.sps),
                        "pps", Base64.getEncoder().encodeToString(video.pps),
                        "width", StandInVideo.WIDTH, "height", StandInVideo.HEIGHT, "timeGap", TIME_GAP,
                        // the app plays channel 1 as stereo (decoded AAC), anything else as mono
                        "audioType", "pcm", "audioSample", 8000, "audioChannel", 2,
                        "video-playback", playback == null ? 0 : 1, "playbackGap", playback == null ? 0 : playback.seconds,
                        "playback-initTime", playback == null ? "" : new SimpleDateFormat("yyyyMMddHHmmss").format(playback.start),
                        "bitRate", bitRate, "protocol", "v3.0");
            } else if (json.optString("type").equals("startup") && !streaming) {
                streaming = true;
                timer.scheduleAtFixedRate(this::sendFrame, 0, TIME_GAP, TimeUnit.MILLISECONDS);
                timer.scheduleAtFixedRate(this::sendAudio, 0, 200, TimeUnit.MILLISECONDS);
            } else if (cmd.equals("playback-play") || cmd.equals("playback-pause")) {
                paused = cmd.equals("playback-pause");
            } else if (cmd.equals("jump") && playback != null) {
                // from the key frame that starts the picture's loop at that point
                int target = Math.min(json.getInt("point"), playback.seconds - 1) * 1000 / TIME_GAP;
                position = target / StandInVideo.FRAMES * StandInVideo.FRAMES;
                playbackSeconds.put(sid, position * TIME_GAP / 1000);
            } else if (cmd.equals("running") || cmd.equals("pause")) {
                sound = cmd.equals("running");
            } else if (cmd.equals("resetBitRate")) {
                bitRate = json.getInt("bitRate");
                control("type", "control", "cmd", "deviceState", "bitRate", bitRate);
            } else if (cmd.equals("close")) {
                link.close();
            }
        }

        void sendFrame() {
            List<byte[]> frames = StandInVideo.get().frames;
            int picture = frame, timestamp = TIME_GAP;
            if (playback != null) {
                // a recording: absolute timestamps, nothing while paused or after its end
                if (paused || position >= playback.seconds * 1000 / TIME_GAP) {
                    return;
                }
                picture = position++;
                timestamp = picture * TIME_GAP;
                playbackSeconds.put(sid, timestamp / 1000);
            }
            byte[] au = frames.get(picture % frames.size());
            boolean p = picture % frames.size() != 0;
            frame++;
            int chunks = (au.length + CHUNK - 1) / CHUNK;
            for (int i = 0; i < chunks; i++) {
                int len = Math.min(CHUNK, au.length - i * CHUNK);
                ByteBuffer b = ByteBuffer.allocate(25 + len).order(ByteOrder.LITTLE_ENDIAN);
                // both header layouts: flag carries chunks and P bit, byte 4 the chunk; u16 at 17/19 the same
                b.put((byte) 0x46).putShort((short) len).put((byte) (chunks << 2 | (p ? 1 : 0))).put((byte) i)
                        .putInt(frame).putInt(++packet).putInt(timestamp).putShort((short) chunks).putShort((short) i)
                        .putInt(0).put(au, i * CHUNK, len);
                send(b.array());
            }
        }

        void sendAudio() {
            if (!sound) {
                return;
            }
            short[] pcm = new short[1600];// 200 ms at 8 kHz: a 400 Hz tone
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (6000 * Math.sin(2 * Math.PI * 400 * (audioSeq * 1600 + i) / 8000.0));
            }
            ByteBuffer b = ByteBuffer.allocate(11 + 200).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 0x5A).putShort((short) 200).putInt(audioSeq).putInt(audioSeq * 200);
            byte[] frame = new byte[20];
            for (int f = 0; f < 10; f++) {
                codec.encode(pcm, f * 160, frame, 160);
                b.put(frame);
            }
            audioSeq++;
            send(b.array());
        }

        void control(Object... keyValues) {
            Map<String, Object> json = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            String salt = String.format("%04d", new Random().nextInt(10000));
            byte[] body = new Dec_Enc().Encode(new JSONObject(json).toString(), desKey.get() + salt).trim().getBytes();
            ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 0x32).putShort((short) body.length).put(salt.getBytes()).put((byte) 0).put(body);
            send(b.array());
        }

        synchronized void send(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                timer.shutdownNow();
            }
        }
    }
}
