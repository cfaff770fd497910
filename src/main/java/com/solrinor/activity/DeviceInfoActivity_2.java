/*
 * Shows one device's settings screen and lets the user change them. onCreate copies the device
 * fields from the launching intent's extras into string fields, then draws the rows from them.
 * Taps reach the single onClick. Some rows open another settings screen for a result, which
 * onActivityResult merges back into the same fields. The LED and voice rows flip their switch at
 * once and start a worker thread. User management first asks for the account password in a bottom
 * dialog. onBackPressed writes the current field values back into the launching intent and returns
 * RESULT_OK, so the caller can refresh its copy of the device.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.camera.AlarmSetActivity;
import com.solrinor.activity.camera.CameraInfoActivity;
import com.solrinor.activity.camera.ConnectSolrinorActivity;
import com.solrinor.activity.camera.LockSetupActivity;
import com.solrinor.activity.camera.VideoSetActivity;
import com.solrinor.activity.camera.WorkModeActivity;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.AppConfig;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.VersionComparison;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.List;
import java.util.Timer;

/**
 * Every row and both login dialog buttons share this one listener. onClick tells them apart by
 * view id or by comparing the view reference.
 */
public class DeviceInfoActivity_2 extends BaseActivity implements android.view.View.OnClickListener {
	
	Context context;
	final String tag = DeviceInfoActivity_2.class.getSimpleName();
	
	/** 设备名称 */
	private String name;
	/**摄像机视频定义 */
	private String definition;
	/** 设备型号 */
	private String type = "";
	/** 备注名称 */
	private String remark;
	/** 设备uid */
	String sid;
	
	/**  存储卡可用容量 */
	private String sdcardAvailable;
	/**  存储卡总容量 */
	private String sdcardTotal;
	
	/** 存储卡状态 */
	private String sdcardStatus;
	
	/**  遥控保护 */
	private String lock = "";
	/**
	 * Starts empty. onActivityResult replaces it only with a non-empty value, so an empty or
	 * missing result never clears a known password.
	 */
	private String lockPsd = "";
	/**
	 * The value "0" hides the LED, voice, alarm, lock, offline-mode and user-management rows in
	 * onCreate.
	 */
	private String init = "";
	/**
	 * The value "0" makes the video row show the closed text instead of a definition mode, both in
	 * onCreate and in onActivityResult.
	 */
	private String storeStatus;
	/**
	 * The value "0" hides the video row; null leaves it visible.
	 */
	private String showLocalStore;

	/** led灯状态 */
	private String ledStatus;
	/** 语音引导状态 */
	private String soundLeadStatus;
	
	/** 报警状态 */
	private String alarmStatus;
	/** 报警起始时间 */
	private String alarmStartTime;
	/** 报警结束时间 */
	private String alarmEndTime;
	/** 报警声音状态 */
	private String alarmSoundStatus;
	/** 云存储状态 */
	String cloudStatus;
	private String innerIP;
	private String mac;
	/** 设备版本号 */
	private String ver;
	/**
	 * The value "0" hides the alarm row and its divider line.
	 */
	private String showAlarm;
	/**
	 * The value "0" means the offline-mode row shows an error alert instead of opening
	 * WorkModeActivity.
	 */
	private String showOffLineModel;
	/**
	 * The value "0" shows the networking text; any other non-empty value shows the net-break text.
	 */
	private String offlineModelStatus;
	private View devNameLayout;
	private LinearLayout devStatusLayout, ledLayout, voiceLayout, alarmLayout, devLockLayout, videoLayout,   userManageLayout;
	private View changeWifiView;
	private View offlineModeView;

	TextView devNameView;
	private ImageView devTypeImage;
	private TextView videoStatusView;
	private TextView ledView, voiceView, alarmView,lockStatusView,  offlineText;
	private TextView remarkView, versionView, macView;
	
	private Button nextButton, deleteButton;
	private View backView;
	private TextView titleText;
	
	private CommonDialog primaryDialog;
	private CommonDialog secondaryDialog;
	/**
	 * These mirror the switch drawables. onClick flips a flag and its drawable before the worker
	 * thread runs, and toggleSwitch flips them again on request.
	 */
	private boolean ledOn, voiceOn, alarmOn;
	
	LoadingDialog messageDialog;

	private AudioManager audioManager;
	/**
	 * The music-stream volume read in onCreate. onPause and onDestroy set the stream back to it.
	 */
	private int initialVolume, maxVolume;

	/**
	 * The LED command is set to "on" or "off" in onClick just before the LED thread starts. The
	 * two texts come from string resources; status is compared with the first one to detect an
	 * offline device.
	 */
	String ledCommand,  normalOfflineText, devOfflineText;
	String alarmCommand, lockCommand;
	String voiceCommand;
	String passwordCommand;

	Thread worker;
	
	/**
	 * True when VersionComparison.checkVersion("1.1", ver) says so. In that case a voice tap shows
	 * an error and sends nothing.
	 */
	private boolean soundUnsupported;

	/**
	 * An overlay alert with text plus either an icon or a spinner. Hiding it is scheduled by
	 * posting REMOVE_ALARM_ALERT to handler.
	 */
	LinearLayout alertLayout;
	private TextView alertText;
	ImageView alertImage;
	ProgressBar alertProgress;
	
	/**
	 * The list position from the extras. It goes out as "itemIndex" to the edit screens and comes
	 * back as "item" from onBackPressed.
	 */
	int item = -1;
	String status = null;
	/**
	 * Holds the type code of the last toggle: 1 for LED, 3 for voice. These match the codes that
	 * toggleSwitch accepts.
	 */
	int lastAction = -1;
	
	/**
	 * Set to true when a toggle thread starts. While it is true, LED, voice and alarm taps are
	 * ignored.
	 */
	boolean busy = false;
	List<BindUserInfoBean> boundUsers;
	UserInfoBean userInfo;
	
	private int statusOn = 1;
	private int statusOff = 2;
	
	/**
	 * Set when a result carries CloseOffline, so that onBackPressed passes the same marker on to
	 * its caller.
	 */
	private boolean closeOfflineRequested = false;
	/**
	 * Derived from the prefix of type in onCreate. It is sent to WorkModeActivity as "type".
	 */
	private String deviceModel = "i1";
	/**
	 * Keep their last parsed values. A parse failure in refreshAlarmText leaves them as they were,
	 * starting from 0.
	 */
	private int alarmStartHour = 0;
	private int alarmEndHour = 0;
	
	/**
	 * setFlag replaces the whole value: clearing with &= 0 and then OR-ing in b leaves flag equal
	 * to b.
	 */
	char flag = '\0';
	
	Timer timer;

	TextView loginTitleText;
	
	CommonDialog loginDialog;
	EditText passwordEdit;
	private Button cancelButton, okButton;
	String enteredPassword;
	
	/**
	 * The value 0, set only by the user-management tap, makes a correct password start
	 * userManageRunnable. Any other value starts passwordRunnable.
	 */
	int loginAction = -1;
	
	/**
	 * The message code for hiding the alert overlay. Both alert methods remove pending copies
	 * before posting a new one.
	 */
	static final int REMOVE_ALARM_ALERT = 19; 
	
	/**
	 * Each runnable gets this activity. onClick starts the LED and voice ones on a new thread for
	 * every tap.
	 */
	Runnable ledRunnable = new LedSwitchRunnable(this);
	Runnable alarmRunnable = new AlarmSwitchRunnable(this);
	Runnable voiceRunnable = new VoiceSwitchRunnable(this);
	Runnable lockRunnable = new LockSwitchRunnable(this);
	
	int retryCount = 0;
	int lastCount = 0;
	
	Handler handler = new DeviceInfoHandler(this);
	
	/**
	 * Chosen in the ok-button branch of onClick according to loginAction, after the password has
	 * been checked.
	 */
	Runnable passwordRunnable = new PasswordCheckRunnable(this);
	Runnable userManageRunnable = new UserManageRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info_activity_2);
		
		context = DeviceInfoActivity_2.this;
		
		// Tints the status bar with the navigation colour.
		StatusBarHelper2.setTintEnabled(true);
		StatusBarHelper2.setTintColorResource(R.color.navigation);
		
		normalOfflineText = getResources().getString(R.string.normal_offline);
        devOfflineText = getResources().getString(R.string.normal_dev_offline);
		
        // Reports the app start to the push library and registers this screen in ActivityStack.
        PushAgent.getInstance(context).onAppStart();
        ActivityStack.getInstance().addActivity(this);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before anything can change the volume, so leaving the screen restores the level
        // the user had.
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
		titleText = (TextView) findViewById(R.id.Titletext);
		backView = findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
       
		titleText.setText(R.string.dev_info_title);
		
		// The title bar's next button has no use here, so it is hidden but still takes its space.
		nextButton.setVisibility(View.INVISIBLE);
		
		backView.setOnClickListener(new BackClickListener(this));
		
		Bundle extras = getIntent().getExtras();
		// The user info passed in is published through UserInfoBean's static setter before any
		// device fields are read.
		UserInfoBean infoBean = (UserInfoBean) extras.getSerializable("userInfoBean");
		UserInfoBean.setUserInfoBean(infoBean);
		
		// Copies every device field the caller put in. A key that is absent yields null for
		// strings and 0 for item.
		if (extras != null) {
			sid = extras.getString("sid");
			name = extras.getString("name");
			remark = extras.getString("remark");
			ver = extras.getString("ver");
			ledStatus = extras.getString("ledStatus");
			soundLeadStatus = extras.getString("soundLeadStatus");
			alarmStatus = extras.getString("alarmStatus");
			alarmSoundStatus = extras.getString("alarmSoundStatus");
			alarmStartTime = extras.getString("alarmStartTime");
			alarmEndTime = extras.getString("alarmEndTime");
			cloudStatus = extras.getString("cloudStatus");
			status = extras.getString("status");
			item = extras.getInt("item");
			innerIP = extras.getString("innerIP");
			mac = extras.getString("mac");
			lock = extras.getString("lock");
			lockPsd = extras.getString("lockPsd");
			init = extras.getString("init");
			type = extras.getString("type");
			showAlarm = extras.getString("showAlarm");
			showOffLineModel = extras.getString("showOffLineModel");
			offlineModelStatus = extras.getString("offlineModelStatus");
			definition = extras.getString("definition");
			sdcardTotal = extras.getString("sdcardTotal");
			sdcardAvailable = extras.getString("sdcardAvailable");
			sdcardStatus = extras.getString("sdcardStatus");
			storeStatus = extras.getString("storeStatus");
			showLocalStore = extras.getString("showLocalStore");
		}
		
		alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
		alertText = (TextView) findViewById(R.id.tvAlert);
		alertImage = (ImageView) findViewById(R.id.imageAlert);
		alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);
		devTypeImage = (ImageView) findViewById(R.id.img_dev_type);

		 String devType;
		
		 try {
				// The model is the part before the first underscore. For example, "q2_v3" gives
				// "q2". If type is null, split throws and the model falls back to "i1".
				devType = type.split("_")[0];
		 } 
		 catch (Exception e) {
				devType = "i1";
		 }
		 
		// The prefix is matched ignoring case: i1, i2, q1 and q2 keep their own model and "off"
		// image. j1 and j2 are shown as q1 and q2, z1 gets its own image, and anything else is
		// treated as q1. For example, "J2_x" becomes "q2".
		if (devType.equalsIgnoreCase("i1")) {
			//设备型号是i1
			deviceModel = "i1";
			devTypeImage.setImageResource(R.drawable.led_i1_off);
		} else if (devType.equalsIgnoreCase("i2")) {
			//设备型号是i2
			deviceModel = "i2";
			devTypeImage.setImageResource(R.drawable.led_i2_off);
		} else if (devType.equalsIgnoreCase("q1")) {
			//设备型号是q1
			deviceModel = "q1";
			devTypeImage.setImageResource(R.drawable.led_q1_off);
		} else if (devType.equalsIgnoreCase("q2")) {
			//设备型号是q2
			deviceModel = "q2";
			devTypeImage.setImageResource(R.drawable.led_q2_off);
		}
		 else if (devType.equalsIgnoreCase("j1")){
			 //设备型号是j1，视为q1
			 	deviceModel = "q1";
				devTypeImage.setImageResource(R.drawable.led_q1_off);
		 }else if (devType.equalsIgnoreCase("j2")){
			 //设备型号是j2，视为q2
			 	deviceModel = "q2";
				devTypeImage.setImageResource(R.drawable.led_q2_off);
		 }else if (devType.equals("j1")){
			 //设备型号是j1，视为q1
			 	deviceModel = "q1";
				devTypeImage.setImageResource(R.drawable.led_q1_off);
		 }else if (devType.equals("j2")){
			 //设备型号是j2，视为q2
			 	deviceModel = "q2";
				devTypeImage.setImageResource(R.drawable.led_q2_off);
		 }
		 else if(devType.equals("z1")){
				deviceModel = "z1";
				devTypeImage.setImageResource(R.drawable.device_z1);
		}
		 else {
			//未识别的设备型号,按照q1处理
				deviceModel = "q1";
				devTypeImage.setImageResource(R.drawable.led_q1_off);
		}

		devNameView = (TextView) findViewById(R.id.tvDevName);
		ledView = (TextView) findViewById(R.id.tvLed);
		voiceView = (TextView) findViewById(R.id.tvVoice);
		alarmView = (TextView) findViewById(R.id.tvAlarm);
		lockStatusView = (TextView) findViewById(R.id.tvDevLockStatus);
		offlineText = (TextView) findViewById(R.id.tvOffline);
		videoStatusView = (TextView) findViewById(R.id.videoStatus);

		deleteButton = (Button) findViewById(R.id.dev_info_delete_btn);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		
		devNameView.setText(name);
		
		// If storeStatus is "0", the closed text is shown. Otherwise definition "1", "2" or "3"
		// picks smooth, SD or HD; any other value leaves the text empty. For example, storeStatus
		// "1" with definition "3" shows HD.
		if (videoStatusView != null && !videoStatusView.equals("")) {
			String definition_mode = "";
			
			if (storeStatus.equals("0")) {
				definition_mode = getString(R.string.dev_info_lock_status_close);
			} else {
				if (definition.equals("1")) {
					definition_mode = getString(R.string.smooth_mode);
				} else if(definition.equals("2")) {
					definition_mode = getString(R.string.sd_mode);
				} else if (definition.equals("3")) {
					definition_mode = getString(R.string.hd_mode);
				}
			}
			videoStatusView.setText(definition_mode);
		}
		
		// "0" means off and any other non-empty value means on. Null or empty leaves ledOn false
		// and the layout's own drawable untouched.
		if (ledStatus != null && !ledStatus.equals("")) {
			
			if (ledStatus.equals("0")) {
				
				ledOn = false;
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
			} else {
				
				ledOn = true;
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
			}
		}
		
		if (soundLeadStatus != null && !soundLeadStatus.equals("")) {
			
			if (soundLeadStatus.equals("0")) {
				
				voiceOn = false;
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
			} else {
				
				voiceOn = true;
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
			}
		}
		
		// Fills the alarm text from the extras first. The block below then sets alarmOn, which
		// refreshAlarmText does not touch.
		refreshAlarmText();
		
		if (alarmStatus != null && !alarmStatus.equals("")) {
			if (alarmStatus.equals("0")) {
				alarmOn = false;
				alarmView.setText(R.string.dev_info_lock_status_close);
			} else {
				alarmOn = true;
			}
		}
		
		if (offlineModelStatus != null && !offlineModelStatus.equals("")) {
			
			if (offlineModelStatus.equals("0")) {
				
				offlineText.setText(R.string.work_mode_networking);
			} else {
				
				offlineText.setText(R.string.work_mode_netbreak);
			}
		}

		devNameLayout = findViewById(R.id.devName);
		devStatusLayout = (LinearLayout) findViewById(R.id.devStatus);
		ledLayout = (LinearLayout) findViewById(R.id.led);
		voiceLayout = (LinearLayout) findViewById(R.id.voice);
		alarmLayout = (LinearLayout) findViewById(R.id.alarm);
		devLockLayout = (LinearLayout) findViewById(R.id.devLock);
		offlineModeView = findViewById(R.id.devOfflineMode);
		userManageLayout = (LinearLayout) findViewById(R.id.userManage);
		changeWifiView = findViewById(R.id.changeWifiLL);
		videoLayout = (LinearLayout) findViewById(R.id.videoLL);
		
		// A device with init "0" keeps only its name, status, video and Wi-Fi rows visible.
		if (init.equals("0")) {
			
			findViewById(R.id.led_LL).setVisibility(View.GONE);
			findViewById(R.id.line_gone_0).setVisibility(View.GONE);
			findViewById(R.id.line_gone_2).setVisibility(View.GONE);
			findViewById(R.id.init_ll).setVisibility(View.GONE);
			alarmLayout.setVisibility(View.GONE);
			devLockLayout.setVisibility(View.GONE);
			offlineModeView.setVisibility(View.GONE);
			userManageLayout.setVisibility(View.GONE);
			ledLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
		}
		
		if (showLocalStore != null && showLocalStore.equals("0")) {
			
			videoLayout.setVisibility(View.GONE);
		}
		
		if (showAlarm.equals("0")) {
			
			findViewById(R.id.line_gone_0).setVisibility(View.GONE);
			alarmLayout.setVisibility(View.GONE);
		}
		
		devNameLayout.setOnClickListener(this);
		devStatusLayout.setOnClickListener(this);
		ledLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		ledView.setOnClickListener(this);
		offlineModeView.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		alarmView.setOnClickListener(this);
		devLockLayout.setOnClickListener(this);
		userManageLayout.setOnClickListener(this);
		changeWifiView.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		
		// Computed once, from the version in the extras.
		soundUnsupported = VersionComparison.checkVersion("1.1", ver);
		
		// "-1" shows none, "0" closed and "1" open. A missing or empty lock hides the lock row
		// entirely.
		if (lock != null && !lock.equals("")) {
			
			if (lock.equals("-1")) {
				lockStatusView.setText(R.string.dev_info_lock_status_none);
			} else if (lock.equals("0")) {
				lockStatusView.setText(R.string.dev_info_lock_status_close);
			} else if (lock.equals("1")) {
				lockStatusView.setText(R.string.dev_info_lock_status_open);
			}
		} else {
			devLockLayout.setVisibility(View.GONE);
		}
	
		// Built last, so the dialog's title, edit box and buttons exist before any tap on user
		// management can reach them.
		initLoginDialog();
		
	}
	
	// 供本包中的任务类调用私有方法
	static boolean access$4700(DeviceInfoActivity_2 activity, String sid) {
		// Forwards to the private deleteSnapshot and returns its result.
		return activity.deleteSnapshot(sid);
	}
	
	private boolean deleteSnapshot(String sid) {
		
    	// The snapshot file is named after the device sid under AppConfig.snapshotPath. For
    	// example, sid "abc" gives snapshotPath + "abc.jpg".
    	String filePath = AppConfig.snapshotPath + sid + ".jpg"; 
        boolean done = false ; 
        File file = new File(filePath); 
        // Returns true when a regular file was found and delete was issued for it. If nothing is
        // at the path, it returns false.
        if (file.isFile() && file.exists()) 
        { 
            file.delete() ; 
            done = true ; 
        } 
        return done;
    }
	
	/** 用户信息中本设备 (sid) 的信息, 较新的设置页由 "camera" 读它 */
	private DeviceInfoBean camera() {
		// A linear scan that returns the first bean whose sid equals this device's sid, or null if
		// none matches. The result is passed as the "camera" extra to the settings screens.
		for (DeviceInfoBean camera : UserInfoBean.getInstance().getDeviceInfoBeanList()) {
			if (camera.getSid().equals(sid)) {
				return camera;
			}
		}
		return null;
	}

	private void refreshAlarmText() {
		
		String startHourText = "";
		String endHourText = "";
		
		// Parses only non-empty strings. A failed parse is logged and keeps the previous hour
		// value.
		try {
			
			if (alarmStartTime != null && !alarmStartTime.equals("")) {
				alarmStartHour = Integer.parseInt(alarmStartTime);
			}
			
			if (alarmEndTime != null && !alarmEndTime.equals("")) {
				alarmEndHour = Integer.parseInt(alarmEndTime);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	
		// Pads single-digit hours to two digits. For example, start "8" and end "20" display as
		// "08:00~20:00".
		startHourText = alarmStartHour < 10 ? "0" + alarmStartHour : alarmStartHour + "";
		endHourText = alarmEndHour < 10 ? "0" + alarmEndHour : alarmEndHour + "";
		

		if (alarmStatus != null && !alarmStatus.equals("")) {
			if (alarmStatus.equals("0")) {
				alarmView.setText(R.string.dev_info_lock_status_close);
			} else {
				
				// Compares the raw strings, not the parsed hours. So "0" and "0" shows all day,
				// but "8" and "08" show "08:00~08:00".
				if (TextUtils.equals(alarmStartTime, alarmEndTime)) {
					alarmView.setText(R.string.alarm_all_day);
				} else {
					alarmView.setText(startHourText + ":" + "00" + "~" + endHourText + ":" + "00");
				}
			}
		}
		
	}
	
	final void showAlertMessage(String msg, int iconId, long duration) {
        
		// Cancels any pending hide first, so an earlier timer cannot close this newer alert early.
		handler.removeMessages(REMOVE_ALARM_ALERT);
		
		alertProgress.setVisibility(View.GONE);
        alertImage.setVisibility(View.VISIBLE);
        
        alertText.setText(msg);
        alertImage.setImageResource(iconId);
        alertLayout.setVisibility(View.VISIBLE);
        
        // The value -1 keeps the alert visible with no timed hide. Any other value, such as 2000,
        // hides it after that many milliseconds.
        if (duration != -1) {
        handler.sendEmptyMessageDelayed(REMOVE_ALARM_ALERT, duration);
        }
	}

	final void showAlertWithProgress(String msg, int iconId, long duration, int type) {
		
		handler.removeMessages(REMOVE_ALARM_ALERT);
		
		alertText.setText(msg);
		
		// Only type 0 swaps the icon for the spinner. Other types keep whatever icon and spinner
		// visibility the last alert left.
		if (type == 0) {
			alertImage.setVisibility(View.GONE);
			alertProgress.setVisibility(View.VISIBLE);
		}
		
		alertLayout.setVisibility(View.VISIBLE);
		
		if (duration != -1) {
		handler.sendEmptyMessageDelayed(REMOVE_ALARM_ALERT, duration);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are merged. Each key overwrites its field only when the child
		// returned it, and requestCode is not consulted.
		if (resultCode == RESULT_OK) {
			
			Bundle extras = data.getExtras();
			String lockPsd = "";
			String closeoffline = "";
			
			if (extras != null) {
				
				if (extras.getString("name") != null) {
					name = extras.getString("name");
				}
				
				if (extras.getString("remark") != null) {
					remark = extras.getString("remark");
				}
				
				if (extras.getString("lock") != null) {
					lock = extras.getString("lock");
				}
				
				if (extras.getString("lockPsd") != null) {
					lockPsd = extras.getString("lockPsd");
				}
				
				if (extras.getString("offlineModelStatus") != null) {
					offlineModelStatus = extras.getString("offlineModelStatus");
				}
				
				// When offlineModelStatus is present, definition is also taken from the definition
				// key. The check below does the same whenever that key is present.
				if (extras.getString("offlineModelStatus") != null) {
					definition = extras.getString("definition");
				}
				
				if (extras.getString("CloseOffline") != null) {
					closeoffline = extras.getString("CloseOffline");
				}
				
				if (extras.getString("definition") != null) {
					definition = extras.getString("definition");
				}
				
				if (extras.getString("storeStatus") != null) {
					storeStatus = extras.getString("storeStatus");
					// Redraws the video text with the same rules as onCreate, using the definition
					// already merged above.
					if (videoStatusView != null && !videoStatusView.equals("")) {
						String definition_mode = "";
							
						if (storeStatus.equals("0")) {
							definition_mode = getString(R.string.dev_info_lock_status_close);	
						} else {
							if (definition.equals("1")) {
								definition_mode = getString(R.string.smooth_mode);
							} else if(definition.equals("2")) {
								definition_mode = getString(R.string.sd_mode);
							} else if (definition.equals("3")) {
								definition_mode = getString(R.string.hd_mode);
							}
						}
						videoStatusView.setText(definition_mode);
					}
				}				
			}
			
			
			if (name != null && !name.equals("")) {
				
				devNameView.setText(name);
			}
			
			if (lock != null && !lock.equals("")) {
				
				if (lock.equals("-1")) {
					lockStatusView.setText(R.string.dev_info_lock_status_none);
				} else if (lock.equals("0")) {
					lockStatusView.setText(R.string.dev_info_lock_status_close);
				} else if (lock.equals("1")) {
					lockStatusView.setText(R.string.dev_info_lock_status_open);
				}
			}
			
			if (lockPsd != null && !lockPsd.equals("")) {
				
				this.lockPsd = lockPsd;
			}
			
			// The alarm fields are replaced only when both alarmStatus and alarmStartTime came
			// back. The text is then redrawn from the new values.
			if (extras != null && extras.getString("alarmStatus") != null && extras.getString("alarmStartTime") != null) {
				
				alarmStartTime = extras.getString("alarmStartTime");
				alarmEndTime = extras.getString("alarmEndTime");
				alarmStatus = extras.getString("alarmStatus");
				alarmSoundStatus = extras.getString("alarmSoundStatus");
				refreshAlarmText();
			}
			
			 if (offlineModelStatus != null && !offlineModelStatus.equals("")) {
					
					if (offlineModelStatus.equals("0")) {
						
						offlineText.setText(R.string.work_mode_networking);
					} else {
						
						offlineText.setText(R.string.work_mode_netbreak);
					}
				}	
			 // The marker "CloseOffline" ends this screen at once. onBackPressed sends the marker
			 // on to the caller.
			 if (closeoffline.equals("CloseOffline")) {
				 closeOfflineRequested = true;
				 DeviceInfoActivity_2.this.onBackPressed();
			 }
		}
		
	}
	
	@Override
	public void onClick(View v) {

		// Every branch below is a separate if statement. Each tapped view matches one branch by id
		// or by reference, and several branches return early.
		if (v.getId() == R.id.devName) {
			
			Intent intent = new Intent();
			intent.setClass(context, EditDevInfoActivity.class);
			Bundle bundle = new Bundle();
			// The "flag" value "name" is sent only from this row; the remark branch below sends no
			// flag.
			bundle.putString("flag", "name");
			bundle.putString("remark", remark);
			bundle.putString("name", name);
			bundle.putString("sid", sid);
			bundle.putString("ver", ver);
			bundle.putString("innerIP", innerIP);
			bundle.putString("mac", mac);
			bundle.putString("lock", lock);
			bundle.putString("lockPsd", lockPsd);
			bundle.putString("init", init);
			bundle.putInt("itemIndex", item) ;
			intent.putExtras(bundle);
			// All child screens use request code 0, so onActivityResult merges by the keys
			// returned, not by which screen answered.
			startActivityForResult(intent, 0);
		}
		
		if (v.getId() == R.id.devStatus) {
			
			Intent intent = new Intent();
			intent.setClass(context, CameraInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ver", ver);
		    bundle.putString("sdcardStatus",sdcardStatus);
			// camera() may be null when no bean in the user info has this sid.
			bundle.putSerializable("camera", camera());
			bundle.putString("sdcardAvailable",sdcardAvailable);
			bundle.putString("sdcardTotal", sdcardTotal);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		if (v.getId() == R.id.remark) {
			
			Intent intent = new Intent();
			intent.setClass(context, EditDevInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("remark", remark);
			bundle.putString("name", name);
			bundle.putString("sid", sid);
			bundle.putString("lock", lock);
			bundle.putString("lockPsd", lockPsd); 
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		if (!busy && (v.getId() == R.id.led || v.getId() == R.id.tvLed)) {
			
			// An offline device gets a two-second error alert and the switch state is left
			// unchanged.
			if (status.equals(normalOfflineText)) {
				showAlertMessage(devOfflineText, R.drawable.error, 2000);
				return;
			}
			
			// The switch flips before the device answers. toggleSwitch(1) is how the flag and
			// drawable can be flipped back afterwards.
			if (!ledOn) {
				ledCommand = "on";
				ledOn = true;
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
				showLoading("", 0);
			} else {
				ledCommand = "off";
				ledOn = false;
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
				showLoading("", 0);
			}
			
			// Records the pending action and blocks further toggles before the worker thread
			// starts.
			lastAction = 1;
			busy = true;
			
			new Thread(ledRunnable).start();
		}
		
		if (v.getId() == R.id.devOfflineMode) {
			
			//不支持无网络模式
			if (showOffLineModel.equals("0")) {
				
				showAlertMessage(getResources().getString(R.string.media_live_action_no_open), R.drawable.error, 1500);
				return;
			}
			
			Intent intent = new Intent();
			intent.setClass(context, WorkModeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			bundle.putString("type", deviceModel);
			bundle.putString("definition", definition);
			bundle.putString("status", offlineModelStatus);
			bundle.putSerializable("camera", camera());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		if (!busy && (v.getId() == R.id.voice || v.getId() == R.id.tvVoice)) {
			
			// The voice switch is refused when the device is offline or its version is flagged as
			// unsupported, in that order.
			if (status.equals(normalOfflineText) ) {
				showAlertMessage(devOfflineText, R.drawable.error, 2000);
				return;
			}
			
			if (soundUnsupported) {
				showAlertMessage( getResources().getString(R.string.media_live_action_no_open), R.drawable.error, 2000);
				return;
			}
			
			if (!voiceOn) {
				
				voiceCommand = "on";
				voiceOn = true;
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
				showLoading("", 0);
			} else {
				
				voiceCommand = "off";
				voiceOn = false;
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
				showLoading("", 0);
			}
			
			// The code 3 matches toggleSwitch's voice branch.
			lastAction = 3;
			busy = true;
			
			new Thread(voiceRunnable).start();
		}

		// Opening the alarm screen is also ignored while a toggle is in progress.
		if (!busy && (v.getId() == R.id.alarm || v.getId() == R.id.tvAlarm)) {
		
			Intent intent = new Intent();
			intent.setClass(context, AlarmSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("alarmStatus", alarmStatus);
			bundle.putString("alarmSoundStatus", alarmSoundStatus);
			bundle.putString("alarmStartTime", alarmStartTime);
			bundle.putString("alarmEndTime", alarmEndTime);
			bundle.putString("status", status);
			bundle.putSerializable("camera", camera());
			bundle.putString("sid", sid);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		if (v.getId() == R.id.devLock) {
			
			Intent intent = new Intent();
			intent.setClass(context, LockSetupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("remark", remark);
			bundle.putString("name", name);
			bundle.putString("sid", sid);
			bundle.putString("lock", lock);
			bundle.putInt("itemIndex", item);
			bundle.putString("lockPsd", lockPsd);
			bundle.putSerializable("camera", camera());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		if (v.getId() == R.id.userManage) {

			//获取帐号ID
			String userID = UserInfoBean.getInstance().getUserID();
			
			// Asks for the password of the current account, whose ID is put into the title string.
			loginTitleText.setText(getString(R.string.dev_info_input_login_pass, userID));
			
			passwordEdit.setText("");
			
			passwordEdit.setHint(R.string.dev_info_input_login_pass_tip);
			
			if (loginDialog != null) {
				
				loginDialog.show();
				// Opens the soft keyboard 300 ms after the dialog is shown.
				setEditTextState(passwordEdit,"open");
			}
			
			loginAction = 0;
		}
		
		if (v == changeWifiView) {
			
			Intent intent = new Intent();
			intent.setClass(context, ConnectSolrinorActivity.class);
			startActivity(intent);
		}
		
		if (v == videoLayout) {
			
			Intent intent = new Intent();
			intent.setClass(context, VideoSetActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			bundle.putString("storeStatus", storeStatus);
			bundle.putString("quality", definition);
			bundle.putSerializable("camera", camera());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		if (v == okButton) {
			
			String rightPassword = null;
			// The entry is trimmed, so a password typed with leading or trailing spaces is checked
			// without them.
			enteredPassword = passwordEdit.getText().toString().trim();
			
			UserInfoBean userInfo = UserInfoBean.getInfoBean();
			// The stored password is compared with the MD5 of the entry, so it must hold that hash
			// and not plain text.
			rightPassword = userInfo.getUserPass();
			
			if (enteredPassword.equals("")) {
				
				Toast.makeText(context, R.string.dev_info_input_login_pass_tip, Toast.LENGTH_SHORT).show();
			}
			else if (MD5Util.md5(enteredPassword).equals(rightPassword)) {
				
				if (loginDialog != null) {
					
					loginDialog.dismiss();
					setEditTextState(passwordEdit,"colse");
				}
				
				if (loginAction == 0) {
					
					showLoading("", 0);
					new Thread(userManageRunnable).start();
				}
				else {
					
					showLoading("", 0);
					new Thread(passwordRunnable).start();
				}
				
			} else if (!MD5Util.md5(enteredPassword).equals(rightPassword)) {
				
				Toast.makeText(context, R.string.login_pass_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		// Cancel only closes the dialog and keyboard. loginAction keeps its value.
		if (v == cancelButton) {
			
			if (loginDialog != null) {
				
				loginDialog.dismiss();
				setEditTextState(passwordEdit,"colse");
			}
		}
		
	}
	
	ImageView playButton;
	
	private void initPlayButton(final Window alarmWin) {
		
		// Binds the play image found in the given window and routes its clicks to
		// PlayClickListener.
		playButton = (ImageView) alarmWin.findViewById(R.id.play);
		playButton.setEnabled(true);
		playButton.setOnClickListener(new PlayClickListener(this));
	}

	private void setFlag(char b) {
		flag &= 0;
		flag |= b;
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Dismisses the most recent loading dialog before the volume is restored.
		if (messageDialog != null) {
			messageDialog.dismiss();
		}
		
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	static void access$5800(DeviceInfoActivity_2 activity, int type) {
		// Forwards to the private toggleSwitch with the same type code.
		activity.toggleSwitch(type);
	}

	/**
	 * Type 1 flips the LED, 3 the voice switch and 4 the alarm switch, each with its drawable.
	 * Type 2 and any other value do nothing.
	 */
	private void toggleSwitch(int type) {
		if (type == 1) {// LED
			ledOn = ledOn ? false : true;
			if (ledOn) {
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
			} else {
				ledView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
			}
		} else if (type == 2) {
			
		} else if (type == 3) {// 声音
			voiceOn = voiceOn ? false : true;
			if (voiceOn) {
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
			} else {
				voiceView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
			}
		} else if (type == 4) {// 报警
			alarmOn = alarmOn ? false : true;
			if (alarmOn) {
				alarmView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_on));
			} else {
				alarmView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_switch_off));
			}
		}

	}

	static void access$5900(DeviceInfoActivity_2 activity, String message, int modeSet) {
		// Forwards to the private showLoading with the same message and mode.
		activity.showLoading(message, modeSet);
	}

	private void showLoading(String message, int modeSet) {
		// Each call builds a new dialog and overwrites messageDialog, so onDestroy can dismiss
		// only the latest one.
		messageDialog = new LoadingDialog(context);
		messageDialog.show();
		messageDialog.setMode(modeSet);
		messageDialog.setMessage(message);
		// Touching outside does not close the dialog, but the back key does.
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCancelable(true);
	}
	
	@Override
	public void onBackPressed() {
		// The name is read from the view, which shows the latest name whenever an edit returned
		// one.
		String nameText = devNameView.getText().toString();
		boolean ledStatus = ledOn;
		boolean soundLeadStatus = voiceOn;
		
		// The booleans are turned back into the string form the caller uses. For example, ledOn
		// true gives "1" and false gives "0".
		String ledStatus_1 = ledStatus ? "1" : "0";
		String soundLeadStatus_1 = soundLeadStatus ? "1" : "0";
		
		Bundle extras = new Bundle();
		extras.putString("name", nameText);
		extras.putString("ledStatus", ledStatus_1);
		extras.putString("soundLeadStatus", soundLeadStatus_1);
		extras.putString("alarmStatus", alarmStatus);
		extras.putString("alarmSoundStatus", alarmSoundStatus);
		extras.putString("alarmStartTime", alarmStartTime);
		extras.putString("alarmEndTime", alarmEndTime);
		extras.putString("remark", remark);
		extras.putInt("item", item);
		extras.putString("lock", lock);
		extras.putString("lockPsd", lockPsd);
		extras.putString("offlineModelStatus", offlineModelStatus);
		extras.putString("definition", definition);
		extras.putString("storeStatus", storeStatus);
		if (closeOfflineRequested) {
			extras.putString("CloseOffline", "CloseOffline");
		}
		// The result reuses the launching intent with these keys merged over its original extras.
		Intent data = getIntent().putExtras(extras);
		setResult(RESULT_OK, data);
		finish();
	}

	
	 /**
	 * 创建登录对话框
	 */
	private void initLoginDialog() { 
	    	   
       loginDialog = new CommonDialog(context, R.style.MyDialog, R.layout.dialog_edittext_button);
	   Window loginDialogWin = loginDialog.getWindow();
	   
	   // The dialog sits at the bottom of the screen, full width, as tall as its content, with the
	   // animation style.
	   loginDialogWin.setGravity(Gravity.BOTTOM);
	   loginDialogWin.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	   loginDialogWin.setWindowAnimations(R.style.animation);
	  
	   bindLoginViews(loginDialogWin);
	}

	private void bindLoginViews(Window loginDialogWin) {
		
	   loginTitleText = (TextView) loginDialogWin.findViewById(R.id.dialog_title_tv);
	   passwordEdit = (EditText) loginDialogWin.findViewById(R.id.name_edt);
	   // The password variation masks the typed characters in the edit box.
	   passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	   cancelButton = (Button) loginDialogWin.findViewById(R.id.cancle_btn);
	   okButton = (Button) loginDialogWin.findViewById(R.id.ok_btn);
	   
	   // Both buttons go to onClick, which tells them apart by reference from the rows.
	   cancelButton.setOnClickListener(this); 
	   okButton.setOnClickListener(this);  
	  
	}

	/**
	 * The status string ("open", or "colse" as the callers pass it) goes to SoftInputTimerTask
	 * unchanged. The task runs 300 ms later, posted through the activity's handler, after the
	 * dialog show or dismiss has been issued.
	 */
	public void setEditTextState(final EditText edit_note,final String status) {
        handler.postDelayed(new SoftInputTimerTask(this, edit_note, status), 300); 
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Restored every time the screen leaves the foreground, not only when it is destroyed.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// AppConfig.finishAll closes this screen as soon as it comes back to the foreground.
		if (AppConfig.finishAll) {
			finish();
		}
	}
 	
}
