/*
 * Lets the user pick a recording quality for a camera and then switch on its offline storage mode
 * with a POST request. Tapping one of three rows shows only that row's check image and sets
 * offLineDefinitionValue. Confirming the dialog sends that value along with the device and session
 * values read from the extras and the application. requestSuccess turns the server's reply text
 * into either a RESULT_OK return carrying the updated device bean or a toast, and requestFail
 * shows a network error. An optional voice prompt is stopped on pause and released on destroy.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class DeviceOfflineStorageActivity extends BaseActivity implements RequestListener {

    /**
     * Passed as the request tag to doPostRequest.
     */
    private final String TAG = DeviceOfflineStorageActivity.class.getSimpleName();

    private Button enableBtn;

    private DeviceInfoBean deviceInfoBean;
    private String mac;
    private String sid;
    private String type;
    private String token;
    private String uid;
    private String umac;
    private ImageView lcImg;
    private ImageView bqImg;
    private ImageView gqImg;
    private TextView tipTopTv;
    private MediaPlayer mediaPlayer;
    private Button btnLogin;
    // Offline recording quality: 1 = smooth, 2 = standard, 3 = high
    private int offLineDefinitionValue = 1;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The extras must hold a DeviceInfoBean under "camera"; without one the bean is null and
        // getSid throws.
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        sid = deviceInfoBean.getSid();
        type = deviceInfoBean.getType();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {

        // When the flag is off, mediaPlayer stays null, which onPause and onDestroy check before
        // touching it.
        if (ConfigInfo.isPlayTipVoice){
            mediaPlayer = MediaPlayer.create(mContext, R.raw.audio_offline_mode);
            mediaPlayer.start();
        }
        setTitleString(R.string.work_mode_netbreak);
        initView();

    }

    private void initView() {
        View smoothLL = findViewById(R.id.smoothLL);
        View sdLL = findViewById(R.id.sdLL);
        View hdLl = findViewById(R.id.hdLl);

        lcImg = (ImageView) findViewById(R.id.lcImg);
        bqImg = (ImageView) findViewById(R.id.bqImg);
        gqImg = (ImageView) findViewById(R.id.gqImg);
        enableBtn = (Button) findViewById(R.id.enable_btn);
        tipTopTv = (TextView) findViewById(R.id.tip_top_tv);
        tipTopTv.setText(getString(R.string.dev_info_off_tip));
        // Resetting to 1 means a confirmation without tapping any row sends quality 1.
        offLineDefinitionValue = 1;

        smoothLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row handler shows exactly one of the three check images, so the visible
                // mark stays in step with the value that will be sent.
                lcImg.setVisibility(View.VISIBLE);
                bqImg.setVisibility(View.INVISIBLE);
                gqImg.setVisibility(View.INVISIBLE);
                offLineDefinitionValue = 1;
            }
        });

        sdLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lcImg.setVisibility(View.INVISIBLE);
                bqImg.setVisibility(View.VISIBLE);
                gqImg.setVisibility(View.INVISIBLE);
                offLineDefinitionValue = 2;
            }
        });

        hdLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lcImg.setVisibility(View.INVISIBLE);
                bqImg.setVisibility(View.INVISIBLE);
                gqImg.setVisibility(View.VISIBLE);
                offLineDefinitionValue = 3;
            }
        });

        enableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right button sends a request; the cancel button and dismissal leave the
                // screen as it is.
                MyDialog.dialog2Btn(DeviceOfflineStorageActivity.this.mContext, getString(R.string.device_offline_storage_tip), getString(R.string.cancel), getString(R.string.on), new MyDialog.Dialog2Listener() {
                    @Override
                    public void leftOnclick() {

                    }

                    @Override
                    public void rightOnclick() {
                        // Every value is a string; the quality is the chosen int turned into text,
                        // so tapping the third row sends "3". The status is always "on".
                        Map map = new HashMap<>();
                        map.put("mac", mac);
                        map.put("umac", umac);
                        map.put("sid", sid);
                        map.put("uid", uid);
                        map.put("status", "on");
                        map.put("quality", offLineDefinitionValue + "");
                        map.put("token", token);
                        // This progress dialog is closed again in both requestSuccess and
                        // requestFail.
                        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                        // This activity is the listener, so the reply arrives in requestSuccess or
                        // requestFail.
                        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setOffLine, DeviceOfflineStorageActivity.this);
                    }

                    @Override
                    public void dismiss() {

                    }
                });
            }
        });
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_device_offline_storage;
    }

    @Override
    public void requestSuccess(String urlstr, String method, String response, Object tag) {
        CustomProgress.closeprogress();
        // Replies for any other path are ignored apart from closing the progress dialog.
        if (urlstr.equals(HttpConstants.Paths.setOffLine)) {
            // Replies are matched exactly and case-sensitively; any text not listed here falls
            // through to the network error toast.
            if (response.equals("OK")) {
                // The caller reads the bean back from "camera", seeing offline status "1" and the
                // chosen definition, for example "2" after choosing the second row.
                deviceInfoBean.setOfflineModelStatus("1");
                deviceInfoBean.setDefinition(offLineDefinitionValue+"");
                Bundle bundle = new Bundle();
                bundle.putSerializable("camera", deviceInfoBean);
                // The launching intent is reused, so its other extras also go back to the caller,
                // with "camera" replaced by the updated bean.
                setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
                finish();
            } else if (response.equals("NOSDCARD")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.dev_list_video_no_sd_card));

            } else if (response.equals("OFFLINE")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.camera_offline));
            } else if (response.equals("NODEV")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.camera_nodev));
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back changes nothing, so the work mode screen stays open without a result.
        Bundle bundle = new Bundle();
        // Putting an empty bundle adds nothing, so the caller gets RESULT_CANCELED with the
        // launching extras unchanged.
        setResult(Activity.RESULT_CANCELED, getIntent().putExtras(bundle));
        finish();
    }

    @Override
    public void requestFail(String errorCode, String errorMsg, int httpCode, String tag) {
        CustomProgress.closeprogress();
        // Every failure gets the same toast, whatever the error code or HTTP status.
        ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // Pausing only stops the prompt; the player is kept until onDestroy.
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Releasing frees the player's native resources, and nulling it keeps later null
            // checks from reaching a released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
