/*
 * Plays back recorded video from one device, identified by the sid extra, and can first require a
 * pattern unlock with an account-password fallback. onCreate either shows the lock screen or calls
 * initVideoView, which inflates the player, builds the control popups and calls initData; that
 * queues a media connection on the inherited handler. Playback events reach MyHandleMessage:
 * BACKVIDEO_TIME sets the timeline bounds, play_time advances the clock one second per tick until
 * it equals endTime, and Start_Render_Vedio enables the controls. Dragging a ScalePanel or
 * pressing a skip button turns the chosen time into seconds after initTime and sends it to
 * controlUDPSocket on a worker thread. The local handler auto-hides controls, reports lock-clear
 * results and reflows tips after rotation.
 */
package com.solrinor.activity.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.activity.R;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants.Paths;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.mediaVideo.MyMatrixState;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.CheckNatType;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Headers;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyTool;
import com.solrinor.utils.NetChannelUtils;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.StorageUtil;
import com.solrinor.widgets.LockPatternView;
import com.solrinor.widgets.LockPatternView.DisplayMode;
import com.solrinor.widgets.LockPatternView.OnPatternListener;
import com.solrinor.widgets.ScalePanel;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 播放历史录像
 */
@SuppressWarnings("ALL")
@SuppressLint("HandlerLeak")
public class PlayBackVideoActivity extends MediaActivity implements OnClickListener,OnPatternListener, ScalePanel.OnValueChangeListener, EasyPermissions.PermissionCallbacks {

	public static final int REQUEST_DOWN_FINISH = 66;
	public static final int REQUEST_DOWN_PROGRESS = 65;

	public static Activity activity;
	/**
	 * Timeline bounds, both set in the BACKVIDEO_TIME case; the skip buttons clamp against them
	 * and the play_time tick ends playback when the clock equals endTime.
	 */
	private Calendar startTimeCalendar;
	private Calendar endTime;

	/**
	 * Filled by playBackTime from a compact yyyyMMddHHmmss string and advanced by current(); being
	 * static, they are shared by every instance of this activity.
	 */
	private static int year;
	private static int mounth;
	private static int day;
	private static int hours;
	private static int min;
	private static int sec;

	private View controlBottomView = null; // 控制栏布局
	private View controlTopView = null; // 控制栏布局
	private View controlRightView = null;
	private PopupWindow controlRightPopupWindow = null;

	private TextView playedTextView = null; // 已回放时间
	private TextView durationTextView = null; // 回放总时长
	private static final String TAG = PlayBackVideoActivity.class
			.getSimpleName();
	public static boolean isPlay = false;

	/**
	 * Static counter that only current() increments.
	 */
	private static int seekPosition = 0; // 用于标识当前进度
	/**
	 * Flipped by the play button; while it is true play_time ticks are ignored and
	 * onValueChangeEnd sends no seek.
	 */
	private boolean isPaused = false; // 当前是否处于暂停状态

	private Context context;
	private View parent;
	private View titleView;
	private View title_left_ll;
	private View title_right_ll;
	private ImageView title_left_img;
	private ImageView title_right_img;
	private TextView title_center_txt;
	private View back_btn_H;
	private ImageView fullImg_H;
	private TextView time_vb_tv_V;
	private TextView time_vb_tv_H;
	private ScalePanel scalePanel_V;
	private ScalePanel scalePanel_H;
	private ImageView recordVideo_VB_V;
	private ImageView recordVideo_VB_H;
	private ImageView screenshotImg_VB_H;
	private MediaPlayer mediaPlayer01;
	private Headers header = null;
	private ImageView playImg_V;
	private RelativeLayout cgySurfaceView;
	private ImageView voiceImg_V;
	private boolean isfromUser = false;
	/**
	 * Compact yyyyMMddHHmmss start of the recording, copied in the BACKVIDEO_TIME case; every seek
	 * offset is measured in seconds from this instant.
	 */
	private String initTime = "";
	private View btnBack;
    private LockPatternView lockPatternView;
	private RelativeLayout rlLoginParent;

	private EditText edtUserName;
	private EditText edtUserPass;
	private Button btn_login;
    /**
     * Passed to screenShot.shoot so the saved capture is tagged with the current network channel.
     */
    private int netChannel;
	private String sid;
	private String devName = null;
	/**
	 * Remaining pattern attempts for this sid; it defaults to 5 and is mirrored in the per-sid
	 * map. At 0 the password form replaces the pattern and onBackPressed refuses to leave.
	 */
	private int lockErrorCount = 0;
	/**
	 * Remaining password attempts on the fallback form; reaching 0 logs the account out.
	 */
	private int loginErrorCount = 3;
	/**
	 * 设备密码
	 */
	private String lockPsd;
	/**
	 * 设备报警标识
	 */
	private String alarm;
	/**
	 * Index of this device in UserInfoBean's device list, first taken from the extras and
	 * recomputed when the lock is cleared.
	 */
	private int n_position = 0;
	private ImageView retreatquickly_VB_V, fastforward_vb_img_V;
	private View controlBottomVView = null; // 控制栏布局
	private PopupWindow controlerBottomV = null; // 弹窗容器
	/**
	 * True while device audio is running; the voice button flips it and sends the matching
	 * changeAudio command.
	 */
	private boolean audioState = true;
	private ImageView screenshotImg_VB_V;
	/**
	 * Used as the SharedPreferences file name, as the key inside that file and as the SpUtil key.
	 */
	private static final String PREF_USERINFO = "userName_userpass";
	private TextView tvLockTip;

	/**
	 * Main-thread handler for this screen's own messages; the inherited handler from getHandler()
	 * carries the media events instead.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the wait dialog opened before the clear-lock request
			// closes whatever the reply is.
			CustomProgress.closeprogress();
			switch (msg.what) {
				case -1:
					Toast.makeText(mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
					break;
				case 19:
					voice_rcd_hint_alert.setVisibility(View.GONE);
					break;
				case 63: // 屏幕旋转后调整提示布局
					setTipViewLayout(msg.arg1);
					break;
				case R.id.CLEAR_LOCK_ERROR:
					Toast.makeText(mContext, R.string.lock_clear_failed, Toast.LENGTH_SHORT).show();
					break;
				case R.id.CLEAR_LOCK_OK: {
					// A cleared lock restores the full five pattern attempts and stores them for
					// this sid, so the next opening starts fresh.
					lockErrorCount = 5;
					UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
					// A correct password reopens the player; with no password attempts left the
					// account is logged out instead.
					if (loginErrorCount > 0) {
						initVideoView();
						showCustomToast(R.string.lock_cleared, R.mipmap.info);
					} else {
						logOut();
					}
					// Finds the sid's index, for example 1 for sid B in a list A, B, C; if no
					// entry matches, n_position keeps its earlier value.
					List<DeviceInfoBean> deviceInfoBeanList = UserInfoBean.getInstance().getDeviceInfoBeanList();
					for (int i = 0; i < deviceInfoBeanList.size(); i++) {
						if (deviceInfoBeanList.get(i).getSid().equals(sid)) {
							n_position = i;
							break;
						}
					}
					// Marks the device as unlocked in the shared list so other screens see the
					// cleared lock.
					UserInfoBean.getInstance().getDeviceInfoBeanList().get(n_position).setLock("-1");
					break;
				}
				// showControllerPopWindow toggles, so this timed message closes whichever controls
				// are open; hideControllerDelay schedules it.
				case R.id.HIDE_CONTROLWINDOW:
					showControllerPopWindow();
					break;
				// Posted 100 ms after the capture thread starts, not when it ends; it re-enables
				// both screenshot buttons and posts an EventCenter with code 0 to EventBus
				// subscribers.
				case R.id.SCREENSHOT_SUCCESS:
					screenshotImg_VB_V.setEnabled(true);
					screenshotImg_VB_H.setEnabled(true);
					showCustomToast(R.string.media_live_screenshot_succeed, R.mipmap.success);
					EventBus.getDefault().post(new EventCenter<>(0));
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTintManager.setStatusBarTintEnabled(true);
  		mTintManager.setStatusBarTintResource(R.color.white);
		setStatusBarDarkMode(true,this);
		fullScreenChange(true);
		// The extras must be present; bundle is dereferenced without a check.
		Bundle bundle = getIntent().getExtras();
		ConfigInfo.VIDEO_TYPE = 1;
		position = bundle.getInt("position");
        n_position = position;
		lock	 = bundle.getString("lock");
		lockPsd	 = bundle.getString("lockPsd");
		alarm	 = bundle.getString("alarm");
		sid		 = bundle.getString("sid");
		alarm	 = bundle.getString("alarm");
		// The inherited SID is what getVideoRequest puts into the video bean.
		SID		 = sid;
		UserInfoBean.getInstance().setDevSid(sid);
		devName = bundle.getString("name");
		isMoveAlarmSet = false;
		context = this;

		// Unboxing a missing map entry throws, so a sid with no stored count falls back to 5
		// attempts.
		try{
			lockErrorCount = UserInfoBean.getInstance().getLockErrorCountMap().get(sid);
		}catch (Exception e){
			lockErrorCount = 5;
		}

		// The alarm extra selects video status "2"; the BACKVIDEO_TIME case then may start the
		// timeline 10 s earlier.
		if(alarm != null){
			UserInfoBean.getInstance().setVideoStatus("2");
			isAlarm = true;
		}else{
			UserInfoBean.getInstance().setVideoStatus("1");
		}
		// Only the exact value "1" locks the device; any other value or null opens the player
		// directly.
		if(lock != null && lock.equals("1")){
			initLockView();
		}else {
			initVideoView();
		}
	}

	/**
	 * Shared by the direct path and the unlock path, so it rebuilds the whole player each time;
	 * viewStatus 1 marks the player view and 0 marks the lock view.
	 */
	private void initVideoView() {
		viewStatus = 1;
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)){
			setContentView(R.layout.activity_play_video_new);
		}
		else {
			setContentView(R.layout.activity_play_video);
		}
		View view = findViewById(R.id.title_layout);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(view.getLayoutParams());
		//控制控件（标题）占领状态栏
		if(Build.VERSION.SDK_INT<19){
			layoutParams.setMargins(0,0,0,0);
		}else{
			layoutParams.setMargins(0,getStatusBarHeight(),0,0);
		}
		view.setLayoutParams(layoutParams);
		netChannel = NetChannelUtils.getNetChannel(context);
		// The alarm extra selects type 2 and plain playback type 1, and initData stores this type
		// as the video status.
		if (alarm != null)
			initData(2);
		else
			initData(1);
		((TextView)controlTopView.findViewById(R.id.txtSid)).setText(devName);
	}
    
	/**
	 * Shows the pattern pad; onPatternDetected receives each finished pattern, and the hidden
	 * password form is wired up in advance.
	 */
	private void initLockView() {
		viewStatus = 0;
		setContentView(R.layout.activity_lock);
		View view = findViewById(R.id.title);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(view.getLayoutParams());
		((TextView)findViewById(R.id.tvTitle)).setText(devName);
		//控制控件（标题）占领状态栏
		if(Build.VERSION.SDK_INT<19){
			layoutParams.setMargins(0,0,0,0);
		}else{
			layoutParams.setMargins(0,getStatusBarHeight(),0,0);
		}
		view.setLayoutParams(layoutParams);

		btnBack = findViewById(R.id.imgbtnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvLockTip = (TextView) findViewById(R.id.tvLockTip);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		initLoginView();
	}
	
	/**
	 * Sizes the password form as screen fractions; on a 1080x1920 display the box is 940x391 at
	 * margins 78,586 and each field is 675x193 with a 114 px left inset.
	 */
	private void initLoginView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(screenWidth * 0.8708), (int)(screenHeight* 0.2037));
		lp.setMargins((int)(screenWidth * 0.073), (int)(screenHeight * 0.3055), 0, 0);
		rlLoginParent = (RelativeLayout) findViewById(R.id.login_div);
		rlLoginParent.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams userNameParams = new RelativeLayout.LayoutParams((int)(screenWidth * 0.625), (int)(screenHeight* 0.1007));
		userNameParams.leftMargin = (int) (screenWidth * 0.106);
		edtUserName = (EditText) findViewById(R.id.userLogin_name_edit);
		edtUserName.setLayoutParams(userNameParams);
		edtUserName.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams userPassParams = new RelativeLayout.LayoutParams((int)(screenWidth*0.625), (int)(screenHeight* 0.1007));
		userPassParams.leftMargin = (int) (screenWidth * 0.106);
		userPassParams.topMargin = (int) (screenHeight * 0.07);
		edtUserPass = (EditText) findViewById(R.id.userLogin_password_edit);
		edtUserPass.setGravity(Gravity.CENTER_VERTICAL);
		edtUserPass.setLayoutParams(userPassParams);
		
		edtUserName.setCompoundDrawables(null, null, null, null);
		edtUserPass.setCompoundDrawables(null, null, null, null);
		
		edtUserPass.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Clears the password when the touch x is at least three quarters of getRight();
				// for getRight 800 the range is 200, so x of 600 or more clears.
				int rowX = (int)event.getX();
				int rawY = (int)event.getY();
				
				//触摸区域：右侧固定宽为touchRange
				int touchRange = (int) (edtUserPass.getRight() * 0.25);
                if (rowX >= edtUserPass.getRight() - touchRange) {

                	edtUserPass.setText("");
                }
				// Returning false lets the EditText still handle the touch normally.
				return false;
			}
		});

		// Only the signed-in account can unlock, so its name is shown and locked.
		edtUserName.setText(UserInfoBean.getInstance().getUserID());
		edtUserName.setEnabled(false);
		btn_login = (Button)findViewById(R.id.btn_login);
		
		btn_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userPwd = edtUserPass.getText().toString();
				// An empty password is ignored without using up an attempt.
				if(userPwd.equals(""))
					return;
				
				String originPwd = UserInfoBean.getInstance().getUserPass();//原密码
				
				// The stored user password is compared with the MD5 of the typed text.
				if(MD5Util.md5(userPwd).equals(originPwd)){
					CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
					// The clear-lock request runs off the main thread and reports through handler
					// as CLEAR_LOCK_OK, CLEAR_LOCK_ERROR or -1.
					new Thread(clearDevLockSendable).start();
					// lock is set before the server replies.
					lock = "-1";
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					Animation animationShake = AnimationUtils.loadAnimation(mContext, R.anim.shake_x);
					// Starting from 3, two wrong passwords shake the remaining-count tip and the
					// third logs out.
					loginErrorCount--;
					if(loginErrorCount<=0){
						logOut();
					}else{
						tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), loginErrorCount));
						tvLockTip.startAnimation(animationShake);
					}
				}
			}
		});
	}

	/**
	 * Calls super first, then initView before initEvents because the listeners attach to views
	 * found there; getVideoRequest comes last and starts the connection.
	 */
	@Override
	public void initData(int type) {
		super.initData(type);
		cgySurfaceView = (RelativeLayout) findViewById(R.id.cgyLayoutView_1);
		myMatrixState_1 = new MyMatrixState();
		
		UserInfoBean.getInstance().setVideoStatus(type+"");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		header = Headers.getInstance("init");
		initView();
		initEvents();
		getScreenSize();
		addMyIdleHandler();
		String currentWifi = UserInfoBean.getInstance().getCurrentWifiName();
		getInfo();
		getVideoRequest();
	}

	/**
	 * Fills the first wall bean with this screen's views and the sid. videoWallBean_temp is the
	 * bean whose recording flag the other handlers read, and MEDIA_CONNECT_YW starts the
	 * connection on the inherited handler.
	 */
	private void getVideoRequest() {
		videoWallBean_1.setIndex(1);
		videoWallBean_1.setCgyScrollView(cgyView_1);
		videoWallBean_1.setMyMatrixState(myMatrixState_1);
		videoWallBean_1.setProcess_view_layout(process_view_layout_1);
		videoWallBean_1.setPreviewImg(previewImg);
		videoWallBean_1.setProTv(proTv_1);
		videoWallBean_1.setProView(proView_ll_1);
		videoWallBean_1.setPreviewImg(preViewImg_1);
		videoWallBean_1.setSid(SID);
		videoWallBean_1.setIsFullView("0");
		
		videoWallBean_temp = videoWallBean_1;
		getDeviceVideo(videoWallBean_1);
		Message msg = new Message();
		msg.obj = videoWallBean_1;
		msg.what = R.id.MEDIA_CONNECT_YW;
		getHandler().sendMessage(msg);
	}

	/**
	 * Looks up the video containers; a video wall shows four panes at weight sum 2, otherwise one
	 * pane at weight sum 1.
	 */
	private void initView() {
		
		cgyView_1 = (RelativeLayout) findViewById(R.id.cgyLayoutView_1);
		cgyView_1.setBackgroundResource(0);
		View view_ll_1 = findViewById(R.id.video_rl_1);
		View view_ll_2 = findViewById(R.id.video_rl_2);
		View view_ll_3 = findViewById(R.id.video_rl_3);
		View view_ll_4 = findViewById(R.id.video_rl_4);
		process_view_layout_1 = (RelativeLayout) findViewById(R.id.process_view_layout_1);
		proView_ll_1 = findViewById(R.id.proView_ll_1);
		proTv_1 = (TextView) findViewById(R.id.proTv);
		preViewImg_1 = (ImageView) findViewById(R.id.previewImg);
		if(isVideoWall){
			((LinearLayout)findViewById(R.id.video_ll_1)).setWeightSum(2);
			((LinearLayout)findViewById(R.id.video_ll_2)).setWeightSum(2);
			view_ll_1.setVisibility(View.VISIBLE);
			view_ll_2.setVisibility(View.VISIBLE);
			view_ll_3.setVisibility(View.VISIBLE);
			view_ll_4.setVisibility(View.VISIBLE);
		}else{
			((LinearLayout)findViewById(R.id.video_ll_1)).setWeightSum(1);
			((LinearLayout)findViewById(R.id.video_ll_2)).setWeightSum(1);
			view_ll_1.setVisibility(View.VISIBLE);
			view_ll_2.setVisibility(View.GONE);
			view_ll_3.setVisibility(View.GONE);
			view_ll_4.setVisibility(View.GONE);
		}
		previewImg = (ImageView) findViewById(R.id.previewImg);
		previewImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                showControllerPopWindow();
			}
		});

		time_vb_tv_V = (TextView)findViewById(R.id.time_vb_tv);
		scalePanel_V = (ScalePanel)findViewById(R.id.scalePanel_V);
		screenshotImg_VB_V = (ImageView)findViewById(R.id.screenshotImg_VB_V);
		recordVideo_VB_H = (ImageView)findViewById(R.id.recordView_vb_img_V);
		parent = findViewById(R.id.video_chat_root);
		titleView = findViewById(R.id.title_layout);
		title_left_ll = findViewById(R.id.title_left_ll);
		title_right_ll = findViewById(R.id.title_right_ll);
		title_left_img = (ImageView)findViewById(R.id.title_left_img);
		title_right_img = (ImageView)findViewById(R.id.title_right_img);
		title_center_txt = (TextView) findViewById(R.id.title_center_txt);

		playImg_V = (ImageView)findViewById(R.id.playImg_V);

		recordVideo_VB_V = (ImageView)findViewById(R.id.recordView_vb_img_V);

		// Only the "solrinor" channel layout has the skip buttons, so they stay null elsewhere and
		// their onClick branches never match.
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			fastforward_vb_img_V = (ImageView) findViewById(R.id.fastforward_vb_img_V);
			retreatquickly_VB_V = (ImageView) findViewById(R.id.retreatquickly_VB_V);
			fastforward_vb_img_V.setOnClickListener(this);
			retreatquickly_VB_V.setOnClickListener(this);
		}
		findViewById(R.id.controlView_LL).setVisibility(View.GONE);
		title_center_txt.setText(devName);
		title_left_img.setImageResource(R.drawable.selector_title_back_image);
		title_right_img.setImageResource(R.drawable.selector_fullscreen_btn);
		title_left_img.setVisibility(View.VISIBLE);
		title_right_img.setVisibility(View.VISIBLE);
		// Shows the last cached frame for this sid as a preview if the file decodes.
		Bitmap d = BitmapFactory.decodeFile(ConfigInfo.IMGPATH + sid+ ".jpg");
		if(d!=null)
			previewImg.setImageBitmap(d);

		//控制按钮
		controlBottomView = getLayoutInflater().inflate(R.layout.play_back_video_control, null);
		controlTopView = getLayoutInflater().inflate(R.layout.controler_top_vb, null);
		controlRightView= getLayoutInflater().inflate(R.layout.play_back_video_control_right,null);
		//提示语
		recordTimeView = getLayoutInflater().inflate(R.layout.video_record_time, null);

		// 设置容器参数
		controlerBottom = new PopupWindow(controlBottomView);
		controlerTop = new PopupWindow(controlTopView);
		controlRightPopupWindow = new PopupWindow(controlRightView);

		// On the "solrinor" channel a portrait bar popup holds the fullscreen, screenshot, record
		// and voice controls, and title_right_ll is re-pointed into it. initEvents runs
		// afterwards, so its listeners attach to these bar views.
		if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
			controlBottomVView = getLayoutInflater().inflate(R.layout.play_back_video_control_bottom_v, null);
			controlerBottomV = new PopupWindow(controlBottomVView);
			title_right_ll.setVisibility(View.GONE);
			title_right_ll = controlBottomVView.findViewById(R.id.title_right_ll);

			screenshotImg_VB_V = (ImageView)controlBottomVView.findViewById(R.id.screenshotImg_VB_V);
			recordVideo_VB_V = (ImageView) controlBottomVView.findViewById(R.id.recordView_vb_img_V);
			voiceImg_V = (ImageView) controlBottomVView.findViewById(R.id.voiceImg_V);
			voiceImg_V.setOnClickListener(this);
		}

		recordVideo_VB_H = (ImageView) controlRightView.findViewById(R.id.recordVideo_VB_H);
		screenshotImg_VB_H = (ImageView)controlRightView.findViewById(R.id.screenshotImg_VB_H);
		durationTextView = (TextView) controlBottomView.findViewById(R.id.duration);
		playedTextView = (TextView) controlBottomView.findViewById(R.id.has_played);
		scalePanel_H = (ScalePanel) controlBottomView.findViewById(R.id.scalePanel_H);
        back_btn_H = controlTopView.findViewById(R.id.imgBtn_back);
        fullImg_H = (ImageView)controlTopView.findViewById(R.id.fullImg_H);
        time_vb_tv_H = (TextView) controlTopView.findViewById(R.id.time_vb_tv_H);
		((TextView)controlTopView.findViewById(R.id.txtSid)).setText(devName);
		
		setPreviewImageLayoutParams();
		setAllViewEnabled();
	}
	/**
	 * Restores the idle icons and disables every control until Start_Render_Vedio enables them.
	 */
	private void setAllViewEnabled(){

		recordVideo_VB_V.setImageResource(R.drawable.selector_record_btn);
		recordVideo_VB_H.setImageResource(R.drawable.selector_record_btn);
		playImg_V.setImageResource(R.drawable.selector_vp_play_btn);
		screenshotImg_VB_V.setImageResource(R.drawable.selector_screenshot_btn);

		scalePanel_H.setEnabled(false);
		scalePanel_V.setEnabled(false);
		playImg_V.setEnabled(false);
		screenshotImg_VB_V.setEnabled(false);
		recordVideo_VB_V.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);
		screenshotImg_VB_H.setEnabled(false);
	}
	private void initEvents() {
		fullImg_H.setOnClickListener(this);
		title_right_ll.setOnClickListener(this);
		playImg_V.setOnClickListener(this);
		screenshotImg_VB_V.setOnClickListener(this);
		recordVideo_VB_V.setOnClickListener(this);
		recordVideo_VB_H.setOnClickListener(this);
		screenshotImg_VB_H.setOnClickListener(this);
		scalePanel_V.setValueChangeListener(this);
		scalePanel_H.setValueChangeListener(this);
		back_btn_H.setOnClickListener(this);
		title_left_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == screenshotImg_VB_V || v == screenshotImg_VB_H) {
			if (!isPlayStart) {
				return;
			}
			// Without write permission it asks once; onRequestPermissionsResult resets
			// isPermissions.
			String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (EasyPermissions.hasPermissions(this, perms)) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (controlerBottom != null){
						controlerBottom.dismiss();
					}
					if(controlerTop != null){
						controlerTop.dismiss();
					}

					// The frame comes from the decoder's bitmap, not the screen; a null frame
					// shows the failure toast and nothing is saved.
					if (controlUDPSocket.mDrawImage.getBitmap(controlUDPSocket.vedio_width,controlUDPSocket.vedio_height)!= null) {
						// Both screenshot buttons stay disabled until SCREENSHOT_SUCCESS
						// re-enables them, which blocks a second capture during the first.
						screenshotImg_VB_V.setEnabled(false);
						screenshotImg_VB_H.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The frame is fetched again on the worker thread and saved with
								// the user id, the current playback time and a logo.
								Bitmap screenshotResource = controlUDPSocket.mDrawImage.getBitmap(controlUDPSocket.vedio_width,controlUDPSocket.vedio_height);
								String mUserID = UserInfoBean.getInstance().getUserID();

								Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.albums_logo);
								screenShot.shoot(mUserID,mContext, screenshotResource, playVideoInitTime, logo,getContentResolver(),netChannel);

							}
						}).start();
						showControllerPopWindow();
						handler.sendEmptyMessageDelayed(R.id.SCREENSHOT_SUCCESS,100);
					} else {
						Toast.makeText(mContext, R.string.media_live_screenshot_failed, Toast.LENGTH_SHORT).show();
					}
				} else {
					showCustomToast(R.string.media_live_no_sd_card, R.mipmap.error);
				}
			} else {
				//请求权限，参数分别是上下文，提示语，请求码，权限数组
				isPermissions = true;
				EasyPermissions.requestPermissions(this, getString(R.string.screen_perssion), 0, perms);
			}
		}


		if(v == playImg_V){
			if (!isPlayStart) {
				return;
			}
			hideControllerDelay();
			// After the end of the recording the play button only reports BACKVIDEO_END and does
			// not toggle.
			if (isPlayEnd) {
		        getHandler().sendEmptyMessage(R.id.BACKVIDEO_END);
		        return;
			}
			
			if(isPaused){
				startPlayVideo();
			}else{
				pausePlayVideo();
			}
			// isPaused flips only after the start or pause call, so each of those methods still
			// sees the old state.
			isPaused = !isPaused;
		}

		if (v == fullImg_H || v == title_right_ll) {
			screenToSwitch();
		}

		if (v == back_btn_H || v == title_left_ll) {
			onBackPressed();
		}

		if (v == recordVideo_VB_V || v == recordVideo_VB_H) {
			if (!isPlayStart) {
				return;
			}
			String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (EasyPermissions.hasPermissions(this, perms)) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// The same button stops an active recording or starts a new one.
					if (videoWallBean_temp.isRecordingVideo) {
						stopRecordVideo();
					}else{

						// Free external space is converted by StorageUtil with a 1024*1024 unit,
						// so the log message reads the limit as 50 MB; below it recording does not
						// start.
						int SDFreeSize = (int) StorageUtil.convert(StorageUtil.getAvailableExternalMemorySize(), 1024 * 1024);
						if (SDFreeSize < 50) {
							showCustomToast(R.string.video_record_memory_low, R.mipmap.error);
							Log.e(TAG, "手机存储不足50MB，不能录制视频");
							return;
						}

						recordVideo_VB_H.setImageResource(R.drawable.selector_record_stop_btn);
						recordVideo_VB_V.setImageResource(R.drawable.selector_record_stop_btn);
						// The flag is set before createMp4File so frames arriving next are written
						// to the new file.
						videoWallBean_temp.isRecordingVideo = true;

						createMp4File();
						View title_root = findViewById(R.id.title_root);

						// The timer tip sits one title height down in landscape and one and a half
						// in portrait; a 120 px title gives 120 or 180.
						int x = screenWidth / 2;
						int y;
						int action = getRequestedOrientation();
						if (action == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							y = title_root.getHeight();
						} else {
							y = title_root.getHeight() / 2 + title_root.getHeight();
						}
						recordTimeWindow.showAtLocation(title_root, Gravity.TOP,0, y);
					}
				} else {
					showCustomToast(R.string.media_live_no_sd_card, R.mipmap.error);
					hideControllerDelay();
				}
			} else {
				//请求权限，参数分别是上下文，提示语，请求码，权限数组
				isPermissions = true;
				EasyPermissions.requestPermissions(this, getString(R.string.record_perssion), 0, perms);
			}
		}

		// Skips 29 s ahead of the shown time, for example 12:00:00 to 12:00:29, only while the
		// result is still before endTime.
		if (v == fastforward_vb_img_V){
			Date date = StrToDate(playVideoInitTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.SECOND,29);
			if (cal.before(endTime)){
				scalePanel_V.setCalendar(cal);
				Date date2 = cal.getTime();
				SimpleDateFormat adf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				playVideoInitTime = adf.format(date2);
				valueChangeEnd(cal);
			}
		}

		// Steps back 31 s, for example 12:00:40 to 12:00:09, only while the result is still after
		// startTimeCalendar.
		if (v == retreatquickly_VB_V){
			Date date = StrToDate(playVideoInitTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.SECOND,-31);
			if (cal.after(startTimeCalendar)){
				scalePanel_V.setCalendar(cal);
				Date date2 = cal.getTime();
				SimpleDateFormat adf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				playVideoInitTime = adf.format(date2);
				valueChangeEnd(cal);
			}
		}
		// Audio commands go to controlUDPSocket on a new thread; the icon and toast change
		// immediately.
		if (v == voiceImg_V) {
			if (!isPlayStart) {
				return;
			}
			if(audioState){
				audioState = false;
				if (controlUDPSocket != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							controlUDPSocket.changeAudio("pause");
						}
					}).start();
				}
				voiceImg_V.setImageResource(R.drawable.selector_voice_off_btn);
				showCustomToast(R.string.media_live_close_voice, R.mipmap.no_listen);
			}else{
				// canSendAudio is cleared whenever device audio is switched back on.
				canSendAudio = false;
				showCustomToast(R.string.media_live_open_voice, R.mipmap.listen);
				audioState =true;
				if (controlUDPSocket != null){
					new Thread(new Runnable() {
						@Override
						public void run() {
							controlUDPSocket.changeAudio("running");
						}
					}).start();
				}
				voiceImg_V.setImageResource(R.drawable.selector_voice_on_btn);
			}
		}
	}

	/**
	 * Seeks to cal as whole seconds after initTime, for example initTime 12:00:00 and cal 12:01:30
	 * give 90. With Math.abs, a time 10 s before initTime also gives 10.
	 */
	private void valueChangeEnd(Calendar cal){
		if (!isPlayStart) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmss");

		//初始化时间
		Date dateInitTime = null;
		try {
			dateInitTime = sdf.parse(initTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//获得当前时间
		Date dateNowTime = cal.getTime();
		/**
		 * seekToPoint :从哪个点开始播放，单位秒
		 */
		final long seekToPoint = Math.abs(dateNowTime.getTime()
				- dateInitTime.getTime())
				/ 1000;

		new Thread(new Runnable() {

			@Override
			public void run() {
				controlUDPSocket.seekToPoint((int)seekToPoint);
			}
		}).start();

		// Unlike onValueChangeEnd, a skip while paused also resumes playback.
		if(isPaused){
			startPlayVideo();
			isPaused = false;
		}
	}

	/**
	 * Re-enables capture and recording, sends "playback-play" and restarts the five-second
	 * auto-hide.
	 */
	private void startPlayVideo(){
		screenshotImg_VB_V.setEnabled(true);
		recordVideo_VB_V.setEnabled(true);
		screenshotImg_VB_H.setEnabled(true);
		recordVideo_VB_H.setEnabled(true);
		showCustomToast(R.string.media_video_play_start, R.mipmap.info);
		playImg_V.setImageResource(R.drawable.selector_vp_pause_btn);
		new Thread(new Runnable() {
			@Override
			public void run() {
				controlUDPSocket.seekControlInfo("playback-play");
			}
		}).start();
		handler.removeMessages(R.id.HIDE_CONTROLWINDOW);
		handler.sendEmptyMessageDelayed(R.id.HIDE_CONTROLWINDOW,
				1000 * 5);
	}

	/**
	 * Recording stops before pausing so the file ends at the pause. The auto-hide is cancelled so
	 * the controls stay up while paused, and "playback-pause" goes to the device.
	 */
	private void pausePlayVideo(){
		if (videoWallBean_temp.isRecordingVideo) {
			stopRecordVideo();
		}
		screenshotImg_VB_V.setEnabled(false);
		recordVideo_VB_V.setEnabled(false);
		screenshotImg_VB_H.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);

		showCustomToast(R.string.media_video_play_paused, R.mipmap.info, true);
		handler.removeMessages(R.id.HIDE_CONTROLWINDOW);
		playImg_V.setImageResource(R.drawable.selector_vp_play_btn);
		new Thread(new Runnable() {
			@Override
			public void run() {
				controlUDPSocket.seekControlInfo("playback-pause");
			}
		}).start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		isPermissions = false;
		// The settings dialog appears only when the first permission is denied and no rationale is
		// to be shown; other results go to EasyPermissions.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			String tip = "";
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
				tip = getString(R.string.screen_perssion_tip);
			} else if (Manifest.permission.RECORD_AUDIO.equals(permissions[0])) {
				tip = getString(R.string.record_perssion_tip);
			}
			//上面的是否再次提示没有被勾选，且没有权限则弹窗提示去设置界面手动授权
			new AlertDialog.Builder(this)
					.setMessage(tip)
					.setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's system settings page so the permission can be
							// granted there.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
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
			EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}
	}

	/**
	 * closeMp4File runs on the calling thread, and the record buttons are disabled around it and
	 * re-enabled afterwards.
	 */
	private void stopRecordVideo() {
		recordVideo_VB_H.setImageResource(R.drawable.selector_record_btn);
		recordVideo_VB_V.setImageResource(R.drawable.selector_record_btn);
		recordVideo_VB_V.setEnabled(false);
		recordVideo_VB_H.setEnabled(false);
		closeMp4File();
		recordVideo_VB_V.setEnabled(true);
		recordVideo_VB_H.setEnabled(true);
		recordTimeWindow.dismiss();
	}

	/**
	 * Sizes the preview at 16:9 of the screen width, 1080 giving 607. In landscape the video
	 * layout wraps and centres; in portrait it takes the same 16:9 box under the title.
	 */
	private void setPreviewImageLayoutParams() {
		MyTool.context = context;
		LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,screenWidth * 9 / 16);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewImg.setLayoutParams(params);
		if(cgySurfaceView != null){
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				LayoutParams cgyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cgyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				cgySurfaceView.setLayoutParams(cgyParams);
			}else{
				LayoutParams cgyParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth* 9 / 16);
				cgyParams.addRule(RelativeLayout.BELOW, R.id.title_layout);
				cgySurfaceView.setLayoutParams(cgyParams);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While pattern attempts remain, back leaves landscape first and closes only from
		// portrait; at 0 it just shows a toast.
		if(lockErrorCount > 0){
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				screenToSwitch();
			else
				super.onBackPressed();
		}else{
			Toast.makeText(context, R.string.lock_exception, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles between the two fixed orientations. Message 63 is sent 500 ms later with arg1 1 for
	 * portrait or 0 for landscape, so setTipViewLayout runs after rotation. Any other requested
	 * orientation only logs.
	 */
	private void screenToSwitch() {
		
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			Log.i(TAG, "设置竖屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Message msg = Message.obtain();
			msg.arg1 = 1;
			msg.what = 63;
			handler.sendMessageDelayed(msg, 500);
			titleView.setVisibility(View.VISIBLE);
			findViewById(R.id.backVideo_LL).setVisibility(View.VISIBLE);
			//light on and dark on the status bar
			fullScreenChange(true);
			mTintManager.setStatusBarTintEnabled(true);
  			mTintManager.setStatusBarTintResource(R.color.white);
		} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			Log.i(TAG, "设置横屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = 63;
			handler.sendMessageDelayed(msg, 500);
			titleView.setVisibility(View.GONE);
			findViewById(R.id.backVideo_LL).setVisibility(View.GONE);
			fullScreenChange(false);
			mTintManager.setStatusBarTintEnabled(false);

		}else{
			Log.e(TAG, "\u51fa\u9519\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
		}
	}

	/**
	 * Toggles the controls: isPublicAccount picks which window decides whether they are shown, and
	 * if it is showing all three landscape popups close. Otherwise landscape shows them, and
	 * portrait toggles the bottom bar on the "solrinor" channel only, then the auto-hide is
	 * scheduled.
	 */
	@Override
	public void showControllerPopWindow() {
        if (isFinishing())
            return;
		PopupWindow controllerWindow;
        if(ConfigInfo.isPublicAccount){
			controllerWindow = controlerTop;
		}else{
			controllerWindow = controlerBottom;
		}
		if(controllerWindow.isShowing()){
			handler.removeMessages(R.id.HIDE_CONTROLWINDOW);
			controlerBottom.dismiss();
			controlerTop.dismiss();
			controlRightPopupWindow.dismiss();
		}else{
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
					if(controlerBottomV.isShowing()){
						controlerBottomV.dismiss();
					}else{
						// From API 28 the portrait bar is lifted 110 px into the bottom of the
						// video, below that 140 px.
						if (Build.VERSION.SDK_INT >= 28) {
							controlerBottomV.showAsDropDown(cgySurfaceView, 0, -110);
						} else {
							controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);
						}
					}
				}
			}else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
				controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				controlRightPopupWindow.showAtLocation(parent,Gravity.RIGHT,90,0);
			}
			hideControllerDelay();
		}
	}

	@Override
	public void hideControllerDelay() {
		handler.removeMessages(R.id.HIDE_CONTROLWINDOW);
		handler.sendEmptyMessageDelayed(R.id.HIDE_CONTROLWINDOW, 1000 * 5);
	}

	private void playBackTime(String str){
		// Reads fixed positions 0-4, 4-6, 6-8, 8-10, 10-12 and 12-14. Null, empty or short input
		// leaves the fields unchanged, and a slash-formatted string passes the length test but
		// throws NumberFormatException.
		if(str!=null&&!str.equals("")&&str.length()>=14){
			year = Integer.parseInt(str.substring(0,4));
			mounth = Integer.parseInt(str.substring(4,6));
			day = Integer.parseInt(str.substring(6,8));
			hours = Integer.parseInt(str.substring(8,10));
			min = Integer.parseInt(str.substring(10,12));
			sec = Integer.parseInt(str.substring(12,14));
		}
	}

	/**
	 * Adds one second, carrying 12:59:59 to 13:00:00; hours and the date do not wrap, and the
	 * result is always null.
	 */
	public String current() {
		seekPosition++;// 当前播放进度(当前时间)
		sec += 1;
		if (sec == 60) {
			sec = 0;
			min += 1;
			if (min == 60) {
				min = 0;
				hours++;
			}
		}

		return null;
	}


	@Override
	protected void onDestroy() {
		// Stops the progress ticks and clears every local message, so no auto-hide fires after
		// destruction. The popups are dismissed before super so no window outlives the activity.
		getHandler().removeMessages(R.id.PROGRESS_WALK);
		handler.removeCallbacksAndMessages(null);
		if (controlerBottom != null) controlerBottom.dismiss();
		if (controlerTop != null) controlerTop.dismiss();
		if (controlRightPopupWindow != null) controlRightPopupWindow.dismiss();
		if (controlerBottomV != null) controlerBottomV.dismiss();
		if (recordTimeWindow != null) recordTimeWindow.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When rotation arrives here, the video box is resized and the popups are re-placed once the
	 * queue is idle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPreviewImageLayoutParams();
		addMyIdleHandler();
	}

	private void addMyIdleHandler(){
		// 添加IdleHandler，为了改变弹出位子
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if(controlerBottom != null){
					if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						// -2 is WRAP_CONTENT; landscape shows the bottom bar at full screen width
						// and the top bar at half of controlHeight, even if they were hidden
						// before.
						controlerBottom.update(0, 0, screenWidth, -2);
						controlerBottom.setWidth(screenWidth);
						controlerBottom.setHeight(-2);
						controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
				}
				if(controlRightPopupWindow != null){
					if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						controlRightPopupWindow.update(0, 0, -2, -2);
						controlRightPopupWindow.setWidth(-2);
						controlRightPopupWindow.setHeight(-2);
						controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);
					}
				}
				if(controlerTop != null){
					if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
						controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
						controlerTop.update(0, 0, screenWidth, controlHeight / 2);
						controlerTop.setWidth(screenWidth);
						controlerTop.setHeight(controlHeight / 2);
					}
				}
				// The portrait bar is always closed and resized, then reopened only in portrait on
				// the "solrinor" channel.
				if(controlerBottomV != null){
					controlerBottomV.dismiss();
					controlerBottomV.update(0, 0, screenWidth, -2);
					controlerBottomV.setWidth(screenWidth);
					controlerBottomV.setHeight(-2);
				}
				if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						if (Build.VERSION.SDK_INT >= 28) {
							controlerBottomV.showAsDropDown(cgySurfaceView, 0, -110);
						} else {
							controlerBottomV.showAsDropDown(cgySurfaceView, 0, -140);
						}
					} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						controlerBottomV.dismiss();
					}
				}
				// The timer tip is closed and reshown below only while a recording is active.
				if (recordTimeWindow != null) {
					recordTimeWindow.dismiss();
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						recordTimeWindow.update(0, 110, -2, -2);
					} else {
						recordTimeWindow.update(0, 270, -2, -2);
					}
					recordTimeWindow.setWidth(-2);
					recordTimeWindow.setHeight(-2);
				}

				View title_root = findViewById(R.id.title_root);
				int x = screenWidth / 2;
				int y;
				int action = getRequestedOrientation();
				if (action == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					y = title_root.getHeight();
				} else {
					y = title_root.getHeight() / 2 + title_root.getHeight();
				}
				if (videoWallBean_temp.isRecordingVideo) {
					recordTimeWindow.showAtLocation(title_root,Gravity.TOP, 0, y);
				}
				return false;
			}
		});
	}

	@Override
	public void MyHandleMessage(Message msg) {
		switch (msg.what) {
			case R.id.BACKVIDEO_TIME:
				// arg1 is the recording length in seconds; 3725 shows as 01:02:05.
				int SumTime = msg.arg1;
				int hour = SumTime / 60 / 60;
				int minute = SumTime / 60 % 60;
				int second = SumTime % 60;
				durationTextView.setText(String.format("%02d:%02d:%02d",hour, minute, second));

				Log.i(TAG, "msg.arg1-->"+msg.arg1);
				Log.i(TAG, "playVideoInitTime--"+this.playVideoInitTime);
				Log.i(TAG, "报警时间点--"+UserInfoBean.getInstance().getPlayBackDate());
				playBackTime(this.playVideoInitTime);

				//设置"拖动日历条"和 进度条

				initTime = playVideoInitTime;

				playBackTime(initTime);


				// Month, day and time parts are zero-padded; the year is used as parsed.
				String strMounth = "" + (mounth < 10 ? "0" + mounth : mounth);
				String strDay = "" + (day < 10 ? "0" + day : day);
				String strHours = hours < 10 ? "0" + hours : "" + hours;
				String strMin = min < 10 ? "0" + min : "" + min;
				String strSec = "" + (sec < 10 ? "0" + sec : "" + sec);
				playVideoInitTime = year + "/" + strMounth + "/" + strDay + " " + strHours + ":" + strMin
						+ ":" + strSec;

				Date startTime = StrToDate(playVideoInitTime);

				Date endTime1 = StrToDate(playVideoInitTime);

				startTimeCalendar = Calendar.getInstance();
				startTimeCalendar.setTime(startTime);

				// In alarm mode, if the push time is more than 10 s after initTime the timeline
				// starts 10 s earlier. Push 12:00:30 against 12:00:00 starts it at 11:59:50; a
				// difference of exactly 10 does not. A parse failure leaves the start unchanged.
				if (UserInfoBean.getInstance().getVideoStatus().equals("2")){
					try{
						SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");

						String alarmTime = initTime;
						String pushTime  = UserInfoBean.getInstance().getPlayBackDate();
						pushTime = pushTime.replace("-","");

						long alarml = time.parse(alarmTime).getTime()/1000;
						long pushl  = time.parse(pushTime).getTime()/1000;
						if (pushl-alarml>10){
							startTimeCalendar.add(Calendar.SECOND, -10);
						}
					}catch (ParseException e){
						e.printStackTrace();
					}
				}

				// endTime is the last second: a start of 12:00:00 with 3725 s gives 13:02:04.
				endTime = Calendar.getInstance();
				endTime.setTime(endTime1);
				endTime.add(Calendar.HOUR,hour);
				endTime.add(Calendar.MINUTE,minute);
				endTime.add(Calendar.SECOND,second - 1);
				scalePanel_H.setStartTime(startTimeCalendar);
				scalePanel_V.setStartTime(startTimeCalendar);
				scalePanel_H.setEndTime(endTime);
				scalePanel_V.setEndTime(endTime);
				scalePanel_V.setCalendar(startTimeCalendar);
				scalePanel_H.setCalendar(startTimeCalendar);
				break;
			case R.id.play_time:

			if(isPaused){
				return;
			}
			if (!playVideoInitTime.trim().equals("0")) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				Date date = StrToDate(playVideoInitTime);
				Date d = null;

					d = date; // 显示当前时间
					Calendar cNow = new GregorianCalendar();
					cNow.setTime(d);
					// End is detected only on exact Calendar equality, so the clock must land on
					// endTime one tick at a time.
					if(!endTime.equals(cNow)){
						cNow.add(Calendar.SECOND, 1);

						d = cNow.getTime();
						String str = sdf.format(d);
						playVideoInitTime = str;

						// While the user drags either panel the label is left to onValueChange, so
						// it is not overwritten.
						if (!scalePanel_V.isChangeFromInSide && !scalePanel_H.isChangeFromInSide){
							time_vb_tv_V.setText(playVideoInitTime);
							time_vb_tv_H.setText(playVideoInitTime);
						}
						scalePanel_V.setCalendar(cNow);
						scalePanel_H.setCalendar(cNow);
					}else{
						// At the end, BACKVIDEO_END is reported, the tick timer and pending ticks
						// are stopped, all controls are reset and any recording is closed.
						getHandler().sendEmptyMessage(R.id.BACKVIDEO_END);
						isPlayEnd = true;
						if(timer!=null)
							timer.cancel();
						getHandler().removeMessages(R.id.play_time);
						playImg_V.setImageResource(R.drawable.selector_vp_play_btn);

						scalePanel_H.setEnabled(false);
						scalePanel_V.setEnabled(false);
						playImg_V.setEnabled(false);
						screenshotImg_VB_V.setEnabled(false);
						recordVideo_VB_V.setEnabled(false);
						recordVideo_VB_H.setEnabled(false);
						screenshotImg_VB_H.setEnabled(false);
						setAllViewEnabled();
						if (videoWallBean_temp.isRecordingVideo) {
							videoWallBean_temp.isRecordingVideo = false;
							closeMp4File();
							if(recordTimeWindow!=null)
								recordTimeWindow.dismiss();
						}
					}
			}

			break;
		case R.id.Start_Render_Vedio:

			int linkType = ConfigInfo.Media_Link_Type;
			controlUDPSocket = videoWallBean_1.getControlUDPSocket();
			if(controlUDPSocket!=null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						controlUDPSocket.changeAudio("running");
					}
				}).start();
			}
			scalePanel_H.setEnabled(true);
			scalePanel_V.setEnabled(true);
			playImg_V.setEnabled(true);
			screenshotImg_VB_V.setEnabled(true);
			recordVideo_VB_V.setEnabled(true);
			screenshotImg_VB_H.setEnabled(true);
			recordVideo_VB_H.setEnabled(true);
			playImg_V.setImageResource(R.drawable.selector_vp_pause_btn);
			break;
		case R.id.video_loading_success:
			// For link type 4, message 15 goes to the local handler after 15 s; its switch has no
			// case for 15, so only the progress close at its top runs.
			if(ConfigInfo.Media_Link_Type == 4){
				handler.sendEmptyMessageDelayed(15,15*1000);
			}
			if (controlUDPSocket != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						controlUDPSocket.changeAudio("running");
					}
				}).start();
			}
			setTipViewLayout(1); //VIDEO_LOADING_SUCCESS
			break;
		case -3:
			// Resets the controls and closes any recording in progress.
			setAllViewEnabled();
			if (videoWallBean_temp.isRecordingVideo) {
				videoWallBean_temp.isRecordingVideo = false;
				closeMp4File();
				if(recordTimeWindow!=null)
					recordTimeWindow.dismiss();
			}
			break;
		default:
		}
	}

	/**
	 * Parses the yyyy/MM/dd HH:mm:ss display form and returns null when the string does not match.
	 */
	private Date StrToDate(String str) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public void scrollBy(int x, int y) {
	}

	@Override
	public void updateControllerPopWindow() {
		PopupWindow controllerWindow;
		if(ConfigInfo.isPublicAccount){
			controllerWindow = controlerTop;
		}else{
			controllerWindow = controlerBottom;
		}
		if (controllerWindow != null) {
			if (controllerWindow.isShowing()) {
				if (controlerBottom != null) {
					if (controlerBottom.isShowing()) {
						controlerBottom.dismiss();
					}
				}
				controlerTop.dismiss();
				controlRightPopupWindow.dismiss();
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					if (controlerBottomV != null) {
						controlerBottomV.dismiss();
					}
					controlerTop.showAtLocation(parent, Gravity.TOP, 0, 0);
					if(!ConfigInfo.isPublicAccount){
						controlerBottom.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
					controlRightPopupWindow.showAtLocation(parent, Gravity.RIGHT, 90, 0);

				}
				hideControllerDelay();
			}
		}
	}

	//使用用户输入的图案集合来设置触碰轨迹,并即时进行判断
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		 // The pattern string is HMAC-SHA1 hashed and compared with the device password from the
		 // extras. On a match the stored count returns to 5 and the player opens.
		 String passwd = LockPatternView.patternToString(pattern);
		 String hmacResult = SHA1Util.hex_hmac_sha1("YOUR_SECRET_KEY",passwd);

		if (hmacResult.equals(lockPsd)) {
			UserInfoBean.getInstance().getLockErrorCountMap().put(sid, 5);
			initVideoView();

		}else{
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			// Each wrong pattern decrements and stores the count; from 5, the fifth miss reaches
			// 0, which swaps in the password form and hides back.
			lockErrorCount--;
			tvLockTip.setTextColor(Color.RED);
			tvLockTip.setText(String.format(getResources().getString(R.string.lock_try_again_count), lockErrorCount));
			Animation animationShake = AnimationUtils.loadAnimation(mContext, R.anim.shake_x);
			tvLockTip.startAnimation(animationShake);
			UserInfoBean.getInstance().getLockErrorCountMap().put(sid, lockErrorCount);
			if(lockErrorCount<=0){
				lockPatternView.setVisibility(View.GONE);
				rlLoginParent.setVisibility(View.VISIBLE);
				btn_login.setVisibility(View.VISIBLE);
				tvLockTip.setText(R.string.lock_error_limit);
				tvLockTip.startAnimation(animationShake);
				btnBack.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		
	}

	@Override
	public void onPatternStart() {
		
	}
	
	/**
	 * 清除设备锁定Sendable
	 */
	Runnable clearDevLockSendable = new Runnable() {

		@Override
		public void run() {
			// Runs on a background thread and posts mac, sid, uid and token to the clear-lock
			// path; "test" is added only for the "solrinor_Network" build name. An "OK" reply
			// sends CLEAR_LOCK_OK, any other reply CLEAR_LOCK_ERROR, and a failure -1.
			String strDevSid = UserInfoBean.getInstance().getDevSid();
			String token = UserInfoBean.getInstance().getToken();
			String mac = UserInfoBean.getInstance().getMacAddress();
			Map<String, String> params=new HashMap<>();
			if (ConfigInfo.getInfoName(context).equals("solrinor_Network"))
				params.put("test","android");
			params.put("mac", mac);
			params.put("sid", strDevSid);
			params.put("uid", UserInfoBean.getInstance().getUserID());
			params.put("token", token);
			ServiceApI.getInstance().doPostRequest((Activity)mContext, TAG, params, Paths.clearLock, new RequestListener() {
				@Override
				public void requestSuccess(String path, String json, String msg, Object extra) {
					if(msg.trim().equalsIgnoreCase("OK")) {              //清锁成功
						handler.sendEmptyMessage(R.id.CLEAR_LOCK_OK);
					}else{
						handler.sendEmptyMessage(R.id.CLEAR_LOCK_ERROR);
					}
				}

				@Override
				public void requestFail(String path, String code, int httpCode, String msg) {
					handler.sendEmptyMessage(-1);
				}
			});
		}
	};

	/**
	 * 退出登录
	 */
	public void logOut() {
		// Saves the account list with this user's password blanked, then marks the exit and
		// leaves.
		userInfos = getUserInfo();
		saveUserInfo();
		isExitLogin = true;
		exitActivity();
	}

	/**
	 * Names added by getUserInfo stay here across calls, so a name is kept only the first time it
	 * appears.
	 */
	private ArrayList<String> usernames = new ArrayList<String>();
	private List<UserAccountInfoBean> userInfos = new ArrayList<UserAccountInfoBean>();

	private List<UserAccountInfoBean> getUserInfo() {

		// Merges the SpUtil store with the AES-encrypted SharedPreferences entry: SpUtil records
		// come first and the decrypted ones are appended after a comma. A failed decrypt counts as
		// empty.
		String oldusername_password_new = "";
		String oldusername_password = "";
		oldusername_password_new = SpUtil.getShareData(PREF_USERINFO);
		SharedPreferences sp = PlayBackVideoActivity.this.getSharedPreferences(
				PREF_USERINFO, MODE_PRIVATE);
		oldusername_password = sp.getString(PREF_USERINFO, "").trim();

		if (!"".equals(oldusername_password)) {
			try {
				oldusername_password = AESEncryptor.decrypt("YOUR_SECRET_KEY", oldusername_password);
			} catch (Exception e) {
				e.printStackTrace();
				oldusername_password = "";
			}
		}

		if (oldusername_password_new != null
				&& oldusername_password != null
				&& !oldusername_password.equals("")) {
			if (!oldusername_password_new.equals("")) {
				oldusername_password_new += ","
						+ oldusername_password;
			} else {
				oldusername_password_new = oldusername_password;
			}

		}

		List<UserAccountInfoBean> userAccountInfos = new ArrayList<UserAccountInfoBean>();
		if ("" != oldusername_password_new && null != oldusername_password_new) {
			// Records are comma separated, each name/pwd/remember, so "a/x/true,b/y/false" gives
			// two accounts. A single record is read only if it contains "/".
			if (oldusername_password_new.contains(",")) {
				String[] split = UserAccountInfoBean.splitAccounts(oldusername_password_new);
				for (String user : split) {
					UserAccountInfoBean userAccountInfo = new UserAccountInfoBean();

					String[] info = UserAccountInfoBean.splitAccount(user);
					userAccountInfo.setName(info[0]);
					userAccountInfo.setPwd(info[1]);
					userAccountInfo.setRemember(Boolean.parseBoolean(info[2]));
					// The first record with a given name wins, so SpUtil entries take priority
					// over the SharedPreferences ones.
					if (!usernames.contains(userAccountInfo.getName())) {
						usernames.add(info[0]);
						userAccountInfos.add(userAccountInfo);
					}

				}
			} else {
				if (oldusername_password_new.contains("/")) {
					UserAccountInfoBean userAccountInfo = new UserAccountInfoBean();

					String[] info = UserAccountInfoBean.splitAccount(oldusername_password_new);
					userAccountInfo.setName(info[0]);
					userAccountInfo.setPwd(info[1]);
					userAccountInfo.setRemember(Boolean.parseBoolean(info[2]));
					if (!usernames.contains(userAccountInfo.getName())) {
						usernames.add(info[0]);
						userAccountInfos.add(userAccountInfo);
					}
				}
			}
		}
		return userAccountInfos;
	}

	private void saveUserInfo() {
		// Writes the list back as name/pwd/true or false joined by commas, for example
		// "u//false,b/y/false", and only to the SpUtil store.
		checkUser();
		String oldusername_password_new = "";
		for (UserAccountInfoBean userInfo : userInfos) {

			String name = userInfo.getName();
			String pwd = userInfo.getPwd();
			String info = name + "/" + pwd;
			if (userInfo.isRemember()) {
				info = info + "/true";
			} else {
				info = info + "/false";
			}

			if (oldusername_password_new == "") {
				oldusername_password_new = info;
			} else {
				oldusername_password_new += (","+info);
			}

		}
		SpUtil.putShareData(PREF_USERINFO,oldusername_password_new);
	}

	private void checkUser() {
		// Moves the current user to the front with an empty password and remember off, dropping
		// any earlier entry for that name.
		String userID = UserInfoBean.getInstance().getUserID().trim();
		int index = -1;
		for (int i = 0; i < userInfos.size(); i++) {
			if (userInfos.get(i).getName().equals(userID)) {
				userInfos.get(i).getPwd();
				index = i;
				break;
			}
		}

		if (index >= 0) {
			com.solrinor.log.Log.i(TAG, "移除" + index);
			userInfos.remove(index);
		}
		UserAccountInfoBean userInfo = new UserAccountInfoBean();
		userInfo.setName(userID);
		userInfo.setPwd("");
		userInfo.setRemember(false);
		userInfos.add(0, userInfo);

	}

	@Override
	public void onValueChange(float density, Calendar cal) {
		// While dragging, only the shown time and the hide timer change; the seek waits for
		// onValueChangeEnd.
		if (!isPlayStart) {
			return;
		}
		Date date1 = cal.getTime();
		SimpleDateFormat adf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		playVideoInitTime = adf.format(date1);
		time_vb_tv_V.setText(playVideoInitTime);
		time_vb_tv_H.setText(playVideoInitTime);

		hideControllerDelay();
	}

	@Override
	public void onValueChangeEnd(Calendar cal) {
		// Sends the same seconds-after-initTime seek as valueChangeEnd, but only while playing; it
		// does not resume a paused playback.
		if (!isPlayStart) {
			return;
		}
		if(isPaused){
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmss");

		//初始化时间
		Date dateInitTime = null;
		try {
			dateInitTime = sdf.parse(initTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//获得当前时间
		Date dateNowTime = cal.getTime();
		/**
		 * seekToPoint :从哪个点开始播放，单位秒
		 */
		final long seekToPoint = Math.abs(dateNowTime.getTime()
				- dateInitTime.getTime())
				/ 1000;

		new Thread(new Runnable() {

			@Override
			public void run() {
				controlUDPSocket.seekToPoint((int)seekToPoint);
			}
		}).start();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
	}

	@Override
	public void requestSuccess(String path, String json, String msg, Object extra){
		// Only replies for the current path are handled here.
		if (path.equals(Paths.current)){
			if (msg.trim().equalsIgnoreCase("OK")) {
				UserInfoBean userinfo = UserInfoBean.getInstance();
				SolrinorJsonBean ij = JSON.parseObject(json, SolrinorJsonBean.class);
				serverBean = ij.getServerBean();
					if (serverBean != null) {
						// The reply sets the NAT check endpoints and the link and transit servers
						// before message 0, carrying extra, goes to the inherited handler.
						transitTime = serverBean.getTransVideoLong();
						String videoStatus = serverBean.getVideoStatus();

						com.solrinor.log.Log.i(TAG,"检测IP地址:"+serverBean.getFirstDetectionIP());
						CheckNatType.firstIP = serverBean.getFirstDetectionIP();
						CheckNatType.firstTcpPort = serverBean.getFirstDetectionPortTcp();
						CheckNatType.firstUdpPort = serverBean.getFirstDetectionPortUdp();

						CheckNatType.secondIP = serverBean.getSecondDetectionIP();
						CheckNatType.secondUdpPort = serverBean.getSecondDetectionPortUdp();
						userinfo.setCL_server_ip(serverBean.getLinkIP());
						userinfo.setCL_server_tcp_port(serverBean.getLinkPort());
						userinfo.setZZ_server_ip(serverBean.getTranIP());
						userinfo.setZZ_server_tcp_port(serverBean.getTranPortTcp());
						userinfo.setZZ_server_udp_port(serverBean.getTranPortUdp());
					}

				Message message = getHandler().obtainMessage();
				message.obj = extra;
				message.what = 0;
				getHandler().sendMessage(message);
			}else if(msg.trim().equalsIgnoreCase("ERROR")){
				//错误码：NO-VIDEO NO-SDCARD ERROR-TOKEN   NOT-ONLINE   NODEV   ERROR-DATA   NOREL   TIME-OUT;
				SolrinorJsonBean ij = JSON.parseObject(json,SolrinorJsonBean.class);
				String errorMsg = ij.getErrorMsg();
				// The pending connect message is removed first so an error reply does not trigger
				// a second connection step.
				getHandler().removeMessages(R.id.MEDIA_CONNECT_YW);
				if(errorMsg == null){
					getHandler().sendEmptyMessage(R.id.MEDIA_ERROR);
					return;
				}
				// Each known error code becomes its media message; TIME-OUT, unknown codes and any
				// reply other than OK or ERROR send message 1.
				if(errorMsg.equals("NO-VIDEO")){
					getHandler().sendEmptyMessage(R.id.BACKVIDEOFILE_EMPTY );
				}else if(errorMsg.equals("NO-SDCARD")){
					getHandler().sendEmptyMessage(R.id.MEDIA_NO_SDCARD);
				}else if(errorMsg.equals("NOT-ONLINE")){
					Message message = getHandler().obtainMessage();
					message.obj = extra;
					message.what = R.id.MEDIA_NOT_ONLINE;
					getHandler().sendMessage(message);
				}else if(errorMsg.equals("NODEV")){
					getHandler().sendEmptyMessage(R.id.MEDIA_NODEV);
				}else if(errorMsg.equals("ERROR-DATA") || errorMsg.equals("NOREL") || errorMsg.equals("ERROR-TOKEN")){
					getHandler().sendEmptyMessage(R.id.MEDIA_ERROR);
				}else if(errorMsg.equals("TIME-OUT")){
					getHandler().sendEmptyMessage(1);
				}else{
					//与超时一起处理
					getHandler().sendEmptyMessage(1);
				}
			}else {
				getHandler().sendEmptyMessage(1);
			}
		}
	}
	@Override
	public void requestFail(String path, String code, int httpCode, String msg) {
		// Closes any wait dialog and shows the failure message; a null message is shown as "null".
		CustomProgress.closeprogress();
		showDialog(msg + "");
	}

}
