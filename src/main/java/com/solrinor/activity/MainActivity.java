/*
 * Acts as the start screen with login, register and demo entries. When launched with isStartUp,
 * the entries show at once. Otherwise, after two seconds, the handler calls getUserInfo and either
 * moves to LoginActivity when the first saved account is marked remembered or reveals the entries.
 * Setup also picks ConfigInfo.pcode from the system locale and, on Android 8.0 or later with no
 * saved accounts, posts and cancels a notification. getUserInfo merges the account list from
 * SpUtil with a string decrypted by AESEncryptor from the private preferences file, both under the
 * key userName_userpass.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.solrinor.activity.login.LoginActivity;
import com.solrinor.activity.login.RegisterActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.NotificationUtils;
import com.solrinor.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

  private final String TAG = MainActivity.class.getSimpleName();
  Button btnLogin;
  Button btnRegister;
  View ll_video_demo;
  View rl_root;
  /**
   * Stays false unless extras say otherwise, so the delayed account check is the default path.
   */
  private boolean isStartUp = false;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.activity_main;
  }

  @Override
  protected void getBundleExtras(Bundle extras) {
    // Bundle.getBoolean gives false when the key is absent.
    isStartUp = extras.getBoolean("isStartUp");
  }

  @Override
  protected boolean needsBindEventBus() {
    return false;
  }

  @Override
  protected void initViewsAndEvents() {
    btnLogin.setOnClickListener(this);
    btnRegister.setOnClickListener(this);
    ll_video_demo.setOnClickListener(this);
    if (isStartUp) {
      btnLogin.setVisibility(View.VISIBLE);
      btnRegister.setVisibility(View.VISIBLE);
      ll_video_demo.setVisibility(View.VISIBLE);
    } else {
      // Message 0 triggers the account check in handler, and onDestroy removes it so it cannot
      // fire after the activity is gone.
      handler.sendEmptyMessageDelayed(0, 2000);
    }

    btnLogin.setBackgroundResource(R.drawable.selector_home_button);
    btnRegister.setBackgroundResource(R.drawable.selector_home_button);
    ConfigInfo.isPlayTipVoice = true;

    // 裝置語言
    String systemLanguage = getResources().getConfiguration().locale.getLanguage();

    // 商標
    UserInfoBean.getInstance().getShowIndex();
    // Non-Chinese systems and Traditional Chinese tags ("zh-Hant-*", "zh-HK", "zh-TW") get
    // "itken". Other Chinese tags, e.g. "zh-CN" or "zh-MO", get "solrinor".
    if (systemLanguage.equalsIgnoreCase("zh")) {
      // The full tag, compared case-insensitively after trimming, decides between the Chinese
      // variants.
      String systemLanguageZH = getResources().getConfiguration().locale.toLanguageTag();
      if (systemLanguageZH != null) {
        if (systemLanguageZH.trim().equalsIgnoreCase("zh-Hant-CN")
            || systemLanguageZH.trim().equalsIgnoreCase("zh-Hant-HK")
            || systemLanguageZH.trim().equalsIgnoreCase("zh-Hant-TW")
            || systemLanguageZH.trim().equalsIgnoreCase("zh-Hant-MO") || systemLanguageZH.trim().equalsIgnoreCase("zh-HK")
            || systemLanguageZH.trim().equalsIgnoreCase("zh-TW")) {
          ConfigInfo.pcode = "itken";
        } else {
          ConfigInfo.pcode = "solrinor";
        }
      } else {
        ConfigInfo.pcode = "solrinor";
      }

    } else {
      ConfigInfo.pcode = "itken";
    }
    testNotice();
  }

  // 适配android 8.0通知
  private void testNotice() {
    // Runs only on API 26 or later and only when SpUtil has no saved account list. The
    // notification, titled with the app name and empty text, is cancelled using what sendNotic
    // returns.
    if (Build.VERSION.SDK_INT >= 26) {
      String usernamePasswd = SpUtil.getShareData("userName_userpass");
      if (TextUtils.isEmpty(usernamePasswd)) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        NotificationUtils.cancelNotification(manager, NotificationUtils.sendNotic(manager, getString(R.string.application_name),
            "", mContext));
      }
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Login replaces this screen, register first calls clear on BaseAppManager, and demo keeps
    // this screen below it.
    if (v == btnLogin) {
      readyGo(LoginActivity.class);
      finish();
    }
    if (v == btnRegister) {
      BaseAppManager.getInstance().clear();
      readyGo(RegisterActivity.class);
    }
    if (v == ll_video_demo) {
      readyGo(DemoActivity.class);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseAppManager.getInstance().removeActivity(this);
    BaseAppManager.getInstance().addActivity(this);
  }

  @Override
  protected void onDestroy() {
    // Removing the pending message stops the delayed account check from touching this activity
    // after destruction.
    handler.removeMessages(0);
    super.onDestroy();
  }

  /**
   * Returns true only when the first account parsed from the saved data has its remember flag set.
   */
  private boolean getUserInfo() {
    String usernamePasswd = SpUtil.getShareData("userName_userpass");
    String oldPasswd = "YOUR_AES_KEY";
    SharedPreferences preferences = getSharedPreferences("userName_userpass", Activity.MODE_PRIVATE);
    // Missing data reads as an empty string, which skips decryption and leaves only the SpUtil
    // list.
    String accountData = preferences.getString("userName_userpass", "").trim();

    // 資料解密
    if (!"".equals(accountData)) {
      try {
        // If decryption throws, the stored text is dropped.
        accountData = AESEncryptor.decrypt(oldPasswd, accountData);
      } catch (Exception e) {
        e.printStackTrace();
        accountData = "";
      }
    }

    String passwd = accountData;
    // Decrypted text is appended after a comma to a non-empty SpUtil list, used alone if the list
    // is empty, and ignored if the list is null.
    if (usernamePasswd != null) {
      if (passwd != null && !passwd.equals("")) {
        if (!usernamePasswd.equals("")) {
          usernamePasswd = usernamePasswd + "," + passwd;
        } else {
          usernamePasswd = passwd;
        }
      }
    }

    List<UserAccountInfoBean> userInfo = new ArrayList();
    // An empty or null combined string returns false, and an empty string that passes this check
    // still yields no record below.
    if (usernamePasswd == "" || usernamePasswd == null) {
      return false;
    }

    // A string with a comma is split into several accounts. One without a comma counts as a single
    // account only if it contains a slash, and anything else yields no record.
    usernames = new ArrayList();
    if (usernamePasswd.contains(",")) {
      String[] userItem = UserAccountInfoBean.splitAccounts(usernamePasswd);
      for (String item : userItem) {

        UserAccountInfoBean record = new UserAccountInfoBean();
        String[] passItem = UserAccountInfoBean.splitAccount(item);
        record.name = passItem[0];
        record.pwd = passItem[1];
        // Boolean.parseBoolean is true only for true in any letter case, so any other third field
        // means not remembered.
        record.isRemember = Boolean.parseBoolean(passItem[2]);

        // Duplicate names keep only their first entry, so for two entries with the same name the
        // first one's remember flag is what counts.
        if (!usernames.contains(record.name)) {
          usernames.add(passItem[0]);
          userInfo.add(record);
        }
      }
    } else if (usernamePasswd.contains("/")) {

      UserAccountInfoBean record = new UserAccountInfoBean();
      String[] passItem = UserAccountInfoBean.splitAccount(usernamePasswd);
      record.name = passItem[0];
      record.pwd = passItem[1];
      record.isRemember = Boolean.parseBoolean(passItem[2]);

      if (!usernames.contains(record.name)) {
        usernames.add(passItem[0]);
        userInfo.add(record);
      }
    }

    // Only the first record decides, and later accounts never affect the result.
    if (userInfo.size() != 0) {
      UserAccountInfoBean userInfoBean = userInfo.get(0);
      boolean rememberAccount = userInfoBean.isRemember();
      if (rememberAccount == true) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        if (getUserInfo()) {
          readyGo(LoginActivity.class);
          finish();
        } else {
          // Without a remembered account, the three entry views are made visible for the user to
          // choose.
          btnLogin.setVisibility(View.VISIBLE);
          btnRegister.setVisibility(View.VISIBLE);
          ll_video_demo.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  /**
   * Rebuilt by each getUserInfo call with the names kept after duplicates are removed.
   */
  private ArrayList<String> usernames = new ArrayList<String>();

  @Override
  protected View getLoadingTargetView() {
    return null;
  }

  @Override
  protected void hasEventComming(EventCenter eventCenter) {

  }
}
