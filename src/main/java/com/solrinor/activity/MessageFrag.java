/*
 * Shows the signed-in user's alarm messages in a paged pull-to-refresh list and lets the user
 * open, mark or delete them. getAlarm posts a page request, and every reply comes back to
 * requestSuccess or requestFail, which tell requests apart by path. Page 1 goes through
 * getDataAlarm, which rebuilds the rows and the adapter; later pages go through addDataAlarm,
 * which appends rows. Both start a background thread that downloads device thumbnails into the row
 * maps. alarmBeanList and alarmListMap must stay parallel by position, because taps and deletes
 * index both with one position. Deletes and mark-all-read end by reloading from page 1.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.adapter.AlarmListSimpleAdapter;
import com.solrinor.base.BaseFragment;
import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AnimUtil;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.DebugUtil;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.loadingview.LoadMoreListView;
import in.srain.cube.views.ptr.loadingview.LoadMoreMode;
import in.srain.cube.views.ptr.loadingview.OnLoadMoreListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for all of its own server calls, for the two buttons and for the list's
 * load-more callback.
 */
public class MessageFrag extends BaseFragment implements RequestListener,
        View.OnClickListener, OnLoadMoreListener {

    private final String TAG = MessageFrag.class.getSimpleName();
    View ll_btn;
    TextView tv_none_message;
    TextView tv_title;
    Button btn_delete, btn_mark;
    private Button tryAlarmBtn;
    private View fail_alarm_tip_ll;
    LoadMoreListView loadmoreList;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Row maps shown by the adapter, one per bean in alarmBeanList and in the same order, so one
     * list position addresses both.
     */
    private List<Map<String, Object>> alarmListMap;
    public List<AlarmBean> alarmBeanList;
    private AlarmListSimpleAdapter adapterAlarm;
    /**
     * The page parsed from the latest getAlarm reply; addDataAlarm turns only these beans into new
     * rows.
     */
    private List<AlarmBean> alarmBeanListTemp;
    /**
     * Set before a delete request goes out and read when its reply arrives, to choose between the
     * all-delete and single-delete handling.
     */
    private boolean isAllDelete = false;
    /**
     * Row position chosen by a long press, kept until the delete reply comes back; -1 until a row
     * has been chosen.
     */
    private int deleteIndex = -1;
    /**
     * Scroll state captured just before opening playback: the first visible position and that
     * child's top offset, both passed in the bundle.
     */
    private int itemIndex;
    private int itemTop;
    /**
     * alarmPage is the next page to ask for, starting at 1 and advanced only after a page has been
     * applied; pageSize is both the request size and the threshold for deciding whether more pages
     * exist.
     */
    private int alarmPage = 1, pageSize = 10;
    /**
     * The handler is created with the fragment, so its messages are handled on the thread that
     * built it. CAMERA_OFFLINE produces a toast, and 5 (a thumbnail has arrived) redraws the rows.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == R.id.CAMERA_OFFLINE) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.camera_offline));

            } else if (msg.what == 5) {
                // The thumbnail threads send 5 right after posting their bitmap, so by the time
                // this runs the row map already holds the image.
                adapterAlarm.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onFirstUserVisible() {
        // The wait dialog opened here is closed by requestSuccess or requestFail, whichever
        // answers getAlarm.
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        getAlarm();
    }

    /**
     * Nothing is reloaded when the fragment becomes visible again; the list changes only through
     * refresh, load-more, deletes and mark-all.
     */
    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.frag_message;
    }

    @Override
    protected void initViewsAndEvents() {
        // Views are looked up through the host activity, so these ids must already be in the
        // activity's view tree when this runs.
        tv_none_message = (TextView) ((Activity) mContext).findViewById(R.id.tv_none_message);
        ll_btn = (View) ((Activity) mContext).findViewById(R.id.ll_btn);
        loadmoreList = (LoadMoreListView) ((Activity) mContext).findViewById(R.id.loadmoreList);
        DebugUtil.setTextViewColor(mContext, tv_title);
        loadmoreList.setLayoutAnimation(AnimUtil.getFromLeftAnimationController());
        // Load-more starts enabled; requestSuccess turns it off once a page comes back shorter
        // than pageSize.
        loadmoreList.setHasLoadMore(true);
        loadmoreList.setOnLoadMoreListener(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull re-enables load-more and restarts at page 1, then waits 1000 ms before
                // fetching; because the page is 1, requestSuccess rebuilds the whole list.
                loadmoreList.setHasLoadMore(true);
                alarmPage = 1;
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAlarm();
                    }
                }, 1000);
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setEnabledNextPtrAtOnce(true);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        loadmoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) loadmoreList
                        .getItemAtPosition(position);
                // A position with no item ends the tap with nothing done.
                if (hashMap == null) {
                    return;
                }
                final String strSid = (String) hashMap.get("seriaNumber");
                final String strDevName = (String) hashMap.get("deviceName");
                String strDevStatus = (String) hashMap.get("deviceStatus");
                String tvAlarmTime = (String) hashMap.get("tvAlarmTime");
                // The alarm time is reshaped in three steps: dashes removed, the space turned into
                // a dash, colons turned into dashes. A time written yyyy-MM-dd HH:mm:ss becomes
                // yyyyMMdd-HH-mm-ss, which is the form later stored as the playback date.
                String tmpDate = tvAlarmTime.replace("-", "");
                String tmpTime = tmpDate.replace(" ", "-");
                String strDate = tmpTime.replace(":", "-");
                String init = (String) hashMap.get("init");
                String lock = (String) hashMap.get("lock");
                String lockPsd = (String) hashMap.get("lockPsd");
                String isTerminal = (String) hashMap.get("isTerminal");
                String alarmID = ((String) hashMap.get("alarmID")).toString();
                // Rows built in this class store isTerminal as the string form of the bean's
                // terminal flag; the "1" case only reports the alarm as read and stays on this
                // screen.
                if (isTerminal.equals("1")) {
                    //更新报警状态
                    updateAlarmStatus(strSid, alarmID);
                    //设置未读状态为已读，更新列表
                    Map map = (Map) alarmListMap.get(position);
                    // The change shows before the server answers. requestSuccess has no branch for
                    // updateAlarmStatus, so a failed update only shows the error toast from
                    // requestFail.
                    map.put("alarmStatus", "0");
                    adapterAlarm.notifyDataSetChanged();
                } else {
                    //查询本地是否存在录像，如果存在则打开本地文件
                    String downloadStatus = (String) hashMap.get("downloaded");
                    // Only a row whose downloaded value is "1" opens a local file; rows built in
                    // this class start with "0".
                    boolean isVideoExist = downloadStatus.equals("1") ? true : false;
                    if (isVideoExist) {
                        // Removing the remaining dashes leaves a plain digit run, so the file is
                        // the serial number followed by yyyyMMddHHmmss and .mp4, in a folder named
                        // after the user id inside ConfigInfo.ScreenShotPath.
                        String strDate2 = strDate.replace("-", "");
                        String rootPath = ConfigInfo.ScreenShotPath;
                        String folderName = UserInfoBean.getInstance().getUserID();
                        String path = rootPath + folderName + File.separator + strSid + strDate2 + ".mp4";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        Uri uri = Uri.fromFile(new File(path));
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } else {
                        // A device with init "0" and lock "1" can't be played from here: the toast
                        // shows, nothing else changes, and the row stays unread.
                        if (init.equals("0") && lock.equals("1")) {
                            ToastAlone.showBigToast((Activity) mContext, getString(R.string.dev_list_live_limit)
                            );
                            return;
                        }
                        // Indexes alarmBeanList by the list position, relying on beans and rows
                        // staying in the same order.
                        alarmBeanList.get(position).setIsRead(0);
                        Log.i(TAG, "strSid================" + strSid);
                        String devVer = (String) hashMap.get("devVer");
                        // Playback settings travel through the UserInfoBean singleton as well as
                        // the bundle; the playback date set below is the yyyyMMdd-HH-mm-ss form
                        // built above.
                        UserInfoBean.getInstance().setVersion(devVer);
                        UserInfoBean.getInstance().setDevSid(strSid);
                        UserInfoBean.getInstance().setDevName(strDevName);
                        UserInfoBean.getInstance().setVideoStatus("2");
                        Intent intent = new Intent();
                        intent.setClass(mContext,
                                PlayBackVideoActivity.class);
                        // The scroll state is read just before leaving, so the bundle can carry
                        // where the list was.
                        MessageFrag.this.itemIndex = loadmoreList
                                .getFirstVisiblePosition();
                        View v = loadmoreList.getChildAt(0);
                        MessageFrag.this.itemTop = (v == null) ? 0 : v.getTop();
                        Bundle bundle = new Bundle();
                        UserInfoBean.getInstance().setPlayBackDate(strDate);
                        bundle.putInt("position", position);
                        bundle.putInt("itemIndex", itemIndex);
                        bundle.putInt("itemTop", itemTop);
                        bundle.putString("alarm", "alarm");
                        bundle.putString("lock", lock);
                        bundle.putString("lockPsd", lockPsd);
                        bundle.putString("sid", strSid);
                        bundle.putString("name", strDevName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        //设置未读状态为已读，更新列表
                        hashMap.put("alarmStatus", "0");
                        adapterAlarm.notifyDataSetChanged();
                    }
                }
            }
        });
        loadmoreList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) loadmoreList
                        .getItemAtPosition(position);
                final String alarmID = (String) hashMap.get("alarmID");
                // The position is stored before the dialog shows; the delete reply later removes
                // that position from both lists.
                deleteIndex = position;
                MyDialog.dialog2Btn(mContext, getString(R.string.alarm_delete)
                        , getString(R.string.cancel), getString(R.string.delete), new MyDialog.Dialog2Listener() {
                    @Override
                    public void leftOnclick() {
                    }

                    @Override
                    public void rightOnclick() {
                        // The second button confirms and the first does nothing. isAllDelete is
                        // cleared so the reply takes the single-row path.
                        CustomProgress.openprogress(mContext, getString(R.string.normal_wait)
                        );
                        isAllDelete = false;
                        String uid = BaseApplication.getInstance().getUserId_2();
                        String token = BaseApplication.getInstance().getToken();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("uid", uid);
                        map.put("id", alarmID);
                        map.put("type", "one");
                        map.put("token", token);
                        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.deleteAlarm, MessageFrag.this
                        );
                    }

                    @Override
                    public void dismiss() {

                    }
                }
                );
                // Returning true consumes the long press, so no item click fires for the same
                // touch.
                return true;
            }
        }
        );
        btn_delete.setOnClickListener(this);
        btn_mark.setOnClickListener(this);
    }

    /**
     * Posts uid, sid, alarm id and token. Nothing waits on the result; for this path
     * requestSuccess runs only its shared teardown.
     */
    private void updateAlarmStatus(String strSid, String alarmID) {
        String uid = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("sid", strSid);
        map.put("id", alarmID);
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.updateAlarmStatus, MessageFrag.this);
    }

    /**
     * Requests page alarmPage with pageSize alarms, both sent as strings. alarmPage isn't changed
     * here. requestSuccess advances it once a page is applied, so refresh (which first resets it
     * to 1) and load-more (which leaves it) each ask for the right page.
     */
    private void getAlarm() {
        Map<String, String> map = new HashMap<String, String>();
        String uid = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();
        map.put("uid", uid);
        map.put("page", alarmPage + "");
        map.put("size", pageSize + "");
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.getAlarm, MessageFrag.this);
    }

    @Override
    public void onClick(View view) {
        // In this dialog the first button confirms: leftOnclick sends the request and the other
        // callbacks do nothing.
        if (view == btn_delete) {
            MyDialog.dialog2BtnV(mContext, getString(R.string.all_delete_message), getString(R.string.cancel), new MyDialog.Dialog2Listener() {
                @Override
                public void leftOnclick() {
                    // Set before sending, so the delete reply takes the path that clears
                    // everything.
                    isAllDelete = true;
                    CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                    String uid = BaseApplication.getInstance().getUserId_2();
                    String token = BaseApplication.getInstance().getToken();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", uid);
                    // With type "all", "***" is sent in place of an alarm id.
                    map.put("id", "***");
                    map.put("type", "all");
                    map.put("token", token);
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.deleteAlarm
                            , MessageFrag.this);
                }

                @Override
                public void rightOnclick() {
                }

                @Override
                public void dismiss() {
                }
            });
        }
        if (view == btn_mark) {
            MyDialog.dialog2BtnV(mContext, getString(R.string.all_mark_readed), getString(R.string.cancel), new MyDialog.Dialog2Listener() {
                @Override
                public void leftOnclick() {
                    CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                    String uid = BaseApplication.getInstance().getUserId_2();
                    String token = BaseApplication.getInstance().getToken();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", uid);
                    map.put("token", token);
                    // Only uid and token are sent. On OK, requestSuccess reloads from page 1 so
                    // the read flags come back from the server.
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.markAllMessage
                            , MessageFrag.this);
                }

                @Override
                public void rightOnclick() {
                }

                @Override
                public void dismiss() {
                }
            });
        }
    }

    @Override
    public void requestSuccess(String requestPath, String response, String returnCode, Object object) {
        // This teardown runs for every request path, including updateAlarmStatus, before the path
        // is checked.
        CustomProgress.closeprogress();
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        if (loadmoreList != null) {
            loadmoreList.onLoadMoreComplete();
        }
        if (requestPath.equals(HttpConstants.Paths.getAlarm)) {
            if (returnCode.equals("OK")) {
                SolrinorJsonBean ijsonBean = JSON.parseObject(response, SolrinorJsonBean.class);
                // A missing alarmList ends handling with the list and the page unchanged; the
                // spinners were already stopped above.
                alarmBeanListTemp = ijsonBean.getAlarmList();
                if (alarmBeanListTemp == null) {
                    return;
                }
                // Page 1 replaces the current beans. The list is cleared in place, so the same
                // object stays in use.
                if (alarmPage == 1 && alarmBeanList != null) {
                    alarmBeanList.clear();
                }
                if (alarmBeanList != null && alarmBeanListTemp != null) {
                    alarmBeanList.addAll(alarmBeanListTemp);
                } else if (alarmBeanListTemp != null) {
                    // On the first load, alarmBeanList becomes the parsed list object itself.
                    alarmBeanList = alarmBeanListTemp;
                }
                int legth = alarmBeanListTemp.size();
                // Visibility is decided on page 1 only. An empty first page shows the empty
                // message and hides the buttons and the list; later pages never hide the list.
                if (alarmPage == 1 && legth > 0) {
                    tv_none_message.setVisibility(View.GONE);
                    ll_btn.setVisibility(View.VISIBLE);
                    loadmoreList.setVisibility(View.VISIBLE);
                } else if (alarmPage == 1 && legth <= 0) {
                    tv_none_message.setVisibility(View.VISIBLE);
                    ll_btn.setVisibility(View.GONE);
                    loadmoreList.setVisibility(View.GONE);
                }
                // Page 1 rebuilds every row and a new adapter; later pages append. Example: page 1
                // with 10 beans gives 10 rows and alarmPage 2; page 2 with 4 beans appends 4 rows
                // and alarmPage becomes 3. An empty later page makes addDataAlarm return null, so
                // alarmPage stays where it is.
                if (alarmPage > 1) {
                    if (addDataAlarm() != null) {
                        alarmPage++;
                    }
                } else {
                    getDataAlarm();
                    alarmPage++;
                }
                // A short page marks the end. With pageSize 10, a page of 4 turns load-more off,
                // while exactly 10 keeps it on even if the next page turns out empty.
                if (legth < pageSize) {
                    loadmoreList.setNoLoadMoreHideView(true);
                    loadmoreList.setHasLoadMore(false);
                } else {
                    loadmoreList.setNoLoadMoreHideView(true);
                    loadmoreList.setHasLoadMore(true);
                }
                loadmoreList.setLoadMoreMode(LoadMoreMode.SCROLL);
            } else if (returnCode.equals("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error)
                );
            }
        } else if (HttpConstants.Paths.deleteAlarm.equals(requestPath)) {
            if (returnCode.equals("OK")) {
                // isAllDelete was set before the request was sent. The all-delete path empties
                // every list and reloads from page 1, while a single delete drops the row
                // remembered in deleteIndex at once and then reloads from page 1 too, as the
                // cloud's later rows have moved up one place and the next page would skip one.
                if (isAllDelete) {
                    alarmPage = 1;
                    alarmBeanList.clear();
                    alarmBeanListTemp.clear();
                    adapterAlarm.clearList();
                    getAlarm();
                } else {
                    // deleteIndex is the position that was long-pressed when the request went out.
                    // The reply arrives later, so the index must still match the same row by then.
                    // The bean goes too, so that rows and beans keep the same positions.
                    alarmListMap.remove(deleteIndex);
                    alarmBeanList.remove(deleteIndex);
                    adapterAlarm.notifyDataSetChanged();
                    alarmPage = 1;
                    getAlarm();
                }
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error)
                );
            }
        } else if (HttpConstants.Paths.markAllMessage.equals(requestPath)) {
            if (returnCode.equals("OK")) {
                // Reopens the wait dialog, which was closed at the top of this method, while page
                // 1 is fetched again.
                alarmPage = 1;
                CustomProgress.openprogress(mContext, getString(R.string.normal_wait)
                );
                getAlarm();
            } else {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error)
                );
            }
        }
    }

    /**
     * Stops both spinners and the wait dialog as requestSuccess does, then shows the error text; a
     * null error prints as the word null.
     */
    @Override
    public void requestFail(String requestPath, String response, int statusCode, String error) {
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        if (loadmoreList != null) {
            loadmoreList.onLoadMoreComplete();
        }
        CustomProgress.closeprogress();
        ToastAlone.showBigToast((Activity) mContext, "" + error);

    }

    /**
     * Appends a row map for each bean in alarmBeanListTemp to alarmListMap, keeps the existing
     * adapter, then loads thumbnails for those rows alone. Returns null with no change for a
     * missing or empty page; otherwise returns the whole row list.
     */
    private List<Map<String, Object>> addDataAlarm() {
        if (alarmBeanListTemp == null || alarmBeanListTemp.size() == 0)
            return null;
        for (int i = 0; i < alarmBeanListTemp.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            int status = alarmBeanListTemp.get(i).getDevInfo().getStatus();
            //0：已读  1：未读
            int alarmStatus = alarmBeanListTemp.get(i).getIsRead();
            //0:不锁定   1：锁定
            String lock = alarmBeanListTemp.get(i).getDevInfo().getLock();
            //0：未下载  1：已下载
            int isDownload = alarmBeanListTemp.get(i).getIsDownload();
            //0：客户端产生  1：终端产生
            int isTerminal = alarmBeanListTemp.get(i).getIsTerminalAlarm();
            String imgServer = alarmBeanListTemp.get(i).getDevInfo().getImgServer();
            // Each row starts with the lock or video icon as an int resource; a fetched thumbnail
            // later replaces it with a Bitmap under the same key unless the device is locked.
            if (lock.equals("1")) {
                map.put("img", R.mipmap.video_lock);
            } else {
                map.put("img", R.mipmap.video_icon);
            }
            map.put("deviceName", alarmBeanListTemp.get(i).getDevInfo().getName());
            map.put("tvAlarmTime", alarmBeanListTemp.get(i).getAlarmTime());
            map.put("seriaNumber", alarmBeanListTemp.get(i).getDevInfo().getSid());
            // Status, init, download and terminal flags are stored as strings, so click handling
            // can compare them with "1" and "0".
            map.put("deviceStatus", status + "");
            map.put("alarmStatus", alarmStatus);
            map.put("alarmID", alarmBeanListTemp.get(i).getAlarmID());
            map.put("devVer", alarmBeanListTemp.get(i).getDevInfo().getVersion());
            map.put("isAdmin", alarmBeanListTemp.get(i).getDevInfo().getInit());
            map.put("url", alarmBeanListTemp.get(i).getDevInfo().getImg());
            map.put("lock", lock);
            map.put("lockPsd", alarmBeanListTemp.get(i).getDevInfo().getLockPsd());
            map.put("init", "" + alarmBeanListTemp.get(i).getDevInfo().getInit());
            map.put("isDownload", "" + isDownload);
            map.put("isTerminal", "" + isTerminal);
            map.put("progress", "0");
            map.put("progressIsShow", "0");
            map.put("downloaded", "0");
            map.put("downloadStatus", "0");
            map.put("path", "0");
            map.put("imgServer", imgServer);
            // An unread alarm (isRead 1) sets the shared new-message flag; read alarms never clear
            // it here.
            if (alarmStatus == 1) {
                UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
            }
            alarmListMap.add(map);
        }
        // Redraws with the new rows before any thumbnail arrives.
        adapterAlarm.notifyDataSetChanged();
        // Thumbnails are downloaded off the UI thread. A failure on one row is printed and
        // skipped, so the remaining rows still load.
        // This is the index of the first row of the page just appended. For example, 20
        // beans after adding a page of 10 gives 10, so only the new rows fetch thumbnails.
        // It relies on alarmListMap holding one row per bean in the same order.
        int lenth = alarmBeanList.size() - alarmBeanListTemp.size();
        System.out.println("alarmBeanList.size()->" + alarmBeanList.size());
        System.out.println("alarmBeanListTemp.size()->" + alarmBeanListTemp.size());
        // A copy of just the new rows, so the thread isn't affected when alarmListMap later gains
        // or loses rows. The maps inside are shared, so a thumbnail still reaches its visible row.
        final List<Map<String, Object>> newRows = new ArrayList<Map<String, Object>>(
                alarmListMap.subList(lenth, alarmListMap.size()));
        final Thread thread3 = new Thread() {
            @Override
            public void run() {
                // BitmapFactory rounds inSampleSize down to a power of two, so 3 decodes
                // thumbnails at half width and half height.
                int thumbSize = 3;
                for (int i = 0; i < newRows.size(); i++) {
                    final Map<String, Object> hashMap = newRows.get(i);
                    String lockState = (String) hashMap.get("lock");
                    String strPhotoURL = (String) hashMap.get("url");
                    String imgServer = (String) hashMap.get("imgServer");
                    // Rows without an image path are skipped.
                    if (strPhotoURL == null || strPhotoURL.equals("")) {
                        continue;
                    }
                    if (imgServer != null && !imgServer.equals("")) {
                        strPhotoURL = "http://" + imgServer + "/" + strPhotoURL;
                    } else {
                        strPhotoURL = ConfigInfo.TP_prefix + strPhotoURL;
                    }
                    try {
                        Log.i(TAG, "设备实时图片获取地址:"
                                + strPhotoURL);
                        URL url = new URL(strPhotoURL);
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = thumbSize;
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(in, null, options);
                        in.close();
                        // locked devices keep the lock icon
                        if (bitmap != null && !lockState.equals("1")) {
                            // The map is written on the handler's thread, and message 5 is queued
                            // after the post, so the redraw sees the bitmap.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hashMap.put("img", bitmap);
                                }
                            });
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread3.start();
        return alarmListMap;
    }

    /**
     * Rebuilds alarmListMap from every bean in alarmBeanList, creates a new adapter on it and
     * starts thumbnail loading for all rows. The row list is replaced before the empty check, so
     * with no beans it stays empty, null is returned and no adapter is created.
     */
    private List<Map<String, Object>> getDataAlarm() {
        alarmListMap = new ArrayList<Map<String, Object>>();
        if (alarmBeanList == null || alarmBeanList.size() == 0)
            return null;
        for (int i = 0; i < alarmBeanList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            int status = alarmBeanList.get(i).getDevInfo().getStatus();
            //0：已读  1：未读
            int alarmStatus = alarmBeanList.get(i).getIsRead();
            //0:不锁定   1：锁定
            String lock = alarmBeanList.get(i).getDevInfo().getLock();
            //0：未下载  1：已下载
            int isDownload = alarmBeanList.get(i).getIsDownload();
            //0：客户端产生  1：终端产生
            int isTerminal = alarmBeanList.get(i).getIsTerminalAlarm();
            String imgServer = alarmBeanList.get(i).getDevInfo().getImgServer();
            if (lock.equals("1")) {
                map.put("img", R.mipmap.video_lock);
            } else {
                map.put("img", R.mipmap.video_icon);
            }
            map.put("deviceName", alarmBeanList.get(i).getDevInfo().getName());
            map.put("tvAlarmTime", alarmBeanList.get(i).getAlarmTime());
            map.put("seriaNumber", alarmBeanList.get(i).getDevInfo().getSid());
            map.put("deviceStatus", status + "");
            map.put("alarmStatus", alarmStatus);
            map.put("alarmID", alarmBeanList.get(i).getAlarmID());
            map.put("devVer", alarmBeanList.get(i).getDevInfo().getVersion());
            map.put("isAdmin", alarmBeanList.get(i).getDevInfo().getInit());
            map.put("url", alarmBeanList.get(i).getDevInfo().getImg());
            map.put("lock", lock);
            map.put("lockPsd", alarmBeanList.get(i).getDevInfo().getLockPsd());
            map.put("init", "" + alarmBeanList.get(i).getDevInfo().getInit());
            map.put("init", "" + alarmBeanList.get(i).getDevInfo().getInit());
            map.put("isDownload", "" + isDownload);
            map.put("isTerminal", "" + isTerminal);
            map.put("progress", "0");
            map.put("progressIsShow", "0");
            map.put("downloaded", "0");
            map.put("downloadStatus", "0");
            map.put("path", "0");
            map.put("imgServer", imgServer);
            if (alarmStatus == 1) {
                UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
            }
            alarmListMap.add(map);
        }

        // The adapter gets the row list and the handler, and binds deviceName, deviceStatus, img
        // and tvAlarmTime to the views with the same ids in activity_alarm_list.
        adapterAlarm = new AlarmListSimpleAdapter(mContext,
                alarmListMap, R.layout.activity_alarm_list, new String[]{"deviceName",
                "deviceStatus", "img", "tvAlarmTime"}, new int[]{R.id.deviceName,
                R.id.deviceStatus, R.id.img, R.id.tvAlarmTime}, handler);
        loadmoreList.setAdapter(adapterAlarm);
        // A snapshot of every row, so rows appended later by addDataAlarm don't change what this
        // thread walks.
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(alarmListMap);
        final Thread thread3 = new Thread() {
            @Override
            public void run() {
                int thumbSize = 3;
                for (int i = 0; i < rows.size(); i++) {
                    final Map<String, Object> hashMap = rows.get(i);
                    String strPhotoURL = (String) hashMap.get("url");
                    String imgServer = (String) hashMap.get("imgServer");
                    String lockState = (String) hashMap.get("lock");
                    if (strPhotoURL == null || strPhotoURL.equals("")) {
                        continue;
                    }
                    if (imgServer != null && !imgServer.equals("")) {
                        strPhotoURL = "http://" + imgServer + "/" + strPhotoURL;
                    } else {
                        strPhotoURL = ConfigInfo.TP_prefix + strPhotoURL;
                    }
                    try {
                        Log.i(TAG, "设备实时图片获取地址:"
                                + strPhotoURL);
                        URL url = new URL(strPhotoURL);
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream in = conn.getInputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = thumbSize;
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(in, null, options);
                        in.close();
                        // locked devices keep the lock icon
                        if (bitmap != null && !lockState.equals("1")) {
                            // The same ordering as in addDataAlarm: the put runs before message 5
                            // triggers the redraw.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hashMap.put("img", bitmap);
                                }
                            });
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread3.start();
        return alarmListMap;
    }

    @Override
    protected void hasEventComming(EventCenter obj) {

    }

    /**
     * Returns the same layout as getContentViewLayoutID.
     */
    @Override
    protected int getLayout() {
        return R.layout.frag_message;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void loadMore() {
        // Fetches the page after the last one applied, since requestSuccess has already advanced
        // alarmPage; either reply calls onLoadMoreComplete to end the footer spinner.
        getAlarm();

    }

}
