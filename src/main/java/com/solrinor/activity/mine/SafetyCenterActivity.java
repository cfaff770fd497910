/*
 * Lets the signed-in user open the password, security-question and secure-email screens, or
 * disable the current account. initViewsAndEvents wires the rows and sets their visibility from
 * UserInfoBean flags. onClick either starts another screen or runs two dialogs that check the
 * typed password locally before posting to the disable endpoint. The reply arrives in
 * requestSuccess or requestFail. On "OK", getUserInfo, checkUser and saveUserInfo rewrite the
 * saved account list without this user, and the activity finishes with RESULT_OK and an extra for
 * its caller.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.login.AuthCodeEmailActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafetyCenterActivity extends BaseActivity implements RequestListener {
    @BindView(R.id.rlChangePass)
    View rlChangePass;
    @BindView(R.id.rlQuestion)
    View rlQuestion;

    @BindView(R.id.rlEmail)
    View rlEmail;
    @BindView(R.id.tv_mail)
    TextView tv_mail;
    @BindView(R.id.rlDisableAccounts)
    View rlDisableAccounts;

    /**
     * Filled as a side effect of getUserInfo and appended to on each call, never cleared.
     */
    private List<String> usernames = new ArrayList<>();
    /**
     * Replaced by getUserInfo's result before checkUser and saveUserInfo read it, so those two
     * depend on that call coming first.
     */
    private List<UserAccountInfoBean> userInfos = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_safety_center;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.mine_safety);
        rlChangePass.setOnClickListener(this);
        rlQuestion.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlDisableAccounts.setOnClickListener(this);
        String user_mail = UserInfoBean.getInstance().getMail();
        if (!TextUtils.isEmpty(user_mail)) {
            tv_mail.setText(user_mail);
        }
        // The try covers getShowSecureEmail returning null or throwing; on any exception the email
        // row is shown.
        try {
            if (UserInfoBean.getInstance().getShowSecureEmail().equals("1")) {
                rlEmail.setVisibility(View.VISIBLE);
            } else {
                rlEmail.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            rlEmail.setVisibility(View.VISIBLE);
        }
        // These run after the flag checks, so the email row ends up visible and the question row
        // hidden whatever the flags say.
        rlEmail.setVisibility(View.VISIBLE);
        rlQuestion.setVisibility(View.GONE);

        if (UserInfoBean.getInstance().getShowDisableUser().equals("1")) {
            rlDisableAccounts.setVisibility(View.VISIBLE);
        } else {
            rlDisableAccounts.setVisibility(View.GONE);
        }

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
     * The base class sees the click first; rows are then matched by identity, so one click runs at
     * most one branch.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlChangePass) {
            Intent intent = new Intent();
            intent.setClass(mContext, ChangePassActivity.class);
            // Started for a result so that onActivityResult can close this screen too when the
            // password change returns RESULT_OK.
            startActivityForResult(intent, 0);
        }
        if (v == rlQuestion) {
            readyGo(PsdQuestionActivity.class);
        }
        if (v == rlEmail) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            readyGo(AuthCodeEmailActivity.class, bundle);
        }
        if (v == rlDisableAccounts) {
            // Id, MAC and token are read once per click and captured by the nested listeners, so
            // the request uses the values from that moment.
            final String uid = BaseApplication.getInstance().getUserId_2();
            final String mac = BaseApplication.getInstance().getUMac();
            final String token = BaseApplication.getInstance().getToken();
            // Only the confirming right button leads on to the password dialog; cancel and dismiss
            // do nothing.
            MyDialog.dialog2Btn(mContext, getString(R.string.disable_account_tip), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2Listener() {
                @Override
                public void rightOnclick() {
                    MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
                        @Override
                        public void rightOnclick(EditText edittext, Dialog dialog) {
                            // The stored "user_pass" value is compared with the MD5 of the trimmed
                            // input, so it must hold that same hash; on a mismatch a toast appears
                            // and the dialog stays open for another try.
                            String mPass = SpUtil.getShareData("user_pass");
                            String psd = MD5Util.md5(edittext.getText().toString().trim());
                            if (mPass.equals(psd)) {
                                // On a match, the hash rather than the typed text is sent as psd,
                                // and the progress dialog stays up until requestSuccess or
                                // requestFail closes it.
                                dialog.dismiss();
                                Map<String, String> map = new HashMap<>();
                                map.put("uid", uid);
                                map.put("mac", mac);
                                map.put("psd", psd);
                                map.put("pcode", ConfigInfo.pcode);
                                map.put("token", token);
                                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_REQUEST, map, HttpConstants.Paths.disableUser, SafetyCenterActivity.this);
                            } else {
                                ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
                            }
                        }

                        @Override
                        public void leftOnclick() {

                        }

                        @Override
                        public void dismiss() {

                        }
                    });
                }

                @Override
                public void leftOnclick() {

                }

                @Override
                public void dismiss() {

                }
            });
        }
    }

    /**
     * arg1 is the result code, and -1 is RESULT_OK. When the password change succeeds, this screen
     * also returns RESULT_OK with isExitLogin=true on its own launching intent, then finishes.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg1 == -1) {
            Bundle bu = new Bundle();
            bu.putBoolean("isExitLogin", true);
            ((Activity) mContext).setResult(-1, ((Activity) mContext).getIntent().putExtras(bu));
            finish();
        }
    }

    // 从已保存的账号列表中移除当前用户
    private void checkUser() {
        // Matches the exact account id; only the first matching entry is removed, and when none
        // matches, index stays -1 and the list is unchanged.
        String userName = BaseApplication.getInstance().getUserId_2();
        String userPass = "";
        int index = -1;
        for (int i = 0; i < userInfos.size(); i++) {
            if (userInfos.get(i).getName().equals(userName)) {
                index = i;
                userPass = userInfos.get(i).getPwd();
                break;
            }
        }
        if (index >= 0) {
            userInfos.remove(index);

        }
    }

    // 保存格式：name/pwd/remember，多个账号以逗号分隔
    private List<UserAccountInfoBean> getUserInfo() {
        // An empty or missing preference gives an empty list; the local list below shadows the
        // field and is only returned.
        String data1 = SpUtil.getShareData("userName_userpass");
        List<UserAccountInfoBean> userInfos = new ArrayList<>();
        if (data1 == "" || data1 == null) {

        } else {
            // A comma means several entries, each split again by splitAccount. With no comma, a
            // single entry is parsed only if it contains "/". Each entry needs at least three
            // fields.
            if (data1.contains(",")) {
                String[] userInfo = UserAccountInfoBean.splitAccounts(data1);
                for (String strInfo : userInfo) {
                    UserAccountInfoBean mInfo = new UserAccountInfoBean();
                    String tempInfo[] = UserAccountInfoBean.splitAccount(strInfo);
                    mInfo.name = tempInfo[0];
                    mInfo.pwd = tempInfo[1];
                    // parseBoolean is true only for "true" in any case; any other third field
                    // becomes false.
                    mInfo.isRemember = Boolean.parseBoolean(tempInfo[2]);
                    usernames.add(tempInfo[0]);
                    userInfos.add(mInfo);
                }
            } else if (data1.contains("/")) {
                UserAccountInfoBean mInfo = new UserAccountInfoBean();
                String[] tempInfo = UserAccountInfoBean.splitAccount(data1);
                mInfo.name = tempInfo[0];
                mInfo.pwd = tempInfo[1];
                mInfo.isRemember = Boolean.parseBoolean(tempInfo[2]);
                usernames.add(tempInfo[0]);
                userInfos.add(mInfo);
            }
        }
        return userInfos;
    }

    /**
     * Drops the current user, then joins the rest as name/pwd/remember separated by commas.
     * Example: a/x/true and b/y/false give "a/x/true,b/y/false"; with no accounts left, the
     * preference is overwritten with an empty string.
     */
    private void saveUserInfo() {
        checkUser();
        String saveInfo = "";
        for (UserAccountInfoBean u : userInfos) {
            String info = u.getName() + "/" + u.getPwd();
            if (u.isRemember()) {
                info = info + "/true";
            } else {
                info = info + "/false";
            }
            if (saveInfo == "") {
                saveInfo = info;
            } else {
                saveInfo = saveInfo + "," + info;
            }
        }
        SpUtil.putShareData("userName_userpass", saveInfo);
    }

    /**
     * Closes the progress dialog for any reply but acts only on the disable path. NOUSER and
     * ERRORPSD get their own toasts, and any other text is treated as a network error.
     */
    @Override
    public void requestSuccess(String path, String tag, String result, Object data) {
        CustomProgress.closeprogress();
        if (path.equals(HttpConstants.Paths.disableUser)) {
            if (result.equals("OK")) {
                userInfos = getUserInfo();
                saveUserInfo();
                Bundle bu = new Bundle();
                // The caller reads this extra to learn that the account was disabled; the extra is
                // put on this activity's own launching intent.
                bu.putBoolean("isDisableAccacount", true);
                ((Activity) mContext).setResult(-1, ((Activity) mContext).getIntent().putExtras(bu));
                finish();
            } else if (result.equals("NOUSER")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_no_user));
            } else if (result.equals("ERRORPSD")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_psd_error));
            } else {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.net_error));
            }
        }
    }

    /**
     * Every failure on the disable path shows the same network-error toast; error and tipinfo are
     * not shown.
     */
    @Override
    public void requestFail(String path, String tag, int error, String tipinfo) {
        CustomProgress.closeprogress();
        if (path.equals(HttpConstants.Paths.disableUser)) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.net_error));
        }
    }
}
