package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.goscam.smartconn.SmartConfig;
import android.goscam.smartconn.SmartConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.activity.bind.QrBindActivity;
import com.solrinor.adapter.EthDeviceAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.common.manager.ThreadManager;
import com.solrinor.constants.HttpConstants;
import com.solrinor.ethBind.DevInfoBean;
import com.solrinor.ethBind.EthernetBindLib;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.smartLink.MySmartLinkUDPSend;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.FontSize;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.TLog;
import com.solrinor.voice.AudioRegCommon;
import com.solrinor.voice.OutAudio;
import com.solrinor.widgets.AnimationFrameLayout;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.widgets.RadarViewGroup;
import com.solrinor.widgets.RoundProgressBar;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：绑定设备 声波配网、智能联网和有线绑定功能<br>
 */
public class BindDeviceNewActivity extends BaseActivity implements SmartConnection.SmartConnectionCallback, RequestListener {

    private String TAG = BindDeviceNewActivity.class.getSimpleName();

    private LinkedList<String> mLocalUids;
    private String mP2PUid;
    private UiHandler mUiHandler;
    private static final int SMART_CONFIG_TIMEOUT = 24 * 60 * 60;       //单位秒

    private UserInfoBean infoBean = UserInfoBean.getInstance();

    private ImageView phoneImg, deviceImg;
    private TextView bindTipTxt, aginTxt, queryTxt, switchVoiceTxt, switchQrTxt;
    private View frameView, switchVoiceLL, switchQrLL, img_ll;
    /* 播放声波图片*/
    private ImageView imagV_play;
    private RoundProgressBar mRoundProgressBar;
    /* 动画效果层*/
    private AnimationFrameLayout afl;
    /* 播放声波状态文字*/
    private TextView playSwStatusTxt;
    /* 提示音播放器*/
    private MediaPlayer mediaPlayer01;

    private String type, netName, netPassWord,
            nickName, smartCode, uid;

    //动画效果
    private Animation translationAnim01, translationAnim02, fadeInAnim;
    // 是否正在播放声波
    private boolean isPlay = false;
    private int play_click_count = 0;
    // 播放线程
    private Thread playVoiceThread = null;
    private OutAudio outAudio;
    //时间间隔
    private int delayed = 0;
    // 进度
    private int progress = 0;
    // 定时器
    private Timer timer;
    private TimerTask vociePlayTask;
    // 随机验证码
    private int provingNumber;
    /* 绑定模式(0为声波绑定，2为智能联网绑定)*/
    private int bindModeType = 0;
    // 是否已点击播放声波
    private boolean isPlayVoice = false;
    /* 扫描二维码，判断是否绑定的线程*/
    private Thread bindQRThread = null;
    //声波配网时是否同时开启智能联网
    private boolean isVoiceAndSmart = true;
    /* 是否开启智能联网绑定*/
    private boolean isSmartStart = false;
    /* 设备图片*/
    private ImageView smartlink_device_img, qrImgImageView;
    private ImageView smartlink_wifi_img;
    private ProgressBar smartlink_progress;
    private TextView smartlink_fail_tv;
    private Button smartlink_retry_btn;

    private AudioManager mAudioManager;
    /*系统当前音量*/
    private int currentVolume;
    /*系最大音量*/
    private int maxVolume;
    private MySmartLinkUDPSend mySmartLink;
    private CustomDialog bindedDialog;
    private TextView tip_tv;
    private Button ok_btn;
    private boolean manualStop = false;
    ListView list_eth;
    RadarViewGroup radar;
    private List<DevInfoBean> dataInfoList;
    private EthernetBindLib ethernetBindLib;
    private EthDeviceAdapter ethDeviceAdapter;
    View ll_wifi,ll_eth;
    View goToQr_ll;
    private String timeZone="";



    @Override
    protected void getBundleExtras(Bundle extras) {
        uid = BaseApplication.getInstance().getUserId_2();
        type = extras.getString("type");
        netName = extras.getString("name");
        netPassWord = extras.getString("pass");
        smartCode = getCharAndNumber(6);//生成的随机数
        provingNumber = getRandom(0, 32767);
        nickName = getString(R.string.camere_default_name);
        timeZone=extras.getString("timeZone");
        if(timeZone ==null || timeZone.equals("")){
            // 设置时区ID
            timeZone= TimeZone.getDefault().getID();
        }
    }


    private int getRandom(int min, int max) {
        int result = new SecureRandom().nextInt(max) % ((max - min) + 1) + min;
        return result;
    }

    /**
     * 初始化控件
     */

    @Override
    protected void initViewsAndEvents() {

        initBindedDialog();

        if(type.contains("eth")){
            ll_eth.setVisibility(View.VISIBLE);
            ll_wifi.setVisibility(View.GONE);
        }else{
            ll_eth.setVisibility(View.GONE);
            ll_wifi.setVisibility(View.VISIBLE);
        }

        initView();
        // 获得系统当前音量
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 获取音频管理器

        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音量
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量

    }

    private void initEthViewAndEvents(){
        ethernetBindLib=new EthernetBindLib();
        ethDeviceAdapter=new EthDeviceAdapter(mContext);
        list_eth.setAdapter(ethDeviceAdapter);
        startEthBind();
        getDeviceInfo();

        list_eth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DevInfoBean devInfoBean=dataInfoList.get(position);
                smartLinkOrEthBindStatus();
                list_eth.setVisibility(View.GONE);
                radar.setVisibility(View.VISIBLE);
                setTitleString(getString(R.string.eth_device_connect));
                ethernetBindLib.sendUdpData(devInfoBean.getIp(),smartCode,devInfoBean.getSid());

            }
        });


    }

    private int eth_count=0;
    /***
     * 获取局域网内Uid
     */
    private void getDeviceInfo() {
        ThreadManager.getThreadProxyPool().execute(new Runnable() {
            @Override
            public void run() {
                ethernetBindLib.clearDevicesMap();
                eth_count++;
                ethernetBindLib.sendBrocastData(""+eth_count);
                dataInfoList=ethernetBindLib.getDevices();
                boolean flag=(dataInfoList!=null)&&(dataInfoList.size()>0);
                if (flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTitleString(R.string.eth_device_list);
                            ethDeviceAdapter.addListBottom(dataInfoList);
                            list_eth.setVisibility(View.VISIBLE);
                            radar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceInfo();
                        }
                    });
                }
            }
        });
    }


    private void startEthBind(){
        if(ethernetBindLib !=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ethernetBindLib.start();
                }
            }).start();
        }

    }

    private void stopEthBind(){
        if(ethernetBindLib !=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ethernetBindLib.stop();
                }
            }).start();
        }
    }



    /**
     * 初始化显示信息
     */
    private void initView() {
        if (type.contains("z") || type.contains("g")) {
            setTitleString(getString(R.string.setp_2) + " " + getString(R.string.add_device_wifi));
        } else {
            setTitleString(getString(R.string.setp_2) + " " + getString(R.string.send_voice));
        }

        deviceImg = (ImageView) findViewById(R.id.deviceImg);
        phoneImg = (ImageView) findViewById(R.id.phoneImg);
        frameView = findViewById(R.id.frame);
        bindTipTxt = (TextView) findViewById(R.id.bindTipTxt);
        aginTxt = (TextView) findViewById(R.id.chongshiTxt);
        queryTxt = (TextView) findViewById(R.id.queryTxt);
        switchQrTxt = (TextView) findViewById(R.id.switchQrTxt);
        switchVoiceTxt = (TextView) findViewById(R.id.switchVoiceTxt);
        switchQrLL = findViewById(R.id.switchQrLL);
        switchVoiceLL = findViewById(R.id.switchVoiceLL);
        smartlink_device_img = (ImageView) findViewById(R.id.smartlink_device_img);
        smartlink_wifi_img = (ImageView) findViewById(R.id.smartlink_wifi_img);
        smartlink_progress = (ProgressBar) findViewById(R.id.progress);
        smartlink_fail_tv = (TextView) findViewById(R.id.smartlink_fail_tv);
        smartlink_retry_btn = (Button) findViewById(R.id.smartlink_retry_btn);
        img_ll = findViewById(R.id.img_ll);
        qrImgImageView = (ImageView) findViewById(R.id.bindDevice_qr_image);
        String humpStr = "<u>" + getString(R.string.bind_device_query) + "</u>";
        Spanned spanned = Html.fromHtml(humpStr);
        queryTxt.setText(spanned);
        queryTxt.setVisibility(View.INVISIBLE);

        bindTipTxt.setTextSize(FontSize.getFontSize(mContext, 20));
        aginTxt.setTextSize(FontSize.getFontSize(mContext, 16));
        switchVoiceTxt.setTextSize(FontSize.getFontSize(mContext, 15));
        switchQrTxt.setTextSize(FontSize.getFontSize(mContext, 15));
        queryTxt.setTextSize(FontSize.getFontSize(mContext, 15));
        imagV_play = (ImageView) findViewById(R.id.imagV_play);
        playSwStatusTxt = (TextView) findViewById(R.id.play_status_txt);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        playSwStatusTxt.setTextSize(FontSize.getFontSize(mContext, 18));

        afl = (AnimationFrameLayout) findViewById(R.id.search_animation_wf_main);

        smartlink_retry_btn.setOnClickListener(this);
        switchVoiceLL.setOnClickListener(this);
        switchQrLL.setOnClickListener(this);
        queryTxt.setOnClickListener(this);
        imagV_play.setOnClickListener(this);
        goToQr_ll.setOnClickListener(this);
        translationAnim01 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
        translationAnim01.setFillAfter(true);
        translationAnim02 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
        translationAnim02.setFillAfter(true);
        fadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        if(type.contains("eth")){
            setTitleString(getString(R.string.eth_device_search));
            initEthViewAndEvents();
        }else{
            isVoiceAndSmart = true;
            if (type.equals("g1")) {
                frameView.setVisibility(View.VISIBLE);
                bindModeType = 2;
                initSmartLinkView();
            } else {
                initVoiceView();
            }
            // 根据设备型号设置设备图片
            if (type.contains("i1")) {
                smartlink_device_img.setImageResource(R.mipmap.c_i1_off);
            } else if (type.contains("i2")) {
                smartlink_device_img.setImageResource(R.mipmap.c_i2_off);
            } else if (type.contains("q1")) {
                smartlink_device_img.setImageResource(R.mipmap.c_q1_off);
            } else if (type.contains("q2")) {
                smartlink_device_img.setImageResource(R.mipmap.c_q2_off);
            } else if (type.contains("j1")) {
                smartlink_device_img.setImageResource(R.mipmap.c_q1_off);
            }else if (type.contains("j2")) {
                smartlink_device_img.setImageResource(R.mipmap.c_q2_off);
            } else if (type.contains("z1")) {
                smartlink_device_img.setImageResource(R.mipmap.c_z1_off);
            } else if (type.contains("g1")) {
                smartlink_device_img.setImageResource(R.mipmap.terminal_wg_blue);
            } else if (type.contains("y1")) {
                smartlink_device_img.setImageResource(R.mipmap.c_y1_off);
            }

            if (type.contains("z1") || type.contains("g1")) {
                switchVoiceTxt.setText(R.string.bind_device_switch_smarklink);
            }
        }

        deviceImg.setImageResource(R.mipmap.bind_device);

    }

    /**
     * 初始化声波配网界面
     */
    private void initVoiceView() {

        if ((mediaPlayer01 != null) && (mediaPlayer01.isPlaying())) {
            mediaPlayer01.stop();
        }
        isPlayVoice = false;
        bindTipTxt.setText(R.string.bind_voice_near);
        qrImgImageView.setVisibility(View.GONE);
        aginTxt.setVisibility(View.INVISIBLE);
        queryTxt.setVisibility(View.INVISIBLE);
        frameView.setVisibility(View.INVISIBLE);
        switchVoiceLL.setVisibility(View.INVISIBLE);
        switchQrLL.setVisibility(View.GONE);
        mRoundProgressBar.setVisibility(View.VISIBLE);
        imagV_play.setVisibility(View.VISIBLE);
        playSwStatusTxt.setVisibility(View.VISIBLE);
        img_ll.setVisibility(View.GONE);
        smartlink_progress.setVisibility(View.GONE);

        //如果连接的是公用的ithink_Network
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            handler.sendEmptyMessageDelayed(R.id.BIND_SHOW_BUTTON, 60);
        } else {
            if (ConfigInfo.isPlayTipVoice) {
                if (mediaPlayer01 != null) {
                    mediaPlayer01.release();
                }
                mediaPlayer01 = MediaPlayer.create(mContext,
                        R.raw.audio_close_to_camera);
                mediaPlayer01.start();
            }
            handler.sendEmptyMessageDelayed(R.id.BIND_START_ANIMATION_01, 800);
        }

        //y、c1 型号的声波参数
        if (type.contains("y") || type.contains("c1")) {
            AudioRegCommon.SAMPLE_FREQ = 22050;
            AudioRegCommon.FREQ_BEGIN = 5125;
            AudioRegCommon.FREQ_END = 5250;
            AudioRegCommon.FREQ_GAP = 5000;
            AudioRegCommon.mDuration = 50;
            AudioRegCommon.space = 125;
            if (type.contains("c1")) {
                AudioRegCommon.FLY_Y_BITS = 5000;
            } else {
                AudioRegCommon.FLY_Y_BITS = 32767;
            }

        } else {
            AudioRegCommon.SAMPLE_FREQ = 22050;
            AudioRegCommon.FREQ_BEGIN = 6400;
            AudioRegCommon.FREQ_END = 6600;
            AudioRegCommon.FREQ_GAP = 7000;
            AudioRegCommon.mDuration = 100;
            AudioRegCommon.space = 200;
            AudioRegCommon.FLY_Y_BITS = 32767;
        }
    }

    /**
     * 初始化智能联网界面
     */
    private void initSmartLinkView() {
        isSmartStart = false;
        smartlink_progress.setProgress(0);
        switchVoiceLL.setVisibility(View.INVISIBLE);
        mRoundProgressBar.setVisibility(View.INVISIBLE);
        imagV_play.setVisibility(View.INVISIBLE);
        smartlink_fail_tv.setVisibility(View.GONE);
        smartlink_retry_btn.setVisibility(View.GONE);
        queryTxt.setVisibility(View.GONE);
        playSwStatusTxt.setVisibility(View.GONE);
        if (type.contains("g1") || type.startsWith("z")) {
            switchQrLL.setVisibility(View.INVISIBLE);
        } else {
            switchQrLL.setVisibility(View.VISIBLE);
        }
        img_ll.setVisibility(View.VISIBLE);
        smartlink_progress.setVisibility(View.VISIBLE);
        aginTxt.setVisibility(View.GONE);
        switchQrTxt.setText(R.string.bind_device_switch_vocie);
        if (type.contains("g1")) {
            bindTipTxt.setText(Html.fromHtml(getString(R.string.gateway_connect_wifi)));
        } else {
            bindTipTxt.setText(Html.fromHtml(getString(R.string.bind_device_connect_wifi)));
        }

        //启动智能联网动画效果
        handler.sendEmptyMessageDelayed(WIFI_TWO, 100);
        broadcastSmartLink(0);
    }

    /***
     * 开启终端模块 智能联网配网
     */
    private void broadcastSmartLink(int code) {
        isSmartStart = true;
        smartlink_count = 0;
        mySmartLink = new MySmartLinkUDPSend(getUserinfo());
        mySmartLink.startSmartLink();
        handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
        if (code == 0) {
            handler.sendEmptyMessageDelayed(SMARKLINK, 1000);
        }
    }

    /***
     * 停止智能联网配网
     */
    private void stopSmartLink() {
        handler.removeMessages(WIFI_ONE);
        handler.removeMessages(WIFI_TWO);
        handler.removeMessages(WIFI_THREE);
        handler.removeMessages(WIFI_FOUR);
        handler.removeMessages(SMARKLINK);
        isSmartStart = false;
        handler.removeMessages(SMARKLINK);
        if(type.contains("y") || type.contains("i") || type.contains("q") || type.contains("c")){
            SmartConnection.api.stop();
            manualStop = true;
        }
        if (mySmartLink != null) {
            mySmartLink.stopSmartLink();
        }

    }

    private void startSmartConfiguration(String prefix, String code, String ssid, String password, String extra, SmartConnection.SmartConnectionCallback callback) {
        SmartConfig config = SmartConnection.api.getConfig();
        if (config == null) {
            config = new SmartConfig();
        }

        config.code = code;
        config.ssid = ssid;
        config.ssid = ssid;
        config.pwd = password;
        config.usr = extra;
        config.build();
        SmartConnection.api.config(config);
        SmartConnection.api.start(this, prefix, SMART_CONFIG_TIMEOUT, callback);
    }

    /***
     * 智能联网搜索视频设备回调
     * @param p2pUid
     * @param matched       true时停止智能联网并提示匹配结果
     * @param costInMillSec 匹配耗时
     */
    @Override
    public void onSmartConnnectionMatched(String p2pUid, boolean matched, long costInMillSec) {
        synchronized (mLocalUids) {
            if (!mLocalUids.contains(p2pUid)) {
                mLocalUids.add(p2pUid);
            }

            mUiHandler.sendEmptyMessage(0);
        }

        if (matched) {
            SmartConnection.api.stop();

            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(getBaseContext(), String.format("\ufffd\ufffd\ufffd\ufffdWiFi\ufffd\u0279\ufffd(%s): %d", p2pUid, costInMillSec), Toast.LENGTH_SHORT).show();
                }
            }.sendEmptyMessage(0);
        }
    }

    /***
     * 智能联网连接超时
     * @param prefix
     */
    @Override
    public void onSmartConnnectionTimeout(String prefix) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), "\ufffd\ufffd\ufffd\ufffdWiFi\ufffd\ufffd\u02b1, \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void handleUiMessage(Message msg) {
        if (manualStop) {
            return;
        }
        synchronized (mLocalUids) {
            StringBuilder sb = new StringBuilder();
            for (String uid : mLocalUids) {
                Time time = new Time();
                time.setToNow();
                if (uid.equals(mP2PUid)) {
                    sb.append(uid);
                    sb.append(": matched @");
                    sb.append(time.format2445());
                    sb.append("\n");
                } else {
                    sb.append(uid);
                    sb.append(": found @");
                    sb.append(time.format2445());
                    sb.append("\n");
                }
            }
        }
    }

    private static final int WIFI_ONE = 1;
    private static final int WIFI_TWO = 2;
    private static final int WIFI_THREE = 3;
    private static final int WIFI_FOUR = 4;
    private static final int VOICE_NET_WORK_ERROR = -1;
    private static final int NET_WORK_ERROR = -2;
    private static final int SMILNK_EROR = -3;
    private static final int SMARKLINK = -5;

    private int smartlink_count = 0;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_ONE:
                    smartlink_wifi_img.setImageResource(R.mipmap.connect_wifi1_blank);
                    handler.sendEmptyMessageDelayed(WIFI_TWO, 500);
                    break;
                case WIFI_TWO:
                    smartlink_wifi_img.setImageResource(R.mipmap.connect_wifi2_blank);
                    handler.sendEmptyMessageDelayed(WIFI_THREE, 500);
                    break;
                case WIFI_THREE:
                    smartlink_wifi_img.setImageResource(R.mipmap.connect_wifi3_blank);
                    handler.sendEmptyMessageDelayed(WIFI_FOUR, 500);
                    break;
                case WIFI_FOUR:
                    smartlink_wifi_img.setImageResource(R.mipmap.connect_wifi4_blank);
                    handler.sendEmptyMessageDelayed(WIFI_ONE, 500);
                    break;
                case SMARKLINK:
                    if (smartlink_count < 100) {
                        smartlink_progress.setProgress(smartlink_count++);
                        if (type.contains("y")) {
                            handler.sendEmptyMessageDelayed(SMARKLINK, 1800);
                        } else {
                            handler.sendEmptyMessageDelayed(SMARKLINK, 600);
                        }
                    } else {
                        stopSmartLink();
                        resetSmartLinkView();
                    }
                    break;
                case R.id.BIND_START_ANIMATION_01:
                    deviceImg.setVisibility(View.VISIBLE);
                    deviceImg.startAnimation(translationAnim01);
                    handler.sendEmptyMessageDelayed(R.id.BIND_START_ANIMATION_02, 1000);
                    break;
                case R.id.BIND_START_ANIMATION_02:
                    phoneImg.setVisibility(View.VISIBLE);
                    phoneImg.startAnimation(translationAnim02);
                    handler.sendEmptyMessageDelayed(R.id.BIND_SHOW_BUTTON, 6000);
                    break;
                case R.id.BIND_SHOW_BUTTON:
                    //如果是用公用的wifi提示主人检测不需要播放手机移动到摄像头附近
                    if (!ConfigInfo.getInfoName(mContext)
                            .equals("solrinor_Network")) {
                        if (ConfigInfo.isPlayTipVoice) {
                            if (mediaPlayer01 != null) {
                                mediaPlayer01.release();
                            }
                            mediaPlayer01 = MediaPlayer.create(mContext,
                                    R.raw.audio_send_sound_wave);
                            mediaPlayer01.start();
                        }
                    }
                    phoneImg.clearAnimation();
                    deviceImg.clearAnimation();
                    phoneImg.setVisibility(View.GONE);
                    deviceImg.setVisibility(View.GONE);
                    bindTipTxt.setText(Html.fromHtml(getString(R.string.bind_device_send_voice_connect_wifi)));
                    bindTipTxt.startAnimation(fadeInAnim);
                    frameView.setVisibility(View.VISIBLE);
                    frameView.startAnimation(fadeInAnim);
                    if (type.contains("g1")) {
                        switchVoiceLL.setVisibility(View.VISIBLE);
                    }
                    break;
//------------------------------------绑定状态反馈信息提示---------------------------------
                /* 绑定失败*/
                case R.id.BIND_FAIL:
                    Toast.makeText(BindDeviceNewActivity.this.mContext, R.string.bind_device_failed, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.BIND_OUTMAX:
                    Toast.makeText(BindDeviceNewActivity.this.mContext, R.string.user_list_add_limit, Toast.LENGTH_SHORT).show();
                    break;
                /* 绑定成功*/
                case R.id.BIND_OK:
                case R.id.BIND_REPEAT:
                    Intent intent = new Intent();
                    intent.setClass(mContext, BindSucceedActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("bindMode", "" + bindModeType);
                    bd.putString("type", type);
                    intent.putExtras(bd);
                    readyGoForResult(BindSucceedActivity.class, 0, bd);
                    SpUtil.putShareData("wifiName", netName);
                    SpUtil.putShareData("wifiPass", netPassWord);
                    BaseAppManager.getInstance().exit();
                    break;
                case R.id.BINDSMARTLINK_WAIT:
                    startSmartLinkCheck();
                    break;
                case R.id.BINDVOICE_WAIT:
                    startVoiceBindCheck();
                    break;
                case NET_WORK_ERROR:
                    Toast.makeText(BindDeviceNewActivity.this.mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
                    break;
                case VOICE_NET_WORK_ERROR:
                    Toast.makeText(BindDeviceNewActivity.this.mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(R.id.BINDVOICE_WAIT, 3000);
                    break;
                case SMILNK_EROR:
                    Toast.makeText(BindDeviceNewActivity.this.mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
                    break;
//-----------播放声波进度条处理-----------
                case R.id.PLAYVOICE_PROGRESS_START:
                    int progressStart = msg.arg1;
                    mRoundProgressBar.setProgress(progressStart);
                    break;
                case R.id.PLAYVOICE_PROGRESS_STOP:
                    if (isPlay) {
                        isPlay = false;
                        progress = 0;
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        if (vociePlayTask != null) {
                            vociePlayTask.cancel();
                        }
                        bindTipTxt.setText(R.string.connecting);
                        playSwStatusTxt.setText(R.string.connecting);
                        vociePlayTask = new MyTimerTask();
                        timer = new Timer();
                        timer.schedule(vociePlayTask, 0, 600);
                    } else {
                        isPlay = false;
                        queryTxt.setVisibility(View.INVISIBLE);
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        voicePlayEnd();
                    }
                    break;
                case R.id.PLAYVOICE_PROGRESS:
                    int time = msg.arg2;
                    if (time > 0) {
                        delayed = time / 100;
                        if (vociePlayTask != null) {
                            vociePlayTask.cancel();
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        vociePlayTask = new MyTimerTask();
                        timer = new Timer();
                        timer.schedule(vociePlayTask, 0, delayed);
                    }
                    break;
                /* 已被他人绑定*/
                case R.id.BIND_BINDED:
                    showBindedDialog();
                    break;
            }
        }
    };

    private void resetSmartLinkView() {
        handler.removeMessages(WIFI_ONE);
        handler.removeMessages(WIFI_TWO);
        handler.removeMessages(WIFI_THREE);
        handler.removeMessages(WIFI_FOUR);
        smartlink_wifi_img.setImageResource(R.mipmap.failure_wifi_blank);
        smartlink_progress.setVisibility(View.GONE);
        smartlink_fail_tv.setVisibility(View.VISIBLE);
        smartlink_retry_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.imagV_play:
                if (!isPlay && progress == 0) {
                    isPlayVoice = true;
                    startPlayVoice();
                    play_click_count++;
                    if (isVoiceAndSmart && !isSmartStart) {
                        broadcastSmartLink(1);
                        switchQrLL.setVisibility(View.GONE);
                    }
                }
                break;
        }

        if(view == goToQr_ll){
            Bundle bd = new Bundle();
            bd.putString("type", type);
            bd.putString("name", netName);
            bd.putString("pass", netPassWord);
            bd.putString("timeZone", timeZone);
            readyGo(QrBindActivity.class,bd);

        }
        /* 切换到智能联网*/
        if (view == switchVoiceLL) {
            stopSendVoice();
            if (isVoiceAndSmart) {
                stopSmartLink();
            }
            if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
                initSmartLinkView();
                bindModeType = 2;
            } else {
                if (type.contains("y")) {
                    initSmartLinkView();
                    bindModeType = 2;
                }
            }
        }
        /* 切换到声波配网*/
        if (view == switchQrLL) {
            initVoiceView();
            bindModeType = 0;
            stopQrBindCheck();
            stopSmartLink();
        }
        // 打开绑定帮助页面
        if (view == queryTxt) {
            String url = getResources().getString(R.string.bind_web);
            try {
                Intent intent = new Intent();
                intent.setClass(mContext, WebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("title", queryTxt.getText().toString());
                extras.putString("url", url);
                intent.putExtras(extras);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //智能联网失败重试
        if (view == smartlink_retry_btn) {
            initSmartLinkView();
        }
    }

    /**
     * 随机获得[countLength]位数字+小写字母组合
     */
    private String getCharAndNumber(int countLength) {
        String str = "";
        Random random = new SecureRandom();
        for (int i = 0; i < countLength; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                int choice = 97;
                str += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                str += String.valueOf(random.nextInt(10));
            }
        }
        return str;
    }

    private String getUserinfo() {
        String messageString = netName + '\u0001' + netPassWord + '\u0001' + smartCode;
        if (type.contains("z1")) {
            messageString = messageString + 1;
        } else if (type.contains("g")) {
            messageString += 1;
        } else {
            messageString += 1;
        }
        TLog.i("声波信息—>" + netName + '\u0001' + smartCode);
        return messageString;
    }

    /**
     * 启动播放声波
     */
    private void startPlayVoice() {
        if ((mediaPlayer01 != null) && (mediaPlayer01.isPlaying())) {
            mediaPlayer01.stop();
        }
        bindTipTxt.setText(R.string.bind_device_send_voice);
        aginTxt.setVisibility(View.GONE);
        playSwStatusTxt.setText(getString(R.string.bind_play_sw_status_playings));
        isPlay = true;
        boolean isPassWordEmpty = TextUtils.isEmpty(netPassWord);
        int flagCode = 5;
        if (type.contains("i") || type.contains("q")) {
            flagCode = 4;
        }
        outAudio = new OutAudio(netName, netPassWord, isPassWordEmpty ? 1
                : 0, provingNumber, handler, flagCode);

        if (type.startsWith("z")) {
            outAudio.setNumber(3);
        } else {
            outAudio.setNumber(3);
        }
        playVoiceThread = new Thread(outAudio);
        playVoiceThread.start();
        // 启动绑定状态质询
        startVoiceBindCheck();
    }

    /**
     * 显示“重新配网”状态
     */
    private void voicePlayEnd() {
        progress = 0;
        if (afl != null) {
            afl.stopAnimation();
        }
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setProgress(0);
        }
        aginTxt.setText(R.string.bind_device_send_vocie_again);
        playSwStatusTxt.setText(getString(R.string.bind_play_sw_status_press));
        if (isPlayVoice) {
            if (type.contains("g1")) {
                switchVoiceLL.setVisibility(View.VISIBLE);
            }
            bindTipTxt.setText(Html.fromHtml(getString(R.string.bind_device_send_vocie_end)));
            aginTxt.setVisibility(View.VISIBLE);
            queryTxt.setVisibility(View.INVISIBLE);
            int disableTime = play_click_count;
            if (play_click_count >= 2) {
                goToQr_ll.setVisibility(View.VISIBLE);
            }
        } else {
            bindTipTxt.setText(Html.fromHtml(getString(R.string.bind_device_send_voice_connect_wifi)));
        }
        if (type.equals("T1")) {
            switchVoiceTxt.setText(R.string.bind_device_switch_smarklink);
        }
        if (vociePlayTask != null) {
            vociePlayTask.cancel();
        }
    }

    /**
     * 绑定状态质询，声波配网
     */
    private void startVoiceBindCheck() {
        checkVoiceBindStatus();
    }

    /***
     * 绑定状态质询，智能联网或有线绑定
     */
    private void startSmartLinkCheck() {
        smartLinkOrEthBindStatus();
    }

    /**
     * 停止绑定状态质询，声波配网
     */
    private void stopVoiceBindCheck() {
        handler.removeMessages(R.id.BINDVOICE_WAIT);
    }

    /**
     * 停止绑定状态质询，智能联网
     */
    private void stopSmartLinkCheck() {
        handler.removeMessages(R.id.BINDSMARTLINK_WAIT);
    }

    /**
     * 停止二维码绑定所需的线程状态监测
     */
    private void stopQrBindCheck() {
        if (bindQRThread != null) {
            bindQRThread.interrupt();
            bindQRThread = null;
        }
        handler.removeMessages(R.id.BIND_WAIT);
    }


    //实现timerTask
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (progress > 101) {
                return;
            }
            if (progress <= 100) {
                progress += 1;
                Message m = handler.obtainMessage();
                m.arg1 = progress;
                m.what = R.id.PLAYVOICE_PROGRESS_START;
                handler.sendMessage(m);
            } else {
                progress += 1;
                handler.sendEmptyMessage(R.id.PLAYVOICE_PROGRESS_STOP);
            }
        }
    }

    /**
     * 停止发送声波，主要为回收资源
     */
    private void stopSendVoice() {
        handler.removeMessages(R.id.PLAYVOICE_PROGRESS_START);
        handler.removeMessages(R.id.PLAYVOICE_START);
        progress = 0;
        stopVoiceBindCheck();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        playSwStatusTxt.setText(getString(R.string.bind_play_sw_status_press));
        mRoundProgressBar.setProgress(0);
        afl.stopAnimation();
        handler.removeMessages(R.id.BIND_WAIT);
        if (playVoiceThread != null)
            playVoiceThread.interrupt();
        if (outAudio != null) {
            outAudio.stopPlay();
            outAudio.interrupt();
        }
        isPlay = false;
        // 停止播放声音
        if ((mediaPlayer01 != null) && (mediaPlayer01.isPlaying())) {
            mediaPlayer01.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSendVoice();
        if(bindModeType == 0){
            voicePlayEnd();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 还原系统原先的音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        isPlay = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置系统的音量
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (0.8 * maxVolume), AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setProgress(0);
        }
        if (afl != null) {
            afl.stopAnimation();
        }
    }



    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_device_new;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }



    /**
     * 质询手机绑定情况函数
     */
    private void checkVoiceBindStatus() {

        String sip = BaseApplication.getInstance().getToken();
        String pushToken = BaseApplication.getInstance().getMac();

        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("mac", pushToken);
        param.put("code", "" + provingNumber);
        param.put("name", nickName);
        param.put("zone", timeZone);
        param.put("token", sip);
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            param.put("test", "android");
        }
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, param,
                HttpConstants.Paths.checkBindVoice, this);
    }

    /**
     * 质询手机绑定情况函数
     */
    private void smartLinkOrEthBindStatus() {
        String sip = BaseApplication.getInstance().getToken();
        String pushToken = BaseApplication.getInstance().getMac();

        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        param.put("mac", pushToken);
        param.put("code", "" + smartCode);
        param.put("name", nickName);
        param.put("zone", timeZone);
        param.put("token", sip);
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            param.put("test", "android");
        }
        String bindPath="";
        if(type.contains("eth")){
            bindPath=HttpConstants.Paths.checkBindEthernet;
        }else{

            if (type.contains("g1")) {
                bindPath=HttpConstants.Paths.checkGatewayBind;
            } else {
                bindPath=HttpConstants.Paths.checkBindSmartLink;
            }
        }

        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, param,
                bindPath, this);
    }



    private static class UiHandler extends Handler {
        private WeakReference<BindDeviceNewActivity> mWeakAct;

        UiHandler(BindDeviceNewActivity act) {
            super(Looper.getMainLooper());
            mWeakAct = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final WeakReference<BindDeviceNewActivity> weakAct = mWeakAct;
            if (weakAct == null) {
                return;
            }

            BindDeviceNewActivity act = weakAct.get();
            if (act == null || act.isFinishing()) {
                return;
            }

            act.handleUiMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer01 != null && mediaPlayer01.isPlaying()) {
            mediaPlayer01.stop();
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        stopVoiceBindCheck();
        stopQrBindCheck();
        stopSmartLink();
        stopSmartLinkCheck();
        SmartConnection.api.stop();
        SmartConnection.api.release();
        handler.removeMessages(R.id.BIND_START_ANIMATION_01);// 声波配网
        handler.removeMessages(R.id.BIND_START_ANIMATION_02);// 声波配网
        handler.removeMessages(R.id.BIND_SHOW_BUTTON);// 声波配网
        stopSendVoice();
        stopEthBind();
    }



    @Override
    public void requestSuccess(String url, String responseStr, String succeedResult, Object obj) {
        CustomProgress.closeprogress();
        SolrinorJsonBean ibean;
        if (url.equals(HttpConstants.Paths.checkBindVoice)) {
            if (succeedResult.trim().equalsIgnoreCase("OK")) // 绑定成功
            {
                handler.sendEmptyMessage(R.id.BIND_OK);
            } else if (succeedResult.trim().equalsIgnoreCase("WAIT")) // 继续等待
            {
                handler.sendEmptyMessageDelayed(R.id.BINDVOICE_WAIT, 3000);
            } else if (succeedResult.trim().equalsIgnoreCase("BINDED")) // 说明已经绑定
            {
                ibean = JSON.parseObject(responseStr, SolrinorJsonBean.class);
                infoBean.setAdminPhoneNumber(ibean.getInfo().getInitUser());
                handler.sendEmptyMessage(R.id.BIND_BINDED);
                Log.i(TAG, "管理者手机号码" + ibean.getInfo().getInitUser());
            } else if (succeedResult.equalsIgnoreCase("REPEAT")) // 绑定重复
            {
                handler.sendEmptyMessage(R.id.BIND_REPEAT);
            } else if (succeedResult.equalsIgnoreCase("OUTMAX")) // 超出上限
            {
                handler.sendEmptyMessage(R.id.BIND_OUTMAX);
            } else {
                handler.sendEmptyMessage(R.id.BIND_FAIL);
            }
        } else if (url.equals(HttpConstants.Paths.checkGatewayBind) || url.equals(HttpConstants.Paths.checkBindSmartLink) || url.equals(HttpConstants.Paths.checkBindEthernet)) {
            if (succeedResult.trim().equalsIgnoreCase("OK")) // 绑定成功
            {
                handler.sendEmptyMessage(R.id.BIND_OK);
            } else if (succeedResult.trim().equalsIgnoreCase("WAIT")) // 继续等待
            {
                handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
            } else if (succeedResult.trim().equalsIgnoreCase("BINDED")) // 说明已经绑定
            {
                ibean = JSON.parseObject(responseStr, SolrinorJsonBean.class);
                infoBean.setAdminPhoneNumber(ibean.getInfo().getInitUser());
                handler.sendEmptyMessage(R.id.BIND_BINDED);
                Log.i(TAG, "管理者手机号码" + ibean.getInfo().getInitUser());
            } else if (succeedResult.trim().equalsIgnoreCase("REPEAT")) // 绑定重复
            {
                handler.sendEmptyMessage(R.id.BIND_REPEAT);
            } else if (succeedResult.trim().equalsIgnoreCase("OUTMAX")) // 超出上限
            {
                handler.sendEmptyMessage(R.id.BIND_OUTMAX);
            } else {
                handler.sendEmptyMessage(R.id.BIND_FAIL);
            }
        }
    }

    @Override
    public void requestFail(String url, String responseErrorMessage, int status, String jsonTag) {
        CustomProgress.closeprogress();
        if (url.equals(HttpConstants.Paths.checkBindVoice)) {
            handler.sendEmptyMessage(VOICE_NET_WORK_ERROR);
        } else if (url.equals(HttpConstants.Paths.checkGatewayBind) || url.equals(HttpConstants.Paths.checkBindSmartLink) || url.equals(HttpConstants.Paths.checkBindEthernet)) {
            handler.sendEmptyMessage(SMILNK_EROR);
        }
    }

    /**
     * 初始化提示框
     */
    private void initBindedDialog() {
        bindedDialog = new CustomDialog(mContext, R.style.MyDialog,
                R.layout.dialog_binded_layout);
        bindedDialog.setCancelable(false);
        Window window = bindedDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        initBindedDialogView(window);
    }

    /**
     * 初始化提示框的按钮
     * @param window
     */
    private void initBindedDialogView(Window window) {
        tip_tv = (TextView) window.findViewById(R.id.dialog_title_tv);
        ok_btn = (Button) window.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindedDialog.dismiss();
                BaseAppManager.getInstance().exit();
            }
        });
    }

    // 显示绑定已经绑定给其他人的
    private void showBindedDialog() {
        if (bindedDialog != null && !bindedDialog.isShowing() && !this.isFinishing()) {
            try {
                bindedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tip_tv != null) {
            String content = getString(R.string.bind_binded_camera, infoBean.getAdminPhoneNumber());
            tip_tv.setText(content);
        }
    }

}
