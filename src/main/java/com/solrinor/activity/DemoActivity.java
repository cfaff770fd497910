/*
 * Shows a list of cameras for a fixed public account after a two-step exchange with the server. On
 * start, and again on a refresh press if it has not yet succeeded, getKey runs on a worker thread.
 * It builds an RSA public key, encrypts and signs it, and posts it to the security path. When that
 * reply is "OK", isLoadKey is set and loadList posts a signed request to the publicCamer path. Its
 * result is parsed and sorted in initDatas and handed to the adapter. Tapping a row opens
 * ControlActivity with that device's fields, unless the device is in status 2.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.adapter.CameraAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;

public class DemoActivity extends BaseActivity implements RequestListener {
    /**
     * Passed with every request to ServiceApI; replies are told apart by comparing the returned
     * tag with HttpConstants paths.
     */
    private final String TAG = DemoActivity.class.getSimpleName();

    @BindView(R.id.demoListView)
    ListView myListView;
    @BindView(R.id.imgbtnRight)
    ImageButton imgbtnRight;


    private List<Map<String, Object>> list;
    /**
     * Starts empty and is replaced by initDatas; the item-click handler indexes into it, so it
     * must stay in the same order as the adapter's rows.
     */
    private List<DeviceInfoBean> deviceInfoBeanList = new ArrayList<>();
    private CameraAdapter cameraAdapter;

    /**
     * Becomes true only after the security path answers "OK"; from then on, a refresh press goes
     * straight to loadList and skips the key exchange.
     */
    private boolean isLoadKey = false;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_demo;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.demo_list_title);

        imgbtnRight.setImageResource(R.mipmap.refresh);
        imgbtnRight.setOnClickListener(this);

        ConfigInfo.isPublicAccount = true;

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row index that matches deviceInfoBeanList because initDatas gives
                // the adapter this same sorted list.
                int videoStatus = deviceInfoBeanList.get(position).getStatus();
                deviceInfoBeanList.get(position).getInit();
                deviceInfoBeanList.get(position).getVersion();
                String lockPsd = deviceInfoBeanList.get(position).getLockPsd();
                String deviceType = deviceInfoBeanList.get(position).getType();
                String isShake = deviceInfoBeanList.get(position).getIsShake();
                String camerSid = deviceInfoBeanList.get(position).getSid();
                String cameraName = deviceInfoBeanList.get(position).getName();
                // Status 2 only shows the updating toast; every other status opens the control
                // screen.
                if (videoStatus == 2) {
                    ToastAlone.showBigToast((Activity) mContext, R.string.dev_info_updating);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    // lock "0" and publicStatus "1" are the same for every row; only the device
                    // fields below vary.
                    bundle.putString("lock", "0");

                    bundle.putString("lockPsd", lockPsd);
                    bundle.putString("publicStatus", "1");
                    bundle.putString("type", deviceType);
                    bundle.putString("isShake", isShake);
                    bundle.putString("sid", camerSid);
                    bundle.putString("name", cameraName);
                    // The whole bean is also sent, so DeviceInfoBean must stay Serializable for
                    // putSerializable to accept it.
                    bundle.putSerializable("camera", deviceInfoBeanList.get(position));
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, ControlActivity.class);
                    mIntent.putExtras(bundle);
                    // Request code 0; onActivityResult does not check it and only redraws the list
                    // when the result is RESULT_OK.
                    startActivityForResult(mIntent, 0);
                }
            }
        });


        cameraAdapter = new CameraAdapter(mContext, true, myListView);
        myListView.setAdapter(cameraAdapter);

        // This dialog is closed by requestSuccess or requestFail once the chained requests finish.
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        // getKey runs off the main thread; it does package lookup, HMAC, RSA setup and the request
        // call before any reply arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getKey();
            }
        }).start();

        // ConfigInfo flags are static, so the logged-out, public-account state set here is visible
        // to other classes in the app.
        ConfigInfo.isLogin = false;
        ConfigInfo.isPublicAccount = true;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only redraws the existing rows with notifyDataSetChanged; it does not fetch the list
            // again.
            cameraAdapter.notifyDataSetChanged();
        }
    }

    // /////////////////////////////////////////////////////
    // Msg Communications
    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void hasEventComming(EventCenter e) {

    }

    // /////////////////////////////////////////////////////
    // Click
    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgbtnRight) {
            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
            // Once the key exchange has succeeded, only the list is reloaded; otherwise getKey
            // runs again and, on success, leads to loadList through requestSuccess.
            if (isLoadKey) {
                loadList();
            } else {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getKey();
                    }
                });
                thread.start();
            }
        }
    }

    // /////////////////////////////////////////////////////
    // Other
    // ///////////////////////////////////////////////////////////////////////////////////////////
    private void loadList() {
        // key_time is the timestamp saved by getKey, so the token below is tied to the last key
        // exchange.
        String key_time = SpUtil.getShareData("key_time");
        String myMac = BaseApplication.getInstance().getMac();
        // Token is the hex HMAC-SHA1 of the fixed uid, this device's MAC and key_time joined with
        // no separators.
        String Token = SHA1Util.hex_hmac_sha1("HMAC_SECRET_PLACEHOLDER", "13800138000" + myMac + key_time);

        PackageManager manager = getPackageManager();
        // "???" stays as the version if the package lookup throws NameNotFoundException.
        String versionName = "???";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Map<String, String> parame = new HashMap<>();
        parame.put("uid", "13800138000");
        parame.put("mac", myMac);
        parame.put("version", versionName);
        parame.put("client", "android");
        parame.put("token", Token);
        // The reply is handled by the publicCamer branch of requestSuccess, or by requestFail.
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, parame, HttpConstants.Paths.publicCamer, this);

    }

    private void getKey() {
        PackageManager manager = mContext.getPackageManager();
        String versionName = "???";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String timeStr = "androidithink" + versionName + "2.0";
        // keyPass is the first 16 hex characters of an HMAC over the fixed prefix, the app version
        // and "2.0", so it changes whenever the version name changes.
        String keyPass = SHA1Util.hex_hmac_sha1("HMAC_SECRET_PLACEHOLDER", timeStr).substring(0, 16);

        // initRSA must run first because the next lines read ServiceApI.pubKey.
        ServiceApI.getInstance().initRSA();
        try {
            // BigInteger.toByteArray is big-endian two's complement, so an exponent of 65537 gives
            // bytes 01 00 01 and the string "010001"; a modulus with its top bit set gets a
            // leading "00".
            String pub_publicExponent = bytesToHexString((ServiceApI.pubKey.getPublicExponent().toByteArray()));
            String pub_modulus = bytesToHexString(ServiceApI.pubKey.getModulus().toByteArray());
            String expPubmodPub = pub_publicExponent + ":" + pub_modulus;
            String time = "" + System.currentTimeMillis();
            // Exponent, modulus and time are saved to shared preferences; loadList later reads
            // key_time back to sign its request.
            SpUtil.putShareData(SpConstants.expLocalPub, pub_publicExponent);
            SpUtil.putShareData("modLocalPub", pub_modulus);
            SpUtil.putShareData("key_time", time);
            Log.i(TAG, "expPubmodPub->" + expPubmodPub);
            // pk is the AES encryption, under keyPass, of "exponent:modulus".
            String pk = AES.Encrypt(expPubmodPub, keyPass);
            // The signature covers version, the same time value sent as tm, protocol "2.0" and
            // "android", in that order.
            String pktoken = SHA1Util.hex_hmac_sha1("HMAC_SECRET_PLACEHOLDER", versionName + time + "2.0" + "android");
            // sk is an 8-character random value used to encode the map; prepending it makes the
            // first 8 characters of md the key and the rest the encoded body.
            String sk = RandomNum.genRandomNum(8);
            Map map = new HashMap();
            map.put("cl", "android");
            map.put("cv", versionName);
            map.put("pv", "2.0");
            map.put("pk", pk);
            map.put("tm", "" + time);
            map.put("token", pktoken);
            String md = new Dec_Enc().Encode(ServiceApI.mapToString(map), sk);
            md = sk + md;
            String url = HttpConstants.Paths.security;
            ServiceApI.getInstance().getKey((Activity) mContext, TAG, url, md, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a null or empty array; otherwise each byte becomes two lowercase hex
     * digits, so {0x0A, 0xFF} becomes "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so Integer.toHexString
            // gives "ff" and not a sign-extended "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values under 16 give one digit and are padded, so 10 becomes "a" and then "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    private void initDatas(String result) {
        // A null or empty body leaves both the field list and the adapter unchanged.
        if (null == result || result.equals("")) {

        } else {
            SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
            // Replaces the field list, so later row clicks read the newly parsed devices.
            deviceInfoBeanList = solrinorJsonBean.getResult();


            // online status descending
            Collections.sort(deviceInfoBeanList, new Comparator<DeviceInfoBean>() {
                @Override
                public int compare(DeviceInfoBean o1, DeviceInfoBean o2) {
                    Integer value1 = o1.getStatus();
                    // Comparing o2 with o1 reverses the natural order, so statuses 0, 2, 1 are
                    // ordered 2, 1, 0.
                    return Integer.valueOf(o2.getStatus()).compareTo(value1);
                }
            });

            // The UserInfoBean singleton is handed this same list object.
            UserInfoBean.getInstance().setDeviceInfoBeanList(deviceInfoBeanList);
            // Clearing first makes a refresh replace the rows instead of appending to them.
            cameraAdapter.clearList();
            cameraAdapter.addListBottom(deviceInfoBeanList);
        }
    }

    // /////////////////////////////////////////////////////
    // Request
    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void requestSuccess(String tag, String result, String json, Object extra) {
        // An "OK" from the security path leaves the wait dialog open and moves on to loadList; any
        // other answer closes it and shows the network error.
        if (tag.equals(HttpConstants.Paths.security)) {
            if (json.equals("OK")) {
                isLoadKey = true;
                loadList();
            } else {
                CustomProgress.closeprogress();
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        } else if (tag.equals(HttpConstants.Paths.publicCamer)) {
            CustomProgress.closeprogress();
            // A non-"OK" list reply closes the dialog but shows no message and keeps the old rows.
            if (json.equals("OK")) {
                initDatas(result);
            }
        }
    }

    @Override
    public void requestFail(String tag, String message, int code, String o) {
        // A failure on either request closes the shared wait dialog and shows the same network
        // error.
        CustomProgress.closeprogress();
        ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

}
