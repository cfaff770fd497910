/*
 * Lets a signed-in user change their password. The submit button becomes usable only once all
 * three fields hold non-blank text. onClick then checks length and match, hashes the old and new
 * passwords with MD5, and posts them with the user id and token. On an "OK" reply, requestSuccess
 * rebuilds the locally stored account list with the current user first, then finishes with
 * RESULT_OK. That list is read from two preference stores and written back through SpUtil as
 * comma-separated "name/pwd/remember" entries.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePassActivity extends BaseActivity implements RequestListener{
  /**
   * Passed as the request tag and used as the log tag.
   */
  private final String TAG = ChangePassActivity.class.getSimpleName();

  @BindView(R.id.btn_initPassword)
  Button btn_initPassword;
  @BindView(R.id.edPassword_old)
  EditText edPassword_old;
  @BindView(R.id.edPassword_new_01)
  EditText edPassword_new_01;
  @BindView(R.id.edPassword_new_02)
  EditText edPassword_new_02;

  private String mac;
  /**
   * uid and token are read once in initViewsAndEvents and sent unchanged with every change request
   * from this screen.
   */
  private String uid;
  private String umac;
  private String token;

  /**
   * Names already added by getUserInfo, used to drop later entries with the same name; it is never
   * cleared, so it keeps growing across calls on the same instance.
   */
  private ArrayList<String> usernames = new ArrayList<>();
  private List<UserAccountInfoBean> userInfos = new ArrayList<>();

  /**
   * Serves both as the SpUtil key and as the file name and key of the older, AES-encrypted
   * preferences store.
   */
  private static final String PREF_USERINFO = "userName_userpass";


  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_change_pass;
  }

  @Override
  protected void initViewsAndEvents() {
    setTitleString(R.string.change_pass);
    btn_initPassword.setOnClickListener(this);
    // Must come after setOnClickListener, because setting a listener makes the view clickable
    // again; the watchers turn it back on later.
    btn_initPassword.setClickable(false);
    edPassword_old.setTypeface(Typeface.DEFAULT);
    edPassword_new_01.setTypeface(Typeface.DEFAULT);
    edPassword_new_02.setTypeface(Typeface.DEFAULT);
    edPassword_old.addTextChangedListener(new CustomTextWatcher(edPassword_old));
    edPassword_new_01.addTextChangedListener(new CustomTextWatcher(edPassword_new_01));
    edPassword_new_02.addTextChangedListener(new CustomTextWatcher(edPassword_new_02));
    mac= BaseApplication.getInstance().getMac();
    uid= BaseApplication.getInstance().getUserId_2();
    umac= BaseApplication.getInstance().getUMac();
    token=UserInfoBean.getInstance().getToken();
  }

  @Override
  public void onClick(android.view.View v) {
    super.onClick(v);
    // The button can only fire once all three fields are non-blank, so these checks cover only
    // length and match.
    if(v==btn_initPassword){  //保存

      // Values are trimmed, so "  abc123 " becomes "abc123" (6 characters) and passes the length
      // check.
      final String pass01 = edPassword_new_01.getText().toString().trim();
      String oldPass = edPassword_old.getText().toString().trim();
      String pass02 =edPassword_new_02.getText().toString().trim();
      // The minimum is 6 characters after trimming, so "abc12" shows the format toast; the old
      // password has no length check.
      if (pass01.length()<6){
        ToastAlone.showBigToast((Activity) mContext, getString(R.string.register_pass_format));
        return;
      }
      if (!pass01.equals(pass02)){
        ToastAlone.showBigToast((Activity) mContext, getString(R.string.edit_account_pass_not_same));
        return;
      }
      Map<String, String> requestParams = new HashMap<String, String>();
      requestParams.put("uid", uid);
      // Only MD5 digests of the old and new passwords are sent, never the plain text.
      requestParams.put("psd", MD5Util.md5(pass01));
      requestParams.put("old", MD5Util.md5(oldPass));
      requestParams.put("token", token);

      // This progress dialog is closed in both requestSuccess and requestFail.
      CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
      ServiceApI.getInstance().doPostRequest((Activity) mContext,TAG, requestParams, HttpConstants.Paths.changePassword, this);
    }
  }

  @Override
  public void requestSuccess(String path, String tag, String code, Object data) {
    CustomProgress.closeprogress();
    if (path.equals(HttpConstants.Paths.changePassword)){
      // A code other than OK, ERROROLD or ERROR closes the progress dialog and leaves the screen
      // open with no message.
      if (code.equals("OK")){
        // The field must be filled before saveUserInfo, because checkUser edits userInfos in
        // place.
        userInfos = getUserInfo();
        saveUserInfo();

        ToastAlone.showBigToast((Activity) mContext, R.string.set_succeed);
        setResult(RESULT_OK, null);
        finish();
      }else if (code.equals("ERROROLD")){
        ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
      }else if (code.equals("ERROR")){
        ToastAlone.showBigToast((Activity) mContext, R.string.request_error);
      }
    }
  }

  @Override
  public void requestFail(String path, String tag, int errorCode, String reason) {
    CustomProgress.closeprogress();
    // Concatenating with "" turns a null reason into the text "null" instead of passing null.
    ToastAlone.showBigToast((Activity) mContext, ""+reason);
  }


  /**
   * One instance per field, but each recomputes the button state from all three fields, whichever
   * one changed.
   */
  private class CustomTextWatcher implements TextWatcher {
    EditText EditId = null;

    public CustomTextWatcher(EditText edit) {
      EditId = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      int count1 = ChangePassActivity.this.edPassword_old.getText().toString().trim().length();
      int count2 = ChangePassActivity.this.edPassword_new_01.getText().toString().trim().length();
      int count3 = ChangePassActivity.this.edPassword_new_02.getText().toString().trim().length();

      // Whitespace-only text trims to length 0 and so counts as empty.
      if (count1 > 0 && count2 > 0 && count3 > 0) {
        ViewDataUtils.setButtonClickableStyle(mContext, btn_initPassword, true);
      } else {
        ViewDataUtils.setButtonClickableStyle(mContext, btn_initPassword, false);
      }
    }
  }
  /**
   * Moves the current user to index 0 with an empty password and remember set to false, after
   * removing the first entry with the same name. For example, with current user b, [a, b, c]
   * becomes [b(empty, false), a, c].
   */
  private void checkUser() {
    String currentUserName = UserInfoBean.getInstance().getUserID().trim();
    int i = -1;
    for (int m = 0; m < userInfos.size(); m++) {
      if (userInfos.get(m).getName().equals(currentUserName)) {
        userInfos.get(m).getPwd();
        i = m;
        break;
      }
    }
    //需要重新保存
    if (i >= 0) {
      Log.i(TAG, "移除" + i);
      userInfos.remove(i);
    }
    UserAccountInfoBean currentUserNameInfo = new UserAccountInfoBean();
    currentUserNameInfo.setName(currentUserName);
    currentUserNameInfo.setPwd("");
    currentUserNameInfo.setRemember(false);
    userInfos.add(0, currentUserNameInfo);
  }
  /**
   * Writes entries in list order, comma-joined. For example, [b with "" and false, a with x and
   * true] gives "b//false,a/x/true".
   */
  private void saveUserInfo() {
    checkUser();
    String strJson = "";
    for (UserAccountInfoBean user : userInfos) {
      String str = user.getName() + "/" + user.getPwd();
      str += user.isRemember() ? "/" + "true" : "/" + "false";
      strJson = strJson == "" ? str : strJson + "," + str;// 如果为空，则不需要加上前面的","逗号
    }
    SpUtil.putShareData(PREF_USERINFO, strJson);
  }

  /**
   * Merges the SpUtil string with the decrypted string from the older store. If decryption throws,
   * only the SpUtil data is used. Because the SpUtil entries come first and a repeated name is
   * skipped, they win over older entries with the same name.
   */
  private List<UserAccountInfoBean> getUserInfo() {
    String loginSPNameAndPass = SpUtil.getShareData(PREF_USERINFO);//SP保存的用户名密码

    String loginSPOldNameAndPass = getSharedPreferences(PREF_USERINFO, Context.MODE_PRIVATE).getString(PREF_USERINFO,
        "").trim(); // 加密保存在这个文件的用户名密码
    if (!"".equals(loginSPOldNameAndPass)) {
      try {
        loginSPOldNameAndPass = AESEncryptor.decrypt("AES_KEY_PLACEHOLDER",
            loginSPOldNameAndPass);
      } catch (Exception e1) {
        e1.printStackTrace();
        loginSPOldNameAndPass = "";
      }
    }

    if (loginSPNameAndPass != null && loginSPOldNameAndPass != null && !loginSPOldNameAndPass.equals("")) {

      // For example, SpUtil "a/x/true" and older "b/y/false" merge into "a/x/true,b/y/false"; an
      // empty SpUtil value takes the older string alone.
      loginSPNameAndPass= !loginSPNameAndPass.equals("") ? loginSPNameAndPass + ","+loginSPOldNameAndPass : loginSPOldNameAndPass;
    }

    List<UserAccountInfoBean> userList = new ArrayList<UserAccountInfoBean>();

    if (loginSPNameAndPass != "" && loginSPNameAndPass != null) {

      // Without a comma, the string is treated as one entry, and only if it contains "/".
      if (loginSPNameAndPass.contains(",")) {
        String[] name_pwd = UserAccountInfoBean.splitAccounts(loginSPNameAndPass);
        for (int i = 0; i < name_pwd.length; i++) {
          UserAccountInfoBean user = new UserAccountInfoBean();
          String[] str = UserAccountInfoBean.splitAccount(name_pwd[i]);
          // Indices 0 to 2 are read, so each entry must split into at least three parts.
          // parseBoolean yields false for anything but "true", ignoring case.
          user.name = str[0];
          user.pwd = str[1];
          user.isRemember = Boolean.parseBoolean(str[2]);
          if (!usernames.contains(user.name)){
            usernames.add(str[0]);
            userList.add(user);
          }
        }
      } else {
        if (loginSPNameAndPass.contains("/")) {
          UserAccountInfoBean user = new UserAccountInfoBean();
          String[] str = UserAccountInfoBean.splitAccount(loginSPNameAndPass);
          user.name = str[0];
          user.pwd = str[1];
          user.isRemember = Boolean.parseBoolean(str[2]);
          if (!usernames.contains(user.name)){
            usernames.add(str[0]);
            userList.add(user);
          }
        }
      }
    }
    return userList;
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
  protected void hasEventComming(EventCenter eventCenter) {

  }
}
