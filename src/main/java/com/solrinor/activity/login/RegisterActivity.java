/*
 * Runs the account registration screen, where the account is a user name, an email address or a
 * phone number plus a verification code. Every server call except the key exchange needs a
 * security key first: getKey runs on a worker thread and saves a timestamp under "key_time". When
 * its reply arrives, requestSuccess reads requestStatus to resume the request that was waiting for
 * it (name check, registration or code sending). Request tokens are HMAC-SHA1 values over the
 * account, the device MAC and a stored time. Text watchers and the privacy checkbox decide
 * together whether the register button is enabled.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.CityModel;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import butterknife.BindView;

/**
 * Serves as the network callback for every request it sends, so requestSuccess and requestFail
 * must tell replies apart by their action path.
 */
public class RegisterActivity extends BaseActivity implements RequestListener {

    @BindView(R.id.tv_name_tip)
    TextView tv_name_tip;
    @BindView(R.id.cityName_tv)
    TextView cityName_tv;
    @BindView(R.id.code_tv)
    TextView code_tv;
    @BindView(R.id.pp_tv)
    TextView pp_tv;
    @BindView(R.id.tv_register_mode)
    TextView tv_register_mode;
    @BindView(R.id.edt_code)
    EditText edt_code;
    @BindView(R.id.img_visible_01)
    ImageView img_visible_01;
    @BindView(R.id.img_visible_02)
    ImageView img_visible_02;
    @BindView(R.id.btn_send_code)
    Button btn_send_code;
    @BindView(R.id.code_ll)
    View code_ll;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.edUserName)
    EditText edUserName;
    @BindView(R.id.edPassword_01)
    EditText edt_pass_01;
    @BindView(R.id.edPassword_02)
    EditText edt_pass_02;
    @BindView(R.id.ll_code)
    View ll_code;
    @BindView(R.id.tv_register_tip)
    TextView tv_register_tip;
    @BindView(R.id.privacy_ck)
    CheckBox privacy_ck;


    private final String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Set only by normalMode, emailMode and phoneMode; sent to the server as the "type" parameter
     * and read by the validation and button-enabling logic.
     */
    private int registerMode = 0;//0-用户名注册，1-邮箱注册，2-手机注册
    /**
     * The value -1 means no request is waiting, so a successful key reply only sets
     * hasSecurityKey.
     */
    private int requestStatus = -1;//0-校验用户名，1-注册，2-发送验证码
    /**
     * Becomes true only when a security reply returns "OK"; until then every action first calls
     * getKey and continues from requestSuccess.
     */
    private boolean hasSecurityKey = false;
    /**
     * Saved in fields so that register can be called again from requestSuccess after a key
     * exchange, with the same values the user entered.
     */
    private String uid;
    private String pass;

    /**
     * Starts as the default country with calling code 86; onActivityResult replaces it with the
     * country picked in CityListActivity.
     */
    private CityModel cityModel;
    private String code;
    /**
     * Counts down 60 seconds after a code is sent, and keeps the send button disabled during that
     * time.
     */
    private TimeCount time;

    /**
     * True when the system locale language is "zh"; it decides whether the Chinese or the English
     * country name is shown.
     */
    boolean isChinese = true;

    /**
     * The single values allow one way to register; NORMAL_EMAIL and EMAIL_PHONE allow two, with
     * tv_register_mode switching between them.
     */
    public enum Mode {NORMAL, EMAIL, PHONE, NORMAL_EMAIL, EMAIL_PHONE}

    /**
     * Chosen once in initViewsAndEvents from the locale and the channel constant; the mode toggle
     * in onClick reads it to decide the other mode.
     */
    private Mode mode = Mode.EMAIL;

    private boolean isExisting = false;
    /**
     * Cancels the countdown so that onTick and onFinish stop changing the button after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_register;
    }

    /**
     * Sets up the country, the mode, the field listeners and the privacy text, and starts a key
     * fetch in the background so later actions can skip getKey.
     */
    @Override
    protected void initViewsAndEvents() {
        // The checkbox starts checked, so the button can be enabled as soon as the four fields are
        // filled.
        privacy_ck.setChecked(true);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.equalsIgnoreCase("zh")) {
            isChinese = true;
        } else {
            isChinese = false;
        }
        setTitleString(getString(R.string.register));
        cityModel = new CityModel();
        if (isChinese) {
            cityModel.setCountryNameCn("中国大陆");
            cityName_tv.setText(cityModel.getCountryNameCn());
        } else {
            cityModel.setCountryNameEn("China");
            cityName_tv.setText(cityModel.getCountryNameEn());
        }

        // The default calling code is shown with a "+", e.g. "+86", and is used by phone
        // validation and getPhoneCode until another country is picked.
        cityModel.setInternationalCode("86");
        code_tv.setText("+" + cityModel.getInternationalCode());
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down in whole
        // seconds.
        time = new TimeCount(60000, 1000);
        btnRegister.setOnClickListener(this);
        // The button starts unclickable; after this, each text change restyles it through
        // ViewDataUtils.
        btnRegister.setClickable(false);
        code_ll.setOnClickListener(this);
        // Each of the four fields gets its own watcher, but all watchers check all four fields, so
        // a change in any one field re-evaluates the button.
        edUserName.addTextChangedListener(new CustomTextWatcher(edUserName));
        edt_code.addTextChangedListener(new CustomTextWatcher(edt_code));
        edt_pass_01.setTypeface(Typeface.DEFAULT);
        edt_pass_02.setTypeface(Typeface.DEFAULT);
        edt_pass_01.addTextChangedListener(new CustomTextWatcher(edt_pass_01));
        edt_pass_02.addTextChangedListener(new CustomTextWatcher(edt_pass_02));
        // When the account field loses focus, the account is checked locally and then on the
        // server. Email mode needs a valid address. Every other mode needs at least 4 characters;
        // e.g. "abc" shows the length tip and no request is sent.
        edUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!edUserName.hasFocus()) {
                    uid = edUserName.getText().toString();
                    if (uid.equals("")) {
                        // Only user-name mode shows the name-empty text; both email and phone mode
                        // show the email-empty text.
                        if (registerMode == 0) {
                            setNameStatusString(getString(R.string.rigister_name_empty));
                        } else {
                            setNameStatusString(getString(R.string.rigister_email_empty));
                        }
                    } else {
                        if (registerMode == 1) {
                            if (!isEmail(uid)) {
                                setNameStatusString(getString(R.string.email_format_error));
                            } else {
                                if (!uid.equals("")) {
                                    // Marks the name check as the request to resume if a key has
                                    // to be fetched first.
                                    requestStatus = 0;
                                    if (hasSecurityKey) {
                                        checkName();
                                    } else {
                                        // getKey does network setup, so it runs off the UI thread;
                                        // its reply reaches requestSuccess, which calls checkName
                                        // because requestStatus is 0.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                getKey();
                                            }
                                        }).start();
                                    }
                                }
                            }
                        } else {
                            if (uid.length() < 4) {

                                setNameStatusString(getString(R.string.rigister_name_length_tip));
                            } else {
                                if (!uid.equals("")) {
                                    requestStatus = 0;
                                    if (hasSecurityKey) {
                                        checkName();
                                    } else {
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                getKey();
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // This hint is replaced right away, because registerMode(mode) below sets a hint for each
        // mode.
        edUserName.setHint(R.string.login_input_hit_user);//初始state

        tv_register_mode.setOnClickListener(this);
        btn_send_code.setOnClickListener(this);
        img_visible_01.setOnClickListener(this);
        img_visible_02.setOnClickListener(this);
        // The last assignment wins. For example, locale "zh-TW" first gives NORMAL_EMAIL because
        // the language is "zh", and the traditional-script check then changes it to EMAIL. A match
        // on the channel constant below overrides both and gives NORMAL.
        if (isChinese) {
            mode = Mode.NORMAL_EMAIL;
        } else {
            mode = Mode.EMAIL;
        }
        String lt = getResources().getConfiguration().locale.toLanguageTag();
        if (lt != null) {
            lt = lt.trim();
            if (lt.equalsIgnoreCase("zh-Hant-CN") || lt.equalsIgnoreCase("zh-Hant-HK")
                    || lt.equalsIgnoreCase("zh-Hant-TW") || lt.equalsIgnoreCase("zh-Hant-MO") || lt.equalsIgnoreCase("zh-HK") || lt.equalsIgnoreCase("zh-TW")) {//繁体
                mode = Mode.EMAIL;
            }
        }
        if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
            mode = Mode.NORMAL;
        }
        // Applies the chosen mode: it clears the fields, sets registerMode, shows the right rows
        // and shows the toggle only for the paired modes.
        registerMode(mode);

        setEdNoChinaese(edUserName);

        // Gets the key early. requestStatus is set to -1 so that a successful reply only records
        // the key and starts nothing else.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestStatus = -1;
                getKey();

            }
        }).start();

        setText();
        // Uses the same rule as CustomTextWatcher.afterTextChanged, but takes the new checked
        // state from the callback argument. The account needs more than 3 trimmed characters, and
        // every other field at least one.
        privacy_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int numAccount = edUserName.getText().toString().trim().length();
                int numCode = edt_code.getText().toString().trim().length();
                int numPass = edt_pass_01.getText().toString().trim().length();
                int numConfirmPass = edt_pass_02.getText().toString().trim().length();
                boolean isChecked2 = isChecked;
                // User-name mode hides the code row, so the code counts as filled and cannot block
                // the button.
                if (registerMode == 0) {
                    numCode = 1;
                }
                if (numAccount > 3 && numCode > 0 && numPass > 0 && numConfirmPass > 0 && isChecked2) {
                    ViewDataUtils.setButtonClickableStyle(mContext, btnRegister, true);
                } else {
                    ViewDataUtils.setButtonClickableStyle(mContext, btnRegister, false);
                }
            }
        });
    }

    /**
     * Builds the agreement line with two tappable ranges: the first 《…》 pair opens the service
     * agreement and the second opens the privacy policy. Before that, it opens WebViewActivity
     * with the privacy policy URL and type 2, and shows the privacy row.
     */
    private void setText() {

        if ("solrinor".equals(ConfigInfo.CHANNEL_EASYMATE)) {

        } else if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {

        }
        Bundle bundle = new Bundle();
        bundle.putString("title", "privacy policy");
        bundle.putString("url", getString(R.string.privacy_policy_url));
        bundle.putInt("type", 2);
        readyGo(WebViewActivity.class, bundle);
        findViewById(R.id.privacy_ll).setVisibility(View.VISIBLE);
        String privacy = getString(R.string.privacy_policy);
        // The string must contain two 《…》 pairs; a missing bracket makes indexOf return -1 and
        // setSpan rejects the range. For "agree 《A》 and 《B》", serviceStart is 6 and serviceEnd is
        // 9, and the second search starts at 9.
        int serviceStart = privacy.indexOf("《");
        int serviceEnd = privacy.indexOf("》") + 1;
        int privacyStart = privacy.indexOf("《", serviceEnd);
        int privacyEnd = privacy.indexOf("》", privacyStart) + 1;

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(privacy);
        ClickableSpan span1 = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "privacy policy");
                bundle.putString("url", getString(R.string.service_agreement_url));
                readyGo(WebViewActivity.class, bundle);
            }
        };
        ClickableSpan span2 = new ClickableSpan() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "privacy policy");
                bundle.putString("url", getString(R.string.privacy_policy_url));
                readyGo(WebViewActivity.class, bundle);

            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at the edges of a range from joining the
        // link.
        ssb.setSpan(span1, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(span2, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pp_tv.setText(ssb);

        // The two colour spans cover the same ranges as the clickable spans, so only the bracketed
        // titles turn blue.
        ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        ForegroundColorSpan span4 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        ssb.setSpan(span3, serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(span4, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan. The second
        // setText with the same builder shows the colour spans that were added after the first
        // call.
        pp_tv.setMovementMethod(LinkMovementMethod.getInstance());
        pp_tv.setText(ssb);
    }

    /**
     * Shows a validation or server message under the account field; clearNameStatusString hides it
     * again.
     */
    private void setNameStatusString(String string) {
        tv_name_tip.setVisibility(View.VISIBLE);
        tv_name_tip.setText(string);
    }

    private void clearNameStatusString() {
        tv_name_tip.setVisibility(View.GONE);
        tv_name_tip.setText("");
    }

    /*禁止汉字输入*/
    private void setEdNoChinaese(final EditText ed) {
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editable = s.toString();
                if (editable.contains(",")) {
                    ed.setText(editable.replace(",", ""));
                    ed.setSelection(ed.getText().toString().length());
                    Toast.makeText(mContext, R.string.rigister_char_not_valid, Toast.LENGTH_SHORT).show();
                    return;
                }
                char[] chars = s.toString().toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    String s1 = new String(String.valueOf(chars[i]));
                    if (Pattern.compile("[\u4e00-\u9fa5]").matcher(s1).matches()) {
                        ed.setText(s.toString().substring(0, i) + s.toString().substring(i + 1));//过滤掉中文汉字
                        //设置新的光标所在位置
                        ed.setSelection(i);
                        return;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps only ASCII letters and digits and then trims; for example "ab-1 中" becomes "ab1".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9]";//过滤除字母和数字以外的特殊字符（能过滤中文）
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Several separate if blocks check which view was clicked, so only the matching block does
     * anything.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnRegister) {
            // Both passwords are trimmed before comparing, so "abc " and "abc" count as the same
            // password and "abc" is what gets hashed and sent.
            pass = edt_pass_01.getText().toString().trim();
            String pass2 = edt_pass_02.getText().toString().trim();
            if (!pass.equals(pass2)) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.edit_account_pass_not_same));

            } else {
                uid = edUserName.getText().toString();
                code = edt_code.getText().toString();
                // Marks registration as the request to resume after a key fetch; the progress
                // dialog stays open until requestSuccess or requestFail closes it.
                requestStatus = 1;
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                if (hasSecurityKey) {

                    // registerMode + "" gives "0", "1" or "2", which is the form the "type"
                    // parameter expects.
                    register(uid, pass, registerMode + "", code);
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            getKey();
                        }
                    }).start();
                }
            }

        }
        // Checks the account for the current mode before asking for a code. A failure shows a
        // toast and the tip and returns, so no request is sent.
        if (v == btn_send_code) {
            String account = edUserName.getText().toString();
            uid = account;
            if (registerMode == 1) {
                if (!isEmail(account)) {
                    Toast.makeText(mContext, R.string.email_format_error, Toast.LENGTH_SHORT).show();
                    setNameStatusString(getString(R.string.email_format_error));
                    return;
                } else {
                    clearNameStatusString();
                }
            } else if (registerMode == 2) {
                // Validates against the calling code of the selected country, so a number that is
                // valid in one country can fail after another country is picked.
                if (!isPhoneNumberValid(account, cityModel.getInternationalCode())) {
                    Toast.makeText(mContext, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
                    setNameStatusString(getString(R.string.phone_format_error));
                    return;
                } else {
                    clearNameStatusString();
                }
            }
            // Marks code sending as the request to resume; requestSuccess then picks email or SMS
            // from registerMode.
            requestStatus = 2;
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            if (hasSecurityKey) {
                if (registerMode == 1) {
                    getEmailCode();
                } else if (registerMode == 2) {
                    getPhoneCode();
                }
            } else {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        getKey();
                    }
                }).start();
            }

        }
        // Stops any running countdown, then switches to the other mode of the pair. In
        // NORMAL_EMAIL, taps go name→email→name; in EMAIL_PHONE, email→phone→email. Any mode other
        // than email goes to email.
        if (v == tv_register_mode) {
            cancelTimer();
            if (registerMode == 1) {
                if (mode == Mode.NORMAL_EMAIL) {
                    normalMode();
                } else if (mode == Mode.EMAIL_PHONE) {
                    phoneMode();
                }
            } else {
                emailMode();
            }
        }

        // Compares with the shared HideReturns instance. Any other transformation, including the
        // one the layout starts with, counts as hidden, so the first tap shows the password.
        if (v == img_visible_01) {
            if (edt_pass_01.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                edt_pass_01.setTransformationMethod(PasswordTransformationMethod.getInstance());
                img_visible_01.setImageResource(R.mipmap.icon_invisible);
            } else {
                edt_pass_01.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                img_visible_01.setImageResource(R.mipmap.icon_sight);
            }
        }
        if (v == img_visible_02) {
            if (edt_pass_02.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                edt_pass_02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                img_visible_02.setImageResource(R.mipmap.icon_invisible);
            } else {
                edt_pass_02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                img_visible_02.setImageResource(R.mipmap.icon_sight);
            }
        }
        // Opens the country list; the chosen CityModel comes back through onActivityResult.
        if (v == code_ll) {
            readyGoForResult(CityListActivity.class, 0);
        }
    }

    /**
     * cancel() stops CountDownTimer without calling onFinish, so the button label and enabled
     * state are reset here by hand.
     */
    private void cancelTimer() {
        if (time != null) {
            time.cancel();
        }
        btn_send_code.setText(R.string.mail_send_code);
        btn_send_code.setEnabled(true);
    }

    /**
     * The token is an HMAC over the account, the MAC and the time kept in UserInfoBean (not the
     * stored "key_time"). The account is sent both as uid and as mail.
     */
    private void getEmailCode() {
        String deviceMac = BaseApplication.getInstance().getMac();
        String time = UserInfoBean.getInstance().getTime();
        String token = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", uid + deviceMac + time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("pcode", ConfigInfo.pcode);
        map.put("type", "1");//1-注册
        map.put("mail", uid);
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest(
                (Activity) mContext, TAG, map, HttpConstants.Paths.sendEmailCode, this);
    }

    /**
     * The phone number is sent in international form with a "00" prefix. For example, code 86 and
     * number 13800000000 give "008613800000000", while the token still uses the bare number.
     */
    private void getPhoneCode() {
        String deviceMac = BaseApplication.getInstance().getMac();
        String time = UserInfoBean.getInstance().getTime();
        String phone = "00" + cityModel.getInternationalCode() + uid;
        String token = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", uid + deviceMac + time);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("pcode", ConfigInfo.pcode);
        map.put("type", "1");//1-注册
        map.put("phone", phone);
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest(
                (Activity) mContext, TAG, map, HttpConstants.Paths.sendPhoneCode, this);
    }

    /**
     * The token uses the "key_time" saved by getKey, so getKey must have run before this. The
     * password is sent only as its MD5 hex, together with the device MAC, the mode and the code.
     */
    private void register(String uid, String pass, String mode, String code) {

        String deviceMac = BaseApplication.getInstance().getMac();

        String time = SpUtil.getShareData("key_time");
        String key = uid + deviceMac + time;
        String token = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", key);

        String pcode = ConfigInfo.pcode;

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("mac", deviceMac);
        String psd = MD5Util.md5(pass);
        params.put("psd", psd);
        params.put("type", mode);//0-用户名注册，1-邮箱注册，2-手机注册
        params.put("code", code);
        params.put("pcode", pcode);
        params.put("token", token);//与前面调的“安全接口”有关联
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.regist, this);
    }

    private boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * The text given to libphonenumber starts with "+", so the calling code is read from the
     * string itself. A NumberParseException is logged and the method returns false.
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String countryCode) {
        System.out.println("isPhoneNumberValid: " + phoneNumber + "/" + countryCode);
        boolean isValid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phone = phoneUtil.parse("+" + countryCode + phoneNumber, countryCode);
            isValid = phoneUtil.isValidNumber(phone);
        } catch (NumberParseException e) {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }

        return isValid;
    }

    /**
     * Picks the first mode of each pair; the toggle is visible only when there is a second mode to
     * switch to, and takes up its space either way.
     */
    private void registerMode(Mode mode) {
        if (mode == Mode.NORMAL || mode == Mode.NORMAL_EMAIL) {
            normalMode();
        } else if (mode == Mode.EMAIL || mode == Mode.EMAIL_PHONE) {
            emailMode();
        }
        if (mode == Mode.NORMAL_EMAIL || mode == Mode.EMAIL_PHONE) {
            tv_register_mode.setVisibility(View.VISIBLE);
        } else {
            tv_register_mode.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The toggle label names the mode that a tap will switch to, and the country row is hidden
     * because email needs no calling code.
     */
    private void emailMode() {
        clearText();
        registerMode = 1;
        ll_code.setVisibility(View.VISIBLE);
        code_ll.setVisibility(View.GONE);
        if (mode == Mode.EMAIL_PHONE) {
            tv_register_mode.setText(R.string.rigister_phone_mode);
        } else {
            tv_register_mode.setText(R.string.rigister_normal_mode);
        }
        edUserName.setHint(getString(R.string.rigister_email_empty));
        setTitleString(getString(R.string.rigister_email));
    }

    /**
     * Phone mode shows both the country selector and the code row, and hides the register tip.
     */
    private void phoneMode() {
        clearText();
        registerMode = 2;
        code_ll.setVisibility(View.VISIBLE);
        ll_code.setVisibility(View.VISIBLE);
        tv_register_mode.setText(R.string.rigister_email_mode);
        tv_register_tip.setVisibility(View.GONE);
        edUserName.setHint(getString(R.string.rigister_input_phone));
        setTitleString(getString(R.string.rigister_phone));
    }

    /**
     * Hides both code rows; the button rule makes up for the empty code field by counting it as
     * filled.
     */
    private void normalMode() {
        clearText();
        registerMode = 0;
        ll_code.setVisibility(View.GONE);
        code_ll.setVisibility(View.GONE);
        tv_register_tip.setVisibility(View.GONE);
        tv_register_mode.setText(R.string.rigister_email_mode);
        edUserName.setHint(getString(R.string.rigister_name_empty));
        setTitleString(getString(R.string.register));
    }

    /**
     * Each setText("") fires the field watchers, so switching mode also disables the register
     * button.
     */
    private void clearText() {
        edUserName.setText("");
        edt_code.setText("");
        edt_pass_01.setText("");
        edt_pass_02.setText("");
        tv_name_tip.setVisibility(View.GONE);
    }

    /**
     * Reads the account straight from the field and signs account + MAC + stored "key_time"; the
     * reply is handled in the checkName branch of requestSuccess.
     */
    private void checkName() {
        String time = SpUtil.getShareData("key_time");
        String account = edUserName.getText().toString();
        String deviceMac = BaseApplication.getInstance().getMac();
        String key = account + deviceMac + time;
        String token = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", key);
        Map<String, String> params = new HashMap<String, String>();
        params.put("mac", deviceMac);
        params.put("uid", account);
        params.put("token", token);//用户名+设备mac+时间；与前面调的“安全接口”有关联
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.checkName, this);
    }

    /**
     * Runs on a worker thread. It creates a local RSA key pair and encrypts its public part with a
     * key derived from client, version and protocol. It then sends that with a timestamp token to
     * the security path. The time saved here is what checkName and register later sign.
     */
    private void getKey() {
        String cl = "android";
        String cv = "???";
        try {
            // If the package lookup fails, cv keeps its initial value, and that value is used in
            // both HMAC inputs.
            cv = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String pv = "2.0";
        String key = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", cl + "solrinor" + cv + pv);

        // Only the first 16 hex characters of the HMAC are kept as the AES key for the public-key
        // text.
        key = key.substring(0, 16);
        ServiceApI.getInstance().initRSA();
        try {
            // BigInteger.toByteArray can add a leading zero byte for the sign, so the hex string
            // can start with "00".
            String expPub = bytesToHexString(ServiceApI.pubKey.getPublicExponent().toByteArray());
            String modPub = bytesToHexString(ServiceApI.pubKey.getModulus().toByteArray());
            // The public key is sent as exponent hex and modulus hex joined with ":".
            String sPubKey = expPub + ":" + modPub;
            String time = System.currentTimeMillis() + "";
            //保存
            SpUtil.putShareData(SpConstants.expLocalPub, expPub);
            SpUtil.putShareData("modLocalPub", modPub);
            SpUtil.putShareData("key_time", time);

            Log.i(TAG, "expPubmodPub->" + sPubKey);
            String encryptkey = AES.Encrypt(sPubKey, key);
            String tokenKey = cv + time + pv + cl;
            String token = SHA1Util.hex_hmac_sha1("HMAC_KEY_PLACEHOLDER", tokenKey);
            // An 8-character random prefix is used to encode the serialized parameters and is then
            // sent in front of the encoded text.
            String preCode = RandomNum.genRandomNum(8);
            Map<String, String> params = new HashMap<String, String>();
            params.put("cl", cl);
            params.put("cv", cv);
            params.put("pv", pv);
            params.put("pk", encryptkey);
            params.put("tm", "" + time);
            params.put("token", token);
            Dec_Enc dec_Enc = new Dec_Enc();
            String content = ServiceApI.mapToString(params);
            content = preCode + dec_Enc.Encode(content, preCode);
            String url = HttpConstants.Paths.security;
            ServiceApI.getInstance().getKey((Activity) mContext, TAG, url, content, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty array. Masking with 0xFF turns a negative byte into 0–255,
     * and single digits get a leading zero; e.g. -1 becomes "ff" and 10 becomes "0a".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Acts on RESULT_OK whatever the requestCode is, and expects the returned intent to carry a
     * Serializable "cityModel".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                Bundle b = data.getExtras();
                cityModel = (CityModel) b.getSerializable("cityModel");
                code_tv.setText("+" + cityModel.getInternationalCode());
                if (isChinese) {
                    cityName_tv.setText(cityModel.getCountryNameCn());
                } else {
                    cityName_tv.setText(cityModel.getCountryNameEn());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts replies by action path. The security reply resumes whatever requestStatus names, and
     * the other branches close the progress dialog and show their result codes.
     */
    @Override
    public void requestSuccess(String action, String response, String resultCode, Object obj) {
        if (action.equals(HttpConstants.Paths.security)) {
            if (resultCode.equals("OK")) {
                // A successful key reply resumes the waiting request; with requestStatus -1 (the
                // startup fetch) nothing more runs.
                hasSecurityKey = true;
                if (requestStatus == 0) {
                    checkName();
                } else if (requestStatus == 1) {
                    register(uid, pass, registerMode + "", code);
                } else if (requestStatus == 2) {
                    if (registerMode == 1) {
                        getEmailCode();
                    } else if (registerMode == 2) {
                        getPhoneCode();
                    }
                }
            } else {
                CustomProgress.closeprogress();
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if (action.equals(HttpConstants.Paths.checkName)) {
            CustomProgress.closeprogress();
            if (resultCode.equals("OK")) {
                tv_name_tip.setVisibility(View.GONE);
                isExisting = false;
            } else if (resultCode.equals("REPEAT")) {
                setNameStatusString(getString(R.string.register_name_already_use));

            } else if (resultCode.equals("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if (action.equals(HttpConstants.Paths.regist)) {
            CustomProgress.closeprogress();
            if (resultCode.equals("OK")) {
                // A successful registration posts message 0 for 2 seconds later, shows a toast and
                // calls finish(); the handler calls finish() again when the message arrives.
                handler.sendEmptyMessageDelayed(0, 2000);
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_register_succeed));

                finish();
            } else if (resultCode.equals("REPEAT")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_name_already_use));
                setNameStatusString(getString(R.string.register_name_already_use));
            } else if (resultCode.equals("ERRORVCODE")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.mail_code_error));
            } else if (resultCode.equals("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if (action.equals(HttpConstants.Paths.sendEmailCode) || action.equals(HttpConstants.Paths.sendPhoneCode)) {
            CustomProgress.closeprogress();
            if (resultCode.equals("OK")) {
                time.start();
                Toast.makeText(mContext, getString(R.string.code_tips), Toast.LENGTH_LONG)
                        .show();
            } else if (resultCode.equals("ERRORPHONE")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.phone_format_error));
            } else if (resultCode.equals("FREQUENTLY")) {
                Toast.makeText(mContext, R.string.sending_too_often, Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("ACCOUNTLIMITED")) {
                Toast.makeText(mContext, R.string.account_limited, Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("ERRORMAIL")) {
                Toast.makeText(mContext, R.string.error_email, Toast.LENGTH_SHORT).show();
            }else if (resultCode.equals("MAILBOXFULL")) {
                Toast.makeText(mContext, R.string.error_email, Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("SPAM")) {
                Toast.makeText(mContext, R.string.account_limited, Toast.LENGTH_SHORT).show();
            } else if (resultCode.equals("REPEAT")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_name_already_use));
                setNameStatusString(getString(R.string.register_name_already_use));
            } else {
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * only message 0 does anything.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
            }
        }
    };

    /**
     * Closes the progress dialog and shows the failure message as it is; string concatenation
     * turns a null message into the text "null".
     */
    @Override
    public void requestFail(String action, String response, int errorCode, String message) {
        CustomProgress.closeprogress();
        ToastAlone.showBigToast((Activity) mContext, ("" + message));
    }

    /**
     * Applies the register-button rule after any of the four fields changes, and hides the name
     * tip when the account field becomes empty.
     */
    private class CustomTextWatcher implements TextWatcher {
        EditText EditId = null;

        public CustomTextWatcher(EditText Editt) {
            EditId = Editt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int numAccount = edUserName.getText().toString().trim().length();
            int numCode = edt_code.getText().toString().trim().length();
            int numPass = edt_pass_01.getText().toString().trim().length();
            int numConfirmPass = edt_pass_02.getText().toString().trim().length();
            boolean isChecked = privacy_ck.isChecked();
            if (registerMode == 0) {
                numCode = 1;
            }
            if (numAccount == 0) {
                clearNameStatusString();
            }
            // For example, in email mode the account "user1" has 5 characters, but an empty code
            // gives numCode 0, so the button stays disabled.
            if (numAccount > 3 && numCode > 0 && numPass > 0 && numConfirmPass > 0 && isChecked) {
                ViewDataUtils.setButtonClickableStyle(mContext, btnRegister, true);
            } else {
                ViewDataUtils.setButtonClickableStyle(mContext, btnRegister, false);
            }
        }
    }

    /**
     * The countdown shown on the send-code button; it is started in requestSuccess and stopped by
     * cancelTimer and onDestroy.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_send_code.setText(R.string.mail_send_code);
            btn_send_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_send_code.setEnabled(false);
            btn_send_code.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
