/*
 * Plays and controls live streams from one camera, or up to four at once, using the streaming,
 * socket and handler parts inherited from MediaActivity. onCreate reads the device and lock data
 * from the intent. A locked device must first pass a gesture pattern, and after repeated misses an
 * account password, before initVideoView and getVideoRequest build the player, choose a device for
 * each pane and start the streams. The selected pane is held in videoWallBean_temp and
 * controlUDPSocket; checkVideoWall repoints them, and the buttons, the joystick and press-to-talk
 * send their commands through them, many from short-lived threads. A private Handler on the UI
 * thread runs the delayed work, such as hiding the control popups after five seconds, opening the
 * talk channel, re-enabling the quality menu and reporting screenshot and lock-clearing results,
 * while server replies arrive through requestSuccess and requestFail.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.activity.R;
import com.solrinor.adapter.MyExpandableListView;
import com.solrinor.bean.AlbumListBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.VideoWallBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.mediaVideo.MyMatrixState;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.CheckNatType;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyTool;
import com.solrinor.utils.NetChannelUtils;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.StorageUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.VersionComparison;
import com.solrinor.widgets.ChoiceBorderView;
import com.solrinor.widgets.LockPatternView;
import com.solrinor.widgets.MarqueeTextView;
import com.solrinor.widgets.RockerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 播放Activity
 */
public class ControlActivity extends MediaActivity implements View.OnClickListener, LockPatternView.OnPatternListener, EasyPermissions.PermissionCallbacks {

	private static final String TAG = ControlActivity.class.getSimpleName();

	/* 关闭控制面板最大超时时长 */
	private static final int TIME = 5000;

	/**
	 * Message code that hideControllerDelay posts with the TIME delay. The handler answers it with
	 * hideController, and removing the pending copy before posting is what restarts the countdown.
	 */
	private static final int HIDE_CONTROLER = 5;

	private static final int Start_Media = 4;

	/**
	 * Posted 100 ms after a press-to-talk finger down. When it arrives the handler sets
	 * canSendAudio and wakes the recording thread. A release before then removes it, so speaking
	 * never starts.
	 */
	private static final int TALK_START = 8;

	/**
	 * Posted 200 ms after a screenshot begins, so the control popups dismissed for the capture
	 * come back through showControllerPopWindow.
	 */
	private static final int HIDE_SHOT = 6;

	/**
	 * Result codes for screenshots. SHOTSUCC re-enables both screenshot buttons and posts an
	 * EventBus event. SHOTFAIL only shows the no-SD-card toast, and recordVideo also sends it when
	 * external storage is not mounted.
	 */
	private static final int SHOTSUCC = 9;
	private static final int SHOTFAIL = 10;

	/**
	 * Key of the saved account list. It is used as a SpUtil entry and also as the name and key of
	 * a private SharedPreferences file whose value is AES-encrypted. Rows are
	 * name/password/remember joined by commas, the format saveUserInfo writes and getUserInfo
	 * parses.
	 */
	private static final String PREF_USERINFO = "userName_userpass";

	/**
	 * True while the device's audio is playing. Each change of it in this class also sends the
	 * matching changeAudio "running" or "pause" command when a socket exists.
	 */
	private boolean audioState = false;
	
	// -----------------------------------------------底部菜单操作栏 begin------------------------------------------
	private View controlView = null;

	private View controlTopView = null;

	private View bitRateView = null;

	private View songListView = null;

	private View songTimeView = null;

	private View controlRightView = null;
	
	private PopupWindow controlRightPopupWindow = null;	
	
	private View controlLeftView = null;
	
	private PopupWindow controlLeftPopupWindow = null;	

	private View controlBottomVView = null;

	/**
	 * Bottom panel for the portrait controls on the solrinor channel. initData rebinds the
	 * portrait buttons to the copies inside it, and the idle handler drops it below the video in
	 * portrait and dismisses it in landscape.
	 */
	public PopupWindow controlerBottomV = null;
	private PopupWindow bitRateWindow = null;

	private PopupWindow songListWindow = null;

	private PopupWindow songTimePopupWindow = null;

	private View directionView = null;

	private PopupWindow directionWindow = null;

	// -----------------------------------------------底部菜单操作栏  top------------------------------------------
	// 全屏与半屏
	private ImageView fullImg_H = null;
	private View full_LL_H = null;
	private TextView txtSid = null;
	// 全屏回到竖屏时的返回按钮
	private View backBtn_H;

	private ImageView screenshotImg_H = null;

	private View bitRate_LL_H = null;
	private TextView bitRateTv_H = null;
	
	private RockerView rockerView_H;
	
	// 摇控 四个摇控按钮
	private Button btnTurnLeft;
	
	private Button btnTurnRight;
	
	private Button btnTurnUp;
	
	private Button btnTurnDown;
	
	private View direction_LL_H;

	// 设置视频为高清
	private TextView hd_tv_H;
	// 设置视频为标清
	private TextView sd_tv_H;
	// 设置视频为流畅
	private TextView smooth_tv_H;
	
	// 声音按钮 有声音和静音
	private View voiceSwitch_LL_H;
	private ImageView voiceImg_H;
	//声音对讲  按下时对讲，弹起时恢复声音。
	private ImageView pushTalkMicImg_H;
	//录像按钮
	private ImageView recordVideo_VB_H;
	
	// -----------------------------------------------底部菜单操作栏 竖屏分割线------------------------------------------

	private ImageView mode_img;
	
	private View mode_LL_V;

	private View shake_LL_V;

	private View videoWallSwitch_ll_v;
	
	private ImageView videoWallImg_V;
	
	// 声音按钮
	private ImageView voiceImg_V;

	private View voiceSwitch_LL_V;

	private View bitRate_LL_V;

	private TextView bitRateTv_V;

	private ImageView pushTalkMicImg_V;

	// 竖屏录制按键
	private ImageView recordVideo_VB_V;

	private ImageView screenshotImg_V;

	/**
	 * Cleared when a quality is picked and set again by the VIDEOBITRATE_OK message 5 s later.
	 * While it is false, both quality menus refuse to open and show a wait toast, and
	 * showControllerPopWindow stops relabelling the quality from the measured bitrate.
	 */
	private boolean isBitRateEnable = true;

	// -----------------------------------------------底部菜单操作栏 end------------------------------------------
	private TextView time_v_rt_txt;

	// 布防区域view
	private ChoiceBorderView choiceBorderView;

	private boolean isOnLongClick = false;

	/**
	 * Quality options in the portrait bitrate popup (high, standard, smooth). hdShow, sdShow and
	 * smoothShow colour the chosen one blue.
	 */
	private MarqueeTextView tvGQ = null;

	private MarqueeTextView tvBQ = null;

	private MarqueeTextView tvLC = null;

	/**
	 * Sleep-timer options in the song timer popup. The tapped option's text is sent as the times
	 * argument of playSong.
	 */
	private MarqueeTextView tv15 = null;

	private MarqueeTextView tv30 = null;

	private MarqueeTextView tv60 = null;

	private TextView song_time_tv;

	/**
	 * Root view used as the anchor of the showAtLocation calls for the landscape panels and the
	 * song list.
	 */
	private View parent;

	private View play_song_meun_ll;

	private View play_song_btn;

	private View stop_song_btn;

	private View cir_song_btn;

	private View random_song_btn;

	private View song_time_btn;

	private View song_list_btn;

	private View titleView = null;

	private View controlBarView;

	private TextView title_center_txt;

	private ImageView title_left_img;

	private View title_left_ll;

	private ImageView title_right_img;

	private View title_right_ll;

	/**
	 * Containers of the four video panes. switchVideoWallWindows shows all four in wall mode and
	 * only the current one otherwise.
	 */
	private View video_rl_1;
	private View video_rl_2;
	private View video_rl_3;
	private View video_rl_4;

	/**
	 * Network channel class from NetChannelUtils. Below 2 the quality is fixed at smooth and its
	 * labels are disabled; from 2 upward the label follows the measured bitrate.
	 */
	private int netChannel;

	/**
	 * Pattern attempts left for this device. The count is kept per sid in UserInfoBean's lock
	 * error map, so it survives reopening the screen. At 0 or less, onBackPressed refuses to leave
	 * and the lock screen switches to password login.
	 */
	private int lockErrorCount = 0;
	
	// 用户登录错误次数
	private int loginErrorCount = 3;
	
	private RelativeLayout rlLoginParent;
	
	private TextView tvLockTip;

	private LockPatternView lockPatternView;

	private View btnBack;

	private boolean isAutoPauseVoice = false;

	private boolean isSwitchover = true;

	// 布防区域确定按钮
	private Button btn_ok;
	
	private ImageView alarm_back_img;

	private boolean isGesture = false;

	/**
	 * Gate for joystick moves, set by distanceLevelListener. Direction events are ignored while
	 * the last reported pull level is 2 or lower.
	 */
	private boolean isMove = true;

	// 是否隐藏扬声器
	private String hideSpeaker;
	// 是否支持摇头
	private String isShake;
	// 是否隐藏话筒
	private String hideMicrophone;
	// 是否全景设备
	private String isFullView;

	/**
	 * Starts as the intent position in UserInfoBean's full device list. getVideoRequest replaces
	 * it with the same device's index in deviceInfoBeansAll, which getVideoRequestOther then
	 * counts from.
	 */
	private int n_position = -1;

	boolean isTalkPressed = false;
	boolean isHearPressed = false;

	private UserInfoBean userInfoBeans;
	private String alarm;
	/**
	 * Last direction command chosen by the joystick. The repeating timer task reads this field on
	 * each tick, so moving the stick changes what is resent without rescheduling the timer.
	 */
	private String directionStr = "";
	/**
	 * Repeating sender for direction commands. It is created on the first move of a drag, then
	 * cancelled and set to null by handler message 99 when the drag finishes.
	 */
	private Timer directionTimer;
	private TimerTask mTimerTask;

	/**
	 * When this is "1", or ConfigInfo.isPublicAccount is set, the screen uses the top popup
	 * instead of the bottom one, hides the portrait control bar, and controlStatusChange does not
	 * enable the control buttons.
	 */
	private String publicStatus;
	/**
	 * Device type from the intent. recordVideo turns device audio on only when this does not start
	 * with "z".
	 */
	private String d_type;
	private String sid;
	private String titleName;
	private View extralView = null;
	private View extralView2 = null;

	private int widthStart;
	private int widthEnd;
	private int heightStart;
	private int heightEnd;
	
	/**
	 * Expected gesture hash from the intent, compared in onPatternDetected with the HMAC-SHA1 of
	 * the drawn pattern.
	 */
	private String lockPsd;
	
	private EditText edtUserName;
	
	private EditText edtUserPass;

	private Button btn_login;

	/**
	 * Group and child position of the song last started from the list, or -1 when none is playing.
	 * Tapping the same entry again sends stop instead of play.
	 */
	private int c_pPos = -1;
	private int c_cPos = -1;

	ExpandableListView expandableListView;
	private List<AlbumListBean> albumListBeans;
	private MyExpandableListView adapter;

	/**
	 * Devices that can fill the video wall, built by getVideoRequest: those online, not locked and
	 * not asleep, plus the device this screen was opened for whatever its state.
	 */
	private List<DeviceInfoBean> deviceInfoBeansAll = new ArrayList<DeviceInfoBean>();

	int defaultHeight = 1080;

	private List<UserAccountInfoBean> userInfos = new ArrayList<UserAccountInfoBean>();

	/**
	 * Names already collected by getUserInfo, used to drop duplicate accounts when the two stored
	 * lists are merged. Because it is a field, names seen by an earlier call are skipped as well.
	 */
	private ArrayList<String> usernames = new ArrayList<String>();

	// 摇杆拉动距离足够大时才转动
	private RockerView.OnDistanceLevelListener distanceLevelListener = new RockerView.OnDistanceLevelListener() {
		@Override
		public void onDistanceLevel(int level) {
			// Levels 0 to 2 clear the gate and 3 and up set it. For example, level 2 makes
			// direction() do nothing until the stick is pulled further.
			if (level > 2) {
				isMove = true;
			} else {
				isMove = false;
			}
		}
	};

	/**
	 * Joystick callbacks shared by the landscape and portrait sticks. When
	 * VersionComparison.checkVersion("3.0", protocol) is false, a drag is bracketed by turnStart
	 * and turnEnd and uses the "-ing" commands repeated every 400 ms. Otherwise the plain commands
	 * are repeated at the device's shakeInterval, or sent once when it is absent. The protocol has
	 * its "v" removed first, so "v2.1" is compared as "2.1".
	 */
	private RockerView.OnShakeListener shakeListener = new RockerView.OnShakeListener() {
		@Override
		public void onStart() {
			String protocol = videoWallBean_temp.getProtocol().replace("v", "");
			// Stops the auto-hide countdown so the landscape panels stay up while the stick is
			// held; onFinish restarts it.
			cancelDelayHide();
			if (!VersionComparison.checkVersion("3.0", protocol) && controlUDPSocket != null) {
				controlUDPSocket.changeDirection("turnStart");
			}
		}

		@Override
		public void direction(RockerView.Direction direction) {
			String protocol = videoWallBean_temp.getProtocol().replace("v", "");
			// 画面翻转时方向取反
			String flipStat = videoWallBean_temp.getDeviceInfoBean().getFlipStat();
			// A flipStat of "1" means the picture is flipped, so each direction is sent as its
			// opposite. For example, a left pull becomes turnRight or turnRighting.
			if (isMove) {
				if (direction.equals(RockerView.Direction.DIRECTION_LEFT)) {
					Log.e(TAG, "左");
					if (!VersionComparison.checkVersion("3.0", protocol)) {
						if (flipStat != null && flipStat.equals("1")) {
							directionStr = "turnRighting";
						} else {
							directionStr = "turnLefting";
						}
					} else if (flipStat != null && flipStat.equals("1")) {
						directionStr = "turnRight";
					} else {
						directionStr = "turnLeft";
					}
				} else if (direction.equals(RockerView.Direction.DIRECTION_RIGHT)) {
					Log.e(TAG, "右");
					if (!VersionComparison.checkVersion("3.0", protocol)) {
						if (flipStat != null && flipStat.equals("1")) {
							directionStr = "turnLefting";
						} else {
							directionStr = "turnRighting";
						}
					} else if (flipStat != null && flipStat.equals("1")) {
						directionStr = "turnLeft";
					} else {
						directionStr = "turnRight";
					}
				} else if (direction.equals(RockerView.Direction.DIRECTION_UP)) {
					Log.e(TAG, "上");
					if (!VersionComparison.checkVersion("3.0", protocol)) {
						if (flipStat != null && flipStat.equals("1")) {
							directionStr = "turnDowning";
						} else {
							directionStr = "turnUping";
						}
					} else if (flipStat != null && flipStat.equals("1")) {
						directionStr = "turnDown";
					} else {
						directionStr = "turnUp";
					}
				} else if (direction.equals(RockerView.Direction.DIRECTION_DOWN)) {
					if (!VersionComparison.checkVersion("3.0", protocol)) {
						if (flipStat != null && flipStat.equals("1")) {
							directionStr = "turnUping";
						} else {
							directionStr = "turnDowning";
						}
					} else if (flipStat != null && flipStat.equals("1")) {
						directionStr = "turnUp";
					} else {
						directionStr = "turnDown";
					}
				} else if (direction.equals(RockerView.Direction.DIRECTION_CENTER)) {
					Log.e(TAG, "中心");
				}

				// 定时重复发送方向指令
				long period = 0L;
				// A period of 0 schedules the task once instead of repeating. For example, a
				// shakeInterval of "300" resends the current direction every 300 ms until message
				// 99 cancels it.
				if (!VersionComparison.checkVersion("3.0", protocol)) {
					period = 400L;
				} else if (deviceInfoBean.getShakeInterval() != null) {
					period = Long.parseLong(deviceInfoBean.getShakeInterval());
				}
				// Only the first direction event of a drag creates the timer. Later events just
				// update directionStr, which the running task picks up on its next tick.
				if (directionTimer == null) {
					directionTimer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							if (controlUDPSocket != null) {
								controlUDPSocket.changeDirection(directionStr);
							}
						}
					};
					if (period > 0) {
						directionTimer.schedule(mTimerTask, 0L, period);
					} else {
						directionTimer.schedule(mTimerTask, 0L);
					}
				}
			}
		}

		@Override
		public void onFinish() {
			Log.e(TAG, "完成------");
			// Asks the handler to cancel the repeat timer through message 99. The end command is
			// then sent directly, and the auto-hide countdown restarts.
			handler.sendEmptyMessage(99);
			if (!VersionComparison.checkVersion("3.0", videoWallBean_temp.getProtocol().replace("v", ""))
					&& controlUDPSocket != null) {
				controlUDPSocket.changeDirection("turnEnd");
			}
			hideControllerDelay();
		}
	};

	/**
	 * Reads the launch extras, records the device sid in UserInfoBean, restores the remaining
	 * pattern attempts, and then shows either the lock screen or the player. The extras must
	 * contain the "camera" DeviceInfoBean, because its full-view, speaker and microphone flags are
	 * read at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.white);
		setStatusBarDarkMode(true, this);
		
		fullScreenChange(true);

		Bundle extras = getIntent().getExtras();
		userInfoBeans = UserInfoBean.getInstance();
		position = extras.getInt("position");
		n_position = position;
		deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
		lock = extras.getString("lock");
		lockPsd = extras.getString("lockPsd");

		publicStatus = extras.getString("publicStatus");
		d_type = extras.getString("type");
		sid = extras.getString("sid");
		titleName = extras.getString("name");

		SID = sid;
		UserInfoBean.getInstance().setDevSid(sid);

		isShake = extras.getString("isShake");
		isFullView = deviceInfoBean.getIsFullView();
		hideSpeaker = deviceInfoBean.getHideSpeaker();
		hideMicrophone = deviceInfoBean.getHideMicrophone();

		isMoveAlarmSet = extras.getBoolean("isMoveAlarmSet");
		
		ConfigInfo.VIDEO_TYPE = 0;
		
		alarm = extras.getString("alarm");
		// Any alarm extra, even an empty one, marks this screen as opened from an alarm.
		if (alarm != null) {
			isAlarm = true;
		}

		sid = userInfoBeans.getDevSid();
		
		// The lock error map has no entry for a sid seen for the first time. Unboxing that null
		// throws, so the count starts at 5.
		try {
			lockErrorCount = UserInfoBean.getInstance().getLockErrorCountMap().get(sid);
		} catch (Exception e) {
			lockErrorCount = 5;
		}

		UserInfoBean.getInstance().setVideoStatus("0");
		UserInfoBean.getInstance().setPlayBackDate("20131129-18");

		// 加锁设备先显示解锁界面
		if (lock != null && lock.equals("1")) {

			// Player setup waits until the pattern or password unlock succeeds. onPatternDetected
			// and the CLEAR_LOCK_OK message run the same steps as the else branch.
			initLockView();
		} else {
			initVideoView();
			getVideoRequest();
			
			// Opened for editing the alarm area. The screen switches to landscape at once, and the
			// popup and idle re-layout code returns early while this flag is set.
			if (isMoveAlarmSet) {
				screenToSwitch();
			}
		}
	}
	
	/**
	 * Hides the navigation and status bars on the given window. From API 19 it uses immersive
	 * sticky mode, so bars swiped into view hide again; older versions get a fixed flag mask.
	 */
	public void setHideVirtualKey(Window window){
	       int uiOptions;
	       if (Build.VERSION.SDK_INT >= 19) {
	           uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                   | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                   | View.SYSTEM_UI_FLAG_FULLSCREEN;
	       }  else {
	           uiOptions = 1812;
	       }

	       window.getDecorView().setSystemUiVisibility(uiOptions);
	   }

	/**
	 * Builds the player screen; viewStatus 1 marks player mode and the lock screen uses 0. The
	 * layout depends on the channel. From API 19 the title is pushed down by getStatusBarHeight(),
	 * and before that it stays at the top. initData then binds every view.
	 */
	private void initVideoView() {
		viewStatus = 1;
		
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			setContentView(R.layout.activity_play_video_new);
		} else {
			setContentView(R.layout.activity_play_video);
		}
		
		View title = findViewById(R.id.title_layout);  
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( title.getLayoutParams());  
	    if (Build.VERSION.SDK_INT < 19) {
	    	lp.setMargins(0, 0, 0, 0);
	    } else {
	    	lp.setMargins(0, getStatusBarHeight(), 0, 0);
	    }
	    title.setLayoutParams(lp);
		initData(0);
	}

	/**
	 * Shows the gesture lock screen for a locked device, with the same status bar offset as the
	 * player. It also prepares the password login that onPatternDetected reveals once the pattern
	 * attempts run out.
	 */
	private void initLockView() {
		viewStatus = 0;
		setContentView(R.layout.activity_lock);
		
		View title = findViewById(R.id.title);  
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( title.getLayoutParams());  
	    if (Build.VERSION.SDK_INT < 19) {
	    	lp.setMargins(0, 0, 0, 0);
	    } else {
	    	lp.setMargins(0, getStatusBarHeight(), 0, 0);
	    }
	    title.setLayoutParams(lp);
		
		title_center_txt = (TextView) findViewById(R.id.tvTitle);
		title_center_txt.setText(titleName);
		btnBack = findViewById(R.id.imgbtnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				onBackPressed();
			}
		});
		
		tvLockTip = (TextView) findViewById(R.id.tvLockTip);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern); // 锁
		lockPatternView.setOnPatternListener(this);
		if (isGesture) {
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
		}
	
		findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
		
		ImageView prevDeviceImg = (ImageView) findViewById(R.id.prev_device_img_btn);
		ImageView nextDeviceImg = (ImageView) findViewById(R.id.next_device_img_btn);
		
		initLoginView();
	}
	
	/**
	 * Sizes the password login box and its two fields as fractions of the screen. On a 1080 x 1920
	 * screen the box is 940 x 391 px at left 78 and top 586. Each field is 675 x 193 px and 114 px
	 * in from the left, and the password field sits 134 px lower.
	 */
	private void initLoginView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		RelativeLayout.LayoutParams ages_relay = null;
		int login_width = (int) (screenWidth * 0.8708);
		int login_height = (int) (screenHeight * 0.2037);
		ages_relay = new RelativeLayout.LayoutParams(login_width, login_height);
		int top_margin = (int) (screenHeight * 0.3055);
		int left_margin = (int) (screenWidth * 0.073);
		ages_relay.setMargins(left_margin, top_margin, 0, 0);
		
		rlLoginParent = (RelativeLayout) findViewById(R.id.login_div);
		rlLoginParent.setLayoutParams(ages_relay);
		
		int width = (int) (screenWidth * 0.625);
		int height = (int) (screenHeight * 0.1007);
		int edit_left_margin = (int) (screenWidth * 0.106);
		RelativeLayout.LayoutParams user_paramss = new RelativeLayout.LayoutParams(width, height);
		user_paramss.leftMargin = edit_left_margin;

		edtUserName = (EditText) findViewById(R.id.userLogin_name_edit);
		edtUserName.setLayoutParams(user_paramss);
		edtUserName.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams pass_paramss = new RelativeLayout.LayoutParams(width, height);
		pass_paramss.leftMargin = edit_left_margin;
		pass_paramss.topMargin = (int) (screenHeight * 0.0700);

		edtUserPass = (EditText) findViewById(R.id.userLogin_password_edit);
		edtUserPass.setGravity(Gravity.CENTER_VERTICAL);
		edtUserPass.setLayoutParams(pass_paramss);

		edtUserName.setCompoundDrawables(null, null, null, null);
		edtUserPass.setCompoundDrawables(null, null, null, null);

		// 点击密码框右侧区域清空密码
		edtUserPass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramAnonymousView, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();		
				// The clearing zone is any x at or beyond three quarters of getRight(), for
				// example x >= 592.5 when getRight() is 790. Returning false lets the field still
				// handle the touch normally.
				if (x >= (edtUserPass.getRight() - edtUserPass.getRight() * 0.25)) {
					edtUserPass.setText("");
				}
				return false;
			}
			
		});

		// The account is fixed to the signed-in user, so only the password can be typed.
		edtUserName.setText(UserInfoBean.getInstance().getUserID());
		edtUserName.setEnabled(false);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String userPassMd5 = edtUserPass.getText().toString();
				// An empty password is ignored and does not use up an attempt.
				if (userPassMd5.equals("")) {
					return;
				}
				
				String password = UserInfoBean.getInstance().getUserPass();
				// The typed password is MD5-hashed and compared with the hash held in
				// UserInfoBean. A match sets the lock to "-1" and asks the server on a background
				// thread to clear the device lock; the answer arrives as CLEAR_LOCK_OK or
				// CLEAR_LOCK_ERROR.
				userPassMd5 = MD5Util.md5(userPassMd5);
				if (userPassMd5.equals(password)) {
					lock = "-1";
					CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
					new Thread(clearDevLockSendable).start();
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        
				} else {
					
					Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_x);
							
					// Each wrong password costs one of the three attempts. At 0 the user is logged
					// out instead of seeing the retry count.
					loginErrorCount = loginErrorCount - 1;
					if (loginErrorCount <= 0) {
						logOut();
					} else {
						tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), loginErrorCount));
						tvLockTip.startAnimation(shakeAnim);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart--------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop--------");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart--------");
	}

	/**
	 * Back is refused with a toast while no pattern attempts remain. Otherwise alarm-area mode
	 * leaves at once, landscape first returns to portrait, and an open song list is closed before
	 * the screen can finish.
	 */
	@Override
	public void onBackPressed() {
		if (lockErrorCount > 0) {
			if (isMoveAlarmSet) {
				super.onBackPressed();
			} else {
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					screenToSwitch();
				} else {
					if (songListWindow != null && songListWindow.isShowing()) {
						songListWindow.dismiss();
					} else {
						super.onBackPressed();
					}
				}
			}
		} else {
			Toast.makeText(mContext, R.string.lock_exception, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Dismisses the popup windows that may still be attached to this window when it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (recordTimeWindow != null) {
			recordTimeWindow.dismiss();
		}
		
		if (controlerBottomV != null) {
			controlerBottomV.dismiss();
		}

		if (controlRightPopupWindow != null) {
			controlRightPopupWindow.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		setPreviewImageLayoutParams();
		addMyIdleHandler();
	}

	/**
	 * Makes pane index 1 to 4 the selected one. In wall mode only its frame is highlighted.
	 * controlUDPSocket and videoWallBean_temp are repointed at that pane, so later commands and
	 * recordings act on it, and controlStatusChange then refreshes the buttons for its device. Any
	 * other index only runs resetKs.
	 */
	private void checkVideoWall(int index) {
		resetKs();
		// 根据index的值来判定选中的是哪个画面
		if (index == 1) {
			if (isVideoWall) {
				cgyView_1.setBackgroundResource(R.drawable.selector_video_wall);
			} else {
				cgyView_1.setBackgroundResource(0);
			}
				
			cgyView_2.setBackgroundResource(0);
			cgyView_3.setBackgroundResource(0);
			cgyView_4.setBackgroundResource(0);
			controlUDPSocket = videoWallBean_1.getControlUDPSocket();
			videoWallBean_temp = videoWallBean_1;
			controlStatusChange(videoWallBean_1, videoWallBean_1.getDeviceInfoBean(), index);

		} else if (index == 2) {
			cgyView_1.setBackgroundResource(0);
			if (isVideoWall) {
				cgyView_2.setBackgroundResource(R.drawable.selector_video_wall);
			} else {
				cgyView_2.setBackgroundResource(0);
			}
			
			cgyView_3.setBackgroundResource(0);
			cgyView_4.setBackgroundResource(0);
			controlUDPSocket = videoWallBean_2.getControlUDPSocket();
			videoWallBean_temp = videoWallBean_2;
			controlStatusChange(videoWallBean_2, videoWallBean_2.getDeviceInfoBean(), index);

		} else if (index == 3) {
			cgyView_1.setBackgroundResource(0);
			cgyView_2.setBackgroundResource(0);
			if (isVideoWall) {
				cgyView_3.setBackgroundResource(R.drawable.selector_video_wall);
			} else {
				cgyView_3.setBackgroundResource(0);
			}

			cgyView_4.setBackgroundResource(0);
			controlUDPSocket = videoWallBean_3.getControlUDPSocket();
			videoWallBean_temp = videoWallBean_3;
			controlStatusChange(videoWallBean_3, videoWallBean_3.getDeviceInfoBean(), index);

		} else if (index == 4) {
			cgyView_1.setBackgroundResource(0);
			cgyView_2.setBackgroundResource(0);
			cgyView_3.setBackgroundResource(0);
			if (isVideoWall) {
				cgyView_4.setBackgroundResource(R.drawable.selector_video_wall);
			} else {
				cgyView_4.setBackgroundResource(0);
			}
			
			controlUDPSocket = videoWallBean_4.getControlUDPSocket();
			videoWallBean_temp = videoWallBean_4;
			controlStatusChange(videoWallBean_4, videoWallBean_4.getDeviceInfoBean(), index);

		}
	}

	/**
	 * 初始化数据和控件
	 */
	@Override
	public void initData(int type) {
		// Binds the player layout, inflates the popup panels, wires their listeners, then applies
		// the layout for pane 1 and prepares the song list. It runs after initVideoView sets the
		// content view and before getVideoRequest, which relies on the pane views found here.
		// screenWidth and screenHeight are read only here and reused by the pane and popup sizing
		// code.
		super.initData(type);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕宽 像素
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		songImg_1 = (ImageView) findViewById(R.id.song_img_1);
		songImg_2 = (ImageView) findViewById(R.id.song_img_2);
		songImg_3 = (ImageView) findViewById(R.id.song_img_3);
		songImg_4 = (ImageView) findViewById(R.id.song_img_4);

		songImg_1.setOnClickListener(this);
		songImg_2.setOnClickListener(this);
		songImg_3.setOnClickListener(this);
		songImg_4.setOnClickListener(this);

		cgyView_1 = (RelativeLayout) findViewById(R.id.cgyLayoutView_1);
		cgyView_2 = (RelativeLayout) findViewById(R.id.cgyLayoutView_2);
		cgyView_3 = (RelativeLayout) findViewById(R.id.cgyLayoutView_3);
		cgyView_4 = (RelativeLayout) findViewById(R.id.cgyLayoutView_4);
		
		cgyView_1.setBackgroundResource(0);
		if (isMoveAlarmSet) {
			cgyView_1.setClickable(false);
		}
		
		myMatrixState_1 = new MyMatrixState();
		myMatrixState_2 = new MyMatrixState();
		myMatrixState_3 = new MyMatrixState();
		myMatrixState_4 = new MyMatrixState();
		video_rl_1 = (View) findViewById(R.id.video_rl_1);
		video_rl_2 = (View) findViewById(R.id.video_rl_2);
		video_rl_3 = (View) findViewById(R.id.video_rl_3);
		video_rl_4 = (View) findViewById(R.id.video_rl_4);

		play_song_btn = (View) findViewById(R.id.play_song_ll);
		stop_song_btn = (View) findViewById(R.id.play_stop_ll);
		cir_song_btn = (View) findViewById(R.id.cir_song_ll);
		random_song_btn = (View) findViewById(R.id.random_song_ll);
		song_time_btn = (View) findViewById(R.id.song_time_ll);
		song_list_btn = (View) findViewById(R.id.song_list_ll);
		song_time_tv = (TextView) findViewById(R.id.song_time_tv);
		play_song_meun_ll = (View) findViewById(R.id.play_song_meun_ll);

		play_song_btn.setOnClickListener(this);
		stop_song_btn.setOnClickListener(this);
		cir_song_btn.setOnClickListener(this);
		random_song_btn.setOnClickListener(this);
		song_time_btn.setOnClickListener(this);
		song_list_btn.setOnClickListener(this);

		process_view_layout_1 = (RelativeLayout) findViewById(R.id.process_view_layout_1);
		process_view_layout_2 = (RelativeLayout) findViewById(R.id.process_view_layout_2);
		process_view_layout_3 = (RelativeLayout) findViewById(R.id.process_view_layout_3);
		process_view_layout_4 = (RelativeLayout) findViewById(R.id.process_view_layout_4);

		proView_ll_1 = (View) findViewById(R.id.proView_ll_1);
		proView_ll_2 = (View) findViewById(R.id.proView_ll_2);
		proView_ll_3 = (View) findViewById(R.id.proView_ll_3);
		proView_ll_4 = (View) findViewById(R.id.proView_ll_4);

		proTv_1 = (TextView) findViewById(R.id.proTv);
		proTv_2 = (TextView) findViewById(R.id.proTv_2);
		proTv_3 = (TextView) findViewById(R.id.proTv_3);
		proTv_4 = (TextView) findViewById(R.id.proTv_4);

		preViewImg_1 = (ImageView) findViewById(R.id.previewImg);
		preViewImg_2 = (ImageView) findViewById(R.id.previewImg_2);
		preViewImg_3 = (ImageView) findViewById(R.id.previewImg_3);
		preViewImg_4 = (ImageView) findViewById(R.id.previewImg_4);

		controlBarView = (View) findViewById(R.id.controlView_LL);
		controlBarView.setVisibility(View.VISIBLE);

		bitRate_LL_V = (View) findViewById(R.id.bitRate_LL_V);
		bitRateTv_V = (TextView) findViewById(R.id.bitRateTv_V);

		// 摇一摇
		shake_LL_V = findViewById(R.id.shake_LL_V);
		shake_LL_V.setTag(false);
		
		videoWallSwitch_ll_v = (View) findViewById(R.id.videoWallSwitch_ll_v);
		videoWallSwitch_ll_v.setTag(false);
		videoWallImg_V = (ImageView) findViewById(R.id.videoWallImg_V);
		// A locked device hides the wall switch, so wall mode cannot be entered from it.
		if (deviceInfoBean.getLock() != null && deviceInfoBean.getLock().equals("1")) {
			videoWallSwitch_ll_v.setVisibility(View.INVISIBLE);
		}

		mode_LL_V =  (View) findViewById(R.id.mode_LL_V);
		mode_img =  (ImageView) findViewById(R.id.mode_img);
		 // The tag holds the panorama mode index that onClick cycles: 0, 1, 2 and back to 0.
		 mode_LL_V.setTag(0);

		voiceSwitch_LL_V = (View) findViewById(R.id.voiceSwitch_LL_V);
		voiceImg_V = (ImageView) findViewById(R.id.voiceImg_V);
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			voiceImg_V.setOnClickListener(this);
		}
		pushTalkMicImg_V = (ImageView) findViewById(R.id.pushTalkMicImg_V);
		screenshotImg_V = (ImageView) findViewById(R.id.screenshotImg_V);
		recordVideo_VB_V = (ImageView) findViewById(R.id.recordView_rt_img_V);

		previewImg = (ImageView) findViewById(R.id.previewImg);

		previewImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showControllerPopWindow();
			}
		});

		// 整个父控件 用于弹出控制面板
		parent = (View) findViewById(R.id.video_chat_root);
		titleView = (View) findViewById(R.id.title_layout);
		title_left_img = (ImageView) findViewById(R.id.title_left_img);
		title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_left_ll = (View) findViewById(R.id.title_left_ll);
		title_right_ll = (View) findViewById(R.id.title_right_ll);
		title_center_txt = (TextView) findViewById(R.id.title_center_txt);
		time_v_rt_txt = (TextView) findViewById(R.id.time_v_rt_txt);
		title_left_img.setImageResource(R.drawable.selector_title_back_image);
		title_right_img.setImageResource(R.drawable.selector_fullscreen_btn);
		title_left_img.setVisibility(View.VISIBLE);
		title_right_img.setVisibility(View.VISIBLE);
		title_center_txt.setText(titleName);

		findViewById(R.id.backVideo_LL).setVisibility(View.GONE);

		// 加载预览图
		String filePath = ConfigInfo.IMGPATH + sid + ".jpg";
		// The last saved snapshot for this device covers the preview until the stream starts.
		// decodeFile gives null for a missing file, which leaves the layout's own image in place.
		Bitmap previewBitmap = null;
		try {
			previewBitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (previewBitmap != null) {
			previewImg.setImageBitmap(previewBitmap);
		}

		setPreviewImageLayoutParams();

		addMyIdleHandler();

		if (controlView == null) {
			// These panels are inflated only when their field is still null. The right, left and
			// portrait-bottom panels below are inflated on every call.
			controlView = getLayoutInflater().inflate(R.layout.controler_bottom, null);
		}

		if (controlTopView == null) {
			controlTopView = getLayoutInflater().inflate(R.layout.controler_top, null);
		}

		if (bitRateView == null) {
			bitRateView = getLayoutInflater().inflate(R.layout.bitrate_select, null);
		}

		if (songTimeView == null) {
			songTimeView = getLayoutInflater().inflate(R.layout.song_time_select, null);
		}

		if (songListView == null) {
			songListView = getLayoutInflater().inflate(R.layout.activity_song_list, null);
		}

		if (extralView == null) {
			extralView = getLayoutInflater().inflate(R.layout.extral, null);
		}

		if (extralView2 == null) {
			extralView2 = getLayoutInflater().inflate(R.layout.extral2, null);
		}

		if (directionView == null) {
			directionView = getLayoutInflater().inflate(R.layout.video_direction_view, null);
		}

		controlRightView = getLayoutInflater().inflate(R.layout.control_right, null);
		controlLeftView = getLayoutInflater().inflate(R.layout.control_left, null);
		controlBottomVView = getLayoutInflater().inflate(R.layout.control_bottom_v, null);
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			// 该渠道的竖屏控制按钮放在底部弹窗中
			title_right_ll.setVisibility(View.GONE);
			// From here the portrait fields point at the copies inside the bottom popup, so
			// initEvent, setAllViewEnabled and controlStatusChange act on those. The title bar's
			// own button is hidden.
			title_right_ll = (View) controlBottomVView.findViewById(R.id.title_right_ll);
			
			shake_LL_V = (View) controlBottomVView.findViewById(R.id.shake_LL_V);
			shake_LL_V.setTag(false);
			
			bitRateTv_V = (TextView) controlBottomVView.findViewById(R.id.bitRateTv_V);
			bitRate_LL_V = (View) controlBottomVView.findViewById(R.id.bitRate_LL_V);
			videoWallSwitch_ll_v = (View) controlBottomVView.findViewById(R.id.videoWallSwitch_ll_v);
			videoWallSwitch_ll_v.setTag(false);
			videoWallImg_V = (ImageView) controlBottomVView.findViewById(R.id.videoWallImg_V);
		}

		controlLeftView.findViewById(R.id.left_PopupWindow_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showControllerPopWindow();
			}
		});

		// controlerBottom and controlerTop come from the base class and are created only if they
		// do not exist yet.
		if (controlerBottom == null) {
			controlerBottom = new PopupWindow(controlView);
		}

		if (bitRateWindow == null) {
			bitRateWindow = new PopupWindow(bitRateView);
			bitRateWindow.setOutsideTouchable(true);
		}

		if (songTimePopupWindow == null) {
			songTimePopupWindow = new PopupWindow(songTimeView);
			songTimePopupWindow.setOutsideTouchable(true);
		}

		if (songListWindow == null) {
			songListWindow = new PopupWindow(songListView);
			songListWindow.setOutsideTouchable(true);
		}

		if (controlerTop == null) {
			controlerTop = new PopupWindow(controlTopView);
		}

		if (directionWindow == null) {
			directionWindow = new PopupWindow(directionView);
		}

		if (controlRightPopupWindow == null) {
			controlRightPopupWindow = new PopupWindow(controlRightView);
		}
		
		if (controlLeftPopupWindow == null) {
			controlLeftPopupWindow = new PopupWindow(controlLeftView);
		}

		if (controlerBottomV == null) {
			controlerBottomV = new PopupWindow(controlBottomVView);
		}

		// The landscape buttons are looked up inside the popup panels, not in the activity layout.
		fullImg_H = (ImageView) controlTopView.findViewById(R.id.fullImg_H);
		full_LL_H = (View) controlTopView.findViewById(R.id.full_LL_H);
		txtSid = (TextView) controlTopView.findViewById(R.id.txtSid);
		txtSid.setText(titleName);
		backBtn_H = controlLeftView.findViewById(R.id.imgBtn_back);

		screenshotImg_H = (ImageView) controlRightView.findViewById(R.id.btnScreen);
		recordVideo_VB_H = (ImageView) controlRightView.findViewById(R.id.btnRecord);
		pushTalkMicImg_H = (ImageView) controlRightView.findViewById(R.id.pushTalkMicImg_H);
		voiceSwitch_LL_H = (View) controlRightView.findViewById(R.id.voiceSwitch_LL_H);
		voiceImg_H = (ImageView) controlRightView.findViewById(R.id.voiceImg_H);
		bitRate_LL_H = (View) controlRightView.findViewById(R.id.bitRate_LL_H);
		bitRateTv_H = (TextView) controlRightView.findViewById(R.id.bitRate_tv);
		controlRightView.findViewById(R.id.right_popeWindow_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showControllerPopWindow();
			}
		});
		
		hd_tv_H = (TextView) controlRightView.findViewById(R.id.hd_tv);
		sd_tv_H = (TextView) controlRightView.findViewById(R.id.sd_tv);
		smooth_tv_H = (TextView) controlRightView.findViewById(R.id.smooth_tv);
		bitRateTv_H.setOnClickListener(this);

		hd_tv_H.setOnClickListener(this);
		sd_tv_H.setOnClickListener(this);
		smooth_tv_H.setOnClickListener(this);

		rockerView_H = (RockerView) controlLeftView.findViewById(R.id.rockerView);
		rockerView_H.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
		rockerView_H.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
		rockerView_H.setOnDistanceLevelListener(distanceLevelListener);
		direction_LL_H = controlTopView.findViewById(R.id.direction_LL_H);
		btnTurnLeft = (Button) directionView.findViewById(R.id.btnTurnLeft);
		btnTurnRight = (Button) directionView.findViewById(R.id.btnTurnRight);
		btnTurnUp = (Button) directionView.findViewById(R.id.btnTurnUp);
		btnTurnDown = (Button) directionView.findViewById(R.id.btnTurnDown);
		netChannel = NetChannelUtils.getNetChannel(mContext);
		// On channel classes below 2 the quality cannot be changed, so both labels show smooth and
		// are disabled.
		if (netChannel < 2) {
			bitRateTv_H.setText(R.string.smooth);
			bitRateTv_H.setEnabled(false);
			bitRateTv_V.setText(R.string.smooth);
			bitRateTv_V.setEnabled(false);
		}

		tvGQ = (MarqueeTextView) bitRateView.findViewById(R.id.tv_gq);
		tvBQ = (MarqueeTextView) bitRateView.findViewById(R.id.tv_bq);
		
		tvLC = (MarqueeTextView) bitRateView.findViewById(R.id.tv_lc);

		tv15 = (MarqueeTextView) songTimeView.findViewById(R.id.tv_15);
		tv30 = (MarqueeTextView) songTimeView.findViewById(R.id.tv_30);
		tv60 = (MarqueeTextView) songTimeView.findViewById(R.id.tv_60);

		voiceImg_V.setImageResource(R.drawable.selector_voice_off_btn);
		voiceImg_H.setImageResource(R.drawable.selector_voice_off_btn);
		
		recordVideo_VB_V.setImageResource(R.drawable.selector_record_btn);
		recordVideo_VB_H.setImageResource(R.drawable.selector_record_landscape_btn);
		
		pushTalkMicImg_V.setImageResource(R.drawable.selector_talk_btn);
		pushTalkMicImg_H.setImageResource(R.drawable.selector_talk_landscape_btn);
		
		screenshotImg_V.setImageResource(R.drawable.selector_screenshot_btn);
		screenshotImg_H.setImageResource(R.drawable.selector_screenshot_landscape_btn);

		RockerView rockerView = (RockerView) findViewById(R.id.rockerView);
		rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
		rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
		rockerView.setOnDistanceLevelListener(distanceLevelListener);
		
		// The portrait control bar's weight sum equals the number of visible items. Shake plus
		// panorama mode gives 5, either one alone gives 4, and neither gives 3. The solrinor
		// channel keeps its own bar and skips this.
		if (!TextUtils.isEmpty(isShake) && isShake.equals("1")) {
			findViewById(R.id.shake_img).setVisibility(View.VISIBLE);
			shake_LL_V.setVisibility(View.VISIBLE);
			
			findViewById(R.id.shake_Line).setVisibility(View.VISIBLE);
			rockerView_H.setVisibility(View.VISIBLE);
		
			if (!"solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
				if (isFullView.equals("1")) {
					mode_LL_V.setVisibility(View.VISIBLE);
					findViewById(R.id.mode_Line).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(5);
				} else {
					mode_LL_V.setVisibility(View.GONE);
					findViewById(R.id.mode_Line).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(4);
				}
			}
		} else {
			findViewById(R.id.shake_img).setVisibility(View.GONE);
			shake_LL_V.setVisibility(View.GONE);
			findViewById(R.id.shake_Line).setVisibility(View.GONE);	
			rockerView_H.setVisibility(View.GONE);
			if (!"solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
				if (isFullView.equals("1")) {
					mode_LL_V.setVisibility(View.VISIBLE);
					findViewById(R.id.mode_Line).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(4);
				} else {
					mode_LL_V.setVisibility(View.GONE);
					findViewById(R.id.mode_Line).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(3);
				}
			}
		}

		initEvent();

		// 切换布局
		videoWallBean_temp = videoWallBean_1;
		switchVideoWallWindows();

		// 初始化歌曲列表
		initSongView(songListView);

		// 布防区域设置
		if (isMoveAlarmSet) {
			initViewMoveAlarmSet();
		}
	}

	// -----------------------------------------------布防区域 按键 事件------------------------------------------
	private void initViewMoveAlarmSet() {
		// Sets up alarm-area editing. Back leaves the screen. OK posts the four selector
		// coordinates with the device and user identity to setAlarmArea, and requestSuccess stores
		// them into deviceInfoBean from the reply. The OK button fades out while the selector is
		// dragged and fades back in on release.
		alarm_back_img = (ImageView) findViewById(R.id.alarm_back_img);
		btn_ok = (Button) findViewById(R.id.ok_btn);
		alarm_back_img.setVisibility(View.VISIBLE);

		alarm_back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				onBackPressed();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				String token = SpUtil.getShareData("token");
				// 请求服务器更新设置
				String uid = UserInfoBean.getInstance().getUserID();
				String mac = UserInfoBean.getInstance().getMacAddress();
				String umac = UserInfoBean.getInstance().getUMac();
				String pcode = ConfigInfo.pcode;
				// Coordinates come in the order widthStart, widthEnd, heightStart, heightEnd, the
				// same order MyHandleMessage uses when it restores a saved area.
				int[] cp = choiceBorderView.getCoordinatePositions();
				Map<String, String> params = new HashMap<String, String>();
				params.put("widthStart", cp[0] + "");
				params.put("widthEnd", cp[1] + "");
				params.put("heightStart", cp[2] + "");
				params.put("heightEnd", cp[3] + "");
				params.put("sid", sid);
				params.put("uid", uid);
				params.put("mac", mac);
				params.put("umac", umac);
				params.put("pcode", pcode);
				params.put("token", token);
				CustomProgress.openprogress(ControlActivity.this.mContext, getString(R.string.normal_wait));
				ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG, params, HttpConstants.Paths.setAlarmArea, ControlActivity.this);
			}
		});

		choiceBorderView = (ChoiceBorderView) findViewById(R.id.zoom_choiceborder_view);
		choiceBorderView.setOnViewTouchEventChanged(new ChoiceBorderView.onViewTouchEventChanged() {
			public void onViewPositionChange(MotionEvent paramAnonymousMotionEvent, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3,
					int paramAnonymousInt4) {
				int i = paramAnonymousMotionEvent.getAction();
				if (MotionEvent.ACTION_DOWN == i) {
					fadeOut(btn_ok);
				} else if (MotionEvent.ACTION_UP == i) {
					fadeIn(btn_ok);
				}
			}
		});
	}

	/**
	 * A view that is already visible is left alone, so a repeated ACTION_UP does not restart the
	 * animation.
	 */
	public static void fadeIn(View paramView, float paramFloat1, float paramFloat2, long paramLong) {
		if (paramView.getVisibility() == View.VISIBLE) {
			return;
		}

		paramView.setVisibility(View.VISIBLE);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(paramFloat1, paramFloat2);
		localAlphaAnimation.setDuration(paramLong);
		paramView.startAnimation(localAlphaAnimation);
	}

	public static void fadeIn(View paramView) {
		// The view is re-enabled even when it was already visible and no animation ran.
		fadeIn(paramView, 0.0F, 1.0F, 400L);
		paramView.setEnabled(true);
	}

	/**
	 * Disables the view first so it cannot be tapped during the fade, starts the fade, and sets
	 * the view GONE right away. A view that is already hidden is left untouched.
	 */
	public static void fadeOut(View paramView) {
		if (paramView.getVisibility() != View.VISIBLE) {
			return;
		}
		paramView.setEnabled(false);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setDuration(400L);
		paramView.startAnimation(localAlphaAnimation);
		paramView.setVisibility(View.GONE);
	}

	// -----------------------------------------------歌曲相关------------------------------------------

	void initSongView(View view) {
		// Wires the song list popup. The close button dismisses it, and group clicks are consumed
		// so albums cannot be collapsed. A child click plays that song, or stops it when it is the
		// entry already playing.
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		view.findViewById(R.id.imgbtnRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (songListWindow != null) {
					songListWindow.dismiss();
				}
			}
		});

		TextView local = (TextView) view.findViewById(R.id.tvTitle);
		local.setText(getString(R.string.song_list));

		expandableListView.setGroupIndicator(null);// 去掉前面的箭头

		expandableListView.setSelector(new ColorDrawable(getResources().getColor(R.color.color_AAFD7922)));

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View childView, int groupPosition, long childPosition) {
				return true;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView expandableListView, View childView, final int groupPosition, final int childPosition, long id) {

				// getEId gives the song id sent as eid. albumListBeans comes from the getSongList
				// reply, so the list has no items before that reply.
				final String songId = albumListBeans.get(groupPosition).getSongList().get(childPosition).getEId();

				final boolean checked = albumListBeans.get(groupPosition).getSongList().get(childPosition).isChecked();

				// 再次点击正在播放的歌曲则停止
				if (c_pPos == groupPosition && c_cPos == childPosition) {
					// A transparent selector removes the playing highlight. The positions go back
					// to -1, so the next tap on this entry plays it again.
					expandableListView.setSelector(new ColorDrawable(0x00000000));
					CustomProgress.openprogress(mContext, "");
					playSong("stop", songId, "", "");
					c_pPos = -1;
					c_cPos = -1;
				} else {
					expandableListView.setSelector(new ColorDrawable(getResources().getColor(R.color.color_AAFD7922)));
					CustomProgress.openprogress(mContext);
					playSong("play", songId, "", "");
					c_pPos = groupPosition;
					c_cPos = childPosition;
				}
				return false;
			}
		});
	}

	private void setAdapter(List<AlbumListBean> items) {
		// A null album list keeps the old adapter. count is read while every group of the new
		// adapter is still collapsed, so it equals the number of albums and the loop expands each
		// one.
		if (items != null) {
			adapter = new MyExpandableListView(this.mContext, items);
			expandableListView.setAdapter(adapter);

			int count = expandableListView.getCount();
			for (int i = 0; i < count; i++) {
				expandableListView.expandGroup(i);
			}
		}
	}

	// 获取歌曲列表
	private void getSongList(String sid) {

		// Requests the album and song list for the given device; requestSuccess parses the reply
		// and shows it through setAdapter. The uid here is the phone number, and mod and exp come
		// from shared preferences.
		String expLocalPub = SpUtil.getShareData(SpConstants.expLocalPub);
		String modLocalPub = SpUtil.getShareData("modLocalPub");

		String pcode = ConfigInfo.pcode;
		
		String token = SpUtil.getShareData("token");
		
		String uid = UserInfoBean.getInstance().getPhoneNumber();
		String mac = UserInfoBean.getInstance().getMacAddress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pcode", pcode); // 渠道号
		params.put("sid", sid);
		params.put("uid", uid);
		params.put("mac", mac);
		params.put("mod", modLocalPub);
		params.put("exp", expLocalPub);
		
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG, params, HttpConstants.Paths.getSongList, this);
	}
	
	private void switchVideoWallWindows() {
		// Applies the current mode to the pane layout. In wall mode both rows get weight 2, all
		// four panes show, and the proView of every pane except the current one becomes visible.
		// In single mode only the current pane shows, the other panes' process layouts are
		// emptied, and the rows drop to weight 1.
		if (isVideoWall) {
	
			((LinearLayout)findViewById(R.id.video_ll_1)).setWeightSum(2);
			((LinearLayout)findViewById(R.id.video_ll_2)).setWeightSum(2);
			video_rl_1.setVisibility(View.VISIBLE);
			video_rl_2.setVisibility(View.VISIBLE);
			video_rl_3.setVisibility(View.VISIBLE);
			video_rl_4.setVisibility(View.VISIBLE);
			if (currentVideoIndex == 1) {

			} else {
				if (videoWallBean_1.getProView() != null) {
					videoWallBean_1.getProView().setVisibility(View.VISIBLE);
				}
			}

			if (currentVideoIndex == 2) {

			} else {
				if (videoWallBean_2.getProView() != null) {
					videoWallBean_2.getProView().setVisibility(View.VISIBLE);
				}
			}
			if (currentVideoIndex == 3) {

			} else {

				if (videoWallBean_3.getProView() != null) {

					videoWallBean_3.getProView().setVisibility(View.VISIBLE);
				}
			}
			if (currentVideoIndex == 4) {

			} else {

				if (videoWallBean_4.getProView() != null) {
					videoWallBean_4.getProView().setVisibility(View.VISIBLE);
				}
			}
		} else {
			// 根据currentVideoIndex的值只显示当前画面
			if (currentVideoIndex == 1) {
				cgyView_1.setBackgroundResource(0);
				video_rl_1.setVisibility(View.VISIBLE);
				video_rl_2.setVisibility(View.GONE);
				video_rl_3.setVisibility(View.GONE);
				video_rl_4.setVisibility(View.GONE);
	
				process_view_layout_2.removeAllViews();
				process_view_layout_3.removeAllViews();
				process_view_layout_4.removeAllViews();
			} else if (currentVideoIndex == 2) {
				cgyView_2.setBackgroundResource(0);
				video_rl_1.setVisibility(View.GONE);
				video_rl_2.setVisibility(View.VISIBLE);
				video_rl_3.setVisibility(View.GONE);
				video_rl_4.setVisibility(View.GONE);

				process_view_layout_1.removeAllViews();
				process_view_layout_3.removeAllViews();
				process_view_layout_4.removeAllViews();
			} else if (currentVideoIndex == 3) {
				cgyView_3.setBackgroundResource(0);
				video_rl_1.setVisibility(View.GONE);
				video_rl_2.setVisibility(View.GONE);
				video_rl_3.setVisibility(View.VISIBLE);
				video_rl_4.setVisibility(View.GONE);

				process_view_layout_1.removeAllViews();
				process_view_layout_2.removeAllViews();
				process_view_layout_4.removeAllViews();
			} else if (currentVideoIndex == 4) {
				cgyView_4.setBackgroundResource(0);
				video_rl_1.setVisibility(View.GONE);
				video_rl_2.setVisibility(View.GONE);
				video_rl_3.setVisibility(View.GONE);
				video_rl_4.setVisibility(View.VISIBLE);

				process_view_layout_1.removeAllViews();
				process_view_layout_2.removeAllViews();
				process_view_layout_3.removeAllViews();
			}

			((LinearLayout)findViewById(R.id.video_ll_1)).setWeightSum(1);
			((LinearLayout)findViewById(R.id.video_ll_2)).setWeightSum(1);
		}
	}

	/**
	 * 获取视频请求
	 */
	private void getVideoRequest() {

		// Builds deviceInfoBeansAll and starts the stream for pane 1. Example: with five devices,
		// the screen opened on position 3, devices 1 and 4 offline, 0 and 2 online, unlocked and
		// awake, and 3 locked, the loop keeps 0, 2 and 3. n_position becomes 2, the list size just
		// before device 3 was added.
		String currentWifiName = UserInfoBean.getInstance().getCurrentWifiName();

		for (int i = 0; i < UserInfoBean.getInstance().getDeviceInfoBeanList().size(); i++) {

			int status = UserInfoBean.getInstance().getDeviceInfoBeanList().get(i).getStatus();
			String lock = UserInfoBean.getInstance().getDeviceInfoBeanList().get(i).getLock();
			String sleepMode = UserInfoBean.getInstance().getDeviceInfoBeanList().get(i).getSleepMode();

			if ((status == 1 && !"1".equals(lock) && !"1".equals(sleepMode)) || i == n_position) {
				// The opened device is kept whatever its state, and its new index is the list size
				// just before it is added.
				if (i == n_position) {
					n_position = deviceInfoBeansAll.size();
				}
				deviceInfoBeansAll.add(UserInfoBean.getInstance().getDeviceInfoBeanList().get(i));
			}
		}
		String readUserInfoBean = getInfo();

		Log.d(TAG, "UserInfoBean.getInstance().isNetCheckFinish()->" + UserInfoBean.getInstance().isNetCheckFinish());
		Log.d(TAG, "currentWifiName->" + readUserInfoBean);
		Log.d(TAG, "wifiName->" + currentWifiName);
		Log.d(TAG, "currentWifiName->" + readUserInfoBean);
		Log.d(TAG, "netChannel->" + netChannel);

		// Pane 1 is bound to the opened device's views and data before getDeviceVideo starts its
		// stream.
		videoWallBean_1.setIndex(1);
		videoWallBean_1.setCgyScrollView(cgyView_1);
		videoWallBean_1.setMyMatrixState(myMatrixState_1);
		videoWallBean_1.setProcess_view_layout(process_view_layout_1);
		videoWallBean_1.setPreviewImg(previewImg);
		videoWallBean_1.setProTv(proTv_1);
		videoWallBean_1.setProView(proView_ll_1);
		videoWallBean_1.setPreviewImg(preViewImg_1);
		videoWallBean_1.setSid(deviceInfoBeansAll.get(n_position).getSid());
		videoWallBean_1.setDeviceInfoBean(deviceInfoBeansAll.get(n_position));
		videoWallBean_1.setIsFullView(deviceInfoBeansAll.get(n_position).getIsFullView());
		videoWallBean_1.setSongImg(songImg_1);

		String lock = deviceInfoBeansAll.get(n_position).getLock();
		// A locked device cannot switch to wall mode from this screen.
		if (lock != null && lock.equals("1")) {
			videoWallSwitch_ll_v.setClickable(false);
		} else {
			videoWallSwitch_ll_v.setClickable(true);
		}

		getDeviceVideo(videoWallBean_1);

		// In wall mode the other three panes are filled from neighbouring devices. In single mode
		// the buttons are set up for pane 1 straight away.
		if (isVideoWall) {
			getVideoRequestOther(deviceInfoBeansAll);
		} else {
			controlStatusChange(videoWallBean_1, videoWallBean_1.getDeviceInfoBean(), 1);
		}
	}

	private void getVideoRequestOther(List<DeviceInfoBean> beans) {
		if (isVideoWall) {
			// 后面设备不足时向前取设备的偏移量
			int isExist = 1;
			// Fills each pane except the current one from the list, and does nothing outside wall
			// mode. Devices after n_position are used first, and earlier ones when the list runs
			// out; isExist counts how far back the next fallback must reach. Example: with four
			// devices, n_position 2 and pane 1 current, pane 2 gets device 3, pane 3 finds no
			// device 4 and takes device 1 (isExist becomes 2), and pane 4 takes device 0. A pane
			// left without a device hides its proView.
			if (currentVideoIndex != 1) {
				if (beans.size() > n_position) {
					videoWallBean_1.setIndex(1);
					videoWallBean_1.setCgyScrollView(cgyView_1);
					videoWallBean_1.setMyMatrixState(myMatrixState_1);
					videoWallBean_1.setProcess_view_layout(process_view_layout_1);
					videoWallBean_1.setProTv(proTv_1);
					videoWallBean_1.setProView(proView_ll_1);
					videoWallBean_1.setPreviewImg(preViewImg_1);
					videoWallBean_1.setSid(beans.get(n_position).getSid());
					videoWallBean_1.setDeviceInfoBean(beans.get(n_position));
					videoWallBean_1.setPlay(false);
					videoWallBean_1.setIsFullView(beans.get(n_position).getIsFullView());
					videoWallBean_1.setSongImg(songImg_1);
					
					String isSong = beans.get(n_position).getShowSongList();
					
					// The account-wide setting overrides the device's own. "1" shows the song
					// icon, "0" hides it, and "-1" or any other value keeps the device's
					// showSongList.
					if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
						isSong = "1";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
						isSong = "0";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
						
					}
					
					if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
						videoWallBean_1.getSongImg().setVisibility(View.VISIBLE);
					} else {
						videoWallBean_1.getSongImg().setVisibility(View.GONE);
					}
			
					getDeviceVideo(videoWallBean_1);
				} else {
					proView_ll_1.setVisibility(View.INVISIBLE);
				}
			}

			if (currentVideoIndex != 2) {
				if (beans.size() > n_position + 1) {
					videoWallBean_2.setIndex(2);
					videoWallBean_2.setCgyScrollView(cgyView_2);
					videoWallBean_2.setMyMatrixState(myMatrixState_2);
					videoWallBean_2.setProcess_view_layout(process_view_layout_2);
					videoWallBean_2.setProTv(proTv_2);
					videoWallBean_2.setProView(proView_ll_2);
					videoWallBean_2.setPreviewImg(preViewImg_2);
					videoWallBean_2.setSid(beans.get(n_position + 1).getSid());
					videoWallBean_2.setDeviceInfoBean(beans.get(n_position + 1));
					videoWallBean_2.setPlay(false);
					videoWallBean_2.setIsFullView(beans.get(n_position + 1).getIsFullView());
					videoWallBean_2.setSongImg(songImg_2);
					String isSong = beans.get(n_position + 1).getShowSongList();
					
					if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
						isSong = "1";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
						isSong = "0";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
						
					}
					
					if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
						videoWallBean_2.getSongImg().setVisibility(View.VISIBLE);
					} else {
						videoWallBean_2.getSongImg().setVisibility(View.GONE);
					}
					getDeviceVideo(videoWallBean_2);

				} else {
					if (n_position - 1 >= 0) {
						videoWallBean_2.setIndex(2);
						videoWallBean_2.setCgyScrollView(cgyView_2);
						videoWallBean_2.setMyMatrixState(myMatrixState_2);
						videoWallBean_2.setProcess_view_layout(process_view_layout_2);
						videoWallBean_2.setProTv(proTv_2);
						videoWallBean_2.setProView(proView_ll_2);
						videoWallBean_2.setPreviewImg(preViewImg_2);
						videoWallBean_2.setSid(beans.get(n_position - 1).getSid());
						videoWallBean_2.setDeviceInfoBean(beans.get(n_position - 1));
						videoWallBean_2.setPlay(false);
						videoWallBean_2.setIsFullView(beans.get(n_position - 1).getIsFullView());
						videoWallBean_2.setSongImg(songImg_2);
						
						String isSong = beans.get(n_position - 1).getShowSongList();
						
						if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
							isSong = "1";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
							isSong = "0";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
							
						}
						if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
							videoWallBean_2.getSongImg().setVisibility(View.VISIBLE);
						} else {
							videoWallBean_2.getSongImg().setVisibility(View.GONE);
						}
						
						getDeviceVideo(videoWallBean_2);
						isExist = 2;
						
					} else {
						proView_ll_2.setVisibility(View.INVISIBLE);

					}
				}
			} else {
				// When pane 2 is the current one and an earlier device exists, the offset still
				// advances, so panes 3 and 4 reach further back.
				if (n_position - 1 >= 0) {
					isExist = 2;
				}
			}

			if (currentVideoIndex != 3) {
				if (beans.size() > n_position + 2) {
					videoWallBean_3.setIndex(3);
					videoWallBean_3.setCgyScrollView(cgyView_3);
					videoWallBean_3.setMyMatrixState(myMatrixState_3);
					videoWallBean_3.setProcess_view_layout(process_view_layout_3);
					videoWallBean_3.setProTv(proTv_3);
					videoWallBean_3.setProView(proView_ll_3);
					videoWallBean_3.setPreviewImg(preViewImg_3);
					videoWallBean_3.setSid(beans.get(n_position + 2).getSid());
					videoWallBean_3.setDeviceInfoBean(beans.get(n_position + 2));
					videoWallBean_3.setPlay(false);
					videoWallBean_3.setIsFullView(beans.get(n_position + 2).getIsFullView());
					videoWallBean_3.setSongImg(songImg_3);
					String isSong = beans.get(n_position + 2).getShowSongList();
					
					if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
						isSong = "1";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
						isSong = "0";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
						
					}
					
					if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
						videoWallBean_3.getSongImg().setVisibility(View.VISIBLE);
					} else {
						videoWallBean_3.getSongImg().setVisibility(View.GONE);
					}
					getDeviceVideo(videoWallBean_3);

				} else {

					// Pane 3 takes the device isExist places before n_position and bumps isExist,
					// so pane 4 does not reuse it.
					if (n_position - isExist >= 0) {
						int index = n_position - isExist;
						isExist++;
						videoWallBean_3.setIndex(3);
						videoWallBean_3.setCgyScrollView(cgyView_3);
						videoWallBean_3.setMyMatrixState(myMatrixState_3);
						videoWallBean_3.setProcess_view_layout(process_view_layout_3);
						videoWallBean_3.setProTv(proTv_3);
						videoWallBean_3.setProView(proView_ll_3);
						videoWallBean_3.setPreviewImg(preViewImg_3);
						videoWallBean_3.setSid(beans.get(index).getSid());
						videoWallBean_3.setDeviceInfoBean(beans.get(index));
						videoWallBean_3.setPlay(false);
						videoWallBean_3.setIsFullView(beans.get(index).getIsFullView());
						videoWallBean_3.setSongImg(songImg_3);
						String isSong = beans.get(index).getShowSongList();
						
						if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
							isSong = "1";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
							isSong = "0";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
							
						}
						
						if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
							videoWallBean_3.getSongImg().setVisibility(View.VISIBLE);
						} else {
							videoWallBean_3.getSongImg().setVisibility(View.GONE);
						}
						getDeviceVideo(videoWallBean_3);

					} else {
						proView_ll_3.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (n_position - isExist >= 0) {
					isExist++;
				}
			}

			if (currentVideoIndex != 4) {
				if (beans.size() > n_position + 3) {
					videoWallBean_4.setIndex(4);
					videoWallBean_4.setCgyScrollView(cgyView_4);
					videoWallBean_4.setMyMatrixState(myMatrixState_4);
					videoWallBean_4.setProcess_view_layout(process_view_layout_4);
					videoWallBean_4.setProTv(proTv_4);
					videoWallBean_4.setProView(proView_ll_4);
					videoWallBean_4.setPreviewImg(preViewImg_4);
					videoWallBean_4.setSid(beans.get(n_position + 3).getSid());
					videoWallBean_4.setDeviceInfoBean(beans.get(n_position + 3));
					videoWallBean_4.setPlay(false);
					videoWallBean_4.setIsFullView(beans.get(n_position + 3).getIsFullView());
					videoWallBean_4.setSongImg(songImg_4);
					
					String isSong = beans.get(n_position + 3).getShowSongList();
					
					if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
						isSong = "1";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
						isSong = "0";
					} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
						
					}
					
					if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
						videoWallBean_4.getSongImg().setVisibility(View.VISIBLE);
					} else {
						videoWallBean_4.getSongImg().setVisibility(View.GONE);
					}
					getDeviceVideo(videoWallBean_4);
				} else {
					// Pane 4 uses the offset left by panes 2 and 3.
					if (n_position - isExist >= 0) {
						videoWallBean_4.setIndex(4);
						videoWallBean_4.setCgyScrollView(cgyView_4);
						videoWallBean_4.setMyMatrixState(myMatrixState_4);
						videoWallBean_4.setProcess_view_layout(process_view_layout_4);
						videoWallBean_4.setProTv(proTv_4);
						videoWallBean_4.setProView(proView_ll_4);
						videoWallBean_4.setPreviewImg(preViewImg_4);
						videoWallBean_4.setSid(beans.get(n_position - isExist).getSid());
						videoWallBean_4.setDeviceInfoBean(beans.get(n_position - isExist));
						videoWallBean_4.setPlay(false);
						videoWallBean_4.setIsFullView(beans.get(n_position - isExist).getIsFullView());
						videoWallBean_4.setSongImg(songImg_4);
						
						String isSong = beans.get(n_position - isExist).getShowSongList();
						
						if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
							isSong = "1";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
							isSong = "0";
						} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
							
						}
						
						if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
							videoWallBean_4.getSongImg().setVisibility(View.VISIBLE);
						} else {
							videoWallBean_4.getSongImg().setVisibility(View.GONE);
						}
						getDeviceVideo(videoWallBean_4);

					} else {
						proView_ll_4.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void requestSuccess(String url, String str, String code, Object tag) {
		// Dispatches server replies by URL, closing the progress dialog first for each reply.
		CustomProgress.closeprogress();
		if (url.equals(HttpConstants.Paths.current)) {

			// An OK reply to current carries the detection endpoints, stored in CheckNatType's
			// static fields, and the link and transfer servers, stored in UserInfoBean. Message 0
			// with the request tag then goes to the base handler.
			if (code.trim().equalsIgnoreCase("OK")) {
				SolrinorJsonBean t = JSON.parseObject(str, SolrinorJsonBean.class);
				serverBean = t.getServerBean();
				transitTime = serverBean.getTransVideoLong();
				serverBean.getVideoStatus();
				if (serverBean != null) {
					Log.i(TAG, "检测IP地址:" + serverBean.getFirstDetectionIP());
					CheckNatType.firstIP = serverBean.getFirstDetectionIP();
					CheckNatType.firstTcpPort = serverBean.getFirstDetectionPortTcp();
					CheckNatType.firstUdpPort = serverBean.getFirstDetectionPortUdp();
					CheckNatType.secondIP = serverBean.getSecondDetectionIP();
					CheckNatType.secondUdpPort = serverBean.getSecondDetectionPortUdp();

					UserInfoBean.getInstance().setCL_server_ip(serverBean.getLinkIP());
					UserInfoBean.getInstance().setCL_server_tcp_port(serverBean.getLinkPort());

					UserInfoBean.getInstance().setZZ_server_ip(serverBean.getTranIP());
					UserInfoBean.getInstance().setZZ_server_tcp_port(serverBean.getTranPortTcp());
					UserInfoBean.getInstance().setZZ_server_udp_port(serverBean.getTranPortUdp());
				}

				Message msg = getHandler().obtainMessage();
				msg.obj = tag;
				msg.what = 0;
				getHandler().sendMessage(msg);

			} else if (code.trim().equalsIgnoreCase("ERROR")) {
				SolrinorJsonBean t = JSON.parseObject(str, SolrinorJsonBean.class);
				String errorMsg = t.getErrorMsg();
				// Drops any queued MEDIA_CONNECT_YW message before the error is reported. Known
				// texts map to specific messages. TIME-OUT, unknown text, and any code other than
				// OK or ERROR fall back to message 1.
				getHandler().removeMessages(R.id.MEDIA_CONNECT_YW);
				if (errorMsg == null) {
					getHandler().sendEmptyMessage(R.id.MEDIA_ERROR);
					return;
				}

				if (errorMsg.equals("NO-VIDEO")) {
					getHandler().sendEmptyMessage(R.id.BACKVIDEOFILE_EMPTY);
				} else if (errorMsg.equals("NO-SDCARD")) {
					getHandler().sendEmptyMessage(R.id.MEDIA_NO_SDCARD);
				} else if (errorMsg.equals("NOT-ONLINE")) {
					Message msg = getHandler().obtainMessage();
					msg.obj = tag;
					msg.what = R.id.MEDIA_NOT_ONLINE;
					getHandler().sendMessage(msg);
				} else if (errorMsg.equals("NODEV")) {
					getHandler().sendEmptyMessage(R.id.MEDIA_NODEV);
				} else if (errorMsg.equals("ERROR-DATA") || errorMsg.equals("NOREL") || errorMsg.equals("ERROR-TOKEN")) {// 关系绑定异常
					getHandler().sendEmptyMessage(R.id.MEDIA_ERROR);
				} else if (errorMsg.equals("TIME-OUT")) {
					getHandler().sendEmptyMessage(1);
				} else {
					getHandler().sendEmptyMessage(1);
				}

			} else {
				// 服务器异常
				getHandler().sendEmptyMessage(1);
			}

		} else if (url.equals(HttpConstants.Paths.getSongList)) {
			SolrinorJsonBean t = JSON.parseObject(str, SolrinorJsonBean.class);
			// The album list replaces the old one and is shown fully expanded. A reply without a
			// list keeps the old adapter.
			albumListBeans = t.getAlbumList();
			setAdapter(albumListBeans);
		} else if (url.equals(HttpConstants.Paths.playSong)) {

		} else if (url.equals(HttpConstants.Paths.setAlarmArea)) {
			// Only an OK reply copies the saved area into deviceInfoBean; OFFLINE and other codes
			// only show a toast.
			if (code.trim().equalsIgnoreCase("OK")) {
				int[] coordinatePositions = choiceBorderView.getCoordinatePositions();
				deviceInfoBean.setAlarmStartWIndex(coordinatePositions[0]);
				deviceInfoBean.setAlarmEndWIndex(coordinatePositions[1]);
				deviceInfoBean.setAlarmStartHIndex(coordinatePositions[2]);
				deviceInfoBean.setAlarmEndHIndex(coordinatePositions[3]);
				
				ToastAlone.showBigToast(this, getString(R.string.set_succeed));
				
			} else if (code.trim().equalsIgnoreCase("OFFLINE")) {
				ToastAlone.showBigToast(this, getString(R.string.off_line));
			} else {
				ToastAlone.showBigToast(this, getString(R.string.net_error));
			}
		}
	}

	@Override
	public void requestFail(String url, String str, int code, String msg) {
		// A failed request closes the progress dialog and shows the failure text in a dialog.
		CustomProgress.closeprogress();
		showDialog("" + msg);
	}
	
	private void initEvent() {

		// Routes the buttons to onClick. setAllViewEnabled then disables them until
		// controlStatusChange finds a playing stream. The talk buttons use a touch listener
		// because speaking lasts from finger down to finger up.
		tvGQ.setOnClickListener(this);
		tvBQ.setOnClickListener(this);
		tvLC.setOnClickListener(this);

		tv15.setOnClickListener(this);
		tv30.setOnClickListener(this);
		tv60.setOnClickListener(this);

		bitRate_LL_H.setOnClickListener(this);
		
		voiceSwitch_LL_H.setOnClickListener(this);
		
		recordVideo_VB_H.setOnClickListener(this);


		full_LL_H.setOnClickListener(this);
		title_right_ll.setOnClickListener(this);
		direction_LL_H.setOnClickListener(this);
		screenshotImg_H.setOnClickListener(this);

		screenshotImg_V.setOnClickListener(this);
		recordVideo_VB_V.setOnClickListener(this);

		voiceSwitch_LL_V.setOnClickListener(this);


		bitRate_LL_V.setOnClickListener(this);

		shake_LL_V.setOnClickListener(this);
	
		mode_LL_V.setOnClickListener(this);

		videoWallSwitch_ll_v.setOnClickListener(this);
		
		pushTalkMicImg_V.setOnClickListener(this);

		btnTurnLeft.setOnClickListener(this);
		btnTurnRight.setOnClickListener(this);
		btnTurnUp.setOnClickListener(this);
		btnTurnDown.setOnClickListener(this);

		setAllViewEnabled();

		pushTalkMicImg_V.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return startInterphone(event);
			}
		});

		pushTalkMicImg_H.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return startInterphone(event);
			}
		});
		
		backBtn_H.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The landscape back button only rotates back to portrait.
				screenToSwitch();

			}
		});

		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title back arrow leaves through exitActivity, not onBackPressed, so it skips
				// the rotation and song list steps.
				exitActivity();
			}
		});

	}

	private void setAllViewEnabled() {

		// Puts every media and song button in its idle state: voice and record icons off and the
		// buttons disabled. initEvent calls it before any stream plays, and controlStatusChange
		// calls it for a pane with no device.
		voiceImg_H.setImageResource(R.drawable.selector_voice_off_btn_landscape);
		
		voiceImg_V.setImageResource(R.drawable.selector_voice_off_btn);

		recordVideo_VB_H.setImageResource(R.drawable.selector_record_landscape_btn);
		recordVideo_VB_V.setImageResource(R.drawable.selector_record_btn);

		voiceSwitch_LL_V.setEnabled(false);
		bitRate_LL_V.setEnabled(false);
		shake_LL_V.setEnabled(false);
		
		mode_LL_V.setEnabled(false);
		voiceImg_V.setEnabled(false);
		bitRateTv_V.setEnabled(false);

		voiceSwitch_LL_H.setEnabled(false);
		bitRate_LL_H.setEnabled(false);
		voiceImg_H.setEnabled(false);
		bitRateTv_H.setEnabled(false);
		
		pushTalkMicImg_H.setEnabled(false);
		screenshotImg_H.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);

		pushTalkMicImg_V.setEnabled(false);
		screenshotImg_V.setEnabled(false);
		recordVideo_VB_V.setEnabled(false);

		play_song_btn.setEnabled(false);
		stop_song_btn.setEnabled(false);
		cir_song_btn.setEnabled(false);
		random_song_btn.setEnabled(false);
		song_time_btn.setEnabled(false);
		song_list_btn.setEnabled(false);
	}
	
	private boolean startInterphone(MotionEvent event) {
		// 手指按下
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Before playback starts the press is ignored and returns false, which lets the
			// button's normal click handling run. With microphone permission, the talk channel is
			// opened through the socket's handler, and device audio is paused if it was on and
			// ConfigInfo.isBothWayCall is false. TALK_START then fires 100 ms later. Without
			// permission, the permission is requested instead.
			if (!isPlayStart) {
				return false;
			}
			
			String[] perms = {Manifest.permission.RECORD_AUDIO};	
			if (EasyPermissions.hasPermissions(this, perms)) {
				pushTalkMicImg_V.setImageResource(R.mipmap.vp_portrait_talk_highlight);
				pushTalkMicImg_H.setImageResource(R.mipmap.vp_landscape_talk_highlight);
				
				cancelDelayHide();
				// INIT_MEIDA_AUDIO goes to the socket's own handler; the matching
				// INIT_MEIDA_AUDIO_STOP is sent on release.
				controlUDPSocket.getHandler().sendEmptyMessage(R.id.INIT_MEIDA_AUDIO);

				showCustomToast(R.string.media_live_hear_linking, R.mipmap.talk,	true);

				if ((audioState) && (!ConfigInfo.isBothWayCall)) {
					audioState = false;
					isAutoPauseVoice = true;
					// 暂停播放
					if (controlUDPSocket != null) {
						new Thread(new Runnable() {
							public void run() {

								controlUDPSocket.changeAudio("pause");
							}
						}).start();
					}

				}

				handler.sendEmptyMessageDelayed(TALK_START, 100);
			} else {
				isPermissions = true;
				EasyPermissions.requestPermissions(this, getString(R.string.talkback_perssion), 0, perms);
			}
		}

		// 手指抬起
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// On release the audio init is stopped and a pending TALK_START is removed, so a tap
			// shorter than 100 ms never reaches the speaking state. Device audio is then switched
			// on whatever its state before the press, and the auto-hide countdown restarts.
			if (!isPlayStart) {
				return false;
			}
			// Without permission the release is still consumed but does nothing, since no talk was
			// started.
			if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				return true;
			}
			pushTalkMicImg_V.setImageResource(R.mipmap.vp_portrait_talk_normal);
			pushTalkMicImg_H.setImageResource(R.mipmap.vp_landscape_talk_normal);
			
			canSendAudio = false;
			controlUDPSocket.getHandler().sendEmptyMessage(R.id.INIT_MEIDA_AUDIO_STOP);
			handler.removeMessages(TALK_START);
			cancelCustomToastProgress();

			voiceImg_H.setImageResource(R.drawable.selector_voice_on_btn_landscape);
			voiceImg_V.setImageResource(R.drawable.selector_voice_on_btn);
			audioState = true;
			isAutoPauseVoice = false;
			if (controlUDPSocket != null) {

				new Thread(new Runnable() {
					public void run() {

						controlUDPSocket.changeAudio("running");
					}
				}).start();
			}

			hideControllerDelay();
		}
		return true;
	}

	private void addMyIdleHandler() {
		
		// Queues a one-time popup re-layout for the next time the UI thread's queue is idle, after
		// the rotation or mode change has been laid out. queueIdle returns false, so the handler
		// is removed after one run. Alarm-area mode has no popups and skips it.
		if (isMoveAlarmSet) return;
		
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				Log.i(TAG, "addMyIdleHandler!!!!!!!!!!!!");

				// Closed popups are resized for the new orientation so their next showing uses the
				// new size.
				if (bitRateWindow != null) {
					bitRateWindow.dismiss();
					bitRateWindow.update(0, 0, bitRateWidth, bitRateHeight);
					bitRateWindow.setWidth(bitRateWidth);
					bitRateWindow.setHeight(bitRateHeight);

				}

				if (songTimePopupWindow != null) {
					songTimePopupWindow.dismiss();
					songTimePopupWindow.update(0, 0, bitRateWidth, bitRateHeight);
					songTimePopupWindow.setWidth(bitRateWidth);
					songTimePopupWindow.setHeight(bitRateHeight);
				}

				if (songListWindow != null) {
					songListWindow.dismiss();
					songListWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					songListWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					songListWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				if (directionWindow != null && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					directionWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					directionWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					directionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

					directionWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
					directionWindow.dismiss();
				}

				if (controlerBottomV != null) {
					controlerBottomV.dismiss();
					controlerBottomV.update(0, 0, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
					controlerBottomV.setWidth(screenWidth);
					controlerBottomV.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// 录像时间窗口位置
				if (recordTimeWindow != null) {
					recordTimeWindow.dismiss();
					// The record timer sits 110 px down in landscape and 270 px down in portrait.
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						recordTimeWindow.update(0, 110, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					} else {
						recordTimeWindow.update(0, 270, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}

					recordTimeWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					recordTimeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// isNavigationBarShow returns true, so the right panel is shown with an x offset
				// of 90.
				if (controlRightPopupWindow != null && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					controlRightPopupWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					controlRightPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					controlRightPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					if (isNavigationBarShow()) {
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);
					} else {
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
					}
				
				}
				
				if (controlLeftPopupWindow != null && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					controlLeftPopupWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					controlLeftPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					controlLeftPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					controlLeftPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
				
				}

				// In landscape the side panels are shown again and the portrait bottom panel is
				// closed. In portrait on the solrinor channel, the bottom panel is dropped below
				// the video area.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					if (isNavigationBarShow()) {
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);
					} else {
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
					}
					
					controlLeftPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);
				
					if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
					} else {
					}
					
					controlerBottomV.dismiss();
				} else if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
					View parentLayout = findViewById(R.id.my_omnidirectionalScrollView_2);
					if (Build.VERSION.SDK_INT >= 28) {
						controlerBottomV.showAsDropDown(parentLayout, 0, 0);
					} else {
						controlerBottomV.showAsDropDown(parentLayout, 0, 0);
					}
				}

				// 录像框位置
				View parentFV = (View) findViewById(R.id.title_root);
				// The record timer is re-shown at an offset based on title_root's height: one
				// height in landscape and one and a half in portrait, for example 180 px for a 120
				// px view. It appears only while the selected pane is recording.
				if (parentFV == null) {
					return false;
				}

				int x = screenWidth / 2;
				int y = 0;

				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					y = parentFV.getHeight();
				} else {
					y = parentFV.getHeight() / 2 + parentFV.getHeight();
				}

				if (videoWallBean_temp.isRecordingVideo) {
					recordTimeWindow.showAtLocation(parentFV, Gravity.TOP, 0, y);
				}

				return false;
			}
		});
	}

	private void setPreviewImageLayoutParams() {

		// Sizes the four panes to 16:9 for the current orientation and mode, using the screen size
		// read in initData; it does nothing before initData has found the panes. A screenHeight of
		// 1080 gives 960 x 540 wall panes in landscape. A screenWidth of 1080 gives 540 x 303 wall
		// panes, or a 1080 x 607 single pane, in portrait.
		if (cgyView_1 == null) {
			return;
		}
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams lp_1 = new RelativeLayout.LayoutParams(cgyView_1.getLayoutParams());
			RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(cgyView_2.getLayoutParams());

			int width = 0;
			int height = 0;
			if (isVideoWall) {
				height = screenHeight / 2;
				width = height * 16 / 9;
				// Panes 1 and 3 share lp_1 and panes 2 and 4 share lp_2, so one object sets each
				// column.
				lp_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				width = screenWidth;
				height = 9 * width / 16;
				lp_1.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			lp_1.width = width;
			lp_1.height = height;
			lp_2.width = width;
			lp_2.height = height;
			
			cgyView_1.setLayoutParams(lp_1);
			cgyView_2.setLayoutParams(lp_2);
			cgyView_3.setLayoutParams(lp_1);
			cgyView_4.setLayoutParams(lp_2);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_layout);

			findViewById(R.id.my_omnidirectionalScrollView_2).setLayoutParams(params);

		} else {
			int width = 0;
			int height = 0;

			if (isVideoWall) {
				width = screenWidth / 2;
				height = width * 9 / 16;
			} else {
				width = screenWidth;
				height = 9 * width / 16;
			}

			// Public viewing hides the portrait control bar and lets the panes wrap their content
			// below the title instead of taking the computed size.
			if (ConfigInfo.isPublicAccount || publicStatus.equals("1")) {
				findViewById(R.id.controlView_LL).setVisibility(View.GONE);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.title_layout);
				cgyView_1.setLayoutParams(params);
				cgyView_2.setLayoutParams(params);
				cgyView_3.setLayoutParams(params);
				cgyView_4.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				cgyView_1.setLayoutParams(lp);
				cgyView_2.setLayoutParams(lp);
				cgyView_3.setLayoutParams(lp);
				cgyView_4.setLayoutParams(lp);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_layout);

			findViewById(R.id.my_omnidirectionalScrollView_2).setLayoutParams(params);
		}
	}

	@Override
	public void showControllerPopWindow() {
		
		// Toggles the landscape control panels, and returns at once in alarm-area mode or while
		// finishing. The right panel's visibility decides the direction: if it is showing, all
		// panels close; otherwise the quality label is refreshed and the panels open. In portrait
		// nothing opens here, but the auto-hide countdown still restarts.
		if (isMoveAlarmSet) return;
		if (isFinishing()) {
			return;
		}

		bitRate_LL_H.setVisibility(View.GONE);
		
		PopupWindow controller = null;
		if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
			controller = controlerBottom;
		} else {
			controller = controlerTop;
		}

		PopupWindow controlVertical = controlRightPopupWindow;
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (bitRateWindow.isShowing()) {
				bitRateWindow.dismiss();
			}
		}

		if (controlVertical.isShowing()) {
			if (controlerBottom.isShowing()) {
				controlerBottom.dismiss();
			}

			if (controlerTop.isShowing()) {
				controlerTop.dismiss();
			}

			if (bitRateWindow.isShowing()) {
				bitRateWindow.dismiss();
			}
			if (controlRightPopupWindow.isShowing()) {
				controlRightPopupWindow.dismiss();
			}
			
			if (controlLeftPopupWindow.isShowing()) {
				controlLeftPopupWindow.dismiss();
			}
		} else {
			if (netChannel >= 2 && isBitRateEnable) {
				// The measured bitrate picks the label: below 480000 is smooth, below 1200000
				// standard, and anything else high, so 800000 shows standard. This is skipped
				// while a quality change is pending, so the chosen label is not overwritten.
				if (bitRate < 480000) {
					smoothShow();
					bitRateTv_H.setText(R.string.smooth);
					bitRateTv_V.setText(R.string.smooth);
				} else if (bitRate < 1200000) {
					sdShow();
					bitRateTv_H.setText(R.string.sd);
					bitRateTv_V.setText(R.string.sd);
				} else {
					hdShow();
					bitRateTv_H.setText(R.string.hd);
					bitRateTv_V.setText(R.string.hd);
				}
			}
			
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
				controlLeftPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);	
				if (isNavigationBarShow()) {
					controlVertical.showAtLocation(parent, Gravity.RIGHT, 90, 0);
				}else {
					controlVertical.showAtLocation(parent, Gravity.RIGHT, 0, 0);
				}
				
				if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
					controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}
		
			hideControllerDelay();
		}
	}

	@Override
	public void updateControllerPopWindow() {
		// Re-shows the landscape panels when the left panel is up. All panels, the record timer
		// and the direction window are dismissed, the landscape panels are shown again, and a
		// fresh auto-hide countdown starts. With the left panel hidden it does nothing.
		PopupWindow controller = null;
		if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
			controller = controlerBottom;
		} else {
			controller = controlerTop;
		}

		PopupWindow controlVertical = controlLeftPopupWindow;
		if ((controlVertical != null) && controlVertical.isShowing()) {
			if ((controlerBottom != null) && controlerBottom.isShowing()) {
				controlerBottom.dismiss();
			}
			controlerTop.dismiss();
			
			recordTimeWindow.dismiss();
			directionWindow.dismiss();
			controlLeftPopupWindow.dismiss();
			controlRightPopupWindow.dismiss();

			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
				controlLeftPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);	
				if (isNavigationBarShow()) {
					controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);
				}else {
					controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
				}
				
				if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
					controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}

			hideControllerDelay();
		}
	}

	@Override
	public void hideControllerDelay() {
		// Removing the pending message before posting keeps a single countdown: taps at 0 s and at
		// 3 s hide the panels at 8 s, not at 5 s.
		handler.removeMessages(HIDE_CONTROLER);
		handler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void hideController() {
		// Closes whichever top, bottom, bitrate and side panels are showing, but only while the
		// activity is not finishing.
		PopupWindow controller = null;
		if (!ConfigInfo.isPublicAccount && !publicStatus.equals("1")) {
			controller = controlerBottom;
		} else {
			controller = controlerTop;
		}
	
		if (controller.isShowing() && !isFinishing()) {

			if (controlerBottom.isShowing()) {
				controlerBottom.dismiss();
			}

			if (controlerTop.isShowing()) {
				controlerTop.dismiss();
			}

		}

		if (bitRateWindow.isShowing() && !isFinishing()) {
			bitRateWindow.dismiss();
		}
		
		if (controlLeftPopupWindow.isShowing() && !isFinishing()) {
			controlLeftPopupWindow.dismiss();
		}
		
		if (controlRightPopupWindow.isShowing() && !isFinishing()) {
			controlRightPopupWindow.dismiss();
		}
	}

	private void cancelDelayHide() {
		handler.removeMessages(HIDE_CONTROLER);
	}

	private void controlStatusChange(VideoWallBean videoWallBean, DeviceInfoBean deviceInfoBean, int index) {
		
		// Refreshes the title and controls for the device in the given pane and records the pane
		// as currentVideoIndex. A pane with no device disables everything and clears the title.
		// The account-wide song setting overrides the device's own, as in getVideoRequestOther,
		// and showing the song menu triggers a new song list request.
		if (deviceInfoBean == null) {
			setAllViewEnabled();
			title_center_txt.setText("");
			return;
		}

		currentVideoIndex = index;
		title_center_txt.setText(deviceInfoBean.getName());

		String isShake = deviceInfoBean.getIsShake();
		String hideSpeaker = deviceInfoBean.getHideSpeaker();
		String hideMicrophone = deviceInfoBean.getHideMicrophone();
		String isFullView = deviceInfoBean.getIsFullView();
		
		String isSong = deviceInfoBean.getShowSongList();
		String songSid = deviceInfoBean.getSid();
		
		if (UserInfoBean.getInstance().getUserJsonBean() != null) {
			if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList() != null) {
				if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("1")) {
					isSong = "1";
				} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("0")) {
					isSong = "0";
				} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSongList().equals("-1")) {
					
				}
			}		
		}
		
		// Selecting a pane always returns to the normal control bar and clears the shake toggle,
		// so the new pane starts without the direction bar.
		findViewById(R.id.controlBar_02).setVisibility(View.VISIBLE);
		findViewById(R.id.controlBar_03).setVisibility(View.GONE);
		shake_LL_V.setTag(false);
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			shake_LL_V.setBackground(null);
		} else { 
			shake_LL_V.setBackgroundResource(R.drawable.selector_blue_white);
		}

		if (!TextUtils.isEmpty(isShake) && isShake.equals("1")) {
			findViewById(R.id.shake_img).setVisibility(View.VISIBLE);
			shake_LL_V.setVisibility(View.VISIBLE);
			
			findViewById(R.id.shake_Line).setVisibility(View.VISIBLE);
			rockerView_H.setVisibility(View.VISIBLE);
			
			if (!"solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
				if (isFullView.equals("1")) {
					mode_LL_V.setVisibility(View.VISIBLE);
					findViewById(R.id.mode_Line).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(5);
				} else {
					mode_LL_V.setVisibility(View.GONE);
					findViewById(R.id.mode_Line).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(4);
				}
			}

		} else {
			findViewById(R.id.shake_img).setVisibility(View.GONE);
			shake_LL_V.setVisibility(View.GONE);
			
			findViewById(R.id.shake_Line).setVisibility(View.GONE);	
			rockerView_H.setVisibility(View.GONE);
			
			if (!"solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
				if (isFullView.equals("1")) {
					mode_LL_V.setVisibility(View.VISIBLE);
					findViewById(R.id.mode_Line).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(4);
				} else {
					mode_LL_V.setVisibility(View.GONE);
					findViewById(R.id.mode_Line).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.controlBar)).setWeightSum(3);
				}
			}
		}
		
		// With the song menu the second control bar holds six items; without it, five.
		if (!TextUtils.isEmpty(isSong) && isSong.equals("1")) {
			play_song_meun_ll.setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.controlBar_02)).setWeightSum(6);
			videoWallBean.getSongImg().setVisibility(View.VISIBLE);
			getSongList(songSid);
		} else {
			play_song_meun_ll.setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.controlBar_02)).setWeightSum(5);
			videoWallBean.getSongImg().setVisibility(View.GONE);
		}

		// Buttons are enabled only for a pane whose stream is playing, and only outside public
		// viewing. A pane that is not playing has them disabled again.
		if (videoWallBean.isPlay()) {
			if (!TextUtils.isEmpty(isShake) && isShake.equals("1")) {
				findViewById(R.id.shake_img).setVisibility(View.VISIBLE);
				shake_LL_V.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.shake_img).setVisibility(View.GONE);
				shake_LL_V.setVisibility(View.INVISIBLE);
			}

			if (ConfigInfo.isPublicAccount || publicStatus.equals("1")) {

			} else {
				voiceSwitch_LL_H.setEnabled(true);
				bitRate_LL_H.setEnabled(true);
				voiceImg_H.setEnabled(true);
				bitRateTv_H.setEnabled(true);
				shake_LL_V.setEnabled(true);
				mode_LL_V.setEnabled(true);
				pushTalkMicImg_V.setEnabled(true);
				screenshotImg_V.setEnabled(true);
				recordVideo_VB_V.setEnabled(true);

				bitRate_LL_V.setEnabled(true);


				pushTalkMicImg_H.setEnabled(true);
				screenshotImg_H.setEnabled(true);

				recordVideo_VB_H.setEnabled(true);
				bitRateTv_V.setEnabled(true);

				play_song_btn.setEnabled(true);
				stop_song_btn.setEnabled(true);
				cir_song_btn.setEnabled(true);
				random_song_btn.setEnabled(true);
				song_time_btn.setEnabled(true);
				song_list_btn.setEnabled(true);

				// 添加麦克风判断，可能不支持麦克风对讲
				if (hideMicrophone.isEmpty() || !hideMicrophone.equals("1")) {
					// Talk needs both the speaker and the microphone to be shown. With hideSpeaker
					// "0" and hideMicrophone "1", voice works and talk is disabled; hideSpeaker
					// "1" disables voice and talk together.
					pushTalkMicImg_V.setEnabled(true);
					pushTalkMicImg_H.setEnabled(true);
				} else {
					pushTalkMicImg_V.setEnabled(false);
					pushTalkMicImg_H.setEnabled(false);
				}

				if (hideSpeaker.isEmpty() || !hideSpeaker.equals("1")) {
					voiceSwitch_LL_H.setEnabled(true);
					voiceSwitch_LL_V.setEnabled(true);
					voiceImg_H.setEnabled(true);
					voiceImg_V.setEnabled(true);
					pushTalkMicImg_V.setEnabled(hideMicrophone.isEmpty() || !hideMicrophone.equals("1"));
					pushTalkMicImg_H.setEnabled(hideMicrophone.isEmpty() || !hideMicrophone.equals("1"));
				} else {
					voiceSwitch_LL_H.setEnabled(false);
					voiceSwitch_LL_V.setEnabled(false);
					voiceImg_H.setEnabled(false);
					voiceImg_V.setEnabled(false);
					pushTalkMicImg_V.setEnabled(false);
					pushTalkMicImg_H.setEnabled(false);
				}
			}
		} else {
			if (!TextUtils.isEmpty(isShake) && isShake.equals("1")) {
				findViewById(R.id.shake_img).setVisibility(View.VISIBLE);
				shake_LL_V.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.shake_img).setVisibility(View.GONE);
				shake_LL_V.setVisibility(View.INVISIBLE);
			}
			
			if (ConfigInfo.isPublicAccount || publicStatus.equals("1")) {
			} else {

				voiceSwitch_LL_H.setEnabled(false);
				bitRate_LL_H.setEnabled(false);
				voiceImg_H.setEnabled(false);
				bitRateTv_H.setEnabled(false);
				shake_LL_V.setEnabled(false);
				mode_LL_V.setEnabled(false);

				bitRateTv_V.setEnabled(false);
				pushTalkMicImg_V.setEnabled(false);
				screenshotImg_V.setEnabled(false);
				recordVideo_VB_V.setEnabled(false);
				voiceImg_V.setEnabled(false);
				bitRate_LL_V.setEnabled(false);

				pushTalkMicImg_H.setEnabled(false);
				screenshotImg_H.setEnabled(false);
				recordVideo_VB_H.setEnabled(false);

				voiceSwitch_LL_H.setEnabled(false);
				voiceSwitch_LL_V.setEnabled(false);
			}
		}
	}

	@Override
	public void MyHandleMessage(Message msg) {
		// Handles the player messages that the base class forwards here.
		switch (msg.what) {
		case R.id.Start_Render_Vedio:
			// Once rendering starts, the current pane is reselected so its buttons reflect the
			// now-playing stream.
			int mediaConnectType = ConfigInfo.Media_Link_Type;
			if (currentVideoIndex == 1) {
				checkVideoWall(1);

			} else if (currentVideoIndex == 2) {
				checkVideoWall(2);

			} else if (currentVideoIndex == 3) {
				checkVideoWall(3);

			} else if (currentVideoIndex == 4) {
				checkVideoWall(4);

			}

			// 布防区域
			if (isMoveAlarmSet) {
				// In alarm-area mode the selector and the OK button appear. A saved area is loaded
				// unless all four stored values are 0, in which case the selector keeps its
				// default.
				btn_ok.setVisibility(View.VISIBLE);
				choiceBorderView.setVisibility(View.VISIBLE);

				int startW = deviceInfoBean.getAlarmStartWIndex();
				int endW = deviceInfoBean.getAlarmEndWIndex();
				int startH = deviceInfoBean.getAlarmStartHIndex();
				int endH = deviceInfoBean.getAlarmEndHIndex();

				if (startW == 0 && endW == 0 && startH == 0 && endH == 0) {

				} else {
					int[] cp = { startW, endW, startH, endH };
					choiceBorderView.setCoordinatePositions(cp);
				}

			}
			break;
		case R.id.video_loading_success:
			// 布防区域
			if (isMoveAlarmSet) {

				// The selector is fitted to the rendered surface, with H_line 32 and W_line 60 for
				// 1080-line video and 22 and 40 otherwise.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Surface_width, Surface_height);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				choiceBorderView.setLayoutParams(lp);

				if (vedio_height == 1080) {
					choiceBorderView.setH_line(32);
					choiceBorderView.setW_line(60);
				} else {
					choiceBorderView.setH_line(22);
					choiceBorderView.setW_line(40);
				}

				choiceBorderView.invalidate();
			}

			// 修改码率
			if (netChannel >= 2) {
				if (bitRate < 480000) {
					smoothShow();
					bitRateTv_H.setText(R.string.smooth);
					bitRateTv_V.setText(R.string.smooth);
				} else if (bitRate < 1200000) {
					sdShow();
					bitRateTv_H.setText(R.string.sd);
					bitRateTv_V.setText(R.string.sd);
				} else {
					hdShow();
					bitRateTv_H.setText(R.string.hd);
					bitRateTv_V.setText(R.string.hd);
				}
			}
				
			// 15秒后提示网络不稳定
			if (ConfigInfo.Media_Link_Type == 4) {
				// When ConfigInfo.Media_Link_Type is 4, message 15 shows the unstable-network
				// warning 15 s later.
				handler.sendEmptyMessageDelayed(15, 15000);
			}
			setTipViewLayout(1);
			break;
		case R.id.play_time:
			time_v_rt_txt.setText(playVideoInitTime);

			break;
		case -3:
			// Message -3 ends a recording on the selected pane, in single mode only, and closes
			// the file and its timer window.
			if (!isVideoWall) {
				if (videoWallBean_temp.isRecordingVideo) {
					videoWallBean_temp.isRecordingVideo = false;
					closeMp4File();
					if (recordTimeWindow != null) {
						recordTimeWindow.dismiss();
					}
				}
			}

			break;
		case R.id.Select_Vedio:
			Log.e(TAG, "arg1=" + msg.arg1);
			// arg1 carries the tapped pane's process layout id. That pane becomes current and is
			// the only one marked selected.
			if (msg.arg1 == R.id.process_view_layout_1) {
				
				checkVideoWall(1);
				videoWallBean_1.setSelect(true);
				videoWallBean_2.setSelect(false);
				videoWallBean_3.setSelect(false);
				videoWallBean_4.setSelect(false);
				
			} else if (msg.arg1 == R.id.process_view_layout_2) {
				
				checkVideoWall(2);
				videoWallBean_1.setSelect(false);
				videoWallBean_2.setSelect(true);
				videoWallBean_3.setSelect(false);
				videoWallBean_4.setSelect(false);
				
			} else if (msg.arg1 == R.id.process_view_layout_3) {
				
				checkVideoWall(3);
				videoWallBean_1.setSelect(false);
				videoWallBean_2.setSelect(false);
				videoWallBean_3.setSelect(true);
				videoWallBean_4.setSelect(false);
				
			} else if (msg.arg1 == R.id.process_view_layout_4) {
				
				checkVideoWall(4);
				videoWallBean_1.setSelect(false);
				videoWallBean_2.setSelect(false);
				videoWallBean_3.setSelect(false);
				videoWallBean_4.setSelect(true);
				
			}
			break;
		case R.id.double_click:
			// A double tap toggles wall mode, except for a locked device.
			if (lock  != null && lock.equals("1")) {
				
			} else {
				checkVideoWallView();
			}
			break;
		default:
			break;
		}
	}
	
	private void hdShow() {
		// hdShow, sdShow and smoothShow mark the active quality blue in both menus; the others
		// turn black in portrait and white in landscape.
		tvGQ.setTextColor(getResources().getColor(R.color.new_blue));
		tvBQ.setTextColor(getResources().getColor(R.color.black));
		tvLC.setTextColor(getResources().getColor(R.color.black));
		
		hd_tv_H.setTextColor(getResources().getColor(R.color.new_blue));
		sd_tv_H.setTextColor(getResources().getColor(R.color.white));
		smooth_tv_H.setTextColor(getResources().getColor(R.color.white));
	}

	private void sdShow() {
		tvGQ.setTextColor(getResources().getColor(R.color.black));
		tvBQ.setTextColor(getResources().getColor(R.color.new_blue));
		tvLC.setTextColor(getResources().getColor(R.color.black));
		
		hd_tv_H.setTextColor(getResources().getColor(R.color.white));
		sd_tv_H.setTextColor(getResources().getColor(R.color.new_blue));
		smooth_tv_H.setTextColor(getResources().getColor(R.color.white));
	}

	private void smoothShow() {
		tvGQ.setTextColor(getResources().getColor(R.color.black));
		tvBQ.setTextColor(getResources().getColor(R.color.black));
		tvLC.setTextColor(getResources().getColor(R.color.new_blue));
		
		hd_tv_H.setTextColor(getResources().getColor(R.color.white));
		sd_tv_H.setTextColor(getResources().getColor(R.color.white));
		smooth_tv_H.setTextColor(getResources().getColor(R.color.new_blue));
	}
	
	@Override
	public void onClick(View v) {

		// 高清
		if (v == tvGQ || v == hd_tv_H) {
			
			// The click handler is a series of independent checks, and an early return inside one
			// ends the whole call. Picking the quality either label already shows does nothing.
			// Otherwise the new bitrate is requested on a separate thread, the menus lock for 5 s,
			// and VIDEOBITRATE_OK with arg1 1 (high), 2 (standard) or 3 (smooth) restores the
			// label.
			String rateStr = bitRateTv_H.getText().toString();
			String rateV = bitRateTv_V.getText().toString();	
			
			if (rateStr.equals(getString(R.string.hd)) || rateV.equals(getString(R.string.hd))) {
				return;
			}
			hdShow();
			
			showCustomToast(getString(R.string.meida_definition_change_tip, getString(R.string.hd)));
			
			bitRate_LL_H.setVisibility(View.GONE);
			
			bitRateWindow.dismiss();
			bitRateTv_H.setText(R.string.hd);
			bitRateTv_V.setText(R.string.hd);
			
			new Thread(new Runnable() {
				public void run() {
					// The requested rates fall inside the label ranges used for the measured
					// bitrate: 1200000 is high, 480000 standard and 88000 smooth.
					controlUDPSocket.setBitRate("resetBitRate", 1200000 + "");

				}
			}).start();
			
			hideControllerDelay();
			isBitRateEnable = false;
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.what = R.id.VIDEOBITRATE_OK;
			handler.sendMessageDelayed(msg, 5000);

		}

		// 标清
		if (v == tvBQ || v == sd_tv_H) {
			
			String rateStr = bitRateTv_H.getText().toString();
			String rateV = bitRateTv_V.getText().toString();	
			
			if (rateStr.equals(getString(R.string.sd)) || rateV.equals(getString(R.string.sd))) {
				return;
			}
			
			sdShow();
			showCustomToast(getString(R.string.meida_definition_change_tip, getString(R.string.sd)));
			bitRateTv_H.setText(R.string.sd);
			bitRateTv_V.setText(R.string.sd);
			bitRate_LL_H.setVisibility(View.GONE);
			bitRateWindow.dismiss();
			
			new Thread(new Runnable() {
				public void run() {
					controlUDPSocket.setBitRate("resetBitRate", 480000 + "");
				}
			}).start();
			
			hideControllerDelay();
			isBitRateEnable = false;
			Message msg = handler.obtainMessage();
			msg.arg1 = 2;
			msg.what = R.id.VIDEOBITRATE_OK;
			handler.sendMessageDelayed(msg, 5000);
		}

		// 流畅
		if (v == tvLC || v == smooth_tv_H) {
			
			String rateStr = bitRateTv_H.getText().toString();
			String rateV = bitRateTv_V.getText().toString();	
			
			if (rateStr.equals(getString(R.string.smooth)) || rateV.equals(getString(R.string.smooth))) {
				return;
			}
			
			smoothShow();
			showCustomToast(getString(R.string.meida_definition_change_tip, getString(R.string.smooth)));
			bitRateTv_H.setText(R.string.smooth);
			bitRateTv_V.setText(R.string.smooth);
			bitRate_LL_H.setVisibility(View.GONE);
			bitRateWindow.dismiss();
			
			new Thread(new Runnable() {
				public void run() {
					controlUDPSocket.setBitRate("resetBitRate", 88000 + "");
				}
			}).start();
			isBitRateEnable = false;
			Message msg = handler.obtainMessage();
			msg.arg1 = 3;
			msg.what = R.id.VIDEOBITRATE_OK;
			handler.sendMessageDelayed(msg, 5000);

			hideControllerDelay();
		}

		if (v == bitRateTv_H) {
			hideControllerDelay();
			// The landscape quality row opens only after playback has started, when no change is
			// pending, and when VersionComparison.checkVersion("1.1", the account's version) is
			// false. Otherwise the tap is refused, with a toast in the last two cases.
			if (!isPlayStart) {
				return;
			}
	
			if (!isBitRateEnable) {
				Toast.makeText(mContext, R.string.normal_wait, Toast.LENGTH_SHORT).show();
				return;
			}
			if (VersionComparison.checkVersion("1.1", UserInfoBean.getInstance().getVersion())) {
				showCustomToast(R.string.media_live_action_no_open, R.mipmap.error);
				return;
			}
			
			if (bitRate_LL_H.getVisibility() == View.GONE) {
				bitRate_LL_H.setVisibility(View.VISIBLE);
			} else {
				bitRate_LL_H.setVisibility(View.GONE);
			}
		}

		if (v == bitRate_LL_V) {

			if (!isPlayStart) {
				return;
			}
			
			if (!isBitRateEnable) {
				Toast.makeText(mContext, R.string.normal_wait, Toast.LENGTH_SHORT).show();
				return;
			}

			if (bitRateWindow.isShowing()) {
				bitRateWindow.dismiss();
			} else {
				View parent = findViewById(R.id.controlView_LL);
				// The portrait quality popup drops below the control bar, aligned with the
				// button's x position and lifted 10 px.
				bitRateWindow.showAsDropDown(parent, (int) bitRate_LL_V.getX(), -10);
			}
		}

		if (v == shake_LL_V) {		
			
			// The Boolean tag swaps the normal control bar for controlBar_03 and back, and the
			// toggle's background changes to show its state.
			if (!(Boolean) shake_LL_V.getTag()) {
				findViewById(R.id.controlBar_02).setVisibility(View.GONE);
				findViewById(R.id.controlBar_03).setVisibility(View.VISIBLE);
				shake_LL_V.setTag(true);
				shake_LL_V.setBackgroundResource(R.drawable.selector_white_blue);
			} else {
				findViewById(R.id.controlBar_02).setVisibility(View.VISIBLE);
				findViewById(R.id.controlBar_03).setVisibility(View.GONE);
				shake_LL_V.setTag(false);
				if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
					shake_LL_V.setBackground(null);
				} else { 
					shake_LL_V.setBackgroundResource(R.drawable.selector_blue_white);
				}
			}
			
		}
		
		if (videoWallSwitch_ll_v == v) {
			checkVideoWallView();
		}
		
		// 全景模式切换 鱼眼 -> 圆柱 -> 平面
		if (mode_LL_V == v) {
			// Panorama modes cycle 0 to 1 to 2 and back. Each step draws through the selected
			// pane's mDrawImage and updates the icon to match.
			if ((Integer) mode_LL_V.getTag() == 0) {
					
				mode_img.setImageResource(R.mipmap.camera_360_cylinder);
				controlUDPSocket.mDrawImage.cylinder();
				mode_LL_V.setTag(1);
			} else if ((Integer) mode_LL_V.getTag() == 1) {
				
				mode_img.setImageResource(R.mipmap.camera_360_flat);
				controlUDPSocket.mDrawImage.flat();
				mode_LL_V.setTag(2);
			} else if ((Integer) mode_LL_V.getTag() == 2) {
				mode_img.setImageResource(R.mipmap.camera_360_fish_eye);
				controlUDPSocket.mDrawImage.ball();

				mode_LL_V.setTag(0);
			}
		}


		// 全屏与半屏切换
		if (v == full_LL_H || v == title_right_ll) {
		
			screenToSwitch();
		}

		// 开启声音
		if (v == voiceSwitch_LL_V || v == voiceSwitch_LL_H || v == voiceImg_V) {
			// Voice toggles only while playing. Turning it on also cancels any pending TALK_START
			// and clears canSendAudio, which ends a talk that had not yet started.
			if (!isPlayStart) {
				return;
			}
			if (audioState) {
				audioState = false;
				if (controlUDPSocket != null) {
					new Thread(new Runnable() {
						public void run() {

							controlUDPSocket.changeAudio("pause");
						}
					}).start();
				}

				voiceImg_H.setImageResource(R.drawable.selector_voice_off_btn_landscape);
				voiceImg_V.setImageResource(R.drawable.selector_voice_off_btn);

				showCustomToast(R.string.media_live_close_voice, R.mipmap.no_listen);
			} else {

				canSendAudio = false;

				handler.removeMessages(TALK_START);
				showCustomToast(R.string.media_live_open_voice, R.mipmap.listen);
				audioState = true;
				if (controlUDPSocket != null) {
					new Thread(new Runnable() {
						public void run() {

							controlUDPSocket.changeAudio("running");
						}
					}).start();
				}
				
				voiceImg_H.setImageResource(R.drawable.selector_voice_on_btn_landscape);
				voiceImg_V.setImageResource(R.drawable.selector_voice_on_btn);

			}
			cancelDelayHide();
			hideControllerDelay();
		}

		// 截屏
		if (v == screenshotImg_H || v == screenshotImg_V) {
			
			if (!isPlayStart) {
				return;
			}
			
			// 检查是否有SD卡
			String type = Environment.getExternalStorageState();

			// Screenshots need storage permission and mounted external storage; without the
			// storage, the no-SD toast comes after 100 ms. The capture dismisses the top and
			// bottom panels, brings them back after 200 ms through HIDE_SHOT, and keeps both
			// screenshot buttons disabled until SHOTSUCC.
			if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (!type.equals(Environment.MEDIA_MOUNTED)) {
					handler.removeMessages(SHOTFAIL);
					handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
					cancelDelayHide();
					hideControllerDelay();
					return;
				}

				controlerBottom.dismiss();
				controlerTop.dismiss();
		
				handler.sendEmptyMessageDelayed(HIDE_SHOT, 200);

				screenshotImg_H.setEnabled(false);
				screenshotImg_V.setEnabled(false);

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The frame is read at the stream's video size on a background thread. A
						// null frame shows an error toast on the UI thread.
						Bitmap bitmap = controlUDPSocket.mDrawImage.getBitmap(controlUDPSocket.vedio_width,
						controlUDPSocket.vedio_height);
						if (bitmap != null) {
							String uid = UserInfoBean.getInstance().getUserID();
							Bitmap btm = BitmapFactory.decodeResource(
									getResources(), R.mipmap.albums_logo);
							screenShot.shoot(uid, mContext, bitmap, screenShot.getCurrentData(), btm, getContentResolver(), netChannel);
							handler.sendEmptyMessageDelayed(SHOTSUCC, 100);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "Screenshot Error",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();

				handler.removeMessages(SHOTSUCC);
				cancelDelayHide();
				hideControllerDelay();
			} else {
				isPermissions = true;
				EasyPermissions.requestPermissions(this, getString(R.string.screen_perssion), 0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			
			
		}

		// 录像
		if (v == recordVideo_VB_V || v == recordVideo_VB_H) {
			// Recording also needs storage permission. Without it the permission is requested and
			// the tap is dropped.
			if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				recordVideo();
			} else {
				isPermissions = true;
				EasyPermissions.requestPermissions(this, getString(R.string.record_perssion), 0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			
		}

		if (v == play_song_btn) {
			// The song buttons all go through playSong. Play and stop send only a status.
			// cir_song_btn sends play with type "1", and random_song_btn sends play with type "2".
			CustomProgress.openprogress(mContext, "");
			playSong("play", "", "", "");
		}

		if (v == stop_song_btn) {
			CustomProgress.openprogress(mContext, "");
			playSong("stop", "", "", "");
		}

		if (v == cir_song_btn) {
			CustomProgress.openprogress(mContext, "");
			playSong("play", "", "1", "");
		}

		if (v == random_song_btn) {
			CustomProgress.openprogress(mContext, "");
			playSong("play", "", "2", "");
		}

		if (v == song_time_btn) {
			// The timer popup drops below the control bar at the button's x position, lifted 10 px
			// like the quality popup.
			if (songTimePopupWindow.isShowing()) {
				songTimePopupWindow.dismiss();
			} else {
				View parent = findViewById(R.id.controlView_LL);
				songTimePopupWindow.showAsDropDown(parent, (int) song_time_btn.getX(), -10);
			}
		}

		if (v == song_list_btn) {
			if (songListWindow.isShowing()) {
				songListWindow.dismiss();
			} else {
				songListWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		}

		if (v == tv15) {
			songTimePopupWindow.dismiss();
			// The chosen option's text becomes the times value, and the label shows it with "min"
			// appended.
			String time = tv15.getText().toString();
			song_time_tv.setText(time + "min");
			CustomProgress.openprogress(mContext, "");
			playSong("", "", "", time);
		}

		if (v == tv30) {
			songTimePopupWindow.dismiss();
			String time = tv30.getText().toString();
			song_time_tv.setText(time + "min");
			CustomProgress.openprogress(mContext, "");
			playSong("", "", "", time);
		}

		if (v == tv60) {
			songTimePopupWindow.dismiss();
			String time = tv60.getText().toString();
			song_time_tv.setText(time + "min");
			CustomProgress.openprogress(mContext, "");
			playSong("", "", "", time);
		}
		
		if (v == songImg_1 || v == songImg_2 || v == songImg_3 || v == songImg_4) {
			// Tapping a pane's song icon shows or hides the song menu.
			if (play_song_meun_ll.getVisibility() == View.GONE) {
				play_song_meun_ll.setVisibility(View.VISIBLE);
			} else {
				play_song_meun_ll.setVisibility(View.GONE);
			}
			
		}
		
	}

	// 控制歌曲
	private void playSong(String status, String sid, String type, String times) {

		// Posts a song command for this screen's device. Here the sid parameter is the song id and
		// is sent as eid, while the device id comes from the sid field. Arguments a command does
		// not set are sent as empty strings; for example, a timer change sends only times.
		String token = SpUtil.getShareData("token");
		String uid = UserInfoBean.getInstance().getPhoneNumber();
		String mac = UserInfoBean.getInstance().getMacAddress();
		String umac = UserInfoBean.getInstance().getUMac();
		String pcode = ConfigInfo.pcode;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pcode", pcode); // 渠道号
		params.put("sid", this.sid);
		params.put("uid", uid);
		params.put("mac", mac);
		params.put("umac", umac);
		params.put("status", status);
		params.put("type", type);
		params.put("times", times);
		params.put("eid", sid);
		
		params.put("token", token);
		
		ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG, params, HttpConstants.Paths.playSong, this);
	}
	
	private void checkVideoWallView() {
		
		// Toggles wall mode, using the switch's Boolean tag as the current state. Leaving wall
		// mode resets the panorama mode to fish eye and stops the streams of the other three
		// panes; entering it highlights the current pane. Both paths then fill the other panes (in
		// wall mode only), redo layout and sizes, and run onConfigurationChanged to queue the
		// popup re-layout.
		if ((Boolean) videoWallSwitch_ll_v.getTag()) {
			
			mode_img.setImageResource(R.mipmap.camera_360_fish_eye);
			mode_LL_V.setTag(0);
			
			ConfigInfo.isVideoWall = false;
			videoWallSwitch_ll_v.setTag(false);
			
			videoWallImg_V.setImageResource(R.mipmap.video_wall);
			isVideoWall = false;
	
			if (currentVideoIndex == 1) {
				if (videoWallBean_2.getControlUDPSocket() != null) {
					videoWallBean_2.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_3.getControlUDPSocket() != null) {
					videoWallBean_3.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_4.getControlUDPSocket() != null) {
					videoWallBean_4.getControlUDPSocket().stop_udp();
				}
	
			} else if (currentVideoIndex == 2) {
				if (videoWallBean_1.getControlUDPSocket() != null) {
					videoWallBean_1.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_3.getControlUDPSocket() != null) {
					videoWallBean_3.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_4.getControlUDPSocket() != null) {
					videoWallBean_4.getControlUDPSocket().stop_udp();
				}
	
			} else if (currentVideoIndex == 3) {
				if (videoWallBean_1.getControlUDPSocket() != null) {
					videoWallBean_1.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_2.getControlUDPSocket() != null) {
					videoWallBean_2.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_4.getControlUDPSocket() != null) {
					videoWallBean_4.getControlUDPSocket().stop_udp();
				}
	
			} else if (currentVideoIndex == 4) {
				if (videoWallBean_1.getControlUDPSocket() != null) {
					videoWallBean_1.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_2.getControlUDPSocket() != null) {
					videoWallBean_2.getControlUDPSocket().stop_udp();
				}
	
				if (videoWallBean_3.getControlUDPSocket() != null) {
					videoWallBean_3.getControlUDPSocket().stop_udp();
				}
			}
			
		} else {
			
			ConfigInfo.isVideoWall = true;
			videoWallSwitch_ll_v.setTag(true);
			
			videoWallImg_V.setImageResource(R.mipmap.video_one);
			isVideoWall = true;
			
			if (currentVideoIndex == 1) {
				cgyView_1.setBackgroundResource(R.drawable.selector_video_wall);
			} else if (currentVideoIndex == 2) {
				cgyView_2.setBackgroundResource(R.drawable.selector_video_wall);
			} else if (currentVideoIndex == 3) {
				cgyView_3.setBackgroundResource(R.drawable.selector_video_wall);
			} else if (currentVideoIndex == 4) {
				cgyView_4.setBackgroundResource(R.drawable.selector_video_wall);
			}
		}
		
		getVideoRequestOther(deviceInfoBeansAll);
		
		switchVideoWallWindows();
		
		setPreviewImageLayoutParams();
		
		onConfigurationChanged(getResources().getConfiguration());
	}
	
	/**
	 * 录像操作
	 */
	private void recordVideo() {
		// 检查是否有SD卡
		String type = Environment.getExternalStorageState();
		// Starts or stops recording on the selected pane. External storage must be mounted, or the
		// no-SD toast follows after 100 ms.
		if (!type.equals(Environment.MEDIA_MOUNTED)) {
			handler.removeMessages(SHOTFAIL);
			handler.sendEmptyMessageDelayed(SHOTFAIL, 100);
			cancelDelayHide();
			hideControllerDelay();
			return;
		}
		if (videoWallBean_temp.isRecordingVideo) {
			recordVideo_VB_H.setImageResource(R.drawable.selector_record_landscape_btn);
			recordVideo_VB_V.setImageResource(R.drawable.selector_record_btn);
			recordTimeWindow.dismiss();

			// Both record buttons are disabled while the file is closed and enabled again
			// afterwards.
			recordVideo_VB_V.setEnabled(false);
			recordVideo_VB_H.setEnabled(false);
			/* 停止录像 */
			closeMp4File();
			recordVideo_VB_V.setEnabled(true);
			recordVideo_VB_H.setEnabled(true);
		} else {

			// 检查是否有50MB内存
			if ((int) StorageUtil.convert(StorageUtil.getAvailableExternalMemorySize(), 1048576F) < 50) {
				// Recording is refused with a toast and a log line when the free external space,
				// passed through StorageUtil.convert with 1048576 and truncated to an int, is
				// below 50.
				showCustomToast(R.string.video_record_memory_low, R.mipmap.error);
				Log.e(TAG, "手机存储不足50MB，不能录制视频");
				return;
			}
			
			// 录像时打开声音
			if (!audioState && !d_type.startsWith("z")) {

				// Recording turns device audio on unless the device type starts with "z".
				canSendAudio = false;

				handler.removeMessages(TALK_START);
				audioState = true;
				if (controlUDPSocket != null) {
					new Thread(new Runnable() {
						public void run() {

							controlUDPSocket.changeAudio("running");
						}
					}).start();
				}

				voiceImg_H.setImageResource(R.drawable.selector_voice_on_btn_landscape);
				voiceImg_V.setImageResource(R.drawable.selector_voice_on_btn);

			}

			recordVideo_VB_H.setImageResource(R.drawable.selector_record_stop_btn);
			recordVideo_VB_V.setImageResource(R.drawable.selector_record_stop_btn);

			// The recording flag is set before the file is created. The idle handler and message
			// -3 read it to restore or stop the timer window.
			videoWallBean_temp.isRecordingVideo = true;
			createMp4File();
			View parent = findViewById(R.id.title_root);
			int x = screenWidth / 2;

			int y = 0;

			// The timer window goes one title_root height down in landscape and one and a half in
			// portrait.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				y = parent.getHeight();
			} else {
				y = parent.getHeight() / 2 + parent.getHeight();
			}

			recordTimeWindow.showAtLocation(parent, Gravity.TOP, 0, y);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// isPermissions is cleared for every result. A refused first permission for which Android
		// no longer offers a rationale is treated as permanent; a dialog then explains why storage
		// or microphone access is needed and can open settings. A result of 0 means granted. Every
		// other outcome is passed to EasyPermissions.
		isPermissions = false;
		// 权限被永久拒绝时引导用户去设置页授权
		if (grantResults.length > 0 && permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && grantResults[0] != 0) {
			String tip = "";
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
				tip = getString(R.string.screen_perssion_tip);
			} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
				tip = getString(R.string.record_perssion_tip);
			} else {
				
			}
			new AlertDialog.Builder(this)
			.setMessage(tip)
	        .setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Opens this app's details page in system settings, where the permission can
	                // be granted.
	                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
	                intent.setData(uri);
	                startActivity(intent);
	                
	            }
	        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	    
	            }
	        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	
	            }
	        }).show();
		} else {
			// EasyPermissions handles the request result.
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	private void showRecordPopupWindow() {
		View parent = findViewById(R.id.cgyLayoutView_1);
		// Centres the record timer horizontally and places it level with pane 1's top. For
		// example, x is 440 for a 1080 px screen and a 200 px wide timer. Both orientations use
		// the same position.
		int x = screenWidth / 2 - recordTimeView.getWidth() / 2;

		int y = -parent.getHeight();

		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			recordTimeWindow.showAsDropDown(parent, x, y);
		} else {
			recordTimeWindow.showAsDropDown(parent, x, y);
		}
	}
	
	private void screenToSwitch() {
		// Switches between portrait and landscape based on the requested orientation, restoring or
		// hiding the title, the control bar and the status bar tint. It posts message 63 after 500
		// ms, so setTipViewLayout runs with 1 for portrait or 0 for landscape. Any other requested
		// orientation only logs an error.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.i(TAG, "如果是横屏就设置成竖屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			Message msg = Message.obtain();
			msg.arg1 = 1;
			msg.what = 63;
			handler.sendMessageDelayed(msg, 500);
			
			titleView.setVisibility(View.VISIBLE);
			findViewById(R.id.controlView_LL).setVisibility(View.VISIBLE);
		
			fullScreenChange(true);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintResource(R.color.white);
			
		} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			Log.i(TAG, "如果是竖屏就设置成横屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = 63;
			handler.sendMessageDelayed(msg, 500);

			if (titleView != null) {
				titleView.setVisibility(View.GONE);
			}
			findViewById(R.id.controlView_LL).setVisibility(View.GONE);
			
			fullScreenChange(false);
			mTintManager.setStatusBarTintEnabled(false);
		} else {
			Log.e(TAG, "出错了！！！！！！！！！！！！！！！！！");
		}
	}
	
	@Override
	public void onPatternStart() {
		
	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Checks a finished pattern: its string form is hashed with HMAC-SHA1 under a constant key
		// and compared with lockPsd. A match restores five attempts for this sid and opens the
		// player the same way onCreate does.
		String password = lockPsd;
		String pwd = SHA1Util.hex_hmac_sha1("LOCK_KEY_PLACEHOLDER", LockPatternView.patternToString(pattern));

		if (pwd.equals(password)) {
			UserInfoBean.getInstance().getLockErrorCountMap().put(sid, 5);
	
			initVideoView();
			getVideoRequest();
			if (isMoveAlarmSet) {
				screenToSwitch();
			}
		} else {
			// A miss marks the pattern wrong and stores the lowered count for this sid, so closing
			// and reopening the screen does not reset it. When the count reaches 0, for example
			// after five misses from a fresh start, the pattern view gives way to the password
			// login and the back button is hidden.
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		
			lockErrorCount = lockErrorCount - 1;
			tvLockTip.setTextColor(Color.RED);
			tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), lockErrorCount));
		
			Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_x);

			tvLockTip.startAnimation(shakeAnim);
			
			UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
			// 错误次数用完后改用账号密码解锁
			if (lockErrorCount <= 0) {
			
				lockPatternView.setVisibility(View.GONE);
				rlLoginParent.setVisibility(View.VISIBLE);

				btn_login.setVisibility(View.VISIBLE);
				tvLockTip.setText(R.string.lock_error_limit);
				tvLockTip.startAnimation(shakeAnim);
				btnBack.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void scrollBy(int x, int y) {
	
	}
	
	// 请求服务器清除设备锁
	 Runnable clearDevLockSendable = new Runnable() {
			// Asks the server to clear the device lock; the password login starts it on its own
			// thread. OK becomes CLEAR_LOCK_OK, any other code CLEAR_LOCK_ERROR, and a failed
			// request -1, which shows the network error toast. A test parameter is added when
			// ConfigInfo.getInfoName returns "solrinor_Network".
			public void run() {
				String sid = UserInfoBean.getInstance().getDevSid();
				String uid = UserInfoBean.getInstance().getUserID();
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = UserInfoBean.getInstance().getToken();

				Map<String, String> params = new HashMap<String, String>();
	            if(ConfigInfo.getInfoName(mContext).equals("solrinor_Network")){	
	            	params.put("test", "android");
	            }
				params.put("sid", sid);
				params.put("uid", uid);
				params.put("mac", mac);
				params.put("token", token);
				
				ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG, params, HttpConstants.Paths.clearLock, new RequestListener() {						
					@Override
					public void requestSuccess(String url, String str, String code, Object tag) {
						if (code.trim().equalsIgnoreCase("OK")) {
							handler.sendEmptyMessage(R.id.CLEAR_LOCK_OK);

						} else {
							handler.sendEmptyMessage(R.id.CLEAR_LOCK_ERROR);
						}
					}
					
					@Override
					public void requestFail(String url, String str, int code, String msg) {
						handler.sendEmptyMessage(-1);
					}
				});
			}
	};

	private Handler handler = new Handler() {
		// Runs on the UI thread that created it and closes the progress dialog before handling
		// each message, so any message, even an auto-hide, ends a running progress display.
		public void handleMessage(android.os.Message msg) {
			CustomProgress.closeprogress();
					
			switch (msg.what) {
			case -1:
				Toast.makeText(mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
				break;

			case HIDE_CONTROLER:
				hideController();
				break;

			case HIDE_SHOT:
				showControllerPopWindow();
				break;

			case TALK_START:
		
				// TALK_START fires 100 ms after the press. The icons switch to speaking, device
				// sound shows as off, and canSendAudio is set before lock_ob is notified, so the
				// woken recording thread finds it set.
				pushTalkMicImg_V.setImageResource(R.mipmap.vp_portrait_talk_selected);
				pushTalkMicImg_H.setImageResource(R.mipmap.vp_landscape_talk_selected);
				
				voiceImg_H.setImageResource(R.drawable.selector_voice_off_btn_landscape);
				voiceImg_V.setImageResource(R.drawable.selector_voice_off_btn);
				
					showCustomToast(R.string.media_live_can_speak, R.mipmap.talk,true);
					canSendAudio = true;
					synchronized (lock_ob) {
						lock_ob.notify();// 唤醒录音线程
					}
				
				break;

			case SHOTSUCC:
				screenshotImg_H.setEnabled(true);
				screenshotImg_V.setEnabled(true);
				showCustomToast(R.string.media_live_screenshot_succeed, R.mipmap.success);
								
				EventBus.getDefault().post(new EventCenter<Integer>(0));		
				break;

			case SHOTFAIL:
				showCustomToast(R.string.media_live_no_sd_card, R.mipmap.error);
				break;

			case 15:
				showCustomToast(R.string.media_live_internet_not_stable, R.mipmap.info);
				break;

			case 18:
				// Message 18 ends a talk and turns device audio back on, the same as the voice-on
				// path of onClick.
				isOnLongClick = false;
				canSendAudio = false;
				handler.removeMessages(TALK_START);
				showCustomToast(R.string.media_live_open_voice, R.mipmap.listen);
				audioState = true;
				if (controlUDPSocket != null) {
					new Thread(new Runnable() {
						public void run() {
							controlUDPSocket.changeAudio("running");
						}
					}).start();
				}
				cancelDelayHide();
				hideControllerDelay();
				break;

			case 19:
				voice_rcd_hint_alert.setVisibility(View.GONE);
				break;

			case 63:
				setTipViewLayout(msg.arg1);
				break;

			// 停止摇杆方向指令定时器
			case 99:
				// The timer and its task are both cancelled and cleared, so the next drag creates
				// a new timer with the period current at that time.
				if (directionTimer != null) {
					directionTimer.cancel();
					directionTimer = null;
				}
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				break;

			case 100:
				resetView(msg.obj.toString());
				break;

			case 101:
				isSwitchover = true;
				isManualTimeOut = false;
				break;

			case R.id.Device_Not_Available:
				isOffLine = true;
				break;
			case R.id.VIDEOBITRATE_OK:
				// The pending quality change is over. The menus unlock, and arg1 (1 high, 2
				// standard, 3 smooth) sets both labels to the requested quality.
				isBitRateEnable = true;
				int which = msg.arg1;
				if (which == 1) {
					bitRateTv_H.setText(R.string.hd);
					bitRateTv_V.setText(R.string.hd);
				} else if (which == 2) {
					bitRateTv_H.setText(R.string.sd);
					bitRateTv_V.setText(R.string.sd);
				} else if (which == 3) {
					bitRateTv_H.setText(R.string.smooth);
					bitRateTv_V.setText(R.string.smooth);
				}
				bitRateTv_H.setEnabled(true);
				bitRateTv_V.setEnabled(true);

				break;
				
			case R.id.CLEAR_LOCK_OK:
				// 返回正确后 成功解锁
				lockErrorCount =  5;
				UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);

				UserInfoBean.getInstance().getDeviceInfoBeanList().get(n_position).setLock("-1");
				if (loginErrorCount > 0) {
					initVideoView();
					getVideoRequest();
					if (isMoveAlarmSet) {
						screenToSwitch();
					}
					showCustomToast(R.string.lock_cleared, R.mipmap.info);
				} else {
					logOut();
				}
				break;
			case R.id.CLEAR_LOCK_ERROR:
				Toast.makeText(mContext, R.string.lock_clear_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
				}
			};
	     };
	     
		/**
		 * Saves the account list with the current user moved to the front and its password
		 * blanked, sets isExitLogin, and leaves through exitActivity.
		 */
		public void logOut() {
			userInfos = getUserInfo();
			saveUserInfo();
			isExitLogin = true;
			exitActivity();
		}

	     // 取得账号信息
			private List<UserAccountInfoBean> getUserInfo() {
				// Reads both stored account lists: the plain SpUtil value and the AES-encrypted
				// value in the private preferences file of the same name, which is decrypted with
				// a constant key. A value that fails to decrypt counts as empty.
				String infoList = SpUtil.getShareData(PREF_USERINFO);
				
				String infoList1 = getSharedPreferences(PREF_USERINFO,
						Context.MODE_PRIVATE).getString(PREF_USERINFO, "").trim();
				
				if (!"".equals(infoList1)) {
					try {
						infoList1 = AESEncryptor.decrypt("LOCK_KEY_PLACEHOLDER",
								infoList1);
					} catch (Exception e) {
						e.printStackTrace();
						infoList1 = "";
					}
				}

				// 合并新旧两处保存的账号信息
				if (infoList != null && infoList1 != null && !infoList1.equals("")) {
					// The two lists are joined with a comma, which is also what marks several
					// accounts, so one account in each store becomes a two-account list.
					if (!infoList.equals("")) {
						infoList += "," + infoList1;
					} else {
						infoList = infoList1;
					}
				}

				List<UserAccountInfoBean> users = new ArrayList<UserAccountInfoBean>();
				if (infoList != null && !infoList.equals("")) {
					// 说明有多个账号
					if (infoList.contains(",")) {
						// Each account splits into name, password and remember flag; a name
						// already collected is skipped.
						UserAccountInfoBean bean;
						for (String str : UserAccountInfoBean.splitAccounts(infoList)) {
							bean = new UserAccountInfoBean();
							String[] arr = UserAccountInfoBean.splitAccount(str);

							bean.setName(arr[0]);
							bean.setPwd(arr[1]);
							bean.setRemember(Boolean.parseBoolean(arr[2]));
							if (!usernames.contains(bean.getName())) {
								usernames.add(arr[0]);
								users.add(bean);
							}

						}
					}
					// 只有一个账号
					else if (infoList.contains("/")) {
						// Without a comma but with a "/", the value is a single account in the
						// same format.
						UserAccountInfoBean bean = new UserAccountInfoBean();
						
						String[] arr = UserAccountInfoBean.splitAccount(infoList);

						bean.setName(arr[0]);
						bean.setPwd(arr[1]);
						bean.setRemember(Boolean.parseBoolean(arr[2]));
						if (!usernames.contains(bean.getName())) {
							usernames.add(arr[0]);
							users.add(bean);
						}

					}
				}

				return users;
			}
			
			// 保存账号信息到Preference文件中
			private void saveUserInfo() {
				// Writes the accounts back in the name/password/remember format, separated by
				// commas. For example, u1 with an empty password and u2 with password x remembered
				// become "u1//false,u2/x/true". Only the SpUtil entry is written.
				checkUser();

				String infoStr = "";
				for (UserAccountInfoBean user : userInfos) {
					String row = user.getName() + "/" + user.getPwd();
					if (user.isRemember()) {
						row += "/true";
					} else {
						row += "/false";
					}
					if (infoStr == "") {
						infoStr = row;
					} else {
						infoStr += "," + row;
					}
				}

				SpUtil.putShareData(PREF_USERINFO, infoStr);
			}
			
			// 检查并且将当前用户移至列表的第一位置
			private void checkUser() {
				// Moves the signed-in user to the front of userInfos with an empty password and
				// remember off, after removing the first existing entry with that name. For a list
				// u2, u1 and signed-in user u1, the result is u1 (blank password), u2.
				int index = -1;

				String userid = UserInfoBean.getInstance().getUserID();
				userid = userid.trim();
				
				String userpwd = "";
				for (int i = 0; i < userInfos.size(); ++i) {
					if (userInfos.get(i).getName().equals(userid)) {
						userpwd = userInfos.get(i).getPwd();
						index = i;
						break;
					}
				}

		
				if (index >= 0) {
					Log.i(TAG, "移除" + index);
					userInfos.remove(index);
				}

				UserAccountInfoBean bean = new UserAccountInfoBean();
				bean.setName(userid);
				bean.setPwd("");
				bean.setRemember(false);
				userInfos.add(0, bean);
			}
			
		/**
		 * Disables the media buttons as setAllViewEnabled does, but checks each field for null
		 * first, so it can run before initData has bound them. It leaves the icons, the shake and
		 * mode toggles and the song buttons as they are.
		 */
		private void setDisableView() {

			if (voiceSwitch_LL_V != null) {
				voiceSwitch_LL_V.setEnabled(false);
			}

			if (bitRate_LL_V != null) {
				bitRate_LL_V.setEnabled(false);
			}

			if (voiceImg_V != null) {
				voiceImg_V.setEnabled(false);
			}

			if (bitRateTv_V != null) {
				bitRateTv_V.setEnabled(false);
			}

			if (voiceSwitch_LL_H != null) {
				voiceSwitch_LL_H.setEnabled(false);
			}

			if (bitRate_LL_H != null) {
				bitRate_LL_H.setEnabled(false);
			}

			if (voiceImg_H != null) {
				voiceImg_H.setEnabled(false);
			}

			if (bitRateTv_H != null) {
				bitRateTv_H.setEnabled(false);
			}

			if (pushTalkMicImg_H != null) {
				pushTalkMicImg_H.setEnabled(false);
			}

			if (screenshotImg_H != null) {
				screenshotImg_H.setEnabled(false);
			}

			if (recordVideo_VB_H != null) {
				recordVideo_VB_H.setEnabled(false);
			}

			if (pushTalkMicImg_V != null) {
				pushTalkMicImg_V.setEnabled(false);
			}

			if (screenshotImg_V != null) {
				screenshotImg_V.setEnabled(false);
			}

			if (recordVideo_VB_V != null) {
				recordVideo_VB_V.setEnabled(false);
			}
		}
		

		private void resetView(String name) {
			// Handles message 100. It runs exitApp and stopGetDeviceVideoThread, clears the
			// bitrate statistics, and shows the new device name with its saved snapshot or the
			// default video icon. It then sets progress to 0 and posts MEDIA_CONNECT_YW to the
			// base handler.
			exitApp();
			stopGetDeviceVideoThread();
			kbpsStatistics.clear();
			if (txtTime != null) {
				txtTime.setVisibility(View.GONE);
			}
			try {
				MyTool.context = mContext;
				int width = MyTool.getWidth();
				int height = MyTool.getHight();
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, 9 * width / 16);
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				if (previewImg != null) {
					previewImg.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			title_center_txt.setText(name);
			txtSid.setText(name);
			// 加载预览图
			String filePath = ConfigInfo.IMGPATH + sid + ".jpg";

			Bitmap previewBitmap = null;
			try {
				previewBitmap = BitmapFactory.decodeFile(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (previewBitmap != null) {
				previewImg.setImageBitmap(previewBitmap);
			} else {
				previewImg.setImageResource(R.mipmap.video_icon);
			}
			progress = 0;
			getHandler().sendEmptyMessage(R.id.MEDIA_CONNECT_YW);
		}
		
		/**
		 * Returns true in every case, so callers use the 90 px offset for the right panel.
		 */
		private boolean isNavigationBarShow(){		
				return true;
	        
		}

		@Override
		public void onPermissionsGranted(int requestCode, List<String> list) {
			// Some permissions have been granted
		}

		@Override
		public void onPermissionsDenied(int requestCode, List<String> list) {
			// Some permissions have been denied
		}
}
