/*
 * Shows the signed-in user's camera list, lets the user open a device's control screen, and
 * registers the phone's push device ID with the server. On start, initViewsAndEvents wires the
 * views, shows the cached device list from UserInfoBean through initDatas, and posts COMMIT_APN so
 * the handler can send the push ID once the push service has one. A pull-to-refresh, the refresh
 * button or event code 1 calls loadCameraList, and the reply in requestSuccess sorts the list,
 * saves it back into UserInfoBean and calls initDatas again. Results returned by ControlActivity
 * are applied in onActivityResult to both deviceInfoBeanList and the adapter's list, so the two
 * stay in the same order.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.solrinor.BaseApplication;
import com.solrinor.activity.camera.ConnectSolrinorActivity;
import com.solrinor.activity.camera.ControlActivity;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.activity.mine.VideoActivity;
import com.solrinor.adapter.CameraAdapter;
import com.solrinor.base.BaseFragment;
import com.solrinor.bean.BaseEntity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AnimUtil;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.DebugUtil;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class CameraFrag extends BaseFragment implements View.OnClickListener, RequestListener {
    /**
     * Used as the request tag for ServiceApI calls and as the log tag.
     */
    private final String TAG = CameraFrag.class.getSimpleName();
    TextView tv_title;
    ImageButton imgBtnLeft;
    ImageButton imgBtnRight;
    VideoView mVideoView;
    ImageView guide_img;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    public ListView loadmoreList;
    View add_layout;
    /* 视频控制条 */
    private MediaController mediaController;
    /* 列表适配器 */
    private CameraAdapter cameraAdapter;
    View home_add_device_btn;
    View llCaermaList;
    ProgressBar pro_refresh;
    TextView home_buy_device_tv;
    /* 提交APN线程 */
    private Thread commitApnThread;
    /**
     * Set after COMMIT_APN to hold the thread that posts the push registration; it is not joined
     * or reused.
     */
    private Timer timer;
    private final int COMMIT_APN = -3;
    /**
     * Playback position in milliseconds, saved in onPause and read by mOnPreparedListener; 0 means
     * there is nothing to restore.
     */
    private int mSeekPosition = 0;
    /**
     * On prepare, a player that is not playing and has a saved position is sought there, then
     * started and paused, so it shows that frame without playing; with no saved position it just
     * starts. A player that is already playing gets an info listener that does the same seek and
     * pause when its first video frame renders.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            if (!mp.isPlaying()){
                if(mSeekPosition != 0){
                    mp.seekTo(mSeekPosition);
                    mp.getCurrentPosition();
                    mp.start();
                    mp.pause();
                }else {
                    mp.start();
                }
            }else {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(final MediaPlayer mp, int what, int extra) {
                        boolean bl =false;
                        switch (what){
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                if(mSeekPosition != 0){
                                    mp.seekTo(mSeekPosition);
                                    mp.start();
                                    mp.pause();
                                }
                                // Returning true reports the rendering-start event as handled;
                                // other info codes return false.
                                bl = true;
                                break;
                        }
                        return bl;
                    }
                });
            }
        }
    };
    @Override
    protected View getLoadingTargetView() {
        // The base fragment's loading and error views are placed over the camera list container,
        // not the whole page.
        return llCaermaList;
    }
    /**
     * Holds the list in the order it is shown (see the sort in initDatas), so a ListView position
     * can be used as an index here and into cameraAdapter's list.
     */
    private List<DeviceInfoBean> deviceInfoBeanList = new ArrayList<>();;
    /* 是否是大图显示 */
    private boolean isShowLarge = false;
    /**
     * First visible row and its top offset in pixels, recorded by SwitchLayout before the adapter
     * is set again; -1 until the first switch.
     */
    private int itemIndex = -1;
    private int itemTop = -1;
    /**
     * Values saved under the "list_mode" preference; initDatas treats any stored value other than
     * THUMBNAILS_MODE as the big layout.
     */
    private final int LARGE_MODE = 1; //大图模式标志
    private final int THUMBNAILS_MODE = 2; //缩略图模式标志
    /**
     * Runs on the main thread and receives both the APN retry loop and the result codes that the
     * registration callback posts from its worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == COMMIT_APN) {
                /* 推送设备ID未就绪时延时重试 */
                String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                // An empty ID or the literal "NULL" also counts as not ready, so the check is
                // repeated every 3000 ms until a real ID appears; after that the ID is stored as
                // the user's cid and sent once.
                if (deviceId == null || deviceId.equals("") || deviceId.equals("NULL")) {
                    handler.sendEmptyMessageDelayed(COMMIT_APN, 3000);
                    return;
                }
                UserInfoBean.getInstance().setCid(deviceId);
                commitApn(deviceId);
            } else if (what == 66) {
                mediaController.hide();
            } else if (what == R.id.COMMITAPN_ERROR) {
                Toast.makeText(mContext, "push ID fail", Toast.LENGTH_SHORT).show();
            } else if (what == R.id.COMMITAPN_NOUSR) {
                Toast.makeText(mContext, "APN用户不存在", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.frag_camera;
    }

    @Override
    protected int getLayout() {
        return R.layout.frag_camera;
    }

    @Override
    protected boolean needsBindEventBus() {
        return true;
    }

    @Override
    protected void onFirstUserVisible() {


    }

    @Override
    protected void onUserVisible() {
        if(mVideoView.getVisibility() == View.VISIBLE && mediaController != null) {
            // 5,000,000 ms is about 83 minutes, so the controller stays on screen for as long as
            // the page is normally visible.
            mediaController.show(5000000);
        }else {
            mediaController.hide();
        }
    }

    @Override
    protected void onUserInvisible() {
        if(mediaController != null) {
            mediaController.hide();
        }
        if(mVideoView.canPause()){
            mVideoView.pause();
        }
    }

    @Override
    protected void initViewsAndEvents() {
        // DebugUtil decides the title colour; the buttons are routed to onClick below, though
        // initDatas later replaces imgBtnRight's listener.
        DebugUtil.setTextViewColor(mContext ,tv_title);
        imgBtnLeft.setOnClickListener(this);
        imgBtnRight.setOnClickListener(this);
        home_add_device_btn.setOnClickListener(this);
        home_buy_device_tv.setOnClickListener(this);
        home_buy_device_tv.setVisibility(View.VISIBLE);
        imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_device_list_thumbnails));

        /* 设置列表进场动画 */
        loadmoreList.setLayoutAnimation(AnimUtil.getFromLeftAnimationController());
        // A pull-down starts loadCameraList; refreshComplete is called in requestSuccess or
        // requestFail so the header closes whichever way the request ends.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCameraList();
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        // Allows a new pull to start while the previous refresh header is still closing, and stops
        // sideways swipes from starting a refresh.
        ptrClassicFrameLayout.setEnabledNextPtrAtOnce(true);
        ptrClassicFrameLayout.disableWhenHorizontalMove(true);
        cameraAdapter = new CameraAdapter(mContext,this,loadmoreList);
        loadmoreList.setAdapter(cameraAdapter);
        loadmoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Checks run in this order: sleep mode, status 2 (updating), status 0 (offline),
                // then a locked device that has init 0. Each of them shows a message and stops, so
                // only a device that passes all four opens ControlActivity.
                int status = deviceInfoBeanList.get(i).getStatus();
                int init = deviceInfoBeanList.get(i).getInit();
                deviceInfoBeanList.get(i).getVersion();
                String lock = deviceInfoBeanList.get(i).getLock();
                String lockPsd = deviceInfoBeanList.get(i).getLockPsd();
                String type = deviceInfoBeanList.get(i).getType();
                String isShake = deviceInfoBeanList.get(i).getIsShake();
                String sid = deviceInfoBeanList.get(i).getSid();
                String name = deviceInfoBeanList.get(i).getName();
                String sleepMode = deviceInfoBeanList.get(i).getSleepMode();
                if (sleepMode != null && sleepMode.equals("1")) {
                    Toast.makeText(mContext ,R.string.sleep_mode_tip,Toast.LENGTH_SHORT).show();
                    return;
                }
                if(status == 2) {
                    Toast.makeText(mContext ,R.string.dev_info_updating,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (status == 0){
                    Toast.makeText(mContext ,R.string.camera_offline,Toast.LENGTH_LONG).show();
                    return;
                }
                // lock is read with equals on the value itself, so this needs DeviceInfoBean to
                // give a non-null lock whenever init is 0.
                if(init == 0 && lock.equals("1")){
                    MyDialog.dialog1Btn(mContext, getString(R.string.dev_list_live_limit), getString(R.string.ok),new MyDialog.Dialog1Listener(){
                        @Override
                        public void centerOnclick() {
                            dismiss();
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
                    return;
                }
                // The row index goes out as "position", and the whole bean is passed as "camera";
                // onActivityResult uses the index it gets back to edit the same row.
                Bundle bundle = new Bundle();
                bundle.putInt("position",i);
                bundle.putString("lock", lock);
                bundle.putString("lockPsd", lockPsd);
                bundle.putString("publicStatus", "0");
                bundle.putString("type", type);
                bundle.putString("isShake", isShake);
                bundle.putString("sid", sid);
                bundle.putString("name", name);
                bundle.putSerializable("camera",(Serializable) deviceInfoBeanList.get(i));
                Intent intent = new Intent();

                intent.setClass(mContext, ControlActivity.class);
                intent.putExtras(bundle);
                // Request code 0; onActivityResult does not check the request code and only checks
                // resultCode.
                startActivityForResult(intent, 0);
            }
        });
        guide_img.setVisibility(View.VISIBLE);
        guide_img.setVisibility(View.INVISIBLE);
        guide_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readyGo(VideoActivity.class);
            }
        });
        setupVideo();
        // Created after setupVideo, so the listeners exist before the controller is attached;
        // onUserInvisible checks the controller for null.
        mediaController = new MediaController(mContext);
        mVideoView.setMediaController(mediaController);
        initDatas();
        // Message 67 has no branch in handleMessage, so it has no effect when it arrives five
        // seconds later.
        handler.sendEmptyMessageDelayed(67, 5000);
        // Starts the push registration at once; the handler keeps retrying until a device ID is
        // available.
        handler.sendEmptyMessage(COMMIT_APN);
    }

    @Override
    public void onDestroy() {
        // Drops all pending messages, including a COMMIT_APN retry, so the 3-second loop cannot
        // run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 设置用户指导视频的一些初始化工作
     */
    private void setupVideo() {
        // These listeners run the guide video: it plays as soon as it is prepared, and when it
        // completes the video view is hidden and guide_img is shown in its place, which opens
        // VideoActivity when tapped.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaybackVideo();
                guide_img.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlaybackVideo();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
    }

    /**
     * 停止播放VideoView
     */
    private void stopPlaybackVideo() {
        // Exceptions from stopping playback or showing the controller are caught and logged so
        // that a completion or error callback cannot crash the page.
        try {
            mVideoView.stopPlayback();
            mediaController.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化相关数据
     */
    private void initDatas() {
        // Reads the shared list from UserInfoBean, which requestSuccess and onActivityResult
        // update before they call this method.
        deviceInfoBeanList = UserInfoBean.getInstance().getDeviceInfoBeanList();
        if (deviceInfoBeanList != null) {
            // The sort is by status, highest first: statuses 0, 1, 2 come out as 2, 1, 0, so
            // devices with status 2 (updating) come first and status 0 (offline) last.
            Collections.sort(deviceInfoBeanList, new Comparator<DeviceInfoBean>() {
                @Override
                public int compare(DeviceInfoBean lhs, DeviceInfoBean rhs) {
                    Integer status = lhs.getStatus();
                    Integer status1 = rhs.getStatus();
                    return status1.compareTo(status);
                }
            });
        }
        // With no devices, the list is replaced by the add-device layout, and the right button
        // becomes a refresh button that shows the progress bar and reloads; requestFail hides the
        // progress bar and brings the button back.
        if (deviceInfoBeanList == null || deviceInfoBeanList.size() == 0) {
            llCaermaList.setVisibility(View.GONE);
            add_layout.setVisibility(View.VISIBLE);
            loadmoreList.setVisibility(View.GONE);
            pro_refresh.setVisibility(View.GONE);
            imgBtnRight.setVisibility(View.VISIBLE);
            imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.refresh));
            imgBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pro_refresh.setVisibility(View.VISIBLE);
                    imgBtnRight.setVisibility(View.GONE);
                    loadCameraList();
                }
            });
        } else {
            add_layout.setVisibility(View.GONE);
            loadmoreList.setVisibility(View.VISIBLE);
            llCaermaList.setVisibility(View.VISIBLE);
            if (isShowLarge) {
                imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_device_list_thumbnails));
            } else {
                imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_device_list_large));
            }
            // With devices, the right button switches between the two row layouts.
            imgBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowLarge =!isShowLarge ;
                    SwitchLayout(isShowLarge);
                }
            });
            /* 读取列表的显示状态，进行状态还原 */
            int layoutMode = SpUtil.getIntShareData("list_mode");
            // THUMBNAILS_MODE is saved when isShowLarge is true (see SwitchLayout), so setting
            // isShowLarge to true here brings back the same layout and icon the user last chose.
            if (layoutMode == THUMBNAILS_MODE) {
                isShowLarge = true;
                SwitchLayout(true);
            } else {
                isShowLarge = false;
                SwitchLayout(false);
            }
        }
        // The adapter is emptied and refilled on every call, so calling this twice does not show
        // the devices twice.
        cameraAdapter.clearList();
        cameraAdapter.addListBottom(deviceInfoBeanList);
    }

    /**
     * 获取摄像头网络列表
     */
    private void loadCameraList() {
        Map<String, String> map = new HashMap<String, String>();
        String useId = BaseApplication.getInstance().getUserId_2();
        String token = BaseApplication.getInstance().getToken();
        // Sent as the version if the package lookup fails.
        String versionName = "???";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 保留默认版本名
        }
        map.put("uid", useId);
        // Always requests page 1 with size 1000, so the server returns the whole list in one reply
        // and no paging is done.
        map.put("page", "1");
        map.put("size", "1000");//一次读取全部摄像头
        map.put("pcode", ConfigInfo.pcode);
        map.put("version", versionName);
        map.put("client", "android");
        map.put("token", token);
        //请求数据
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.devList, this);
    }

    /**
     * 获取数据集
     */
    private List<BaseEntity> getBaseEntities() {
        // Builds 15 entries with ids "0" to "14" and names "我的0" to "我的14".
        List<BaseEntity> datas = new ArrayList<BaseEntity>();
        for (int i = 0; i < 15; i++) {
            BaseEntity baseEntity = new BaseEntity(i + "", "我的" + i);
            datas.add(baseEntity);
        }
        return datas;

    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {
        /* 刷新数据 */
        if (eventCenter.getEventCode() == 1) {
            if (ptrClassicFrameLayout != null) {
                // autoRefresh opens the pull-down header and triggers onRefreshBegin, which
                // reloads the list the same way a manual pull does.
                ptrClassicFrameLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgBtnLeft || view == home_add_device_btn) {
            // Clears the activities tracked by BaseAppManager before opening the add-device flow.
            BaseAppManager.getInstance().clear();
            readyGo(ConnectSolrinorActivity.class);
        }
        if (view == imgBtnRight) {
            isShowLarge = !isShowLarge;
            SwitchLayout(isShowLarge);
        }
        if(view == home_buy_device_tv){
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.add_not_device));
            bundle.putString("url", getString(R.string.dev_list_buy_links));
            readyGo(WebViewActivity.class ,bundle);
        }

    }

    /**
     * The parameter hides the field of the same name; callers set the field first and then pass it
     * in. true selects the small row layout and saves THUMBNAILS_MODE, false selects the big row
     * layout and saves LARGE_MODE.
     */
    private void SwitchLayout(boolean isShowLarge) {
        //先记录当前的位置。
        itemIndex = loadmoreList.getFirstVisiblePosition();
        // The top offset of the first visible child is saved as well as its index, so a row that
        // is half scrolled off stays at the same pixel offset after the switch; with no children
        // the offset is 0.
        View v = loadmoreList.getChildAt(0);
        itemTop = (v == null) ? 0 : v.getTop();
        if (isShowLarge) {
            imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_device_list_thumbnails));

            cameraAdapter.setLayoutResource(R.layout.item_camera_list_small);
            SpUtil.putIntShareData("list_mode", THUMBNAILS_MODE);
        } else {
            imgBtnRight.setImageDrawable(getResources().getDrawable(R.mipmap.home_device_list_large));
            cameraAdapter.setLayoutResource(R.layout.item_camera_list_big);
            SpUtil.putIntShareData("list_mode", LARGE_MODE);
        }
        // The adapter is set again so the ListView builds its rows from the new layout; this
        // resets the scroll, which is why the position saved above is restored next.
        loadmoreList.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();
        try {
            // Errors from restoring the position are caught and logged, so a failure here leaves
            // the list at the top but the new layout still applies.
            loadmoreList.setSelectionFromTop(itemIndex, itemTop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知服务器打开推送功能 APN
     *
     * @param phoneId 推送设备ID
     */
    private void commitApn(final String phoneId) {
        // Runs on a new thread; the server's reply is turned into handler messages so any toast is
        // shown on the main thread.
        commitApnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String country = getResources().getConfiguration().locale.getCountry();
                String mac = UserInfoBean.getInstance().getMacAddress();
                String lan = null;
                // Language is picked from the locale's country: for example "HK" gives "cn", "RU"
                // gives "ru", and "DE" or any other country gives "en".
                if (country.equalsIgnoreCase("CN")
                        || country.equalsIgnoreCase("TW")
                        | country.equalsIgnoreCase("HK"))
                    lan = "cn";
                else if (country.equalsIgnoreCase("RU"))
                    lan = "ru";
                else if (country.equalsIgnoreCase("IT"))
                    lan = "it";
                else
                    lan = "en";
                String uid = UserInfoBean.getInstance().getUserID();
                String token = UserInfoBean.getInstance().getToken();
                String url = HttpConstants.Paths.commitApn;
                Map<String, String> map = new HashMap<>();
                // The extra "test" flag is sent only when the config name is "solrinor_Network".
                if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
                    map.put("test", "android");
                }
                map.put("mac", mac);
                map.put("uid", uid);
                map.put("action", "in");
                map.put("pid", phoneId);
                map.put("client", "android");
                map.put("ptype", "al");
                map.put("lan", lan);
                map.put("token", token);

                map.put("pcode", ConfigInfo.pcode);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, url, new RequestListener() {
                    @Override
                    public void requestSuccess(String path, String result, String code, Object obj) {
                        // The reply code is trimmed and compared without case, so " ok " counts as
                        // OK; a code that is neither OK nor NOUSR is handled the same as ERROR.
                        if (code.trim().equalsIgnoreCase("OK")) {
                            handler.sendEmptyMessage(R.id.COMMITAPN_OK);
                            Log.i(TAG, "提交APN成功");
                        } else if (code.trim().equalsIgnoreCase("ERROR")) {
                            Log.e(TAG, "提交APN错误");
                            handler.sendEmptyMessage(R.id.COMMITAPN_ERROR);
                        } else if (code.trim().equalsIgnoreCase("NOUSR")) {
                            handler.sendEmptyMessage(R.id.COMMITAPN_NOUSR);
                            Log.e(TAG, "提交APN，用户不存在");
                        } else {
                            handler.sendEmptyMessage(R.id.COMMITAPN_ERROR);
                            Log.e(TAG, "提交APN错误");
                        }
                    }

                    @Override
                    public void requestFail(String url, String string, int intiger, String error) {
                        // Message -1 matches no branch in handleMessage, so a failed request shows
                        // nothing to the user.
                        handler.sendEmptyMessage(-1);
                    }
                });
            }
        });
        commitApnThread.start();
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        hideLoading();
        // Shows the error view over llCaermaList; its click listener is empty, so tapping it does
        // not retry.
        toggleShowError(true, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView.canPause()) {
            // The position is saved only when the video can pause; mOnPreparedListener uses it to
            // go back to this point when the player is prepared again.
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 一些数据回调，以刷新列表
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = (Activity) mContext;
        // Only RESULT_OK replies are handled. The extras are checked in turn: logout, a newly
        // added device, an updated or deleted camera, and a changed lock.
        if (resultCode == activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            String lock = extras.getString("lock");
            // Bundle.getInt gives 0 when "index" is missing, so the camera and lock branches below
            // act on row 0 in that case.
            int index = extras.getInt("index");
            boolean exitAPP = extras.getBoolean("isExitLogin");
            if(exitAPP){
                // Logout ends the host activity and opens LoginActivity; none of the other extras
                // are processed.
                getActivity().finish();
                startActivity(new Intent(mContext, LoginActivity.class));
                return;
            }
            String devID = extras.getString("add");
            if(devID != null) {
                ToastAlone.showBigToast((Activity) mContext, getString(R.string.bind_device_succeed));
                if (ptrClassicFrameLayout != null) {
                    // Adding a device reloads the whole list from the server, because the new
                    // device is not in the local list.
                    ptrClassicFrameLayout.autoRefresh();
                }
            }
            if (extras.getSerializable("camera") != null) {
                int position = extras.getInt("index");
                boolean isDelete = extras.getBoolean("delete");
                if (isDelete) {
                    // A delete removes the row, saves the list to UserInfoBean, and then rebuilds
                    // the adapter through initDatas, which also shows the empty layout if this was
                    // the last device.
                    deviceInfoBeanList.remove(position);
                    UserInfoBean.getInstance().setDeviceInfoBeanList(deviceInfoBeanList);
                    initDatas();
                } else {
                    DeviceInfoBean deviceInfo = (DeviceInfoBean) extras.getSerializable("camera");
                    // An edit replaces the bean at the same index in both this list and the
                    // adapter's list, so the rows keep their order without a reload.
                    deviceInfoBeanList.set(position, deviceInfo);
                    UserInfoBean.getInstance().setDeviceInfoBeanList(deviceInfoBeanList);
                    cameraAdapter.getList().set(position, deviceInfo);
                    cameraAdapter.notifyDataSetChanged();
                }
            }
            if (lock != null) {
                // The new lock value is written into both lists so that later row clicks see it:
                // onItemClick uses lock to decide whether live view is blocked.
                deviceInfoBeanList.get(index).setLock(lock);
                UserInfoBean.getInstance().setDeviceInfoBeanList(deviceInfoBeanList);
                DeviceInfoBean deviceInfoBean = cameraAdapter.getList().get(index);
                deviceInfoBean.setLock(lock);
                cameraAdapter.getList().set(index, deviceInfoBean);
                cameraAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void requestSuccess(String path, String result, String code, Object obj) {
        // The refresh header is closed first, whatever path or code came back.
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        if (path.equals(HttpConstants.Paths.devList)) {
            // Only an "OK" devList reply changes state: user data is stored when present, the
            // device list is replaced, and initDatas shows it.
            if (code.equals("OK")) {
                SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
                if (solrinorJsonBean.getUserBean() != null) {
                    UserInfoBean.getInstance().setUserJsonBean(solrinorJsonBean.getUserBean());
                    if (solrinorJsonBean.getUserBean().getRelWeixin() != null) {
                        UserInfoBean.getInstance().setRelWeixin(solrinorJsonBean.getUserBean().getRelWeixin());
                    }
                }
                // A null result leaves deviceInfoBeanList null; initDatas then shows the
                // empty-device layout.
                deviceInfoBeanList = solrinorJsonBean.getResult();
                if (deviceInfoBeanList != null) {
                    // Same order as in initDatas, highest status first.
                    Collections.sort(deviceInfoBeanList, new Comparator<DeviceInfoBean>() {
                        @Override
                        public int compare(DeviceInfoBean lhs, DeviceInfoBean rhs) {
                            Integer status = lhs.getStatus();
                            Integer status1 = rhs.getStatus();
                            return status1.compareTo(status);
                        }
                    });
                }
                /* 保存新的摄像头列表 */
                UserInfoBean.getInstance().setDeviceInfoBeanList(deviceInfoBeanList);
                // initDatas reads the list back from UserInfoBean, so the list saved on the line
                // above is the one that is shown.
                initDatas();
            }
        }
    }

    @Override
    public void requestFail(String path, String result, int intiger, String error) {
        // On failure the current list stays on screen; only the pull header, and in the empty
        // layout the progress bar and refresh button, are reset so the user can try again.
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.refreshComplete();
        }
        if (pro_refresh != null) {
            pro_refresh.setVisibility(View.GONE);
            imgBtnRight.setVisibility(View.VISIBLE);
        }
    }
}
