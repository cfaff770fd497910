/*
 * Shows a live camera view that either opens directly or first asks for an unlock pattern, and
 * switches to account login once the allowed pattern attempts are used up. onCreate copies the
 * launch extras into fields and shared singletons, then calls initLockView or setupViews; a
 * matching pattern also ends in setupViews, whose initViews builds the portrait controls and
 * landscape popups and then starts a connection or a network check. Clicks on bitrate, voice,
 * talk, screenshot, record and orientation controls update the portrait and landscape widgets
 * together and send commands through netClient. onRelease re-arms a delayed MSG_HIDE_CONTROLS
 * message and cancelHideTimer removes it. The login fallback writes the saved-user list, current
 * user first, into encrypted preferences before it opens the login screen.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.CgyScrollView;
import com.solrinor.activity.base.GestureDialog;
import com.solrinor.activity.base.ScreenUtil;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.log.Logger;
import com.solrinor.mediaAudio.MediaAudioConfig;
import com.solrinor.util.AppConfig;
import com.solrinor.util.CryptoUtil;
import com.solrinor.util.HashUtil;
import com.solrinor.util.NetworkUtil;
import com.solrinor.util.PlayerHelper;
import com.solrinor.util.StorageUtil;
import com.solrinor.util.VersionUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity built on MediaActivity; it handles clicks for every control wired with
 * setOnClickListener(this) and receives the pattern callbacks from the lock view.
 */
public class ControlActivity extends MediaActivity implements OnClickListener,
		LockPatternView.OnPatternListener {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	static final String TAG = ControlActivity.class.getSimpleName();
	/**
	 * Sid of the device on screen; it keys the per-device lock error count and names the cached
	 * preview image, and the device-switch methods replace it.
	 */
	String devSid;
	PlayerHelper sessionManager = null;

	/**
	 * True while audio playback runs. The voice switch toggles it, releasing the talk button and
	 * starting a recording set it, and both voice icons are kept in step with it.
	 */
	boolean voiceOn = false;
	private View bottomView = null;
	private View topView = null;
	private View bitrateView = null;
	PopupWindow extraPopup = null;
	PopupWindow extraPopup2 = null;
	PopupWindow bitratePopup = null;
	private View extraView = null;
	private View extraView2 = null;
	ImageView screenButton = null;
	private View bitRateLayoutH = null;
	TextView bitRateTextH = null;
	private View fullLayoutH = null;
	private ImageView fullImgH = null;
	private TextView hdOption = null;
	private TextView sdOption = null;
	private TextView smoothOption = null;
	/**
	 * Cleared when a bitrate option is chosen and stays false until code outside this class resets
	 * it. While false, the bitrate selectors show a wait toast and onInitialized leaves the
	 * bitrate labels alone.
	 */
	boolean bitRateReady = true;

	boolean loadingDone = false;

	// 锁
	private String lockFlag;
	/**
	 * Set to this activity in onCreate before any toast, preference or intent uses it.
	 */
	Context context2;
	/**
	 * Pattern attempts left for devSid. Zero or less blocks the back button. When the shared map
	 * has no entry, unboxing its null value throws and the catch sets the count to 5.
	 */
	int lockErrorCount;
	int maxLockErrors = 3;
	private LockPatternView lockPatternView;
	/**
	 * Stored hash that onPatternDetected compares with the hash of the drawn pattern.
	 */
	private String lockPassword;
	TextView lockTipView;
	private View backView;

	/**
	 * Used both as the preferences file name and as the key of the one string stored in it.
	 */
	private static final String USER_PREFS_NAME = "userName_userpass";
	private View voiceSwitchLayoutH;
	// 竖屏
	private CgyScrollView resizableScrollView;
	private View controlLayout;
	private View titleLayout;
	private ImageView titleLeftImg;
	private ImageView titleRightImg;
	private TextView titleCenterText;
	private View titleLeftLayout;
	private View titleRightLayout;
	private TextView timeText;
	private TextView sidText;

	ImageView pushTalkImgH;
	ImageView pushTalkImgV;
	private View voiceSwitchLayoutV;

	ImageView voiceImgH;

	private ImageView recordImgH;
	private View backImgH;
	LoadingDialog messageDialog;
	int networkType;
	/**
	 * Milliseconds between the last onRelease call and delivery of MSG_HIDE_CONTROLS.
	 */
	private static final int HIDE_DELAY_MS = 5000;
	private static final int MSG_INIT_DONE = 4;
	/**
	 * what codes posted to mHandler. The handler also receives resource ids and bare numbers such
	 * as 15, 63 and 100.
	 */
	private static final int MSG_HIDE_CONTROLS = 5;
	private static final int MSG_SCREENSHOT_DELAY = 6;
	private static final int MSG_TALK_RESUME = 8;
	private static final int MSG_RECORD_CANCEL = 9;
	private static final int MSG_STORAGE_ERROR = 10;
	View videoChatRoot;

	/**
	 * Set when pressing the talk button paused running audio in half-duplex mode; releasing the
	 * button clears it.
	 */
	private boolean voiceMutedByTalk = false;

	private UserInfoBean userInfoBean = UserInfoBean.getInstance();
	/**
	 * Names appended by loadSavedUsers on every call; it is never cleared, so repeated calls add
	 * the same names again.
	 */
	private ArrayList<String> userNames = new ArrayList<String>();
	private List<UserInfo> savedUsers = new ArrayList<UserInfo>();
	/**
	 * Index into the shared device list, taken from the position extra and moved one step at a
	 * time by the device-switch methods.
	 */
	int devicePosition;

	boolean initialized = false;

	boolean isBackground = false;
	TextView bitRateTextV;

	ImageView screenshotImgV;
	private ImageView recordImgV;
	private View bitRateLayoutV;
	ImageView voiceImgV;
	/**
	 * Carries every delayed message in this class: hide timer, talk resume, storage error,
	 * screenshot delay, bitrate result and device switch.
	 */
	Handler mHandler = new MessageHandler(this);

	Runnable delayedTask = new DelayedTask(this);

	/**
	 * Any non-null alarm extra marks the session as an alarm launch.
	 */
	private String alarmType;
	/**
	 * "1" selects the reduced public layout. Many checks call equals on it, so it must be non-null
	 * once the player views exist.
	 */
	String publicStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first: PushAgent, and later the toasts and login intent, use it.
		context2 = this;
		// 友盟统计
		PushAgent.getInstance(context2).onAppStart();

		StatusBarHelper.setTintEnabled(true);
		StatusBarHelper.setTintResource(R.color.navigation);

		// Assumes the starting intent carries extras; every following read goes through data.
		Bundle data = getIntent().getExtras();
		// These flags go into the static AppConfig, so later screens read the values this launch
		// supplied.
		AppConfig.isLogin = data.getBoolean("isLogin");
		AppConfig.isPublicAccount = data.getBoolean("isPublicAccount"); // false:非公共帐号
		AppConfig.isNewNotice = data.getBoolean("isNewNotice");
		sessionManager = PlayerHelper.getInstance("init");
		itemIndex = data.getInt("itemIndex");
		devicePosition = data.getInt("position");
		itemTop = data.getInt("itemTop");
		lockFlag = data.getString("lock");
		lockPassword = data.getString("lockPsd");
		publicStatus = data.getString("publicStatus");
		alarmType = data.getString("alarm");
		if (alarmType != null) {
			isAlarm = true;
		}

		devSid = userInfoBean.getDevSid();

		// The cast of a missing entry gives null, and the int unboxing then throws; the catch
		// turns that case into 5 attempts.
		try {
			lockErrorCount = (Integer) UserInfoBean.getInstance()
					.getLockErrorCountMap().get(devSid);
		} catch (Exception e) {
			lockErrorCount = 5;
		}
		// Resets the shared video status to "0" and writes a fixed playback date string before
		// either view is built.
		UserInfoBean.getInstance().setVideoStatus("0");
		UserInfoBean.getInstance().setPlayBackDate("20131129-18");

		// Only the exact string "1" shows the pattern lock; null or any other value goes straight
		// to the player.
		if (lockFlag != null && lockFlag.equals("1")) {
			initLockView();
		} else {
			setupViews();
		}

	}

	/**
	 * Entry point to player mode, reached from onCreate or after a correct pattern. currentState
	 * becomes 1 here and 0 in initLockView.
	 */
	final void setupViews() {

		currentState = 1;
		setContentView(R.layout.activity_play_video);
		View title_layout = findViewById(R.id.title_layout);
		RelativeLayout.LayoutParams titleParams;
		// Copies the inflated title params so the top margin can change without touching the rest
		// of the layout.
		titleParams = new RelativeLayout.LayoutParams(title_layout.getLayoutParams());
		// On API 19 and above the title is pushed down by the status bar height so it starts below
		// the bar; older versions get no margin.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			titleParams.setMargins(0, getStatusBarHeight(), 0, 0);
		} else {
			titleParams.setMargins(0, 0, 0, 0);
		}
		title_layout.setLayoutParams(titleParams);
		// 初始化布局
		initViews(0);
	}

	// 锁
	private void initLockView() {
		// Lock mode: pattern view with the login panel that onPatternDetected reveals after the
		// last failed attempt.
		currentState = 0;
		setContentView(R.layout.activity_lock);
		View title_layout = findViewById(R.id.title);
		RelativeLayout.LayoutParams titleParams;
		titleParams = new RelativeLayout.LayoutParams(title_layout.getLayoutParams());
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			titleParams.setMargins(0, getStatusBarHeight(), 0, 0);
		} else {
			titleParams.setMargins(0, 0, 0, 0);
		}
		title_layout.setLayoutParams(titleParams);
		backView = findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed. With attempts left, back rotates to portrait in
				// landscape or leaves; with none, only a toast appears and the user must log in.
				if (lockErrorCount > 0) {
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						toggleOrientation();
					} else {
						onBackPressed();
					}
				} else {
					Toast.makeText(context2, R.string.lock_exception, 0).show();
				}
			}

		});
		lockTipView = (TextView) findViewById(R.id.tvLockTip);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);

		// Builds the login fallback now so that onPatternDetected only has to change visibility.
		initLoginView();
	}

	private RelativeLayout loginDiv;
	private Button loginButton;
	private EditText userNameEdit;
	EditText passwordEdit;

	private void initLoginView() {
		// Sizes the login panel as fractions of the screen. On 1080x1920 the panel is 940x391 px
		// with margins 78 left and 586 top, and each field is 675x193 px with a 114 px left
		// margin.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		LayoutParams params = new LayoutParams((int) (screenW * 0.8708),
				(int) (screenH * 0.2037));
		params.setMargins((int) (screenW * 0.073), (int) (screenH * 0.3055), 0,
				0);
		loginDiv = (RelativeLayout) findViewById(R.id.login_div);
		loginDiv.setLayoutParams(params);
		RelativeLayout.LayoutParams params_name = new LayoutParams(
				(int) (screenW * 0.625), (int) (screenH * 0.1007));
		params_name.leftMargin = (int) (screenW * 0.106);

		userNameEdit = (EditText) findViewById(R.id.userLogin_name_edit);
		userNameEdit.setLayoutParams(params_name);
		userNameEdit.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams params_password = new LayoutParams(
				(int) (screenW * 0.625), (int) (screenH * 0.1007));
		params_password.leftMargin = (int) (screenW * 0.106);
		params_password.topMargin = (int) (screenH * 0.07);

		passwordEdit = (EditText) findViewById(R.id.userLogin_password_edit);
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
		passwordEdit.setLayoutParams(params_password);

		userNameEdit.setCompoundDrawables(null, null, null, null);
		passwordEdit.setCompoundDrawables(null, null, null, null);
		passwordEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press within the rightmost 40 px of the password field, where an eye icon
				// would sit, switches between masked and visible text.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getX() > passwordEdit.getWidth() - 40) {
					// The type flags share no bits, so adding them gives the same value as OR-ing
					// them. When the text is visible it goes back to masked, and otherwise it
					// becomes visible.
					if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
						// 显示密码
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								+ InputType.TYPE_TEXT_VARIATION_PASSWORD);

					} else {

						passwordEdit
								.setInputType(InputType.TYPE_CLASS_TEXT
										+ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
				}
				// Changing the input type can move the cursor, so it goes back to the end.
				// Returning false lets the field still handle the touch normally.
				passwordEdit.setSelection(passwordEdit.getText().length());
				return false;
			}
		});
		// The account is fixed to the current user ID and cannot be edited; only the password
		// field accepts input.
		userNameEdit.setText(UserInfoBean.getInstance().getUserID());
		userNameEdit.setEnabled(false);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLogin();
			}
		});

	}

	/**
	 * 登录前调用，保存的账号密码
	 */
	public void goToLogin() {

		// 加载本地账号信息
		savedUsers = loadSavedUsers();
		// 修改账号信息
		saveUsers();

		// The lock screen is finished after starting login, so back from login does not return to
		// it.
		Intent intent = new Intent(context2, UserLoginActivity.class);
		startActivity(intent);
		ControlActivity.this.finish();
	}

	/**
	 * 加载本地用户信息
	 */

	private List<UserInfo> loadSavedUsers() {
		// Stored format, after decryption: entries "name/pwd/remember" joined by commas. If
		// decryption throws, the text is kept as read and parsed as is.
		SharedPreferences preferences = getSharedPreferences(USER_PREFS_NAME,
				Context.MODE_PRIVATE);
		String user_pwd = preferences.getString(USER_PREFS_NAME, "");
		if (!"".equals(user_pwd)) {
			try {
				user_pwd = CryptoUtil.decrypt(
						"YOUR_SECRET_KEY", user_pwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<UserInfo> userlist = new ArrayList<UserInfo>();
		if ("" != user_pwd && null != user_pwd) {
			// For example "u1/p1/true,u2/p2/false" gives two users, the second with isRemember
			// false. Every entry must split into at least three parts, or indexing tmp throws.
			if (user_pwd.contains(",")) {
				String[] users = user_pwd.split(",");
				for (String user : users) {
					UserInfo userinfo = new UserInfo();
					String[] tmp = user.split("/");
					userinfo.name = tmp[0];
					userinfo.pwd = tmp[1];
					userinfo.isRemember = Boolean.parseBoolean(tmp[2]);
					userNames.add(tmp[0]);
					userlist.add(userinfo);
				}
			} else {
				// A single entry without a comma is parsed only if it contains a slash; any other
				// text gives an empty list.
				if (user_pwd.contains("/")) {
					UserInfo userinfo = new UserInfo();
					String[] tmp = user_pwd.split("/");
					userinfo.name = tmp[0];
					userinfo.pwd = tmp[1];
					userinfo.isRemember = Boolean.parseBoolean(tmp[2]);
					userNames.add(tmp[0]);
					userlist.add(userinfo);
				}
			}
		}

		return userlist;
	}

	/**
	 * 保存用户信息到
	 */
	private void saveUsers() {
		// Moves the current user to the front first, so the rebuilt string always starts with that
		// user.
		updateSavedUsers();
		SharedPreferences preferences = getSharedPreferences(USER_PREFS_NAME,
				Context.MODE_PRIVATE);
		String info = "";
		for (UserInfo user : savedUsers) {
			String name = user.getName();
			String pwd = user.getPwd();

			// Rebuilds the format that loadSavedUsers reads, for example [u1 empty password, u2 p2
			// remembered] becomes "u1//false,u2/p2/true".
			String str = name + "/" + pwd;

			if (user.isRemember()) {
				str += "/true";
			} else {
				str += "/false";
			}

			if (info == "") {
				info = str;
			} else {
				info = info + "," + str;
			}
		}
		try {
			info = CryptoUtil.encrypt(
					"YOUR_SECRET_KEY", info);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_PREFS_NAME, info);
		// commit writes synchronously, so the list is stored before goToLogin starts the next
		// activity.
		editor.commit();
	}

	private void updateSavedUsers() {
		// Requires a non-null user ID; trim is called on it directly.
		String username = UserInfoBean.getInstance().getUserID().trim();

		// 如果已保存
		int uid = -1;
		// Only the first entry with a matching name is removed; any later duplicates stay in the
		// list.
		for (int index = 0; index < savedUsers.size(); index++) {
			if (savedUsers.get(index).getName().equals(username)) {
				savedUsers.get(index).getPwd();
				uid = index;
				break;
			}
		}
		// 如果已存在就删除
		if (uid >= 0) {
			Logger.debug(TAG, "移除" + uid);
			savedUsers.remove(uid);
		}

		// 更新保存的用户列表，并将用户信息放置最前
		boolean flag = false;

		// The new front entry has an empty password and remember set to false. For example [u2,
		// u1] with current user u1 becomes [u1 (empty password), u2].
		String name = username;
		String pwd = "";
		UserInfo user = new UserInfo();
		user.setName(name);
		user.setPwd(pwd);
		user.setRemember(flag);
		savedUsers.add(0, user);
	}

	/**
	 * The start, stop and restart overrides only log and keep the base behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(TAG, "onStart--------");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(TAG, "onStop--------");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.debug(TAG, "onRestart--------");
	}

	@Override
	public void onBackPressed() {

		// Back is refused while no lock attempts remain. In landscape, back returns to portrait
		// instead of leaving the screen. A duration of 0 is Toast.LENGTH_SHORT.
		if (lockErrorCount > 0) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				toggleOrientation();
			} else {
				super.onBackPressed();
			}
		} else {
			Toast.makeText(context2, R.string.lock_exception, 0).show();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lays out now and once more when the main queue next goes idle, after the layout work
		// that the rotation queued has run.
		updateVideoLayout();
		scheduleIdleLayout();
	}

	// 初始化当前界面
	@Override
	public void initViews(int id) {

		super.initViews(id);
		// 竖屏
		resizableScrollView = (CgyScrollView) findViewById(R.id.my_omnidirectionalScrollView);
		controlLayout = findViewById(R.id.controlView_LL);
		controlLayout.setVisibility(View.VISIBLE);

		bitRateLayoutV = findViewById(R.id.bitRate_LL_V);
		bitRateTextV = (TextView) findViewById(R.id.bitRateTv_V);
		voiceSwitchLayoutV = findViewById(R.id.voiceSwitch_LL_V);
		voiceImgV = (ImageView) findViewById(R.id.voiceImg_V);
		pushTalkImgV = (ImageView) findViewById(R.id.pushTalkMicImg_V);
		screenshotImgV = (ImageView) findViewById(R.id.screenshotImg_V);
		recordImgV = (ImageView) findViewById(R.id.recordView_rt_img_V);

		placeholderImage = (ImageView) findViewById(R.id.previewImg);

		videoChatRoot = findViewById(R.id.video_chat_root);

		titleLayout = findViewById(R.id.title_layout);
		titleLeftImg = (ImageView) findViewById(R.id.title_left_img);
		titleRightImg = (ImageView) findViewById(R.id.title_right_img);
		titleLeftLayout = findViewById(R.id.title_left_ll);
		titleRightLayout = findViewById(R.id.title_right_ll);
		titleCenterText = (TextView) findViewById(R.id.title_center_txt);
		timeText = (TextView) findViewById(R.id.time_v_rt_txt);

		titleLeftImg.setImageResource(R.drawable.selector_title_back_image);
		titleRightImg.setImageResource(R.drawable.selector_fullscreen_btn);
		titleLeftImg.setVisibility(View.VISIBLE);
		titleRightImg.setVisibility(View.VISIBLE);
		final String name = UserInfoBean.getInstance().getDevName();
		titleCenterText.setText(name);

		findViewById(R.id.backVideo_LL).setVisibility(View.GONE);
		// Uses the cached preview image for this device as a placeholder. A missing file decodes
		// to null and the layout's own image stays.
		Bitmap bm = BitmapFactory.decodeFile(AppConfig.imageCachePath + devSid
				+ ".jpg");
		if (bm != null)
			placeholderImage.setImageBitmap(bm);

		updateVideoLayout();
		scheduleIdleLayout();
		// 控制视图
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; each view is then owned by one PopupWindow. The top and
		// bottom ones serve as the landscape control bars.
		bottomView = inflater.inflate(R.layout.controler_bottom, null);
		topView = inflater.inflate(R.layout.controler_top, null);
		bitrateView = inflater.inflate(R.layout.bitrate_select, null);
		extraView = inflater.inflate(R.layout.extral, null);
		extraView2 = inflater.inflate(R.layout.extral2, null);

		// 控制视图
		menuPopup = new PopupWindow(bottomView);
		bitratePopup = new PopupWindow(bitrateView);
		alertPopup = new PopupWindow(topView);
		extraPopup = new PopupWindow(extraView);
		extraPopup.setAnimationStyle(R.style.animation2);
		extraPopup2 = new PopupWindow(extraView2);
		extraPopup2.setAnimationStyle(R.style.animation3);

		// 横屏
		fullImgH = (ImageView) topView.findViewById(R.id.fullImg_H);
		fullLayoutH = topView.findViewById(R.id.full_LL_H);

		sidText = (TextView) topView.findViewById(R.id.txtSid);
		sidText.setText(UserInfoBean.getInstance().getDevName());

		backImgH = topView.findViewById(R.id.imgBtn_back);
		screenButton = (ImageView) bottomView.findViewById(R.id.btnScreen);
		recordImgH = (ImageView) bottomView.findViewById(R.id.btnRecord);
		pushTalkImgH = (ImageView) bottomView
				.findViewById(R.id.pushTalkMicImg_H);

		voiceSwitchLayoutH = topView.findViewById(R.id.voiceSwitch_LL_H);
		voiceImgH = (ImageView) topView.findViewById(R.id.voiceImg_H);
		bitRateLayoutH = topView.findViewById(R.id.bitRate_LL_H);
		bitRateTextH = (TextView) topView.findViewById(R.id.bitRateTv_H);

		// When NetworkUtil reports a channel below 2, both bitrate labels show smooth and are
		// disabled. The countD-based label updates elsewhere run only from channel 2 up.
		networkType = NetworkUtil.getNetChannel(context2);
		if (networkType < 2) {
			bitRateTextH.setText(R.string.media_live_bitrate_smooth);
			bitRateTextH.setEnabled(false);
			bitRateTextV.setText(R.string.media_live_bitrate_smooth);
			bitRateTextV.setEnabled(false);
		}
		hdOption = (TextView) bitrateView.findViewById(R.id.tv_gq);
		sdOption = (TextView) bitrateView.findViewById(R.id.tv_bq);
		smoothOption = (TextView) bitrateView.findViewById(R.id.tv_lc);

		String wifiName = UserInfoBean.getInstance().getCurrentWifiName();
		String cuurentWifiName = getWifiSsid();
		Logger.info(TAG, "UserInfoBean.getInstance().isNetCheckFinish()->"
				+ UserInfoBean.getInstance().isNetCheckFinish());
		Logger.info(TAG, "currentWifiName->" + cuurentWifiName);
		Logger.info(TAG, "wifiName->" + wifiName);

		Logger.info(TAG, "currentWifiName->" + cuurentWifiName);
		Logger.info(TAG, "netChannel->" + networkType);
		// && binds tighter than ||, so a direct connection happens when a finished check saw the
		// same Wi-Fi (or no current SSID), or whenever the channel is below 2. For example, check
		// unfinished and channel 3: the else branch posts MEDIA_NET_CHECK_START and runs
		// pendingTask on a new thread.
		if (UserInfoBean.getInstance().isNetCheckFinish()
				&& (cuurentWifiName == null || wifiName != null && wifiName
						.equals(cuurentWifiName)) || networkType < 2) {
			getHandler().sendEmptyMessage(R.id.MEDIA_CONNECT_YW);
			startNetCheck();
		} else {
			getHandler().sendEmptyMessage(R.id.MEDIA_NET_CHECK_START);
			new Thread(pendingTask).start();

		}
		// Icons start in the off and idle states, matching voiceOn false and no recording.
		voiceImgV.setImageResource(R.drawable.selector_voice_off_btn);
		voiceImgH.setImageResource(R.drawable.selector_voice_off_btn);
		recordImgV.setImageResource(R.drawable.selector_record_btn);
		recordImgH.setImageResource(R.drawable.selector_record_landscape_btn);
		pushTalkImgV.setImageResource(R.drawable.selector_talk_btn);
		pushTalkImgH.setImageResource(R.drawable.selector_talk_landscape_btn);
		screenshotImgV.setImageResource(R.drawable.selector_screenshot_btn);
		screenButton
				.setImageResource(R.drawable.selector_screenshot_landscape_btn);

		// These clicks all go to onClick below, which tells them apart by view id or identity.
		hdOption.setOnClickListener(this);
		sdOption.setOnClickListener(this);
		smoothOption.setOnClickListener(this);
		bitRateLayoutH.setOnClickListener(this);

		voiceSwitchLayoutH.setOnClickListener(this);

		recordImgH.setOnClickListener(this);
		fullLayoutH.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		screenshotImgV.setOnClickListener(this);
		recordImgV.setOnClickListener(this);
		voiceSwitchLayoutV.setOnClickListener(this);
		bitRateLayoutV.setOnClickListener(this);
		pushTalkImgV.setOnClickListener(this);

		// Every control starts disabled; the Start_Render_Vedio message in handleMessage enables
		// them once video renders.
		voiceSwitchLayoutV.setEnabled(false);
		bitRateLayoutV.setEnabled(false);
		voiceImgV.setEnabled(false);
		bitRateTextV.setEnabled(false);

		voiceSwitchLayoutH.setEnabled(false);
		bitRateLayoutH.setEnabled(false);
		voiceImgH.setEnabled(false);
		bitRateTextH.setEnabled(false);

		pushTalkImgH.setEnabled(false);
		screenButton.setEnabled(false);
		recordImgH.setEnabled(false);
		pushTalkImgV.setEnabled(false);
		screenshotImgV.setEnabled(false);
		recordImgV.setEnabled(false);
		// Both talk buttons are driven only by touch, so holding either one runs the same press
		// and release logic.
		pushTalkImgV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return onTalkTouch(event);
			}
		});
		pushTalkImgH.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return onTalkTouch(event);
			}
		});

		// Both back arrows go through onBackPressed so the landscape and lock-attempt rules apply
		// to them too.
		backImgH.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleLeftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	/**
	 * 竖屏对讲
	 */
	private boolean onTalkTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!orientationLocked)
				return false;

			pushTalkImgV.setImageResource(R.drawable.vp_portrait_talk_highlight);
			pushTalkImgH
					.setImageResource(R.drawable.vp_landscape_talk_highlight);
			// Stops the hide timer so the controls stay up while the button is held.
			cancelHideTimer();
			netClient.getAudioHandler().sendEmptyMessage(
					R.id.INIT_MEIDA_AUDIO);
			showTimedToast(R.string.media_live_hear_linking,
					R.drawable.talk, true);
			// Without duplex audio, playback is paused for the talk and voiceMutedByTalk records
			// that it was running before.
			if (voiceOn && !AppConfig.duplexAudio) {
				voiceOn = false;
				voiceMutedByTalk = true;
				if (netClient != null) {
					netClient.setAudioState("pause");
				}
			}
			// Posts MSG_TALK_RESUME after 100 ms. A release within that time removes it before it
			// is handled.
			mHandler.sendEmptyMessageDelayed(MSG_TALK_RESUME, 100);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!orientationLocked)
				return false;
			pushTalkImgV.setImageResource(R.drawable.vp_portrait_talk_normal);
			pushTalkImgH.setImageResource(R.drawable.vp_landscape_talk_normal);
			// Release always leaves playback running and shows the voice-on icons, whatever the
			// voice state was before the press.
			MediaAudioConfig.talking = false;
			mHandler.removeMessages(MSG_TALK_RESUME);
			showToastResWithIcon(R.string.media_live_close_mic,
					R.drawable.no_talk);
			voiceImgH.setImageResource(R.drawable.selector_voice_on_btn);
			voiceImgV.setImageResource(R.drawable.selector_voice_on_btn);
			voiceOn = true;
			voiceMutedByTalk = false;
			if (netClient != null) {
				netClient.setAudioState("running");
			}
		}

		return true;
	}

	private void scheduleIdleLayout() {
		// Returning false removes the idle handler after its first run, so each call lays out
		// exactly once more.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				updateVideoLayout();
				return false;
			}
		});
	}

	// 横竖屏布局切换
	private void updateVideoLayout() {
		int width = 0;
		// 更新mediaVideo布局尺寸
		ScreenUtil.context = context2;
		width = ScreenUtil.getScreenWidth();
		ScreenUtil.getScreenHeight();
		// The placeholder fills the width at 16:9. A width of 1080 gives 1080*9/16 = 607 px, since
		// integer division drops the .5.
		LayoutParams mediaVideo = new LayoutParams(width, width * 9 / 16);
		mediaVideo.addRule(RelativeLayout.CENTER_IN_PARENT);
		placeholderImage.setLayoutParams(mediaVideo);
		if (resizableScrollView != null) {
			// Landscape centres the scroll view at its content size. Portrait private accounts get
			// screenWidth at 16:9 below the title, and public accounts lose the control bar and
			// are centred. The portrait size uses the inherited screenWidth, not the width
			// measured above.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				LayoutParams resizableParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				resizableParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				resizableScrollView.setLayoutParams(resizableParams);
			} else {
				if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {

					LayoutParams resizableParams = new LayoutParams(
							screenWidth, screenWidth * 9 / 16);
					resizableParams.addRule(RelativeLayout.BELOW,
							R.id.title_layout);
					resizableScrollView.setLayoutParams(resizableParams);

				}else{
					findViewById(R.id.controlView_LL).setVisibility(View.GONE);
					LayoutParams resizableParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					resizableParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					resizableScrollView.setLayoutParams(resizableParams);
				}
			}
		}
	}

	@Override
	public void onInitialized() {
		if (!isFinishing()) {
			PopupWindow popupWindow;
			if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
				popupWindow = menuPopup;
			} else {
				popupWindow = alertPopup;
			}
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				if (bitratePopup.isShowing()) {
					bitratePopup.dismiss();
				}
			}

			if (popupWindow.isShowing()) {
				if (menuPopup.isShowing()) {
					menuPopup.dismiss();
				}
				if (alertPopup.isShowing()) {
					alertPopup.dismiss();
				}

				if (bitratePopup.isShowing()) {
					bitratePopup.dismiss();
				}

			} else {
				if (networkType >= 2 && bitRateReady) {
					// countD picks the level. 300000 gives smooth, 480000 (not below 480000) gives
					// SD, and 1200000 or more gives HD.
					if (countD < 480000) {
						hdOption.setTextColor(getResources().getColor(
								R.color.black));
						sdOption.setTextColor(getResources().getColor(
								R.color.black));
						smoothOption.setTextColor(getResources().getColor(
								R.color.new_blue));
						bitRateTextH.setText(R.string.media_live_bitrate_smooth);
						bitRateTextV.setText(R.string.media_live_bitrate_smooth);
					} else if (countD < 1200000) {
						hdOption.setTextColor(getResources().getColor(
								R.color.black));
						sdOption.setTextColor(getResources().getColor(
								R.color.new_blue));
						smoothOption.setTextColor(getResources().getColor(
								R.color.black));
						bitRateTextH.setText(R.string.media_live_bitrate_sd);
						bitRateTextV.setText(R.string.media_live_bitrate_sd);
					} else {
						hdOption.setTextColor(getResources().getColor(
								R.color.new_blue));
						sdOption.setTextColor(getResources().getColor(
								R.color.black));
						smoothOption.setTextColor(getResources().getColor(
								R.color.black));
						bitRateTextH.setText(R.string.media_live_bitrate_hd);
						bitRateTextV.setText(R.string.media_live_bitrate_hd);
					}
				}

				// In portrait only the labels change; the top and bottom bars appear only in
				// landscape, and the bottom bar only for private accounts.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					alertPopup.showAtLocation(videoChatRoot, Gravity.TOP, 0, 0);
					if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
						menuPopup.showAtLocation(videoChatRoot, Gravity.BOTTOM,
								0, 0);
					}
				}
				onRelease();
			}
		}
	}

	@Override
	public void onLayoutChanged() {
		PopupWindow popupwindow;
		if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
			popupwindow = menuPopup;
		} else {
			popupwindow = alertPopup;
		}
		if (popupwindow != null && popupwindow.isShowing()) {
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
			}
			alertPopup.dismiss();
			timePopup.dismiss();
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

				alertPopup.showAtLocation(videoChatRoot, Gravity.TOP, 0, 0);

				if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
					menuPopup.showAtLocation(videoChatRoot, Gravity.BOTTOM, 0, 0);
				}
			}
			onRelease();
		}
	}

	@Override
	public void onRelease() {
		// Remove then send, so at most one hide message is pending and each call pushes hiding
		// back by the full delay.
		mHandler.removeMessages(MSG_HIDE_CONTROLS);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
	}

	final void dismissPopups() {
		PopupWindow popupwindow;
		if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
			popupwindow = menuPopup;
		} else {
			popupwindow = alertPopup;
		}
		// Hides the two bars only when the account's marker popup is showing; the bitrate popup is
		// checked separately. Nothing is dismissed once the activity is finishing.
		if (popupwindow.isShowing() && this != null && !this.isFinishing()) {

			if (menuPopup.isShowing()) {

				menuPopup.dismiss();
			}
			if (alertPopup.isShowing()) {
				alertPopup.dismiss();
			}
		}
		if (bitratePopup.isShowing() && this != null && !this.isFinishing()) {

			bitratePopup.dismiss();
		}
	}

	/**
	 * Keeps the controls up until the next onRelease.
	 */
	final void cancelHideTimer() {
		mHandler.removeMessages(MSG_HIDE_CONTROLS);
	}

	/**
	 * 消息处理
	 **/
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case R.id.video_loading_success:

			// Sets the labels from countD with the same thresholds as onInitialized, but
			// regardless of bitRateReady.
			if (networkType >= 2) {
				if (countD < 480000) {

					hdOption.setTextColor(getResources().getColor(
							R.color.black));
					sdOption.setTextColor(getResources().getColor(
							R.color.black));
					smoothOption.setTextColor(getResources().getColor(
							R.color.new_blue));
					bitRateTextH.setText(R.string.media_live_bitrate_smooth);
					bitRateTextV.setText(R.string.media_live_bitrate_smooth);
				} else if (countD < 1200000) {
					hdOption.setTextColor(getResources().getColor(
							R.color.black));
					sdOption.setTextColor(getResources().getColor(
							R.color.new_blue));
					smoothOption.setTextColor(getResources().getColor(
							R.color.black));
					bitRateTextH.setText(R.string.media_live_bitrate_sd);
					bitRateTextV.setText(R.string.media_live_bitrate_sd);
				} else {
					hdOption.setTextColor(getResources().getColor(
							R.color.new_blue));
					sdOption.setTextColor(getResources().getColor(
							R.color.black));
					smoothOption.setTextColor(getResources().getColor(
							R.color.black));
					bitRateTextH.setText(R.string.media_live_bitrate_hd);
					bitRateTextV.setText(R.string.media_live_bitrate_hd);
				}
			}

			// For media type 4 a message with code 15 is posted after 15 s.
			if (AppConfig.mediaType == 4) {
				mHandler.sendEmptyMessageDelayed(15, 15000);
			}
			onStatusChanged(1);
			break;
		case R.id.play_time:
			timeText.setText(mode);
			break;
		case R.id.Start_Render_Vedio:
			// Voice and bitrate in portrait are enabled for every account; the talk, screenshot,
			// record and landscape controls only for private accounts.
			if (AppConfig.mediaType == 5 && selectedIndex > 0) {
				startWorkThread();
			}
			voiceSwitchLayoutV.setEnabled(true);
			voiceImgV.setEnabled(true);
			bitRateLayoutV.setEnabled(true);
			bitRateTextV.setEnabled(true);

			if (!AppConfig.isPublicAccount && !publicStatus.equals("1")) {
				voiceSwitchLayoutH.setEnabled(true);
				bitRateLayoutH.setEnabled(true);
				voiceImgH.setEnabled(true);
				bitRateTextH.setEnabled(true);
				pushTalkImgV.setEnabled(true);
				screenshotImgV.setEnabled(true);
				recordImgV.setEnabled(true);
				pushTalkImgH.setEnabled(true);
				screenButton.setEnabled(true);
				recordImgH.setEnabled(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Each option returns early if either label already shows its level. Otherwise it updates
		// colours and labels, sends resetBitRate (1200000 for HD, 480000 for SD, 88000 for
		// smooth), clears bitRateReady and posts VIDEOBITRATE_OK with arg1 1, 2 or 3 after 5 s.
		if (v.getId() == R.id.tv_gq) {

			String hdTv_H = bitRateTextH.getText().toString();
			String hdTv_V = bitRateTextV.getText().toString();
			if (hdTv_H.equals(getString(R.string.media_live_bitrate_hd)) || hdTv_V.equals(getString(R.string.media_live_bitrate_hd))) {
				return;
			}
			showToastText(getString(R.string.meida_definition_change_tip, getString(R.string.media_live_bitrate_hd)));

			hdOption.setTextColor(getResources().getColor(R.color.new_blue));
			sdOption.setTextColor(getResources().getColor(R.color.black));
			smoothOption.setTextColor(getResources().getColor(R.color.black));
			// 设置文本
			bitRateTextH.setText(R.string.media_live_bitrate_hd);
			bitRateTextV.setText(R.string.media_live_bitrate_hd);
			// 消失

			bitratePopup.dismiss();
			netClient.sendCommand("resetBitRate", 1200000
					+ "");
			onRelease();

			bitRateReady = false;

			Message msgbit = mHandler.obtainMessage();
			msgbit.arg1 = 1;
			msgbit.what = R.id.VIDEOBITRATE_OK;
			mHandler.sendMessageDelayed(msgbit, 5000);
		}
		if (v.getId() == R.id.tv_bq) {

			String sdTv_H = bitRateTextH.getText().toString();
			String sdTv_V = bitRateTextV.getText().toString();
			if (sdTv_H.equals(getString(R.string.media_live_bitrate_sd)) || sdTv_V.equals(getString(R.string.media_live_bitrate_sd))) {
				return;
			}

			hdOption.setTextColor(getResources().getColor(R.color.black));
			sdOption.setTextColor(getResources().getColor(R.color.new_blue));
			smoothOption.setTextColor(getResources().getColor(R.color.black));

			showToastText(getString(R.string.meida_definition_change_tip, getString(R.string.media_live_bitrate_sd)));
			// 设置文本
			bitRateTextH.setText(R.string.media_live_bitrate_sd);
			bitRateTextV.setText(R.string.media_live_bitrate_sd);
			// 消失

			bitratePopup.dismiss();
			netClient.sendCommand("resetBitRate", 480000
					+ "");
			onRelease();

			bitRateReady = false;
			Message msgbit = mHandler.obtainMessage();
			msgbit.arg1 = 2;
			msgbit.what = R.id.VIDEOBITRATE_OK;
			mHandler.sendMessageDelayed(msgbit, 5000);
		}
		if (v.getId() == R.id.tv_lc) {

			String lcTv_H = bitRateTextH.getText().toString();
			String lcTv_V = bitRateTextV.getText().toString();
			if (lcTv_H.equals(getString(R.string.media_live_bitrate_smooth)) || lcTv_V.equals(getString(R.string.media_live_bitrate_smooth))) {
				return;
			}

			hdOption.setTextColor(getResources().getColor(R.color.black));
			sdOption.setTextColor(getResources().getColor(R.color.black));
			smoothOption.setTextColor(getResources().getColor(R.color.new_blue));
			showToastText(getString(R.string.meida_definition_change_tip,getString(R.string.media_live_bitrate_smooth)));
			// 设置文本
			bitRateTextH.setText(R.string.media_live_bitrate_smooth);
			bitRateTextV.setText(R.string.media_live_bitrate_smooth);
			// 消失

			bitratePopup.dismiss();
			netClient.sendCommand("resetBitRate", 88000 + "");

			bitRateReady = false;
			Message msgbit = mHandler.obtainMessage();
			msgbit.arg1 = 3;
			msgbit.what = R.id.VIDEOBITRATE_OK;
			mHandler.sendMessageDelayed(msgbit, 5000);
			onRelease();

		}

		// 横屏带切换列表的码率
		if (v == bitRateLayoutH) {

			// Restarts the hide timer first, so even a refused tap keeps the bars up for another 5
			// s.
			onRelease();
			if (!orientationLocked)
				return;
			if (!bitRateReady) {

				Toast.makeText(context2, R.string.normal_wait, 0).show();
				return;
			}
			// Refused with an error toast when VersionUtil.isNewer reports "1.1" as newer than the
			// device's version.
			if (VersionUtil.isNewer("1.1",
					UserInfoBean.getInstance().getVersion())) {

				showToastResWithIcon(R.string.media_live_action_no_open,
						R.drawable.error);

				return;
			}

			if (bitratePopup.isShowing()) {
				bitratePopup.dismiss();

			} else {
				// Opens below the top bar at the right edge, cellHeight + 5 px down.
				bitratePopup.showAtLocation(videoChatRoot, Gravity.TOP | Gravity.RIGHT, 0, cellHeight + 5);
			}

		}

		// 竖屏带切换列表的码率
		if (v == bitRateLayoutV) {
			// The portrait selector has no version check and does not restart the hide timer; it
			// drops down under the control bar at the bitrate button's x position.
			if (!orientationLocked)
				return;

			if (!bitRateReady) {

				Toast.makeText(context2, R.string.normal_wait, 0).show();
				return;
			}
			if (bitratePopup.isShowing()) {
				bitratePopup.dismiss();
			} else {
				View controlView_LL = findViewById(R.id.controlView_LL);
				bitratePopup.showAsDropDown(controlView_LL,
						(int) bitRateLayoutV.getX(), 5);
			}

		}

		// 横屏与竖屏切换
		if (v == fullLayoutH || v == titleRightLayout) {
			toggleOrientation();
		}

		// 声音开关
		if (v == voiceSwitchLayoutV || v == voiceSwitchLayoutH) {

			if (!orientationLocked)
				return;
			// Turning voice on also clears the talking flag and removes any pending talk resume,
			// so a recent talk press cannot change the new state.
			if (voiceOn) {
				voiceOn = false;
				if (netClient != null) {
					netClient.setAudioState("pause");
				}
				voiceImgH.setImageResource(R.drawable.selector_voice_off_btn);
				voiceImgV.setImageResource(R.drawable.selector_voice_off_btn);
				showToastResWithIcon(R.string.media_live_close_voice,
						R.drawable.no_listen);

			} else {

				MediaAudioConfig.talking = false;
				mHandler.removeMessages(MSG_TALK_RESUME);
				showToastResWithIcon(R.string.media_live_open_voice,
						R.drawable.listen);

				voiceOn = true;
				if (netClient != null) {
					netClient.setAudioState("running");
				}

				voiceImgH.setImageResource(R.drawable.selector_voice_on_btn);
				voiceImgV.setImageResource(R.drawable.selector_voice_on_btn);
			}

			cancelHideTimer();
			onRelease();

		}

		if (v == screenButton || v == screenshotImgV) {
			if (!orientationLocked) {
				return;
			}

			// Without mounted external storage, one MSG_STORAGE_ERROR is posted after 100 ms;
			// removing it first collapses quick repeated taps into one.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				mHandler.removeMessages(MSG_STORAGE_ERROR);
				mHandler.sendEmptyMessageDelayed(MSG_STORAGE_ERROR, 100);
				cancelHideTimer();
				onRelease();
				return;
			}

			// Hides the bars so they stay out of the capture, posts MSG_SCREENSHOT_DELAY after 200
			// ms and disables both screenshot buttons before ScreenshotTask runs on its own
			// thread.
			menuPopup.dismiss();
			alertPopup.dismiss();
			mHandler.sendEmptyMessageDelayed(MSG_SCREENSHOT_DELAY, 200);
			screenButton.setEnabled(false);
			screenshotImgV.setEnabled(false);
			new Thread(new ScreenshotTask(this)).start();
			mHandler.removeMessages(MSG_RECORD_CANCEL);
			cancelHideTimer();
			onRelease();
		}

		// 录制视频
		if (v == recordImgV || v == recordImgH) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				mHandler.removeMessages(MSG_STORAGE_ERROR);
				mHandler.sendEmptyMessageDelayed(MSG_STORAGE_ERROR, 100);
				cancelHideTimer();
				onRelease();
				return;
			}

			// Stopping restores the record icons and hides the time popup. Both buttons are
			// disabled around stopRecording and enabled again after it returns.
			if (recording) {

				recordImgH.setImageResource(R.drawable.selector_record_landscape_btn);
				recordImgV.setImageResource(R.drawable.selector_record_btn);
				timePopup.dismiss();
				recordImgV.setEnabled(false);
				recordImgH.setEnabled(false);
				stopRecording();
				recordImgV.setEnabled(true);
				recordImgH.setEnabled(true);
			} else {

				// Available space is converted with 1048576 and compared with 50; the warning logs
				// this as under 50MB, and recording does not start.
				if ((int) StorageUtil.convert(StorageUtil.getAvailableSize(),
						1048576f) < 50) {

					showToastResWithIcon(R.string.video_record_memory_low, R.drawable.error);

					Logger.warn(TAG,  "手机存储不足50MB，不能录制视频");
				} else {

					// Starting a recording turns audio playback on if it was off, clearing any
					// talk state as the voice switch does.
					if (!voiceOn) {
						MediaAudioConfig.talking = false;
						mHandler.removeMessages(MSG_TALK_RESUME);
						voiceOn = true;
						if (netClient != null) {
							netClient.setAudioState("running");
						}

						voiceImgH.setImageResource(R.drawable.selector_voice_on_btn);
						voiceImgV.setImageResource(R.drawable.selector_voice_on_btn);
					}
					recordImgH.setImageResource(R.drawable.selector_record_stop_landscape_btn);
					recordImgV.setImageResource(R.drawable.selector_record_stop_btn);
					// recording is set before initVideoEncoder runs.
					recording = true;
					initVideoEncoder();
					View title_root = findViewById(R.id.title_root);
					int titleRoot_xoff = screenWidth / 2;
					int titleRoot_yoff;
					// The time popup sits one title height down in landscape and one and a half in
					// portrait, for example 120 or 180 px for a 120 px title.
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

						titleRoot_yoff = title_root.getHeight();
					} else {

						titleRoot_yoff = title_root.getHeight()
								+ title_root.getHeight() / 2;
					}
					timePopup.showAtLocation(title_root, Gravity.TOP, 0, titleRoot_yoff);
				}
			}
		}
	}

	private void showRecordTip() {
		View mediaVideo = findViewById(R.id.my_omnidirectionalScrollView);
		// The value in height is the x offset, centring the popup over the screen width; the one
		// in width is the y offset, a negative scroll-view height that lifts the popup to that
		// view's top edge.
		int height = screenWidth / 2 - timeView.getWidth() / 2;
		int width = -mediaVideo.getHeight();
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

			timePopup.showAsDropDown(mediaVideo, height, width);
		} else {

			timePopup.showAsDropDown(mediaVideo, height, width);
		}
	}

	/**
	 * Posts message 63 after 500 ms with arg1 1 for portrait or 0 for landscape. Title, control
	 * bar, status bar and tint are shown in portrait and hidden in landscape. Any other requested
	 * orientation, such as unspecified, only logs a warning.
	 */
	final void toggleOrientation() {
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Logger.debug(TAG, "如果是横屏就设置成竖屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Message msg = Message.obtain();
			msg.arg1 = 1;
			msg.what = 63;
			mHandler.sendMessageDelayed(msg, 500);
			titleLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.controlView_LL).setVisibility(View.VISIBLE);
			showStatusBar(true);
			StatusBarHelper.setTintEnabled(true);
			StatusBarHelper.setTintResource(R.color.navigation);
		} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			Logger.debug(TAG, "如果是竖屏就设置成横屏！");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = 63;
			mHandler.sendMessageDelayed(msg, 500);
			titleLayout.setVisibility(View.GONE);
			findViewById(R.id.controlView_LL).setVisibility(View.GONE);
			showStatusBar(false);
			StatusBarHelper.setTintEnabled(false);
		} else {
			Logger.warn(TAG, "出错了！！！！！！！！！！！！！！！！！");
		}
	}

	/**
	 * Only onPatternDetected acts; the start, clear and cell callbacks do nothing.
	 */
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
		// A match stores 5 attempts for this device in the shared map and opens the player.
		if (HashUtil.hash("YOUR_SECRET_KEY",
				LockPatternView.patternToString(pattern)).equals(lockPassword)) {
			UserInfoBean.getInstance().getLockErrorCountMap().put(devSid, 5);
			setupViews();
		} else {
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// Each miss lowers the count and stores it in the shared map, so the count survives
			// reopening this screen while the UserInfoBean instance lives. From 5, five misses
			// reach 0.
			lockErrorCount--;
			lockTipView.setTextColor(Color.RED);
			lockTipView.setText(String.format(
					getResources().getString(R.string.lock_try_again_count),
					Integer.valueOf(lockErrorCount)));
			// The shake is reused below when the limit message replaces the count.
			Animation shakeAnimation = AnimationUtils.loadAnimation(context,
					R.anim.shake_x);
			lockTipView.startAnimation(shakeAnimation);
			UserInfoBean.getInstance().getLockErrorCountMap()
					.put(devSid, lockErrorCount);
			// 错误次数用完后改为账号登录
			if (lockErrorCount <= 0) {
				// Once no attempts remain, the pattern is hidden, login is shown and the back
				// arrow is hidden, so logging in is the only way forward.
				lockPatternView.setVisibility(View.GONE);
				loginDiv.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				lockTipView.setText(R.string.lock_error_limit);
				lockTipView.startAnimation(shakeAnimation);
				backView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showTipDialog(String tip, int id) {
		// Creates a new dialog on every call and replaces the field. It shows before the icon and
		// message are set, closes with back, but ignores touches outside.
		messageDialog = new LoadingDialog(context2);
		messageDialog.show();
		messageDialog.setIcon(id);
		messageDialog.setMessage(tip);
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCancelable(true);
	}

	@Override
	public void onBitrateChanged(int bitRate, int level) {
		// Passes the bitrate and level straight to netClient.
		netClient.setBitrate(bitRate, level);
	}

	//设备切换
	private void switchToPreviousDevice(){
		List<DeviceInfoBean> deviceList = userInfoBean.getDeviceInfoBeanList();
		// At index 0 only a toast appears and nothing changes. For example, position 2 becomes 1.
		if(devicePosition >= 1){
			--devicePosition;

		}else{
			//  当前已经是第一个设备
			Toast.makeText(context, "已经是第一个摄像机了", Toast.LENGTH_SHORT).show();
			return;
		}
		// devSid is updated in the field and the shared bean before releaseAll, then message 100
		// carrying the new device name is posted after 30 ms.
		devSid = deviceList.get(devicePosition).getSid();
		UserInfoBean.getInstance().setDevSid(devSid);

		// 释放资源
		this.releaseAll();

		// title 设备名称要换
		String deviceName = deviceList.get(devicePosition).getName();
		Message msg = mHandler.obtainMessage();
		msg.obj = deviceName;
		msg.what = 100;
		mHandler.sendMessageDelayed(msg, 30);
	}

	private void switchToNextDevice(){

		List<DeviceInfoBean> deviceList = userInfoBean.getDeviceInfoBeanList();
		// The last valid index is size - 1. For a list of 3 at position 2 only the toast appears;
		// an empty list gives -1, so position 0 also only shows the toast.
		if(devicePosition <deviceList.size()-1){
			++devicePosition;
		}else{
			//  当前已经是最后一个设备
			Toast.makeText(context, "已经是最后一个摄像机了", Toast.LENGTH_SHORT).show();
			return;
		}
		devSid = deviceList.get(devicePosition).getSid();
		UserInfoBean.getInstance().setDevSid(devSid);

		// 释放资源
		this.releaseAll();

		// title 设备名称要换
		String deviceName = deviceList.get(devicePosition).getName();
		Message msg = mHandler.obtainMessage();
		msg.obj = deviceName;
		msg.what = 100;
		mHandler.sendMessageDelayed(msg, 30);


	}

	private void refreshDevice(String deviceName){
		// Stops the running check and rendering before the view is rebuilt for the newly selected
		// device.
		stopNetCheck();
		//---释放视频区
		mediaRenderer.release();
		if (videoSurface!=null) {
			videoSurface.setVisibility(View.GONE);

		}
		// process_view_layout is emptied and holds only the placeholder, centred at pendingValueV
		// by statusBarHeightCache. A missing view throws NullPointerException, which is ignored,
		// so the refresh continues.
		try {
			RelativeLayout processView = (RelativeLayout)(activity.findViewById(R.id.process_view_layout));
			processView.removeAllViews();
			LayoutParams startPlayViewPortParams = new LayoutParams(pendingValueV,statusBarHeightCache);

			startPlayViewPortParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			processView.setLayoutParams(startPlayViewPortParams);
			if (placeholderImage !=null) {
				placeholderImage.setVisibility(View.VISIBLE);

			}
			processView.addView(placeholderImage);
		} catch (NullPointerException e) {
		}


		titleCenterText.setText(deviceName);
		sidText.setText(deviceName);

		// Loads the new device's cached preview; if none exists the previous device's image stays.
		Bitmap bm = BitmapFactory.decodeFile(AppConfig.imageCachePath + devSid
				+ ".jpg");
		if (bm != null)
		placeholderImage.setImageBitmap(bm);

		if (progressView!=null) {
			progressView.setVisibility(View.VISIBLE);

		}

		// 重新开启测试
		lastState = 0;
		// Same direct-connect path as the first branch in initViews, with lastState reset to 0.
		getHandler().sendEmptyMessage(R.id.MEDIA_CONNECT_YW);
		startNetCheck();
	}

	/**
	 * Gesture dialog whose next and previous gestures switch devices before returning the base
	 * class result.
	 */
	private class DeviceSwitcher extends GestureDialog{
		public DeviceSwitcher(Context context) {
			super(context);
		}

		@Override
		public boolean onNextDevice(){
			switchToNextDevice();
			return super.onNextDevice();
		}

		@Override
		public boolean onPreviousDevice(){
			switchToPreviousDevice();
			return super.onPreviousDevice();
		}
	}
}
