/*
 * Shows the terminals attached to one gateway and lets the user link or unlink each one. The
 * gateway id and serial come from the launch extras, and getTerminalList posts them with the
 * stored session values. requestSuccess turns the "gateway" part of the reply into
 * terminalInfoBeanList, and getData builds the row maps for the adapter from it. When a row's
 * switch changes, onCheckChangedListener starts a background thread that posts an add or delete
 * request. The reply becomes a Message for handler, which updates both the row map and the bean
 * list, then refreshes the adapter or shows a toast.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.adapter.TerminalRelAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.ToastAlone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalRelActivity extends BaseActivity implements RequestListener {
    private final String TAG = TerminalRelActivity.class.getSimpleName();
    @BindView(R.id.terminal_rel_listview)
    ListView terminalRel_listView;
    private TerminalRelAdapter adapter;
    private String sid;
    private String uid;
    private String mac;
    private String umac;
    private String mainsn;
    /**
     * One map per visible row, with keys name, code, sn, isaomrel and position. The adapter holds
     * these same map objects, so changing a map and then calling notifyDataSetChanged updates that
     * row.
     */
    private List<Map<String, Object>> listMap = new ArrayList<>();
    /**
     * The full terminal list from the server, including the codes that getData hides. A row's
     * "position" value is an index into this list, not into listMap.
     */
    private List<TerminalInfoBean> terminalInfoBeanList;
    private List<TerminalInfoBean> terminalInfoBeanListTemp;
    private String token;
    private Thread terminalRelThread;
    private Thread deleteTerminal;

    /**
     * The what codes handler switches on: 0 to 3 are add results, 4 to 7 are delete results, and
     * -1 means the request itself failed.
     */
    private final int TERMINAL_REL_SUC = 0;
    private final int TERMINAL_REL_NODEV = 1;
    private final int TERMINAL_REL_ERROR = 2;
    private final int TERMINAL_REL_OFFLINE = 3;

    private final int TERMINAL_DEL_SUC = 4;
    private final int TERMINAL_DEL_NODEV = 5;
    private final int TERMINAL_DEL_ERROR = 6;
    private final int TERMINAL_DEL_OFFLINE = 7;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_terminal_rel;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Both change requests send these values as well as getTerminalList, so they must be set
        // before initViewsAndEvents runs.
        sid = extras.getString("sid");
        mainsn = extras.getString("sn");
        uid = BaseApplication.getInstance().getUserId_2();
        mac = BaseApplication.getInstance().getMac();
        token = BaseApplication.getInstance().getToken();
        umac = BaseApplication.getInstance().getUMac();
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.terminal_rel);
        getTerminalList();
        CustomProgress.openprogress(mContext, "");
    }

    /**
     * Rebuilds listMap from terminalInfoBeanList and installs a new adapter each time. A null list
     * gives an empty ListView.
     */
    private void getData() {
        listMap.clear();
        if (terminalInfoBeanList != null) {
            for (int i = 0; i < terminalInfoBeanList.size(); i++) {
                String name = terminalInfoBeanList.get(i).getName();
                String code = terminalInfoBeanList.get(i).getCode();
                String sn = terminalInfoBeanList.get(i).getSn();
                String isaomrel = terminalInfoBeanList.get(i).getIsaomrel();
                // Rows with these codes are skipped, but i still counts them. So "position" can
                // differ from the row index: if entry 0 has code "104", entry 1 becomes row 0 with
                // position "1".
                if (code.equals("104") || code.equals("105") || code.equals("102")) {
                    continue;
                }
                Map<String, Object> funPanelMap = new HashMap<String, Object>();
                funPanelMap.put("name", name);
                funPanelMap.put("code", code);
                funPanelMap.put("sn", sn);
                funPanelMap.put("isaomrel", isaomrel);
                funPanelMap.put("position", i + "");
                listMap.add(funPanelMap);
            }
        }
        adapter = new TerminalRelAdapter(mContext, listMap);
        adapter.setOnChangedListener(onCheckChangedListener);
        terminalRel_listView.setAdapter(adapter);
    }

    private void getTerminalList() {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put("uid", uid);
        requestMap.put("mac", mac);
        requestMap.put("umac", umac);
        requestMap.put("sid", sid);
        requestMap.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG_LOG, requestMap, HttpConstants.Paths.getTerminalList, this);
    }

    @Override
    public void requestSuccess(String urlpath, String response, String tagid, Object obj) {
        CustomProgress.closeprogress();
        // Only the list reply is handled here; add and delete requests use their own anonymous
        // listeners.
        if (urlpath.equals(HttpConstants.Paths.getTerminalList)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the reply is not valid JSON, the method returns and the list on screen stays as
            // it was.
            if (jsonObject == null) {
                return;
            }
            String gateway = jsonObject.optString("gateway");
            SolrinorJsonBean solrinorJsonBean = JSON.parseObject(gateway, SolrinorJsonBean.class);
            // A missing or empty "gateway" value gives a null bean, so getData shows an empty
            // list.
            terminalInfoBeanList = solrinorJsonBean == null ? null : solrinorJsonBean.getTerminal();
            // 设置终端列表
            getData();
        }
    }

    @Override
    public void requestFail(String urlpath, String error, int result, String obj) {
        CustomProgress.closeprogress();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {
    }

    private TerminalRelAdapter.OnCheckChangedListener onCheckChangedListener = new TerminalRelAdapter.OnCheckChangedListener() {
        @Override
        public void onChange(boolean b, final String sn, final int position, final int terminalPosition) {
            if (b) {
                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                relTerminal(sn, position, terminalPosition);
            } else {
                CustomProgress.openprogress(mContext, mContext.getString(R.string.normal_wait));
                deleteTerminal(sn, position, terminalPosition);
            }
        }
    };

    private void relTerminal(final String sn, final int position, final int terminalPosition) {
        // The request is built and sent on a new thread, and its result reaches the UI only
        // through handler messages.
        terminalRelThread = new Thread(new Runnable() {
            public void run() {
                // These credentials come from UserInfoBean, while getTerminalList uses the values
                // read from BaseApplication.
                String aaaToken = UserInfoBean.getInstance().getToken();
                String aUMac = UserInfoBean.getInstance().getUMac();
                String aaaUid = UserInfoBean.getInstance().getUserID();
                String aaaMac = UserInfoBean.getInstance().getMacAddress();

                Map<String, String> paramsMap = new HashMap<String, String>();
                // The "test" flag is added only when the configured info name is "solrinor_Network".
                if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
                    paramsMap.put("test", "android");
                }
                paramsMap.put("uid", aaaUid);
                paramsMap.put("mac", aaaMac);
                // The parameter names for the gateway and terminal serials depend on cp_version:
                // "2.0" uses main/sub, and any other value uses mainsn/subsn.
                if (ConfigInfo.cp_version.equals("2.0")) {
                    paramsMap.put("main", mainsn);
                    paramsMap.put("sub", sn);
                } else {
                    paramsMap.put("mainsn", mainsn);
                    paramsMap.put("subsn", sn);
                }
                paramsMap.put("sid", sid);
                paramsMap.put("mode", "1");
                paramsMap.put("umac", aUMac);
                paramsMap.put("token", aaaToken);

                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.addTerminalRel, new RequestListener() {
                    @Override
                    public void requestSuccess(String path, String str, String status, Object obj) {
                        // The status is trimmed and compared without regard to case. Any status
                        // not listed here is reported like ERROR, with the same toast.
                        if (status.trim().equalsIgnoreCase("OK")) { // 正确
                            Message message = handler.obtainMessage();
                            // Only the success message carries the two indices, because only that
                            // case changes list state.
                            message.arg1 = position;
                            message.arg2 = terminalPosition;
                            message.what = TERMINAL_REL_SUC;
                            handler.sendMessage(message);
                        } else if (status.trim().equalsIgnoreCase("NODEV")) { // 无此设备
                            handler.sendEmptyMessage(TERMINAL_REL_NODEV);
                        } else if (status.trim().equalsIgnoreCase("OFFLINE")) { // 离线
                            handler.sendEmptyMessage(TERMINAL_REL_OFFLINE);
                        } else if (status.trim().equalsIgnoreCase("ERROR")) { // 出错
                            handler.sendEmptyMessage(TERMINAL_REL_ERROR);
                        } else {
                            handler.sendEmptyMessage(TERMINAL_REL_ERROR);
                        }
                    }

                    @Override
                    public void requestFail(String path, String str, int result, String obj) {
                        // A failed request, as opposed to an error status, is reported with the
                        // shared -1 code.
                        handler.sendEmptyMessage(-1);
                    }
                });
            }
        });
        terminalRelThread.start();
    }

    private void deleteTerminal(final String sn, final int position, final int terminalPosition) {
        // Builds the same parameters as relTerminal but posts to delTerminalRel and reports with
        // the delete codes 4 to 7.
        deleteTerminal = new Thread(new Runnable() {
            @Override
            public void run() {
                String aaaToken = UserInfoBean.getInstance().getToken();
                String aUMac = UserInfoBean.getInstance().getUMac();
                String aaaUid = UserInfoBean.getInstance().getUserID();
                String aaaMac = UserInfoBean.getInstance().getMacAddress();

                Map<String, String> paramsMap = new HashMap<String, String>();
                if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
                    paramsMap.put("test", "android");
                }
                paramsMap.put("uid", aaaUid);
                paramsMap.put("mac", aaaMac);
                paramsMap.put("umac", aUMac);
                paramsMap.put("sid", sid);
                paramsMap.put("mode", "1");
                paramsMap.put("token", aaaToken);
                if (ConfigInfo.cp_version.equals("2.0")) {
                    paramsMap.put("main", mainsn);
                    paramsMap.put("sub", sn);
                } else {
                    paramsMap.put("mainsn", mainsn);
                    paramsMap.put("subsn", sn);
                }
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.delTerminalRel, new RequestListener() {

                    @Override
                    public void requestSuccess(String url, String result, String status, Object t) {
                        if (status.trim().equalsIgnoreCase("OK")) { // 正确
                            Message message = handler.obtainMessage();
                            message.arg1 = position;
                            message.arg2 = terminalPosition;
                            message.what = TERMINAL_DEL_SUC;
                            handler.sendMessage(message);
                        } else if (status.trim().equalsIgnoreCase("NODEV")) { // 无此设备
                            handler.sendEmptyMessage(TERMINAL_DEL_NODEV);
                        } else if (status.trim().equalsIgnoreCase("OFFLINE")) { // 离线
                            handler.sendEmptyMessage(TERMINAL_DEL_OFFLINE);
                        } else if (status.trim().equalsIgnoreCase("ERROR")) { // 出错
                            handler.sendEmptyMessage(TERMINAL_DEL_ERROR);
                        } else {
                            handler.sendEmptyMessage(TERMINAL_DEL_ERROR);
                        }
                    }

                    @Override
                    public void requestFail(String url, String error, int result, String t) {
                        handler.sendEmptyMessage(-1);
                    }
                });
            }
        });
        deleteTerminal.start();
    }

    /**
     * Built without an explicit Looper, this Handler runs handleMessage on the thread that created
     * the activity. So listMap, the bean list and the adapter are changed only on that thread,
     * even though the requests were started elsewhere.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Every message, including unknown codes that no case matches, closes the progress
            // dialog.
            CustomProgress.closeprogress();
            switch (msg.what) {
                case TERMINAL_REL_SUC: // 正确
                    // arg1 selects the row map and arg2 the bean. Both get the same flag, so the
                    // redrawn row and the list stored in UserInfoBean agree.
                    Map<String, Object> map = listMap.get(msg.arg1);
                    map.put("isaomrel", "1");
                    terminalInfoBeanList.get(msg.arg2).setIsaomrel("1");
                    UserInfoBean.getInstance().setTerminalInfoBeanList(terminalInfoBeanList);
                    adapter.notifyDataSetChanged();
                    break;
                case TERMINAL_REL_NODEV: // 无此设备
                    ToastAlone.showBigToast((Activity) mContext, R.string.gateway_nodev);
                    break;
                case TERMINAL_REL_OFFLINE: // 离线
                    ToastAlone.showBigToast((Activity) mContext, R.string.gateway_offliine);
                    break;
                case TERMINAL_REL_ERROR: // 出错
                    ToastAlone.showBigToast((Activity) mContext, R.string.net_error);
                    break;

                // Mirrors the add case but sets isaomrel to "0".
                case TERMINAL_DEL_SUC: // 正确
                    Map<String, Object> map2 = listMap.get(msg.arg1);
                    map2.put("isaomrel", "0");
                    terminalInfoBeanList.get(msg.arg2).setIsaomrel("0");
                    UserInfoBean.getInstance().setTerminalInfoBeanList(terminalInfoBeanList);
                    adapter.notifyDataSetChanged();
                    break;
                case TERMINAL_DEL_NODEV: // 无此设备
                    ToastAlone.showBigToast((Activity) mContext, R.string.gateway_nodev);
                    break;
                case TERMINAL_DEL_OFFLINE: // 离线
                    ToastAlone.showBigToast((Activity) mContext, R.string.gateway_offliine);
                    break;
                case TERMINAL_DEL_ERROR: // 出错
                    ToastAlone.showBigToast((Activity) mContext, R.string.net_error);
                    break;

                // Sent by either request's requestFail.
                case -1:
                    ToastAlone.showBigToast((Activity) mContext, R.string.network_anomalies);
                    break;
            }
        }
    };
}
