/*
 * Runs a password reset for the name typed into edUserName. The first tap on the reset button
 * starts getKey on a worker thread, which builds the local RSA public key parts, encrypts them and
 * posts them to the security path. When that reply is "OK", requestSuccess sets isLoadKey and
 * calls initPass, which posts the name and a signed token to the initPassword path. The parsed
 * reply is kept in solrinorBean and decides whether a chooser of recovery channels appears or a
 * verification screen opens directly. getKey must run before initPass because initPass signs with
 * the "key_time" value that getKey stores.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassActivity extends BaseActivity implements RequestListener {
    private final String TAG = ForgetPassActivity.class.getSimpleName();
    @BindView(R.id.btnResetPass)
    Button btnResetPass;
    @BindView(R.id.edUserName)
    EditText edUserName;

    @BindView(R.id.ll_mode)
    View ll_mode;
    @BindView(R.id.rl_uid)
    View rl_uid;
    @BindView(R.id.rlQuestion)
    View rlQuestion;
    @BindView(R.id.rlEmail)
    View rlEmail;
    @BindView(R.id.rlPhone)
    View rlPhone;
    /**
     * Stays null until an initPassword reply comes back "OK"; the three channel-row branches in
     * onClick read it without a check.
     */
    private SolrinorJsonBean solrinorBean;
    private int[] questionIDs = {0, 1};//选择题目id
    /**
     * Set only by an "OK" security reply; once true, later taps on the reset button go straight to
     * initPass.
     */
    private boolean isLoadKey = false;

    @Override
    protected void initViewsAndEvents() {

        setTitleString(getString(R.string.forget_pass));
        BaseAppManager.getInstance().addActivity(this);
        edUserName.addTextChangedListener(new CustomTextWatcher(edUserName));
        btnResetPass.setOnClickListener(this);
        // Starts unclickable; CustomTextWatcher passes true or false to
        // ViewDataUtils.setButtonClickableStyle after each edit of the name.
        btnResetPass.setClickable(false);
        rlQuestion.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        edUserName.setHint(R.string.login_input_hit_user);
    }

    @Override
    public void onClick(View v) {
        if (v == btnResetPass) {
            if (isLoadKey) {
                initPass();
            } else {
                // The dialog opened here is closed in requestSuccess or requestFail once
                // ServiceApI reports back.
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getKey();
                    }
                }).start();
            }
        }
        if (v == rlQuestion) {
            // Takes the first two question texts, plus code and uid, for AuthCodeActivity.
            String id_1 = solrinorBean.getUserBean().getQuestion().get(0).getQuestion();
            String id_2 = solrinorBean.getUserBean().getQuestion().get(1).getQuestion();
            String code = solrinorBean.getUserBean().getCode();
            String uid = solrinorBean.getUserBean().getUid();
            Bundle bundle = new Bundle();
            bundle.putString("id_1", id_1);
            bundle.putString("id_2", id_2);
            bundle.putString("code", code);
            bundle.putString("uid", uid);
            readyGoForResult(AuthCodeActivity.class, 0, bundle);
        }
        if (v == rlEmail) {

            String mail = solrinorBean.getUserBean().getMail();
            String code = solrinorBean.getUserBean().getCode();
            String uid = solrinorBean.getUserBean().getUid();
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("uid", uid);
            // Type 1 marks the email channel for AuthCodeEmailActivity.
            bundle.putInt("type", 1);
            bundle.putString("mail", mail);
            readyGoForResult(AuthCodeEmailActivity.class, 0, bundle);
        }
        if (v == rlPhone) {
            String phoneNumber = solrinorBean.getUserBean().getPhoneNumber();
            String code = solrinorBean.getUserBean().getCode();
            String uid = solrinorBean.getUserBean().getUid();
            Bundle bundle = new Bundle();
            bundle.putString("code", code);
            bundle.putString("uid", uid);
            bundle.putInt("type", 2);
            // The phone number goes under the "mail" key, so AuthCodeEmailActivity takes either
            // address under one key and tells them apart by type 2.
            bundle.putString("mail", phoneNumber);
            readyGoForResult(AuthCodeEmailActivity.class, 0, bundle);
        }
        // Routes the inherited back button through onBackPressed, so it steps back from the
        // chooser before leaving.
        if (v == imgbtnBack) {
            onBackPressed();
        }
    }

    private void initPass() {
        String name = edUserName.getText().toString().trim();
        // Joins the device MAC from BaseApplication with the timestamp getKey saved, so the token
        // matches that key exchange; for name "alice", MAC "M" and time "T" the HMAC input is
        // "aliceMT".
        String passwd = BaseApplication.getInstance().getMac() + SpUtil.getShareData("key_time");
        String md5_pass = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", name + passwd);

        // Saves the entered name in shared preferences under "USER_id" before the request goes
        // out.
        SpUtil.putShareData("USER_id", name);
        //创建表单
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", name);
        map.put("step", "1");
        map.put("token", md5_pass);
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.initPassword, this);
    }

    private void getKey() {
        // Fallback version name, also used when the package lookup throws.
        String vname = "???";
        try {
            vname = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            vname = "???";
        }
        String aescode = "androidithink" + vname + "2.0";
        String key = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", aescode);
        // The AES key is the first 16 characters of the hex HMAC over the fixed prefix, the
        // version name and "2.0".
        aescode = key.substring(0, 16);
        // Must come before reading ServiceApI.pubKey below.
        ServiceApI.getInstance().initRSA();
        try {


            // BigInteger.toByteArray is big-endian two's complement, so exponent 65537 gives bytes
            // 01 00 01 and hex "010001"; a modulus whose top bit is set gains a leading "00".
            String exppub = bytesToHexString(ServiceApI.pubKey.getPublicExponent().toByteArray());
            String modpub = bytesToHexString(ServiceApI.pubKey.getModulus().toByteArray());
            String expmodpub = exppub + ":" + modpub;
            String time = System.currentTimeMillis() + "";
            SpUtil.putShareData(SpConstants.expLocalPub, exppub);
            SpUtil.putShareData("modLocalPub", modpub);
            // initPass reads this timestamp back to build its token.
            SpUtil.putShareData("key_time", time);

            Log.i(TAG, "expPubmodPub->" + expmodpub);

            expmodpub = AES.Encrypt(expmodpub, aescode);
            // Signs the version, timestamp, protocol "2.0" and client "android" in that order.
            String t2 = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", vname + time + "2.0" + "android");

            String rand = RandomNum.genRandomNum(8);

            Map<String, String> test = new HashMap<>();
            test.put("cl", "android");
            test.put("cv", vname);
            test.put("pv", "2.0");
            test.put("pk", expmodpub);
            test.put("tm", time + "");
            test.put("token", t2);
            String body = new Dec_Enc().Encode(ServiceApI.mapToString(test), rand);
            // The random string used to encode the form is prepended to the result, so the body is
            // 8 random characters followed by the encoded form.
            body = rand + body;

            String url = HttpConstants.Paths.security;

            ServiceApI.getInstance().getKey((Activity) mContext, TAG, url, body, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty array, otherwise two lowercase hex digits per byte; {0x0A,
     * (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so it prints as "ff" and not as a
            // sign-extended int.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                // Pads single-digit values, so 0x0A becomes "0a" and not "a".
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    @Override
    public void requestSuccess(String path, String body, String code, Object object) {
        CustomProgress.closeprogress();
        // Replies are routed by request path; only the security and initPassword paths are
        // handled.
        if (path.equals(HttpConstants.Paths.security)) {
            if (code.equals("OK")) {
                // Chains straight into the reset request, so one tap runs both calls.
                isLoadKey = true;
                initPass();
            } else {
                CustomProgress.closeprogress();
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if (path.equals(HttpConstants.Paths.initPassword)) {
            CustomProgress.closeprogress();
            if (code.equals("OK")) {
                solrinorBean = JSON.parseObject(body, SolrinorJsonBean.class);
                String uid = solrinorBean.getUserBean().getUid();
                String codeS = solrinorBean.getUserBean().getCode();
                String mail = solrinorBean.getUserBean().getMail();
                String phoneNumber = solrinorBean.getUserBean().getPhoneNumber();
                // Because && binds tighter than ||, each line tests one pair, so the chooser
                // appears when at least two of mail, phone and a non-empty question list are
                // present; with a mail, no phone and two questions, the first pair holds and the
                // phone row is hidden.
                if (!TextUtils.isEmpty(mail) && solrinorBean.getUserBean().getQuestion().size() != 0
                        || !TextUtils.isEmpty(phoneNumber) && solrinorBean.getUserBean().getQuestion().size() != 0
                        || !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(mail)) {
                    ll_mode.setVisibility(View.VISIBLE);
                    rl_uid.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(mail)) rlEmail.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(phoneNumber)) rlPhone.setVisibility(View.GONE);
                    if(solrinorBean.getUserBean().getQuestion().size()==0){
                        rlQuestion.setVisibility(View.GONE);
                    }
                } else {

                    // Reached with at most one channel present: questions alone open
                    // AuthCodeActivity, and with no channel at all only a toast is shown.
                    if(TextUtils.isEmpty(mail) && TextUtils.isEmpty(phoneNumber)){
                        if (solrinorBean.getUserBean().getQuestion().size() != 0) {
                            String id_1 = solrinorBean.getUserBean().getQuestion().get(0).getQuestion();
                            String id_2 = solrinorBean.getUserBean().getQuestion().get(1).getQuestion();
                            Bundle bundle = new Bundle();
                            bundle.putString("id_1", id_1);
                            bundle.putString("id_2", id_2);
                            bundle.putString("code", codeS);
                            bundle.putString("uid", uid);
                            readyGoForResult(AuthCodeActivity.class, 0, bundle);
                        }else {
                            ToastAlone.showBigToast((Activity) mContext, getString(R.string.forgot_pass_no_question));
                        }
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("code", codeS);
                        bundle.putString("uid", uid);
                        // With one address present, mail takes type 1 and phone takes type 2, both
                        // under the "mail" key.
                        if (!TextUtils.isEmpty(mail)) {
                            bundle.putString("mail", mail);
                            bundle.putInt("type", 1);
                        } else if (!TextUtils.isEmpty(phoneNumber)) {
                            bundle.putInt("type", 2);
                            bundle.putString("mail", phoneNumber);
                        }
                        readyGoForResult(AuthCodeEmailActivity.class, 0, bundle);
                    }
                }
            } else if (code.equals("NOUSER")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.forgot_pass_name_none));
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Leaves the screen from the name step; from the chooser it returns to the name step. If
        // neither view is visible, back does nothing.
        if (rl_uid.getVisibility() == View.VISIBLE) {
            finish();
        } else if (ll_mode.getVisibility() == View.VISIBLE) {
            rl_uid.setVisibility(View.VISIBLE);
            ll_mode.setVisibility(View.GONE);
        }

    }

    @Override
    public void requestFail(String path, String body, int code, String msg) {
        CustomProgress.closeprogress();
        // String concatenation shows "null" instead of throwing when msg is null.
        ToastAlone.showBigToast((Activity) mContext, msg + "");
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    /**
     * 监听用户名输入框，设置重置按钮是否可点击
     */
    private class CustomTextWatcher implements TextWatcher {
        EditText EditId = null;

        public CustomTextWatcher(EditText editText) {
            EditId = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming keeps a name of only spaces in the unclickable style.
            if (edUserName.getText().toString().trim().length() > 0) {
                ViewDataUtils.setButtonClickableStyle(mContext, btnResetPass, true);
            } else {
                ViewDataUtils.setButtonClickableStyle(mContext, btnResetPass, false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_forget_pass;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All launches use request code 0, so an OK result from either verification screen closes
        // this activity; any other result leaves it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
