/*
 * Second step of device binding: shows an image and a connection tip chosen by device type, and
 * counts down from 10 seconds (2 for the solrinor_Network channel) through handler message 20.
 * When the count reaches zero, the next button is disabled and the cancel dialog appears. On
 * entry, the current network name and password from UserInfoBean are moved to the front of the
 * saved-network list, which is stored encrypted in the "wifi_info" preferences. Back and the back
 * view only open the cancel dialog: its exit button hands off to ActivityStack, and its continue
 * button just closes it. The screen is kept on while the activity is resumed.
 */
package com.solrinor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.AppConfig;
import com.solrinor.util.CryptoUtil;
import com.solrinor.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceActivity extends BaseActivity implements OnClickListener {

    private final static String LOG_TAG = BindDeviceActivity.class.getSimpleName();
    private TextView dialogTitleText, infoText, barTitleText;
    private TextView tipText, unusedText;
    TextView countdownText;
    private Button cancelButton, okButton;
    private View backView;
    private Button nextButton;
    LoadingDialog loadingDialog;
    private UserInfoBean userInfo = UserInfoBean.getInstance();
    private ServerInfoBean serverInfo;

    /**
     * bindMode defaults to "0" and deviceType to null; extras replace both when present. onCreate
     * calls deviceType.equals, so the "type" extra must be supplied.
     */
    private String bindMode = "0", netName, netPassword, userId, provingNumber, nickName;
    private String deviceType;

    /**
     * These threads are interrupted in onDestroy only when they have been set.
     */
    private Thread connectThread = null;
    private Thread    scanThread = null;
    
    private ImageView deviceImage;
    MediaPlayer mediaPlayer;
    Context context;

    /**
     * Seconds left, shown in countdownText; each message 20 lowers it by one.
     */
    int countdownSeconds = 10;
    Handler handler = new Handler() {
        // Message 20 is one tick. At zero it disables next, shows exitDialog and does not repost,
        // which stops the loop. Otherwise it decrements, redraws and reposts itself a second
        // later. Starting from 10, the dialog appears on the eleventh tick, about 11 s after
        // onCreate.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    if (countdownSeconds == 0) {
                    	nextButton.setEnabled(false);
                        exitDialog.show();
                        return;
                    }
                    countdownSeconds--;
                    countdownText.setText(getString(R.string.bind_device_count_down,
                            countdownSeconds));
                    handler.sendEmptyMessageDelayed(20, 1000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    int bindState = 0;

    CommonDialog exitDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_device);
		StatusBarHelper2.setTintEnabled(true);
		StatusBarHelper2.setTintResource(R.color.navigation);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			bindMode = b.getString("bindMode");
			deviceType = b.getString("type");
		}
		context = this;
		// The shorter countdown is set before the first countdown text is drawn, so the text
		// matches from the start.
		if(AppConfig.getChannel(context).equals("solrinor_Network")){
			countdownSeconds = 2;
		}
        PushAgent.getInstance(context).onAppStart();
		barTitleText = (TextView) findViewById(R.id.Titletext);
		backView = (View) findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
		barTitleText.setText(R.string.bind_device_two_step);
		nextButton.setText(R.string.normal_finish);
		nextButton.setVisibility(View.GONE);
		tipText = (TextView) findViewById(R.id.tip01);
        countdownText = (TextView) findViewById(R.id.countdownTxt);
        deviceImage = (ImageView) findViewById(R.id.deviceImg);
        countdownText.setText(getString(R.string.bind_device_count_down, countdownSeconds));
        tipText.setTextSize(ScreenUtil.scaleTextSize(context, 24));
        countdownText.setTextSize(ScreenUtil.scaleTextSize(context, 24));
        // "g1" gets the gateway tip; every other type gets the general device tip.
        if (deviceType.equals("g1")) {
            tipText.setText(R.string.gateway_connect_wifi);
        } else {
            tipText.setText(R.string.bind_device_connect_wifi);
        }
        backView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// get the associated parameters for connect
		netName = userInfo.getNetName();
		netPassword = userInfo.getNetPassWord();
		userId = userInfo.getUserID();
		provingNumber = userInfo.getProvingNumber();
		nickName = userInfo.getNickName();
		initExitDialog();
		// Starts the countdown; the first tick arrives one second later.
		handler.sendEmptyMessageDelayed(20, 1000);
		saveWifiPrefs();// 保存到shareperference
		// j1 and j2 reuse the q1 and q2 images. An unknown type keeps the image from the layout.
		if (deviceType.equals("i1")) {
			deviceImage.setImageResource(R.drawable.led_i1_on);
		} else if (deviceType.equals("i2")) {
			deviceImage.setImageResource(R.drawable.led_i2_on);
		} else if (deviceType.equals("q1")) {
			deviceImage.setImageResource(R.drawable.led_q1_on);
		} else if (deviceType.equals("q2")) {
			deviceImage.setImageResource(R.drawable.led_q2_on);
		} else if (deviceType.equals("j1")) {
			deviceImage.setImageResource(R.drawable.led_q1_on);
		} else if (deviceType.equals("j2")) {
			deviceImage.setImageResource(R.drawable.led_q2_on);
		} else if (deviceType.equals("z1")) {
			deviceImage.setImageResource(R.drawable.device_z1);
		} else if (deviceType.equals("g1")) {
			deviceImage.setImageResource(R.drawable.terminal_wg_blue);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The keep-screen-on flag is set only while the activity is in front; onPause clears it
        // again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Drops every message kind this handler may hold, so no countdown tick runs after the
        // activity is destroyed.
        handler.removeMessages(R.id.BIND_MODE_VICOE_WAIT);
        handler.removeMessages(R.id.BIND_MODE_QR_WAIT);
        handler.removeMessages(20);
        if (connectThread != null) {
            connectThread.interrupt();
        }
        if (scanThread != null) {
            scanThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == backView) {
            onBackPressed();
        }
    }

    private String getCurrentSsid() {
        WifiManager wifiManager = ((WifiManager)getSystemService(Context.WIFI_SERVICE));
        WifiInfo currentConnectedWifiInfo = wifiManager.getConnectionInfo();
        // Android usually returns this SSID wrapped in double quotes when the name is valid UTF-8.
        return currentConnectedWifiInfo.getSSID();
    }

    /**
     * show dialog for error
     * @param text
     */
    private void showErrorDialog(String text) {
        // Skips the dialog once the activity is finishing. Its OK button triggers the back view's
        // click, which opens the cancel dialog.
        if(isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_tip)
                .setMessage(text)
                .setPositiveButton(R.string.dialgo_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backView.callOnClick();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 启动进度加载的Dialog
     */
    final void showLoadingDialog(String msg) {
        // Each call replaces loadingDialog with a new dialog. Back can cancel it, but a touch
        // outside cannot.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        loadingDialog.setType(0);
        loadingDialog.setMessage(msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    final void exitActivities() {
        // The exit is left to ActivityStack, which this activity joined in onCreate.
        ActivityStack.getInstance().finishActivities(1);
    }

    private void initExitDialog() {
        // A centered, full-width dialog asking whether to cancel binding. It must exist before the
        // countdown starts, because both the timeout and back show it.
        exitDialog = new CommonDialog(context, R.style.MyDialog_exit,
        		R.layout.dialog_title_content_button);
        Window window = exitDialog.getWindow();
        window.setContentView(R.layout.dialog_title_content_button);
        window.setGravity(Gravity.CENTER);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setLayout(lp.width, lp.height);
        bindDialogViews(window);
    }

    private void bindDialogViews(Window window) {
    	dialogTitleText = (TextView) window.findViewById(R.id.tvTitle);
    	infoText = (TextView) window.findViewById(R.id.tvInfo_1);
    	okButton = (Button) window.findViewById(R.id.btnOK);
    	cancelButton = (Button) window.findViewById(R.id.btnNo);
        dialogTitleText.setText(R.string.bind_device_cancel);
        okButton.setText(R.string.bind_device_continue);
        cancelButton.setText(R.string.normal_exit);
        cancelButton.setTextColor(getResources().getColor(R.color.black));
        // Continue only closes the dialog. The countdown is not restarted, so after a timeout the
        // next button stays disabled.
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitActivities();
            }
        });
    }

    
    @Override
    public void onBackPressed() {
        // Back does not leave this screen; it only opens the cancel dialog, and does nothing if
        // the dialog is already showing.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * 把当前wifi放到已保存wifi列表的首位
     * @return 总是返回false
     */
    private boolean updateSavedWifi() {
        // Moves the current network to index 0 after removing the first entry with the same name,
        // so the network is not listed twice. Public networks are stored with a single space as
        // the password. For example, [A, B, C] with current network B becomes [B, A, C].
        boolean isPublic = false;
        String ssid, pass;

        ssid = userInfo.getNetName();
        pass = userInfo.getNetPassWord();
        String netType = userInfo.getNetType();
        if(netType.equals("public")){
        	isPublic = true;
        }

        if (isPublic) {
            pass = " ";
        }
        int index = -1;
        for (int i = 0; i < savedWifiList.size(); i++) {
            if (savedWifiList.get(i).getName().equals(ssid)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            savedWifiList.remove(index);
        }

        UserInfo wifi = new UserInfo();
        wifi.setName(ssid);
        wifi.setPwd(pass);
        savedWifiList.add(0, wifi);
        return false;
    }

    /**
     * Starts empty for each activity instance. saveWifiPrefs fills it from the stored text, and
     * updateSavedWifi reorders it.
     */
    private List<UserInfo> savedWifiList = new ArrayList<UserInfo>();
    private final String prefsName = "wifi_info";

    /**
     * 保存wifi信息
     */
    private void saveWifiPrefs() {
        // The networks saved before are read back, so the saved text holds the current network
        // first and then the others.
        String saved = getSharedPreferences(prefsName, 0).getString(prefsName, "");
        try {
            // The stored text is decrypted, split into accounts, and each account split into a
            // name and password. If any step throws, the error is printed and the list keeps the
            // entries read so far, possibly none.
            for (String entry : saved.equals("") ? new String[0] : UserInfo.splitAccounts(CryptoUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER", saved))) {
                String[] parts = UserInfo.splitAccount(entry);
                UserInfo savedWifi = new UserInfo();
                savedWifi.setName(parts[0]);
                savedWifi.setPwd(parts[1]);
                savedWifiList.add(savedWifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSavedWifi();
        SharedPreferences settings = getSharedPreferences(prefsName, 0);
        String wifi = "";
        UserInfo info;
        String infoStr;
        // Each entry is written as name/password/true, and entries are joined with commas. For
        // example, [B, A] becomes "B/pb/true,A/pa/true" before encryption.
        for (int i = 0; i < savedWifiList.size(); i++) {
            info = savedWifiList.get(i);
            String value = info.getName();
            String value2 = info.getPwd();
            String value3 = "true";
            infoStr = value + "/" + value2 + "/" + value3;
            if (wifi == "") {
                wifi = infoStr;
            } else {
                wifi = wifi + "," + infoStr;
            }

        }
        // 加密
        try {
            wifi = CryptoUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", wifi);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.i(LOG_TAG, "userinfos-wifi信息--" + savedWifiList.size());
        // commit writes synchronously, so the list is saved before onCreate continues.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefsName, wifi);
        editor.commit();
    }
}
