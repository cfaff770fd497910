/*
 * Shows the signed-in user's alarm records in a pull-to-refresh list that loads pages of ten from
 * the server, and lets a tap open the alarm's recording. getAlarm posts a page request.
 * requestSuccess parses the reply, resets the list on page 1 or appends on later pages, and hands
 * the beans to getDataAlarm or addDataAlarm. Those two methods turn each bean into a string-keyed
 * row map for the adapter. They also start a background thread that downloads device thumbnails
 * and uses the main-thread handler to swap each row's icon for the bitmap and redraw. alarmPage is
 * the shared cursor: refresh and message 9 reset it to 1, and each successful page moves it on by
 * one.
 */
package com.solrinor.activity.home;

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

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.PlayBackVideoActivity;
import com.solrinor.adapter.AlarmListSimpleAdapter;
import com.solrinor.base.BaseActivity;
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
import com.solrinor.utils.ToastAlone;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.loadingview.LoadMoreListView;
import in.srain.cube.views.ptr.loadingview.OnLoadMoreListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 报警信息
 *
 */

public class AlarmMessageActivity extends BaseActivity implements RequestListener, OnLoadMoreListener {
    /**
     * Passed to every doPostRequest call and used as the log tag.
     */
    private final String TAG = AlarmMessageActivity.class.getSimpleName();
    @BindView(R.id.loadmoreList)
    public LoadMoreListView loadmoreList;
    @BindView(R.id.ptrClassicFrameLayout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Beans of every page loaded so far, in server order. Their positions match the rows in
     * alarmListMap, and the click handler relies on this when it marks a bean read by list
     * position.
     */
    public List<AlarmBean> alarmBeanList;
    private AlarmListSimpleAdapter adapterAlarm;
    /**
     * The most recently received page only; addDataAlarm reads it to build rows and to work out
     * where the new rows begin.
     */
    private List<AlarmBean> alarmBeanListTemp;
    /**
     * Row maps shown by the adapter. Values are mostly strings, but "alarmStatus" starts as an
     * int, and "img" holds either a drawable resource id or a downloaded Bitmap.
     */
    private List<Map<String, Object>> alarmListMap;
    /**
     * Scroll position saved before opening playback: the index of the first visible row and the
     * pixel offset of its top, both passed in the bundle.
     */
    private int itemIndex;
    private int itemTop;
    private View fail_alarm_tip_ll;
    private Button tryAlarmBtn;
    /**
     * Page number of the next request; it starts at 1 and is advanced only after a page has been
     * applied.
     */
    private int alarmPage = 1;
    /**
     * Rows requested per page; a reply shorter than this ends load-more.
     */
    private int pageSize = 10;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.alarm_message);
        loadmoreList.setLayoutAnimation(AnimUtil.getFromLeftAnimationController());
        // Load-more starts enabled; requestSuccess turns it off once a short page arrives.
        loadmoreList.setHasLoadMore(true);
        loadmoreList.setOnLoadMoreListener(this);
        // Pulling down re-enables load-more and rewinds to page 1 at once, but sends the request
        // one second later; the reply then clears and rebuilds the whole list.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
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
        // Keeps a sideways swipe from starting a refresh.
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);

        loadmoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the HashMaps built by getDataAlarm or addDataAlarm, so every value read
                // below is one of the keys they put.
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) loadmoreList.getItemAtPosition(position);
                String strSid = (String) item.get("seriaNumber");
                String deviceName = (String) item.get("deviceName");
                String status = (String) item.get("deviceStatus");

                //时间戳中有一处空格，应该做下替换
                String playbackDate = ((String) item.get("tvAlarmTime")).replace("-", "");
                // Dashes are removed, then the space and the colons become dashes, so a time
                // written as yyyy-MM-dd HH:mm:ss turns into yyyyMMdd-HH-mm-ss, the form stored as
                // the playback date.
                playbackDate = playbackDate.replace(" ", "-");
                playbackDate = playbackDate.replace(":", "-");

                String init = (String) item.get("init");
                String lock = (String) item.get("lock");
                String lockPsd = (String) item.get("lockPsd");
                String isTerminal = (String) item.get("isTerminal");
                String alarmID = ((String) item.get("alarmID")).toString();

                // Three cases follow. A terminal alarm is only marked read. A downloaded clip
                // opens in an external player. Anything else opens PlayBackVideoActivity, unless
                // the device is locked and not initialised.
                if (isTerminal.equals("1")) {
                    // Marks the alarm read on the server and updates the row in place without
                    // leaving the screen. The reply reaches requestSuccess, which acts only on
                    // getAlarm replies.
                    updateAlarmStatus(strSid, alarmID);
                    alarmListMap.get(position).put("alarmStatus", "0");
                    adapterAlarm.notifyDataSetChanged();
                    return;
                } else {
                    // Rows are built with "downloaded" set to "0", so this branch runs only once
                    // that entry has been changed to "1".
                    boolean downloaded = item.get("downloaded").equals("1") ? true : false;
                    if (downloaded) {
                        // The clip file name is the device serial followed by the playback date
                        // with its dashes stripped, so yyyyMMdd-HH-mm-ss becomes yyyyMMddHHmmss.
                        // The file sits in a per-user folder under ScreenShotPath.
                        String replaceDateTime = playbackDate.replace("-", "");
                        String filePath = ConfigInfo.ScreenShotPath + UserInfoBean.getInstance().getUserID() + File.separator
                                + strSid + replaceDateTime + ".mp4";

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        Uri uri = Uri.fromFile(new File(filePath));
                        intent.setDataAndType(uri, "video/*");

                        startActivity(intent);
                        return;
                    } else {
                        // A device with init "0" and lock "1" may not be played; only a toast is
                        // shown.
                        if (init.equals("0") && lock.equals("1")) {
                            ToastAlone.showBigToast((Activity) mContext, getString(R.string.dev_list_live_limit));
                            return;
                        } else {
                            // Clears the bean's read flag so it matches the row, which is set to
                            // "0" after the activity starts.
                            alarmBeanList.get(position).setIsRead(0);
                            Log.i(TAG, "strSid================" + strSid);

                            // The playback screen gets device details both from the UserInfoBean
                            // singleton and from the bundle below, so both must be filled before
                            // startActivity.
                            String devVer = (String) item.get("devVer");
                            UserInfoBean.getInstance().setVersion(devVer);
                            UserInfoBean.getInstance().setDevSid(strSid);
                            UserInfoBean.getInstance().setDevName(deviceName);

                            UserInfoBean.getInstance().setVideoStatus("2");
                            Intent intent = new Intent();
                            intent.setClass(mContext, PlayBackVideoActivity.class);

                            // Remembers the list's scroll position. getChildAt(0) is null when no
                            // row is laid out, and the offset is then taken as 0.
                            itemIndex = loadmoreList.getFirstVisiblePosition();
                            View v = loadmoreList.getChildAt(0);
                            itemTop = (v == null) ? 0 : v.getTop();
                            Bundle bundle = new Bundle();
                            UserInfoBean.getInstance().setPlayBackDate(playbackDate);
                            bundle.putInt("position", position);
                            bundle.putInt("itemIndex", itemIndex);
                            bundle.putInt("itemTop", itemTop);
                            bundle.putString("alarm", "alarm");
                            bundle.putString("lock", lock);
                            bundle.putString("lockPsd", lockPsd);
                            bundle.putString("sid", strSid);
                            bundle.putString("name", deviceName);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    // Reached only on the playback path, since the other branches return; the row
                    // loses its new-alarm mark and the list is redrawn.
                    item.put("alarmStatus", "0");
                    adapterAlarm.notifyDataSetChanged();
                }
            }
        });

        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        getAlarm();

    }

    /**
     * Posts the user id, token, device serial and alarm id to the update-status endpoint, with
     * this activity as listener.
     */
    private void updateAlarmStatus(String strSid, String alarmID) {
        String uid = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("sid", strSid);
        map.put("id", alarmID);
        map.put("token", token);

        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.updateAlarmStatus, this);
    }

    /**
     * Requests page alarmPage of size pageSize for the current user. It does not change alarmPage
     * itself, so repeated calls before a reply ask for the same page.
     */
    private void getAlarm() {
        Map<String, String> map = new HashMap<>();
        String uid = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();
        map.put("uid", uid);
        map.put("page", alarmPage + "");
        map.put("size", pageSize + "");
        map.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.getAlarm, this);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void requestSuccess(String path, String response, String code, Object tag) {
        CustomProgress.closeprogress();
        // unbind() in the view binding sets this field to null, so a late reply must not touch it.
        if (ptrClassicFrameLayout != null) {

            ptrClassicFrameLayout.refreshComplete();
        }
        if (path.equals(HttpConstants.Paths.getAlarm)) {
            if (code.equals("OK")) {

                SolrinorJsonBean solrinorJsonBean = JSON.parseObject(response, SolrinorJsonBean.class);
                alarmBeanListTemp = solrinorJsonBean.getAlarmList();
                // Page 1 means a first load or a refresh, so earlier results are dropped before
                // the new page is added.
                if (alarmPage == 1) {
                    if (alarmBeanList != null) {
                        alarmBeanList.clear();
                    }
                }
                if (alarmBeanList != null && alarmBeanListTemp != null) {

                    alarmBeanList.addAll(alarmBeanListTemp);
                } else if (alarmBeanListTemp != null) {
                    alarmBeanList = alarmBeanListTemp;
                }
                // This checks the last page against pageSize. A missing page or one shorter than
                // pageSize hides load-more.
                if (alarmBeanListTemp == null || alarmBeanListTemp.size() < pageSize) {
                    loadmoreList.setNoLoadMoreHideView(true);
                    loadmoreList.setHasLoadMore(false);
                } else {
                    loadmoreList.setNoLoadMoreHideView(false);
                    loadmoreList.setHasLoadMore(true);
                }

                // Later pages append rows and advance the page only when addDataAlarm built any,
                // so an empty page leaves alarmPage unchanged. Page 1 rebuilds the adapter and
                // always advances: 1 becomes 2 even when the list came back empty.
                if (alarmPage > 1) {
                    List<Map<String, Object>> alarmListM = addDataAlarm();
                    if (alarmListM != null) {
                        alarmPage++;
                    }

                } else {
                    getDataAlarm();
                    alarmPage++;
                }
            } else if (code.equals("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
            }
        }
    }

    @Override
    public void requestFail(String path, String code, int statusCode, String errorMsg) {
        CustomProgress.closeprogress();
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }

        ToastAlone.showBigToast((Activity) mContext, "" + errorMsg);
    }

    /**
     * Appends rows for the page in alarmBeanListTemp to the existing alarmListMap and adapter, and
     * expects an earlier page-1 reply to have made both in getDataAlarm. It returns null for a
     * missing or empty page, which tells requestSuccess not to advance alarmPage.
     */
    private List<Map<String, Object>> addDataAlarm() {
        if (alarmBeanListTemp == null || alarmBeanListTemp.size() == 0) return null;
        for (int i = 0; i < alarmBeanListTemp.size(); i++) {
            Map<String, Object> alarmMap = new HashMap<String, Object>();
            int onLineStatus = alarmBeanListTemp.get(i).getDevInfo().getStatus();//在线离线状态
            int alarmStatus = alarmBeanListTemp.get(i).getIsRead();//是否是新消息
            String lock = alarmBeanListTemp.get(i).getDevInfo().getLock();
            int isDownload = alarmBeanListTemp.get(i).getIsDownload();//判断是否显示下载


            int isTerminalAlarm = alarmBeanListTemp.get(i).getIsTerminalAlarm();

            String imgServer = alarmBeanListTemp.get(i).getDevInfo().getImgServer();

            // Locked devices show the lock icon; the others show the video icon until a thumbnail
            // arrives.
            if (lock.equals("1")) {
                alarmMap.put("img", R.mipmap.video_lock);
            } else {
                alarmMap.put("img", R.mipmap.video_icon);
            }
            alarmMap.put("deviceName", alarmBeanListTemp.get(i).getDevInfo().getName());
            alarmMap.put("tvAlarmTime", alarmBeanListTemp.get(i).getAlarmTime());

            alarmMap.put("seriaNumber", alarmBeanListTemp.get(i).getDevInfo().getSid());
            alarmMap.put("deviceStatus", "" + onLineStatus);
            alarmMap.put("alarmStatus", alarmStatus);
            alarmMap.put("alarmID", alarmBeanListTemp.get(i).getAlarmID());
            alarmMap.put("devVer", alarmBeanListTemp.get(i).getDevInfo().getVersion());
            //这里需要加一个属性，表示是否是init
            alarmMap.put("isAdmin", alarmBeanListTemp.get(i).getDevInfo().getInit());
            alarmMap.put("url", alarmBeanListTemp.get(i).getDevInfo().getImg());
            alarmMap.put("lock", lock);
            alarmMap.put("lockPsd", alarmBeanListTemp.get(i).getDevInfo().getLockPsd());

            alarmMap.put("init", "" + alarmBeanListTemp.get(i).getDevInfo().getInit());


            alarmMap.put("isDownload", "" + isDownload);
            alarmMap.put("isTerminal", "" + isTerminalAlarm);

            // Download-related entries all start at "0"; the click handler reads "downloaded" from
            // them.
            alarmMap.put("progress", "0");
            alarmMap.put("progressIsShow", "0");
            alarmMap.put("downloaded", "0");
            alarmMap.put("downloadStatus", "0");
            alarmMap.put("path", "0");


            alarmMap.put("imgServer", imgServer);


            // An isRead value of 1 raises the app-wide new-alarm flag; nothing here clears it.
            if (alarmStatus == 1) {
                UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
            }


            alarmListMap.add(alarmMap);
        }
        // The adapter already holds alarmListMap, so notifying is enough to show the appended
        // rows.
        adapterAlarm.notifyDataSetChanged();

        // Loads thumbnails on a background thread, only for the rows just appended.
        // Worked example: 20 alarms in total with 10 new gives index 10, so rows 10 to 19
        // are fetched.
        final int index = alarmBeanList.size() - alarmBeanListTemp.size();
        System.out.println("alarmBeanList.size()->" + alarmBeanList.size());
        System.out.println("alarmBeanListTemp.size()->" + alarmBeanListTemp.size());
        // The thread walks a copy of the row list, so rows appended later on the main thread do
        // not change the list it iterates; the row maps themselves are shared with the adapter.
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(alarmListMap);
        new Thread() {
            @Override
            public void run() {
                for (int i = index; i < rows.size(); i++) {
                    final HashMap<String, Object> item = (HashMap<String, Object>) rows.get(i);
                    String lock = (String) item.get("lock");
                    String url = (String) item.get("url");
                    String imgServer = (String) item.get("imgServer");
                    // Rows without an image path keep their icon.
                    if (url != null) {
                        if (!url.equals("")) {
                            String tempURL = "";
                            // When the device has an image server, the URL is http plus that
                            // server plus the path; otherwise the path is appended to
                            // ConfigInfo.TP_prefix.
                            if (imgServer != null && !imgServer.equals("")) {
                                tempURL = ("http://" + imgServer + "/" + url);
                            } else {
                                tempURL = ConfigInfo.TP_prefix + url;
                            }

                            try {
                                Log.i(TAG, "设备实时图片获取地址:" + tempURL);
                                URL realUrl = new URL(tempURL);
                                URLConnection conn = realUrl.openConnection();
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                // A locked device keeps its lock icon even when a thumbnail was
                                // downloaded. A stream that does not decode gives a null bitmap
                                // and no change.
                                if (bitmap != null && !lock.equals("1")) {
                                    // The map is changed on the main thread through the handler.
                                    // The posted Runnable is queued ahead of message 5, so the
                                    // redraw sees the new bitmap.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.put("img", bitmap);
                                        }
                                    });
                                    handler.sendEmptyMessage(5);
                                }
                            } catch (Exception e) {
                                // A failed download or decode is printed and skipped; the loop
                                // goes on with the next row.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();

        return alarmListMap;
    }

    /**
     * Rebuilds every row from alarmBeanList. alarmListMap is reset first. On an empty list it
     * returns null before a new adapter is made, after emptying the previous adapter's rows.
     */
    private List<Map<String, Object>> getDataAlarm() {
        // The previous adapter still holds the old list. Emptying it before a new list is made
        // lets the notify below blank the screen when no alarms came back.
        if (alarmListMap != null) alarmListMap.clear();
        alarmListMap = new ArrayList<Map<String, Object>>();
        if (alarmBeanList == null || alarmBeanList.size() == 0) {
            if (adapterAlarm != null) adapterAlarm.notifyDataSetChanged();
            return null;
        }
        // Builds the same keys as addDataAlarm, one row per bean and in the same order, so row
        // positions match alarmBeanList.
        for (int i = 0; i < alarmBeanList.size(); i++) {
            Map<String, Object> alarmMap = new HashMap<String, Object>();
            int onLineStatus = alarmBeanList.get(i).getDevInfo().getStatus();//在线离线状态
            int alarmStatus = alarmBeanList.get(i).getIsRead();//是否是新消息
            String lock = alarmBeanList.get(i).getDevInfo().getLock();
            int isDownload = alarmBeanList.get(i).getIsDownload();//判断是否显示下载
            int isTerminalAlarm = alarmBeanList.get(i).getIsTerminalAlarm();

            String imgServer = alarmBeanList.get(i).getDevInfo().getImgServer();

            if (lock.equals("1")) {
                alarmMap.put("img", R.mipmap.video_lock);
            } else {
                alarmMap.put("img", R.mipmap.video_icon);
            }
            alarmMap.put("deviceName", alarmBeanList.get(i).getDevInfo().getName());
            alarmMap.put("tvAlarmTime", alarmBeanList.get(i).getAlarmTime());
            alarmMap.put("seriaNumber", alarmBeanList.get(i).getDevInfo().getSid());
            alarmMap.put("deviceStatus", "" + onLineStatus);
            alarmMap.put("alarmStatus", alarmStatus);
            alarmMap.put("alarmID", alarmBeanList.get(i).getAlarmID());

            alarmMap.put("devVer", alarmBeanList.get(i).getDevInfo().getVersion());
            //这里需要加一个属性，表示是否是init
            alarmMap.put("isAdmin", alarmBeanList.get(i).getDevInfo().getInit());
            alarmMap.put("url", alarmBeanList.get(i).getDevInfo().getImg());
            alarmMap.put("lock", lock);
            alarmMap.put("lockPsd", alarmBeanList.get(i).getDevInfo().getLockPsd());

            alarmMap.put("init", "" + alarmBeanList.get(i).getDevInfo().getInit());
            alarmMap.put("init", "" + alarmBeanList.get(i).getDevInfo().getInit());

            alarmMap.put("isDownload", "" + isDownload);
            alarmMap.put("isTerminal", "" + isTerminalAlarm);

            alarmMap.put("progress", "0");
            alarmMap.put("progressIsShow", "0");
            alarmMap.put("downloaded", "0");
            alarmMap.put("downloadStatus", "0");
            alarmMap.put("path", "0");
            alarmMap.put("imgServer", imgServer);

            if (alarmStatus == 1) {
                UserInfoBean.getInfoBean().setHave_new_alarmMessage(true);
            }


            alarmListMap.add(alarmMap);
        }

        // A fresh adapter is made on every page-1 load. It binds device name, online status, image
        // and alarm time to the four row views, and gets the handler so it can send messages back.
        adapterAlarm = new AlarmListSimpleAdapter(AlarmMessageActivity.this, alarmListMap, R.layout.activity_alarm_list,
                new String[]{"deviceName", "deviceStatus", "img", "tvAlarmTime"},
                new int[]{R.id.deviceName, R.id.deviceStatus, R.id.img, R.id.tvAlarmTime}, handler);
        loadmoreList.setAdapter(adapterAlarm);

        // Thumbnails for every row, not just new ones, are fetched in list order on one background
        // thread.
        final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(alarmListMap);
        new Thread() {
            @Override
            public void run() {

                for (int i = 0; i < rows.size(); i++) {
                    final HashMap<String, Object> item = (HashMap<String, Object>) rows.get(i);
                    final String url = (String) item.get("url");
                    String imgServer = (String) item.get("imgServer");
                    String lock = (String) item.get("lock");
                    if (url != null) {
                        if (!url.equals("")) {
                            String tempURL = "";
                            if (imgServer != null && !imgServer.equals("")) {
                                tempURL = ("http://" + imgServer + "/" + url);
                            } else {
                                tempURL = ConfigInfo.TP_prefix + url;
                            }
                            try {
                                Log.i(TAG, "设备实时图片获取地址:" + tempURL);
                                URL realUrl = new URL(tempURL);
                                URLConnection conn = realUrl.openConnection();
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                if (bitmap != null && !lock.equals("1")) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            item.put("img", bitmap);
                                        }
                                    });
                                    handler.sendEmptyMessage(5);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
        return alarmListMap;
    }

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
    public void loadMore() {
        getAlarm();
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's Looper and exists
     * before initViewsAndEvents hands it to the adapters.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // R.id.CAMERA_OFFLINE produces a toast; 5 (a thumbnail has arrived) redraws the rows;
            // 9 (the adapter deleted a row) reads the list again from page 1, as the cloud's later
            // rows have moved up one place and the next page would skip one.
            if (msg.what == R.id.CAMERA_OFFLINE) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.camera_offline));
            } else if (msg.what == 5) {
                adapterAlarm.notifyDataSetChanged();
            } else if (msg.what == 9) {
                alarmPage = 1;
                getAlarm();
            }
        }
    };
}
