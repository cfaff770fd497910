/*
 * Sends a verification code to a mail address or phone number and then submits it, in flows picked
 * by the "type" extra: 0 sets the user's safety email, while 1 and 2 continue password recovery by
 * mail or by phone. The send button posts to sendEmailCode or sendPhoneCode and starts a 60-second
 * TimeCount on success. The next button posts to setMail for type 0 and to initPassword otherwise.
 * requestSuccess branches on the url of the reply, and a successful recovery opens
 * ResetPassActivity, whose RESULT_OK also closes this screen.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明 : 填写邮箱/手机号码，发送验证码。
 */
public class AuthCodeEmailActivity extends BaseActivity implements RequestListener {

    Button btnNext;
    Button btn_send_code;
    EditText edt_code;
    EditText edt_mail_input_email;
    View ll_set_mail;
    TextView tv_mail;
    private final String TAG = AuthCodeEmailActivity.class.getSimpleName();
    /**
     * -1 until getBundleExtras runs; the switches in onClick treat 0 as the safety-email flow, 1
     * as mail recovery and 2 as phone recovery.
     */
    private int type = -1;
    /**
     * mMail prefills the address in recovery; mUid and code come from the previous step and are
     * sent with initPassword.
     */
    private String mMail, mUid, code;
    private TimeCount time;//计时器

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getInt("type");
        mMail = extras.getString("mail");
        mUid = extras.getString("uid");
        code = extras.getString("code");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_auth_code_email;
    }

    @Override
    protected void initViewsAndEvents() {
        String email = UserInfoBean.getInstance().getMail();
        tv_mail.setVisibility(View.GONE);
        // 构造CountDownTimer对象
        time = new TimeCount(60000, 1000);
        if (type == 0){// 设置安全邮箱
            setTitleString(R.string.set_safety_email);
            btnNext.setText(R.string.save);
            // An email already stored in UserInfoBean hides the input row and shows that address
            // as plain text.
            if (!TextUtils.isEmpty(email)){
                setTitleString(R.string.safety_email);
                ll_set_mail.setVisibility(View.GONE);
                tv_mail.setText(email);
                tv_mail.setVisibility(View.VISIBLE);
            }
        }else {// 找回密码
            setTitleString(R.string.forget_pass);
            btnNext.setText(R.string.next);
            // In recovery the address from the extras is shown greyed and cannot take focus, so
            // only the code field can be edited.
            edt_mail_input_email.setText(mMail);
            edt_mail_input_email.setTextColor(getResources().getColor(R.color.gray));
            edt_mail_input_email.setFocusable(false);
            edt_mail_input_email.setFocusableInTouchMode(false);
            btn_send_code.setFocusable(true);
        }

        btn_send_code.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Both fields share the same check, so editing either one re-evaluates the next button.
        edt_mail_input_email.addTextChangedListener(new CustomTextWatcher(edt_mail_input_email));
        edt_code.addTextChangedListener(new CustomTextWatcher(edt_code));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the screen is gone.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if ( v == btn_send_code){
            String mail = edt_mail_input_email.getText().toString();
            // Only the safety-email flow checks the format; in recovery the field holds the
            // prefilled value.
            if (type==0 && !isEmail(mail)) {
                Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
                return;
            }
            //验证hash
            String uid = BaseApplication.getInstance().getUserId_2();
            String mac = BaseApplication.getInstance().getMac();
            String timeKey = UserInfoBean.getInstance().getTime();
            String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid + mac + timeKey);
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("pcode", ConfigInfo.pcode);
            // The server type is "2" for setting the email and "3" for every other flow.
            if (type==0){
                map.put("type", "2");
            }else {
                map.put("type", "3");
            }
            map.put("token", token);
            // 启动
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            switch (type){
                case 0:
                case 1:
                    map.put("mail", mail);
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.sendEmailCode, this);
                    break;
                case 2:
                    // For phone recovery, the text of the email field is sent as the phone number.
                    map.put("phone", mail);
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.sendPhoneCode, this);
                    break;
            }

        }
        if (v == btnNext){// 提交
            String mail = edt_mail_input_email.getText().toString().trim();
            // This local code is the typed verification code; this.code from the extras is sent
            // separately further down.
            String code = edt_code.getText().toString().trim();
            if (type==0 && !isEmail(mail)) {
                Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
                return;
            }
            CustomProgress.openprogress(mContext, "");
            if (type==0){// 设置邮箱
                // Setting the email uses the session token from BaseApplication instead of an
                // HMAC, and returns before the recovery request is built.
                String uid = BaseApplication.getInstance().getUserId_2();
                String token = BaseApplication.getInstance().getToken();
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("uid", uid);
                map1.put("pcode", ConfigInfo.pcode);
                map1.put("code", code);
                map1.put("mail", mail);
                map1.put("token", token);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map1, HttpConstants.Paths.setMail, this);
                return;
            }

            //验证hash
            String mac = BaseApplication.getInstance().getMac();
            String timeKey = SpUtil.getShareData("key_time");
            String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", mUid + mac + timeKey);
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", mUid);
            map.put("step", "2");
            map.put("token", token);
            // Mail recovery sends the code as mcode and phone recovery as phcode, each with a
            // matching type value.
            switch (type){
                case 1:
                    map.put("type", "mail");
                    map.put("mcode", code);
                    break;
                case 2:
                    map.put("type", "phone");
                    map.put("phcode", code);
                    break;
            }
            map.put("code", this.code);

            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.initPassword, this);

        }
    }

    public boolean isEmail(String Email){
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(Email);
        return m.matches();
    }

    @Override
    public void requestSuccess(String url, String result, String status, Object extra) {
        CustomProgress.closeprogress();
        // Both send-code paths share one status table; MAILBOXFULL shows the same message as
        // ERRORMAIL, and SPAM the same as ACCOUNTLIMITED.
        if (url.equals(HttpConstants.Paths.sendEmailCode)|| url.equals(HttpConstants.Paths.sendPhoneCode)){
            if (status.equals("OK")) {
                ToastAlone.showBigToast((Activity) mContext, Gravity.CENTER, getString(R.string.code_tips), Toast.LENGTH_LONG);
                // The timer starts only after the server accepts the request, and its ticks
                // disable the send button.
                time.start();
            }else if (status.equals("FREQUENTLY")) {
                Toast.makeText(mContext, R.string.sending_too_often, Toast.LENGTH_SHORT).show();
            }else if (status.equals("ACCOUNTLIMITED")) {
                Toast.makeText(mContext, R.string.account_limited, Toast.LENGTH_SHORT).show();
            }else if (status.equals("ERRORMAIL")) {
                Toast.makeText(mContext, R.string.error_email, Toast.LENGTH_SHORT).show();
            }else if (status.equals("MAILBOXFULL")) {
                Toast.makeText(mContext, R.string.error_email, Toast.LENGTH_SHORT).show();
            }else if (status.equals("SPAM")) {
                Toast.makeText(mContext, R.string.account_limited, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (url.equals(HttpConstants.Paths.setMail)){
            if (status.equals("OK")) {
                Toast.makeText(mContext, R.string.set_succeed, Toast.LENGTH_SHORT).show();
                // The address saved is read from the input field when the reply arrives, so it is
                // whatever text the field holds at that moment.
                String mail = edt_mail_input_email.getText().toString();
                UserInfoBean.getInstance().setMail(mail);
                finish();
            }else {
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            return;

        }
        if (url.equals(HttpConstants.Paths.initPassword)){
            if (status.equals("OK")) {
                // As in AuthCodeActivity, the uid and code from the reply's user bean go to
                // ResetPassActivity with resetPass true and request code 0.
                SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
                String uid = solrinorJsonBean.getUserBean().getUid();
                String code = solrinorJsonBean.getUserBean().getCode();

                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putString("code", code);
                bundle.putBoolean("resetPass", true);
                readyGoForResult(ResetPassActivity.class, 0, bundle);
            } else if (status.equals("NOUSER")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.forgot_pass_name_none));
            } else if (status.equals("ERRORCODE")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.mail_code_error));
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK counts, so a finished reset closes this screen and
        // passes RESULT_OK to its caller.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void requestFail(String url, String result, int error, String exc) {
        CustomProgress.closeprogress();
        // Every failure shows the same generic network message, and the error details are not
        // displayed.
        Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    /**
     * 说明 : CountDownTimer 倒计时的处理
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the label returns to the send-code text and the button can
            // be pressed again.
            btn_send_code.setText(R.string.mail_send_code);
            btn_send_code.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The label shows whole seconds by integer division, so 42500 ms left shows "42 s".
            btn_send_code.setEnabled(false);
            btn_send_code.setText(millisUntilFinished / 1000 + " s");
        }
    }

    private class CustomTextWatcher implements TextWatcher {
        EditText EditId = null;

        public CustomTextWatcher(EditText EditId) {
            this.EditId = EditId;
        }

        @Override
        public void beforeTextChanged(CharSequence rg0, int rg1, int rg2, int rg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable paramEditable) {
            // The next button gets its clickable style only when both the address and the code are
            // non-empty after trimming.
            int queInput = edt_mail_input_email.getText().toString().trim().length();
            int answerStr = edt_code.getText().toString().trim().length();
            if(queInput>0 && answerStr>0) {
                ViewDataUtils.setButtonClickableStyle(mContext, btnNext, true);
            }else {
                ViewDataUtils.setButtonClickableStyle(mContext, btnNext, false);
            }
        }
    }

}
