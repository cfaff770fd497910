/*
 * Shows a fixed smart-link screen with a title, a back link and a Wi-Fi image. A
 * SmartLinkAnimationHandler built with this activity gets a message with what 2 one second after
 * creation, and what codes 1 to 4 are removed on destroy.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BindSmartLinkActivity extends Activity implements View.OnClickListener {

    /** 设置TAG */
    private final String TAG = BindSmartLinkActivity.class.getSimpleName();
    /** 设置Context */
    private Context context;

    private TextView titleText;
    private View backView;
    private Button nextButton;
    ImageView wifiImage;

    Handler handler = new SmartLinkAnimationHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bind_smart_link);
        initViews();
        bindListeners();
        // Queued only after initViews, because the handler is built during construction, before
        // any view is bound.
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.Titletext);
        backView = findViewById(R.id.back);
        nextButton = (Button) findViewById(R.id.next);

        titleText.setText(R.string.work_mode_title);
        nextButton.setVisibility(View.INVISIBLE);
        wifiImage = (ImageView) findViewById(R.id.wifi_img);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every pending code so that none is delivered to the handler after the activity
        // is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
    }
}
