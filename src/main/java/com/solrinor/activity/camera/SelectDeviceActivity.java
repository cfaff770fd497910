/*
 * Offers a grid of device kinds to add and sends the chosen one to the next setup screen with the
 * extras it needs. initDeviceData builds one map per kind (image, type, name) for the grid
 * adapter, and the item click reads that map's "type". Types containing "4g" go to QR binding with
 * fixed values; the rest go to Wi-Fi entry with the "_wifi" suffix removed. A bottom dialog offers
 * Wi-Fi or Ethernet setup for "z1". An optional voice prompt starts on creation, stops on pause
 * and is released on destroy.
 */
package com.solrinor.activity.camera;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.solrinor.activity.R;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.adapter.SelectDeviceAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.widgets.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectDeviceActivity extends BaseActivity {
    MyGridView myGridView;
    private List<Map<String, Object>> listMap = new ArrayList<>();
    private SelectDeviceAdapter selectDeviceAdapter;
    private CustomDialog z_type_dialog;
    private MediaPlayer mediaPlayer;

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

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_select_device;
    }

    /**
     * myGridView is set by SelectDeviceActivity_ViewBinding; it must already be bound here, or
     * initDeviceData and the listener setup throw NullPointerException.
     */
    @Override
    protected void initViewsAndEvents() {

        // The player is created only when the prompt is enabled, which is why onPause and
        // onDestroy check it for null.
        if (ConfigInfo.isPlayTipVoice) {
            mediaPlayer = MediaPlayer.create(mContext, R.raw.audio_sel_device);
            mediaPlayer.start();
        }
        BaseAppManager.getInstance().addActivity(this);
        if (isApplyKitKatTranslucency()) {
            setSystemBarTintDrawable(getResources().getDrawable(R.drawable.sr_primary));
        }
        setTitleString(R.string.camera_add_device_title);
        initDeviceData();
        initDialogView();
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listMap directly, which matches the order in which
                // initDeviceData handed the maps to the adapter.
                Map map = listMap.get(position);
                String type = map.get("type").toString();
                Bundle bundle = new Bundle();
                // "4g".subSequence(0, 2) is just "4g", so "c1_4g" takes this branch; name, pass
                // and timeZone are fixed values sent with type "i2", not user input.
                if (type.contains("4g".subSequence(0, 2))) {//传递空值
                    bundle.putString("type", "i2");
                    bundle.putString("name", "s");
                    bundle.putString("pass", "p");
                    bundle.putString("timeZone", "GMT+08:00");
                    readyGoForResult(QrBindActivity.class, 0, bundle);
                } else {
                    // Other entries lose their "_wifi" suffix: "c1_wifi" becomes "c1" and
                    // "g1_wifi" becomes "g1".
                    bundle.putString("type", type.replace("_wifi", ""));
                    readyGoForResult(InputWifiInfoActivity.class, 0, bundle);
                }
            }
        });
    }

    /**
     * The dialog sits on the bottom edge at full width and slides with up_down_animation. Each
     * option dismisses it before starting the next screen, and every screen is started with
     * request code 0.
     */
    private void initDialogView() {
        z_type_dialog = new CustomDialog(mContext, R.style.MyDialog, R.layout.dialog_z_bind_type);
        Window mWindow = z_type_dialog.getWindow();
        z_type_dialog.setCancelable(true);
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setWindowAnimations(R.style.up_down_animation);
        View ll_wifi = mWindow.findViewById(R.id.ll_wifi);
        View ll_eth = mWindow.findViewById(R.id.ll_eth);
        ll_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                z_type_dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("type", "z1");
                readyGoForResult(InputWifiInfoActivity.class, 0, bundle);
            }
        });
        ll_eth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                z_type_dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("type", "z1_eth");
                bundle.putString("name", "netName");//传递空值
                //中国，台湾，香港跳过选择时区
                Locale locale = getResources().getConfiguration().locale;
                String country = locale.getCountry();
                if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) {
                    readyGoForResult(BindDeviceNewActivity.class, 0, bundle);
                } else {
                    readyGoForResult(TimeZoneActivity.class, 0, bundle);
                }
            }
        });
    }


    /**
     * The grid is built from imgs, strings and names read as parallel arrays. The loop runs to
     * imgs.length, so all three must keep the same length or it throws
     * ArrayIndexOutOfBoundsException.
     */
    private void initDeviceData() {
        String[] types = {"i1", "i2", "q1", "q2", "q2", "z1", "y1"};
        String[] typeNames = {"I1", "I2", "Q1", "Q2", "Q3", "Z2", "Y1"};

        int[] imgs = {R.mipmap.c_camera,
                R.mipmap.c_camera,
                R.mipmap.icon_gateway
        };
        String[] strings = {"c1_wifi", "c1_4g", "g1_wifi"};
        String[] names = {
                getString(R.string.camera_wi),
                getString(R.string.camera_4g),
                getString(R.string.gateway_wifi)
        };
        for (int i = 0; i < imgs.length; i++) {//遍历像提供的list集合一样  往map里面存数据
            Map<String, Object> map = new HashMap<>();
            map.put("img", imgs[i]);
            map.put("type", strings[i]);
            map.put("name", names[i]);
            listMap.add(map);
        }
        // Items are appended through addListBottom before the adapter is attached to the grid.
        selectDeviceAdapter = new SelectDeviceAdapter(mContext);
        selectDeviceAdapter.addListBottom(listMap);
        myGridView.setAdapter(selectDeviceAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stopping here keeps the player object, so onDestroy can still release it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player means any later check sees no player and does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

}
