/*
 * Shows the bind-success screen, with a picture chosen from the device type string passed in the
 * extras and a countdown before the screen closes itself. A single Handler drives the flow.
 * Message 20 ticks the countdown once a second, then BIND_OK marks ConfigInfo.isAddDevice and may
 * play a tip sound. checkNat_finish follows 100 ms later, posts EventCenter(1) on the default
 * EventBus and finishes the activity. Back presses are ignored, so that message chain is the way
 * the screen closes.
 */
package com.solrinor.activity.camera;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;

import butterknife.BindView;
import de.greenrobot.event.EventBus;

public class BindSucceedActivity extends BaseActivity {

    private final String TAG = BindSucceedActivity.class.getSimpleName();

    @BindView(R.id.countdownTxt)
    TextView countDownTxt;
    @BindView(R.id.deviceImg)
    ImageView deviceImg;


    /**
     * Replaced in getBundleExtras with the "type" extra, which initViewsAndEvents then matches by
     * substring and prefix.
     */
    private String type = "";

    /**
     * Ticks left in the countdown. It is 10 by default and 2 for the solrinor_Network config. Ticks
     * are one second apart, so 10 gives about ten seconds before BIND_OK.
     */
    private int count = 10;

    MediaPlayer mediaPlayer;

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_succeed;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.bind_device_succeed);
        imgbtnBack.setVisibility(View.GONE);
        // Must run before the first tick at the end of this method, because the handler reads
        // count on that tick.
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network"))
            count = 2;
        // The first match wins, so order matters: a type containing "j1" shows the q1 picture, and
        // one containing both "i1" and "q2" shows the i1 picture.
        if (type.contains("i1")) {
            deviceImg.setImageResource(R.mipmap.c_i1_on);
        } else if (type.contains("i2")) {
            deviceImg.setImageResource(R.mipmap.c_i2_on);
        } else if (type.contains("q1")) {
            deviceImg.setImageResource(R.mipmap.c_q1_on);
        } else if (type.contains("q2")) {
            deviceImg.setImageResource(R.mipmap.c_q2_on);
        } else if (type.contains("j1")) {
            deviceImg.setImageResource(R.mipmap.c_q1_on);
        } else if (type.contains("j2")) {
            deviceImg.setImageResource(R.mipmap.c_q2_on);
        } else if (type.contains("z1")) {
            deviceImg.setImageResource(R.mipmap.c_z1_off);
        } else if (type.contains("g1")) {
            deviceImg.setImageResource(R.mipmap.g_g1);
        } else if (type.contains("y1")) {
            deviceImg.setImageResource(R.mipmap.c_y1_off);
        } else if (type.contains("y2")) {
            deviceImg.setImageResource(R.mipmap.c_y2);
        }else if (type.contains("y4")) {
            deviceImg.setImageResource(R.mipmap.c_y4);
        } else if (type.contains("c1")) {
            deviceImg.setImageResource(R.mipmap.c_c1);
        } else {
            deviceImg.setImageResource(R.mipmap.c_camera);
        }
        // Overrides whatever the chain chose for any type that starts with "g": "g1" ends up with
        // the gateway icon, not g_g1.
        if (type.startsWith("g")) {
            deviceImg.setImageResource(R.mipmap.icon_gateway);
        }

        // A zero delay queues the first tick rather than running it inline, so it runs only after
        // initViewsAndEvents returns.
        handler.sendEmptyMessageDelayed(20, 0);
    }

    @Override
    protected boolean needsBindEventBus() {
        return true;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {


    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    /**
     * The messages form a chain of 20 repeated while count is positive, then BIND_OK once, then
     * checkNat_finish once.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 20:
                    if (count > 0) {
                        // Post-decrement shows the current value before lowering it: with count 2
                        // the text shows 2, then 1, and the third tick sees 0 and goes to BIND_OK.
                        countDownTxt.setText(getString(R.string.bind_device_count_down, count-- + ""));
                        handler.sendEmptyMessageDelayed(20, 1000);
                    } else {
                        handler.sendEmptyMessage(R.id.BIND_OK);
                    }
                    break;
                case R.id.checkNat_finish:
                    EventBus.getDefault().post(new EventCenter(1));
                    finish();
                    break;
                case R.id.BIND_OK:
                    ConfigInfo.isAddDevice = true;
                    if( ConfigInfo.isPlayTipVoice) {
                        mediaPlayer = MediaPlayer.create(mContext, R.raw.audio_bind_suc);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releases the player once playback ends, since the activity may
                                // already be finished by then.
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    }
                    // The 100 ms gap lets the sound start before the screen closes; the finish
                    // step does not wait for playback to end.
                    handler.sendEmptyMessageDelayed(R.id.checkNat_finish,100);
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        // Swallows back presses, so the user cannot leave before the countdown ends.
        return;
    }
}
