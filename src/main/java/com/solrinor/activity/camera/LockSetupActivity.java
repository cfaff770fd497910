/*
 * Runs the gesture lock for one camera: first-time setup, unlocking, turning the lock on or off,
 * and redrawing the gesture. It builds a ViewFlipper at runtime from four inflated pages: an
 * intro, a two-pass drawing page, a settings page and an unlock page. A device lock value of "-1"
 * loads the intro, drawing and settings pages; any other value loads only the unlock page.
 * viewStatus records the active page so that onClick, the pattern callbacks, the Handler and
 * onBackPressed act on that page. Server calls go through ServiceApI and return to requestSuccess
 * or requestFail. When the stored gesture tries run out, a password check appears, and running out
 * of password tries rewrites the saved accounts and opens LoginActivity.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.LockPatternView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RequestListener so that setLock and setLockPsd replies come back to requestSuccess
 * and requestFail, and OnPatternListener so that it gets drawings from whichever LockPatternView
 * was last bound.
 */
public class LockSetupActivity extends BaseActivity implements RequestListener, LockPatternView.OnPatternListener {

    /**
     * Used both as the log tag and as the tag argument passed to every doPostRequest call.
     */
    private final String TAG = "LockSetupActivity";
    /**
     * ViewFlipper的视图索引顺序
     */
    private View customView1;
    private View customView2;
    private View customView3;
    private View customView4;
    /**
     * Re-pointed to the back button of whichever page was initialised last, so the v == btnBack
     * check in onClick only matches that page's button.
     */
    private View btnBack;
    /**
     * Button on the intro page. It is disabled when pressed so that a second tap cannot call
     * showNext again before the drawing page is shown.
     */
    private Button btnCPSW;
    private ViewFlipper flipper;
    private TextView tvTitle;

    /**
     * Received from the caller under "camera". After a save it holds the new lock state and hash,
     * and it is sent back in the result intent when onBackPressed runs on the intro or settings
     * page.
     */
    private DeviceInfoBean deviceInfoBean;

    /**
     * 用户ID
     */
    private String uid;

    /**
     * Application MAC from BaseApplication, sent in setLock and setLockPsd. The clear-lock request
     * takes its MAC from UserInfoBean instead.
     */
    private String mac;
    /**
     * 设备ID
     */
    private String sid;
    /**
     * Sent only with the setLock on/off request.
     */
    private String umac;

    /**
     * BaseApplication token used by setLock and setLockPsd. The clear-lock request reads its token
     * from UserInfoBean.
     */
    private String token;

    /**
     * True when the second drawing matches the first. updateView reads it in STEP_4 to decide
     * whether OK becomes clickable.
     */
    private boolean confirm = false;
    /**
     * 手势设置时的提示文字
     */
    private TextView tvLockTip;

    /**
     * 手势设置描述手势的点状图
     */
    private LockPatternView lockPatternView;

    /**
     * 左边的按钮
     */
    private Button leftButton;
    /**
     * 右边的按钮
     */
    private Button rightButton;
    /**
     * 手势设置步骤
     */
    private static final int STEP_1 = 1;
    /**
     * 手势设置步骤
     */
    private static final int STEP_2 = 2;
    /**
     * 手势设置步骤
     */
    private static final int STEP_3 = 3;
    /**
     * 手势设置步骤
     */
    private static final int STEP_4 = 4;
    /**
     * 存盘
     */
    private static final String PREF_USERINFO = "userName_userpass";
    /**
     * 重新设置手势的入口
     */
    private View llChangeLock;

    /**
     * Checkbox on the settings page. Its new checked state is sent as "status" on or off, and
     * requestSuccess reads it again to set lock.
     */
    private CheckBox tvLockSwitch;

    /**
     * Hash stored on the device bean. On the unlock page, the hashed drawing must equal this
     * value.
     */
    private String lockPsd;

    /**
     * Starts as the stored hash. Before setLockPsd it holds the raw pattern string, and after an
     * "OK" reply it holds that string's hash.
     */
    private String psd;

    /**
     * Hash of the pattern saved most recently.
     */
    private String lockPsdSuccess;

    /**
     * Lock state as a string. "-1" means no gesture is set, "0" means the lock is off, and "1"
     * means it is on, as read by initViewsAndEvents, initCustomView_03 and the reply handlers.
     */
    private String lock;
    private Context context = null;

    /**
     * Requires a DeviceInfoBean under "camera". If it is missing, getSerializable returns null and
     * getSid throws a NullPointerException.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        // 得到传递过来的设备信息
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");

        sid = deviceInfoBean.getSid();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();

        // Copies the lock state and hash from the bean. psd starts equal to the stored hash.
        lock = deviceInfoBean.getLock();
        lockPsd = deviceInfoBean.getLockPsd();
        psd = lockPsd;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lock_setup;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must be set before any page is initialised, because animations and toasts are loaded
        // through context.
        context = this;
        // The pages are inflated without a parent and added to the flipper later, so each title
        // view's layout params are rebuilt as LinearLayout params below.
        customView1 = getLayoutInflater().inflate(R.layout.activity_lock_setup_01, null, false);
        customView2 = getLayoutInflater().inflate(R.layout.activity_lock_setup_02, null, false);
        customView3 = getLayoutInflater().inflate(R.layout.activity_lock_setup_03, null, false);
        customView4 = getLayoutInflater().inflate(R.layout.activity_lock, null, false);

        // This flipper replaces the content view through setContentView at the end of the method.
        flipper = new ViewFlipper(context);

        View title_viw1 = customView1.findViewById(R.id.title);
        View title_viw2 = customView2.findViewById(R.id.title);
        View title_viw3 = customView3.findViewById(R.id.title);
        View title_viw4 = customView4.findViewById(R.id.title);


        LinearLayout.LayoutParams linerParams1 = new LinearLayout.LayoutParams(title_viw1.getLayoutParams());
        LinearLayout.LayoutParams linerParams2 = new LinearLayout.LayoutParams(title_viw2.getLayoutParams());
        LinearLayout.LayoutParams linerParams3 = new LinearLayout.LayoutParams(title_viw3.getLayoutParams());
        LinearLayout.LayoutParams linerParams4 = new LinearLayout.LayoutParams(title_viw4.getLayoutParams());

        // On API 19 and above, each title gets a top margin equal to the status bar height. Below
        // that the margin is zero.
        if (Build.VERSION.SDK_INT >= 19) {
            int height = getStatusBarHeight();
            linerParams1.setMargins(0, height, 0, 0);
            linerParams2.setMargins(0, height, 0, 0);
            linerParams3.setMargins(0, height, 0, 0);
            linerParams4.setMargins(0, height, 0, 0);
        } else {
            linerParams1.setMargins(0, 0, 0, 0);
            linerParams2.setMargins(0, 0, 0, 0);
            linerParams3.setMargins(0, 0, 0, 0);
            linerParams4.setMargins(0, 0, 0, 0);
        }

        title_viw1.setLayoutParams(linerParams1);
        title_viw2.setLayoutParams(linerParams2);
        title_viw3.setLayoutParams(linerParams3);
        title_viw4.setLayoutParams(linerParams4);

        /**
         * 上一次登入后锁上时，手机本地保存的剩余尝试次数
         */
        try {
            // Remaining gesture tries saved per sid. Any exception while reading it, for example
            // when no entry exists, falls back to 5.
            lockErrorCount = UserInfoBean.getInstance().getLockErrorCountMap().get(sid);
        } catch (Exception e) {
            lockErrorCount = 5;
        }
        // A null lock takes the else branch, so only the unlock page is shown. The intro path adds
        // three pages with the intro first, so showNext reaches the drawing page.
        if (null != lock && lock.equals("-1")) {
            flipper.addView(customView1);
            flipper.addView(customView2);
            flipper.addView(customView3);
            initCustomView_01();
        } else {
            flipper.addView(customView4);
            initCustomView_04();
        }
        setContentView(flipper);
    }


    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        // Looks up the framework "status_bar_height" dimen and returns 0 when the identifier is
        // not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 第一次进入时创建引导界面
     */
    private void initCustomView_01() {
        // Forces lock to "-1" so that going back from the drawing page returns to the intro; this
        // also covers the call after a cleared lock.
        lock = "-1";
        // Page 1: onBackPressed returns the bean with RESULT_OK and finishes.
        viewStatus = 1;
        btnBack = customView1.findViewById(R.id.imgbtnBack);
        // The intro's buttons are routed to the activity-wide onClick.
        btnBack.setOnClickListener(this);
        btnCPSW = (Button) customView1.findViewById(R.id.btnCPSW);
        btnCPSW.setEnabled(true);
        btnCPSW.setOnClickListener(this);
        tvTitle = (TextView) customView1.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.camera_lock);
    }

    /**
     * 创建手势设置界面
     */
    private void initCustomView_02() {
        // 设置标题
        tvTitle = (TextView) customView2.findViewById(R.id.tvTitle);
        // Page 2 is shared by first setup and by redrawing from settings; onBackPressed tells the
        // two cases apart by lock.
        tvTitle.setText(R.string.lock_password_settings_gestures);
        /** 用于区分打不同自定义布局时的事件处理 **/
        viewStatus = 2;
        // Stays false until setLockPsd replies "OK".
        isSetupSuccess = false;

        // 设置标题左边按钮
        btnBack = customView2.findViewById(R.id.imgbtnBack);
        btnBack.setOnClickListener(this);

        // 设置提示语
        tvLockTip = (TextView) customView2.findViewById(R.id.tvLockTip);

        // 设置锁屏图案界面
        lockPatternView = (LockPatternView) customView2.findViewById(R.id.lock_pattern);
        // Re-registered every time, because lockPatternView now points to this page's view instead
        // of the unlock page's view.
        lockPatternView.setOnPatternListener(this);

        leftButton = (Button) customView2.findViewById(R.id.left_btn);
        rightButton = (Button) customView2.findViewById(R.id.right_btn);

        // STEP_1 through updateView clears choosePattern, confirm and any drawn pattern, so a
        // redraw starts fresh.
        step = STEP_1;
        updateView();

        // onClick matches these buttons by identity with the leftButton and rightButton fields set
        // just above.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * 创建摄像机锁设置界面
     */
    private void initCustomView_03() {

        // 设置标题
        tvTitle = (TextView) customView3.findViewById(R.id.tvTitle);
        // Page 3 is the settings page, reached after a first save or after a correct unlock.
        tvTitle.setText(R.string.camera_lock);
        /** 用于区分打不同自定义布局时的事件处理 **/
        viewStatus = 3;

        // 设置标题左边按钮
        btnBack = customView3.findViewById(R.id.imgbtnBack);
        btnBack.setOnClickListener(this);

        // 重新设置手势
        llChangeLock = customView3.findViewById(R.id.rlResetLock);
        // The "reset gesture" row. It is visible only while the lock is on.
        llChangeLock.setOnClickListener(this);

        tvLockSwitch = (CheckBox) customView3.findViewById(R.id.cb_lock);
        // CheckBox的点击更改事件
        tvLockSwitch.setOnClickListener(this);
        // Only "0" counts as off. Any other value, including "1", shows the switch as on with the
        // reset row visible.
        if (lock.equals("0")) {
            isLockTurnOn = false;
            llChangeLock.setVisibility(View.GONE);
            tvLockSwitch.setChecked(false);
        } else {
            isLockTurnOn = true;
            llChangeLock.setVisibility(View.VISIBLE);
            tvLockSwitch.setChecked(true);
        }
        // The listener is attached after setChecked above, so setting the initial state does not
        // send a request. When initCustomView_03 rebuilds the page after a failure, the listener
        // is removed first for the same reason.
        tvLockSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // The setLock request carries the device and user identity plus "status" on or
                // off.
                Map<String, String> map = new HashMap<>();
                map.put("mac", mac);
                map.put("uid", uid);
                map.put("umac", umac);
                map.put("sid", sid);
                if (b) {
                    map.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + getString(R.string.camera_lock) + "…");
                } else {
                    map.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + getString(R.string.camera_lock) + "…");

                }
                map.put("token", token);
                // The reply arrives at requestSuccess or requestFail under the setLock path, where
                // the progress dialog is closed.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setLock, LockSetupActivity.this);
            }
        });
    }

    /**
     * Gesture tries left on the unlock page. The value is kept across launches in UserInfoBean's
     * map keyed by sid. At 0 the pattern view is hidden, the password login is shown and back
     * presses are refused.
     */
    private int lockErrorCount = 0;

    /**
     * 创建手势解锁界面
     */
    private void initCustomView_04() {
        // 设置标题
        tvTitle = (TextView) customView4.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.camera_lock);
        /** 用于区分打不同自定义布局时的事件处理 **/
        viewStatus = 4;

        // 设置标题左边按钮
        btnBack = customView4.findViewById(R.id.imgbtnBack);
        // On the unlock page, back finishes without setting a result and does not go through
        // onClick.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置提示语
        tvLockTip = (TextView) customView4.findViewById(R.id.tvLockTip);
        // 锁屏图案界面
        lockPatternView = (LockPatternView) customView4.findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        // Prepares the password fallback, which stays hidden until the gesture tries run out.
        initLoginView();
    }

    private RelativeLayout rlLoginParent;
    private EditText edtUserName;
    private EditText edtUserPass;
    private Button btn_login;
    /**
     * 输入密码不正确次数
     */
    private int loginErrorCount = 3;

    /**
     * Sizes the login box from screen fractions, truncated by the int casts. On a 1080x1920 screen
     * the box is 940x391 with margins of 78 left and 586 top.
     */
    private void initLoginView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams((int) (w * 0.8708), (int) (h * 0.2037));
        parentParams.setMargins((int) (w * 0.073), (int) (h * 0.3055), 0, 0);
        rlLoginParent = (RelativeLayout) customView4.findViewById(R.id.login_div);
        rlLoginParent.setLayoutParams(parentParams);

        // On 1080x1920 each field is 675x193 with a 114 left margin.
        RelativeLayout.LayoutParams edtUserNameParams = new RelativeLayout.LayoutParams((int) (w * 0.625), (int) (h * 0.1007));
        edtUserNameParams.leftMargin = (int) (w * 0.106);
        edtUserName = (EditText) customView4.findViewById(R.id.userLogin_name_edit);
        edtUserName.setLayoutParams(edtUserNameParams);
        edtUserName.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams edtUserPassParams = new RelativeLayout.LayoutParams((int) (w * 0.625), (int) (h * 0.1007));
        edtUserPassParams.leftMargin = (int) (w * 0.106);
        // The password field sits 134 pixels below the top on a 1920-pixel-high screen.
        edtUserPassParams.topMargin = (int) (h * 0.07);
        edtUserPass = (EditText) customView4.findViewById(R.id.userLogin_password_edit);
        edtUserPass.setGravity(Gravity.CENTER_VERTICAL);
        edtUserPass.setLayoutParams(edtUserPassParams);
        edtUserName.setCompoundDrawables(null, null, null, null);
        edtUserPass.setCompoundDrawables(null, null, null, null);

        // A touch in the right quarter clears the field. For a 675-wide field that means x of 507
        // or more. Returning false lets the EditText still take focus and place the cursor.
        edtUserPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (x >= (edtUserPass.getWidth() - edtUserPass.getWidth() * 0.25)) {
                    edtUserPass.setText("");
                }
                return false;
            }
        });
        // The user name is filled in and locked, so only the password is typed.
        edtUserName.setText(UserInfoBean.getInstance().getUserID());
        edtUserName.setEnabled(false);

        btn_login = (Button) customView4.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtUserPass.getText().toString();
                // An empty entry returns early and uses no try.
                if (password.equals("")) {
                    return;
                }
                // The MD5 of the typed text is compared with UserInfoBean's stored password. A
                // match clears the device lock on a background thread and hides the keyboard.
                if (MD5Util.md5(password).equals(UserInfoBean.getInstance().getUserPass())) {
                    new Thread(clearDevLockSendable).start();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Animation shakeX = AnimationUtils.loadAnimation(context, R.anim.shake_x);
                    // Decremented before the check. Starting from 3, the first two misses show 2
                    // and then 1 tries left, and the third calls logOut.
                    loginErrorCount--;
                    if (loginErrorCount <= 0) {
                        //退出登录
                        logOut();
                    } else {
                        tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), loginErrorCount));
                        tvLockTip.startAnimation(shakeX);
                    }
                }
            }
        });
    }

    /**************************************************************************************************************************************/
    /**
     * 决定左右两边按钮的状态
     */
    private int step;
    /**
     * 改变手势和解锁有关
     */
    private int viewStatus = 1;
    /**
     * 是否打开了解锁功能
     */
    private boolean isLockTurnOn = true;
    /**
     * 记录选中的手势
     */
    private List<LockPatternView.Cell> choosePattern;
    private boolean isSetupSuccess = false;

    /**
     * Message codes for the handler. R.id.CLEAR_LOCK_OK and R.id.CLEAR_LOCK_ERROR are used as
     * message codes as well.
     */
    private static final int MSG_REQUEST_ERROR = -1;
    private static final int MSG_SET_LOCK_PSD_OK = 0;
    private static final int MSG_SET_LOCK_PSD_ERROR = 1;
    private static final int MSG_SET_LOCK_PSD_REQUEST_ERROR = 2;
    private static final int MSG_SET_LOCK_PSD_REQUEST_ERROR_WAIT = 9;

    /**
     * 接收设置密码、清除锁
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_LOCK_PSD_OK:
                    if (viewStatus == 2) {
                        // Does the same as the setLockPsd "OK" branch of requestSuccess when the
                        // drawing page is active.
                        psd = SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", psd);
                        isSetupSuccess = true;
                        lock = "1";
                        lockPsdSuccess = psd;
                        // Rebuilt with settings first and drawing second, so showNext from the
                        // reset row reaches the drawing page and showPrevious returns to settings.
                        flipper.removeAllViews();
                        flipper.addView(customView3);
                        flipper.addView(customView2);
                        initCustomView_03();
                        // viewStatus is now 3, so this back returns the result and finishes.
                        onBackPressed();
                    } else if (viewStatus == 3) {
                        if (isLockTurnOn) {
                            llChangeLock.setVisibility(View.VISIBLE);
                            lock = "1";
                        } else {
                            llChangeLock.setVisibility(View.GONE);
                            lock = "0";
                        }
                    }
                    break;
                case MSG_SET_LOCK_PSD_ERROR:
                case MSG_REQUEST_ERROR:
                    if (viewStatus == 3) {
                        // On the settings page a failure flips isLockTurnOn back.
                        ButtonRestoration();
                    }
                    if (viewStatus == 2) {
                        isSetupSuccess = false;
                    }
                    break;
                case MSG_SET_LOCK_PSD_REQUEST_ERROR:
                    // Posts MSG_SET_LOCK_PSD_REQUEST_ERROR_WAIT after 1500 ms; that code falls to
                    // default.
                    handler.sendEmptyMessageDelayed(MSG_SET_LOCK_PSD_REQUEST_ERROR_WAIT, 1500);
                    break;

                /**
                 * 清理设备锁
                 */
                case R.id.CLEAR_LOCK_OK:
                    /**
                     * 解锁成功需要重新开始尝试
                     */
                    lockErrorCount = 5;
                    // After a clear, the stored tries for this sid go back to 5.
                    UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
                    // After a correct password, loginErrorCount is at least 1, so this branch
                    // runs; at 0 the user is logged out.
                    if (loginErrorCount > 0) {
                        // The server lock is gone, so the unlock page is replaced by the no-lock
                        // flow starting at the intro.
                        if (viewStatus == 4) {
                            flipper.removeAllViews();
                            flipper.addView(customView1);
                            flipper.addView(customView2);
                            flipper.addView(customView3);
                            initCustomView_01();
                        }
                        Toast.makeText(context, R.string.lock_cleared, Toast.LENGTH_SHORT).show();
                    } else {
                        logOut();
                    }
                    isLockTurnOn = false;
                    break;
                case R.id.CLEAR_LOCK_ERROR:
                    Toast.makeText(context, R.string.lock_clear_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 清除设备锁线程
     */
    Runnable clearDevLockSendable = new Runnable() {
        @Override
        public void run() {
            String strSid = sid;
            String strUid = UserInfoBean.getInstance().getUserID();
            String strToken = UserInfoBean.getInstance().getToken();
            String strMac = UserInfoBean.getInstance().getMacAddress();
            Map<String, String> map = new HashMap<String, String>();
            // Adds "test"="android" only when the configured info name matches that value.
            if (ConfigInfo.getInfoName(context).equals("solrinor_Network")) {
                map.put("test", "android");
            }
            map.put("mac", strMac);
            map.put("sid", strSid);
            map.put("uid", strUid);
            map.put("token", strToken);
            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.clearLock, new RequestListener() {

                @Override
                public void requestSuccess(String path, String responseCode, String response, Object bean) {
                    // A body of "OK", ignoring case and surrounding spaces, counts as cleared;
                    // anything else shows the failure toast.
                    if (response.trim().equalsIgnoreCase("OK")) {
                        handler.sendEmptyMessage(R.id.CLEAR_LOCK_OK);
                    } else {
                        handler.sendEmptyMessage(R.id.CLEAR_LOCK_ERROR);
                    }
                }

                @Override
                public void requestFail(String path, String error, int msg, String response) {
                    // MSG_REQUEST_ERROR only acts on pages 2 and 3, so a failure here leaves the
                    // unlock page as it was.
                    handler.sendEmptyMessage(MSG_REQUEST_ERROR);
                }
            });
        }
    };


    /**
     * One handler for all pages. The checks are separate ifs, and each compares the clicked view
     * with the current page's fields.
     */
    @Override
    public void onClick(View v) {
        // Try again discards both drawings and restarts at STEP_1.
        if (v == leftButton) {
            step = STEP_1;
            updateView();
        }
        if (v == rightButton) {
            // The right button advances STEP_2 to STEP_3, or submits in STEP_4. updateView keeps
            // it disabled in STEP_4 unless the drawings matched.
            if (step == STEP_2) {
                step = STEP_3;
                updateView();
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lock_scale_design_again);
            } else if (step == STEP_4) {
                // The raw pattern string is sent as psd; it is hashed only after the server
                // answers "OK".
                psd = LockPatternView.patternToString(choosePattern);
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                Map<String, String> map = new HashMap<>();
                map.put("sid", sid);
                map.put("uid", uid);
                map.put("mac", mac);
                map.put("token", token);
                map.put("type", "set");
                map.put("psd", psd);
                // Passing this sends the reply to requestSuccess under the setLockPsd path.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.setLockPsd, this);
            }
        }
        // Slides the drawing page up over the intro and starts it at STEP_1.
        if (v == btnCPSW) {
            btnCPSW.setEnabled(false);
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
            flipper.showNext();
            initCustomView_02();
        }
        if (v == btnBack) {
            onBackPressed();
        }
        /** 点击重新设置手势 */
        if (v == llChangeLock) {
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
            // On the settings page the drawing page is next in the flipper, so showNext reaches
            // it.
            initCustomView_02();
            flipper.showNext();
        }
    }

    /**
     * Toggles the lock flag back after a failed request on the settings page.
     */
    private void ButtonRestoration() {
        isLockTurnOn = !isLockTurnOn;
    }

    /**
     * 开始检测手势
     */
    @Override
    public void onPatternStart() {
        Log.d(TAG, "onPatternStart");
        // Only the drawing page reacts when a stroke begins. During the second pass, the left
        // button is disabled until the drawing is finished.
        if (viewStatus == 2) {
            if (step == STEP_1) {
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lock_scale_design);
            } else if (step == STEP_3 || step == STEP_4) {
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lock_scale_design_again);
                leftButton.setEnabled(false);
            }
        }
    }

    /**
     * 手势被清除
     */
    @Override
    public void onPatternCleared() {
        Log.d(TAG, "onPatternCleared");
    }

    /**
     * 检测到一个手势
     *
     * @param pattern 当前已选择的手势
     */
    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternCellAdded");
    }

    /**
     * 检测结束
     *
     * @param pattern 为当前选中的手势
     */
    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Log.d(TAG, "onPatternDetected");
        // On the unlock page, the drawing is hashed the same way as a saved one and compared with
        // the stored hash.
        if (viewStatus == 4) {
            String mCurPsd = LockPatternView.patternToString(pattern);
            mCurPsd = SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", mCurPsd);
            // 相等则进入
            if (mCurPsd.equals(lockPsd)) {
                // On a match, settings is initialised and added before the unlock page is removed,
                // so the flipper shows settings; the stored tries reset to 5.
                initCustomView_03();
                lockErrorCount = 5;
                UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
                flipper.addView(customView3);
                flipper.addView(customView2);
                flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_out));
                flipper.removeView(customView4);
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Starting from 5, each miss saves the new count; the fifth miss reaches 0 and
                // shows the password login.
                lockErrorCount--;
                tvLockTip.setTextColor(Color.RED);
                tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), lockErrorCount));
                Animation shakeX = AnimationUtils.loadAnimation(context, R.anim.shake_x);
                tvLockTip.startAnimation(shakeX);
                UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
                if (lockErrorCount <= 0) {
                    lockPatternView.setVisibility(View.GONE);
                    rlLoginParent.setVisibility(View.VISIBLE);
                    btn_login.setVisibility(View.VISIBLE);
                    tvLockTip.setText(R.string.lock_error_limit);
                    tvLockTip.startAnimation(shakeX);
                    // The back button is hidden, and onBackPressed also refuses while the count is
                    // at or below 0.
                    btnBack.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Drawings with fewer than 4 cells are rejected without changing step; try again stays
            // available.
            if (pattern.size() < 4) {
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lockpattern_recording_incorrect_too_short);
                Animation shakeX = AnimationUtils.loadAnimation(context, R.anim.shake_x);
                tvLockTip.startAnimation(shakeX);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                leftButton.setText(R.string.lock_try_again);
                leftButton.setEnabled(true);
                return;
            }

            // The first valid drawing is copied and the page moves to STEP_3 for the confirming
            // pass.
            if (choosePattern == null) {
                choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
                step = STEP_3;
                updateView();
                return;
            }

            Log.d(TAG, "choosePattern = " + Arrays.toString(choosePattern.toArray()));
            Log.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));
            // List.equals matches cell by cell in order, so the same cells drawn in another order
            // do not confirm.
            if (choosePattern.equals(pattern)) {
                Log.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));
                confirm = true;
            } else {
                confirm = false;
            }
            step = STEP_4;
            updateView();
        }
    }

    /**
     * 更新左右两边按钮的状态
     */
    private void updateView() {
        // Sets the buttons, tip and pattern input for the current step. STEP_1 also resets the
        // stored drawings.
        switch (step) {
            case STEP_1:
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lock_scale_design);
                choosePattern = null;
                confirm = false;
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_2:
                leftButton.setText(R.string.lock_try_again);
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
                rightButton.setTextColor(Color.WHITE);
                lockPatternView.disableInput();
                break;
            case STEP_3:
                // 第二次尝试时显示左右按钮
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // In STEP_3 OK is shown with the not-clickable background and stays disabled until
                // the second drawing matches.
                rightButton.setBackgroundResource(R.drawable.shape_btn_noclick_bg);

                // 第二次尝试时，左边按钮显示“TRY AGAIN”
                leftButton.setText(R.string.lock_try_again);
                leftButton.setEnabled(true);
                // 第二次尝试时，右边按钮显示“OK”，并且不可响应用户点击事件
                rightButton.setEnabled(false);
                rightButton.setText(R.string.ok);
                rightButton.setTextColor(Color.WHITE);
                tvLockTip.setTextColor(Color.BLACK);
                tvLockTip.setText(R.string.lock_scale_design_again);
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
                break;
            case STEP_4:
                leftButton.setText(R.string.lock_try_again);
                // A match locks input and enables OK. A mismatch shows a red shake, marks the
                // drawing wrong and keeps input open for another try.
                if (confirm) {
                    rightButton.setBackgroundResource(R.drawable.selector_pressed_btn);
                    rightButton.setText(R.string.ok);
                    rightButton.setEnabled(true);
                    rightButton.setTextColor(Color.WHITE);
                    lockPatternView.disableInput();
                } else {
                    tvLockTip.setTextColor(Color.RED);
                    tvLockTip.setText(R.string.lock_scale_not_same);
                    Animation shakeX = AnimationUtils.loadAnimation(context, R.anim.shake_x);
                    tvLockTip.startAnimation(shakeX);
                    rightButton.setText("");
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.enableInput();
                    rightButton.setText(R.string.ok);
                    rightButton.setEnabled(false);
                    rightButton.setTextColor(Color.WHITE);
                }
                leftButton.setText(R.string.lock_try_again);
                leftButton.setEnabled(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While no gesture tries remain, back only shows a toast, whatever the page.
        if (lockErrorCount <= 0) {
            Toast.makeText(context, R.string.lock_exception, Toast.LENGTH_SHORT).show();
            return;
        }
        // The intro and settings pages return the possibly updated bean with RESULT_OK.
        if (viewStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("camera", deviceInfoBean);
            setResult(RESULT_OK, getIntent().putExtras(bundle));
            finish();
        } else if (viewStatus == 2) {
            // From the drawing page, an unset lock returns to the intro; otherwise it returns to
            // settings, which sits just before it.
            if (lock.equals("-1")) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_out));
                flipper.showPrevious();
                initCustomView_01();
            } else {
                flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_out));
                flipper.showPrevious();
                initCustomView_03();
            }
        } else if (viewStatus == 3) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("camera", deviceInfoBean);
            setResult(RESULT_OK, getIntent().putExtras(bundle));
            finish();
        } else if (viewStatus == 4) {
            finish();
        }
    }

    /**
     * Loads saved accounts, moves the current user to the front with an empty password and no
     * remember flag, saves them, then opens LoginActivity and finishes.
     */
    private void logOut() {
        userInfos = getUserInfo();
        saveUserInfo();
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Names already loaded. Because this is a field, a name seen earlier is skipped on later calls
     * too.
     */
    private ArrayList<String> usernames = new ArrayList<>();
    private List<UserAccountInfoBean> userInfos = new ArrayList<>();

    /**
     * 得到当前的所存放的用户信息
     *
     * @return
     */
    private List<UserAccountInfoBean> getUserInfo() {
        // Accounts come from two places: the SpUtil value and an AES-encrypted entry in this
        // activity's private preferences. If decryption fails, the second is treated as empty.
        String userPassword_Utils = SpUtil.getShareData(PREF_USERINFO);
        String userPassword_Activity = getSharedPreferences(PREF_USERINFO, Activity.MODE_PRIVATE).getString(PREF_USERINFO, "").trim();
        if (!"".equals(userPassword_Activity)) {
            try {
                userPassword_Activity = AESEncryptor.decrypt("SECRET_KEY_PLACEHOLDER", userPassword_Activity);
            } catch (Exception e) {
                e.printStackTrace();
                userPassword_Activity = "";
            }
        }

        // Both sources are joined with a comma, for example "a/p/true" and "b/q/false" become
        // "a/p/true,b/q/false".
        if (userPassword_Utils != null && userPassword_Activity != null && !userPassword_Activity.equals("")) {
            if (!userPassword_Utils.equals("")) {
                userPassword_Utils += "," + userPassword_Activity;
            } else {
                userPassword_Utils = userPassword_Activity;
            }
        }
        List<UserAccountInfoBean> userInfos = new ArrayList<>();

        if (userPassword_Utils != "" && userPassword_Utils != null) {
            // A comma means several records. A single record is parsed only if it contains "/".
            if (userPassword_Utils.contains(",")) {
                String userstrs[] = UserAccountInfoBean.splitAccounts(userPassword_Utils);

                for (String userstr : userstrs) {
                    UserAccountInfoBean useraInfo = new UserAccountInfoBean();
                    String[] infos = UserAccountInfoBean.splitAccount(userstr);
                    // Each record needs at least three fields: name, password and remember.
                    // Boolean.parseBoolean gives false for anything but "true" in any case.
                    useraInfo.setName(infos[0]);
                    useraInfo.setPwd(infos[1]);
                    useraInfo.setRemember(Boolean.parseBoolean(infos[2]));
                    // Only the first record for a name is kept.
                    if (usernames.contains(useraInfo.getName())) {
                        continue;
                    } else {
                        usernames.add(infos[0]);
                        userInfos.add(useraInfo);
                    }

                }
            } else if (userPassword_Utils.contains("/")) {
                UserAccountInfoBean useraInfo = new UserAccountInfoBean();
                String[] infos = UserAccountInfoBean.splitAccount(userPassword_Utils);
                useraInfo.setName(infos[0]);
                useraInfo.setPwd(infos[1]);
                useraInfo.setRemember(Boolean.parseBoolean(infos[2]));
                if (!usernames.contains(useraInfo.getName())) {
                    usernames.add(infos[0]);
                    userInfos.add(useraInfo);
                }
            }
        }
        return userInfos;
    }

    /**
     * 用户信息去存放
     */
    private void saveUserInfo() {
        // Each account is written as name/password/true or false, joined by commas, through
        // SpUtil. With only user u1, the result is "u1//false".
        checkUser();
        getSharedPreferences(PREF_USERINFO, Activity.MODE_PRIVATE);
        String userpwdstr = "";
        for (UserAccountInfoBean userInfo : userInfos) {
            String userpwd = userInfo.getName() + "/" + userInfo.getPwd();
            if (userInfo.isRemember()) {
                userpwd += "/true";
            } else {
                userpwd += "/false";
            }
            if (userpwdstr == "") {
                userpwdstr = userpwd;
            } else {
                userpwdstr += "," + userpwd;
            }
        }
        SpUtil.putShareData(PREF_USERINFO, userpwdstr);
    }

    /**
     * 检查本地数据中是否有当前用户，有则移除，再把当前用户（空密码、不记住）添加到第一位
     */
    private void checkUser() {
        // If the loop finds no match, i ends at the list size and is reset to -1, so nothing is
        // removed.
        int i = -1;
        String userId = UserInfoBean.getInstance().getUserID().trim();
        for (i = 0; i < userInfos.size(); i++) {
            if (userInfos.get(i).getName().equals(userId)) {
                String pwd = userInfos.get(i).getPwd();
                break;
            }
        }
        if (i >= userInfos.size()) {
            i = -1;
        }

        if (i >= 0) {
            Log.i("LockSetupActivity", "移除" + i);
            userInfos.remove(i);
        }
        UserAccountInfoBean userInfo = new UserAccountInfoBean();
        userInfo.setName(userId);
        userInfo.setPwd("");
        userInfo.setRemember(false);
        // The current user always ends up at index 0.
        userInfos.add(0, userInfo);

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Handles replies by path. Both paths close the progress dialog first.
     */
    @Override
    public void requestSuccess(String path, String status, String response, Object bean) {
        CustomProgress.closeprogress();
        if (path.equals(HttpConstants.Paths.setLockPsd)) {
            // Needs exactly "OK"; the clear-lock check also accepts other cases and surrounding
            // spaces.
            if (response.equals("OK")) {
                // The raw pattern is hashed the same way as the unlock page hashes a drawing, so
                // the bean's new hash matches later unlocks.
                psd = SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", psd);
                isSetupSuccess = true;
                lock = "1";
                lockPsdSuccess = psd;
                flipper.removeAllViews();
                flipper.addView(customView3);
                flipper.addView(customView2);
                initCustomView_03();
                deviceInfoBean.setLockPsd(psd);
                deviceInfoBean.setLock(lock);
                // viewStatus is 3 after initCustomView_03, so this returns the updated bean and
                // finishes.
                onBackPressed();
            }
        } else if (path.equals(HttpConstants.Paths.setLock)) {
            if (response.equals("OK")) {
                // The lock state follows the checkbox as it is now, not isLockTurnOn.
                if (tvLockSwitch.isChecked()) {
                    llChangeLock.setVisibility(View.VISIBLE);
                    lock = "1";
                } else {
                    llChangeLock.setVisibility(View.GONE);
                    lock = "0";
                }
                deviceInfoBean.setLock(lock);
            } else {
                // On a reply other than "OK", the listener is removed and page 3 is rebuilt from
                // the unchanged lock, so the checkbox reverts without sending another request.
                tvLockSwitch.setOnCheckedChangeListener(null);
                initCustomView_03();
            }
        }
        // An "ERROR" reply on either path also shows the request-error toast.
        if (response.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
        }
    }

    @Override
    public void requestFail(String path, String errorMsg, int errorCode, String msg) {
        CustomProgress.closeprogress();
        // A failed setLock reverts the checkbox the same way. A failed setLockPsd only closes the
        // progress dialog.
        if (path.equals(HttpConstants.Paths.setLock)) {
            tvLockSwitch.setOnCheckedChangeListener(null);
            initCustomView_03();
        }
    }

    /**
     * 是否需要进行事件总线注册,return false
     *
     * @return
     */
    @Override
    protected boolean needsBindEventBus() {
        // No event bus registration, so hasEventComming receives no events.
        return false;
    }

    /**
     * 事件总线分发过来的时间响应方法
     *
     * @param eventCenter
     */
    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

}
