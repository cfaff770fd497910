/*
 * Settings screen for a single gateway. It shows the name, MAC, IP, version, alarm switch and
 * alarm hours passed in by the launching screen. From here the user can rename the gateway, toggle
 * the alarm, pick alarm hours, copy the MAC, or delete the gateway after entering the login
 * password. One bottom dialog serves both rename and password entry, and editMode records which
 * mode it was opened in so the OK button knows what to do. Each change runs on its own background
 * thread behind a loading dialog, and onBackPressed returns index, name, alarm status and hours to
 * the caller.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;

public class MulGatewaySetActivity extends BaseActivity implements
		View.OnClickListener {
	private final String tag = MulGatewaySetActivity.class.getSimpleName();
	private Thread alarmUpdateThread, renameThread, switchThread,
			passwordThread;

	LoadingDialog loadingDialog;
	Context context;

	private TextView titleText;
	private View backView;

	// 报警
	String alarmStatus = "0";
	/**
	 * Both come from the launching intent. name is the value compared against on rename and
	 * returned on back.
	 */
	String name, sid;
	private View alarmSwitchLayout;
	private CommonDialog editDialog, alarmDialog;
	private TextView dialogTitle;
	private Button cancelButton, okButton;
	EditText nameEdit;

	TextView nameText;
	private View nameLayout;

	private TextView macText;
	private TextView ipText;
	private TextView versionText;

	private String alarmStartTime;
	private String alarmEndTime;

	private Button deleteButton;
	private View alarmLayout;
	private TextView alarmTimeValue;
	private Button alarmCancelButton;
	private Button alarmOkButton;
	SeekBar startSeekBar;
	SeekBar endSeekBar;
	TextView alarmTimeText;
	TextView alarmSwitchText;
	private String innerIp;
	private String version;
	private String macAddress;
	private Button copyMacButton;

	// 索引
	int index;

	// const
	private final int option0 = 0;
	private final int option1 = 1;
	private final int option2 = 2;
	private final int option3 = 3;
	private final int option4 = 4;
	private final int option5 = 5;
	private final int option6 = 6;
	private final int option7 = 7;
	private final int option8 = 8;
	private final int option9 = 9;
	private final int option10 = 10;
	private final int option11 = 11;
	private final int option12 = 12;
	private final int option13 = 13;
	private final int option14 = 14;

	// rename OR password
	private int editMode = -1;

	private String sn2;
	/**
	 * Used only for the delayed focus tasks posted by scheduleFocus.
	 */
	Handler handler = new GatewaySetHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mul_gateway_settings);
		context = this;
		// 状态栏着色
		statusBarHelper.setTintEnabled(true);
		statusBarHelper.setTintResource(R.color.navigation);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			sid = bundle.getString("sid");
			sn2 = bundle.getString("sn");
			innerIp = bundle.getString("innerIP");
			version = bundle.getString("version");
			macAddress = bundle.getString("macAddress");
			alarmStartTime = bundle.getString("alarmStartTime");
			alarmEndTime = bundle.getString("alarmEndTime");
			alarmStatus = bundle.getString("alarmStatus");
			index = bundle.getInt("index");
		}

		// initAlarmDialog must run before updateAlarmText because it parses the passed hours into
		// startHour and endHour; before that, both are 0 and the text would read as all day.
		initViews();
		initListeners();

		// 绑定DIALOG
		initEditDialog();
		initAlarmDialog();
		updateAlarmText();

	}

	private void initViews() {

		titleText = (TextView) this.findViewById(R.id.Titletext);
		backView = findViewById(R.id.back);
		Button nextButton = (Button) findViewById(R.id.next);
		nextButton.setVisibility(View.GONE);

		nameText = (TextView) findViewById(R.id.name_tv);
		nameLayout = findViewById(R.id.name_ll);
		macText = (TextView) findViewById(R.id.gateway_mac_tv);
		ipText = (TextView) findViewById(R.id.gateway_ip_tv);
		versionText = (TextView) findViewById(R.id.gateway_version_tv);
		alarmLayout = findViewById(R.id.gateway_alarmtime_ll);
		alarmTimeValue = (TextView) findViewById(R.id.gateway_alarmtime_tv);
		alarmSwitchText = (TextView) findViewById(R.id.gateway_alarm_switch_tv);
		alarmSwitchLayout = findViewById(R.id.gateway_alarm_switch_ll);
		copyMacButton = (Button) findViewById(R.id.copyMac_button);
		deleteButton = (Button) findViewById(R.id.delete_gateway_btn);
		titleText.setText(name);
		nameText.setText(name);
		// Only "1" shows the switch as on; any other value shows it off.
		if (alarmStatus.equals("1")) {
			alarmSwitchText.setBackgroundResource(R.drawable.ic_switch_on);
		} else {
			alarmSwitchText.setBackgroundResource(R.drawable.ic_switch_off);
		}
		// 版本信息和状态以及地址

		ipText.setText(innerIp);
		macText.setText(macAddress);
		versionText.setText(version);

	}

	private void initListeners() {
		nameLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
		copyMacButton.setOnClickListener(this);
		alarmSwitchText.setOnClickListener(this);
		alarmSwitchLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {

		// The checks are separate ifs, but each compares arg0 with a different view, so one click
		// triggers at most one branch.
		if (arg0 == nameLayout) {
			if (editDialog != null) {
				// Rename mode: OK will treat the input as a new name.
				editMode = 0;
				dialogTitle.setText(R.string.rename);
				nameEdit.setText(name);
				nameEdit.setHint(name);
				nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				nameEdit.setSelection(nameEdit.getText().toString().length());
				editDialog.show();
				// The task runs once after 300 ms, posted through the activity's handler.
				scheduleFocus(nameEdit, "open");
			}
		}

		if (arg0 == cancelButton) {

			if (editDialog != null) {
				editDialog.dismiss();
				scheduleFocus(nameEdit, "colse");
			}
		}

		if (arg0 == okButton) {

			if (editDialog != null) {
				editDialog.dismiss();
				scheduleFocus(nameEdit, "colse");
			}

			// Read after dismiss; dismissing the dialog does not clear the field.
			String input = nameEdit.getText().toString().trim();

			if (editMode == 0) {

				// A trimmed input that is empty or equal to the current name starts no request.
				if (input.equals(name) || input.equals("")) {
					return;
				}
				startRename(input);

			} else {
				// Password mode: an empty entry is ignored; anything else is sent for checking.
				if (input.equals("")) {
					return;
				}
				startPasswordCheck(input);
			}

		}

		// 删除网关
		if (arg0 == deleteButton) {
			String account = UserInfoBean.getInstance().getUserID();
			// The same dialog is repurposed as a password prompt titled with the account ID. The
			// text is cleared so the earlier name does not remain.
			dialogTitle.setText(getString(R.string.dev_info_input_login_pass,
					account));
			nameEdit.setText("");
			nameEdit.setHint(R.string.dev_info_input_login_pass_tip);
			nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			if (editDialog != null) {
				editDialog.show();
				scheduleFocus(nameEdit, "open");
			}
			// Set after show(), which is fine because editMode is read only when OK is pressed.
			editMode = 1;

		}

		if (arg0 == alarmLayout) {
			// 弹出TIME时间窗口，首先设置辅助TEXT文本
			if (alarmDialog != null) {
				alarmDialog.show();
			}
			// Each opening resets both bars to the last saved hours, not to the hours picked in an
			// earlier cancelled attempt.
			startSeekBar.setProgress(startHour);
			endSeekBar.setProgress(endHour);
			String h1 = startHour < 10 ? ("0" + startHour) : startHour + "";
			String h2 = endHour < 10 ? ("0" + endHour) : endHour + "";
			// Equal hours mean all day. Example: start 8 and end 20 give "08:00" and "20:00";
			// start 5 and end 5 give the all-day text.
			if (h2.equals(h1)) {
				alarmTimeText.setText(getString(R.string.alarm_set_time) + "："
						+ getString(R.string.alarm_all_day));
			} else {
				alarmTimeText.setText(getString(R.string.alarm_set_time_2,
						h1 + ":00", h2 + ":00"));
			}

		}
		if (arg0 == alarmCancelButton) {
			// 取消修改
			if (alarmDialog != null) {
				alarmDialog.dismiss();
			}
		}

		if (arg0 == alarmOkButton) {

			if (alarmDialog != null) {
				alarmDialog.dismiss();
			}
			// Sends the hours held in pendingStart and pendingEnd as decimal strings, e.g. "7" and
			// "22".
			startAlarmUpdate(pendingStart + "", pendingEnd + "");

		}

		if (arg0 == backView) {
			onBackPressed();

		}

		if (arg0 == copyMacButton) {
			// 复制MAC地址到剪贴板
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the MAC as plain text.
			cm.setText(macAddress);
			Toast.makeText(context,
					R.string.device_info_copy_suc, Toast.LENGTH_SHORT).show();
		}

		if (arg0 == alarmSwitchText || arg0 == alarmSwitchLayout) {
			// Sends the opposite of the current state: "on" when status is "0", "off" for any
			// other value.
			if (alarmStatus.equals("0")) {
				startSwitchUpdate("on");
			} else {
				startSwitchUpdate("off");
			}
		}
	}

	final void updateAlarmText() {
		// Same zero-padding as the dialog text. Example: 9 and 18 show as 09:00~18:00.
		String h1 = startHour < 10 ? ("0" + startHour) : startHour + "";
		String h2 = endHour < 10 ? ("0" + endHour) : endHour + "";
		if (h2.equals(h1)) {
			alarmTimeValue.setText(R.string.alarm_all_day);
		} else {
			alarmTimeValue.setText(h1 + ":00" + "~" + h2 + ":00");
		}

	}

	private void initEditDialog() {
		int l1 = R.style.MyDialog;
		int l2 = R.layout.dialog_edittext_button;
		editDialog = new CommonDialog(context, l1, l2);
		Window dialogWindow = editDialog.getWindow();
		// Pinned to the bottom of the screen at full width with a custom animation.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.animation);
		bindEditDialog(dialogWindow);
	}

	private void bindEditDialog(Window dialogWindow) {
		// These views exist only after this binding, so onClick relies on onCreate having built
		// the dialog first.
		dialogTitle = (TextView) dialogWindow
				.findViewById(R.id.dialog_title_tv);
		nameEdit = (EditText) dialogWindow.findViewById(R.id.name_edt);
		cancelButton = (Button) dialogWindow.findViewById(R.id.cancle_btn);
		okButton = (Button) dialogWindow.findViewById(R.id.ok_btn);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	private void scheduleFocus(EditText editText, String msg) {
		// Posts one task to run once after 300 ms on the activity's handler.
		handler.postDelayed(new AlarmFocusTask(this, editText, msg), 300L);
	}

	// 重命名
	private void startRename(String edit) {

		renameThread = new Thread(new RenameTask(this, edit));
		// The loading dialog appears before the thread starts. The alarm and switch updates below
		// start their thread first.
		showLoadingDialog("");
		renameThread.start();

	}

	private void startPasswordCheck(String pw) {
		passwordThread = new Thread(new PasswordCheckTask(this, pw));
		showLoadingDialog("");
		passwordThread.start();

	}

	private void startAlarmUpdate(String startHour, String endHour) {
		alarmUpdateThread = new Thread(new AlarmUpdateTask(this, startHour,
				endHour));
		alarmUpdateThread.start();
		showLoadingDialog("");
	}

	private void startSwitchUpdate(String msg) {
		switchThread = new Thread(new SwitchUpdateTask(this, msg));
		switchThread.start();
		showLoadingDialog("");
	}

	private void initAlarmDialog() {
		int l1 = R.style.MyDialog_exit;
		int l2 = R.layout.alarm_seekbar_time;
		alarmDialog = new CommonDialog(context, l1, l2);
		Window dialogWindow = alarmDialog.getWindow();
		dialogWindow.setContentView(R.layout.alarm_seekbar_time);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.animation);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		bindAlarmDialog(dialogWindow);
	}

	private void bindAlarmDialog(Window dialogWindow) {
		alarmCancelButton = (Button) dialogWindow
				.findViewById(R.id.cancel_btn);
		alarmOkButton = (Button) dialogWindow.findViewById(R.id.OK_btn);

		alarmCancelButton.setOnClickListener(this);
		alarmOkButton.setOnClickListener(this);

		alarmTimeText = (TextView) dialogWindow.findViewById(R.id.time);
		startSeekBar = (SeekBar) dialogWindow.findViewById(R.id.start_progress);
		endSeekBar = (SeekBar) dialogWindow.findViewById(R.id.end_progress);

		// A range of 0 to 23 lets each bar select one hour of the day.
		startSeekBar.setMax(23);
		endSeekBar.setMax(23);

		try {
			// A missing or empty time leaves the pending value at 0.
			if (alarmStartTime != null && !alarmStartTime.equals("")) {
				pendingStart = Integer.parseInt(alarmStartTime);
			}
			if (alarmEndTime != null && !alarmEndTime.equals("")) {
				pendingEnd = Integer.parseInt(alarmEndTime);
			}
			// These are reached only if both parses succeed. Example: start "7" and end "x" set
			// pendingStart to 7, then the exception skips these lines, so startHour and endHour
			// stay 0.
			startHour = pendingStart;
			endHour = pendingEnd;
		} catch (Exception e) {
			e.printStackTrace();
		}

		startSeekBar.setOnSeekBarChangeListener(new StartSeekBarListener(this));
		endSeekBar.setOnSeekBarChangeListener(new EndSeekBarListener(this));

	}

	/**
	 * Hours chosen in the dialog and sent on OK. startHour and endHour hold the saved values used
	 * to reset the bars, build the text and return the result.
	 */
	int pendingStart = 0;
	int pendingEnd = 0;

	int endHour = 0;
	int startHour = 0;

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("name", name);
		bundle.putString("alarmStatus", alarmStatus);
		// The hours returned are the saved ones, not any unsent choice from the dialog.
		bundle.putString("alarmStartTime", startHour + "");
		bundle.putString("alarmEndTime", endHour + "");
		setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
		finish();
	}

	private void showLoadingDialog(String msg) {
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setMode(0);
		loadingDialog.setMessage(msg);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}
}
