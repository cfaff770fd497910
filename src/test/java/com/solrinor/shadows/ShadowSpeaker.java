package com.solrinor.shadows;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the speaker, which Robolectric has not: the 16-bit PCM the app writes to an
 * AudioTrack is kept with the track's sample rate, so a test can hear what was played.
 */
@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
    private static final List<Object[]> played = new ArrayList<>();
    @RealObject
    private AudioTrack realTrack;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        short[] copy = new short[size];
        System.arraycopy(data, offset, copy, 0, size);
        synchronized (played) {
            played.add(new Object[] { realTrack.getSampleRate(), copy });
        }
        return size;
    }

    /** Every sample written at sampleRate since the last call, in order; forgets all that was played. */
    public static short[] takePlayed(int sampleRate) {
        synchronized (played) {
            int length = 0;
            for (Object[] write : played) {
                length += (int) write[0] == sampleRate ? ((short[]) write[1]).length : 0;
            }
            short[] all = new short[length];
            int at = 0;
            for (Object[] write : played) {
                if ((int) write[0] == sampleRate) {
                    short[] samples = (short[]) write[1];
                    System.arraycopy(samples, 0, all, at, samples.length);
                    at += samples.length;
                }
            }
            played.clear();
            return all;
        }
    }
}
