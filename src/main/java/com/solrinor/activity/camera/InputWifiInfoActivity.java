/*
 * Runs as a BaseActivity screen: getBundleExtras reads type, initViewsAndEvents wires the views
 * and prefills them, onClick routes the two buttons, and onActivityResult takes a network picked
 * in WifiManagersActivity. goOn checks the name and builds the bundle for the next step. Each next
 * step is started for result with request code 0.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.Locale;

/**
 * Wi-Fi step of device setup: the network name (typed, or picked in WifiManagersActivity) and its
 * password. It opens with the phone's current network, or the one last bound with, and goes on the
 * way CheckLed and SelectDevice go on for the "type" extra: y1 and c1 to the LED check, the others
 * to binding (CN, TW, HK) or to the time zone first, with type, name and pass.
 */
public class InputWifiInfoActivity extends BaseActivity {
    /**
     * Request code that marks the reply from WifiManagersActivity in onActivityResult.
     */
    private static final int PICK_WIFI = 1;

    private EditText ssidEdt, passEdt;
    private Button pickWifiBtn, nextBtn;
    private String type;

    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_input_wifi_info;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean needsBindEventBus() {
        // No event bus is bound, so hasEventComming stays empty.
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {
    }

    @Override
    protected void initViewsAndEvents() {
        BaseAppManager.getInstance().addActivity(this);
        setTitleString(getString(R.string.setp_1) + " " + getString(R.string.add_device_wifi));
        ssidEdt = (EditText) findViewById(R.id.ssid_edt);
        passEdt = (EditText) findViewById(R.id.pass_edt);
        pickWifiBtn = (Button) findViewById(R.id.pick_wifi_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);
        pickWifiBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Prefers the network the phone is on; the saved wifiName is used only when that is empty.
        String ssid = ConfigInfo.getInfoName(mContext);
        String lastSsid = SpUtil.getShareData("wifiName");
        if (TextUtils.isEmpty(ssid)) {
            ssid = lastSsid;
        }
        ssidEdt.setText(ssid);
        // The saved password is filled in only when the shown name is non-empty and equals the
        // saved name, e.g. phone on A and saved B gives name A with an empty password.
        if (!TextUtils.isEmpty(ssid) && ssid.equals(lastSsid)) {
            passEdt.setText(SpUtil.getShareData("wifiPass"));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the two checks then match the buttons by
        // identity.
        super.onClick(v);
        if (v == pickWifiBtn) {
            readyGoForResult(WifiManagersActivity.class, PICK_WIFI);
        }
        if (v == nextBtn) {
            goOn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_WIFI && resultCode == Activity.RESULT_OK && data != null) {
            ssidEdt.setText(data.getStringExtra("WifiName"));
            // A newly picked network clears the password, since the old one went with another
            // network.
            passEdt.setText("");
        }
    }

    private void goOn() {
        // The name is trimmed, but the password is passed as typed, spaces included.
        String name = ssidEdt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastAlone.showToastShort(mContext, getString(R.string.add_device_wifi_name_empty));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("name", name);
        bundle.putString("pass", passEdt.getText().toString());
        // y1 and c1 go to the LED check whatever the locale.
        if (type.equals("y1") || type.equals("c1")) {
            readyGoForResult(CheckLedActivity.class, 0, bundle);
            return;
        }
        // The country is read from the current locale in the app's resources configuration.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) {
            readyGoForResult(BindDeviceNewActivity.class, 0, bundle);
        } else {
            readyGoForResult(TimeZoneActivity.class, 0, bundle);
        }
    }
}
