/*
 * Two-step password recovery screen. The first step asks for the user name and the second for the
 * answer to a security question. The step is chosen by whether the title text still equals the
 * first-step title. The next view checks the field, sets requesting, shows an in-layout alert with
 * a spinner and starts verifyTask on a new thread. The alert and verifyTask share handler, which
 * this activity builds.
 */
package com.solrinor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class ForgotPassWordActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = ForgotPassWordActivity.class.getSimpleName();
	private Context context = null;
	private View backView;
	
	TextView titleText;
	
	private Button nextButton;
	
	Button changeQuestionButton;
	
	TextView tipText;
	
	ImageView tipImage;
	
	/**
	 * This is the view taps go to for submitting. nextButton is hidden in onCreate.
	 */
	private View nextView;
	
	View secondLine, nameLine;
	
	EditText nameEdit, answerEdit;
	
	TextView questionText;
	
	private ArrayAdapter<String> questionAdapter;
	
	private ArrayList<String> questionList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass_word);
		StatusBarHelper2.setStatusBarTintEnabled(true);
		StatusBarHelper2.setStatusBarTintResource(R.color.navigation);
		context = this;
		PushAgent.getInstance(context).onAppStart();
		titleText = (TextView) findViewById(R.id.Titletext);
		titleText.setText(R.string.forgot_pass_title_1);
		
		questionText = (TextView) findViewById(R.id.spinner);
		questionText.setEnabled(false);
		
		tipText = (TextView) findViewById(R.id.forgotPassTip_tv);
		tipImage = (ImageView) findViewById(R.id.forgotPassTip_image);
		secondLine = findViewById(R.id.line2);
		nameLine = findViewById(R.id.name_line);
		nameEdit = (EditText) findViewById(R.id.forgotPass_name_edit);
		answerEdit = (EditText) findViewById(R.id.forgotPass_answer_edit);
		
		changeQuestionButton = (Button) findViewById(R.id.changeQuestion_button);
		alertLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_alert);
		alertText = (TextView) findViewById(R.id.tvAlert);
		alertImage = (ImageView) findViewById(R.id.imageAlert);
		alertProgress = (ProgressBar) findViewById(R.id.prgreBarAlert);
		backView = findViewById(R.id.back);
		nextView = findViewById(R.id.btn_next);
		nextButton = (Button) findViewById(R.id.next);
		nextButton.setText(R.string.normal_next);
		nextButton.setVisibility(View.GONE);
		changeQuestionButton.setOnClickListener(this);
		backView.setOnClickListener(ForgotPassWordActivity.this);
		nextButton.setOnClickListener(ForgotPassWordActivity.this);
		nextView.setOnClickListener(ForgotPassWordActivity.this);
	}
	
	LinearLayout alertLayout;
	
	private TextView alertText;
	
	ImageView alertImage;
	
	ProgressBar alertProgress;
	
	/**
	 * Removes any pending hide message first, so an older timer cannot hide this alert. flag 0
	 * shows the spinner and ignores the image; any other flag shows the image. A time of -1 keeps
	 * the alert up; for example, 2000 posts VOICE_RECORD_DOWN_HINT after 2000 ms.
	 */
	final void showAlert(String text, int imageResourceId, long time, int flag){
		handler.removeMessages(VOICE_RECORD_DOWN_HINT);
		alertText.setText(text);
		if (flag == 0){
			alertImage.setVisibility(View.GONE);
			alertProgress.setVisibility(View.VISIBLE);
		}else{
			alertImage.setImageResource(imageResourceId);
			alertImage.setVisibility(View.VISIBLE);
			alertProgress.setVisibility(View.GONE);
		}
		alertLayout.setVisibility(View.VISIBLE);
		if (time != -1){
			handler.sendEmptyMessageDelayed(VOICE_RECORD_DOWN_HINT, time);
		}
	}
	
	Handler handler = new ForgotPassWordActivityHandler(this);
	
	/**
	 * Message code that showAlert posts after its delay and removes before showing a new alert.
	 */
	private static final int VOICE_RECORD_DOWN_HINT = 19;
	
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's onResume and onPause calls are paired with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	String spareText, answer;
	
	String question1;
	
	String question2;
	
	String userName;
	
	LoadingDialog loadingDialog;
	
	int[] questionIds = {0, 1};
	
	/**
	 * Flips on each change-question tap. Starting from false, the first tap shows questionIds[1]
	 * and selects question2, and the next tap selects question1.
	 */
	private boolean useFirstQuestion = false;

	@Override
	public void onClick(View v) {
		if (v == backView){
			finish();
		}
		if (v== changeQuestionButton){
			if (useFirstQuestion){
				questionText.setText(questionIds[0]);
				currentQuestion = question1;
			} else {
				questionText.setText(questionIds[1]);
				currentQuestion = question2;
			}
			useFirstQuestion = !useFirstQuestion;
		}
		// Checked after the back and change-question branches, so those still work during a
		// request; only the next view is blocked.
		if (requesting){
			return;
		}
		if (v == nextView){
			tipImage.setVisibility(View.INVISIBLE);
			tipText.setTextColor(getResources().getColor(R.color.red));
			tipText.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nextView.getWindowToken(), 0);
			// Step detection depends on the title text; changing the title string changes which
			// step runs.
			if (titleText.getText().toString().equals(getResources().getString(R.string.forgot_pass_title_1))){
				userName = nameEdit.getText().toString().trim();
				if (userName.equals("")){
					tipImage.setVisibility(View.VISIBLE);
					tipText.setTextColor(getResources().getColor(R.color.red));
					tipText.setText(R.string.login_name_empty);
					return;
				}
				requesting = true;
				// time -1 keeps the alert shown and flag 0 shows the spinner, so the image
				// argument has no effect here.
				showAlert(getString(R.string.normal_wait), R.drawable.error, -1, 0);
				new Thread(verifyTask).start();
			} else {
				answer = answerEdit.getText().toString().trim();
				if (answer.equals("")){
					tipImage.setVisibility(View.VISIBLE);
					tipText.setTextColor(getResources().getColor(R.color.red));
					tipText.setText(R.string.forgot_pass_answer_tip);
					return;
				}
				requesting = true;
				showAlert(getResources().getString(R.string.psd_question_check_question), R.drawable.error, -1, 0);
				new Thread(verifyTask).start();
			}
		}
	}
	
	/**
	 * Set before verifyTask starts; while true, taps on the next view are ignored.
	 */
	boolean requesting = false;
	
	/**
	 * Null until the first change-question tap; after that it holds question1 or question2.
	 */
	String currentQuestion;
	
	Runnable verifyTask = new ForgotPassWordTask(this);
}
