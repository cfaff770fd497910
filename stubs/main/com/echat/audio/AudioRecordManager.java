package com.echat.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Stand-in for the chat's audio fork (not served): records one voice clip with MediaRecorder into
 * the save folder, at most the max duration, and reports to the listener (the recorder's loudness
 * every 200 ms while it records, and its reaching the max duration, which ends the clip).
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
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == recorder) {
                        if (listener != null) {
                            listener.onRecordTimeout(maxDuration);
                        }
                        stop(maxDuration);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordStart();
                listener.onRecording();
            }
            reportVolume(recorder, new Handler(Looper.getMainLooper()));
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

    /** The recorder's loudest sound since the last look, in decibels, until it is stopped. */
    private void reportVolume(final MediaRecorder started, final Handler handler) {
        if (recorder != started) {
            return;
        }
        int amplitude = started.getMaxAmplitude();
        if (listener != null) {
            listener.onVolumeChanged(amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVolume(started, handler);
            }
        }, 200);
    }

    public void stopRecord() {
        if (recorder != null) {
            stop((int) ((System.currentTimeMillis() - startTime) / 1000));
        }
    }

    /** Stops; a clip under one second is too short, a cancelled one is dropped. */
    private void stop(int duration) {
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
