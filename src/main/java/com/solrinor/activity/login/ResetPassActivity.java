/*
 * Screen where the user types a new password twice and submits it either as a new registration or
 * as the last step of a password reset, chosen by the "resetPass" extra. The extras supply uid,
 * code and the mode flag. Text watchers make the button clickable only when both fields pass a
 * length check. onClick checks that the two entries match, opens a progress dialog, and calls
 * register or resetPass. Each request sends an HMAC-SHA1 token and the MD5 of the password. On an
 * "OK" reply, requestSuccess posts a delayed message whose handler sets RESULT_OK and finishes the
 * activity.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册或重置密码
 *
 */
public class ResetPassActivity extends BaseActivity implements RequestListener{
    /**
     * Filled by ResetPassActivity_ViewBinding, which requires each of these ids to exist with a
     * matching type.
     */
    @BindView(R.id.tv_register_tip)
    TextView tv_register_tip;
    @BindView(R.id.edPassword)
    EditText edPassword;
    @BindView(R.id.edPassword_02)
    EditText edPassword_02;
    @BindView(R.id.btnRegister)
    Button btnRegister;

    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Stays false unless the extra is true; getBoolean returns false for an absent key, so a
     * missing flag means registration mode.
     */
    private boolean isResetPass = false;
    private String uid;
    /**
     * Sent only by resetPass; register does not use it.
     */
    private String code;

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reset_pass;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        uid = extras.getString("uid");
        code = extras.getString("code");
        boolean resetPass = extras.getBoolean("resetPass");
        if(resetPass){
            isResetPass = true;
        }
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.register_set_pass);
        // In reset mode the tip shows the application's stored user id, while the request still
        // sends the uid taken from the extras.
        if(isResetPass){
            tv_register_tip.setText(getString(R.string.reset_pass_tip,BaseApplication.getInstance().getUserId_2()));
        }else{
            tv_register_tip.setText(getString(R.string.reset_pass_tip,uid));
        }
        btnRegister.setOnClickListener(this);
        // The button starts disabled; only CustomTextWatcher passes true to
        // setButtonClickableStyle, after both fields are long enough.
        btnRegister.setClickable(false);
        // Each watcher checks both fields, so an edit in either field updates the button.
        edPassword.addTextChangedListener(new CustomTextWatcher(edPassword));
        edPassword_02.addTextChangedListener(new CustomTextWatcher(edPassword_02));
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnRegister) {
            String pass_01 = edPassword.getText().toString().trim();
            String pass_02 = edPassword_02.getText().toString().trim();
            // Both values are trimmed before comparing, so "abc123 " matches "abc123". A mismatch
            // returns before the progress dialog opens, so no dialog is left showing.
            if(!pass_01.equals(pass_02)) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.edit_account_pass_not_same));
                return;
            }
            // Closed again in requestSuccess or requestFail, whichever answers the request.
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            if(isResetPass) {
                resetPass();
            }else{
                register();
            }
        }
    }

    /**
     * 注册
     */
    private void register() {
        // The second field is read here; after the check in onClick its trimmed text equals the
        // first field's.
        String password = edPassword_02.getText().toString().trim();
        String mac = BaseApplication.getInstance().getMac();
        String curTime = SpUtil.getShareData("key_time");
        // The parts are joined in a fixed order with no separator, e.g. uid "u1", mac "m9" and
        // key_time "t5" give "u1m9t5", which is then HMAC-SHA1 hashed to hex.
        String source = uid + mac + curTime;
        String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY",source);

        Map<String, String> p = new HashMap<>();
        p.put("uid", uid);
        p.put("mac", mac);
        // Only the MD5 of the trimmed password is sent, never the typed text.
        p.put("psd", MD5Util.md5(password));
        p.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, p, HttpConstants.Paths.regist, this);
    }

    private void resetPass() {
        String password = edPassword_02.getText().toString().trim();
        String mac = BaseApplication.getInstance().getMac();
        String curTime = SpUtil.getShareData("key_time");
        String source = uid + mac  + curTime;
        String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY",source);

        Map<String, String> p = new HashMap<>();
        p.put("uid", uid);
        p.put("mac", mac);
        p.put("step", "3");
        p.put("psd", MD5Util.md5(password));
        p.put("code", code);
        p.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, p, HttpConstants.Paths.initPassword, this);
    }

    @Override
    public void requestSuccess(String url, String requestCode, String resultStr, Object result) {
        CustomProgress.closeprogress();
        // The url tells which request this reply answers, because register and resetPass share
        // this listener.
        if(url.equals(HttpConstants.Paths.regist)){
            if(resultStr.equals("OK")) {
                // The message fires after 2000 ms, so the success toast shows for two seconds
                // before the handler finishes the screen.
                handler.sendEmptyMessageDelayed(0, 2000);
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_register_succeed));
            }else if(resultStr.equals("REPEAT")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_name_already_use));
            }else if(resultStr.equals("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if(url.equals(HttpConstants.Paths.initPassword)){
            if(resultStr.equals("OK")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.set_succeed));
                handler.sendEmptyMessageDelayed(0, 2000);
            }else if(resultStr.equals("NOUSER")){
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.forgot_pass_name_none));
            }else{
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        }
    }

    @Override
    public void requestFail(String url, String requestCode, int ErrorCode, String errorMessage) {
        CustomProgress.closeprogress();
        // Appending "" turns a null errorMessage into the text "null" instead of passing null.
        ToastAlone.showBigToast((Activity) mContext, errorMessage + "");
    }

    /**
     * Reacts only to what == 0. It returns RESULT_OK with no data intent and then closes the
     * activity.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setResult(Activity.RESULT_OK,null);
                finish();
            }
        }
    };

    /****监听按钮变化**/
    private class CustomTextWatcher implements TextWatcher {
        /**
         * Stored but never read; afterTextChanged checks both fields directly.
         */
        EditText EditId = null;
        /****构造函数**/
        public CustomTextWatcher(EditText e) {
            EditId = e;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            int pass_01 = edPassword.getText().toString().trim().length();
            int pass_02 = edPassword_02.getText().toString().trim().length();
            // Each trimmed field needs at least 6 characters; e.g. lengths 6 and 5 keep the button
            // disabled, while 6 and 6 enable it.
            if(pass_01 > 5 && pass_02 >5){
                ViewDataUtils.setButtonClickableStyle(mContext, btnRegister,true);
            }else{
                ViewDataUtils.setButtonClickableStyle(mContext, btnRegister,false);
            }
        }
    }
}
