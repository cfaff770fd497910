package com.echat.audio;

import android.net.Uri;

/** Stand-in for the chat's audio fork (not served): a voice clip's playback events. */
public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
