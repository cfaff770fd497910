/*
 * Shows an introduction screen with a connect button and a back view. Connect moves on to device
 * selection, and back closes the screen. The class also offers a static check that GPS or network
 * location is switched on, which shows a toast when neither is.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;

public class ConnectSolrinorActivity extends BaseActivity {

    Button connectBtn;

    View backBtn;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_connect_solrinor;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        // Hands this activity to the shared BaseAppManager instance, the same way CheckLedActivity
        // does.
        BaseAppManager.getInstance().addActivity(this);
        connectBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Returns true if either the GPS or the network location provider is enabled. Only when both
     * are off does it show the location_perssion toast and return false, so a false result always
     * comes with a toast.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        Toast.makeText(context, R.string.location_perssion, Toast.LENGTH_SHORT).show();
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perssion = {Manifest.permission.ACCESS_COARSE_LOCATION};
            if (ContextCompat.checkSelfPermission(this, perssion[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, perssion, 200);
                return false;
            }
        } else {
            return isLocServiceEnable(mContext);
        }
        return true;
    }


    @Override
    public void onClick(View v) {

        super.onClick(v);

        // The two checks are separate ifs, but a clicked view can match at most one of them.
        if (v == backBtn) {
            finish();
        }

        if (v == connectBtn) {
            goToNext();
        }


    }


    private void goToNext() {

        if ("solrinor".equals(ConfigInfo.CHANNEL_EASYMATE)) {

        } else {
        }
        {
            // This runs for every value of ConfigInfo.CHANNEL_EASYMATE. It opens
            // SelectDeviceActivity through readyGoForResult with request code 0.
            readyGoForResult(SelectDeviceActivity.class, 0);
        }


    }


}
