package com.solrinor.voice;

import android.os.Handler;
import android.os.Looper;

import com.solrinor.activity.camera.SoundWaveActivity;
import com.solrinor.shadows.ShadowSpeaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutAudioTest {

    /** The tone of each mDuration-long piece of pcm, from its zero crossings, to the nearest 10 Hz. */
    private static List<Integer> tones(short[] pcm, int sampleRate) {
        int size = sampleRate * AudioRegCommon.mDuration / 1000;
        List<Integer> tones = new ArrayList<>();
        for (int start = 0; start + size <= pcm.length; start += size) {
            int crossings = 0;
            for (int i = start + 1; i < start + size; i++) {
                if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                    crossings++;
                }
            }
            tones.add(Math.round(crossings * sampleRate / (2f * size) / 10) * 10);
        }
        return tones;
    }

    /** Plays a network and password with code 12345, and reads back the bytes its VCodeTable tones carry between the begin and end tones. */
    private static byte[] heard(String network, String password) {
        AudioRegCommon.FREQ_BEGIN = 6400;
        AudioRegCommon.FREQ_END = 6600;
        AudioRegCommon.FREQ_GAP = 7000;
        AudioRegCommon.space = 200;
        AudioRegCommon.mDuration = 100;
        ShadowSpeaker.takePlayed(AudioRegCommon.SAMPLE_FREQ);
        new OutAudio(network, password, 0, 12345, new Handler(Looper.getMainLooper()), 0).run();
        List<Integer> tones = tones(ShadowSpeaker.takePlayed(AudioRegCommon.SAMPLE_FREQ), AudioRegCommon.SAMPLE_FREQ);

        assertEquals(List.of(6400, 6400), tones.subList(0, 2));
        assertEquals(List.of(6600, 6600), tones.subList(tones.size() - 2, tones.size()));
        VCodeTable table = new VCodeTable();
        List<Integer> nibbles = new ArrayList<>();
        for (int tone : tones.subList(2, tones.size() - 2)) {
            if (tone != AudioRegCommon.FREQ_GAP) {
                int n = (tone - 3000) / AudioRegCommon.space;
                assertEquals(table.getFreqFromNum(n), tone);
                nibbles.add(n);
            }
        }
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < nibbles.size(); i += 2) {
            heard.write(nibbles.get(i) | nibbles.get(i + 1) << 4);
        }
        return heard.toByteArray();
    }

    /** The sound wave for a network and code (the V3S module's, libvoisestruct) carries them in VCodeTable's tones. */
    @Test
    public void soundWaveCarriesTheNetworkAndCodeInVCodeTableTones() {
        byte[] heard = heard("HomeNet", "secret99");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.writeBytes("HomeNet\u0001secret99\u0001".getBytes(StandardCharsets.UTF_8));
        sent.write(12345 >> 8);
        sent.write(12345 & 0xFF);
        sent.write('0');
        CRC32 crc = new CRC32();
        crc.update(sent.toByteArray());
        sent.write((int) (crc.getValue() & 0xFF));
        assertArrayEquals(sent.toByteArray(), heard);
    }

    /** A network name and password beyond ASCII (a Chinese one, say) go out whole, as their UTF-8 bytes. */
    @Test
    public void soundWaveCarriesANonAsciiNetworkWhole() {
        byte[] network = "\u6211\u7684\u5bb6\u0001\u5bc6\u7801secret\u0001".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(network, Arrays.copyOf(heard("\u6211\u7684\u5bb6", "\u5bc6\u7801secret"), network.length));
    }

    /** The networked-mode screen plays the command byte 2 by itself: begin tones, its nibbles, its CRC byte, end tones. */
    @Test
    public void soundWaveScreenPlaysTheNetworkedModeCommand() throws Exception {
        ShadowSpeaker.takePlayed(22050);
        Robolectric.buildActivity(SoundWaveActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        short[] pcm = new short[0];
        for (int i = 0; i < 100 && pcm.length == 0; i++) {
            Thread.sleep(50);
            pcm = ShadowSpeaker.takePlayed(22050);
        }
        CRC32 crc = new CRC32();
        crc.update(2);
        int crcByte = (int) (crc.getValue() & 0xFF);
        List<Integer> expected = new ArrayList<>(List.of(6400, 6400, 3400, 3000));
        for (int n : new int[] { crcByte & 0x0F, crcByte >> 4 }) {
            int tone = new VCodeTable().getFreqFromNum(n);
            if (tone == expected.get(expected.size() - 1)) {
                expected.add(7000);
            }
            expected.add(tone);
        }
        expected.addAll(List.of(6600, 6600));
        assertEquals(expected, tones(pcm, 22050));
    }
}
