package com.echat.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/** Stand-in for the chat's audio fork (not served): plays one voice clip at a time with MediaPlayer. */
public class AudioPlayManager {
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();
    private MediaPlayer player;
    private Uri playing;
    private IAudioPlayListener listener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public void startPlay(Context context, final Uri uri, final IAudioPlayListener listener) {
        stopPlay();
        this.listener = listener;
        this.playing = uri;
        try {
            player = new MediaPlayer();
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release();
                    listener.onComplete(uri);
                }
            });
            player.prepare();
            player.start();
            listener.onStart(uri);
        } catch (Exception e) {
            release();
            listener.onStop(uri);
        }
    }

    public void stopPlay() {
        if (player != null) {
            Uri uri = playing;
            IAudioPlayListener l = listener;
            release();
            if (l != null) {
                l.onStop(uri);
            }
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
        listener = null;
    }
}
