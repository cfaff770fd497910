/*
 * Lists the terminals attached to one gateway, identified by the sid from the "camera" extra, and
 * keeps the list in step with the screens that add or edit terminals. getTerminalList posts the
 * session values and sid. requestSuccess parses the reply into terminalInfoBeanList, which fills
 * the grid adapter, and pull-to-refresh repeats the request. Tapping a cell opens
 * TerminalSetActivity with the terminal and its index, and the add button opens
 * AddTerminalToQrActivity once camera permission is held. onActivityResult then either fetches the
 * list again or patches terminalInfoBeanList in place and redraws the grid.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.gateway.AddTerminalToQrActivity;
import com.solrinor.activity.gateway.TerminalSetActivity;
import com.solrinor.adapter.GateWayDeviceListAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.widgets.MyGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class TerminalListActivity extends BaseActivity implements RequestListener, EasyPermissions.PermissionCallbacks {
    /**
     * Read from the "camera" extra; initViewsAndEvents takes sid from it, so that extra must be
     * present.
     */
    private DeviceInfoBean deviceInfoBean;
    /**
     * These three views are assigned by TerminalListActivity_ViewBinding.
     */
    MyGridView myGridView;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    ImageButton imgbtnRight;
    private GateWayDeviceListAdapter terminalListAdapter;
    /**
     * Holds the last list received from the server and is edited in place by onActivityResult; it
     * stays null until the first successful fetch.
     */
    private List<TerminalInfoBean> terminalInfoBeanList;

    private String sid;

    /**
     * Session values from BaseApplication, sent with every list request.
     */
    private String uid, mac, token, umac;

    @Override
    protected void getBundleExtras(Bundle extras) {
        deviceInfoBean = (DeviceInfoBean)extras.getSerializable("camera");
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.root_ll);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_terminal_list;
    }

    @Override
    protected void hasEventComming(EventCenter pEventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(getString(R.string.camera_terminal));
        uid = BaseApplication.getInstance().getUserId_2();
        mac = BaseApplication.getInstance().getMac();
        token = BaseApplication.getInstance().getToken();
        umac = BaseApplication.getInstance().getUMac();
        sid = deviceInfoBean.getSid();
        imgbtnRight.setImageResource(R.mipmap.icon_add_black);
        imgbtnRight.setOnClickListener(this);

        terminalListAdapter = new GateWayDeviceListAdapter(mContext);
        myGridView.setAdapter(terminalListAdapter);
        if(terminalListAdapter != null){
            terminalListAdapter.setSid(sid);
        }
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes terminalInfoBeanList directly; this works because whenever
                // the grid is filled, the adapter is cleared and given that whole list in order.
                TerminalInfoBean terminalInfoBean = terminalInfoBeanList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("terminal", terminalInfoBean);
                bundle.putString("sid", sid);
                // The index goes to the settings screen and comes back, so onActivityResult can
                // find the entry to replace.
                bundle.putInt("index", position);
                readyGoForResult(TerminalSetActivity.class, 0, bundle);
            }
        });

        // The first load uses the full loading view; later reloads use pull-to-refresh or
        // CustomProgress.
        showLoading("");
        getTerminalList();

        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request is sent one second after the pull starts; requestSuccess or
                // requestFail ends the refresh animation.
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTerminalList();
                    }
                }, 1000);
            }
        });

        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setEnabledNextPtrAtOnce(true);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
    }

    private void getTerminalList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("umac", umac);
        params.put("sid", sid);
        params.put("token", token);
        // The reply arrives at this activity through requestSuccess or requestFail, which match it
        // by the getTerminalList path.
        ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG_LOG, params, HttpConstants.Paths.getTerminalList,this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == imgbtnRight) {
            // Runtime permissions apply from API 23; on older versions camera access is granted at
            // install, so the add screen opens at once.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] perms = {Manifest.permission.CAMERA};
                // Without the permission, the request result comes back through
                // onRequestPermissionsResult, and onPermissionsGranted then opens the add screen.
                if (EasyPermissions.hasPermissions(mContext, perms)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sid", sid);
                    readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
                } else {
                    //申请权限
                    EasyPermissions.requestPermissions(mContext, getString(R.string.camera_perssion), 0, perms);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("sid", sid);
                readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started with request code 0, so their results are told apart only
        // by the extras they carry.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // An "add" extra counts if it is a string of any value or a boolean true; the list is
            // then fetched again rather than patched.
            if(bundle.getString("add") != null || bundle.getBoolean("add")) {
                CustomProgress.openprogress((Activity)mContext, getString(R.string.normal_wait));
                getTerminalList();
            }
            // An edited terminal replaces the entry at its index, and if "delete" is true that
            // slot is then removed; for example, index 2 of five leaves four entries, and the
            // later ones move down by one.
            if(bundle.getSerializable("terminal") != null) {
                int index = bundle.getInt("index");
                TerminalInfoBean terminalInfoBean = (TerminalInfoBean)bundle.getSerializable("terminal");
                terminalInfoBeanList.set(index, terminalInfoBean);
                if(bundle.getBoolean("delete")) {
                    terminalInfoBeanList.remove(index);
                }

                // If a delete leaves the list empty, the empty-state message is shown instead.
                if(terminalInfoBeanList != null && terminalInfoBeanList.size() > 0) {
                    terminalListAdapter.clearList();
                    terminalListAdapter.addListBottom(terminalInfoBeanList);
                }else {
                    showNoSearchInfo(getString(R.string.camera_terminal_empty));
                }
            }
        }
    }

    @Override
    public void requestSuccess(String requestUrl, String resultStr, String tag, Object data) {
        // All loading indicators are closed first, whatever the path, because any of them may be
        // showing.
        if(ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        hideLoading();
        CustomProgress.closeprogress();
        hideError();

        if (requestUrl.equals(HttpConstants.Paths.getTerminalList)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The terminals sit inside the "gateway" value, which fastjson parses into an
            // SolrinorJsonBean.
            SolrinorJsonBean solrinorJsonBean = JSON.parseObject(jsonObject.optString("gateway"), SolrinorJsonBean.class);
            // Without a gateway object, neither the list nor the grid changes.
            if (solrinorJsonBean == null) {
                return;
            }
            // Replacing the field here keeps tap positions and the indexes used in
            // onActivityResult tied to what the grid shows.
            terminalInfoBeanList = solrinorJsonBean.getTerminal();
            if(terminalInfoBeanList != null && terminalInfoBeanList.size() > 0) {
                terminalListAdapter.clearList();
                terminalListAdapter.addListBottom(terminalInfoBeanList);
            }else {
                showNoSearchInfo(getString(R.string.camera_terminal_empty));
            }
        }
    }

    @Override
    public void requestFail(String requestUrl, String errorCode, int failType, String msg) {
        // A failed request only closes the indicators; the grid and the list stay as they were.
        if(ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        hideLoading();
        CustomProgress.closeprogress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, which is the single camera permission asked for in
        // onClick. When it is denied and Android will no longer show a rationale, as after the
        // user chooses not to be asked again, the app's settings page is the only way left, so a
        // dialog offers to open it.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissions[0])
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String messageDes = "";
            if (Manifest.permission.CAMERA.equals(permissions[0])) {
                messageDes = getString(R.string.camera_perssion_tip);
            }
            new AlertDialog.Builder(mContext)
                    .setMessage(messageDes)
                    .setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intentSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI for this app opens its details page in system
                            // settings.
                            Uri uri = Uri.fromParts("package", mContext.getApplicationContext().getPackageName(), null);
                            intentSetting.setData(uri);
                            startActivity(intentSetting);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            }).show();
        } else {
            // 转发授权结果到EasyPermission库
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same navigation as the direct path in onClick, reached once the permission request is
        // granted.
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
    }

    /**
     * A denial that still allows a rationale leaves the user on this list with nothing opened.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
