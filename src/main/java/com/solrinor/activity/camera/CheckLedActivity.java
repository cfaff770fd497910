/*
 * Runs the LED-check step of adding a device, choosing its picture, tip text and next screen from
 * the type string passed in the extras. getBundleExtras stores type, name and pass.
 * initViewsAndEvents can play a voice prompt, then fills in the tips and image and starts the
 * image's frame animation for the types that use one. onClick passes the type, plus name and pass
 * for y1 and c1, to the next setup screen, or opens a web page from the underlined tip. The media
 * player created at start is stopped on pause and released on destroy.
 */
package com.solrinor.activity.camera;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;

public class CheckLedActivity extends BaseActivity {

    ImageView img;
    TextView tipTv_03;
    TextView tipTv_01;

    Button okBtn;

    private MediaPlayer mediaPlayer;

    /**
     * These are copied from the launching extras. type must not be null, because
     * initViewsAndEvents and onClick call type.equals on it directly.
     */
    private String type, pass, name;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_check_led;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
        name = extras.getString("name");
        pass = extras.getString("pass");
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        BaseAppManager.getInstance().addActivity(this);
        // The prompt plays only when ConfigInfo.isPlayTipVoice is on. Otherwise mediaPlayer stays
        // null, which the null checks in onPause and onDestroy allow for.
        if (ConfigInfo.isPlayTipVoice) {
            // y1 and c1 get their own clip. Every other type, including unlisted ones, gets the
            // general clip.
            if (type.equals("y1") || type.equals("c1")) {
                mediaPlayer = MediaPlayer.create(mContext, R.raw.audio_check_led_cy);
            } else {
                mediaPlayer = MediaPlayer.create(mContext, R.raw.audio_check_led);
            }
            mediaPlayer.start();
        }
        setTitleString(getString(R.string.setp_2) + " " + getString(R.string.add_device_led_check_title));
        okBtn.setOnClickListener(this);
        tipTv_03.setOnClickListener(this);

        // Wrapping the string in u tags underlines it, so tipTv_03 reads as a link. Its click is
        // handled in onClick.
        Spanned spanned = Html.fromHtml("<u>" + getString(R.string.add_device_led_off) + "</u>");
        tipTv_03.setText(spanned);

        CharSequence charSequence = Html.fromHtml(getString(R.string.add_device_led_tip));
        tipTv_01.setText(charSequence);
        // Each known type picks its image. y1 and c1 also replace the tip text, relabel the button
        // as next and hide the link. For a type not listed here, the layout's own image and texts
        // stay.
        if (type.equals("i1")) {
            img.setImageResource(R.drawable.led_i1);
        } else if (type.equals("i2")) {
            img.setImageResource(R.drawable.led_i2);
        } else if (type.equals("q1")) {
            img.setImageResource(R.drawable.led_q1);
        } else if (type.equals("q2")) {
            img.setImageResource(R.drawable.led_q2);
        } else if (type.equals("y1")) {
            img.setImageResource(R.mipmap.y1_preview_check);
            tipTv_01.setText(Html.fromHtml(getString(R.string.add_device_y1_tip)));
            okBtn.setText(getString(R.string.next));
            tipTv_03.setVisibility(View.INVISIBLE);
        } else if (type.equals("c1")) {
            img.setImageResource(R.mipmap.c1_preview_check);
            tipTv_01.setText(Html.fromHtml(getString(R.string.add_device_c1_tip)));
            okBtn.setText(getString(R.string.next));
            tipTv_03.setVisibility(View.INVISIBLE);
        }


        // The cast below assumes the current drawable is an AnimationDrawable. y1 and c1, whose
        // images come from mipmap resources, are excluded before it.
        if (!type.equals("y1") && !type.equals("c1")) {
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == okBtn) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            // y1 and c1 skip Wi-Fi entry and also pass on name and pass. The locale's country
            // picks the next screen: CN, TW and HK go to BindDeviceNewActivity, and any other
            // country goes to TimeZoneActivity.
            if (type.equals("y1") || type.equals("c1")) {
                bundle.putString("name", name);
                bundle.putString("pass", pass);
                String countryStr = getResources().getConfiguration().locale.getCountry();
                if (countryStr.equalsIgnoreCase("CN") || countryStr.equalsIgnoreCase("TW") || countryStr.equalsIgnoreCase("HK")) {
                    readyGoForResult(BindDeviceNewActivity.class, 0, bundle);
                } else {
                    readyGoForResult(TimeZoneActivity.class, 0, bundle);
                }
            } else {
                // Every other type goes to InputWifiInfoActivity with only the type in the bundle.
                readyGoForResult(InputWifiInfoActivity.class, 0, bundle);
            }
        }


        // tipTv_03 is invisible for y1 and c1, so this branch serves the other types. The page
        // title reuses the link's displayed text.
        if (v == tipTv_03) {
            Bundle data = new Bundle();
            data.putString("title", tipTv_03.getText().toString());
            data.putString("url", getString(R.string.led_web));
            readyGo(WebViewActivity.class, data);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Stopping on pause keeps the prompt from playing while another screen is in front.
            // Nothing in this class starts it again.
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Releasing frees the player, and setting the field to null lets the null checks see
            // that it is gone.
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
}
