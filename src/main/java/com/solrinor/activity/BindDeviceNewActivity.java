/*
 * Runs the second step of binding a device by sending the phone's Wi-Fi name, password and binding
 * code to it in one of three ways: a sound played through the speaker, an on-screen QR code, or a
 * SmartLinkSender broadcast. The device type from the launching intent picks the starting mode. z1
 * and g1 open in smart-link mode (mode 2) and all others open in voice mode (mode 0). The switch
 * links then move between voice mode and either QR or smart link. Timed steps pass through one
 * Handler, a BindDeviceHandler built with this activity, while VoiceSender and the push tasks run
 * on their own threads. Pause and destroy stop playback and restore the music volume saved at
 * creation, and resume raises that volume.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solrinor.activity.base.AnimationFrameLayout;
import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.base.RoundProgressBar;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.network.crypto.RandomStringUtil;
import com.solrinor.network.crypto.RequestSigner;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.AppConfig;
import com.solrinor.util.DensityUtil;
import com.solrinor.util.SmartLinkSender;
import com.solrinor.voice.VoiceSender;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定新设备
 *
 */
public class BindDeviceNewActivity extends BaseActivity implements View.OnClickListener  {

    /** 设置日志标签 */
    String TAG = BindDeviceNewActivity.class.getSimpleName();
    /** 设置Context */
    Context context;

    /** 用户信息数据类 */
    UserInfoBean userInfo = UserInfoBean.getInstance();
    /** 标记后台播放是否正在进行 */
    boolean inProgress = false;
    /** 发送语音的线程 */
    private Thread sendThread = null;
    /** 计数器，记录当前音频播放的时间（类型1） */
    private int progressCounter = 0;
    /** 待绑定的设备数目 */
    int pendingCount = 0;
    /** 绑定设备模式，0未语音绑定1扫二维码绑定2无线配置绑定*/
    int mode = 0;
    /** 标记是否已经播放完毕 */
    private boolean voicePlayed = false;
    /** 扫描二维码的线程 */
    private Thread qrThread = null;
    /** Smart link线程 */
    private Thread smartLinkThread = null;
    /** 音量设置 */
    private AudioManager audioManager;
    /** 默认音量 */
    private int originalVolume;
    /** 最满音量 */
    private int maxVolume;
    /** 网络名字 */
    private String netName;
    /** 网络密码 */
    private String netPassword;
    /** 用户ID */
    String userId;
    /** 绑定码 */
    String provingNumber;
    /** 播放语音任务 */
    private VoiceSender voiceSender;
    /** 昵称 */
    String nickName;
    /** 音频播放过程 */
    Timer progressTimer;
    /** 音频播放控制类 */
    MediaPlayer mediaPlayer;
    /** 播放音频 */
    private MediaPlayer backupPlayer;
    /** 进度调动类 */
    TimerTask progressTask;
    /** 二维码显示图片 */
    private ImageView qrImage;
    /** 音频播放线程 */
    Thread voiceThread = null;
    /** 当前播放任务进度条 */
    int progressValue = 0;
    TextView queryText;

    private TextView titleText;
    private View backView;
    private Button nextButton;

    private TextView countdownText;

    private ImageView smartLinkDeviceImage;
    ImageView wifiImage;
    SmartLinkSender smartLinkSender;
    ProgressBar progressBar;
    TextView failText;
    Button retryButton;
    private ImageView playImage;
    private TextView playStatusText;
    private AnimationFrameLayout animationLayout;
    RoundProgressBar roundProgressBar ;
    private TextView switchVoiceText;
    private TextView switchQrText;
    View switchVoiceLayout;
    private View switchQrLayout;
    Animation slideRightAnim ;
    Animation slideLeftAnim ;
    Animation fadeInAnim ;
    View frameView;
    private View imageLayout;
    /**
     * Read once from the "type" extra. Every mode branch calls equals on it, so it must be
     * non-null before initViews runs.
     */
    String deviceType;
    TextView tipText;

    ImageView deviceImage;
    ImageView phoneImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_bind_device_new);
        // 沉浸式状态栏
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.navigation);

        // The launching intent must carry extras with a "type" string, since deviceType is
        // dereferenced everywhere with equals.
        Bundle extras = getIntent().getExtras();
        deviceType = extras.getString("type");

        // 音量初始化
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // onResume raises the music volume, and onPause and onDestroy write back the level read
        // here.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 从userInfo获取网络名称、用户ID、绑定码，昵称
        netName = userInfo.getNetName();
        netPassword = userInfo.getNetPassWord();
        userId = userInfo.getUserID();
        provingNumber = userInfo.getProvingNumber();
        nickName = userInfo.getNickName();
        // 初始化
        initViews();
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.Titletext);
        backView = findViewById(R.id.back);
        nextButton = (Button) findViewById(R.id.next);

        titleText.setText(R.string.bind_device_two_step);
        nextButton.setText("");
        nextButton.setVisibility(View.GONE);
        deviceImage = (ImageView) findViewById(R.id.deviceImg);
        phoneImage = (ImageView) findViewById(R.id.phoneImg);
        frameView = (View) findViewById(R.id.frame);

        tipText = (TextView) findViewById(R.id.bindTipTxt);
        countdownText = (TextView) findViewById(R.id.chongshiTxt);
        queryText = (TextView) findViewById(R.id.queryTxt);
        switchQrText = (TextView)findViewById(R.id.switchQrTxt);
        switchVoiceText = (TextView)findViewById(R.id.switchVoiceTxt);

        switchQrLayout = findViewById(R.id.switchQrLL);
        switchVoiceLayout = findViewById(R.id.switchVoiceLL);

        smartLinkDeviceImage = (ImageView)findViewById(R.id.smartlink_device_img);
        wifiImage = (ImageView)findViewById(R.id.smartlink_wifi_img);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        failText = (TextView)findViewById(R.id.smartlink_fail_tv);
        retryButton = (Button)findViewById(R.id.smartlink_retry_btn);
        imageLayout = findViewById(R.id.img_ll);
        qrImage = (ImageView) findViewById(R.id.bindDevice_qr_image);

        // The help link text is wrapped in <u> and parsed as HTML so that it shows underlined.
        String content =  "<u>" + getString(R.string.bind_device_query) + "</u>";
        Spanned htmlSpan = Html.fromHtml(content);

        queryText.setText(htmlSpan);

        // DensityUtil.dpToPx already gives pixel sizes, so COMPLEX_UNIT_PX stops the TextView from
        // scaling them a second time.
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 24));
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 16));
        switchVoiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 15));
        switchQrText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 15));
        queryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 15));

        playImage = (ImageView)findViewById(R.id.imagV_play);
        playStatusText = (TextView)findViewById(R.id.play_status_txt);

        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        roundProgressBar.setProgress(0);

        playStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(context, 18));


        animationLayout = (AnimationFrameLayout)findViewById(R.id.search_animation_wf_main);

        // Every clickable view goes to onClick, which tells them apart by identity or by id.
        retryButton.setOnClickListener(this);
        switchVoiceLayout.setOnClickListener(this);
        switchQrLayout.setOnClickListener(this);
        queryText.setOnClickListener(this);
        playImage.setOnClickListener(this);
        backView.setOnClickListener(this);

        // setFillAfter keeps the slide animations at their end state once they finish.
        slideRightAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightAnim.setFillAfter(true);
        slideLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftAnim.setFillAfter(true);
        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        // 开启动画
        if(deviceType.equals("z1") || deviceType.equals("g1")){
            frameView.setVisibility(View.VISIBLE);
            mode = 2;
            startSmartLinkMode();
        }else {
            startVoiceMode();
        }

        // Picks the device picture for the smart-link screen. j1 and j2 reuse the q1 and q2
        // images.
        if(deviceType.equals("z1")){
            smartLinkDeviceImage.setImageResource(R.drawable.device_z1);
        }else if(deviceType.equals("i1")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_i1_off);
        }else if(deviceType.equals("i2")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_i2_off);
        }else if(deviceType.equals("q1")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_q1_off);
        }else if(deviceType.equals("q2")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_q2_off);
        }else if(deviceType.equals("j1")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_q1_off);
        }else if(deviceType.equals("j2")){
            smartLinkDeviceImage.setImageResource(R.drawable.led_q2_off);
        }else if(deviceType.equals("g1")){
            smartLinkDeviceImage.setImageResource(R.drawable.terminal_wg_blue);
        }


        // The label names where the voice screen's switch link leads: smart link for z1 and QR for
        // all other types. This matches the branch in onClick.
        if(deviceType.equals("z1")){
            switchVoiceText.setText(R.string.bind_device_switch_smarklink);
        }else{
            switchVoiceText.setText(R.string.bind_device_switch_qr);
        }
    }


    private void  startVoiceMode(){
        // Any earlier prompt is released before the voice screen starts a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // While voicePlayed is false, resetVoicePlay shows the connect-to-Wi-Fi tip instead of the
        // replay controls.
        voicePlayed = false;
        tipText.setText(R.string.bind_voice_near);
        qrImage.setVisibility(View.GONE);
        countdownText.setVisibility(View.INVISIBLE);
        queryText.setVisibility(View.INVISIBLE);
        frameView.setVisibility(View.INVISIBLE);
        switchVoiceLayout.setVisibility(View.INVISIBLE);
        switchQrLayout.setVisibility(View.GONE);
        roundProgressBar.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        playStatusText.setVisibility(View.VISIBLE);
        // 如果为ithink_Network，直接展现按钮

        if (AppConfig.getNetworkName(context).equals("solrinor_Network")) {
            handler.sendEmptyMessageDelayed(R.id.BIND_SHOW_BUTTON, 60);
        } else {
            // 开启动画01
            mediaPlayer =  android.media.MediaPlayer.create(context, R.raw.voice_kaojin);
            mediaPlayer.start();
            handler.sendEmptyMessageDelayed(R.id.BIND_START_ANIMATION_01, 800);
        }
    }

    /**
     * Shows the signed QR code, plays the QR prompt and queues BIND_WAIT after 3 s. stopQrThread
     * removes that message when the user leaves this mode.
     */
    private void startQrMode(){
        switchVoiceLayout.setVisibility(View.INVISIBLE);
        switchQrLayout.setVisibility(View.VISIBLE);
        switchQrText.setText(R.string.bind_device_switch_vocie);
        String content = getString(R.string.bind_device_qr_connect_wifi);
        Spanned htmlSpan2 = Html.fromHtml(content);
        tipText.setText(htmlSpan2);
        roundProgressBar.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        queryText.setVisibility(View.GONE);
        showQrCode(buildQrContent());
        // The previous player is released before a new one is created, so only one MediaPlayer is
        // held at a time.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer =  android.media.MediaPlayer.create(context, R.raw.audio_qr_bind);
        mediaPlayer.start();
        handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
    }

    /**
     * Resets both progress values, shows the smart-link screen and starts a new SmartLinkSender
     * with the same payload that voice playback uses. It queues what 2 after 100 ms, what -5 after
     * 1 s and BINDSMARTLINK_WAIT after 3 s, and stopSmartLink removes each of them. The retry
     * button calls this method again.
     */
    private void startSmartLinkMode(){
        progressBar.setProgress(0);
        progressValue = 0;
        switchVoiceLayout.setVisibility(View.INVISIBLE);
        roundProgressBar.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        failText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        queryText.setVisibility(View.GONE);
        playStatusText.setVisibility(View.GONE);
        // g1 has no other mode to switch to, so its link is made invisible, which keeps its layout
        // space.
        if(deviceType.equals("g1")){
            switchQrLayout.setVisibility(View.INVISIBLE);
        }else {
            switchQrLayout.setVisibility(View.VISIBLE);
        }
        imageLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.GONE);
        switchQrText.setText(R.string.bind_device_switch_vocie);
        if(deviceType.equals("g1")){
            tipText.setText(Html.fromHtml(getString(R.string.gateway_connect_wifi)));
        }else {
            tipText.setText(Html.fromHtml(getString(R.string.bind_device_connect_wifi)));
        }
        handler.sendEmptyMessageDelayed(2, 100);
        smartLinkSender = new SmartLinkSender(buildVoicePayload());
        smartLinkSender.start();
        handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
        handler.sendEmptyMessageDelayed(-5, 1000);
    }

    /**
     * Hides the smart-link views, removes the what codes 1 to 4 and -5, and stops the push thread
     * and then the sender. onDestroy and the switch back to voice both call it, and
     * smartLinkSender may still be null at that point.
     */
    private void  stopSmartLink(){
        switchQrLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(-5);
        stopSmartLinkThread();
        if(smartLinkSender != null){
            smartLinkSender.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            finish();
        }
        // inProgress stops a second tap from starting another sender until stopPlayback or
        // onResume clears it.
        if (v.getId() == R.id.imagV_play && inProgress==false ) {
            voicePlayed = true;
            startVoicePlay();
        }

        // Stops playback first so the voice thread, timer and sender do not keep running beside
        // the new mode. mode becomes 1 for both QR and z1 smart link, so onPause no longer resets
        // the voice screen.
        if(v == switchVoiceLayout){
            // 停止播放
            stopPlayback();
            if(deviceType.equals("z1")){
                startSmartLinkMode();
            }else{
                startQrMode();
            }
            mode = 1;
        }

        // Each stop method checks its thread or sender for null, so calling both is fine when only
        // one of them was running.
        if(v == switchQrLayout){

            startVoiceMode();
            mode = 0;
            stopQrThread();
            stopSmartLink();
        }

        // Opens the bind_device_http_02 page in WebViewActivity with the link text as its title. A
        // failure to start the activity is only printed.
        if (v == queryText) {
            String url = getResources().getString(R.string.bind_device_http_02);
            try {
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("title", queryText.getText().toString());
                b.putString("url", url);
                intent.putExtras(b);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(v == retryButton){
            startSmartLinkMode();
        }

    }


    /**
     * Joins the Wi-Fi name, password and binding code with the control character U+0001 and
     * appends "1". For name "home", password "pw" and code "1234" the result is home, U+0001, pw,
     * U+0001, then "12341". Voice playback and SmartLinkSender both send this string.
     */
    private String buildVoicePayload() {
        String primary = netName + (char) (1) + netPassword + (char) (1)
                + provingNumber + "1";
        return  primary;
    }


    /**
     * Stops the intro prompt if it is playing, marks playback in progress and runs a new
     * VoiceSender, handed the handler, on its own thread. sendThread and voiceSender are kept so
     * that stopPlayback can interrupt and stop them.
     */
    private void startVoicePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        tipText.setText(R.string.bind_device_send_voice);
        countdownText.setVisibility(View.GONE);
        playStatusText.setText(getString(R.string.bind_play_sw_status_playings));
        // 标记为后台播放进行中
        inProgress = true;
        // 开始voiceSender
        String payload = buildVoicePayload();

        voiceSender = new VoiceSender(payload, handler);
        sendThread = new Thread(voiceSender);
        sendThread.start();
        animationLayout.startAnimation();
    }

    /**
     * 创建二维码内容
     *
     * @return 二维码内容
     */
    private String buildQrContent() {
        // 创建二维码用的原始内容
        String content = "solrinorQrCode:" + netName + "###" + netPassword + "###"
                + userId + "###" + provingNumber + "###" + nickName;
        // 随机字符串
        String randomKey = RandomStringUtil.generate(8);
        // 二维签名
        String signature = new RequestSigner().sign(content, randomKey);
        // 二维码内容
        String circle = randomKey + signature;
        // The returned string holds only the random key followed by a signature over the plain
        // content. That content joins solrinorQrCode: with the name, password, user ID, binding
        // code and nickname, separated by ###. A new key is drawn on each call, so the code shown
        // can differ even when the data is the same.
        return circle;
    }

    /**
     * 生成二维码
     * @param content:二维码内容
     * */
    public void showQrCode(String content) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;
        // ScreenUtil receives this context through a static field before its init runs.
        com.solrinor.activity.base.ScreenUtil.context = context;
        com.solrinor.activity.base.ScreenUtil.init();
        // 如果输入内容不为空
        if (!content.toString().equals("")) {
            // An empty string shows a toast instead of a code. An encoding error is printed and
            // leaves the image view as it was.
            try {
                // 生成二维码图像
                Bitmap qrImageBitmap = createQrBitmap(content);
                // 设置二维码图片
                qrImage.setImageBitmap(qrImageBitmap);
                // 设置二维码图像可见
                qrImage.setVisibility(View.VISIBLE);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Text can not be empty", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 创建二维码bitmap
     *
     * @return 二维码bitmap
     */
    private Bitmap createQrBitmap(String content) throws WriterException {
        BitMatrix bitMatrix;
        // The code is requested at 800 by 800, but the bitmap is sized from the matrix's own width
        // and height.
        bitMatrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, 800, 800);
        // 二维码宽、高
        int qrWidth = bitMatrix.getWidth();
        int qrHeight = bitMatrix.getHeight();
        // Pixels are stored row after row, so column 3 of row 2 in an 800-wide matrix is index 2 *
        // 800 + 3 = 1603. Cells left at 0 are fully transparent in ARGB_8888.
        int[] pixels = new int[qrWidth * qrHeight];
        // 双重循环绘制二维码图案
        for (int m = 0; m < qrHeight; m++) {
            int offset = m * qrWidth;
            for (int col = 0; col < qrWidth; col++) {
                if (bitMatrix.get(col, m)) {
                    // A dark module becomes opaque black, 0xFF000000 written as a signed int.
                    pixels[offset + col] = -16777216;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
        return bitmap;
    }



    /**
     * Returns the voice screen to idle after sending ends or the activity pauses in mode 0. If
     * voicePlayed is set, the switch link, replay hint and help link appear along with the
     * end-of-sending tip. Otherwise only the connect-to-Wi-Fi tip is shown.
     */
    final void resetVoicePlay() {
        // 关闭当前
        progressCounter = 0;
        animationLayout.stopAnimation();
        roundProgressBar.setProgress(0);
        countdownText.setText(R.string.bind_device_send_vocie_agin);
        playStatusText.setText(getString(R.string.bind_play_sw_status_press));
        if(voicePlayed){
            switchVoiceLayout.setVisibility(View.VISIBLE);
            String returnTxt = getString(R.string.bind_device_send_vocie_end);
            Spanned htmlSpan = Html.fromHtml(returnTxt);
            tipText.setText(htmlSpan);
            countdownText.setVisibility(View.VISIBLE);
            queryText.setVisibility(View.VISIBLE);
        }else{
            String returnTxt = getString(R.string.bind_device_send_voice_connect_wifi);
            Spanned htmlSpan = Html.fromHtml(returnTxt);
            tipText.setText(htmlSpan);
        }

        if(deviceType.equals("z1")){
            switchVoiceText.setText(R.string.bind_device_switch_smarklink);
        }else{
            switchVoiceText.setText(R.string.bind_device_switch_qr);
        }

        if (progressTask != null) {
            progressTask.cancel();
        }

    }

    /**
     * Runs on a Timer thread, so it only posts messages to the handler and never touches views.
     * Starting from 0, successive runs post PLAYVOICE_PROGRESS_START with arg1 from 1 to 101. The
     * next run posts PLAYVOICE_PROGRESS_STOP once and moves the counter to 102. Later runs do
     * nothing until stopPlayback or resetVoicePlay sets the counter back to 0.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // 类型1:根据progressCounter变量来停止播放(类型1)
            if (progressCounter <= (100 + 1 )) {
                if (progressCounter > 100) {

                    progressCounter++;
                    handler.sendEmptyMessage(R.id.PLAYVOICE_PROGRESS_STOP);
                } else {
                    // 更新进度条等
                    progressCounter++;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = progressCounter;
                    msg.what = R.id.PLAYVOICE_PROGRESS_START;
                    handler.sendMessage(msg);
                }
            }
        }
    }
    /**发送音频*/
    final void startVoiceThread() {
        // Each call wraps the same voiceTask in a new thread and keeps it in voiceThread so that
        // stopVoiceThread can interrupt it.
        voiceThread = new Thread(voiceTask);
        voiceThread.start();
    }
    /** 音频发送任务*/
    Runnable voiceTask = new VoicePushTask(this);

    /** 二维码推送的任务 */
    Runnable qrTask = new QrPushTask(this);

    final void startQrThread() {
        // Like startVoiceThread, a new thread over the shared qrTask, kept for stopQrThread.
        qrThread = new Thread(qrTask);
        qrThread.start();
    }

    /** Smart link推送的任务 */
    Runnable smartLinkTask = new SmartLinkPushTask(this);

    final void startSmartLinkThread() {
        // A new thread over the shared smartLinkTask, kept for stopSmartLinkThread.
        smartLinkThread = new Thread(smartLinkTask);
        smartLinkThread.start();
    }

    /**
     * interrupt only sets the thread's flag, so the task has to react to it itself. The queued
     * BINDVOICE_WAIT is removed either way.
     */
    private void stopVoiceThread() {
        if (voiceThread != null) {
            voiceThread.interrupt();
            voiceThread = null;
        }
        handler.removeMessages(R.id.BINDVOICE_WAIT);
    }

    /**
     * Same pattern for the smart-link thread and its BINDSMARTLINK_WAIT message.
     */
    final void stopSmartLinkThread() {
        if (smartLinkThread != null) {
            smartLinkThread.interrupt();
            smartLinkThread = null;
        }
        handler.removeMessages(R.id.BINDSMARTLINK_WAIT);
    }

    /**
     * Same pattern for the QR thread and its BIND_WAIT message.
     */
    private void stopQrThread() {
        if (qrThread != null) {
            qrThread.interrupt();
            qrThread = null;
        }
        handler.removeMessages(R.id.BIND_WAIT);
    }

    /**
     * Undoes what startVoicePlay and the progress timer set up. It first removes queued progress
     * messages, then zeroes the counter and cancels and purges the timer. It then interrupts the
     * sender thread, stops VoiceSender and clears inProgress so the play button works again. A
     * player that is still playing is stopped but kept for later release.
     */
    private void stopPlayback() {
        handler.removeMessages(R.id.PLAYVOICE_PROGRESS_START);
        handler.removeMessages(R.id.PLAYVOICE_START);
        progressCounter = 0;
        stopVoiceThread();
        // 添加取消停止播放Timer
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
        playStatusText.setText(getString(R.string.bind_play_sw_status_press));
        roundProgressBar.setProgress(0);
        animationLayout.stopAnimation();
        handler.removeMessages(R.id.BIND_WAIT);
        if (sendThread != null) {
            sendThread.interrupt();
        }
        if (voiceSender != null) {
            voiceSender.stop();
        }
        inProgress = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
        // 界面失去焦点，等待用户启动后重新执行任务
        if (mode == 0) {
            resetVoicePlay();
        }

        // Keep-screen-on is held only while the activity is resumed, and the music volume goes
        // back to the level read in onCreate.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels any leftover progress timer and clears inProgress so the play button accepts a
        // tap after the user returns.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
        }
        inProgress = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 2,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        roundProgressBar.setProgress(0);
        animationLayout.stopAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and set to null first, so the later stopPlayback finds no player
        // to stop.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopVoiceThread();
        stopQrThread();
        stopSmartLink();
        // Removes the animation and button messages queued by startVoiceMode so that none of them
        // reaches the handler after destruction.
        handler.removeMessages(R.id.BIND_START_ANIMATION_01);
        handler.removeMessages(R.id.BIND_START_ANIMATION_02);
        handler.removeMessages(R.id.BIND_SHOW_BUTTON);
        stopPlayback();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Created at construction, like the push tasks, before onCreate runs, so initViews can already
     * queue messages on it.
     */
    Handler handler = new BindDeviceHandler(this);
}
