/*
 * Lets the user switch a camera's lamp and alarm lamp on or off and set the lamp's daily hours.
 * Each change goes to the server as a POST, and the reply lands in requestSuccess or requestFail.
 * The DeviceInfoBean passed in as "camera" is the shared state: the checkboxes start from its
 * status strings, it is updated only when the server answers OK, and onBackPressed hands it back
 * to the caller. When the lamp request fails, the lamp checkbox is put back to the bean's state,
 * and revertingLamp keeps that reset from sending a request.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

/**
 * 灯 的开关
 *
 */
public class LampActivity extends BaseActivity implements RequestListener {
    /**
     * Sent as the request tag with every POST from this screen.
     */
    private final String TAG = LampActivity.class.getSimpleName();
    /**
     * Identity values copied once in getBundleExtras and added to each request; sid comes from the
     * bean, the rest from BaseApplication.
     */
    private String mac, uid, sid, umac, token;
    CheckBox cb_lamp, cb_alarm_lamp;
    View rlLampTime;
    TextView tv_LampTime;
    private DeviceInfoBean deviceInfoBean;
    private String type;
    /**
     * Hours chosen in the dialog and already sent. They reach the bean and the label only when
     * setLampTime answers OK, and a second confirm before that reply overwrites them.
     */
    private int newLampStartTime;
    private int newLampEndTime;
    /**
     * Set while the lamp checkbox is put back to the bean's state, so no request is sent.
     */
    private boolean revertingLamp;

    /**
     * Expects a DeviceInfoBean under "camera"; every later step reads that bean, starting with
     * getSid here.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        type = extras.getString("type");
        sid = deviceInfoBean.getSid();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.camera_lamp);
        rlLampTime.setOnClickListener(this);
        // Any status other than "0" counts as on, and the time row is shown only while the lamp is
        // on. These setChecked calls come before the listeners are attached, so loading the
        // initial state sends no request.
        if (deviceInfoBean.getLampStatus().equals("0")) {
            cb_lamp.setChecked(false);
            rlLampTime.setVisibility(View.GONE);
        } else {
            cb_lamp.setChecked(true);
            rlLampTime.setVisibility(View.VISIBLE);
        }
        if (deviceInfoBean.getAlarmLampStatus().equals("0")) {
            cb_alarm_lamp.setChecked(false);
        } else {
            cb_alarm_lamp.setChecked(true);
        }
        cb_lamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set only inside revertLamp, where the checkbox is moved back in
                // code.
                if (revertingLamp) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                // The status is sent as "on" or "off", while the bean stores "1" or "0";
                // requestSuccess does that mapping after an OK.
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.camera_lamp) + "…");
                } else {
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.camera_lamp) + "…");
                }
                params.put("token", token);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLamp, LampActivity.this);
            }
        });
        cb_alarm_lamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The bean's alarm status changes only after an OK reply; other replies leave the
                // checkbox as the user set it.
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext);
                } else {
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext);
                }
                params.put("token", token);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLampAlarm, LampActivity.this);
            }
        });
        initLampTime();
    }

    /**
     * Moves the checkbox back to the status stored in the bean. CompoundButton calls the listener
     * only when the checked state really changes, and the flag makes that call return at once. The
     * time row needs no change because the bean's status, which decides it, is unchanged.
     */
    private void revertLamp() {
        revertingLamp = true;
        cb_lamp.setChecked(!deviceInfoBean.getLampStatus().equals("0"));
        revertingLamp = false;
    }

    /**
     * Bean times must be integer strings, or parseInt throws. Hours below ten get a leading zero:
     * start "8" and end "20" show "08:00~20:00", and equal hours such as "5" and "5" show the
     * all-day text.
     */
    private void initLampTime() {
        int start = Integer.parseInt(deviceInfoBean.getLampStartTime());
        int end = Integer.parseInt(deviceInfoBean.getLampEndTime());
        String startTime = start < 10 ? "0" + start : start + "";
        String endTime = end < 10 ? "0" + end : end + "";

        if (endTime.equals(startTime)) {
            tv_LampTime.setText(R.string.alarm_all_day);
        } else {
            tv_LampTime.setText(startTime + ":00~" + endTime + ":00");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rlLampTime) {
            // The dialog opens at the stored hours, not at any choice still waiting for a reply.
            int start = Integer.parseInt(deviceInfoBean.getLampStartTime());
            int end = Integer.parseInt(deviceInfoBean.getLampEndTime());
            MyDialog.dialogAlarmTime(mContext, start, end, null, new MyDialog.DialogAlarmTimeListener() {
                @Override
                public void rightOnclick(int starthour, int endhour) {
                    // Kept so requestSuccess can apply exactly the hours that were sent.
                    newLampStartTime = starthour;
                    newLampEndTime = endhour;
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("mac", mac);
                    params.put("umac", umac);
                    params.put("sid", sid);
                    params.put("start", starthour + "");
                    params.put("end", endhour + "");
                    params.put("token", token);
                    CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLampTime, LampActivity.this);
                }

                @Override
                public void dismiss() {
                }
            });
        }
        if (v == imgbtnBack) {
            onBackPressed();
        }
    }

    /**
     * 单击系统返回键
     */
    @Override
    public void onBackPressed() {
        // Every back path ends here, so the caller gets the bean with RESULT_OK, including any
        // statuses and hours changed on this screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", deviceInfoBean);
        // 设置结果，并进行传送
        setResult(RESULT_OK, this.getIntent().putExtras(bundle));
        this.finish();
    }

    @Override
    public void requestSuccess(String url, String jsonBody, String error_code, Object object) {
        // One handler serves all three paths; the url tells which request answered.
        CustomProgress.closeprogress();
        if (url.equals(HttpConstants.Paths.setLamp)) {
            if (error_code.equals("OK")) {
                // The checkbox already shows the new state, so it is read to decide what to store.
                if (!cb_lamp.isChecked()) {
                    rlLampTime.setVisibility(View.GONE);
                    deviceInfoBean.setLampStatus("0");
                } else {
                    rlLampTime.setVisibility(View.VISIBLE);

                    deviceInfoBean.setLampStatus("1");
                }
            } else {
                // Any other code for the lamp request puts the checkbox back. The toasts below
                // still run for OFFLINE, ERROR or NODEV.
                revertLamp();
            }
        } else if (url.equals(HttpConstants.Paths.setLampAlarm)) {
            if (error_code.equals("OK")) {
                if (!cb_alarm_lamp.isChecked()) {
                    deviceInfoBean.setAlarmLampStatus("0");
                } else {
                    deviceInfoBean.setAlarmLampStatus("1");
                }
            }
        } else if (url.equals(HttpConstants.Paths.setLampTime)) {
            if (error_code.equals("OK")) {
                deviceInfoBean.setLampStartTime(newLampStartTime + "");
                deviceInfoBean.setLampEndTime(newLampEndTime + "");
                // Same format as initLampTime, but comparing numbers: 9 and 21 show "09:00~21:00".
                if (newLampStartTime == newLampEndTime) {
                    tv_LampTime.setText(getString(R.string.alarm_all_day));
                } else {
                    tv_LampTime.setText((newLampStartTime < 10 ? "0" + newLampStartTime : newLampStartTime + "") + ":00~"
                            + (newLampEndTime < 10 ? "0" + newLampEndTime : newLampEndTime + "") + ":00");
                }
            }
        }
        // These checks run after the path handling, for any path. OFFLINE and ERROR must match
        // exactly, while NODEV is trimmed and compared ignoring case.
        if (error_code.equals("OFFLINE")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
            return;
        }
        if (error_code.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            return;
        }
        if (error_code.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
            return;
        }
    }

    @Override
    public void requestFail(String url, String requestTag, int errorCode, String error_msg) {
        CustomProgress.closeprogress();
        // Only the lamp switch is rolled back on a network failure; for the other paths the
        // checkboxes and the bean are left as they are.
        if (HttpConstants.Paths.setLamp.equals(url)) {
            revertLamp();
        }
        ToastAlone.showBigToast((Activity) mContext, error_msg + "");
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lamp;
    }
}
