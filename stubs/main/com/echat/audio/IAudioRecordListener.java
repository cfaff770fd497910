package com.echat.audio;

import android.net.Uri;

/** Stand-in for the chat's audio fork (not served): a voice recording's events. */
public interface IAudioRecordListener {
    void onRecordInit();

    void onRecordStart();

    void onRecording();

    void onRecordTooShort();

    void onRecordTimeout(int timeout);

    void onVolumeChanged(int db);

    void onRecordFinish(Uri path, int duration);

    void onRecordCancel();

    void onRecordDestroy();
}
