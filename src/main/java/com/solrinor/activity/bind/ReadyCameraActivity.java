/*
 * Shows the camera-readiness screen, whose next button opens QrBindActivity for a result with a
 * fixed bundle.
 */
package com.solrinor.activity.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;

/**
 * 请确定摄像机已准备好
 */
public class ReadyCameraActivity extends BaseActivity {


    /**
     * Injected by ReadyCameraActivity_ViewBinding and null until binding has run; onClick compares
     * against it by reference.
     */
    @BindView(R.id.next_btn)
    Button next_btn;
    @BindView(R.id.camera_power_img)
    ImageView camera_power_img;


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ready_camera;
    }


    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.ready_camera);
        next_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bundle carries type i2, name s, pass p and zone GMT+08:00; QrBindActivity reads
        // name, pass and timeZone into its QR code and polls, and the request code is 0.
        if(v == next_btn){
            Bundle bundle = new Bundle();
            bundle.putString("type", "i2");
            bundle.putString("name", "s");      //“ssid”name;
            bundle.putString("pass", "p");    //“密码”
            bundle.putString("timeZone", "GMT+08:00");
            readyGoForResult(QrBindActivity.class, 0,bundle);
        }
    }

}
