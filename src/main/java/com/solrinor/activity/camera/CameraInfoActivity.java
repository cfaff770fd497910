/*
 * Shows one camera's details from a DeviceInfoBean passed in the launch bundle under "camera", and
 * lets the user rename it, edit its remark, copy its IP, MAC or Wi-Fi name, request a firmware
 * update and format its SD card. initViewsAndEvents fills the views and attaches click listeners.
 * onClick opens dialogs that post requests through ServiceApI with this activity as listener, and
 * requestSuccess routes each reply by its request path. Edits are written back into the bean,
 * which onBackPressed returns to the caller as the result. SD format progress is polled through a
 * Handler every ten seconds while the device reports FORMATING, and pending polls are removed on
 * back and on destroy.
 */
package com.solrinor.activity.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestListener so every request posted from this screen reports back to
 * requestSuccess or requestFail.
 */
public class CameraInfoActivity extends BaseActivity implements RequestListener {

    private final String TAG = CameraInfoActivity.class.getSimpleName();

    @BindView(R.id.rlName)
    View rlName;
    @BindView(R.id.tv_name)
    TextView tv_name;


    @BindView(R.id.imgNmaeRight)
    ImageView imgNmaeRight;
    @BindView(R.id.imgRemarkRight)
    ImageView imgRemarkRight;
    @BindView(R.id.rlRemark)
    View rlRemark;
    @BindView(R.id.rlIP)
    View rlIP;
    @BindView(R.id.rlMac)
    View rlMac;
    @BindView(R.id.tv_remark)
    TextView tv_remark;
    @BindView(R.id.tv_ip)
    TextView tv_ip;
    @BindView(R.id.tv_mac)
    TextView tv_mac;
    @BindView(R.id.rlWifi)
    View rlWifi;
    @BindView(R.id.tv_wifi)
    TextView tv_wifi;
    @BindView(R.id.tv_version)
    TextView tv_version;
    @BindView(R.id.imgVersionRight)
    ImageView imgVersionRight;
    @BindView(R.id.rlVersion)
    View rlVersion;
    @BindView(R.id.tv_sdStatus)
    TextView tv_sdStatus;
    //设备型号
    @BindView(R.id.tv_type)
    TextView tv_type;
    //设备ID
    @BindView(R.id.tv_Sid)
    TextView tv_Sid;

    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.rlFormatSD)
    View rlFormatSD;
    @BindView(R.id.tv_FormatSD)
    TextView tv_FormatSD;

    //设备编号
    private String sid;
    //UID
    private String uid;
    /**
     * The app user's MAC from BaseApplication, sent as "mac" in requests; the camera's own address
     * is kept separately in cameraMac.
     */
    private String mac;
    private String token;

    private String name;
    private String remark;
    private String ip;
    private String version;
    private String cameraMac;
    private String wifi_name;

    /**
     * Shared by the name and remark dialogs: requestSuccess copies it into the bean when the
     * matching reply arrives, so it must still hold the sent value at that point.
     */
    private String ed_text;

    private DeviceInfoBean deviceInfoBean;

    private String sdcardStatus;
    private String sdcardTotal;
    private String sdcardAvailable;

    private String type;

    /**
     * Both stay 0 unless the SD status is "1" and the matching bean string is non-null.
     */
    private float sdTotalFloat = 0;//为float保证后面除时不丢精度
    private float sdAvailabelFloat = 0;
    /**
     * 1073741824 still fits in an int; ByteConversionGB divides a float by it, so no integer
     * division happens.
     */
    private final int GB = 1024 * 1024 * 1024;// 定义GB的计算常量
    private final int MB = 1024 * 1024;// 定义MB的计算常量
    private final int KB = 1024;// 定义KB的计算常量

    @Override
    protected void getBundleExtras(Bundle bundle) {
        // Read with the same "camera" key that onBackPressed uses to return the edited bean;
        // initViewsAndEvents dereferences it without a null check, so the launcher must supply it.
        deviceInfoBean = (DeviceInfoBean) bundle.getSerializable("camera");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_camera_info;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViewsAndEvents() {

        setTitleString(R.string.camera_info);
        // Session values are copied once here, and every request in this activity sends them as
        // "uid", "mac" and "token".
        uid = BaseApplication.getInstance().getUserId_2();
        mac = BaseApplication.getInstance().getMac();
        token = BaseApplication.getInstance().getToken();
        sid = deviceInfoBean.getSid();
        name = deviceInfoBean.getName();
        remark = deviceInfoBean.getRemark();
        version = deviceInfoBean.getVersion();
        ip = deviceInfoBean.getInnerIP();
        cameraMac = deviceInfoBean.getMacAddress();
        wifi_name = deviceInfoBean.getWifiName();
        sdcardStatus = deviceInfoBean.getSdcardStatus();
        sdcardTotal = deviceInfoBean.getSdcardTotal();
        sdcardAvailable = deviceInfoBean.getSdcardAvailable();

        type = deviceInfoBean.getType();
        tv_type.setText(type);
        tv_Sid.setText(sid);
        tv_name.setText(name);
        tv_remark.setText(remark);
        tv_ip.setText(ip);
        tv_mac.setText(cameraMac);
        tv_wifi.setText(wifi_name);
        // The version row becomes clickable only when this flag is "1" and a latest version is
        // known; otherwise rlVersion gets no listener and tapping it does nothing.
        if (deviceInfoBean.getShowRealTimeUpdte().equals("1")) {
            String latestVersion = deviceInfoBean.getLatestVersion();
            if (!latestVersion.isEmpty()) {
                String s = getString(R.string.update_tip, version, latestVersion);
                tv_version.setText(s);
                imgVersionRight.setVisibility(View.VISIBLE);
                rlVersion.setOnClickListener(this);
            } else {
                tv_version.setText(version);
                imgVersionRight.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_version.setText(version);
            imgVersionRight.setVisibility(View.INVISIBLE);
        }

        //sd卡状态
        if (sdcardStatus != null && sdcardStatus.equals("1")) {
            if (sdcardTotal != null) {
                // Float.parseFloat throws NumberFormatException if the size string is not numeric.
                sdTotalFloat = Float.parseFloat(sdcardTotal);
            }
            if (sdcardAvailable != null) {
                sdAvailabelFloat = Float.parseFloat(sdcardAvailable);
            }
            Log.i(TAG, "sdTotalFloat->" + sdTotalFloat);

            String sdAvailableStr = ByteConversionGB(sdAvailabelFloat);
            String sdTotalStr = ByteConversionGB(sdTotalFloat);
            // Used fraction: with 32 GB total and 8 GB available, pre is 24/32 = 0.75 and sdPre is
            // 75; the int cast truncates, so 0.756 also gives 75.
            float pre = (sdTotalFloat - sdAvailabelFloat) / sdTotalFloat;
            int sdPre = (int) (pre * 100);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(sdPre);
            tv_sdStatus.setText(getString(R.string.dev_info_sd_status_size, sdAvailableStr, sdTotalStr));

            // When this flag is "1" a status check is sent at once, so a format already running on
            // the camera is picked up and polled.
            if (deviceInfoBean.getShowSetSDCardFormat().equals("1")) {
                rlFormatSD.setVisibility(View.VISIBLE);
                checkSDCardFormat();
            } else {
                rlFormatSD.setVisibility(View.GONE);
            }
        } else if (sdcardStatus != null && sdcardStatus.equals("0")) {
            tv_sdStatus.setText(R.string.dev_info_sd_status_empty);
            progress.setVisibility(View.GONE);
            rlFormatSD.setVisibility(View.GONE);
        } else {
            tv_sdStatus.setText(R.string.dev_info_sd_status_unknow);
            progress.setVisibility(View.GONE);
            rlFormatSD.setVisibility(View.GONE);
        }

        //隐藏格式化SD卡功能
        rlFormatSD.setVisibility(View.GONE);

        //wifi名名称
        if (UserInfoBean.getInstance().getUserJsonBean().getShowWIFIName().equals("1")) {
            rlWifi.setVisibility(View.VISIBLE);
        } else if (UserInfoBean.getInstance().getUserJsonBean().getShowWIFIName().equals("0")) {
            rlWifi.setVisibility(View.GONE);
        } else if (UserInfoBean.getInstance().getUserJsonBean().getShowWIFIName().equals("-1")) {

        }

        // Listeners are attached to rlFormatSD and rlWifi even when they are hidden; a GONE view
        // receives no taps.
        rlName.setOnClickListener(this);
        rlRemark.setOnClickListener(this);
        rlFormatSD.setOnClickListener(this);
        rlIP.setOnClickListener(this);
        rlMac.setOnClickListener(this);
        rlWifi.setOnClickListener(this);
        //未初始化，摄像机对话，不能修改名称和备注
        if (deviceInfoBean.getInit() == 0) {
            rlName.setEnabled(false);
            rlRemark.setEnabled(false);
            imgNmaeRight.setVisibility(View.INVISIBLE);
            imgRemarkRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view by identity; the ifs are independent, but a view
        // can match only one of them.
        if (view == rlName) {
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.camera_name),
                    getString(R.string.edit_devinfo_input_new_name), deviceInfoBean.getName(),
                    getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
                        @Override
                        public void rightOnclick(EditText editText, Dialog mDialog) {
                            // Kept in the field rather than a local so requestSuccess can apply it
                            // once the devName reply arrives.
                            ed_text = editText.getText().toString().trim();
                            // An empty or unchanged name sends nothing.
                            if (ed_text.equals("") || ed_text.equals(name)) {
                                return;
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("sid", sid);
                            map.put("uid", uid);
                            map.put("name", ed_text);
                            map.put("mac", mac);
                            map.put("token", token);
                            // The wait dialog opened here is closed by requestSuccess or
                            // requestFail.
                            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.devName,
                                    CameraInfoActivity.this);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        if (view == rlRemark) {
            // Passes an empty hint and shares ed_text with the name dialog, so the devRemark reply
            // applies whatever this dialog last stored.
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.camera_remark), "", remark,
                    getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
                        @Override
                        public void rightOnclick(EditText editText, Dialog mDialog) {
                            ed_text = editText.getText().toString().trim();
                            if (ed_text.equals("") || ed_text.equals(remark)) {
                                return;
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("sid", sid);
                            map.put("uid", uid);
                            map.put("remark", ed_text);
                            map.put("mac", mac);
                            map.put("token", token);
                            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.devRemark,
                                    CameraInfoActivity.this);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        // imgbtnBack is not declared in this class; tapping it goes through onBackPressed so the
        // edited bean is still returned.
        if (view == imgbtnBack) {
            onBackPressed();
        }
        if (view == rlIP) {
            // The IP, MAC and Wi-Fi rows each show their value with a copy button that puts that
            // value on the clipboard through ClipboardManager.setText.
            MyDialog.dialog2Btn(mContext, ip, getString(R.string.cancel),
                    getString(R.string.copy), new MyDialog.Dialog2Listener() {
                        @Override
                        public void rightOnclick() {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(ip);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        if (view == rlMac) {
            MyDialog.dialog2Btn(mContext, cameraMac, getString(R.string.cancel),
                    getString(R.string.copy), new MyDialog.Dialog2Listener() {
                        @Override
                        public void rightOnclick() {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(cameraMac);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        if (view == rlWifi) {
            MyDialog.dialog2Btn(mContext, wifi_name, getString(R.string.cancel),
                    getString(R.string.copy), new MyDialog.Dialog2Listener() {
                        @Override
                        public void rightOnclick() {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(wifi_name);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        //格式化SD卡
        if (view == rlFormatSD) {
            // Once tv_FormatSD holds any status text, such as a percent or a result, this row no
            // longer starts a new format.
            if (!TextUtils.isEmpty(tv_FormatSD.getText().toString())) {
                return;
            }
            // Two steps guard the format: a password dialog, then a confirmation dialog, and the
            // request is sent only after both.
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint),
                    "", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT,
                    getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {

                        @Override
                        public void rightOnclick(EditText editText, final Dialog mDialog2) {
                            // The entered password is hashed by MD5Util.md5 and compared with the
                            // string saved under "user_pass"; on a mismatch a password-error toast
                            // is shown and nothing is sent.
                            String pass = SpUtil.getShareData("user_pass");
                            final String MD5pass = MD5Util.md5(editText.getText().toString().trim());
                            if (pass.equals(MD5pass)) {
                                MyDialog.dialog2Btn(mContext, getString(R.string.camera_format_tip),
                                        getString(R.string.cancel),
                                        getString(R.string.camera_format_sd_start),
                                        new MyDialog.Dialog2Listener() {
                                            @Override
                                            public void rightOnclick() {
                                                // Closes the password dialog before posting; the
                                                // hash, not the typed text, is sent as "psd".
                                                mDialog2.dismiss();
                                                Map<String, String> map = new HashMap<>();
                                                map.put("uid", uid);
                                                map.put("sid", sid);
                                                map.put("psd", MD5pass);
                                                map.put("token", token);
                                                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                                                ServiceApI.getInstance().doPostRequest(
                                                        (Activity) mContext,
                                                        TAG,
                                                        map,
                                                        HttpConstants.Paths.setSDCardFormat,
                                                        CameraInfoActivity.this);
                                            }

                                            @Override
                                            public void dismiss() {

                                            }

                                            @Override
                                            public void leftOnclick() {

                                            }
                                        });
                            } else {
                                ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
                            }
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        if (view == rlVersion) {

            // "umac" comes from BaseApplication alongside "mac"; requestSuccess shows the
            // start-update toast only on an "OK" reply.
            Map<String, String> map = new HashMap<>();
            map.put("sid", sid);
            map.put("uid", uid);
            map.put("mac", mac);
            map.put("umac", BaseApplication.getInstance().getUMac());
            map.put("token", token);
            CustomProgress.openprogress(mContext);
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.updateDev,
                    CameraInfoActivity.this);

        }
    }

    /**
     * 检查SD卡格式化状态
     */
    private void checkSDCardFormat() {
        // Both stored values are read again on each call and sent unchanged as "mod" and "exp";
        // the reply is handled in requestSuccess under the checkSDCardFormat path.
        String exp = SpUtil.getShareData(SpConstants.expLocalPub);
        String mod = SpUtil.getShareData("modLocalPub");
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", uid);
        map.put("mac", mac);
        map.put("mod", mod);
        map.put("exp", exp);
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map,
                HttpConstants.Paths.checkSDCardFormat, CameraInfoActivity.this);
    }

    /**
     * 把一个byte数据 转换为一个GB的单位
     */
    private String ByteConversionGB(float bytes) {
        // Rounds to two decimals: 1610612736 bytes is 1.5 GB, times 100 gives 150, divided by
        // 100.0 gives 1.5, returned as "1.5GB"; a whole size such as 30 GB prints as "30.0GB".
        int hundredths = Math.round((bytes / GB) * 100);
        double sdcardSize = hundredths / 100.0;
        return sdcardSize + "GB";
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Message what
     * 0 is the only one handled and reruns the format status check; it is queued ten seconds after
     * each FORMATING reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
            if (what == 0) {
                checkSDCardFormat();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Removes any queued poll before finishing, then returns the possibly edited bean under
        // "camera" in the launch intent with RESULT_OK.
        Bundle data = new Bundle();
        data.putSerializable("camera", deviceInfoBean);
        handler.removeMessages(0);
        this.setResult(Activity.RESULT_OK, getIntent().putExtras(data));
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a queued poll so checkSDCardFormat does not run after the activity is gone.
        handler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void requestSuccess(String requestPath, String jsonString, String result, Object objectBean) {
        CustomProgress.closeprogress();
        if (requestPath.equals(HttpConstants.Paths.devName)) {
            if (result.equals("OK")) {
                // Uses ed_text as it stands when the reply arrives, which is the value sent by the
                // latest edit dialog.
                deviceInfoBean.setName(ed_text);
                name = ed_text;
                tv_name.setText(deviceInfoBean.getName());
            }
        } else if (requestPath.equals(HttpConstants.Paths.devRemark)) {
            if (result.equals("OK")) {
                deviceInfoBean.setRemark(ed_text);
                remark = ed_text;
                tv_remark.setText(deviceInfoBean.getRemark());
            }
        } else if (HttpConstants.Paths.setSDCardFormat.equals(requestPath)) {// 设置卡格式化结果
            if (result.equals("OK")) {
                // Drops any queued poll before checking at once, so only one chain of checks runs.
                handler.removeMessages(0);
                checkSDCardFormat();
            }
        } else if (HttpConstants.Paths.checkSDCardFormat.equals(requestPath)) {// 检测SD卡格式化结果

            if (result.equals("SUCCESS")) { // 格式化成功
                tv_FormatSD.setText(getString(R.string.sd_format_success));
            } else if (result.equals("FORMATING")) { //在格式
                // 格式化百分比
                try {
                    // The percent is nested: optString turns the "info" member into text whether
                    // it is an object or a string holding one, that text is parsed again, and
                    // "fomatPercent" is read from it, giving "" if absent; unparsable info is
                    // caught below.
                    JSONObject object1 = new JSONObject(jsonString);
                    JSONObject object2 = new JSONObject(object1.optString("info"));
                    String percent = object2.optString("fomatPercent");
                    tv_FormatSD.setText(getString(R.string.camera_format_sd_status, percent));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rescheduled after every FORMATING reply, even when parsing failed, so checks
                // repeat every 10000 ms until another result arrives.
                handler.sendEmptyMessageDelayed(0, 1000 * 10);
            } else if (result.equals("TIMEOUT")) { //格式化超时
                tv_FormatSD.setText(getString(R.string.sd_format_timeout));
            } else if (result.equals("FAIL")) { //格式化失败
                tv_FormatSD.setText(getString(R.string.sd_format_fail));
            }
        } else if (HttpConstants.Paths.updateDev.equals(requestPath)) {
            if (result.equals("OK")) {
                Toast.makeText(mContext, getString(R.string.start_update), Toast.LENGTH_SHORT).show();
            }
        }
        // OFFLINE and ERROR are matched exactly, while NODEV and ERRORPSD are trimmed and matched
        // ignoring case.
        if (result.equals("OFFLINE")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
        } else if (result.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
        } else if (result.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
        } else if (result.trim().equalsIgnoreCase("ERRORPSD")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_psd_error));
        }
    }

    @Override
    public void requestFail(String requestPath, String jsonString, int responeCode, String failString) {
        // Closes any wait dialog and shows failString as given; the "" + concatenation turns a
        // null failString into the text "null".
        CustomProgress.closeprogress();
        ToastAlone.showBigToast((Activity) mContext, "" + failString);
    }

    @Override
    protected boolean needsBindEventBus() {
        // Returns false so the base class is told not to bind the event bus; hasEventComming below
        // is left empty.
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        // No view is handed to the base class as a loading target.
        return null;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }
}
