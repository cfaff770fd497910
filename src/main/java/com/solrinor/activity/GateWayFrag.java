/*
 * Shows the user's gateways one at a time, with the chosen gateway's terminals in a grid under a
 * header that holds its status, terminal count and alarm settings. loadGateWayList posts a list
 * request and requestSuccess parses the reply, sorts it and calls selectGateWay to fill the header
 * and grid for selectIndex. Alarm on/off and alarm hours are posted to the server, and the shared
 * gateway list is only changed after an "OK" reply. The title popup, screens opened for a result
 * and a bus event all change selectIndex, edit the list in place or trigger a reload. Every
 * callback that reads gatewayInfoBeanList assumes a list load has already succeeded.
 */
package com.solrinor.activity;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.camera.InputWifiInfoActivity;
import com.solrinor.activity.gateway.AddTerminalToQrActivity;
import com.solrinor.activity.gateway.GatewaySetActivity;
import com.solrinor.activity.gateway.TerminalSetActivity;
import com.solrinor.adapter.GateWayDeviceListAdapter;
import com.solrinor.base.BaseFragment;
import com.solrinor.bean.BaseEntity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.DebugUtil;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.MyGridView;
import com.solrinor.widgets.MyPopuwindow;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 网关展示
 */

public class GateWayFrag extends BaseFragment implements RequestListener, View.OnClickListener, MyPopuwindow.OnPopClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Shown only when the loaded gateway list is empty, as the prompt to add a first gateway.
     */
    @BindView(R.id.add_layout)
    View add_layout;
    /**
     * Used as the refresh button in the empty state, where selectGateWay gives it a refresh icon
     * and a click handler.
     */
    @BindView(R.id.imgBtnMore)
    ImageButton imgBtnRight;
    /**
     * Opens the add-terminal scanner for the selected gateway. It starts hidden and selectGateWay
     * shows it only while at least one gateway exists.
     */
    @BindView(R.id.imgBtnLeft)
    ImageButton imgBtnLeft;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * This and the other header views below are looked up again in addLvHeader from the inflated
     * grid header, so the header copies are the ones the code updates.
     */
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_gateway_status)
    TextView tv_gateway_status;

    @BindView(R.id.pro_refresh)
    ProgressBar pro_refresh;
    @BindView(R.id.cbGateWayAlarm)
    CheckBox cbGateWayAlarm;
    @BindView(R.id.tvGateWayAlarmTime)
    TextView tvGateWayAlarmTime;
    @BindView(R.id.rlGataWayAlarmTime)
    View rlGataWayAlarmTime;
    @BindView(R.id.llGateWay)
    View llGateWay;
    @BindView(R.id.llAllGateway)
    View llAllGateway;
    @BindView(R.id.tv_home_buy_device)
    TextView home_buy_device_tv;
    @BindView(R.id.add_btn)
    View home_add_device_btn;
    @BindView(R.id.add_tip_tv)
    TextView add_tip_tv;
    @BindView(R.id.add_tv)
    TextView add_tv;
    @BindView(R.id.imgMore)
    ImageView imgMore;

    @BindView(R.id.scroll_lv)
    MyGridView myGridView;
    @BindView(R.id.ptr_classic_fl)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Used both as the request tag and as the key source in callbacks; requests from this fragment
     * are told apart by their path constant.
     */
    private final String TAG = GateWayFrag.class.getSimpleName();
    private GateWayDeviceListAdapter terminalListAdapter;
    /**
     * Replaced as a whole on each successful list load and edited in place by screen results and
     * alarm replies; null until the first load succeeds.
     */
    private List<DeviceInfoBean> gatewayInfoBeanList;
    /**
     * These three values are read once when the fragment object is created and are used by the
     * alarm requests; loadGateWayList reads fresh values instead.
     */
    private String uid = BaseApplication.getInstance().getUserId_2();
    private String mac = BaseApplication.getInstance().getMac();
    private String token = BaseApplication.getInstance().getToken();
    /**
     * Sent as the "umac" parameter with both alarm requests, built as the user id and the mac
     * joined by a comma.
     */
    private String umac = uid + "," + mac;
    /**
     * Created on the first title click and then reused, so its entries come from the list contents
     * at that first click.
     */
    private MyPopuwindow myPopuwindow;
    /**
     * Index into gatewayInfoBeanList and into list; it must be in range whenever the list is not
     * empty.
     */
    private int selectIndex = 0;//选择的那个网关
    /**
     * Gateway names in the same order as gatewayInfoBeanList; rebuilt by selectGateWay and shown
     * in the title popup.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Hours picked in the alarm time dialog, kept here until the server confirms them in
     * requestSuccess.
     */
    private int newAlarmStartTime;
    private int newAlarmEndTime;

    @Override
    protected int getLayout() {
        return R.layout.fragment_gate_way;
    }

    @Override
    protected void onFirstUserVisible() {
        // Runs once when the fragment first becomes visible; the progress dialog is closed in
        // requestSuccess or requestFail.
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        loadGateWayList();
    }

    @Override
    protected void initViewsAndEvents() {
        DebugUtil.setTextViewColor(mContext, tvTitle);
        imgBtnLeft.setVisibility(View.GONE);
        terminalListAdapter = new GateWayDeviceListAdapter(mContext);

        // The header must be added before the adapter is set, since the grid's item positions
        // count the header entries first.
        addLvHeader();
        myGridView.setAdapter(terminalListAdapter);
        rlGataWayAlarmTime.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        llGateWay.setOnClickListener(this);
        imgBtnLeft.setOnClickListener(this);
        home_add_device_btn.setOnClickListener(this);
        home_buy_device_tv.setOnClickListener(this);
        home_buy_device_tv.setVisibility(View.VISIBLE);
        // 前两项为表头，其后为终端
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 2) {
                    return;
                }
                // Maps a grid position to the terminal list of the selected gateway, e.g. position
                // 5 opens terminal 3; the index is passed on so the result can be written back to
                // the same slot.
                int index = position - 2;
                TerminalInfoBean terminalInfoBean = gatewayInfoBeanList.get(selectIndex).getTerminal().get(index);
                String sid = gatewayInfoBeanList.get(selectIndex).getSid();
                Bundle bundle = new Bundle();
                bundle.putSerializable("terminal", terminalInfoBean);
                bundle.putString("sid", sid);
                bundle.putInt("index", index);
                readyGoForResult(TerminalSetActivity.class, 0, bundle);
            }
        });
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                // Waits one second before posting the list request; refreshComplete is called when
                // the request succeeds or fails.
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadGateWayList();
                    }
                }, 1000);
            }

        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setEnabledNextPtrAtOnce(true);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true); ///解决横向滑动和和列表上下滑动冲突的问题

        add_tip_tv.setText(getString(R.string.add_gateway_tip));
        add_tv.setText(getString(R.string.add_gateway));

    }

    //设置取消alarm开关
    private void setAlarmCBCheckEvent() {
        // Each change posts the new alarm state right away; callers that set the box from code
        // must detach this listener first, or they would send a request.
        cbGateWayAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.camera_alarm) + "…");
                    setAlarmStatus("on");
                } else {
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.camera_alarm) + "…");
                    setAlarmStatus("off");
                }
            }
        });
    }

    //设置是某有启用alarm
    private void setAlarmStatus(String statue) {
        // Sends "on" or "off" for the selected gateway; requestSuccess reads the checkbox to
        // decide which value to store locally.
        String sid = gatewayInfoBeanList.get(selectIndex).getSid();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("umac", umac);
        params.put("sid", sid);
        params.put("status", statue);
        params.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setGatewayAlarm, this);
    }

    private void addLvHeader() {
        // Inflated with no parent and added as a grid header; the header fields are then pointed
        // at views inside it, replacing the bound ones.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.gateway_device_listview_grid_header, null);
        myGridView.addHeaderView(headerView);
        cbGateWayAlarm = (CheckBox) ButterKnife.findById(headerView, R.id.cbGateWayAlarm);
        tvGateWayAlarmTime = (TextView) ButterKnife.findById(headerView, R.id.tvGateWayAlarmTime);
        rlGataWayAlarmTime = ButterKnife.findById(headerView, R.id.rlGataWayAlarmTime);
        llGateWay = ButterKnife.findById(headerView, R.id.llGateWay);
        llAllGateway = ButterKnife.findById(headerView, R.id.llAllGateway);
        tv_status = (TextView) ButterKnife.findById(headerView, R.id.tv_status);
        tv_gateway_status = (TextView) ButterKnife.findById(headerView, R.id.tv_gateway_status);
    }

    @Override
    public void onClick(View v) {
        // Several buttons share this handler, and each branch compares the clicked view with one
        // field.
        if (v == home_add_device_btn) {
            addGatewayIntent();
        }
        if (v == imgBtnLeft) {
           //判断是否sdk运行是否大于M
            if (Build.VERSION.SDK_INT >= 23) {
                String[] params = {Manifest.permission.CAMERA};
                if (EasyPermissions.hasPermissions(getContext(), params)) {
                    // Have permission, do the thing!
                    DeviceInfoBean deviceInfoBean = gatewayInfoBeanList.get(selectIndex);
                    Bundle bundle = new Bundle();
                    bundle.putString("sid", deviceInfoBean.getSid());
                    readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
                } else {
                    // Ask for one permission
                    EasyPermissions.requestPermissions(this, getString(R.string.camera_perssion), 0, params);
                }
            } else {
                DeviceInfoBean deviceInfoBean = gatewayInfoBeanList.get(selectIndex);
                Bundle bundle = new Bundle();
                bundle.putString("sid", deviceInfoBean.getSid());
                readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
            }
        }
        if (v == tvTitle) {
            // With no gateway names there is nothing to choose, so no popup is created.
            if (myPopuwindow == null) {
                if (list.size() == 0) {
                    return;
                }
                myPopuwindow = new MyPopuwindow();
                myPopuwindow.setOnPopClickListener(this);
                if (list != null) {
                    myPopuwindow.setData(list);
                }
                try {
                    // The popup is only anchored to the title while the hosting activity is still
                    // running; any exception while showing it is printed and ignored.
                    if (!((Activity) mContext).isFinishing()) {
                        myPopuwindow.setLocation(tvTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (!((Activity) mContext).isFinishing()) {
                        myPopuwindow.setLocation(tvTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (v == rlGataWayAlarmTime) {
            // Opens the hour picker seeded with the selected gateway's stored alarm hours.
            gateWayAlarmDialog(selectIndex);
        }
        if (v == llGateWay) {
            Bundle bundle = new Bundle();
            // The settings screen receives the whole gateway object and can return it edited or
            // marked as deleted.
            bundle.putSerializable("gateway", gatewayInfoBeanList.get(selectIndex));
            readyGoForResult(GatewaySetActivity.class, 0, bundle);
        }
        if (v == home_buy_device_tv) {

            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.add_not_device));
            bundle.putString("url", getString(R.string.dev_list_buy_links));
            readyGo(WebViewActivity.class, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = (Activity) mContext;
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String add = bundle.getString("add");
            // A reload is triggered when "add" is a non-null string or a true boolean, since
            // either form may be returned.
            if (add != null || bundle.getBoolean("add")) {
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                loadGateWayList();
            }
            if (bundle.getSerializable("gateway") != null) {
                DeviceInfoBean infoBean = (DeviceInfoBean) bundle.getSerializable("gateway");
                String name = infoBean.getName();
                // The edited gateway replaces the selected entry first, so its new name shows even
                // when no delete follows.
                list.set(selectIndex, name);
                gatewayInfoBeanList.set(selectIndex, infoBean);
                tvTitle.setText(name);
                //判断是否删除了网关
                if (bundle.getBoolean("delete")) {
                    // After removing the selected gateway, the index steps back only if it now
                    // points past the end, e.g. size 3 with index 2 becomes size 2 with index 1;
                    // removing the only gateway leaves index 0 and selectGateWay shows the empty
                    // layout.
                    gatewayInfoBeanList.remove(selectIndex);
                    if (selectIndex == gatewayInfoBeanList.size()) {
                        selectIndex = selectIndex - 1 >= 0 ? selectIndex - 1 : 0;
                    }
                    selectGateWay();
                }


            }
            if (bundle.getSerializable("terminal") != null) {
                int index = bundle.getInt("index");
                TerminalInfoBean termainalInfoBean = (TerminalInfoBean) bundle.getSerializable("terminal");
                // The returned terminal is written to the slot passed in by the item click and
                // removed from there if marked deleted; the grid is then refilled from the updated
                // list.
                gatewayInfoBeanList.get(selectIndex).getTerminal().set(index, termainalInfoBean);
                if (bundle.getBoolean("delete")) {
                    gatewayInfoBeanList.get(selectIndex).getTerminal().remove(index);

                }
                terminalListAdapter.clearList();
                terminalListAdapter.addListBottom(gatewayInfoBeanList.get(selectIndex).getTerminal());

            }


        }
    }

    /***************************************
     * 方法集合
     **********************/
//    跳转到WiFi界面
    private void addGatewayIntent() {
        // Clears the app manager first, then opens the Wi-Fi entry screen with a type value for
        // the gateway flow.
        BaseAppManager.getInstance().clear();
        Bundle bundle = new Bundle();
        bundle.putString("type", "g1");
        readyGo(InputWifiInfoActivity.class, bundle);
    }

    //    告警时间
    private void gateWayAlarmDialog(final int position) {
        // The stored alarm hours are strings and are parsed to ints here; a value that is not a
        // number would throw.
        int startTime = Integer.parseInt(gatewayInfoBeanList.get(position).getAlarmStartTime());
        int endTime = Integer.parseInt(gatewayInfoBeanList.get(position).getAlarmEndTime());
        MyDialog.dialogAlarmTime(mContext, startTime, endTime, getString(R.string.ok), new MyDialog.DialogAlarmTimeListener() {
            @Override
            public void rightOnclick(int statTime, int endTime) {
                // The position is captured when the dialog opens, while the reply in
                // requestSuccess writes to selectIndex, so both point to the same gateway only if
                // the selection did not change.
                String sid = gatewayInfoBeanList.get(position).getSid();
                newAlarmStartTime = statTime;
                newAlarmEndTime = endTime;
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("mac", mac);
                params.put("umac", umac);
                params.put("sid", sid);
                params.put("start", statTime + "");
                params.put("end", endTime + "");
                params.put("token", token);
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setGatewayAlarmTime, GateWayFrag.this);
            }

            @Override
            public void dismiss() {

            }
        });
    }

    //    获取网关列表
    private void loadGateWayList() {
        Map<String, String> params = new HashMap<String, String>();
        String mac = BaseApplication.getInstance().getMac();
        String uid = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();
        params.put("mac", mac);
        params.put("uid", uid);
        // Requests the first page with a size of 1000, so up to 1000 gateways arrive in one reply
        // and no paging is done.
        params.put("page", "1");
        params.put("size", "1000");
        params.put("client", "android");
        params.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.getGatewayList, this);

    }

    private List<BaseEntity> getBaseEntities() {
        List<BaseEntity> listinfo = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            listinfo.add(new BaseEntity(i + "", "我的" + i));
        }
        return listinfo;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

//    获取列表状态

    private void selectGateWay() {

        // Fully rebuilds the header, title, name list and grid from gatewayInfoBeanList and
        // selectIndex, or shows the empty layout when there are no gateways.
        list.clear();
        tv_status.setText("");
        if (gatewayInfoBeanList.size() > 0) {
            add_layout.setVisibility(View.GONE);
            imgBtnLeft.setVisibility(View.VISIBLE);
            for (int i = 0; i < gatewayInfoBeanList.size(); i++) {
                list.add(gatewayInfoBeanList.get(i).getName());

            }
            // Fills the count string with the number of terminals of the selected gateway.
            tv_status.setText(getString(R.string.gageway_rel_num, gatewayInfoBeanList.get(selectIndex).getTerminal().size()) );
            terminalListAdapter.clearList();
            terminalListAdapter.addListBottom(gatewayInfoBeanList.get(selectIndex).getTerminal());
            // Also stores the selected gateway's terminals in the shared user object.
            UserInfoBean.getInstance().setTerminalInfoBeanList(gatewayInfoBeanList.get(selectIndex).getTerminal());

            imgMore.setVisibility(View.VISIBLE);
            // The listener is removed before the checkbox is set from data and added back
            // afterwards, so loading a gateway does not send an alarm request.
            cbGateWayAlarm.setOnCheckedChangeListener(null);
            initAlarmTime(selectIndex);
            tvTitle.setText(list.get(selectIndex));
            // Status 0 is shown as offline and any other status as online, each in its own colour
            // through an HTML font tag.
            String desc = (gatewayInfoBeanList.get(selectIndex).getStatus() == 0) ? getString(R.string.gateway_status) + ": <font color=\"#B7B7B7\">" + getString(R.string.off_line) + "</font>"
                    : getString(R.string.gateway_status) + ": <font color=\"#FD7922\">" + getString(R.string.on_line) + "</font>";
            tv_gateway_status.setText(Html.fromHtml(desc));
            // Alarm status "0" means off and hides the time row; any other value checks the box
            // and shows the time row.
            if (gatewayInfoBeanList.get(selectIndex).getAlarmStatus().equals("0")) {
                cbGateWayAlarm.setChecked(false);
                rlGataWayAlarmTime.setVisibility(View.GONE);    //没有打开alarmist
            } else {
                cbGateWayAlarm.setChecked(true);
                rlGataWayAlarmTime.setVisibility(View.VISIBLE);
            }
            setAlarmCBCheckEvent();
            llAllGateway.setVisibility(View.VISIBLE);
            if (myPopuwindow != null) {
                // Keeps the popup's highlighted entry in step when the selection changes outside
                // the popup.
                myPopuwindow.setSelected(selectIndex);
            }
            if (terminalListAdapter != null) {
                terminalListAdapter.setSid(gatewayInfoBeanList.get(selectIndex).getSid());
            }

        } else {
            imgBtnLeft.setVisibility(View.GONE);
            tvTitle.setText(R.string.gateway);
            imgMore.setVisibility(View.GONE);
            llAllGateway.setVisibility(View.INVISIBLE);
            add_layout.setVisibility(View.VISIBLE);
            pro_refresh.setVisibility(View.GONE);
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.refresh));
            // In the empty state this button swaps itself for the spinner and reloads; both
            // callbacks hide the spinner and show the button again.
            imgBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pro_refresh.setVisibility(View.VISIBLE);
                    imgBtnRight.setVisibility(View.GONE);
                    loadGateWayList();

                }
            });
        }

    }

    @Override
    public void requestSuccess(String key, String msg, String code, Object data) {
        // This clean-up runs for every reply, whatever its key or code, so the progress dialog,
        // spinner and pull-to-refresh header never stay open.
        CustomProgress.closeprogress();
        if (pro_refresh != null) {
            pro_refresh.setVisibility(View.GONE);
        }
        if (imgBtnRight != null) {
            imgBtnRight.setVisibility(View.VISIBLE);
        }

        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }

        if (key.equals(HttpConstants.Paths.getGatewayList)) {
            if (code.equals("OK")) {

                SolrinorJsonBean solrinorJsonBean = JSON.parseObject(msg, SolrinorJsonBean.class);

                      /*排序*/
                gatewayInfoBeanList = solrinorJsonBean.getResult();
                // Sorts by status from high to low, so a gateway with status 1 comes before one
                // with status 0 and online gateways come first.
                Collections.sort(gatewayInfoBeanList, new Comparator<DeviceInfoBean>() {
                    @Override
                    public int compare(DeviceInfoBean lhs, DeviceInfoBean rhs) {
                        Integer status = lhs.getStatus();
                        //按状态降序排序
                        return Integer.valueOf(rhs.getStatus()).compareTo(status);
                    }
                });
                // A reload can return fewer gateways than before, e.g. index 2 with only 2
                // gateways, so the index falls back to the first gateway.
                if (selectIndex >= gatewayInfoBeanList.size()) {
                    selectIndex = 0;
                }
                selectGateWay();

            }
        } else if (key.equals(HttpConstants.Paths.setGatewayAlarm)) {
            // Only this reply trims the code and ignores its case before comparing it with "OK";
            // the list and alarm time replies use an exact match.
            if (code.trim().equalsIgnoreCase("OK")) {
                // The checkbox already shows the requested state, so it is copied into the gateway
                // as "1" or "0"; any other code flips the box back.
                if (cbGateWayAlarm.isChecked()) {
                    gatewayInfoBeanList.get(selectIndex).setAlarmStatus("1");
                    rlGataWayAlarmTime.setVisibility(View.VISIBLE);
                } else {
                    gatewayInfoBeanList.get(selectIndex).setAlarmStatus("0");
                    rlGataWayAlarmTime.setVisibility(View.GONE);
                }
            } else {
                alarmStatusRestore();
            }

        } else if (key.equals(HttpConstants.Paths.setGatewayAlarmTime)) {
            if (code.equals("OK")) {
                gatewayInfoBeanList.get(selectIndex).setAlarmStartTime(newAlarmStartTime + "");
                gatewayInfoBeanList.get(selectIndex).setAlarmEndTime(newAlarmEndTime + "");
                // Equal start and end hours mean all day; otherwise hours below 10 get a leading
                // zero, e.g. 8 and 20 show as "08:00~20:00".
                if (newAlarmStartTime == newAlarmEndTime) {
                    tvGateWayAlarmTime.setText(R.string.alarm_all_day);
                } else {
                    tvGateWayAlarmTime.setText((newAlarmStartTime < 10 ? ("0" + newAlarmStartTime) : (newAlarmStartTime + "")) + ":00" + "~" + (newAlarmEndTime < 10 ? ("0" + newAlarmEndTime) : (newAlarmEndTime + "")) + ":00");
                }


            }

        }

        // These codes are checked after the key handling for every reply, so the matching toast
        // shows for any request path.
        if (code.equalsIgnoreCase("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));


        } else if (code.trim().equalsIgnoreCase("OFFLINE")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_offliine));
        } else if (code.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_nodev));
        }
    }

    /**
     * Flips the checkbox back to its state before the user's change, with the listener detached so
     * no new request goes out.
     */
    private void alarmStatusRestore() {
        cbGateWayAlarm.setOnCheckedChangeListener(null);
        if (cbGateWayAlarm.isChecked()) {
            cbGateWayAlarm.setChecked(false);
        } else {
            cbGateWayAlarm.setChecked(true);
        }
        setAlarmCBCheckEvent();
    }

    /**
     * Pads each hour to two digits, e.g. 7 becomes "07", and compares the padded strings; equal
     * hours show the all-day text.
     */
    private void initAlarmTime(int index) {
        int startTime = Integer.parseInt(gatewayInfoBeanList.get(index).getAlarmStartTime());
        int endTime = Integer.parseInt(gatewayInfoBeanList.get(index).getAlarmEndTime());
        String startStr = (startTime < 10 ? ("0" + startTime) : (startTime + "")) + "";
        String endStr = (endTime < 10 ? ("0" + endTime) : (endTime + "")) + "";
        if (endStr.equals(startStr)) {
            tvGateWayAlarmTime.setText(R.string.alarm_all_day);
        } else {
            tvGateWayAlarmTime.setText(startStr + ":00" + "~" + endStr + ":00");
        }
    }


    @Override
    public void requestFail(String key, String code, int msg, String desc) {
        CustomProgress.closeprogress();
        if (pro_refresh != null) {
            pro_refresh.setVisibility(View.GONE);
        }
        if (imgBtnRight != null) {
            imgBtnRight.setVisibility(View.VISIBLE);
        }
        // Only a failed alarm on/off request changes the checkbox back, as the box was changed
        // before the request was sent.
        if (HttpConstants.Paths.setGatewayAlarm.equals(key)) {
            alarmStatusRestore();
        }
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        ToastAlone.showBigToast((Activity) mContext, desc);
    }

    @Override
    public void onClick(int index) {
        selectIndex = index;
        tvTitle.setText(list.get(index));
        initAlarmTime(index);
        terminalListAdapter.clearList();
        tv_status.setText(getString(R.string.gageway_rel_num, gatewayInfoBeanList.get(selectIndex).getTerminal().size()));

        //设置网关的状态
        String desc = (gatewayInfoBeanList.get(selectIndex).getStatus() == 0) ? getString(R.string.gateway_status)+ ": <font color=\"#B7B7B7\">" + getString(R.string.off_line) + "</font>"
                : getString(R.string.gateway_status) + ": <font color=\"#FD7922\">" + getString(R.string.on_line) + "</font>";
        tv_gateway_status.setText(Html.fromHtml(desc));
        terminalListAdapter.addListBottom(gatewayInfoBeanList.get(index).getTerminal());
        UserInfoBean.getInstance().setTerminalInfoBeanList(gatewayInfoBeanList.get(index).getTerminal());
        // The same detach, set and reattach order as in selectGateWay, so changing the selection
        // never sends an alarm request.
        cbGateWayAlarm.setOnCheckedChangeListener(null);
        if (gatewayInfoBeanList.get(index).getAlarmStatus().equals("0")) {
            cbGateWayAlarm.setChecked(false);
            rlGataWayAlarmTime.setVisibility(View.GONE); //关闭
        } else {
            cbGateWayAlarm.setChecked(true);
            rlGataWayAlarmTime.setVisibility(View.VISIBLE);
        }
        setAlarmCBCheckEvent();
        if (terminalListAdapter != null) {
            terminalListAdapter.setSid(gatewayInfoBeanList.get(selectIndex).getSid());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Activity activity = (Activity) mContext;
        String permissionMsg = "";
        // A missing rationale together with a denial is taken as a lasting denial, so the user is
        // offered the app's settings page; all other results go to EasyPermissions.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

            if (Manifest.permission.CAMERA.equals(permissions[0])) {
                permissionMsg = getString(R.string.camera_perssion_tip);
            }
            new AlertDialog.Builder(mContext)
                    .setMessage(permissionMsg)
                    .setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //设置应用界面
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Opens this app's details page in system settings, where the camera
                            // permission can be granted by hand.
                            Uri uri = Uri.fromParts("package", mContext.getApplicationContext().getPackageName(), null);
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
            // EasyPermissions sorts the results and calls onPermissionsGranted or
            // onPermissionsDenied on this fragment.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        DeviceInfoBean deviceInfoBean = gatewayInfoBeanList.get(selectIndex);
        Bundle bundle = new Bundle();
        bundle.putString("sid", deviceInfoBean.getSid());
        readyGoForResult(AddTerminalToQrActivity.class, 0, bundle);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected boolean needsBindEventBus() {
        // Lets hasEventComming receive bus events, which are used to trigger a list refresh.
        return true;
    }


    @Override
    protected void hasEventComming(EventCenter eventCenter) {

        // Event code 1 starts the pull-to-refresh, which goes through onRefreshBegin and reloads
        // after its one-second delay.
        if (eventCenter.getEventCode() == 1) {
            if (ptrClassicFrameLayout != null) {
                ptrClassicFrameLayout.autoRefresh();
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // Returning null gives the base class no view to cover with a loading state.
        return null;
    }

    @Override
    protected int getContentViewLayoutID() {
        // Returns the same layout as getLayout.
        return R.layout.fragment_gate_way;
    }
}
