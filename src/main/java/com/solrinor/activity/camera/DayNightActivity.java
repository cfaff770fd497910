/*
 * Lets the user pick one of three day/night modes for a camera and sends the choice to the server,
 * coding auto as 0, off as 1 and on as 2. getBundleExtras reads the camera's DeviceInfoBean and
 * the user's identifiers. initViewsAndEvents checks the radio button that matches the stored mode,
 * and after that each change of selection posts a setDayNight request. The new mode is written
 * back into the bean only when the server answers OK. onBackPressed returns that bean to the
 * caller as the result.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class DayNightActivity extends BaseActivity {

    RadioGroup radioGroup;
    RadioButton auto_rb;
    RadioButton off_rb;
    RadioButton on_rb;
    TextView auto_tv;
    TextView off_tv;
    TextView on_tv;

    private String TAG = DayNightActivity.class.getSimpleName();
    private DeviceInfoBean deviceInfoBean;
    /**
     * These are request parameters, all read once in getBundleExtras. sid comes from the camera
     * bean, and the others come from the BaseApplication singleton.
     */
    private String sid, uid, umac, mac, token;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_day_night;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The extras must hold a DeviceInfoBean under camera. If it is missing, the null bean
        // makes getSid throw a NullPointerException.
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        sid = deviceInfoBean.getSid();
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

        setTitleString(getString(R.string.set_day_night));

        // For example, a stored 1 checks off_rb. Any value other than 0, 1 or 2 leaves all three
        // unchecked, and a null value throws.
        if (deviceInfoBean.getDayNight().equals("0")) {
            auto_rb.setChecked(true);
        } else if (deviceInfoBean.getDayNight().equals("1")) {
            off_rb.setChecked(true);
        } else if (deviceInfoBean.getDayNight().equals("2")) {
            on_rb.setChecked(true);
        }

        // Tapping a label checks its button. This fires the group listener the same way tapping
        // the button does, unless the button is already checked.
        auto_tv.setOnClickListener(v -> auto_rb.setChecked(true));
        off_tv.setOnClickListener(v -> off_rb.setChecked(true));
        on_tv.setOnClickListener(v -> on_rb.setChecked(true));

        // The listener is registered after the initial setChecked above, so restoring the stored
        // mode sends no request. Each later change sends exactly one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("mac", mac);
                map.put("umac", umac);
                map.put("sid", sid);
                map.put("pcode", ConfigInfo.pcode);
                map.put("token", token);
                // For example, checking on_rb sends status 2. An id that matches none of the three
                // buttons sends the request with no status.
                if (i == auto_rb.getId()) {
                    map.put("status", "0");
                } else if (i == off_rb.getId()) {
                    map.put("status", "1");
                } else if (i == on_rb.getId()) {
                    map.put("status", "2");
                }

                // The wait dialog is closed in both callbacks, on success and on failure.
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setDayNight, new RequestListener() {
                    @Override
                    public void requestSuccess(String tag, String code, String msg, Object result) {
                        CustomProgress.closeprogress();
                        // The bean is updated from the group's current selection rather than from
                        // i, and only on OK. On any other reply, or on a failed request, the radio
                        // keeps the new choice while the bean keeps the old mode.
                        if (msg.equals("OK")) {
                            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                            if (checkedRadioButtonId == auto_rb.getId()) {
                                deviceInfoBean.setDayNight("0");
                            } else if (checkedRadioButtonId == off_rb.getId()) {
                                deviceInfoBean.setDayNight("1");
                            } else if (checkedRadioButtonId == on_rb.getId()) {
                                deviceInfoBean.setDayNight("2");
                            }
                        } else if (msg.equals("OFFLINE")) {
                            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
                        } else if (msg.equals("ERROR")) {
                            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
                        } else if (msg.trim().equalsIgnoreCase("NODEV")) {
                            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
                        }
                    }

                    @Override
                    public void requestFail(String tag, String serverTag, int errorStatus, String msg) {
                        CustomProgress.closeprogress();
                    }
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the bean under camera, carrying the last mode the
        // server confirmed. The launching intent is reused as the result data.
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera", deviceInfoBean);
        getIntent().putExtras(bundle);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
}
