/*
 * Shows and edits one device's alarm settings: a main alarm switch, a sound alarm switch, a
 * no-disturb switch, an hour range and a notification ringtone. onCreate reads the device id,
 * online status, switch states and start/end hours from the intent extras, and restores the
 * ringtone and no-disturb choice from shared preferences. It then builds the reusable hour dialog.
 * Switch clicks repaint the switch image at once and start alarmSwitchTask, soundSwitchTask or
 * okTask on a new thread behind a loading dialog. No-disturb and ringtone changes are only saved
 * locally and passed to the push agent. onBackPressed returns the current states and hours to the
 * caller as result extras.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.util.AppConfig;
import com.umeng.message.PushAgent;

public class AlarmSetActivity extends BaseActivity implements OnClickListener {
	private final String simpleName = AlarmSetActivity.class.getSimpleName();
	/**
	 * 背景图片 手机报警和声音报警
	 */
	private View alarmSwitchView, alarmSoundSwitchView, ringtonePickerView,
			noDisturbView;
	/**
	 *  手机报警和声音报警
	 */
	private TextView alarmStatusText, alarmSoundText, ringtoneText,
			noDisturbText;
	private View alarmTimeView;
	/**
	 * 提示和报警时间文本
	 */
	private TextView alertText, timeRangeText;
	TextView timeDialogText;
	ImageView alertImage;
	LinearLayout alertLayout;
	ProgressBar alertProgress;
	private Button cancelButton, okButton;
	/**
	 * These booleans drive both the switch images and the "1"/"0" values that onBackPressed
	 * returns. They start false, so a missing status extra reads as off.
	 */
	private boolean alarmEnabled;
	private boolean alarmSoundEnabled;
	private String alarmSoundStatus;
	private boolean noDisturbEnabled;
	private String alarmStartTime;
	private String alarmEndTime;
	SeekBar startSeekBar;
	SeekBar endSeekBar;
	Context context;
	/**
	 * Compared with offlineText. When the two are equal, the alarm switch and the OK button only
	 * show the device-offline alert and start no thread.
	 */
	private String deviceStatus;
	private String alarmStatus;
	private TextView titleText;

	private View backView;
	private Button nextButton;
	String deviceId;
	private String offlineText;
	String devOfflineText;
	/**
	 * Target state, "on" or "off", set just before alarmSwitchTask is started; soundSwitchState is
	 * set the same way before soundSwitchTask.
	 */
	String alarmSwitchState;
	String soundSwitchState;
	LoadingDialog loadingDialog;
	CommonDialog timeDialog;
	/**
	 * savePref and loadPref open this package's context to reach the PREFS_NAME file, using
	 * MODE_MULTI_PROCESS.
	 */
	private static final String APP_PACKAGE = "com.solrinor.activity";
	private static final String PREFS_NAME = AppConfig.PREFS_FILE_NAME;
	private static int prefsMode = Context.MODE_MULTI_PROCESS;
	String placeholderText;
	/**
	 * 处理界面消息，如延时隐藏提示
	 */
	Handler handler = new AlarmSetHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_set);
		StatusBarHelper2.setTintEnabled(true);
		StatusBarHelper2.setTintResource(R.color.navigation);
		context = this;
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			deviceId = b.getString("sid");
			deviceStatus = b.getString("status");
			alarmStatus = b.getString("alarmStatus");
			alarmSoundStatus = b.getString("alarmSoundStatus");
			alarmStartTime = b.getString("alarmStartTime");
			alarmEndTime = b.getString("alarmEndTime");
		}
		offlineText = getResources().getString(R.string.normal_offline);
		devOfflineText = getResources().getString(R.string.normal_dev_offline);
		titleText = (TextView) findViewById(R.id.Titletext);
		backView = (View) findViewById(R.id.back);
		nextButton = (Button) findViewById(R.id.next);
		titleText.setText(R.string.title_activity_alarm_set);
		nextButton.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(new AlarmSetBackListener(this));
		alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
		alertText = (TextView) findViewById(R.id.tvAlert);
		alertImage = (ImageView) findViewById(R.id.imageAlert);
		alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);
		alarmStatusText = (TextView) findViewById(R.id.tvAlarm);// 手机报警图片设置背景
		alarmSoundText = (TextView) findViewById(R.id.tvAlarmSound);// 声音报警图片设置背景
		timeRangeText = (TextView) findViewById(R.id.time);// 报警时间提示的文本
		alarmSwitchView = findViewById(R.id.alarmSwitch);
		alarmSoundSwitchView = findViewById(R.id.alarmSoundSwitch);
		alarmTimeView = findViewById(R.id.alarmTime);
		noDisturbView = findViewById(R.id.alarmNoDisturbSwitch);
		noDisturbText = (TextView) findViewById(R.id.tvNoDisturb);
		ringtonePickerView = findViewById(R.id.alarmSoundPhone);// 设置手机铃声的布局
		ringtoneText = (TextView) findViewById(R.id.ringTv);
		alarmSwitchView.setOnClickListener(this);// 手机报警 监听
		alarmSoundSwitchView.setOnClickListener(this);// 声音报警 监听
		alarmTimeView.setOnClickListener(this);// 报警时间 监听
		noDisturbView.setOnClickListener(this);// 消息免打扰 监听
		ringtonePickerView.setOnClickListener(this);
		// The ringtone key is the prefix plus the current user id, so each account keeps its own
		// choice. An empty stored value falls back to the title of the system default notification
		// sound.
		String name = loadPref(AppConfig.RINGTONE_KEY_PREFIX
				+ UserInfoBean.getInstance().getUserID());
		if (name != null && !name.equals("")) {
			Uri ringSetted = Uri.parse(name);
			Ringtone ringtone = RingtoneManager.getRingtone(context, ringSetted);
			String title = ringtone.getTitle(context);
			ringtoneText.setText(title);
		} else {
			Uri ringSetted = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(context, ringSetted);
			String title = ringtone.getTitle(context);
			ringtoneText.setText(title);
		}
		// 设置手机报警图片的状态
		if (alarmStatus == null || alarmStatus.equals("")) {

		} else if (alarmStatus.equals("0")) {
			// Only "0" means off; any other non-empty value counts as on. A null or empty status
			// leaves alarmEnabled false and the image as it is in the layout.
			alarmEnabled = false;
			alarmStatusText
					.setBackgroundResource(R.drawable.ic_switch_off);
		} else {
			alarmEnabled = true;
			alarmStatusText
					.setBackgroundResource(R.drawable.ic_switch_on);
		}
		// 设置声音报警图片的状态
		if (alarmSoundStatus == null || alarmSoundStatus.equals("")) {

		} else if (alarmSoundStatus.equals("0")) {
			// The sound switch follows the same rule: "0" is off and any other non-empty text is
			// on.
			alarmSoundEnabled = false;
			alarmSoundText
					.setBackgroundResource(R.drawable.ic_switch_off);
		} else {
			alarmSoundEnabled = true;
			alarmSoundText
					.setBackgroundResource(R.drawable.ic_switch_on);
		}
		// 设置消息免打扰的状态
		String notification_data_str = loadPref(AppConfig.NO_DISTURB_KEY);
		// loadPref gives "" for a missing key, so only the exact text "true", written by the
		// no-disturb click, turns this on.
		if(notification_data_str.equals("true")){
			noDisturbEnabled = true;
			noDisturbText.setBackgroundResource(R.drawable.ic_switch_on);
		}else{
			noDisturbEnabled = false;
			noDisturbText.setBackgroundResource(R.drawable.ic_switch_off);
		}
		// The dialog must be built first: bindDialogViews parses the hour extras into startHour
		// and endHour, which updateTimeText then formats.
		initTimeDialog();
		updateTimeText();
	}

	/**
	 * 更新报警时间的时间段范围到timeRangeText中
	 */
	final void updateTimeText() {
		// Hours are zero-padded to two digits and always shown on the hour. For example, start 7
		// and end 22 give "07:00~22:00", while start 5 and end 5 show the all-day text.
		String start = (startHour < 10 ? "0" + startHour : startHour + "");
		String stop = (endHour < 10 ? "0" + endHour : endHour + "");
		if (stop.equals(start)) {
			timeRangeText.setText(R.string.alarm_all_day);
		} else {
			timeRangeText.setText(start + ":" + "00" + "~" + stop + ":" + "00");
		}
	}

	/**
	 * 设置手机报警
	 */
	final void toggleAlarm() {
		// Flips the state and repaints the image without starting any thread; onClick inlines its
		// own toggle instead of calling this.
		alarmEnabled = !alarmEnabled;
		if (alarmEnabled) {
			alarmStatusText
					.setBackgroundResource(R.drawable.ic_switch_on);
		} else {
			alarmStatusText
					.setBackgroundResource(R.drawable.ic_switch_off);
		}
	}

	/**
	 * 设置声音报警
	 */
	final void toggleSound() {
		// Same flip-and-repaint as toggleAlarm, but for the sound switch.
		alarmSoundEnabled = !alarmSoundEnabled;
		if (alarmSoundEnabled) {
			alarmSoundText.setBackgroundResource(R.drawable.ic_switch_on);
		} else {
			alarmSoundText.setBackgroundResource(R.drawable.ic_switch_off);
		}
	}

	/**
	 * 启动进度加载的Dialog
	 */
	private void showLoadingDialog(String msg, int i) {
		// Each call creates a new dialog and overwrites loadingDialog, so the field always refers
		// to the last one shown. Back can cancel it, but a touch outside cannot.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setType(i);
		loadingDialog.setMessage(msg);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}

	/**
	 * 提示加载图片
	 * 
	 * @param txt
	 *            文本
	 * @param img
	 *            资源ID
	 * @param duration
	 *            时间长度
	 */
	final void showAlert(String txt, int img, long duration) {
		// Removes any pending message 19 first, so a timer from an earlier alert cannot act on
		// this one. Message 19 is posted again after duration ms, and a duration of -1 posts
		// nothing.
		handler.removeMessages(19);
		alertProgress.setVisibility(View.GONE);
		alertImage.setVisibility(View.VISIBLE);
		alertText.setText(txt);
		alertImage.setImageResource(img);
		alertLayout.setVisibility(View.VISIBLE);
		if (duration != -1) {
			handler.sendEmptyMessageDelayed(19, duration);
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the main rows and the time dialog's buttons, so each branch
		// tests the clicked view's id.
		if (v.getId() == R.id.alarmSwitch) {// 手机报警 点击事件
			if (deviceStatus.equals(offlineText)) {
				showAlert(devOfflineText, R.drawable.error, 2000);
			} else {
				// The image flips before the request runs, and alarmSwitchState records the target
				// for alarmSwitchTask.
				if (!alarmEnabled) {
					alarmSwitchState = "on";
					alarmEnabled = true;
					alarmStatusText
							.setBackgroundResource(R.drawable.ic_switch_on);
					showLoadingDialog("", 0);
				} else {
					alarmSwitchState = "off";
					alarmEnabled = false;
					alarmStatusText
							.setBackgroundResource(R.drawable.ic_switch_off);
					showLoadingDialog("", 0);

				}
				Thread tw = new Thread(alarmSwitchTask);
				tw.start();
			}
		}
		if (v.getId() == R.id.alarmSoundSwitch) {// 声音报警 点击事件

			// Sound, no-disturb and alarm-time edits all require the main alarm to be on.
			// Otherwise only the alarm_off alert is shown and nothing changes.
			if (!alarmEnabled) {
				/*
				 * 提示必须在手机报警打开的情况下，才能设置声音报警的状态
				 */
				showAlert(getString(R.string.alarm_off), R.drawable.error, 2000);

			} else {
				if (!alarmSoundEnabled) {
					soundSwitchState = "on";
					alarmSoundEnabled = true;
					alarmSoundText
							.setBackgroundResource(R.drawable.ic_switch_on);
					showLoadingDialog("", 0);
				} else {
					soundSwitchState = "off";
					alarmSoundEnabled = false;
					alarmSoundText
							.setBackgroundResource(R.drawable.ic_switch_off);
					showLoadingDialog("", 0);
				}
				new Thread(soundSwitchTask).start();
			}
		}
		if (v.getId() == R.id.alarmNoDisturbSwitch) {// 消息免打扰 点击事件

			if (!alarmEnabled) {
				/*
				 * 提示必须在手机报警打开的情况下，才能设置消息免打扰的状态
				 */
				showAlert(getString(R.string.alarm_off), R.drawable.error, 2000);

			} else {
				// The choice is saved as "true"/"false" text, which onCreate reads back. Turning
				// it on sets push quiet hours from 23:00 to 07:00; turning it off passes all
				// zeros.
				if (noDisturbEnabled) {
					noDisturbEnabled = false;
					noDisturbText.setBackgroundResource(R.drawable.ic_switch_off);
					savePref(AppConfig.NO_DISTURB_KEY, noDisturbEnabled+"");
					PushAgent.getInstance(context).setNoDisturbMode(0, 0, 0, 0);
				} else {
					noDisturbEnabled = true;
					noDisturbText.setBackgroundResource(R.drawable.ic_switch_on);
					savePref(AppConfig.NO_DISTURB_KEY, noDisturbEnabled+"");
					PushAgent.getInstance(context).setNoDisturbMode(23, 0, 7, 0);
				}
			}
		}
		if (v.getId() == R.id.alarmTime) {// 报警时间 点击事件
			if (!alarmEnabled) {
				/*
				 * 提示必须在手机报警打开的情况下， 才能设置报警时间的状态
				 */
				showAlert(getString(R.string.alarm_off), R.drawable.error, 2000);

			} else {
				// Before showing the dialog, the bars and its title are set from the current
				// hours. setProgress fires the seek listeners only when the value actually
				// changes.
				startSeekBar.setProgress(startHour);
				endSeekBar.setProgress(endHour);
				String start = (startHour < 10 ? "0" + startHour : startHour
						+ "");
				String stop = (endHour < 10 ? "0" + endHour : endHour + "");
				if (stop.equals(start)) {
					timeDialogText.setText(getString(R.string.alarm_set_time)
							+ "：" + getString(R.string.alarm_all_day));
				} else {
					timeDialogText.setText(getString(
							R.string.alarm_set_time_2, start + ":" + "00",
							stop + ":" + "00"));
				}
				timeDialog.show();
			}
		}
		if (v.getId() == R.id.cancel_btn) {// 取消 按钮
			// Cancel only closes the dialog. Hours moved on the bars are already stored in
			// startHour and endHour and stay there.
			timeDialog.dismiss();
		}
		if (v.getId() == R.id.OK_btn) {// 确定 按钮
			// OK checks the device status again, then starts okTask on a new thread behind a
			// loading dialog.
			if (deviceStatus.equals(offlineText)) {
				showAlert(devOfflineText, R.drawable.error, 2000);
			} else {
				showLoadingDialog("", 0);
				new Thread(okTask).start();
			}
		}
		if (v.getId() == R.id.alarmSoundPhone) {
			// Opens the system picker for notification sounds with the default entry shown and
			// silent hidden. It uses request code 0, and the result comes back in
			// onActivityResult.
			Intent intent = new Intent(
					RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
					false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
					true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getString(R.string.alarm_set_ring_title));
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any OK result is read as a ringtone pick. The Uri is
		// stored as a string under the same per-user key that onCreate reads.
		if (resultCode == RESULT_OK) {
			Uri pickedUri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			savePref(AppConfig.RINGTONE_KEY_PREFIX+UserInfoBean.getInstance().getUserID(), pickedUri+"");
			Ringtone ringtone = RingtoneManager.getRingtone(
					context, pickedUri);
			String title = ringtone.getTitle(context);
			ringtoneText.setText(title);
		}
	}

	/**
	 * 时间设置提示框
	 * 
	 */
	private void initTimeDialog() {
		// A bottom-anchored, full-width dialog holding the two hour bars. It is built once in
		// onCreate and reused by every alarm-time click.
		timeDialog = new CommonDialog(context, R.style.MyDialog_exit,
				R.layout.alarm_seekbar_time);
		Window window = timeDialog.getWindow();
		window.setContentView(R.layout.alarm_seekbar_time);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.animation);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setLayout(lp.width, lp.height);
		bindDialogViews(window);
	}

	/**
	 * 各个控件获取
	 * 
	 * @param window
	 */
	private void bindDialogViews(Window window) {
		cancelButton = (Button) window.findViewById(R.id.cancel_btn);
		okButton = (Button) window.findViewById(R.id.OK_btn);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		timeDialogText = (TextView) window.findViewById(R.id.time);
		startSeekBar = (SeekBar) window.findViewById(R.id.start_progress);
		endSeekBar = (SeekBar) window.findViewById(R.id.end_progress);
		// Both bars run from 0 to 23, one step per hour.
		startSeekBar.setMax(23);
		endSeekBar.setMax(23);
		// startHour and endHour are assigned only after both strings parse; missing or empty
		// strings count as 0. If either parse throws, both keep their previous value of 0.
		try {
			if (alarmStartTime != null && !alarmStartTime.equals("")) {
				parsedStartHour = Integer.parseInt(alarmStartTime);
			}
			if (alarmEndTime != null && !alarmEndTime.equals("")) {
				parsedEndHour = Integer.parseInt(alarmEndTime);
			}
			startHour = parsedStartHour;
			endHour = parsedEndHour;
		} catch (Exception e) {
			e.printStackTrace();
		}
		startSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Reads the new start hour and rebuilds the dialog title from it and the
						// current endHour; equal hours show the all-day text.
						startHour = startSeekBar.getProgress();
						String start = (startHour < 10 ? "0" + startHour
								: startHour + "");
						String stop = (endHour < 10 ? "0" + endHour : endHour
								+ "");
						if (startHour != endHour) {
							timeDialogText.setText(getString(
									R.string.alarm_set_time_2, start + ":" + "00",
									stop + ":" + "00"));
						} else {
							timeDialogText
									.setText(getString(R.string.alarm_set_time)
											+ "："
											+ getString(R.string.alarm_all_day));
						}
					}
				});
		endSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seek) {
			}

			// Only equal start and end hours are shown as all day here, as in updateTimeText. For
			// example, start 20 and end 8 shows an overnight range.
			public void onStartTrackingTouch(SeekBar seek) {
			}

			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				// Mirrors the start listener, but updates endHour instead.
				endHour = endSeekBar.getProgress();
				String start = (startHour < 10 ? "0" + startHour : startHour
						+ "");
				String stop = (endHour < 10 ? "0" + endHour : endHour + "");
				if (startHour != endHour) {
					timeDialogText.setText(getString(R.string.alarm_set_time_2,
							start + ":" + "00", stop + ":" + "00"));
				} else {
					timeDialogText.setText(getString(R.string.alarm_set_time)
							+ ":" + getString(R.string.alarm_all_day));
				}

			}
		});
	}

	/**
	 * The parsed fields hold the hours read from the extras. startHour and endHour are the live
	 * values: the bars change them, and onBackPressed returns them.
	 */
	int parsedStartHour = 0;
	int parsedEndHour = 0;
	int startHour = 0;
	int endHour = 0;
	/**
	 * 控制更新手机报警的状态线程
	 */
	Runnable alarmSwitchTask = new AlarmSwitchTask(this);
	/**
	 * 更新报警时间线程
	 */
	Runnable okTask = new AlarmTimeTask(this);
	/**
	 * 控制报警声音的状态线程
	 */
	Runnable soundSwitchTask = new AlarmSoundTask(this);

	@Override
	public void onBackPressed() {
		// States go back as "1"/"0", and hours as unpadded decimal strings (7 becomes "7"). The
		// extras are added to the starting intent, so its other extras, such as sid, are returned
		// too.
		String alarmStatusText = alarmEnabled ? "1" : "0";
		if (alarmSoundEnabled) {
			alarmSoundStatus = "1";
		} else {
			alarmSoundStatus = "0";
		}
		Bundle b = new Bundle();
		b.putString("alarmStatus", alarmStatusText);
		b.putString("alarmStartTime", startHour + "");
		b.putString("alarmEndTime", endHour + "");
		b.putString("alarmSoundStatus", alarmSoundStatus + "");
		this.setResult(RESULT_OK, getIntent().putExtras(b));
		AlarmSetActivity.this.finish();
	}
	/**
	 * Writes one string synchronously with commit into the file reached through this package's
	 * context. A null key writes nothing but still commits.
	 */
	public void savePref(String key, String value) {

		Context friendContext = null;
		try {
			friendContext = createPackageContext(APP_PACKAGE,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = friendContext.getSharedPreferences(
				PREFS_NAME, prefsMode);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		if (key != null)
			prefsEditor.putString(key, value);

		prefsEditor.commit();
	}
	/**
	 * loads pref from the app's shared preferences
	 * 
	 * @param key
	 * @return returns value
	 */
	private String loadPref(String key) {
		// Missing keys return "" rather than null, which lets callers test for text without a null
		// check.
		String pref, result;
		Context friendContext = null;
		try {
			friendContext = createPackageContext(APP_PACKAGE,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences prefs = friendContext.getSharedPreferences(
				PREFS_NAME, prefsMode);
		pref = key;
		result = prefs.getString(pref, "");
		return result;
	}
	
}
