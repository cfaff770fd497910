/*
 * Settings screen for one terminal, opened with its name, sid, sn, index and code in the launching
 * intent's extras. onCreate reads those extras, looks up the main views, registers this activity
 * as the single click listener, and builds three bottom dialogs for renaming, on/off status and
 * binding progress. Rename and status changes show a loading dialog and run a helper Runnable on a
 * new thread. Binding runs two Timers until stopBinding cancels them. Leaving by back returns the
 * index and the current name to the caller with RESULT_OK.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.activity.base.RoundProgressBar;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.dialog.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class TerminalSetActivity extends BaseActivity implements  View.OnClickListener {
	private final String TAG = TerminalSetActivity.class.getSimpleName();
	
	//头部控件
	private TextView titleText;
	private View backView;
	//名称
	String terminalName = "";
	private View nameLayout;
	TextView nameText;
	//修改名称提示框布局
	EditText nameEdit;
	private Button nameCancelButton, nameOkButton;
	
	//关联终端
	private View terminalRelLayout;
	
	//设置
	private View setLayout02;
	
	//终端状态
	private View statusLayout;
	//状态对话框
	private CommonDialog statusDialog;
	private Button offButton, onButton;
	ImageView statusImage;
	private ImageButton statusDeleteButton;
	
	//集中器绑定设备布局
	private CommonDialog bindDialog;
	private ImageButton bindStopButton;
	private TextView bindStartText;
	RoundProgressBar bindProgressBar;
	
	private View bindLayout;
	
	//删除按钮
	private Button deleteButton;
	//确认对话框
	ConfirmDialog confirmDialog;
			
	/**
	 * These are filled from the intent extras. Without extras they stay null and the index stays
	 * 0.
	 */
	String terminalSid, terminalSn, terminalCode;
	int terminalIndex;
	Context context;
	//重命名对话框
	private CommonDialog nameDialog;
	
	/**
	 * Each request method replaces its field with a fresh Thread on every call.
	 */
	private Thread changeNameThread, changeStatusThread, requestThread, unbindThread;
	
	//加载中
	LoadingDialog loadingDialog;
	
	private final int constant0 = 0;
	private final int constant1 = 1;
	private final int constant2 = 2;
	private final int constant3 = 3;
	private final int constant4 = 4;
	private final int constant5 = 5;
	private final int constant6 = 6;
	private final int constant7 = 7;
	private final int constant8 = 8;
	private final int constant9 = 9;
	private final int constant10 = 10;
	private final int constant11 = 11;
	private final int constant12 = 12;
	private final int constant13 = 13;
	private final int constant14 = 14;
	private final int constant15 = 15;
	private final int constant16 = 16;
	
	/**
	 * switchState records the last command sent from the status dialog, 1 for off and 0 for on. A
	 * bindState of 0 means no binding is running, and any other value makes the next tap on the
	 * start text stop binding instead of starting it.
	 */
	int switchState = constant0, bindState = constant0;
	//进度定时器
	private Timer progressTimer;
	/**
	 * Both timers are created only when binding starts and are nulled by stopBinding, so null
	 * means not running.
	 */
	private Timer timeoutTimer;
	
	Handler handler = new TerminalSetHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_set);
		this.context = this;
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.navigation);
			
		// 获取已传过来的设备名称，反馈终端id
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the fields keep their defaults, so with a null terminalCode initViews
		// shows the settings row and hides the status row.
		if (bundle != null) {
			terminalName = bundle.getString("name");
			terminalSid = bundle .getString("sid");
			terminalSn = bundle.getString("sn");
			terminalIndex = bundle.getInt("index");
			terminalCode = bundle.getString("code");
		}
		
		// initViews must run before bindListeners, which registers on the views it looks up. The
		// three dialog inits register their own buttons with the same onClick.
		initViews();
		bindListeners();
		
		initNameDialog();
		
		initStatusDialog();
		
		initBindDialog();
	}
	
	private void initViews() {
		//头部
		titleText = (TextView) findViewById(R.id.Titletext);
		backView = findViewById(R.id.back);
		View nextButton = findViewById(R.id.next);
		nextButton.setVisibility(View.GONE);
		//名称
		nameLayout = findViewById(R.id.name_ll);
		nameText = (TextView) findViewById(R.id.name_tv);
		//关联终端
		terminalRelLayout = findViewById(R.id.terminal_rel_ll);
		//设置
		setLayout02 = findViewById(R.id.set_layout_02);
		//终端状态
		statusLayout = findViewById(R.id.terminal_status_ll);
		//集中器绑定设备
		bindLayout = findViewById(R.id.terminal_bind_ll);
		//删除按钮
		deleteButton = (Button) findViewById(R.id.delete_terminal_btn);
		
		titleText.setText(terminalName);
		nameText.setText(terminalName);

		// The settings row shows only when terminalCode is null or exactly "104". For example,
		// code "105" hides it and code "104" shows it.
		if (terminalCode != null && !terminalCode.equals("104")) {
			setLayout02.setVisibility(View.GONE);
		} else {
			setLayout02.setVisibility(View.VISIBLE);
		}

		// The status row and its divider show only for code "105"; a null code hides both.
		if (terminalCode != null && terminalCode.equals("105")) {
			statusLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.line_01).setVisibility(View.VISIBLE);
		} else {
			statusLayout.setVisibility(View.GONE);
			findViewById(R.id.line_01).setVisibility(View.GONE);
		}
	}
	
	private void bindListeners() {
		nameLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		terminalRelLayout.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view shares this listener and is told apart by identity. offButton and
		// nameCancelButton come from the same id but in different dialog windows, so they are
		// distinct objects and only one branch matches.
		if (v == nameLayout) {
			if(nameDialog != null){
				nameDialog.show();
				setEditTextState(nameEdit, "open");
				// The edit box is refilled from terminalName on each open, so text typed before a
				// cancel is dropped.
				nameEdit.setText(terminalName);
				nameEdit.setHint(terminalName);
				nameEdit.setSelection(nameEdit.getText().toString().length());
			}
		}
		if (v == nameCancelButton) {
			if(nameDialog != null){
				nameDialog.dismiss();
				setEditTextState(nameEdit, "colse");
			}
		}
		if(v == nameOkButton){
			if(nameDialog != null){
				nameDialog.dismiss();
				setEditTextState(nameEdit, "colse");
			}
			
			String name = nameEdit.getText().toString().trim();
			
			// A request is sent only when the trimmed text is non-empty and differs from the
			// current name. Typing "  Lamp " while the name is "Lamp" trims to "Lamp" and sends
			// nothing.
			if(!name.equals(terminalName) && !name.equals("")){
				changeName(name);
			}
		}
		if (v == deleteButton) {
			showConfirm(R.string.alarm_del_btn, new DeleteClickListener(this));
		}
		if(v == backView){
			this.onBackPressed();
		}
		if(v == terminalRelLayout){
			Intent intent = new Intent();
			intent.setClass(context, TerminalRelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sid", terminalSid);
			bundle.putString("sn", terminalSn);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		if(v == statusLayout){
			if(statusDialog != null)
				statusDialog.show();
		}
		
		if(v== offButton){
			// switchState already holds 1 when changeStatus starts its worker thread.
			switchState = constant1;
			
			changeStatus("off");
		}
		
		if(v == onButton){
			switchState = constant0;
			
			changeStatus("on");
		}
		
		if(v == statusDeleteButton){
			if(statusDialog != null)
				statusDialog.dismiss();
		}
		
		// Closing the dialog does the same reset as stopBinding, so reopening it shows progress 0
		// and the start label.
		if(v == bindStopButton){
			if(bindDialog != null){
				bindDialog.dismiss();
			}
			bindState = constant0;
			bindProgressBar.setProgress(bindState);
			bindStartText.setText(R.string.terminal_bind_start);
			if(progressTimer != null){
				progressTimer.cancel();
				progressTimer = null;
			}
			if(timeoutTimer != null){
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		}
		
		if(v == bindLayout){
			if(bindDialog != null){
				bindDialog.show();
			}
		}
		
		if(v == bindStartText){
			// When starting, progressTimer runs ProgressTask at once and then every 300 ms.
			// timeoutTimer runs BindTimeoutTask at once and then every 5000 ms. Each runs on its
			// own Timer thread.
			if(bindState == constant0){
				bindStartText.setText(R.string.terminal_bind_stop);
				progressTimer = new Timer();
				progressTimer.schedule(new ProgressTask(this), constant0, 300);
				
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new BindTimeoutTask(this), constant0,
						1000 * 5);
			}else{//关闭绑定
				stopBinding();
			}
		}
	}
	
	/**
	 * Returns the bind dialog to its idle state and cancels both timers. Nulling the fields makes
	 * later calls, including the one from onDestroy, skip the cancel. It is package-private, so
	 * other classes in the package can call it.
	 */
	final void stopBinding(){
		bindState = constant0;
		bindProgressBar.setProgress(bindState);
		bindStartText.setText(R.string.terminal_bind_start);
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
		if(timeoutTimer != null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}
	
	/**
	 * 初始化修改名字对话框
	 */
	private void initNameDialog(){
		// The window sits at the bottom with full width (-1 is MATCH_PARENT) and content height
		// (-2 is WRAP_CONTENT). The other two dialogs are set up the same way.
		nameDialog = new CommonDialog(context, R.style.MyDialog, R.layout.dialog_edittext_button);
		
		Window window = nameDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(-1,-2);
        window.setWindowAnimations(R.style.animation);
		
        initNameDialogViews(window);
	}
	
	private void initNameDialogViews(Window window){
		// These views are found on the dialog's window rather than the activity, because they live
		// in the dialog layout.
		nameEdit = (EditText) window.findViewById(R.id.name_edt);
		nameCancelButton = (Button) window.findViewById(R.id.cancle_btn);
		nameOkButton = (Button) window.findViewById(R.id.ok_btn);
		
		nameCancelButton.setOnClickListener(this);
		nameOkButton.setOnClickListener(this);
	}
	
	private void initStatusDialog(){
		statusDialog = new CommonDialog(context, R.style.MyDialog, R.layout.dialog_chazuo_layout);
		
		Window window = statusDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(-1,-2);
        window.setWindowAnimations(R.style.animation);
		
        initStatusDialogViews(window);
	}
	
	private void initStatusDialogViews(Window window){
		// The layout's cancel and ok ids serve as the off and on buttons in this dialog.
		offButton = (Button) window.findViewById(R.id.cancle_btn);
		onButton = (Button) window.findViewById(R.id.ok_btn);
		statusImage = (ImageView) window.findViewById(R.id.status_img);
		statusDeleteButton = (ImageButton) window.findViewById(R.id.delete_imgbtn);
		
		offButton.setOnClickListener(this);
		onButton.setOnClickListener(this);
		statusDeleteButton.setOnClickListener(this);
	}
	
	private void initBindDialog(){
		bindDialog = new CommonDialog(context, R.style.MyDialog, R.layout.dialog_progress_layout);
		
		Window window = bindDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(-1,-2);
        window.setWindowAnimations(R.style.animation);
		
        initBindDialogViews(window);
	}
	
	private void initBindDialogViews(Window window){
		bindStopButton = (ImageButton) window.findViewById(R.id.delete_imgbtn);
		bindProgressBar = (RoundProgressBar) window.findViewById(R.id.roundProgressBar);
		bindStartText = (TextView) window.findViewById(R.id.start_bind_tv);
		
		bindStopButton.setOnClickListener(this);
		bindStartText.setOnClickListener(this);
	}
	
	//修改EditText的可点击状态
	private void setEditTextState(final EditText edit, final String state){
		// Each call makes a one-shot Timer that runs ShowInputTask on the timer thread 300 ms
		// later. The finally block cancels the timer, so its thread ends even if the task throws.
		final Timer timer = new Timer();
		final TimerTask inputTask = new ShowInputTask(this, edit, state);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					inputTask.run();
				} finally {
					timer.cancel();
				}
			}
		}, 300);
	}
	
	//修改终端名称
	private void changeName(String newName){
		// The loading dialog is shown before start, so loadingDialog is assigned before the worker
		// can run. changeStatus and unbindDevice follow the same order.
		changeNameThread = new Thread(new ChangeNameRunnable(this, newName));
		
		showLoading("");
		
		changeNameThread.start();
	}
	
	private void changeStatus(String cmd){
		changeStatusThread = new Thread(new ChangeStatusRunnable(this, cmd));
		
		showLoading("");
		
		changeStatusThread.start();
	}
		
	private void requestAction(String code, String sn){
		// Unlike the other requests, this shows no loading dialog. It passes sn before code to
		// RequestRunnable.
		requestThread = new Thread(new RequestRunnable(this, sn, code));
		requestThread.start();
	}
	
	//解绑设备
	private void unbindDevice(String sid){
		unbindThread = new Thread(new UnbindRunnable(this, sid));
		showLoading("");
		
		unbindThread.start();
	}
	
	private void showLoading(String content){
		// Each call replaces the field with a new dialog. Back can cancel it, but touches outside
		// cannot.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setMode(constant0);
		loadingDialog.setMessage(content);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}
	
	private void showConfirm(int title , View.OnClickListener listener){
		// Each call builds a fresh ConfirmDialog, replacing confirmDialog. It is given the title
		// string, the normal cancel text, the supplied listener and a CancelClickListener.
		confirmDialog = new ConfirmDialog(
				context, R.style.MyDialog_exit, "", "",
				getResources().getString(title),
				getResources().getString(R.string.normal_cancel), listener,
				new CancelClickListener(this), "exit");
		confirmDialog.setCancelable(true);
		confirmDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping here cancels any progress and timeout timers, which would otherwise keep firing
		// tasks that hold this activity after it is destroyed.
		stopBinding();
	}
	
	@Override
	public void onBackPressed() {
		// The result reuses the launching intent with index and terminalName added. The name is
		// whatever terminalName holds at exit, and it starts as an empty string when no extras
		// arrived.
		Bundle bundle = new Bundle();
		bundle.putInt("index", terminalIndex);
		bundle.putString("name", terminalName);
		TerminalSetActivity.this.setResult(RESULT_OK, this.getIntent()
				.putExtras(bundle));
		TerminalSetActivity.this.finish();
	}
}
