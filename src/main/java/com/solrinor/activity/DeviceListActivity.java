/*
 * Shows the signed-in user's cameras as a scrollable list or thumbnail grid inside a parent
 * activity, whose context is used for dialogs, toasts, resources and finishing. onCreate reads the
 * launching Bundle, installs the user and server beans, copies detection endpoints into
 * CheckNatType, registers receivers, sets up push, and may start background loads. fillDeviceMaps
 * turns each DeviceInfoBean into a string-keyed row map that DeviceAdapter draws;
 * openControlActivity, openDeviceInfo, showTimeSelectDialog and onActivityResult read and patch
 * those maps by the same keys. deviceList and deviceData are addressed by the same index, so both
 * must be edited together. context, deviceData, listView, adapter and several flags are static and
 * outlive a single instance.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.activity.base.PullToRefreshView;
import com.solrinor.activity.camera.BindDeviceNewActivity;
import com.solrinor.activity.camera.ConnectSolrinorActivity;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.NoticeBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.SysNoticeInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.log.Log;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.AppConfig;
import com.solrinor.util.NetworkChangeReceiver;
import com.solrinor.util.ScreenUtil;
import com.solrinor.utils.CheckNatType;
import com.solrinor.utils.NativeDeviceImageLoader;
import com.solrinor.widgets.WheelView.WheelMain;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * 设备列表Activity
 */
public class DeviceListActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    final static String logTag = DeviceListActivity.class.getSimpleName();

    /**
     * Holds the parent activity, set from getParent() in onCreate and again in onResume; the
     * activity must run embedded in a parent, because getParent() is null otherwise and onCreate
     * dereferences it at once.
     */
    static Context context;
    /**
     * Row maps built by fillDeviceMaps; row i describes deviceList element i, and loadDeviceList
     * hands this same list object to the adapter, so removals through the adapter show here too.
     */
    static List<Map<String, Object>> deviceData;
    static ListView listView;
    /**
     * Rebuilt by each loadDeviceList call with the layout that matches isListMode; it is attached
     * to listView separately by setupListView or by the mode switches.
     */
    public static DeviceAdapter adapter;
    /**
     * Stays null until showListView runs, so showNetworkError and hideNetworkError do nothing
     * before then; showAddDeviceView does not rebind it.
     */
    private static LinearLayout headLayout;  // 无网络提示行
    static LoadingDialog loadingDialog;

    /**
     * The first back press sets this; while it stays true, the next press finishes the parent.
     * Being static, it survives recreation of this activity.
     */
    static boolean exitPressed = false;
    static boolean networkErrorShown = false;
    public static boolean publicMode = false;

    //包名
    private final static String packageName = "com.solrinor.activity";
    //文件存储
    private static final String prefsName = AppConfig.SETTINGS_PREFS_NAME;
    /**
     * MODE_PRIVATE is 0 and MODE_MULTI_PROCESS is 4, so the sum is 4; adding works only because
     * the two flags share no bits.
     */
    private static int prefsMode = Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS;

    private View leftTitleLayout, rightTitleLayout;
    ImageButton rightButton;

    /**
     * savedItemIndex and savedItemTop hold the first visible adapter position and the pixel offset
     * of its top edge, as setSelectionFromTop expects; every full reload resets both to 0 so the
     * list reopens at the top.
     */
    int savedItemIndex;
    int savedItemTop;
    /**
     * Set back to 1 before each full reload; onFooterRefresh starts a load without resetting it.
     */
    int pageIndex = 1;
    /**
     * onHeaderRefresh starts a reload only while this is false, so a pull during a load is
     * ignored.
     */
    boolean loading = false;
    /**
     * Reset to 0 whenever the layout mode changes.
     */
    int pageOffset = 0;
    private View addDeviceButton;
    TextView buyDeviceText;
    private BufferedReader reader;

    /**
     * Taken from the user bean in onCreate after any bean from the extras is installed; edits and
     * deletions are written back with setDeviceInfoBeanList.
     */
    List<DeviceInfoBean> deviceList;
    /**
     * Read only by refreshOfflineList, which does nothing while it is null or empty.
     */
    List<DeviceInfoBean> offlineDeviceList;
    List<NoticeBean> noticeList;
    UserInfoBean userInfo;

    /**
     * startRefreshTimer pairs this timer with a new RefreshTask; the task runs on the timer's own
     * thread, not the UI thread.
     */
    private Timer refreshTimer;
    private RefreshTask refreshTask;

    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    private boolean isOffLine = false;

    /**
     * -1 means no row is selected.
     */
    public int selectedIndex = -1;
    /**
     * true draws rows with activity_device_list, false with activity_device_list_thumbnails;
     * getView also reads it to decide how to hide the buttons of public devices.
     */
    private boolean isListMode = true;

    // 列表显示模式
    private final int listModeValue = 1;
    /**
     * listModeValue (1) and thumbModeValue (2) are the values saveListMode stores;
     * getSavedListMode returns -1 when neither has been saved.
     */
    private final int thumbModeValue = 2;

    /**
     * Each runnable is given this activity; loadDataTask and loginRefreshTask are started on new
     * Threads, so they run off the main thread.
     */
    Runnable idleTask = new IdleRunnable(this);
    Runnable loadDataTask = new LoadDataRunnable(this);
    Runnable updateTask = new UpdateRunnable(this);
    Runnable loginRefreshTask = new LoginRefreshRunnable(this);

    /**
     * Message codes sent from this class: 0 at the end of onCreate, 7 two seconds after a first
     * back press, 19 to time showAlert, R.id.AUTO_REFRESH after closing offline mode and
     * BACKVIDEOlIST_DATAERROR for bad recording data.
     */
    Handler handler = new MessageHandler(this);

    // 已读系统消息的存储键
    private String noticeKey = "sys_message_notice" + UserInfoBean.getInstance().getUserID();
    // 列表显示模式的存储键
    private String listModeKey = "list_mode" + UserInfoBean.getInstance().getUserID();

    String resultText;

    /**
     * Order matters here: the parent context must be set before the status strings are loaded, and
     * the user bean from the extras must be installed before deviceList and noticeList are read
     * from it. getIntent().getExtras() must be non-null because data is used without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate()方法");

        context = getParent();// 设定当前的上下文
        offlineText = context.getResources().getString(R.string.normal_offline);
        onlineText = context.getResources().getString(R.string.normal_online);
        devOfflineText = context.getResources().getString(R.string.normal_dev_offline);
        // The parent, not this activity, is the one pushed onto ActivityStack.
        ActivityStack.getInstance().finishActivities(0);
        ActivityStack.getInstance().addActivity((Activity) context);//activity 放入栈内

        // 显示集合内容View
        setContentView(R.layout.listview);

        // 获取上个Activity传过来的旧属性值
        Bundle data = getIntent().getExtras();

        // 设置userInfo
        UserInfoBean tempUserInfo = (UserInfoBean) data
                .getSerializable("userInfoBean");
        // Every entry here clears the public-account flag before the bean from the extras is
        // applied.
        AppConfig.isPublicAccount = false;
        // The singleton is only replaced when the extras carry a bean; otherwise the current one
        // is kept.
        if (tempUserInfo != null) {
            UserInfoBean.setUserInfoBean(tempUserInfo);
        }
        // getInt returns 0 for a missing key, so a launch without a saved position restores to the
        // top.
        savedItemIndex = data.getInt("itemIndex");
        savedItemTop = data.getInt("itemTop");
        userInfo = UserInfoBean.getInstance();
        // A null SSID is stored as a single space, as getWifiSsid returns.
        userInfo.setCurrentWifiName(getWifiSsid());

        // 设置设备列表和消息列表
        deviceList = userInfo.getDeviceInfoBeanList();
        noticeList = userInfo.getNoticeBeanList();

        // When the extras carry a server bean, it becomes the singleton, its first and second
        // detection addresses and ports are copied into the static CheckNatType fields, and its
        // default relay IP and TCP and UDP ports go to the user bean.
        ServerInfoBean tempServerInfoBean = (ServerInfoBean) data.getSerializable("serverInfoBean");
        if (tempServerInfoBean != null) {
            ServerInfoBean.setServerInfoBean(tempServerInfoBean);
            if (tempServerInfoBean != null) {
                Log.d(logTag, (Object) ("检测IP地址:" + tempServerInfoBean.getFirstDetectionIP()));
                CheckNatType.firstIP = tempServerInfoBean.getFirstDetectionIP();
                CheckNatType.firstTcpPort = tempServerInfoBean.getFirstDetectionPortTcp();
                CheckNatType.firstUdpPort = tempServerInfoBean.getFirstDetectionPortUdp();
                CheckNatType.secondIP = tempServerInfoBean.getSecondDetectionIP();
                CheckNatType.secondUdpPort = tempServerInfoBean.getSecondDetectionPortUdp();
                userInfo.setZZ_server_ip(tempServerInfoBean.getDefTranIP());
                userInfo.setZZ_server_tcp_port(tempServerInfoBean.getDefTranPortTcp());
                userInfo.setZZ_server_udp_port(tempServerInfoBean.getDefTranPortUdp());
            }
        }

        // 获取Q2设备是否离线
        isOffLine = data.getBoolean("isOffLine");
        // A non-null value here makes fillDeviceMaps write it as every device's ledStatus.
        overrideLedStatus = data.getString("ledStatus");

        // 添加设备后刷新列表
        String flag = data.getString("addDevice");
        // Only the presence of "addDevice" matters, not its value: the list reloads from page 1 at
        // the top on a worker thread.
        if (flag != null) {
            savedItemIndex = 0;
            savedItemTop = 0;
            pageIndex = 1;
            new Thread(loadDataTask).start();
        }

        // The versionName comes from the parent's package; "???" is used when the lookup throws
        // NameNotFoundException.
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "???";
        }

        UmengUpdateAgent.update(context);

        // One receiver object is registered under three filters here and removed once in
        // onDestroy.
        registerNetworkReceivers();

        // 友盟
        PushAgent.getInstance(context).onAppStart();
        // The push agent is enabled only when it reports itself disabled, so a repeat onCreate
        // does not re-enable it.
        pushAgent = PushAgent.getInstance(context);
        if (!pushAgent.isEnabled()) {
            pushAgent.enable();
        }

        // 第一次登陆更新设备列表
        String login = data.getString("login");
        // Like "addDevice", only the presence of "login" counts; the loading dialog is shown on
        // the main thread before loginRefreshTask starts on its own thread.
        if (login != null) {
            showLoadingDialog(getResources().getString(
                    R.string.dev_list_update_data));
            new Thread(loginRefreshTask).start();
        }

        handler.sendEmptyMessage(0);

        //消息静音期15秒内不再重复提醒
        PushAgent.getInstance(context).setMuteDurationSeconds(15);
        PushAgent.getInstance(context).setMergeNotificaiton(false);

        //免打扰设置
        String notDisturb1 = readPreference(AppConfig.noDisturbKey);
        // readPreference returns "" for a missing key, so only the exact string "true" sets quiet
        // hours from 23:00 to 7:00; any other value sets the window from 1:01 to 1:02.
        if (notDisturb1.equals("true")) {
            //示例1:这个例子指的是, 如果当前时间是晚上11点点到隔天的7点, 不会弹出通知信息
            PushAgent.getInstance(context).setNoDisturbMode(23, 0, 7, 0);
        } else {
            // 示例1:这个例子指的是, 没有静止时间
            PushAgent.getInstance(context).setNoDisturbMode(1, 1, 1, 2);
        }
    }

    /**
     * The alert views are looked up again by both showAddDeviceView and showListView, because each
     * setContentView replaces the view tree; showAlert needs one of them to have run first.
     */
    LinearLayout alertLayout;
    private TextView alertText;
    ImageView alertImage;
    ProgressBar alertProgress, refreshProgress;

    //----------------添加设备----------------
    final void showAddDeviceView() {
        setContentView(R.layout.home_add_devcie);
        alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
        alertText = (TextView) findViewById(R.id.tvAlert);
        alertImage = (ImageView) findViewById(R.id.imageAlert);
        alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);

        rightButton = (ImageButton) findViewById(R.id.title_btn_right);
        rightTitleLayout = findViewById(R.id.title_btn_right_ll);
        rightButton.setOnClickListener(new TitleRightButtonListener(this));
        rightTitleLayout.setOnClickListener(new TitleRightLayoutListener(this));

        refreshProgress = (ProgressBar) findViewById(R.id.pro_refresh);
        leftTitleLayout = findViewById(R.id.title_btn_left_ll);
        leftTitleLayout.setOnClickListener(new TitleLeftListener(this));
        addDeviceButton = findViewById(R.id.home_add_device_btn);
        // The add-device and buy-device views only exist in this layout, so their listeners are
        // attached only here.
        addDeviceButton.setOnClickListener(new AddDeviceButtonListener(this));
        buyDeviceText = (TextView) findViewById(R.id.home_buy_device_tv);
        buyDeviceText.setOnClickListener(new BuyDeviceClickListener(this));
    }

    PullToRefreshView pullRefreshView;

    //    设备列表显示Layout
    final void showListView() {
        setContentView(R.layout.listview);
        alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
        alertText = (TextView) findViewById(R.id.tvAlert);
        alertImage = (ImageView) findViewById(R.id.imageAlert);
        alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);
        refreshProgress = (ProgressBar) findViewById(R.id.pro_refresh);

        pullRefreshView = (PullToRefreshView) findViewById(R.id.refresh_root);
        // This activity serves as both the pull-down and the pull-up listener of the refresh view.
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        
        rightButton = (ImageButton) findViewById(R.id.title_btn_right);
        rightTitleLayout = findViewById(R.id.title_btn_right_ll);
        rightTitleLayout.setOnClickListener(new RightLayoutClickListener(this));
        rightButton.setOnClickListener(new RightButtonClickListener(this));
        leftTitleLayout = findViewById(R.id.title_btn_left_ll);
        leftTitleLayout.setOnClickListener(new LeftLayoutClickListener(this));
        headLayout = (LinearLayout) findViewById(R.id.headLL);
        headLayout.setOnClickListener(new HeadLayoutClickListener(this));
    }

    /**
     * Needs listView and adapter from loadDeviceList. setAdapter is called again after the layout
     * changes so the ListView drops recycled rows inflated with the old layout, whose ViewHolder
     * tags would not match.
     */
    final void switchToThumbnails() {
        pageOffset = 0;
        isListMode = false;
        rightButton.setImageDrawable(getResources().getDrawable(
                R.mipmap.home_device_list_large));
        adapter.setLayoutMode(R.layout.activity_device_list_thumbnails);
        // The choice is persisted per user under listModeKey.
        saveListMode(thumbModeValue);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the layout and keeps the scroll position: the position is read before setAdapter,
     * which resets the list to the top, and restored after it.
     */
    final void toggleListMode() {
        isListMode = !isListMode;
        pageOffset = 0;
        savedItemIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        // getChildAt(0) is null when no rows are on screen, so the offset falls back to 0.
        savedItemTop = (v == null) ? 0 : v.getTop();
        if (isListMode == true) {// 返回列表视图
            rightButton.setImageDrawable(getResources().getDrawable(
                    R.mipmap.home_device_list_thumbnails));
            adapter.setLayoutMode(R.layout.activity_device_list);
            saveListMode(listModeValue);
        } else {
            rightButton.setImageDrawable(getResources().getDrawable(
                    R.mipmap.home_device_list_large));
            adapter.setLayoutMode(R.layout.activity_device_list_thumbnails);
            saveListMode(thumbModeValue);
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // 列表保持在原来位置上
        try {
            listView.setSelectionFromTop(savedItemIndex, savedItemTop);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ConfirmDialog confirmDialog;

    /**
     * The dialog cannot be dismissed with back and answers through ConfirmDialogCallback; it is
     * not shown while this activity is finishing, since a dialog cannot attach to a window that is
     * going away.
     */
    final void showConfirmDialog(Context context, String title, String contentStr, String cancelStr, String okStr) {
        confirmDialog = new ConfirmDialog(context, R.style.MyDialog, title,
                contentStr, cancelStr, okStr, new ConfirmDialogCallback(this));
        confirmDialog.setCancelable(false);
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * showProgress 0 shows the spinner and ignores imageId; any other value shows imageId. A time
     * of -1 keeps the alert up; otherwise message 19 is sent after time ms, e.g. showAlert(msg,
     * id, 3000, 1) shows the image and queues 19 three seconds later. Earlier pending 19 messages
     * are removed first so an old countdown cannot cut a new alert short.
     */
    final void showAlert(String message, int imageId, long time, int showProgress) {
        handler.removeMessages(19);
        if (showProgress == 0) {
            alertImage.setVisibility(View.GONE);
            alertProgress.setVisibility(View.VISIBLE);
        } else {
            alertImage.setVisibility(View.VISIBLE);
            alertProgress.setVisibility(View.GONE);
            alertImage.setImageResource(imageId);
        }
        alertText.setText(message);
        alertLayout.setVisibility(View.VISIBLE);
        if (time != -1) {
            handler.sendEmptyMessageDelayed(19, time);
        }
    }

    // 设置文本框的值
    public void delayedSetText(EditText t, String value) {
        // The task runs 300 ms later on a fresh Timer thread, carrying the field and value to
        // DelayedTextTask.
        new Timer().schedule(new DelayedTextTask(this, t, value), 300L);
    }

    // 显示没有网络
    public void showNetworkError() {
        // The flag and the toast are only set when the head row exists, so before showListView no
        // network state is recorded.
        if (headLayout != null) {
            networkErrorShown = true;
            headLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.dev_list_network_no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    // 隐藏没有网络提示
    public void hideNetworkError() {
        if (headLayout != null) {
            headLayout.setVisibility(View.GONE);
            networkErrorShown = false;
        }
    }

    // 注册网络变化过滤器
    private void registerNetworkReceivers() {
        // 网络
        IntentFilter networkFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        // 系统配置改变
        IntentFilter configFilter = new IntentFilter(
                Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(networkReceiver, configFilter);

        // 语言改变
        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(networkReceiver, localeFilter);
    }

    // 反注册网络变化过滤器
    private void unregisterNetworkReceivers() {
        unregisterReceiver(networkReceiver);
    }

    // 获取当前连接的WiFi的SSID
    private String getWifiSsid() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Returns the SSID exactly as WifiInfo reports it, or a single space when it is null.
        return ssid == null ? " " : ssid;
    }

    /**
     * 设备列表瀑布视图控件设置数据源、监听器
     */
    final void setupListView() {
        int count = deviceList.size();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DeviceItemClickListener(this));
    }

    /**
     * Set in onCreate from the "ledStatus" extra; fillDeviceMaps uses it instead of each device's
     * own LED status whenever it is non-null.
     */
    private String overrideLedStatus = null;
    String unusedText = null;
    String timeData = null;

    String appVersion;

    // 点击添加设备控制事件
    public void onAddDeviceClick() {
        // 热点名称判断
        String netName = AppConfig.getWifiName(context);
        if (netName.equals("solrinor_Network")) {
            startBindDevice();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ConnectSolrinorActivity.class);
            startActivity(intent);
        }
        AppConfig.isPublicAccount = false;
    }

    /**
     * 开始绑定设备
     */
    private void startBindDevice() {
        ActivityStack.getInstance().finishActivities(0);
        String provingNumber = generateRandomString(6);
        UserInfoBean userInfoBean = UserInfoBean.getInstance();

        Intent intent = new Intent();
        intent.setClass(context, BindDeviceNewActivity.class);

        Bundle data = new Bundle();// 创建包裹
        data.putString("type", "q2");
        intent.putExtras(data);

        userInfoBean.setNetName("solrinor_Network");
        userInfoBean.setNetPassWord("<WIFI_PASSWORD>");
        userInfoBean.setNetType("private");
        userInfoBean.setNickName("HOMECAM");
        userInfoBean.setProvingNumber(provingNumber);

        startActivity(intent);
    }

    /**
     * 生成由小写字母和数字组成的随机验证码
     */
    private String generateRandomString(int n) {
        Random rand = new SecureRandom();
        // 生成n位随机数
        String str = "";
        for (int i = 0; i < n; i++) {
            String charOrNum = (rand.nextInt(2) % 2 == 0) ? "char" : "num"; // 输出字母还是数字
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 小写字母
                int choice = 97;
                str += (char) (choice + rand.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                str += String.valueOf(rand.nextInt(10));
            }
        }
        return str;
    }

    /**
     * Each call makes a new dialog and overwrites the static loadingDialog, so only the latest one
     * can be reached through it; visible goes straight to setProgressMode.
     */
    private void showProgressDialog(String text, int visible) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setProgressMode(visible);
        loadingDialog.setMessage(text);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    /**
     * Same as showProgressDialog with progress mode 0; the loading dialog can be cancelled with
     * back but not by touching outside it.
     */
    private void showLoadingDialog(String text) {
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setProgressMode(0);
        loadingDialog.setMessage(text);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    /**
     * 打开视频播放Activity
     */
    void openControlActivity(Map<String, ?> m, int position) {
        if (deviceList != null) {
            savedItemIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            savedItemTop = (v == null) ? 0 : v.getTop();

            Intent intent = new Intent();
            intent.setClass(this, ControlActivity.class);
            String devVer = (String) m.get("devVer");

            String lock = (String) m.get("lock");
            String lockPsd = (String) m.get("lockPsd");
            String publicStatus = (String) m.get("publicStatus");

            userInfo.setVersion(devVer);
            Bundle bundle = new Bundle();

            // The current notice list is stored on the bean before the launch.
            UserInfoBean.getInstance().setNoticeBeanList(noticeList);

            bundle.putString("serverIp", AppConfig.serverIp);
            bundle.putBoolean("isPublicAccount", AppConfig.isPublicAccount);
            bundle.putBoolean("isLogin", true);
            bundle.putInt("position", position);
            bundle.putInt("itemIndex", savedItemIndex);
            bundle.putInt("itemTop", savedItemTop);
            bundle.putBoolean("isNewNotice", AppConfig.isNewNotice);

            bundle.putString("lock", lock);
            bundle.putString("lockPsd", lockPsd);
            bundle.putString("publicStatus", publicStatus);
            bundle.putString("type", (String) m.get("type"));
            // The row's "seriaNumber" entry is sent under the key "sid".
            bundle.putString("sid", (String) m.get("seriaNumber"));
            bundle.putString("name", (String) m.get("deviceName"));
            // position indexes deviceList here while m comes from deviceData, so both lists must
            // hold the same device at the same index.
            bundle.putSerializable("camera", deviceList.get(position));

            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 打开设备信息Activity
     */
    void openDeviceInfo(Map<String, ?> m, int position) {
        Log.d(logTag, (Object) ("position_VINE->" + position));
        String seriaNumber = (String) m.get("seriaNumber");
        String deviceName = (String) m.get("deviceName");
        // fillDeviceMaps always stores "devRemark", either prefixed or "", and the prefix is
        // stripped so the info screen gets the raw text, e.g. "备注：hall" becomes "hall".
        String devRemark = m.get("devRemark").toString();
        devRemark = devRemark.replace("备注：", "");
        String version = (String) m.get("devVer");
        String ledStatus = (String) m.get("ledStatus");
        String soundLeadStatus = (String) m.get("soundLeadStatus");
        String alarmStatus = (String) m.get("alarmStatus");
        String alarmSoundStatus = (String) m.get("alarmSoundStatus");
        String alarmStartTime = (String) m.get("alarmStartTime");
        String alarmEndTime = (String) m.get("alarmEndTime");
        String deviceStatus = (String) m.get("deviceStatus");
        String innerIP = (String) m.get("innerIP");
        String mac = (String) m.get("mac");
        String lock = (String) m.get("lock");
        String lockPsd = (String) m.get("lockPsd");
        String init = (String) m.get("init");
        String type = (String) m.get("type");
        String showAlarm = (String) m.get("showAlarm");
        String showOffLineModel = (String) m.get("showOffLineModel");
        String offlineModelStatus = (String) m.get("offlineModelStatus");
        String definition = (String) m.get("definition");

        String sdcardStatus = (String) m.get("sdcardStatus");
        String sdcardTotal = (String) m.get("sdcardTotal");
        String sdcardAvailable = (String) m.get("sdcardAvailable");
        String storeStatus = (String) m.get("storeStatus");
        String showLocalStore = (String) m.get("showLocalStore");
        // The device's sid and name are also set on the shared user bean.
        UserInfoBean.getInstance().setDevSid(seriaNumber);
        UserInfoBean.getInstance().setDevName(deviceName);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("sid", seriaNumber);
        bundle.putString("name", deviceName);
        bundle.putString("remark", devRemark);
        bundle.putString("ver", version);
        bundle.putString("status", deviceStatus);
        bundle.putString("ledStatus", ledStatus);
        bundle.putString("soundLeadStatus", soundLeadStatus);
        bundle.putString("alarmStatus", alarmStatus);
        bundle.putString("alarmSoundStatus", alarmSoundStatus);
        bundle.putString("alarmStartTime", alarmStartTime);
        bundle.putString("alarmEndTime", alarmEndTime);
        bundle.putString("innerIP", innerIP);
        bundle.putString("mac", mac);
        bundle.putInt("item", position);
        //putSerializable可以用于传递javaBean
        bundle.putSerializable("userInfoBean", UserInfoBean.getInstance());

        bundle.putString("lock", lock);
        bundle.putString("lockPsd", lockPsd);
        bundle.putString("init", init);
        bundle.putString("type", type);
        bundle.putString("showAlarm", showAlarm);
        bundle.putString("showOffLineModel", showOffLineModel);
        bundle.putString("offlineModelStatus", offlineModelStatus);
        bundle.putString("definition", definition);
        bundle.putString("sdcardStatus", sdcardStatus);
        bundle.putString("sdcardTotal", sdcardTotal);
        bundle.putString("sdcardAvailable", sdcardAvailable);
        bundle.putString("storeStatus", storeStatus);
        bundle.putString("showLocalStore", showLocalStore);
        intent.putExtras(bundle);
        intent.setClass(context, DeviceInfoActivity_2.class);

        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * [0-9]* also matches the empty string, so "" is reported as numeric; showTimeSelectDialog
     * adds a length check of at least 10.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    WheelMain timePicker;

    String mPermission = null;

    // 显示时间选择对话框
    void showTimeSelectDialog(int position) {
        if (timeData == null || timeData.equals("")) {
            // A null or empty timeData sends the data-error message instead of opening the dialog.
            handler.sendEmptyMessage(com.solrinor.activity.R.id.BACKVIDEOlIST_DATAERROR);
        } else {
            String[] isNumList = timeData.split(";");
            String isNum = isNumList[0].replace(",", "");
            // The first entry with commas removed must be all digits and at least 10 characters
            // long, i.e. a full date field plus at least one two-digit hour.
            if (isNumeric(isNum) && isNum.length() >= 10) {
                // 年列表
                List<String> vYearList = new ArrayList<String>();
                ArrayList<String> vDuplicateList = new ArrayList<String>();
                List<String> vMonthList = new ArrayList<String>();
                List<String> vDayList = new ArrayList<String>();
                ArrayList<String> m = new ArrayList<String>();
                List<String> hourList = new ArrayList<String>();

                // The row map at position supplies sid, name and version for the user bean, and is
                // passed on to TimeConfirmListener.
                Map<String, Object> deviceMap = deviceData.get(position);
                String devVer = (String) deviceMap.get("devVer");
                String seriaNumber = (String) deviceMap.get("seriaNumber");
                String devModel = (String) deviceMap.get("deviceName");
                UserInfoBean.getInstance().setNoticeBeanList(noticeList);
                UserInfoBean.getInstance().setDevSid(seriaNumber);
                UserInfoBean.getInstance().setDevName(devModel);
                UserInfoBean.getInstance().setVersion(devVer);
                for (int i = 0; i < isNumList.length; i++) {
                    String yearTimeStr = isNumList[i].split(",")[0];
                    vYearList.add(yearTimeStr.substring(0, 4));
                }
                // 按照年份查找月份列表
                List<String> vTempList = new ArrayList<String>();
                String[] videoTimeList1 = timeData.split(";");
                for (int i = 0; i < videoTimeList1.length; i++) {
                    String yearTimeStr = videoTimeList1[i].split(",")[0];
                    String mYearStr = yearTimeStr.substring(0, 4);
                    // vYearList still holds one year per entry in input order, so get(0) is the
                    // first entry's year.
                    if (vYearList.get(0).equals(mYearStr)) {
                        vTempList.add(videoTimeList1[i].split(",")[0].substring(
                                4, 6));
                    }
                }
                // list去除重复项
                removeDuplicates(vTempList);
                vMonthList = vTempList;
                Log.d(logTag, (Object) ("VMonthList-->" + vMonthList));
                // 按照月份查找天列表
                List<String> vTempList2 = new ArrayList<String>();
                String[] videoTimeList2 = timeData.split(";");
                for (int i = 0; i < videoTimeList2.length; i++) {
                    String yearTimeStr = videoTimeList2[i].split(",")[0];
                    String mYearStr = yearTimeStr.substring(0, 4);

                    String mMonthTimeStr = yearTimeStr.substring(4, 6);

                    // The day list is neither deduplicated nor sorted, so the default day is the
                    // first matching entry's day.
                    if (vYearList.get(0).equals(mYearStr)
                            && vMonthList.get(0).equals(mMonthTimeStr)) {
                        vTempList2.add(videoTimeList2[i].split(",")[0].substring(
                                6, 8));
                    }
                }
                vDayList = vTempList2;
                Log.d(logTag, (Object) ("vDayList-->" + vDayList));
                // 初始化默认小时列表
                String TYear = vYearList.get(0), TMonth = vMonthList.get(0), TDay = vDayList
                        .get(0);

                // 获取小时列表
                String[] setTimeSplit;
                List<String> videoTempList3 = new ArrayList<String>();
                String[] getVideoTime3 = timeData.split(";");
                String getVideoTime = TYear + TMonth + TDay;
                for (int v3 = 0; v3 < getVideoTime3.length; v3++) {
                    setTimeSplit = getVideoTime3[v3].split(",");
                    // Every entry whose date field matches the default date adds its hours, so two
                    // entries for the same day merge their hours.
                    if (setTimeSplit[0].equals(getVideoTime))
                    //当时间等于设置好的时间时 取出数组里的小时列表
                    {
                        for (int j = 1; j < setTimeSplit.length; j++) {
                            videoTempList3.add(setTimeSplit[j]);
                        }
                    }
                }
                hourList = videoTempList3;
                Log.d(logTag, (Object) ("vHourList-->" + hourList));

                Collections.sort(m);
                // 去重
                removeDuplicates(vYearList);
                removeDuplicates(vDuplicateList);
                LayoutInflater inflater = LayoutInflater.from(this);

                View timepickerview = inflater.inflate(
                        R.layout.time_picker, null);

                // The wheels get the four lists, the screen height in pixels and the full timeData
                // string.
                timePicker = new WheelMain(timepickerview, true);
                timePicker.setYearList(vYearList);
                timePicker.setMonthList(vMonthList);
                timePicker.setDayList(vDayList);
                timePicker.setHourList(hourList);

                timePicker.screenheight = getResources().getDisplayMetrics().heightPixels;
                Calendar calendar = Calendar.getInstance();
                int initYear = calendar.get(Calendar.YEAR);
                int initMonth = calendar.get(Calendar.MONTH) + 1;
                int initDay = calendar.get(Calendar.DAY_OF_MONTH);
                int initHour = calendar.get(Calendar.HOUR_OF_DAY);
                int initMinute = calendar.get(Calendar.MINUTE);

                timePicker.initDateTimePicker(timeData, 0, 0, 0, 0,
                        0);

                // Confirm hands the row map and position to TimeConfirmListener; cancel goes to
                // TimeCancelListener.
                new AlertDialog.Builder(this).setTitle(R.string.dev_list_video_select_time)
                        .setView(timepickerview)
                        .setPositiveButton(R.string.dialgo_enter,
                                new TimeConfirmListener(this, deviceMap, position))
                        .setNegativeButton(R.string.normal_cancel,
                                new TimeCancelListener(this)).show();

            } else {
                handler.sendEmptyMessage(com.solrinor.activity.R.id.BACKVIDEOlIST_DATAERROR);
            }
        }

    }

    /**
     * 判断是否需要提示新的系统通知
     */
    private boolean hasUnreadNotice(String permissionValue) {
        boolean flag = false;
        List<SysNoticeInfo> isReadList = new ArrayList<SysNoticeInfo>();
        String[] getNoticePermission = permissionValue.split(",");
        isReadList = loadReadNotices();
        boolean shouldHintNewNotice = false;
        List<String> haveReadIdList = new ArrayList<String>();
        List<String> noticeIdList = new ArrayList<String>();
        if (isReadList.size() != 0) {
            for (int i = 0; i < isReadList.size(); i++) {
                if (isReadList.get(i).isRead()) {
                    haveReadIdList.add(isReadList.get(i).getId());
                }
            }
            for (int j = 0; j < getNoticePermission.length; j++) {
                noticeIdList.add(getNoticePermission[j]);
            }
            flag = coversAll(haveReadIdList, noticeIdList);

            if (flag == true) {
                shouldHintNewNotice = false;
            } else {
                shouldHintNewNotice = true;
            }

        } else {
            shouldHintNewNotice = true;
        }
        return shouldHintNewNotice;
    }

    // list1比list2长，或两者排序后完全相同时返回true
    private <T extends Comparable<T>> boolean coversAll(List<T> list1,
                                                        List<T> list2) {
        boolean result = false;
        if (list1.size() > list2.size()) {
            result = true;
        } else {
            if (list1.size() == list2.size()) {
                Collections.sort(list1);
                Collections.sort(list2);
                for (int i = 0; i < list1.size(); i++) {
                    if (!list1.get(i).equals(list2.get(i))) {
                        return result;
                    }
                }
                return true;
            }
        }
        return result;
    }

    //取出文件中已读消息列表
    private List<SysNoticeInfo> loadReadNotices() {
        String msg = getSharedPreferences(noticeKey, 0).getString(noticeKey, "")
                .trim();
        List<SysNoticeInfo> msgList = new ArrayList<SysNoticeInfo>();
        SysNoticeInfo notice;
        if ((msg == "") || (msg == null)) {
            return msgList;
        }
        if (msg.contains(",")) {
            String[] infoMsg = msg.split(",");
            for (String temp : infoMsg) {
                notice = new SysNoticeInfo();
                String[] message = temp.split("/");
                notice.id = message[0];
                notice.isRead = Boolean.parseBoolean(message[1]);
                msgList.add(notice);
            }
            return msgList;
        } else {
            if (msg.contains("/")) {
                notice = new SysNoticeInfo();
                String[] message = msg.split("/");
                notice.id = message[0];
                notice.isRead = Boolean.parseBoolean(message[1]);
                msgList.add(notice);
                return msgList;
            } else {
                return msgList;
            }
        }
    }

    // 删除列表重复数据
    public void removeDuplicates(List<String> vYearList) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (String elem : vYearList) {
            if (set.add(elem)) {
                newList.add(elem);
            }
        }
        vYearList.clear();
        vYearList.addAll(newList);
        Collections.sort(vYearList);
    }

    /**
     * Loaded in onCreate from string resources; fillDeviceMaps uses offlineText and onlineText as
     * each row's "deviceStatus".
     */
    String offlineText;
    private String onlineText;
    String devOfflineText;

    /**
     * 刷新列表
     */
    final List<Map<String, Object>> refreshOfflineList() {
        List<Map<String, Object>> refreshList = null;
        if (offlineDeviceList != null && offlineDeviceList.size() != 0) {

            Log.d(logTag, (Object) ("strStatus1=" + offlineDeviceList));

            deviceData = fillDeviceMaps(deviceData, offlineDeviceList);

            adapter.notifyDataSetChanged();

            refreshList = deviceData;
        }
        return refreshList;
    }

    /**
     * 读取设备列表
     */
    final List<Map<String, Object>> loadDeviceList() {

        deviceData = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> deviceList1 = null;

        if (deviceList != null && deviceList.size() != 0) {
            UserInfoBean.getInfoBean().setHave_I2_1_Device(false);

            Log.d(logTag, (Object) ("strStatus1=" + deviceList));

            // 填充设备列表
            deviceData = fillDeviceMaps(deviceData, deviceList);

            listView = (ListView) findViewById(R.id.myListView);
            if (isListMode) {
                adapter = new DeviceAdapter(this, deviceData,
                        R.layout.activity_device_list, listView);
            } else {
                adapter = new DeviceAdapter(this, deviceData,
                        R.layout.activity_device_list_thumbnails, listView);
            }

            deviceList1 = deviceData;
        }
        return deviceList1;
    }

    /**
     * 填满设备列表
     */
    private List<Map<String, Object>> fillDeviceMaps(List<Map<String, Object>> deviceData,
                                                     List<DeviceInfoBean> deviceList) {

        for (int i = 0; i < deviceList.size(); i++) {

            Map<String, Object> map = new HashMap<String, Object>();

            String deviceName = deviceList.get(i).getName();
            String seriaNumber = deviceList.get(i).getSid();
            String ledStatus = deviceList.get(i).getLedStatus();
            String soundLeadStatus = deviceList.get(i).getSoundLeadStatus();

            String alarmStatus = deviceList.get(i).getAlarmStatus();
            String alarmSoundStatus = deviceList.get(i).getAlarmSoundStatus();
            String alarmStartTime = deviceList.get(i).getAlarmStartTime();
            String alarmEndTime = deviceList.get(i).getAlarmEndTime();

            String version = deviceList.get(i).getVersion();
            String innerIP = deviceList.get(i).getInnerIP();
            String mac = deviceList.get(i).getMacAddress();
            int init = deviceList.get(i).getInit();
            int status = deviceList.get(i).getStatus();
            String lock = deviceList.get(i).getLockStatus();
            String lockPsd = deviceList.get(i).getLockPsd();
            String type = deviceList.get(i).getType();
            String showAlarm = deviceList.get(i).getShowAlarm();
            String showOffLineModel = deviceList.get(i).getShowOffLineModel();
            String offlineModelStatus = deviceList.get(i).getOfflineModelStatus();
            String definition = deviceList.get(i).getDefinition();

            // 图片都以sid保存为文件名
            String picName = AppConfig.snapshotPath + seriaNumber + ".jpg";
            String deviceUrl = AppConfig.imageBaseUrl + deviceList.get(i).getImg();

            String sdcardStatus = deviceList.get(i).getSdcardStatus();
            String sdcardTotal = deviceList.get(i).getSdcardTotal();
            String sdcardAvailable = deviceList.get(i).getSdcardAvailable();
            String publicStatus = deviceList.get(i).getPublicStatus();
            String storeStatus = deviceList.get(i).getStoreStatus();
            String showLocalStore = deviceList.get(i).getShowLocalStore();

            // The flag is only ever turned on here, so it ends true if any device has showAlarm
            // "1"; loadDeviceList resets it before a full fill.
            if (showAlarm != null && showAlarm.equals("1")) {
                if (!UserInfoBean.getInfoBean().isHave_I2_1_Device()) {
                    UserInfoBean.getInfoBean().setHave_I2_1_Device(true);
                }
            }

            if (overrideLedStatus != null) {
                ledStatus = overrideLedStatus;
            }
            String deviceStatus = null;
            // Only status 0 reads as offline; 1 and every other value read as online.
            if (status == 0) {
                deviceStatus = offlineText;
            } else if (1 == status) {
                deviceStatus = onlineText;
            } else {
                deviceStatus = onlineText;
            }

            // Locked devices ("1") get the lock icon; all others get the generic video icon.
            if (lock.equals("1")) {
                map.put("img", R.drawable.locking);
            } else {
                // 设备列表图片
                map.put("img", R.drawable.video_icon);// 将设备列表图片添加至map;
            }
            map.put("url", deviceUrl);
            map.put("path", picName);
            map.put("deviceName", deviceName);
            map.put("seriaNumber", seriaNumber);
            map.put("deviceStatus", deviceStatus);
            map.put("status", status + "");
            map.put("ledStatus", ledStatus);
            map.put("soundLeadStatus", soundLeadStatus);
            map.put("alarmStatus", alarmStatus);
            map.put("alarmStartTime", alarmStartTime);
            map.put("alarmSoundStatus", alarmSoundStatus);
            map.put("alarmEndTime", alarmEndTime);
            map.put("devVer", version);
            map.put("innerIP", innerIP);
            map.put("mac", mac);
            map.put("lock", lock);
            map.put("lockPsd", lockPsd);
            map.put("init", init + "");
            map.put("type", type);
            map.put("showAlarm", showAlarm);
            map.put("showOffLineModel", showOffLineModel);
            map.put("offlineModelStatus", offlineModelStatus);
            map.put("definition", definition);
            map.put("sdcardStatus", sdcardStatus);
            map.put("sdcardTotal", sdcardTotal);
            map.put("sdcardAvailable", sdcardAvailable);
            map.put("publicStatus", publicStatus);
            map.put("storeStatus", storeStatus);
            map.put("showLocalStore", showLocalStore);

            // The trimmed remark is prefixed for display, e.g. "  hall " becomes "备注：hall"; a
            // blank remark is stored as "".
            String devRemark = deviceList.get(i).getRemark().trim();
            if (!devRemark.equals("")) {
                map.put("devRemark", "备注：" + devRemark);
            } else {
                map.put("devRemark", "");
            }
            deviceData.add(map);
        }
        return deviceData;
    }

    /*
     * Drawable转换成Bitmap
     */
    private static Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();

    }

    /*
     * Bitmap转换成Drawable
     */
    private static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;
    }

    /**
     * 下载图片
     *
     * @param url      图片地址
     * @param fileName 下载到本地后的文件名
     * @param fPath    保存到本地路径
     */
    private void downloadImage(String url, final String fileName, String fPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            URL bitmapUrl = new URL(url);
            URLConnection conn = bitmapUrl.openConnection();
            conn.connect();
            is = conn.getInputStream();

            int len = 0;
            // The body is copied in chunks of up to 1024 bytes, each written with the count read.
            byte[] buffer = new byte[1024];

            File file = new File(fPath);// File对象在构造时 不会因为文件不存在而出错。
            Log.d(logTag, (Object) ("保存图片路径" + fPath));
            if (!file.exists()) {
                file.mkdirs();
            }

            os = new FileOutputStream(file.getPath()
                    + File.separator + fileName);

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图片到SD卡
     */
    private String saveBitmapToSd(String fileName, Bitmap imgBmp) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.dev_list_insert_sd_card,
                    Toast.LENGTH_SHORT).show();
            return null;
        }

        // 路径
        BufferedOutputStream bos = null;
        File sdCardFile = Environment.getExternalStorageDirectory();// 获取SD卡的根目录
        String newFileName = fileName.replace(".jpg", ".temp");
        String path = sdCardFile.getPath() + "/" + "Solrinor/image" + "/"
                + newFileName;

        // 文件夹不存在，则创建它
        File saveDir = new File(sdCardFile.getPath() + "/" + "Solrinor/image");
        if (!saveDir.exists()) {
            try {
                saveDir.mkdirs();
            } catch (Exception e) {
            }
        }

        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));// 创建缓存输出流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // 保存图片
            if (bos != null) {
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                imgBmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
                bos.flush();
                bos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 更名
        File imgFile = new File(path);
        newFileName = fileName.replace(".temp", ".jpg");
        File toFile = new File(imgFile.getParent() + File.separator
                + newFileName);
        // imgFile.renameTo()的参数File newPath含义是文件绝对路径，因此必须是File类型
        if (!imgFile.renameTo(toFile)) {
            System.out.println("图片修改失败");
        }

        return path;
    }

    /**
     * 获取图片文件
     */
    private File getImageFile(String bitmapName) {
        // Only builds the path under Solrinor/image; it does not check whether the file exists.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + "Solrinor/image/" + bitmapName;
        return new File(path);
    }

    /**
     * 从本地读取缓存图片
     *
     * @param bitmapName 图片名
     */
    private Bitmap loadCachedBitmap(String bitmapName) {
        String fPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + "Solrinor/image/";

        File saveDir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + "Solrinor/image/");
        File[] fileList = saveDir.listFiles();
        int j = 0;

        if (fileList != null) {
            boolean findPlace = false;
            while (j < fileList.length) {
                String name = fileList[j].getName();
                if (bitmapName.equals(name)) {
                    findPlace = true;
                    break;
                }
                j++;
            }

            if (findPlace) {// 找到相同的了
                Log.d(logTag, (Object) ("fPath-->" + fPath + "bitmapName-->" + bitmapName));
                return BitmapFactory.decodeFile(fPath + bitmapName);
            } else {
                Log.w(logTag, "没有找到图片");
            }
        }
        return null;
    }

    /**
     * 实时获取图片，网络请求
     *
     * @param defaultBitmap 服务器图片地址
     * @param sid           SID
     * @return
     */

    private Bitmap fetchLiveBitmap(String defaultBitmap, final String sid) {
        Bitmap bm = null;
        try {
            Log.d(logTag, (Object) ("摄像头实时图片获取地址:" + defaultBitmap));
            URL aURL = new URL(defaultBitmap);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * needRefresh is cleared before the reload starts, so one request triggers one reload even
     * across repeated resumes; the reload opens from page 1 at the top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        context = getParent();// 刷新上下文

        // 回到前台后，刷新局部
        if (AppConfig.needRefresh) {
            AppConfig.needRefresh = false;
            showLoadingDialog("");
            savedItemIndex = 0;
            savedItemTop = 0;
            pageIndex = 1;
            new Thread(loadDataTask).start();
        }


    }


    /**
     * First run 15 s (15 000 ms) after scheduling, then every 5 min (300 000 ms), on the Timer
     * thread.
     */
    private void startRefreshTimer() {
        refreshTask = new com.solrinor.activity.DeviceListActivity.RefreshTask();
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 15 * 1000, 5 * 60 * 1000);
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground, when the list exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        if (listView != null) {
            savedItemIndex = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            savedItemTop = (v == null) ? 0 : v.getTop();
        }
    }

    /**
     * Balances the registerNetworkReceivers call made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceivers();
    }

    /**
     * Only RESULT_OK is handled, and then data must be non-null. getInt returns 0 for a missing
     * "item", so only an explicit -1 skips the update. A "delete" of "true" removes the row;
     * otherwise each non-null extra updates both deviceList and the row map at item, and null
     * means unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // 获取上个Activity传过来的旧属性值
            Bundle tempData = data.getExtras();

            int item = tempData.getInt("item");// 获取item
            String name = tempData.getString("name");// 获取设备名称
            String remark = tempData.getString("remark");// 获取备注
            String ledStatus = tempData.getString("ledStatus");// 获取指示灯状态
            String soundLeadStatus = tempData.getString("soundLeadStatus");// 获取指声音导向状态
            String alarmStatus = tempData.getString("alarmStatus");// 获取告警状态
            String alarmStartTime = tempData.getString("alarmStartTime");// 获取告警开始时间
            String alarmEndTime = tempData.getString("alarmEndTime");// 获取告警结束时间
            String lock = tempData.getString("lock");// 获取设备锁
            String lockPsd = tempData.getString("lockPsd");// 获取开锁密码
            tempData.getInt("lockErrorCount");// 获取开锁密码错误次数

            String delete = tempData.getString("delete");// 设备删除标志

            String offlineModelStatus = tempData.getString("offlineModelStatus");// 获取报警离线模式
            String definition = tempData.getString("definition");// 获取视频清晰度
            String closeOffline = tempData.getString("CloseOffline");// 刷新在线模式
            String alarmSoundStatus = tempData.getString("alarmSoundStatus");// 告警声音发送选择
            String storeStatus = tempData.getString("storeStatus");// 获取本地存储状态

            if (item != -1) {
                // 获取list的某一项
                if (delete != null && delete.equals("true")) {
                    // removeDevice removes the entry from deviceList and from the adapter's rows
                    // at the same index, switching to the empty-state view when no device remains.
                    adapter.removeDevice(item);

                    // 删除成功后显示Toast
                    Toast.makeText(context, R.string.dev_list_del_succeed,
                            Toast.LENGTH_SHORT).show();
                    UserInfoBean.getInstance().setDeviceInfoBeanList(deviceList);

                } else {
                    // The map and the bean are updated together so the next getView and the stored
                    // device list agree.
                    Map<String, Object> m = deviceData.get(item);
                    String seriaNumber = (String) m.get("seriaNumber");
                    String url = (String) m.get("url");
                    if (name != null) {
                        deviceList.get(item).setName(name);
                        m.put("deviceName", name);
                    }
                    if (remark != null) {
                        deviceList.get(item).setRemark(remark);
                        m.put("devRemark", remark);
                    }
                    if (ledStatus != null) {
                        deviceList.get(item).setLedStatus(ledStatus);
                        m.put("ledStatus", ledStatus);
                    }
                    if (soundLeadStatus != null) {
                        deviceList.get(item).setSoundLeadStatus(soundLeadStatus);
                        m.put("soundLeadStatus", soundLeadStatus);
                    }
                    if (alarmStatus != null) {
                        deviceList.get(item).setAlarmStatus(alarmStatus);
                        m.put("alarmStatus", alarmStatus);
                    }
                    if (alarmSoundStatus != null) {
                        deviceList.get(item).setAlarmSoundStatus(alarmSoundStatus);
                        m.put("alarmSoundStatus", alarmSoundStatus);
                    }
                    if (alarmStartTime != null) {
                        deviceList.get(item).setAlarmStartTime(alarmStartTime);
                        m.put("alarmStartTime", alarmStartTime);
                    }
                    if (alarmEndTime != null) {
                        deviceList.get(item).setAlarmEndTime(alarmEndTime);
                        m.put("alarmEndTime", alarmEndTime);
                    }

                    if (lock != null) {
                        deviceList.get(item).setLockStatus(lock);
                        m.put("lock", lock);
                        // A lock value of "1" shows the lock icon; otherwise the image comes from
                        // the cached file sid.jpg, then from the row's URL, then the default icon.
                        if (lock.equals("1")) {
                            m.put("img", R.drawable.locking);
                        } else {
                            Bitmap bitMap = loadCachedBitmap(seriaNumber
                                    + ".jpg");
                            if (bitMap != null) {

                                m.put("img", bitMap);
                            } else {
                                Bitmap liveBitmapDrawable = fetchLiveBitmap(
                                        url, seriaNumber + ".jpg");
                                if (liveBitmapDrawable != null) {
                                    // 设置图片
                                    m.put("img", liveBitmapDrawable);
                                } else {
                                    m.put("img", R.drawable.video_icon);// 将设备列表图片添加至map;
                                }
                            }
                        }
                    }
                    if (lockPsd != null) {
                        deviceList.get(item).setLockPsd(lockPsd);
                        m.put("lockPsd", lockPsd);
                    }
                    if (offlineModelStatus != null) {
                        deviceList.get(item).setOfflineModelStatus(
                                offlineModelStatus);
                        m.put("offlineModelStatus", offlineModelStatus);
                        // An offline-model status of "1" marks the device offline; the Integer 0
                        // put here still reads as "0" because getView calls toString on "status".
                        if (offlineModelStatus.equals("1")) {
                            deviceList.get(item).setStatus(0);
                            m.put("status", 0);
                        }
                    }
                    if (definition != null) {
                        deviceList.get(item).setDefinition(definition);
                        m.put("definition", definition);
                    }
                    if (storeStatus != null) {
                        deviceList.get(item).setStoreStatus(storeStatus);
                        m.put("storeStatus", storeStatus);
                    }
                    adapter.notifyDataSetChanged();

                    // Presence of "CloseOffline" alone, any value, sends AUTO_REFRESH 500 ms
                    // later.
                    if (closeOffline != null) { // 关闭离线模式后自动刷新
                        handler.sendEmptyMessageDelayed(
                                com.solrinor.activity.R.id.AUTO_REFRESH, 500);
                    }
                    UserInfoBean.getInstance().setDeviceInfoBeanList(deviceList);
                }
            }
        }

    }

    /**
     * 刷新定时器任务
     */
    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
        }
    }

    @Override
    public void onBackPressed() {
        if (MainTabActivity.menuShowing) {
            MainTabActivity.closeMenu(context);
        } else {
            handleBackExit();
        }
    }

    /**
     * The first press shows a toast and queues message 7 after 2000 ms; a press while exitPressed
     * is still true finishes the parent activity, not only this one.
     */
    private void handleBackExit() {
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(getApplicationContext(), R.string.normal_exit_tip, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(7, 2000);
        } else {
            ((Activity) context).finish();
        }
    }

    public String getMacAddress2() {
        WifiManager wifi = (WifiManager) this
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns the MAC address WifiInfo reports for the current connection.
        return info.getMacAddress();
    }

    /**
     * commit() writes synchronously, so the saved mode is on disk when the method returns.
     */
    private void saveListMode(int value) {
        SharedPreferences sharedPreferences = getSharedPreferences(listModeKey, MODE_PRIVATE);
        Log.d(logTag, (Object) ("保存数据" + ""));
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putInt(listModeKey, value);
        editor.commit();
    }

    /**
     * Returns 1 for list, 2 for thumbnails, or -1 when the user has never switched.
     */
    final int getSavedListMode() {
        SharedPreferences sharedPreferences = getSharedPreferences(listModeKey, MODE_PRIVATE);
        return sharedPreferences.getInt(listModeKey, -1);
    }

    /**
     * Sets the log4j root logger to WARN and returns false on its single return path.
     */
    private boolean enableDebugLogging() {
        new File("mnt/sdcard" + "/debug/").exists();
        LogManager.getRootLogger().setLevel(Level.WARN);
        return false;
    }

    /**
     * Unlike onHeaderRefresh, this neither checks loading nor resets pageIndex or the scroll
     * position, so loading continues from the current page.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        new Thread(loadDataTask).start();
    }

    /**
     * A pull-down while loading is ignored; otherwise the list reloads from page 1 at the top.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (!loading) {
            savedItemIndex = 0;
            savedItemTop = 0;
            pageIndex = 1;
            new Thread(loadDataTask).start();
        }
    }
    
    private  PushAgent pushAgent;    //友盟推送

    //写配置文件
    public void writePreference(String varName, String varValue) {

        Context packageContext = null;
        try {
            packageContext = createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        SharedPreferences mPrefs = packageContext.getSharedPreferences(
                prefsName, DeviceListActivity.prefsMode);
        SharedPreferences.Editor editor = mPrefs.edit();

        if (varName != null) {
            editor.putString(varName, varValue);
        }
        editor.commit();
    }

    //读配置文件
    private String readPreference(String varName) {

        Context packageContext = null;
        try {
            packageContext = createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        SharedPreferences mPrefs = packageContext.getSharedPreferences(
                prefsName, DeviceListActivity.prefsMode);
        return mPrefs.getString(varName, "");
    }

    /**
     * Draws the row maps in whichever layout setLayoutMode selected, and owns removal of rows
     * through removeDevice.
     */
    public class DeviceAdapter extends BaseAdapter {// 自定义适配器

        // 上下文对象
        Context context;
        // 集合对象
        List<? extends Map<String, ?>> items;
        // 列数
        int columns = 0;
        private Point screenSize;

        // 自定义适配器的构造函数
        public DeviceAdapter(Context context, List<? extends Map<String, ?>> items, int resource, ListView listView) {
            this.items = items;
            this.layoutRes = resource;
            this.listView = listView;
            inflater = LayoutInflater.from(context);
            this.context = context;
            // columns is fixed when the adapter is built: more than 8 rows gives 4, e.g. 9 rows
            // give 4 and 8 give 2.
            if (items.size() > 8) {
                columns = 4;
            } else {
                columns = 2;
            }
        }

        protected LayoutInflater inflater;
        ListView listView;
        private int layoutRes;

        // 返回集合的项数
        @Override
        public int getCount() {
            return items.size();
        }

        // 获得集合当前项
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        // 获得当前项的id
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only affects views inflated after the change; callers call setAdapter again so recycled
         * views from the old layout are not reused.
         */
        public void setLayoutMode(int layoutResId) {
            layoutRes = layoutResId;
        }


        // 获得在列表中即将显示要显视在控件上的View对象
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(layoutRes, null);

                holder = new ViewHolder();
                holder.thumbImage = (ImageView) convertView
                        .findViewById(R.id.img);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.deviceName);
                holder.offlineImage = (ImageView) convertView
                        .findViewById(R.id.offline_img);
                holder.videoButton = convertView
                        .findViewById(R.id.home_list_video_btn);
                holder.settingsButton = convertView
                        .findViewById(R.id.home_list_settings_btn);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            String seriaNumber = items.get(position).get("seriaNumber")
                    .toString();
            String path = items.get(position).get("path").toString();
            String deviceUrl = items.get(position).get("url").toString();
            String deviceName = items.get(position).get("deviceName").toString();
            String status = items.get(position).get("status").toString();
            Object imgObj;
            imgObj = items.get(position).get("img");

            String publicStatus = items.get(position).get("publicStatus").toString();

            // The snapshot path becomes the image's tag, replacing the tag left by any earlier row
            // on a recycled view.
            holder.thumbImage.setTag(path);

            // The placeholder is drawn first so a recycled view does not keep the previous
            // device's picture, unless image loading is paused.
            if (!AppConfig.imageLoadPaused) {
                holder.thumbImage.setImageResource(R.drawable.video_icon);
            }

            // Public devices ("1") hide their buttons: list mode removes the whole button row,
            // thumbnail mode makes the two buttons invisible but keeps their space. Both branches
            // set visibility explicitly because recycled views keep their last state.
            if (publicStatus.equals("1")) {
                // 列表布局隐藏按钮
                if (isListMode) {
                    convertView.findViewById(R.id.button_ll).setVisibility(View.GONE);
                } else {
                    holder.videoButton.setVisibility(View.INVISIBLE);
                    holder.settingsButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // 列表布局显示按钮
                if (isListMode) {
                    convertView.findViewById(R.id.button_ll).setVisibility(View.VISIBLE);
                } else {
                    holder.videoButton.setVisibility(View.VISIBLE);
                    holder.settingsButton.setVisibility(View.VISIBLE);
                }
            }

            // Only "1" counts as online and hides the offline badge; any other value shows it.
            if (status.equals("1")) {// online 1
                holder.offlineImage.setVisibility(View.INVISIBLE);
            } else {// offline 0
                holder.offlineImage.setVisibility(View.VISIBLE);
            }

            // Locked rows draw "img" directly, either a resource id or a Bitmap. Other rows ask
            // the loader for a cached image by sid and URL, with ImageLoadCallback passed along; a
            // null result leaves the placeholder.
            if (((String) items.get(position).get("lock")).equals("1")) {
                if (imgObj instanceof Integer) {
                    holder.thumbImage.setImageResource((Integer) imgObj);
                } else if (imgObj instanceof Bitmap) {
                    holder.thumbImage.setImageBitmap((Bitmap) imgObj);
                }
            } else if (!AppConfig.imageLoadPaused) {
                Bitmap cachedBitmap = NativeDeviceImageLoader.getInstance().loadNativeImage(seriaNumber, deviceUrl,
                        new ImageLoadCallback(this));
                if (cachedBitmap != null) {
                    holder.thumbImage.setImageBitmap(cachedBitmap);
                }
            }

            holder.nameText.setText(deviceName);

            // The screen helper gets the adapter's context before sizes are read.
            ScreenUtil.context = context;
            RelativeLayout.LayoutParams layoutParams = null;
            // Thumbnails keep a 16:9 ratio with integer division: on a 1080-pixel-wide screen,
            // list mode gives 1040 x 585, and thumbnail mode gives 1080*9/16-40 = 567 wide by 318
            // high.
            if (layoutRes == R.layout.activity_device_list) {
                int w = ScreenUtil.getScreenWidth() - 40;
                ScreenUtil.getScreenHeight();
                layoutParams = new RelativeLayout.LayoutParams(w, w * 9 / 16);

            } else {
                int w = ScreenUtil.getScreenWidth() * 9 / 16 - 40;
                ScreenUtil.getScreenHeight();
                layoutParams = new RelativeLayout.LayoutParams(w, w * 9 / 16);

            }

            holder.thumbImage.setLayoutParams(layoutParams);

            // New listeners are made on each bind so a recycled view always carries the position
            // it currently shows.
            holder.videoButton.setOnClickListener(
            		new VideoButtonListener(this, position));
            holder.settingsButton.setOnClickListener(
            		new SettingsButtonListener(this, position));
            return convertView;
        }

        /**
         * Caches the views of one inflated row, stored as the row's tag.
         */
        public class ViewHolder {
            private ImageView thumbImage;
            private ImageView offlineImage;
            private TextView nameText;
            private View videoButton;
            private View settingsButton;
        }

        /**
         * Removes index position from deviceList and then from the adapter's rows; when deviceList
         * becomes empty, the scroll state and page reset and the empty-state layout replaces the
         * list. Any exception, such as a bad index, is printed and swallowed, and if the first
         * removal throws, the row list is left unchanged.
         */
        public void removeDevice(int position) {
            try {
                if (deviceList != null) {
                    deviceList.remove(position);
                    if (deviceList.size() == 0) {
                    	savedItemIndex = 0;
                        savedItemTop = 0;
                        pageIndex = 1;
                        showAddDeviceView();
                    }
                }
                items.remove(position);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
