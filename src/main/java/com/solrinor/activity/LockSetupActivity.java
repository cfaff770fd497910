/*
 * Runs the gesture-lock screens inside one ViewFlipper: a verify page that checks a drawn pattern
 * against a stored hash, an intro page, a draw-twice page for setting a pattern, and a settings
 * page with an on/off switch. onCreate picks the verify page or the intro page from the lock
 * extra, and phase tells onBackPressed and onPatternDetected which page is live. Server changes
 * run on background threads whose results reach UiHandler as messages that update fields, persist
 * through UserInfoBean and swap pages. Failed verify attempts are counted per session in
 * UserInfoBean's shared map.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solrinor.widget.LoadingDialog;
import com.solrinor.activity.base.BaseActivity;
import com.solrinor.bean.UserInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.util.ActivityStack;
import com.solrinor.util.CryptoUtil;
import com.solrinor.util.HashUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockSetupActivity extends BaseActivity implements View.OnClickListener,
		LockPatternView.OnPatternListener {
	LinearLayout changeLockLayout;
	/**
	 * The same string names both the preferences file and the single key inside it that holds the
	 * encrypted account list.
	 */
	private static final String PREFS_NAME = "userName_userpass";// 保存用户信息
	private static final String TAG = "LockSetupActivity";
	/**
	 * These four values serve both phase (which page is live) and step (progress on the drawing
	 * page), so STEP_LOGIN also means the fourth drawing step.
	 */
	private static final int STEP_ONE = 1;
	private static final int STEP_TWO = 2;
	private static final int STEP_THREE = 3;
	private static final int STEP_LOGIN = 4;
	View stepOneView;
	View stepTwoView;
	View stepThreeView;
	private View loginView;

	ViewFlipper flipper;
	private Button changePswButton;
	private TextView switchView;
	String newPassword;
	private EditText userNameEdit;
	EditText passwordEdit;
	private RelativeLayout loginLayout;
	private Button loginButton;

	private LockPatternView patternView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Drawing-page progress: 1 waits for a first pattern, 3 waits for the repeat, 4 shows whether
	 * the two matched.
	 */
	private int step;
	private List<LockPatternView.Cell> choosePattern;

	/**
	 * Set only in step 4; the confirm button is enabled only while this is true.
	 */
	private boolean patternMatched = false;
	Context context = null;
	int phase = 1;
	boolean lockEnabled = true;
	/**
	 * Verify attempts left; at zero the pattern view is replaced by the password form and
	 * onBackPressed refuses to leave.
	 */
	int errorCount = 0;
	/**
	 * Stays -1 unless the caller passes itemIndex; it is handed to updateLockPassword to pick the
	 * stored entry.
	 */
	private int itemIndex = -1;
	boolean passwordChanged = false;
	int maxRetry = 3;
	LoadingDialog loadingDialog;

	String sessionId;
	String userId;

	String lockPattern;
	String lockState;
	/**
	 * Hashed pattern: from the lockPsd extra at start, replaced by the new hash after a successful
	 * save.
	 */
	private String savedPattern;
	private TextView tvTitle;
	private View backView;
	@SuppressWarnings("unused")
	private Button extraButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//初始化友盟SDK，用于推送通知
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		// All four pages are inflated up front even though only some are added to the flipper, so
		// later page swaps can add them without inflating again.
		stepOneView = getLayoutInflater().inflate(
				R.layout.activity_lock_setup_01, null, false);
		stepTwoView = getLayoutInflater().inflate(
				R.layout.activity_lock_setup_02, null, false);
		stepThreeView = getLayoutInflater().inflate(
				R.layout.activity_lock_setup_03, null, false);
		loginView = getLayoutInflater().inflate(R.layout.activity_lock, null,
				false);

		flipper = new ViewFlipper(context);
		StatusBarHelper2.setTintEnabled(true);
		StatusBarHelper2.setTintResource(R.color.navigation);

		View tmpView1 = stepOneView.findViewById(R.id.title);
		View tmpView2 = stepTwoView.findViewById(R.id.title);
		View tmpView3 = stepThreeView.findViewById(R.id.title);
		View tmpView4 = loginView.findViewById(R.id.title);
		LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(
				tmpView1.getLayoutParams());
		RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(
				tmpView2.getLayoutParams());
		LinearLayout.LayoutParams params03 = new LinearLayout.LayoutParams(
				tmpView3.getLayoutParams());
		RelativeLayout.LayoutParams params04 = new RelativeLayout.LayoutParams(
				tmpView4.getLayoutParams());
		// From KitKat on, each page's title is pushed down by the status bar height so it sits
		// below the tinted status bar; before that, margins are zero.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			params01.setMargins(0, 0, 0, 0);
			params02.setMargins(0, 0, 0, 0);
			params03.setMargins(0, 0, 0, 0);
			params04.setMargins(0, 0, 0, 0);
		} else {
			int stH = this.getStatusBarHeight();
			params01.setMargins(0, stH, 0, 0);
			params02.setMargins(0, stH, 0, 0);
			params03.setMargins(0, stH, 0, 0);
			params04.setMargins(0, stH, 0, 0);
		}
		tmpView1.setLayoutParams(params01);
		tmpView2.setLayoutParams(params02);
		tmpView3.setLayoutParams(params03);
		tmpView4.setLayoutParams(params04);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sessionId = extras.getString("sid");
			lockState = extras.getString("lock");
			savedPattern = extras.getString("lockPsd");
			lockPattern = savedPattern;
			itemIndex = extras.getInt("itemIndex");
		}

		userId = UserInfoBean.getInstance().getUserID();
		try {
			// A missing entry for sessionId makes the unboxing of null throw, which the catch
			// turns into a fresh count of 5.
			errorCount = (Integer) UserInfoBean.getInstance().getLockErrorCountMap().get(sessionId);
		} catch (Exception e) {
			errorCount = 5;
		}
		// Only lock == "-1" (no lock set) opens the setup pages; a null or any other value goes to
		// verification first.
		if (lockState == null || !lockState.equals("-1")) {
			flipper.addView(loginView);
			initLoginPage();
		} else {
			flipper.addView(stepOneView);
			flipper.addView(stepTwoView);
			flipper.addView(stepThreeView);
			initStepOne();
		}

		setContentView(flipper);
	}

	/**
	 * 输出通知栏高度
	 */
	private int getStatusBarHeight(){
		int result = 0;
		// Looks up the platform status_bar_height dimension by name; if it is absent the id is 0
		// and the height returned is 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result= getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}
	
	TextView tipView;

	final void initStepOne() {
		// Marks that no lock exists, so onBackPressed from the drawing page returns here rather
		// than to the settings page.
		lockState = "-1";
		phase = STEP_ONE;
		backView = stepOneView.findViewById(R.id.back);
		backView.setOnClickListener(this);
		changePswButton = (Button) stepOneView.findViewById(R.id.btnCPSW);
		changePswButton.setEnabled(true);
		changePswButton.setOnClickListener(this);
	}

	private void initStepTwo() {

		phase = STEP_TWO;
		// Reset each time the drawing page opens; onBackPressed from settings returns newPassword
		// only when this is true.
		passwordChanged = false;
		backView = stepTwoView.findViewById(R.id.back);

		backView.setOnClickListener(this);
		tipView = (TextView) stepTwoView.findViewById(R.id.tvLockTip);
		patternView = (LockPatternView) stepTwoView
				.findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);

		leftButton = (Button) stepTwoView.findViewById(R.id.left_btn);
		rightButton = (Button) stepTwoView.findViewById(R.id.right_btn);
		// Every visit to the drawing page restarts at step 1, which also clears any earlier first
		// pattern.
		step = STEP_ONE;
		updateStepView();
	}

	final void initStepThree() {
		phase = STEP_THREE;
		backView = stepThreeView.findViewById(R.id.back);
		backView.setOnClickListener(this);

		changeLockLayout = (LinearLayout) stepThreeView
				.findViewById(R.id.changeLock);
		changeLockLayout.setOnClickListener(this);

		switchView = (TextView) stepThreeView.findViewById(R.id.tvLockSwitch);
		switchView.setOnClickListener(this);

		// "0" means the lock is off: the change-pattern row is hidden and the switch drawn off;
		// any other value shows it as on.
		if (lockState.equals("0")) {
			lockEnabled = false;
			changeLockLayout.setVisibility(View.GONE);
			switchView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ic_switch_off));
		} else {
			lockEnabled = true;
			changeLockLayout.setVisibility(View.VISIBLE);
			switchView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ic_switch_on));
		}
	}

	private void initLoginPage() {
		phase = STEP_LOGIN;
		backView = loginView.findViewById(R.id.back);
		// The verify page's back button uses its own listener, not this activity's onClick.
		backView.setOnClickListener(new BackClickListener2(this));

		tipView = (TextView) loginView.findViewById(R.id.tvLockTip);
		patternView = (LockPatternView) loginView
				.findViewById(R.id.lock_pattern);
		patternView.setOnPatternListener(this);
		setupLoginLayout();
	}

	private void setupLoginLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sizes are fractions of the screen; on 1080x1920 the login box is 940x391 at left 78, top
		// 586, and each edit field is 675x193 with left margin 114.
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (width * 0.8708), (int) (height * 0.2037));
		layoutParams.setMargins((int) (width * 0.073),
				(int) (height * 0.3055), 0, 0);
		loginLayout = (RelativeLayout) loginView.findViewById(R.id.login_div);
		loginLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (width * 0.625), (int) (height * 0.1007));
		params.leftMargin = (int) (width * 0.106);
		userNameEdit = (EditText) loginView
				.findViewById(R.id.userLogin_name_edit);
		userNameEdit.setLayoutParams(params);
		userNameEdit.setGravity(android.view.Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams params02 = new RelativeLayout.LayoutParams(
				(int) (width * 0.625), (int) (height * 0.1007));
		params02.leftMargin = (int) (width * 0.106);
		params02.topMargin = (int) (height * 0.07);
		passwordEdit = (EditText) loginView
				.findViewById(R.id.userLogin_password_edit);
		passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
		passwordEdit.setLayoutParams(params02);

		userNameEdit.setCompoundDrawables(null, null, null, null);
		passwordEdit.setCompoundDrawables(null, null, null, null);
		passwordEdit.setOnTouchListener(new PasswordTouchListener2(this));
		userNameEdit.setText(UserInfoBean.getInstance().getUserID());
		// The user name is filled from the current user and locked, so only the password can be
		// typed.
		userNameEdit.setEnabled(false);

		loginButton = (Button) loginView.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new LoginClickListener2(this));
	}

	private void updateStepView() {
		// Step 1 hides both buttons and clears choosePattern so the next drawing is taken as a new
		// first pattern; step 3 shows the buttons and asks for the repeat.
		switch (step) {
		case 1:
			leftButton.setVisibility(Button.INVISIBLE);
			rightButton.setVisibility(Button.INVISIBLE);
			tipView.setTextColor(Color.BLACK);
			tipView.setText(R.string.lock_scale_design);
			choosePattern = null;
			patternMatched = false;
			patternView.clearPattern();
			patternView.enableInput();
			break;
		case 2:
			leftButton.setText(R.string.lock_try_again);
			leftButton.setEnabled(true);
			rightButton.setEnabled(true);
			patternView.disableInput();
			break;
	
		case 3:
			leftButton.setVisibility(Button.VISIBLE);
			rightButton.setVisibility(Button.VISIBLE);
			rightButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_enable_bg));
			leftButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_select_bg));
			leftButton.setText(R.string.lock_try_again);
			leftButton.setEnabled(true);
			rightButton.setEnabled(false);
			rightButton.setText(R.string.dialgo_enter);
			tipView.setTextColor(Color.BLACK);
			tipView.setText(R.string.lock_scale_design_again);
			patternView.clearPattern();
			patternView.enableInput();
			break;
		case 4:
			leftButton.setText(R.string.lock_try_again);
			// On a mismatch, input stays enabled and choosePattern is kept, so the next drawing is
			// again compared with the first one and lands back in step 4.
			if (patternMatched) {
				rightButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_select_bg));
				rightButton.setText(R.string.lock_confirm);
				rightButton.setEnabled(true);
				patternView.disableInput();
			} else {
				tipView.setTextColor(Color.RED);
				tipView.setText(R.string.lock_scale_not_same);
				Animation p = AnimationUtils.loadAnimation(context,
						R.anim.shake_x);
				tipView.startAnimation(p);
				rightButton.setText("");
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				patternView.enableInput();
				rightButton.setText(R.string.dialgo_enter);
				rightButton.setEnabled(false);
			}
			leftButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_select_bg));
			leftButton.setText(R.string.lock_try_again);
			leftButton.setEnabled(true);
			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;

		case R.id.btnCPSW:
			// Disabled at once so a second tap cannot push the flipper forward twice.
			changePswButton.setEnabled(false);
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					R.anim.slide_up_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					R.anim.slide_no_out));
			flipper.showNext();
			initStepTwo();
			break;
		case R.id.left_btn:
			step = STEP_ONE;
			updateStepView();
			break;
		case R.id.right_btn:
			// Step 2 moves on to the repeat prompt; step 4 with the confirm button enabled sends
			// the chosen pattern to the server.
			if (step == STEP_TWO) {
				step = STEP_THREE;
				updateStepView();
				tipView.setTextColor(Color.BLACK);
				tipView.setText(R.string.lock_scale_design_again);
			} else if (step == STEP_LOGIN) {
				// lockPattern holds the raw pattern string until UiHandler replaces it with its
				// hash on success.
				lockPattern = LockPatternView.patternToString(choosePattern);
				new Thread(savePatternTask).start();
				// 显示等待
				showLoadingDialog("", 0);
			}
			break;
		case R.id.tvLockSwitch:
			// 显示等待
			if (lockEnabled == true) {
				lockEnabled = false;
				switchView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.ic_switch_off));
				showLoadingDialog("", 0);
			} else {
				lockEnabled = true;
				switchView.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.ic_switch_on));
				showLoadingDialog("", 0);
			}
			new Thread(toggleSwitchTask).start();
			break;
		case R.id.changeLock:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					R.anim.slide_up_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					R.anim.slide_no_out));
			initStepTwo();
			flipper.showNext();
			break;
		}
	}

	private void showLoadingDialog(String text, int loadingMode) {
		// Each call builds a new dialog and overwrites loadingDialog, so UiHandler dismisses the
		// one shown last.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setLoadingMode(loadingMode);
		loadingDialog.setMessage(text);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}

	final void toggleLockSwitch() {
		// Inverts lockEnabled and redraws the switch; used to undo the optimistic flip in onClick.
		lockEnabled = !lockEnabled;
		if (lockEnabled) {
			switchView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.ic_switch_on));
		} else {
			switchView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.ic_switch_off));
		}
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
		// Only the drawing page updates the tip here; on the verify page this callback does
		// nothing.
		if (phase != STEP_TWO)
			return;
		if (step == 1) {
			tipView.setTextColor(Color.BLACK);
			tipView.setText(R.string.lock_scale_design);
		} else if (step == 3 || step == 4) {
			tipView.setTextColor(Color.BLACK);
			tipView.setText(R.string.lock_scale_design_again);
			leftButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_select_bg));
			leftButton.setEnabled(false);
		}
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		if (phase == STEP_LOGIN) {

			// The drawn pattern is hashed with the fixed key the same way UiHandler hashes a saved
			// one, then compared with savedPattern.
			String text = HashUtil.hash("YOUR_SECRET_KEY",
					LockPatternView.patternToString(pattern));
			if (text.equals(savedPattern)) {
				initStepThree();
				// A correct pattern resets the session's attempt count to 5 in the shared map.
				UserInfoBean.getInstance().getLockErrorCountMap().put(sessionId, 5);
				flipper.addView(stepThreeView);
				flipper.addView(stepTwoView);
				flipper.setInAnimation(AnimationUtils.loadAnimation(context,
						R.anim.slide_no_out));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
						R.anim.slide_down_out));
				// Removing the verify page leaves the settings page at index 0, so it becomes the
				// shown page; the drawing page follows it for changeLock.
				flipper.removeView(loginView);
			} else {
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Each miss lowers the count and writes it back, so reopening the screen in the
				// same session keeps it: 5, 4, 3, 2, 1, then 0 locks the pattern view.
				--errorCount;
				tipView.setTextColor(Color.RED);
				tipView.setText(String.format(getResources().getString(R.string.lock_try_again_count), errorCount));
				Animation p = AnimationUtils.loadAnimation(context,
						R.anim.shake_x);
				tipView.startAnimation(p);
				UserInfoBean.getInstance().getLockErrorCountMap().put(sessionId, errorCount);
				
				
				// At zero the pattern view is swapped for the password login form and back is
				// hidden, leaving login as the only way forward.
				if (errorCount <= 0) {
					patternView.setVisibility(View.GONE);
					loginLayout.setVisibility(View.VISIBLE);
					loginButton.setVisibility(View.VISIBLE);
					tipView.setText(R.string.lock_error_limit);
					tipView.startAnimation(p);
					backView.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			// Patterns of fewer than 4 cells are rejected without changing step or choosePattern.
			if (pattern.size() < 4) {
				tipView.setTextColor(Color.BLACK);
				tipView.setText(R.string.lockpattern_recording_incorrect_too_short);
				Animation p = AnimationUtils.loadAnimation(context,
						R.anim.shake_x);
				tipView.startAnimation(p);
				patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				leftButton.setText(R.string.lock_try_again);
				leftButton.setEnabled(true);
			} else {
				if (choosePattern == null) {
					// A copy of the cells is kept, independent of the list passed in, and step
					// jumps from 1 to 3.
					choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
					step = STEP_THREE;
					updateStepView();
				} else {
					Log.d(TAG,
							"choosePattern = "
									+ Arrays.toString(choosePattern.toArray()));
					Log.d(TAG, "pattern = " + Arrays.toString(pattern.toArray()));
					// List.equals compares cells in order, so the same cells drawn in another
					// order count as a mismatch.
					if (choosePattern.equals(pattern)) {
						Log.d(TAG,
								"pattern = " + Arrays.toString(pattern.toArray()));
						patternMatched = true;
					} else {
						patternMatched = false;
					}
					step = STEP_LOGIN;
					updateStepView();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With no attempts left, back only shows a toast and the activity stays open.
		if (errorCount <= 0) {
			Toast.makeText(context, R.string.lock_exception, Toast.LENGTH_SHORT).show();
		}else{
			if (phase == STEP_ONE) {
				Bundle b = new Bundle();
				b.putString("lock", "-1");
				setResult(Activity.RESULT_OK, getIntent().putExtras(b));
				finish();
			} else if (phase == STEP_TWO) {
				// The flipper holds intro, drawing, settings when no lock existed, so showPrevious
				// returns to intro; otherwise it holds settings, drawing and returns to settings.
				if (lockState.equals("-1")) {
					flipper.setInAnimation(AnimationUtils.loadAnimation(context,
							R.anim.slide_no_out));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
							R.anim.slide_down_out));
					flipper.showPrevious();
					initStepOne();
				} else {
					flipper.setInAnimation(AnimationUtils.loadAnimation(context,
							R.anim.slide_no_out));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
							R.anim.slide_down_out));
					flipper.showPrevious();
					initStepThree();
				}
			} else if (phase == STEP_THREE) {
				// The caller gets "1" or "0" from the switch and the pattern hash, either
				// newPassword or the current savedPattern.
				String tmpLockState;
				if (lockEnabled) {
					tmpLockState = "1";
				} else {
					tmpLockState = "0";
				}
				Bundle b = new Bundle();
				b.putString("lock", tmpLockState);
				if (passwordChanged) {
					b.putString("lockPsd", newPassword);
				} else {
					b.putString("lockPsd", savedPattern);
				}
				setResult(Activity.RESULT_OK, getIntent().putExtras(b));
				finish();
			} else if (phase == STEP_LOGIN) {
				finish();
			} 
	
		}
		
	}

	Runnable savePatternTask = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread; every outcome is sent to handler so the UI work happens on
			// the thread that created it.
			Message msg = handler.obtainMessage();
			msg.what = UserInfoBean.LOCK_MODIFY_PASSWORD;
			String result = null;
			try {
				result = UserWebServiceUtil.modifyLock(lockState, lockPattern, sessionId);
				// A null or empty reply, or one containing the busy marker, counts as server busy.
				if (result != null && !result.equals("") && !result.contains("忙,")) {
					if (result.equals("") || result.contains("系统安全中心忙")
							|| result.contains("系统安全中心升级") || result.contains("网络")
							|| result.startsWith("1") || result.contains("更新")
							|| result.contains("6")) {
						msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD;
						msg.obj = result;
					} else {
						// Otherwise the first six characters, trimmed, become the stored security
						// number; a reply shorter than six throws and the catch reports failure.
						result = result.substring(0, 6);
						String tempSecurity_random_no = result.trim();
						UserInfoBean
								.getInstance()
								.setSecurity_random_no(tempSecurity_random_no);
						msg.arg1 = UserInfoBean.SUCCESS_MODIFY_LOCK_PASSWORD;
						msg.obj = result;
					}
				} else {
					msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD_SERVER_BUSY;
					msg.obj = "";
				}

			} catch (Exception e) {
				msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD;
				msg.obj = null;
			}
			handler.sendMessage(msg);
		}
	};

	Runnable toggleSwitchTask = new Runnable() {

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = UserInfoBean.LOCK_MODIFY_STATE;
			String s;
			String result = null;
			try {
				// lockEnabled was already flipped in onClick, so it holds the wanted state;
				// turning the lock off sends the security number from an earlier reply.
				if (lockEnabled) {
					s = "1";
					result = UserWebServiceUtil
							.modifyLock("1", "", sessionId);
				} else {
					s = "0";
					result = UserWebServiceUtil
							.modifyLock("0", UserInfoBean.getInstance()
									.getSecurity_random_no(), sessionId);
				}
				if (result != null && !result.equals("") && !result.contains("忙,")) {
					if (result.equals("") || result.contains("系统安全中心忙")
							|| result.contains("系统安全中心升级") || result.contains("网络")
							|| result.startsWith("1") || result.contains("更新")
							|| result.contains("6")) {
						msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD;
						msg.obj = result;
					} else {
						result = result.substring(0, 6);
						String tempSecurity_random_no = result.trim();
						UserInfoBean
								.getInstance()
								.setSecurity_random_no(tempSecurity_random_no);
						msg.arg1 = UserInfoBean.SUCCESS_MODIFY_LOCK_PASSWORD;
						// The new state "1" or "0" is passed on so UiHandler can set lockState
						// from it.
						msg.obj = s;
					}
				} else {
					msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD_SERVER_BUSY;
					msg.obj = "";
				}

			} catch (Exception e) {
				msg.arg1 = UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD;
				msg.obj = null;
			}
			handler.sendMessage(msg);
		}
	};
	/**
	 * Runs on the thread whose Looper the handler was created on, the main thread for this
	 * activity, and handles replies from both background tasks.
	 */
	class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserInfoBean.LOCK_MODIFY_PASSWORD:
				String text = null;
				loadingDialog.dismiss();
				switch (msg.arg1) {
				case UserInfoBean.SUCCESS_MODIFY_LOCK_PASSWORD:
					text = context.getResources().getString(R.string.modify_login_password)
							+ context.getResources().getString(R.string.success);
					// Only after server success is the raw pattern hashed; both fields then hold
					// the hash that later verify attempts compare against.
					savedPattern = HashUtil.hash("YOUR_SECRET_KEY", lockPattern);
					lockPattern = savedPattern;
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					//保存修改后的手势密码
					UserInfo userInfo = UserInfoBean.getInstance().getUserInfo();
					userInfo.setIsLockPassword("1");
					userInfo.setPassword(lockPattern);
					boolean isSaved = UserInfoBean.getInstance().updateLockPassword(itemIndex,context, userInfo);
					if(isSaved){
						// When saved locally the flipper is rebuilt as settings then drawing, with
						// settings shown; otherwise it falls back to the intro page.
						initStepThree();
						flipper.removeAllViews();
						flipper.addView(stepThreeView);
						flipper.addView(stepTwoView);
						flipper.setInAnimation(AnimationUtils.loadAnimation(context,
								R.anim.slide_no_out));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
								R.anim.slide_down_out));
						flipper.removeView(loginView);
					}else{
						flipper.setInAnimation(AnimationUtils.loadAnimation(context,
								R.anim.slide_no_out));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
								R.anim.slide_down_out));
						initStepOne();
						flipper.removeView(stepThreeView);
						flipper.removeView(stepTwoView);
						flipper.setDisplayedChild(flipper.indexOfChild(stepOneView));
					}
					break;
				case UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD:
					// 修改密码失败
					text = context.getResources().getString(
							R.string.modify_login_password)
							+ context.getResources().getString(R.string.fail);
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					break;
				case UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD_SERVER_BUSY:
					text = context.getResources().getString(R.string.server_busy);
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			case UserInfoBean.LOCK_MODIFY_STATE:
				loadingDialog.dismiss();
				String text02 = null;
				switch (msg.arg1) {
				case UserInfoBean.SUCCESS_MODIFY_LOCK_PASSWORD:
					// On success lockState follows the state that was sent, and the change-pattern
					// row is shown only when the lock is on.
					if (msg.obj.equals("0")) {
						changeLockLayout.setVisibility(View.GONE);
						lockState = "0";
					} else {
						changeLockLayout.setVisibility(View.VISIBLE);
						lockState = "1";
					}
					UserInfo userInfo = UserInfoBean.getInstance().getUserInfo();
					userInfo.setIsLockPassword(lockState);
					userInfo.setPassword(savedPattern);
					boolean isSaved = UserInfoBean.getInstance().updateLockPassword(itemIndex,context, userInfo);
					if(isSaved){
						String message = context.getResources().getString(R.string.updateLockPswSuccess);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}else{
						String message = context.getResources().getString(R.string.updateLockPswFail);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
					break;
				case UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD:
					// 修改手势密码状态失败
					text02 = context.getResources().getString(
							R.string.modify_lock_state)
							+ context.getResources().getString(R.string.fail);
					Toast.makeText(context, text02, Toast.LENGTH_SHORT).show();
					// Reverts the optimistic switch flip from onClick and re-derives lockState
					// from it.
					toggleLockSwitch();
					lockState = lockEnabled ? "1" : "0";
					break;
				case UserInfoBean.ERROR_MODIFY_LOCK_PASSWORD_SERVER_BUSY:
					text02 = context.getResources().getString(R.string.server_busy)
							+ context.getResources().getString(R.string.fail);
					Toast.makeText(context, text02, Toast.LENGTH_SHORT).show();
					toggleLockSwitch();
					lockState = lockEnabled ? "1" : "0";
					break;
				default:
					break;
				}
				
				break;

			}
		}
	}
	/**
	 * Created during field initialization on the thread that constructs the activity; the
	 * Runnables above read it only when they run.
	 */
	Handler handler = new UiHandler();

	/**
	 * Rewrites the saved-accounts preference with the current user first, then opens the login
	 * screen after finishing every activity on the stack.
	 */
	final void saveAndLogin() {
		userInfos = loadUserInfos();
		saveUserInfos();
		startActivity(new Intent(context, UserLoginActivity.class));
		ActivityStack.getInstance().finishAllActivities();
		finish();
	}

	private ArrayList<String> userNames = new ArrayList<String>();
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();

	private List<UserInfo> loadUserInfos() {
		// The stored value is decrypted with the fixed key; an empty value skips decryption and
		// gives an empty list.
		String userInfoStr_encry = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
				.getString(PREFS_NAME, "");
		if (!"".equals(userInfoStr_encry)) {
			try {
				userInfoStr_encry = CryptoUtil.decrypt(
						"YOUR_SECRET_KEY",
						userInfoStr_encry);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		String userInfoStr = userInfoStr_encry;
		List<UserInfo> userinfos = new ArrayList<UserInfo>();
		if (userInfoStr == "" || userInfoStr == null) {

		} else {
			String[] u;
			// Entries are "name/password/remember" joined by commas, e.g. "u1/p1/true,u2//false"
			// yields two accounts; a single entry has no comma but must contain "/".
			if (userInfoStr.contains(",")) {
				u = userInfoStr.split(",");
				for (String str : u) {
					UserInfo userInfo = new UserInfo();
					String[] userInfoStrs = str.split("/");
					userInfo.setName(userInfoStrs[0]);
					userInfo.setPwd(userInfoStrs[1]);
					userInfo.setRemember(Boolean.parseBoolean(userInfoStrs[2]));
					userNames.add(userInfoStrs[0]);
					userinfos.add(userInfo);
				}
			} else if (userInfoStr.contains("/")) {
				UserInfo userInfo = new UserInfo();
				String[] userInfoStrs = userInfoStr.split("/");
				userInfo.setName(userInfoStrs[0]);
				userInfo.setPwd(userInfoStrs[1]);
				userInfo.setRemember(Boolean.parseBoolean(userInfoStrs[2]));
				userNames.add(userInfoStrs[0]);
				userinfos.add(userInfo);
			}
		}

		return userinfos;
	}

	private void saveUserInfos() {
		addCurrentUserFirst();
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE).edit();
		String uinstr = "";
		for (UserInfo userInfo : userInfos) {
			String username = userInfo.getName();
			String psd = userInfo.getPwd();
			// Builds the same format loadUserInfos reads, with remember written as "true" or
			// "false".
			String uinfo = username + "/" + psd;
			if (userInfo.isRemember()) {
				uinfo += "/true";
			} else {
				uinfo += "/false";
			}
			if (uinstr == "") {
				uinstr = uinfo;
			} else {
				uinstr += "," + uinfo;
			}
		}
		String userInfoStr_encry = uinstr;
		try {
			userInfoStr_encry = CryptoUtil.encrypt(
					"YOUR_SECRET_KEY",
					userInfoStr_encry);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously on this thread.
		editor.putString(PREFS_NAME, userInfoStr_encry);
		editor.commit();
	}

	/**
	 * Only the first entry matching the trimmed current user ID is removed; a new one with an
	 * empty password and remember off is put at index 0.
	 */
	private void addCurrentUserFirst() {
		String username = UserInfoBean.getInstance().getUserID();
		username = username.trim();
		int index = -1;
		for (int i = 0; i < userInfos.size(); i++) {
			if (userInfos.get(i).getName().equals(username)) {
				index = i;
				userInfos.get(i).getPwd();
				break;
			}
		}
		if (index >= 0) {
			Log.i(TAG, "移除" + index);
			userInfos.remove(index);
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setName(username);
		userInfo.setPwd("");
		userInfo.setRemember(false);
		userInfos.add(0, userInfo);
	}

	Runnable pendingTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Blocks its own thread for ten seconds before posting USER_LOGOUT to handler.
				Thread.sleep(10000);
				Message message = Message.obtain();
				message.what = UserInfoBean.USER_LOGOUT;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
}
