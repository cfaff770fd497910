/*
 * Lets the user pick a 2.4 GHz Wi-Fi network and hands its SSID back to the screen that started
 * it. Startup first checks that location services are on, then that the location permissions are
 * held. When either is missing, the user is sent to a settings screen or a permission request, and
 * the callback comes back into getWifiInfo. getWifiInfo stores the WifiManager and calls
 * initDatas, which scans, filters and orders the results into list. That list of maps is shared by
 * the adapter and the item listener. Tapping a usable row returns RESULT_OK with a WifiName extra
 * and finishes; the scan text view runs the whole scan again.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.lib.eventbus.EventCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class WifiManagersActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    //搜索到的wifi的列表
    ListView listView;
    //开始扫描Wifi
    TextView tvRight;

    private static final String TAG = WifiManagersActivity.class.getSimpleName();

    private WifiManager mWifiManager;
    /**
     * Raw results of the latest scan, reassigned both in scan and again in getScanResult.
     */
    private List<ScanResult> listResult;
    /**
     * Rows shown in the list. A real network's map holds SSID, capabilities, BSSID, frequency,
     * level, describeContents and type, where "yes" means selectable and "no" means not. A
     * placeholder row holds only SSID. The adapter and the item listener read this same list
     * object.
     */
    private List<Map<String, Object>> list;
    private MyAdapter adapter;
    /**
     * Result currently being copied in the getScanResult loop; it means nothing between scans.
     */
    private ScanResult mScanResult;
    private Button btnNext;
    private TextView tvTitle;
    private View btnBack;


    //需要动态申请的定位权限
    final String[] perms = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_wifi_managers;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.add_device_wifi_manager);
        tvRight.setText(R.string.scan);
        tvRight.setOnClickListener(this);

        //先检查定位服务是否开启，再进行动态权限申请
        if (isLocationEnabled(mContext)) {
            // Permissions are checked only once location is on. Request code 0 routes the answer
            // through onRequestPermissionsResult.
            if (EasyPermissions.hasPermissions(this, perms)) {
                getWifiInfo();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(mContext, getString(R.string.all_wifi_name_perssion), 0, perms);
            }

        } else {
            // Location is off: the dialog's "on" button opens location settings with request code
            // 1, which onActivityResult picks up.
            toOpenGPS(this);
        }

    }


    /**
     * On KitKat and later, any LOCATION_MODE other than off counts as enabled and a missing
     * setting counts as disabled. Older releases count a non-empty LOCATION_PROVIDERS_ALLOWED list
     * as enabled.
     */
    public static boolean isLocationEnabled(Context mContext) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(
                        mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Static so any Activity can show it. The negative button only dismisses the dialog.
     */
    public static void toOpenGPS(final Activity activity) {
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(R.string.tip)
                .setMessage(R.string.postion_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1 must match the check in onActivityResult.
                        activity.startActivityForResult(intent,1); // 设置完成后返回到原来的界面
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private void getWifiInfo(){
        // mWifiManager must be set before initDatas, because scan and checkNetCardState call it
        // directly.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initDatas();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Back from location settings. Only the permissions are checked again here, not whether
        // location was actually turned on.
        if (requestCode == 1) {
            if (EasyPermissions.hasPermissions(this, perms)) {
                getWifiInfo();
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(mContext, getString(R.string.all_wifi_name_perssion), 0, perms);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays, as from an interrupted request, are ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        // 判断手动选框是否选中，如果选中 在用户允许后直接返回true
        boolean hasShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
        // Only permissions[0] is inspected. With perms that is coarse location, so the dialog
        // message is filled in. A denial where no rationale should be shown is treated as "don't
        // ask again" and leads to the app's details page in system settings.
        if (!hasShow && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // 用户点击了不在询问
            String perString = "";
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                perString = getString(R.string.all_wifi_name_perssion_tip);
            }
            new AlertDialog.Builder(this)
                    .setMessage(perString)
                    .setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 跳转到系统设置界面
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .show();
        } else {

            // Every other answer goes to EasyPermissions, which dispatches to onPermissionsGranted
            // or onPermissionsDenied.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A granted request starts the first scan here.
        getWifiInfo();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v==tvRight){

            // Rescans only when coarse location is held. getWifiInfo sets mWifiManager before
            // building the list.
            if (EasyPermissions.hasPermissions(this, perms[0])) {
                getWifiInfo();
            }
        }

    }




    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }


    /**
     * Each call replaces list and builds a new adapter over it. The listener reads the field list
     * at click time, so it always sees the rows of the latest scan.
     */
    private void initDatas() {

        list = getScanResult();
        adapter = new MyAdapter(WifiManagersActivity.this, list, R.layout.wifi_manager_ssid_list);

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setListener();

    }

    /***
     * 给listview加入Item监听事件
     */
    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // Placeholder rows are recognised by their SSID text before type is read, since
                // they carry no type key.
                String SSID = list.get(position).get("SSID").toString();
                if (SSID.equals(getResources().getString(
                        R.string.add_device_wifi_manager_empty))) {
                    if (Build.VERSION.SDK_INT > 10) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                    } else {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                } else if (SSID.equals(getResources().getString(
                        R.string.add_device_wifi_manager_no_wifi))) {

                } else {
                    // Every row built from a scan result has a type key (see getScanResult), so it
                    // is present here.
                    String type = list.get(position).get("type").toString();
                    //加密方式
                    if (type.equals("no")) {
                        Toast.makeText(mContext, R.string.add_device_wifi_manager_not_support,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        bundle.putString("WifiName", SSID);
                        // The SSID goes back on the starting intent with the extras added to it.
                        setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
                        finish();
                    }
                }

            }
        });
    }


    /**
     * 检查网卡的状态
     */
    private int checkNetCardState() {

        // Each branch reads getWifiState again. The method returns that WifiManager state
        // constant, or -1 for any other value such as WIFI_STATE_UNKNOWN.
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
            //网卡正在关闭
            Log.i(TAG, "网卡正在关闭");
            return WifiManager.WIFI_STATE_DISABLING;


        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            //网卡已经关闭
            Log.i(TAG, "网卡已经关闭");
            return WifiManager.WIFI_STATE_DISABLED;

        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            //网卡正在打开
            Log.i(TAG, "网卡正在打开");
            return WifiManager.WIFI_STATE_ENABLING;

        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            //网卡已经打开
            Log.i(TAG, "网卡已经打开");
            return WifiManager.WIFI_STATE_ENABLED;

        } else {
            //没有获取到状态
            Log.i(TAG, "---_---晕......没有获取到状态---_---");
            return -1;
        }
    }

    /**
     * 开始扫描网络
     */
    private int scan() {

        // startScan only requests a scan. getScanResults right after it returns whatever results
        // the system holds now, which may come from an earlier scan. The method returns 1 for a
        // non-null list and 0 for null.
        mWifiManager.startScan();

        //得到扫描结果
        listResult = mWifiManager.getScanResults();
        if (listResult != null) {
            // 当前区域存在无线网络
            Log.i(TAG, "当前区域存在无线网络，请查看扫描结果");
            return 1;
        } else {
            Log.i(TAG, "当前区域没有无线网络");
            return 0;
        }

    }

    /**
     * 得到网络列表
     */
    private List<Map<String, Object>> getScanResult() {

        // A fresh list on every call; an earlier adapter keeps its own old list.
        list = new ArrayList<Map<String, Object>>();

        //开始扫描网络
        scan();

        int i = checkNetCardState();
        listResult = mWifiManager.getScanResults();
        // i holds a WifiManager state constant, and 1 equals WIFI_STATE_DISABLED. A disabled
        // adapter therefore yields a single placeholder row and no networks.
        if (i == 1) {
            Map<String, Object> map = new HashMap<String, Object>();
            //无线网络不开启或不可用
            map.put("SSID", getString(R.string.add_device_wifi_manager_no_wifi));
            list.add(map);
            return list;
        }
        // sortBySSID drops weak or unnamed networks and puts compatible ones first.
        List<ScanResult> sortedResult = sortBySSID(listResult);
        if (!sortedResult.isEmpty()) {//取出当前列表扫描结果保存到list中
            for (int j = 0; j < sortedResult.size(); j++) {
                Map<String, Object> map = new HashMap<String, Object>();
                mScanResult = sortedResult.get(j);
                String SSID = mScanResult.SSID;
                String capabilities = mScanResult.capabilities;
                String BSSID = mScanResult.BSSID;
                int frequency = mScanResult.frequency;
                int level = mScanResult.level;
                int describeContents = mScanResult.describeContents();
                map.put("SSID", SSID);
                map.put("capabilities", capabilities);
                map.put("BSSID", BSSID);
                map.put("frequency", frequency);
                map.put("level", level);
                map.put("describeContents", describeContents);

                // 5 GHz networks (5000 MHz and up) are marked unselectable before anything else is
                // checked.
                if (frequency >= 5000) {
                    map.put("type", "no");
                } else {

                    //判断wifi名称是否为中文
                    boolean isc = isChinese(SSID);

                    if (isc) {
                        map.put("type", "no");
                    } else {

                        // sortBySSID only lets a non-5 GHz, non-Chinese entry through when its
                        // capabilities are non-empty, so every row reaching this point gets a
                        // type. Examples: "[WPA2-PSK-CCMP][ESS]" gives yes, "[ESS]" (open) gives
                        // yes, "[WEP][ESS]" gives no.
                        if (!TextUtils.isEmpty(capabilities)) {

                            if (capabilities.contains("WPA")
                                    || capabilities.contains("wpa")) {
                                map.put("type", "yes");
                            } else if (!capabilities.contains("WEP")
                                    && !capabilities.contains("wep")) {
                                map.put("type", "yes");
                            } else {
                                map.put("type", "no");
                            }
                        }
                    }
                }

                list.add(map);
            }

            // When filtering leaves nothing, a single placeholder row says no network was found.
            return list;
        } else {
            //没有扫描到网络，提示扫描不到网络
            Map<String, Object> map = new HashMap<String, Object>();
            //无线网络不开启或不可用
            map.put("SSID", getString(R.string.add_device_wifi_manager_no_wifi));
            list.add(map);
            return list;
        }

    }

    /**
     * True as soon as any character falls in the CJK range. Null gives false, and so does an empty
     * string, because the loop never runs.
     */
    public boolean isChinese(String SSID) {
        if (SSID == null)
            return false;
        char[] ch = SSID.toCharArray();
        for (char c : ch) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    public boolean isChinese(char c) {
        // Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block. Full-width punctuation and
        // other scripts fall outside it and do not count.
        return c >= 0x4E00 && c <= 0x9FA5;// 根据字符编码范围判断
    }

    /**
     * 自定义一个adapter
     */
    public class MyAdapter extends BaseAdapter {
        private int mResource;
        /**
         * The same list object as the activity's list field, not a copy.
         */
        private List<Map<String, Object>> mData;
        private LayoutInflater mInflater;
        private Context mContext;

        public MyAdapter(Context context, List<Map<String, Object>> data,
                         int resource) {
            mContext = context;
            mData = data;
            mResource = resource;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New rows get a ViewHolder stored as the view's tag; recycled rows reuse it, so
            // findViewById runs once per inflated view.
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
                holder = new ViewHolder();
                holder.ssidTextView = (TextView) convertView
                        .findViewById(R.id.ssidTxt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String SSID = mData.get(position).get("SSID").toString();
            // A frequency key marks a real network. Placeholder rows show their text as it is,
            // with no suffix.
            if (mData.get(position).get("frequency") != null) {
                int frequency = Integer.parseInt(mData.get(position)
                        .get("frequency").toString());

                String capabilities = mData.get(position).get("capabilities")
                        .toString();

                // These rules mirror getScanResult. 5 GHz networks, Chinese names and WEP networks
                // get a suffix and gray text; WPA and open networks get black text.
                if (frequency >= 5000) {
                    //	不支持设备的5G
                    SSID += "(" + getString(R.string.add_device_wifi_manager_not_support_5G) + ")";
                    holder.ssidTextView.setTextColor(getResources().getColor(
                            R.color.gray));
                } else {
                    if (!TextUtils.isEmpty(capabilities)) {

                        //判断wifi名称是否为中文
                        boolean isc = isChinese(SSID);

                        if (isc) {
                            //请输入正确的中文格式
                            SSID += "(" + getString(R.string.wifi_chinese_error) + ")";
                            holder.ssidTextView.setTextColor(getResources().getColor(
                                    R.color.gray));
                        } else {

                            if (capabilities.contains("WPA")
                                    || capabilities.contains("wpa")) {
                                holder.ssidTextView.setTextColor(getResources().getColor(
                                        R.color.black));
                            } else if (!capabilities.contains("WEP")
                                    && !capabilities.contains("wep")) {
                                holder.ssidTextView.setTextColor(getResources().getColor(
                                        R.color.black));
                            } else {

                                SSID += "(" + getString(R.string.add_device_wifi_manager_not_support) + ")";
                                holder.ssidTextView.setTextColor(getResources().getColor(
                                        R.color.gray));
                            }
                        }
                    }
                }

            } else {
                holder.ssidTextView.setText(SSID);
                return convertView;
            }
            holder.ssidTextView.setText(SSID);
            return convertView;
        }

        /**
         * Caches the row's TextView between getView calls.
         */
        public class ViewHolder {
            private TextView ssidTextView;
        }

    }

    //获取当前wifi名
    private String getInfo() {
        //wifi管理器
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // Connection info of the network the device is currently joined to; getSSID is read from
        // it.
        WifiInfo info = manager.getConnectionInfo();
        String SSID = info.getSSID();
        return SSID;
    }

    /***
     * 按兼容性排序，兼容的wifi放到前面，并过滤掉信号太弱或名称为空的wifi
     */
    private List<ScanResult> sortBySSID(List<ScanResult> mList) {
        //不兼容的wifi
        List<ScanResult> ListNocompatible = new ArrayList<ScanResult>();
        //兼容的wifi
        List<ScanResult> ListCompatible = new ArrayList<ScanResult>();
        //获取当前的wifi名称
        String SSID = getInfo();
        // Builds two lists, compatible and incompatible. An entry enters one of them only if it
        // passes the signal and name checks. A 2.4 GHz entry with a non-Chinese name and empty
        // capabilities enters neither.
        int len = mList.size();
        for (int i = 0; i < len; i++) {
            int frequency = mList.get(i).frequency;
            String capabilities = mList.get(i).capabilities;
            // level is in dBm, which is negative, so abs below 80 keeps signals stronger than -80
            // dBm. For example, -65 becomes 65 and is kept, while -85 becomes 85 and is dropped.
            int level = Math.abs(mList.get(i).level);
            // Trimming drops names made only of whitespace as well as empty ones.
            String SSID1 = mList.get(i).SSID.trim();
            if (level < 80 && SSID1.length() > 0) {
                if (frequency >= 5000) {
                    //		不支持设备的5G
                    ListNocompatible.add(mList.get(i));
                } else {
                    //判断wifi名称是否为中文
                    boolean isc = isChinese(SSID1);

                    if (isc) {
                        //请输入正确的中文格式
                        ListNocompatible.add(mList.get(i));
                    } else {
                        //加密方式不为空
                        if (!TextUtils.isEmpty(capabilities)) {
                            //加密方式
                            if (capabilities.contains("WPA")
                                    || capabilities.contains("wpa")) {
                                //wpa加密，支持
                                ListCompatible.add(mList.get(i));
                            } else if (!capabilities.contains("WEP") && !capabilities.contains("wep")) {
                                //无密码，支持
                                ListCompatible.add(mList.get(i));

                            } else {
                                //wep加密，不支持加密
                                ListNocompatible.add(mList.get(i));

                            }
                        }
                    }
                }
            }
        }
        //不兼容的wifi放到兼容的wifi后面
        ListCompatible.addAll(ListNocompatible);

        // Compatible entries come first and incompatible ones after, each group in scan order. For
        // example, the scan [A 5 GHz, B WPA, C WEP, D open] becomes [B, D, A, C].
        return ListCompatible;
    }

}
