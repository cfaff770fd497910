/*
 * Base screen for live video playback that keeps the screen on, measures the display, derives
 * layout sizes from it and leaves the frame layout to subclasses through abstract callbacks.
 * Lifecycle methods pause, resume and release the network client, timers and worker threads.
 * Leaving goes through exitActivity, which clears queued handler messages, releases everything,
 * opens the main or demonstration screen with the session state as extras and ends the process.
 * Recording takes incoming frames once a key frame arrives, writes them through VideoCapture and
 * runs a one-second timer for the elapsed-time overlay. Toast, dialog, bitmap and time-formatting
 * helpers are shared by the subclasses.
 */
package com.solrinor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrinor.activity.base.CgyScrollView;
import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.activity.base.CustomToast;
import com.solrinor.activity.base.OrientationListener;
import com.solrinor.activity.base.OverlayHelper;
import com.solrinor.activity.base.SensorHandler;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.capture.video.VideoCapture;
import com.solrinor.log.Logger;
import com.solrinor.mediaVideo.MediaFrame;
import com.solrinor.mediaVideo.MediaPlayerManager;
import com.solrinor.mediaVideo.MediaSessionManager;
import com.solrinor.network.NetClient;
import com.solrinor.util.AppConfig;
import com.solrinor.util.NetworkUtil;
import com.solrinor.util.WindowHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MediaActivity extends Activity{
	/**日志打印用的TAG*/
	String								tag						= MediaActivity.class.getSimpleName();
	/**上下文对象*/
	public Context						context;
	/**Activity对象*/
	public Activity						activity;

	public int							screenHeight;
	public int							screenWidth;

	/**视频右上角显示的录制时间text*/
	public TextView						recordTimeText;
	TextView							progressText;
	TextView							timerText;
	TextView							countDownText;
	public int							itemIndex;
	public int							itemTop;
	public View							progressView			= null;
	public int							lastState;
	public int							pendingFlagT;
	public int							pendingFlagU;
	public int							pendingValueV;

	/**提示框的布局对象*/
	public LinearLayout					alertLayout;
	/**提示框的text对象*/
	public TextView						alertText;
	/**提示框的image对象*/
	public ImageView					alertImage;
	public WindowHelper					windowHelper;
	public ImageView					placeholderImage;

	ConfirmDialog						confirmDialog;
	Dialog								progressDialog;

	public Thread						netCheckThread;

	protected OverlayHelper				overlayHelper;

	public PopupWindow					menuPopup				= null;
	public PopupWindow					alertPopup				= null;
	/**
	 * Timer tasks and other threads post message ids here; exitToHome removes the known ids so
	 * none of them run after the screen starts to close.
	 */
	public Handler						handler					= new MediaHandler(this);
	NetClient							netClient;
	/**是否下线*/
	boolean								offLine					= false;
	Timer								checkTimer;
	/**
	 * Shared monitor object exposed for subclasses to synchronize on.
	 */
	public Object						lock					= new Object();

	// 以下是画面排列用的变量
	public int							cellHeight				= 0;
	public int							halfHeight				= 0;
	public int							smallWidth				= 0;
	public int							quarterWidth			= 0;
	public int							halfWidth				= 0;
	public int							spare					= 0;
	public float						scaleX					= 1f;
	public float						scaleY					= 1f;

	public boolean						flagB					= false;
	public int							countC					= 0;
	public int							countD					= 0;
	public String						mode					= "0";
	public boolean						flagF					= false;
	public boolean						flagG					= false;
	String								prefixText				= "";
	String								labelText				= "";
	/**视频播放时间更新的定时器任务对象*/
	PlayTimeTask						timerTask;
	public boolean						isAlarm					= false;
	/** 当前接收数据处理状态 */
	public int							currentState			= -1;
	/**是否正在退出*/
	public boolean						exiting					= false;
	ServerInfoBean						serverInfo				= null;
	/**
	 * Values for currentState; onResume compares it with STATE_BUSY, and it starts at
	 * STATE_UNKNOWN.
	 */
	private final int					STATE_ERROR				= -2;
	private final int					STATE_UNKNOWN			= -1;
	private final int					STATE_IDLE				= 0;
	private final int					STATE_BUSY				= 1;
	private final int					STATE_READY				= 3;

	/**
	 * Chosen by initViews; updateSizes divides the height into 6 rows when it is 0 and into 4
	 * otherwise.
	 */
	private int							displayMode				= -1;
	public int							selectedIndex			= -1;

	int									frameCount				= 0;
	int									tickCount				= 0;

	public FrameRateCounter				frameRateCounter		= new FrameRateCounter();
	FrameRateCounter					bitrateCounter			= new FrameRateCounter();

	/**
	 * Starts false and is set nowhere in this class, so the accelerometer registration in
	 * onCreate, onResume and onPause is skipped unless it is changed.
	 */
	private boolean						hasSensor				= false;

	private SensorManager				sensorManager;
	private Sensor						sensor;
	private OrientationListener			sensorListener;
	private Handler						sensorHandler;

	public boolean						recording				= false;
	public int							recordSeconds			= 0;

	private ImageView					recordImage;

	public View							timeView				= null;
	public PopupWindow					timePopup				= null;

	/** 视频是否停止，用于Activity的onPause事件和onResume事件 */
	private boolean						stopped					= false;

	boolean								pendingRestart			= false;
	private CustomToast					toast;
	long								startTime;
	private Timer						recordTimer;
	private FileOutputStream			fileStream;
	private File						outputFile;

	public int							statusBarHeightCache;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;
		// umeng
		PushAgent.getInstance(context).onAppStart();
		exiting = false;
		/** 该标识不让屏幕自动关闭**/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play_video);
		// FLAG_TRANSLUCENT_STATUS exists from API 19, so older systems skip the call.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		overlayHelper = new OverlayHelper(this);
		NetworkUtil.init(this);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// Elapsed-realtime clock, so the start mark is unaffected by wall-clock changes.
		startTime = SystemClock.elapsedRealtime();
		if (hasSensor) {
			sensorHandler = new SensorHandler(this);
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorListener = new OrientationListener(sensorHandler);
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		// The recording overlay is built here; stopRecordTimer and blinkRecordIcon write to
		// recordTimeText, so they depend on onCreate having run.
		timeView = getLayoutInflater().inflate(R.layout.video_record_time, null);
		timePopup = new PopupWindow(timeView);
		recordTimeText = (TextView) timeView.findViewById(R.id.video_record_time_txt);
		recordImage = (ImageView) timeView.findViewById(R.id.record_img);

		windowHelper = new WindowHelper();
		setupViews();
	}

	/**
	 * 采用代码的方式去设置透明状态栏（当手机系统为4.4+系统才进行设置）
	 * @param on true为需要设置透明
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);

	}

	/**
	 * 设置状态栏黑色字体图标（MIUI）
	 * @param dark      是否把状态栏字体及图标颜色设置为深色
	 * @param activity  当前的 activity
	 */
	public void setStatusBarDarkMode(boolean dark, Activity activity) {
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			int darkModeFlag = 0;
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initVoiceHint() {
		alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);// 提示框的布局对象
		alertText = (TextView) findViewById(R.id.tvAlert);// 提示框提示的text
		alertImage = (ImageView) findViewById(R.id.imageAlert);
	}

	/**
	 * Must run after setContentView, because it looks up views in the layout. It stores the
	 * display mode before updateSizes so the row height uses the right divisor.
	 */
	public void initViews(int displayMode) {
		this.displayMode = displayMode;
		updateSizes();
		initVoiceHint();// 初始化提示框
		timerText = (TextView) findViewById(R.id.txt_video_timer);
		timerText.setVisibility(View.GONE);
		timerText.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// The timer stays visible unless hideVideoTimer is set, and demo mode shows it regardless.
		if (!AppConfig.hideVideoTimer || AppConfig.isDemo) {
			timerText.setVisibility(View.VISIBLE);
		}
		countDownText = (TextView) findViewById(R.id.txt_countDown);

		initProgressViews();
	}

	private void initProgressViews() {
		progressText = (TextView) findViewById(R.id.proTv);
		progressView = findViewById(R.id.proView);
	}

	private void hideProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击回退键时会调用该方法
	 */
	@Override
	public void onBackPressed() {
		Logger.log(tag, "调用了onBackPressed========================");
		exitActivity();
	}

	@Override
	protected void onResume() {
		// Re-registers the sensor listener that onPause removed.
		if (hasSensor) {
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}

		super.onResume();
		Logger.log(tag, "调用了onResume方法=======================================================");
		MobclickAgent.onResume(MediaActivity.this);

		if (netClient != null) {
			netClient.resume();
		}

		// Returning to a screen that was stopped while busy leaves it instead of resuming
		// playback.
		if (stopped && currentState == STATE_BUSY) {
			exitActivity();
		} else {
			Logger.log(tag, "isOnStop=false");
		}

	}

	@Override
	protected void onPause() {
		// Unregisters the listener so the sensor does not keep reporting while the screen is not
		// in the foreground.
		if (hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
		Logger.log(tag, "调用了onPause方法=======================================================");
		MobclickAgent.onPause(MediaActivity.this);
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (checkTimer != null) {
			checkTimer.cancel();
		}

		if (netClient != null) {
			netClient.pause();
		}

		stopped = true;

		// Stops the network client and timers and nulls netClient, so the later null checks in
		// onResume and onConfigurationChanged skip it.
		releaseResources(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(tag, "调用了onDestroy方法=======================================================");
		// Open popups are dismissed so their windows do not outlive the activity.
		if (menuPopup != null) {
			menuPopup.dismiss();
		}

		if (alertPopup != null) {
			alertPopup.dismiss();
		}

		hideProgress();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log(tag, "重力感应切换屏幕了！！！！！！");
		// Swaps the stored width and height instead of measuring the display again, then
		// recomputes the layout sizes from the swapped values.
		int temp = screenWidth;
		screenWidth = screenHeight;
		screenHeight = temp;
		updateSizes();
		Logger.log(tag, "当前屏幕的宽==" + screenWidth + ",高===" + screenHeight);

		if (netClient != null) {
			netClient.resize();
		}

		/**视频缩放功能  */
		CgyScrollView scroll = (CgyScrollView) findViewById(R.id.my_omnidirectionalScrollView);
		// Resets the zoom, because the scaled view no longer fits the new orientation.
		scroll.zoomState = CgyScrollView.ZOOM_DEFAULT;
	}

	public void releaseAll() {
		releaseResources(true);
	}

	public void releaseResources(boolean dispose) {

		if (netClient != null) {
			netClient.stop();
		}

		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer.purge();
			checkTimer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		// 关闭工作线程
		running = false;
		if (workThread != null) {
			workThread.interrupt();
		}
		netClient = null;
		MediaPlayerManager.getInstance().release();
		MediaSessionManager.getInstance().release();
	}

	public abstract void onInitialized();

	public abstract void onSizeChanged(int w,int h);

	public abstract void handleMessage(Message msg);

	public abstract void onLayoutChanged();

	public abstract void onRelease();

	public void onVideoData(byte[] data) {
	}

	public void onExit() {
	}

	/**
	 * Derives the layout sizes from the current screen size and then calls the subclass. Example:
	 * landscape 1920x1080 with displayMode 0 gives cellHeight 180, halfHeight 540, smallWidth 360,
	 * quarterWidth 320 and halfWidth 960. Portrait 1080x1920 with displayMode 1 gives cellHeight
	 * 480, halfHeight 960, smallWidth 320, quarterWidth 270 and halfWidth 540.
	 */
	void updateSizes() {
		cellHeight = this.screenHeight / (this.displayMode == 0 ? 6 : 4);

		halfHeight = this.screenHeight / 2;

		if (screenWidth > screenHeight) {
			// 如果为横屏
			smallWidth = this.screenHeight / 3;
			quarterWidth = this.screenWidth / 6;
			halfWidth = this.screenWidth / 2;
		} else {
			//如果为竖屏
			halfWidth = this.screenWidth / 2;
			smallWidth = this.screenHeight / 6;
			quarterWidth = this.screenWidth / 4;
		}

		onLayoutChanged();
	}

	/**
	 * Lets the subclass react through onExit before anything is released.
	 */
	void exitActivity() {
		Logger.log(tag, "exitActivity==============!!!!!!");
		onExit();
		exitToHome();
	}

	private void exitToHome() {
		// An active recording is finished first, so its file is saved or discarded before the
		// resources go away.
		if (recording) {
			recording = false;
			stopRecording();
		}
		// exiting is set before the release so other code can see that the screen is closing.
		exiting = true;
		stopNetCheck();
		frameRateCounter.reset();
		handler.removeMessages(R.id.MEDIA_CONNECT_YW);
		handler.removeMessages(R.id.MEDIA_NET_CHECK_START);
		handler.removeMessages(R.id.MEDIA_CONNECT_NWZL);
		handler.removeMessages(R.id.MEDIA_CONNECT_DKYS);
		handler.removeMessages(R.id.MEDIA_CONNECT_DD);
		handler.removeMessages(R.id.MEDIA_CONNECT_ZZ);
		handler.removeMessages(R.id.MEDIA_CONNECT_CAMERA);
		handler.removeMessages(R.id.MEDIA_LOADING);
		handler.removeMessages(0);
		handler.removeMessages(R.id.play_time);
		handler.removeMessages(R.id.monitor_countDown);
		handler.removeMessages(R.id.checkNat_finish);
		handler.removeMessages(R.id.Start_Render_Vedio);

		releaseAll();

		// 跳转至主界面
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("userInfoBean", UserInfoBean.getInstance());
		b.putSerializable("serverInfoBean", ServerInfoBean.getInstance());
		b.putString("serverIp", AppConfig.serverIp);
		b.putBoolean("isPublicAccount", false);
		b.putBoolean("isLogin", AppConfig.isLogin);
		b.putInt("itemIndex", this.itemIndex);
		b.putInt("itemTop", this.itemTop);
		b.putBoolean("isNewNotice", AppConfig.isNewNotice);
		b.putBoolean("isOffLine", offLine);
		b.putBoolean("isAlarm", isAlarm);
		if (AppConfig.usePrefix) {
			b.putString("TP_prefix", AppConfig.tpPrefix);
			b.putString("YW_prefix", AppConfig.serverIp);
		}

		i.putExtras(b);
		// Video status "2" or an alarm always returns to the main tabs. Otherwise a login outside
		// demo mode goes to the main tabs and everything else goes to the demonstration screen.
		// Each case uses CLEAR_TOP with SINGLE_TOP so the target is reused from the back stack.
		if (UserInfoBean.getInstance().getVideoStatus().equals("2") || isAlarm) {
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.setClass(this, MainTabActivity.class);
		} else {
			if (AppConfig.isLogin && !AppConfig.isDemo) {
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setClass(MediaActivity.this, MainTabActivity.class);
			} else {
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setClass(MediaActivity.this, DemonstrationActivity.class);
			}
		}
		startActivity(i);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		// finish is followed by System.exit, which ends the whole process rather than only this
		// activity.
		this.finish();
		System.exit(0);

	}

	/** 保存最近10个采样值，计算平均值 */
	class FrameRateCounter {
		public final int	size	= 10;
		private int			count;
		private int			sum;
		ArrayList<Integer>	samples;

		FrameRateCounter(){
			count = 0;
			sum = 0;
			samples = new ArrayList<Integer>();
		}

		/**
		 * Example: after 12 adds the two oldest values have been removed from sum, samples holds
		 * 10 values and count stays at 10.
		 */
		final void add(int value) {
			samples.add(value);
			sum += value;

			if (samples.size() > size) {
				sum -= samples.remove(0);
			} else {
				count++;
			}
		}

		/**
		 * Integer division, so a sum of 295 over 10 samples gives 29. With no samples count is
		 * raised to 1 and the result is sum, which is 0 for a new counter.
		 */
		final int average() {
			if (count == 0) {
				count = 1;
			}

			return sum / count;
		}

		public void reset() {
			samples.clear();
		}
	}

	/**
	 * Starts the shared work thread only if it is not already alive.
	 */
	public void startWorkThread() {
		if (!workThread.isAlive()) {
			workThread.start();
		}
	}

	/**
	 * Builds a new dialog on every call, makes it non-cancelable so Back cannot close it, and
	 * shows it only while the activity is not finishing, to avoid a bad-token window error.
	 */
	public void showConfirmDialog(Context context,String title,String contentLeft,String btnTextLeft,String btnTextRight) {
		this.confirmDialog = new ConfirmDialog(context, R.style.MyDialog, title, contentLeft, btnTextLeft, btnTextRight, new ConfirmDialogListener(this));
		this.confirmDialog.setCancelable(false);
		if (!this.confirmDialog.isShowing() && !isFinishing()) {
			this.confirmDialog.show();
		}

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Runs on the Timer thread and only posts play_time, so the UI update happens on the handler's
	 * thread.
	 */
	public class PlayTimeTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(R.id.play_time);
		}

	}

	public void onStatusChanged(int status) {

	}

	/**
	 * 是否全屏显示
	 * @param fullScreen
	 */
	public void setFullScreen(boolean fullScreen) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		System.out.println("fullScreen的值:" + fullScreen);

		if (fullScreen) {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setAttributes(params);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			sp.edit().putBoolean("fullScreen", false).commit();
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(params);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			sp.edit().putBoolean("fullScreen", true).commit();
		}
	}
	/**
	 * The month is 0-based and printed +1; month and day are not padded, while hour, minute and
	 * second are padded to two digits. Example: month 0, day 5, hour 9, minute 3 and second 7 give
	 * "-1-5 09:03:07" after the year.
	 */
	public String formatDateTime(int year,int month,int day,int hour,int minute,int second) {
		Time t = new Time();
		t.set(second, minute, hour, day, month, year); // 0-indexed month
		String strOutput = String.valueOf(t.year) + "-";
		strOutput += String.valueOf(t.month + 1) + "-";
		strOutput += String.valueOf(t.monthDay) + " ";

		String strtemp = "";
		if (t.hour < 10) {
			strtemp = "0" + String.valueOf(t.hour);
		} else {
			strtemp = String.valueOf(t.hour);
		}
		strOutput += strtemp + ":";
		if (t.minute < 10) {
			strtemp = "0" + String.valueOf(t.minute);
		} else {
			strtemp = String.valueOf(t.minute);
		}
		strOutput += strtemp + ":";
		if (t.second < 10) {
			strtemp = "0" + String.valueOf(t.second);
		} else {
			strtemp = String.valueOf(t.second);
		}
		strOutput += strtemp + "";
		return strOutput;
	}

	/**
	 * 获取当前连接的WIFI的SSID
	 */
	String getWifiSsid() {
		WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		// Android usually returns the SSID wrapped in double quotes, so compare it with that in
		// mind.
		return wifiInfo.getSSID();
	}

	/**
	 * 开始网络检测
	 */
	public void startNetCheck() {
		// Each call creates and starts a new thread; stopNetCheck interrupts only the one last
		// stored here.
		netCheckThread = new Thread(new NetCheckRunnable(this));
		netCheckThread.start();
	}

	/**
	 * 停止网络检测
	 */
	public void stopNetCheck() {
		if (netCheckThread != null) {
			netCheckThread.interrupt();
			netCheckThread = null;
		}
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void setupViews() {

	}

	/**
	 * Until the first key frame arrives, other frames are dropped, because they cannot be decoded
	 * without it. The first key frame starts the record timer, so the elapsed time counts from the
	 * first saved frame. Frames are written with flag 1 for a key frame and 0 otherwise.
	 */
	public void onMediaFrame(MediaFrame frame){
		boolean keyFrame = frame.isKeyFrame();
		//若是还没有I帧则不处理P帧
		if(firstFrame && !keyFrame){
			return;
		}
		//如果是I帧重新计时
		if(firstFrame && keyFrame){
			startRecordTimer();
		}
		firstFrame = false;
		VideoCapture.writeVideo(frame.getData(),frame.getData().length,keyFrame?1:0);
	}

	boolean running = true;
	/**
	 * Created with the activity; releaseResources ends it through the running flag and an
	 * interrupt.
	 */
	Thread workThread = new MediaWorkThread(this);

	private String	videoDir	= "";
	private String	videoFile	= "";
	/**
	 * True until a key frame has been written; stopRecording sets it back so the next recording
	 * also waits for a key frame.
	 */
	private boolean	firstFrame	= true;
	Runnable pendingTask	= new PendingTaskRunnable(this);

	/**
	 * Reads the frame rate, size and SPS/PPS from the session's user info and opens a new file
	 * under the user's folder in videoPath. The SPS and PPS arrays must be non-null because their
	 * lengths are passed as well.
	 */
	public void initVideoEncoder(){
		UserInfoBean user = UserInfoBean.getInstance();
		int frameRate = user.getFrame();
		int videoWidth = user.getVideoWidth();
		int videoHeight = user.getVideoHeight();
		byte[] sps = user.getSps();
		byte[] pps = user.getPps();
		videoDir = AppConfig.videoPath + UserInfoBean.getInstance().getUserID() + "/";
		videoFile = VideoCapture.createFileName();
		VideoCapture.init(videoDir, videoFile, frameRate, videoWidth, videoHeight,sps,pps,sps.length,pps.length);
	}

	public void writeVideoData(byte[] audio,int size){
		VideoCapture.writeAudio(audio, size);
	}

	/**
	 * Recordings longer than 1 second are saved on a background thread, with a long toast shown
	 * during the save. Shorter ones are discarded with a failure toast. The counters are reset
	 * either way.
	 */
	public void stopRecording(){
		stopRecordTimer();
		firstFrame = true;
		if(recordSeconds>1){
			showLongToast(getString(R.string.video_record_saving));
			new Thread(new SaveVideoRunnable(this)).start();
		}else{
			showToastResWithIcon(R.string.video_record_failed,R.drawable.error);
			VideoCapture.discard(context,true);
		}
		recording = false;
		recordSeconds = 0;

	}

	public void startRecordTimer(){
		recordTimer = new Timer();
		RecordTimerTask recordTimerTask = new RecordTimerTask(this);
		// The first run is immediate, and then it repeats every 1000 ms.
		recordTimer.schedule(recordTimerTask, 0, 1000);
	}

	public void stopRecordTimer(){
		if(recordTimer!=null){
			recordTimer.cancel();
		}
		// Resets the overlay, so a new recording starts from 00:00:00.
		recordTimeText.setText("00:00:00");
	}

	/**
	 * Each call while recording writes the formatted elapsed time and flips the red dot between
	 * visible and invisible, so repeated calls make it blink.
	 */
	public void blinkRecordIcon(){
		if(recording){
			String timeText = formatDuration(recordSeconds);
			recordTimeText.setText(timeText);
			if (recordImage.getVisibility() == View.VISIBLE) {
				recordImage.setVisibility(View.INVISIBLE);
			} else {
				recordImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each toast helper cancels the previous toast first, so only one is on screen, and does
	 * nothing once the activity is finishing.
	 */
	public void showToastResId(int textId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(context,textId);
			toast.setDuration(1500);
			toast.gravity=Gravity.CENTER;
			toast.show();
		}
	}

	public void showToastText(String text){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(MediaActivity.this,(CharSequence) text);
			toast.setDuration(1500);
			toast.gravity=Gravity.CENTER;
			toast.show();
		}
	}

	public void showLongToast(String text){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(MediaActivity.this,text);
			// One hour, so the toast stays up until another toast replaces it or it is cancelled,
			// for example when the save finishes.
			toast.setDuration(1000*60*60);
			toast.gravity=Gravity.CENTER;
			toast.show();
		}
	}

	public void showToastResWithIcon(int textId,int iconId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(MediaActivity.this,textId,iconId);
			toast.setDuration(1500);
			toast.gravity=Gravity.CENTER;
			toast.show();
		}
	}

	public void showToastWithIcon(String text,int iconId){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(MediaActivity.this,text,iconId);
			toast.setDuration(1500);
			toast.gravity=Gravity.CENTER;
			toast.show();
		}
	}

	public void showTimedToast(int resId,int iconId,boolean isTimed){
		if(!isFinishing()){
			if(toast!=null){
				toast.cancel();
			}
			toast = CustomToast.makeText(MediaActivity.this,resId,iconId);
			toast.gravity=Gravity.CENTER;
			// Timed toasts stay up for 30 minutes. Untimed ones keep CustomToast's default
			// duration.
			if(isTimed){
				toast.setDuration(1000*60*30);
			}
			toast.show();
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param strfilePath 图片路径
	 * @param bitmap 图片
	 */
	private void saveBitmap(String strfilePath,Bitmap bitmap) {
		// 如果有SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The file is written only when external storage is mounted and a bitmap is given; an
			// existing file at that path is deleted first.
			if (bitmap == null) {
				return;
			}
			// 删掉以前的文件，然后保存新的文件
			File file = new File(strfilePath);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				Logger.log(tag, "已经保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 以RGB_565格式读取资源图片
	 */
	public Bitmap readBitmap(int resId) {
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves memory for images without
		// transparency. The stream is closed in finally even when decoding fails.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把秒数化成时间类型
	 * 
	 * @param duration
	 * @return
	 */
	public String formatDuration(int duration) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		int lyushu = 0;
		lyushu = duration % 3600;
		if (duration >= 3600) {
			hour = duration / 3600;
			if (lyushu != 0) {
				if (lyushu >= 60) {
					minute = lyushu / 60;
					if (lyushu % 60 != 0) {
						second = lyushu % 60;
					}
				} else {
					second = lyushu;
				}
			}
		} else {
			minute = duration / 60;
			if (duration % 60 != 0) {
				second = duration % 60;
			}
		}
		String strHour = null;
		String strMinute = null;
		String strSecond = null;
		if (hour >= 10) {
			strHour = String.valueOf(hour);
		} else {
			strHour = "0" + hour;
		}

		if (minute >= 10) {
			strMinute = String.valueOf(minute);
		} else {
			strMinute = "0" + minute;
		}

		if (second >= 10) {
			strSecond = String.valueOf(second);
		} else {
			strSecond = "0" + second;
		}
		return strHour + ":" + strMinute + ":" + strSecond;
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

}
