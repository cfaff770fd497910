/*
 * Sets the RTSP password of an NVR device. As the user types the new password, the watchers strip
 * commas and CJK ideographs and switch the button style once the text is long enough. The OK
 * button posts the password together with the login password from the extras. On an OK reply, the
 * new value is stored in the DeviceInfoBean, which goes back to the caller with RESULT_OK before
 * the activity finishes; other codes only show toasts.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;
import com.solrinor.widgets.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NVRPassWordActivity extends BaseActivity implements RequestListener {
    private String uid, sid, token;
    ClearEditText cet_pass;
    Button btn_ok;
    private DeviceInfoBean deviceInfoBean;
    /**
     * Login password from the extras under "pass", sent as psd; an ERRORPSD reply shows the
     * wrong-password toast.
     */
    private String loginPass;

    /**
     * Expects a DeviceInfoBean under "camera"; the sid is taken from it.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        loginPass = extras.getString("pass");
        sid = deviceInfoBean.getSid();
        uid = BaseApplication.getInstance().getUserId_2();
        token = BaseApplication.getInstance().getToken();
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.camera_nvr_pass));
        // The filter's setText fires this field's watchers again, so the length check also sees
        // the stripped text.
        setEdNoChinaese(cet_pass);
        cet_pass.addTextChangedListener(new CustomTextWatcher(cet_pass));
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btn_ok) {
            // The raw text is sent without trimming, although the length check trims.
            String rtsp = cet_pass.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("sid", sid);
            params.put("psd", loginPass);
            params.put("rtsp", rtsp);
            params.put("token", token);
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            // TAG_REQUEST comes from BaseActivity.
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_REQUEST, params, HttpConstants.Paths.setRtspInfo, NVRPassWordActivity.this);
        }
    }

    private class CustomTextWatcher implements TextWatcher {
        EditText EditId = null;

        public CustomTextWatcher(EditText editID) {
            this.EditId = editID;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // A trimmed length of six or more gives the clickable style: "abc123" turns it on,
            // while " abc12 " trims to five and turns it off. The click handler does not test the
            // length itself.
            if (cet_pass.getText().toString().trim().length() > 5) {
                ViewDataUtils.setButtonClickableStyle(mContext, btn_ok, true);
            } else {
                ViewDataUtils.setButtonClickableStyle(mContext, btn_ok, false);
            }
        }
    }

    /**
     * Removes commas and CJK ideographs in the range U+4E00 to U+9FA5 from the field as the text
     * changes.
     */
    private void setEdNoChinaese(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                // All commas are removed at once, the cursor goes to the end, and a toast is
                // shown. The setText starts this watcher again on the new text, while this call
                // goes on scanning the old string.
                if (editable.contains(",")) {
                    editText.setText(editable.replace(",", ""));
                    editText.setSelection(editText.getText().toString().length());//让光标到最后面
                    Toast.makeText(mContext, R.string.rigister_char_not_valid, Toast.LENGTH_SHORT)
                            .show();
                }
                char[] temp = editable.toCharArray();
                for (int i = 0; i < temp.length; i++) {
                    // Each character is matched on its own against the ideograph range.
                    String key = new String(String.valueOf(temp[i]));
                    Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher m = p.matcher(key);

                    // On the first ideograph every ideograph is cut from the current text and the
                    // method returns. That setText fires the watcher again, so the check repeats
                    // on the shorter text.
                    if (m.matches()) {//如果输入的是汉字
                        editText.setText(editText.getText().toString().replaceAll("[\u4e00-\u9fa5]", ""));
                        editText.setSelection(editText.getText().toString().length());
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void requestSuccess(String url, String jsonBody, String error_code, Object object) {
        CustomProgress.closeprogress();
        // Only setRtspInfo is sent from this screen, so this branch handles every OK reply.
        if (url.equals(HttpConstants.Paths.setRtspInfo)) {
            if (error_code.equals("OK")) {
                Toast.makeText(mContext, getString(R.string.set_succeed), Toast.LENGTH_SHORT).show();
                // The stored value is the field text when the reply arrives, which the user could
                // have edited since the request was sent.
                deviceInfoBean.setRtspPassword(cet_pass.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable("camera", deviceInfoBean);
                // 设置结果，并进行传送
                setResult(RESULT_OK, this.getIntent().putExtras(bundle));
                this.finish();
            }
        }
        // A code other than OK falls through to these checks; OFFLINE and ERROR must match
        // exactly, while NODEV and ERRORPSD are trimmed and compared ignoring case.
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
        if (error_code.trim().equalsIgnoreCase("ERRORPSD")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_psd_error));
            return;
        }
    }

    @Override
    public void requestFail(String url, String requestTag, int errorCode, String error_msg) {
        // The network layer's message is shown as it is, and the field keeps its text so the user
        // can try again.
        CustomProgress.closeprogress();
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
        return R.layout.activity_nvrpass_word;
    }
}
