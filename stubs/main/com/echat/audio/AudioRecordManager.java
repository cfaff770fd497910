package com.echat.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the chat's audio fork (not served): records one voice clip with MediaRecorder into
 * the save folder, at most the max duration, and reports to the listener.
 */
public class AudioRecordManager {
    private static AudioRecordManager instance;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean cancel;
    private int maxDuration = 60;
    private String savePath;
    private IAudioRecordListener listener;

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setAudioSavePath(String path) {
        savePath = path;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onRecordInit();
        }
    }

    public void startRecord() {
        destroyRecord();
        cancel = false;
        file = new File(savePath, System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordStart();
                listener.onRecording();
            }
        } catch (Exception e) {
            destroyRecord();
        }
    }

    public void willCancelRecord() {
        cancel = true;
    }

    public void continueRecord() {
        cancel = false;
    }

    /** Stops; a clip under one second is too short, a cancelled one is dropped. */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
        if (listener == null) {
            return;
        }
        if (cancel) {
            file.delete();
            listener.onRecordCancel();
        } else if (duration < 1) {
            file.delete();
            listener.onRecordTooShort();
        } else {
            listener.onRecordFinish(Uri.fromFile(file), duration);
        }
    }

    public void destroyRecord() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (listener != null) {
                listener.onRecordDestroy();
            }
        }
    }
}
