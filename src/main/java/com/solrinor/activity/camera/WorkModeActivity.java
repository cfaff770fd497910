/*
 * Shows a camera's two work modes, highlights the mode that matches the device's offline-model
 * status, and lets the user open the screen for the other mode. The device arrives as a serialized
 * DeviceInfoBean under "camera". getBundleExtras must run before initViewsAndEvents, because
 * initView reads status, definition and type from it. The child screen reports back through
 * onActivityResult, which passes the updated device up to this screen's caller and closes.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.lib.eventbus.EventCenter;

public class WorkModeActivity extends BaseActivity {
    private final String TAG = WorkModeActivity.class.getSimpleName();

    private String sid;
    private String type;
    private TextView tip01;
    private TextView tip02;
    private TextView tip03;
    private TextView tip04;
    private TextView tip05;
    private View netWorkingMode, netBreakMode;
    private String definition;
    private String status;
    private boolean isCloseOffline=false;
    private DeviceInfoBean deviceInfoBean;
    private ImageView netWorkingImg, netBreakImg;
    private String offlineModelStatus;



    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_work_mode;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The extras must hold a DeviceInfoBean under "camera". Its status, definition and type
        // must be non-null, because initView calls equals and contains on them.
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        sid = deviceInfoBean.getSid();
        type = deviceInfoBean.getType();
        definition = deviceInfoBean.getDefinition();//获取摄像头的清晰度
        status = deviceInfoBean.getOfflineModelStatus(); //获取摄像头的离联网状态
        // The session values are copied from BaseApplication once, when the extras arrive.
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();


    }

    @Override
    protected void initViewsAndEvents() {
        initView();

    }

    private void initView() {
        tip01 = (TextView) findViewById(R.id.tip01);
        tip02 = (TextView) findViewById(R.id.tip02);
        tip03 = (TextView) findViewById(R.id.tip03);
        tip04 = (TextView) findViewById(R.id.tip04);
        tip05 = (TextView) findViewById(R.id.tip05);

        netWorkingMode = findViewById(R.id.networingMode);
        netBreakMode = findViewById(R.id.netbreakMode);

        netWorkingImg = (ImageView) findViewById(R.id.networkingImg);
        netBreakImg = (ImageView) findViewById(R.id.netbreakImg);
        netWorkingImg.setVisibility(View.VISIBLE);
        netBreakImg.setVisibility(View.VISIBLE);

        // setTextSize(float) uses scaled pixels, so the five tips are 18sp.
        tip01.setTextSize(18);
        tip02.setTextSize(18);
        tip03.setTextSize(18);
        tip04.setTextSize(18);
        tip05.setTextSize(18);



        setTitleString(R.string.work_mode_title);

        // With status "1", netBreakMode is highlighted, tip05 shows the definition, and
        // netWorkingMode opens SoundWaveActivity. Any other value, including "0", highlights
        // netWorkingMode and makes netBreakMode open DeviceOfflineStorageActivity; the "0" branch
        // and the final else do the same.
        if (status.equals("1")){
            netBreakMode.setBackgroundResource(R.drawable.selector_work_mode_on);
            int ctype=0;
            // Definition "1", "2" and "3" pick the smooth, SD and HD labels, which are appended to
            // the camera_open text.
            if (definition.equals("1")){
                ctype = R.string.smooth_mode;
            }else if(definition.equals("2")){
                ctype = R.string.sd_mode;
            }else if(definition.equals("3")){
                ctype = R.string.hd_mode;
            }

            tip05.setVisibility(View.VISIBLE);
            tip05.setText(getString(R.string.camera_open) + getString(ctype));


            netWorkingMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", deviceInfoBean);
                    // Request code 0; the child's answer is handled in onActivityResult.
                    readyGoForResult(SoundWaveActivity.class, 0, bundle);
                }
            });
        }else if (status.equals("0")){
            netWorkingMode.setBackgroundResource(R.drawable.selector_work_mode_on);
            netBreakMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", deviceInfoBean);
                    readyGoForResult(DeviceOfflineStorageActivity.class,0,bundle);
                }
            });

        }else {
            netWorkingMode.setBackgroundResource(R.drawable.selector_work_mode_on);
            netBreakMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("camera", deviceInfoBean);
                    readyGoForResult(DeviceOfflineStorageActivity.class,0,bundle);
                }
            });
        }

        // The first matching substring wins, checked in the order i1, i2, q1, q2. Any other type
        // falls back to the i1 images.
        if (type.contains("i1")) {
            netWorkingImg.setImageResource(R.mipmap.c_i1_on);
            netBreakImg.setImageResource(R.mipmap.c_i1_blue);
        } else if (type.contains("i2")) {
            netWorkingImg.setImageResource(R.mipmap.c_i2_on);
            netBreakImg.setImageResource(R.mipmap.c_i2_blue);
        } else if (type.contains("q1")) {
            netWorkingImg.setImageResource(R.mipmap.c_q1_on);
            netBreakImg.setImageResource(R.mipmap.c_q1_blue);
        } else if (type.contains("q2")) {
            netWorkingImg.setImageResource(R.mipmap.c_q2_on);
            netBreakImg.setImageResource(R.mipmap.c_q2_blue);
        }else {
            netWorkingImg.setImageResource(R.mipmap.c_i1_on);
            netBreakImg.setImageResource(R.mipmap.c_i1_blue);
        }


    }


    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; imgbtnBack is declared outside this class.
        if (v == imgbtnBack) {
            onBackPressed();
        }
    }

    int RESULT = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so an OK result from either child screen is handled the same
        // way. The returned "camera" replaces deviceInfoBean and is passed up with offOrNet set to
        // "1". data must carry extras.
        if (resultCode == Activity.RESULT_OK) {
            deviceInfoBean = (DeviceInfoBean) data.getExtras().getSerializable("camera");
            Bundle bundle = new Bundle();
            bundle.putSerializable("camera", deviceInfoBean);
            bundle.putString("offOrNet", "1");
            setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
            finish();
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // 参数
    ///////////////////////////////////////////////////////////////////////////
    private String mac;
    /**
     * Filled from BaseApplication in getBundleExtras.
     */
    private String uid;
    private String umac;
    private String token;
}
