/*
 * Plays a sound-encoded message through the speaker while a round progress bar and an animated
 * layout show how far it has got. All work runs through one main-thread Handler. PLAYVOICE_START
 * launches an OutAudio on a new thread. PLAYVOICE_PROGRESS starts a Timer that ticks the bar from
 * the message's arg2 total. PLAYVOICE_PROGRESS_STOP resets the bar and queues another start. The
 * isPlay flag keeps a click and a queued start from running two players at once, and onDestroy
 * clears queued messages before stopping the timer and player.
 */
package com.solrinor.activity.camera;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.voice.AudioRegCommon;
import com.solrinor.voice.OutAudio;
import com.solrinor.widgets.AnimationFrameLayout;
import com.solrinor.widgets.RoundProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class SoundWaveActivity extends BaseActivity {


    private ImageView imagV_play;

    /**
     * Set when a player is launched and cleared only by the stop message; startPlayVoice does
     * nothing while it is true.
     */
    private boolean isPlay = false;
    private Timer timer; // 定时器
    private AudioManager audioManager;
    private int maxVolume, currentVolume;
    private RoundProgressBar mRoundProgressBar;
    private AnimationFrameLayout afl;

    private OutAudio outAudio;
    private Thread playVoiceThread = null;
    /**
     * Counts automatic replays. The first play is posted from initViews, and each stop with
     * playCount from 0 to 3 posts one more, so the chain ends after five plays; a play started by
     * a click also counts when it stops.
     */
    private int playCount = 0;

    /**
     * progress is the bar value advanced by the timer thread; delayed is the timer period in
     * milliseconds.
     */
    private int progress = 0, delayed = 0;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, so messages
     * sent from the timer and player threads are handled on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case R.id.PLAYVOICE_START:
                    startPlayVoice();
                    break;
                case R.id.PLAYVOICE_PROGRESS_START:
                    int current = msg.arg1;
                    mRoundProgressBar.setProgress(current);
                    break;
                case R.id.PLAYVOICE_PROGRESS_STOP:
                    isPlay = false;
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    progress = 0;
                    afl.stopAnimation();
                    mRoundProgressBar.setProgress(0);
                    if (playCount <= 3) {
                        playCount++;
                        handler.sendEmptyMessageDelayed(R.id.PLAYVOICE_START, 500);
                    }

                    break;
                case R.id.PLAYVOICE_PROGRESS:
                    int millisecond = msg.arg2; // 总进度

                    if (millisecond > 0) {
                        Log.i("Vine", "Vine-millisecond-" + millisecond);
                        // The bar has 100 steps, so the period is a hundredth of the total: a 5000
                        // ms total gives a 50 ms tick.
                        delayed = millisecond / 100;
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Sends bar values 1 through 101, then a stop message on each
                                // later tick until the handler cancels the timer; with a 50 ms
                                // tick the bar fills in about five seconds.
                                if (progress <= 100) {
                                    progress++;
                                    Message message = handler.obtainMessage();
                                    message.arg1 = progress;
                                    message.what = R.id.PLAYVOICE_PROGRESS_START;
                                    handler.sendMessage(message);
                                } else {
                                    handler.sendEmptyMessage(R.id.PLAYVOICE_PROGRESS_STOP);
                                }
                            }
                        }, 0, delayed);
                    }
                    break;


            }
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {

        setTitleString(getString(R.string.on) + getString(R.string.camera_wifi_mode));
        // These encoder settings are static and must be set before any OutAudio is built; the
        // first play is only posted afterwards, from initViews.
        AudioRegCommon.SAMPLE_FREQ = 22050; // 采样率
        AudioRegCommon.FREQ_BEGIN = 6400; // 最低频率
        AudioRegCommon.FREQ_END = 6600; // 最高频率
        AudioRegCommon.FREQ_GAP = 7000; // 频率之间的间隔
        AudioRegCommon.mDuration = 100; // 一个频率点的播放时间
        AudioRegCommon.space = 200; // 编码传输时的间隔 间固定间隔
        AudioRegCommon.FLY_Y_BITS = 0x7fff; // 飞鱼波形最高能量

        initViews();
    }

    private void initViews() {
        imagV_play = (ImageView) findViewById(R.id.imagV_play);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        afl = (AnimationFrameLayout) findViewById(R.id.search_animation_wf_main);
        imagV_play.setOnClickListener(this);


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The music-stream volume at entry is kept so that onDestroy can put it back.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The first play starts on its own 600 ms after the views are ready.
        handler.sendEmptyMessageDelayed(R.id.PLAYVOICE_START, 600);



    }



    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sound_wave;
    }

    @Override
    protected void hasEventComming(EventCenter pEventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

   @Override
    public void onClick(View v) {
        if (v == imagV_play) {
            startPlayVoice();
        }

    }

    private void startPlayVoice() {
        if (!isPlay) {
            isPlay = true;
            // Drops a start that is still queued, so a click does not leave a second play waiting
            // behind it.
            handler.removeMessages(R.id.PLAYVOICE_START);
            String tx = getUserinfo();
            // The player is given the handler and runs on its own thread, which keeps the audio
            // work off the main thread.
            outAudio = new OutAudio(tx, handler);
            playVoiceThread = new Thread(outAudio);
            playVoiceThread.start();
            // If the animation fails to start, the error is only printed, and playback that has
            // already started keeps running.
            try {
                afl.startAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Pending messages are cleared first so none can launch a new player after teardown.
        handler.removeCallbacksAndMessages(null);
        // Stopping the progress timer keeps it from posting to a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        // Puts back the music volume saved in initViews.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // The playback thread is interrupted, and the player is also told to stop.
        if (playVoiceThread != null) {
            playVoiceThread.interrupt();
        }
        if (outAudio != null) {
            outAudio.stopPlay();
        }
        super.onDestroy();
    }

    /**
     * Builds the text passed to each new OutAudio in startPlayVoice.
     */
    private String getUserinfo() {
        String adminpwd = "";
        // command byte 2 followed by the admin password
        String tx = new StringBuilder().append((char) 2).append(adminpwd).toString();
        return tx;
    }
}
