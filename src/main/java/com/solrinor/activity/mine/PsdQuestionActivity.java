/*
 * Lets the user set, verify and then change two security questions: one from a first group of six
 * (IDs 1–6) and one from a second group of six (IDs 7–12), each with a typed answer. The current
 * mode is held in the submit button's label. When questions are already stored, they are shown
 * read-only with the check label. A successful check relabels the button with the modify title and
 * unlocks the pickers. onClick validates and confirms, setQuestion posts to the endpoint matching
 * the label, requestSuccess/requestFail turn the reply into a Handler message, and the handler
 * updates the UI, saves the new IDs into the UserInfoBean singleton and finishes after a delay.
 */
package com.solrinor.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.SecurityQuestion;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保密问题
 */
public class PsdQuestionActivity extends BaseActivity implements RequestListener {

	private TextView quesTv_01, quesTv_02, q_01_tv, q_02_tv, q_03_tv, q_04_tv, q_05_tv, q_06_tv;
	private Button btnSubmit, cancelBtn;
	private EditText edtAnswer_1, edtAnswer_2;
	private CheckBox cb_reset;
	private View question_view;
	private View questionView_01,questionView_02;
	private ImageView tip_img;
	private TextView tip_tv;

	/**
	 * Two bottom sheets, one per question group, each listing six rows; both use the same layout,
	 * so initQuestionDialogView fills their text and listeners each time one is opened.
	 */
	private CustomDialog questionDialog_01,questionDialog_02;
	private final String TAG = PsdQuestionActivity.class.getSimpleName();

	/**
	 * Trimmed answers captured on submit and sent by setQuestion; they are not re-read from the
	 * EditTexts at send time.
	 */
	private String strAnswer_1, strAnswer_2;
	/**
	 * Code from the check reply's info object, sent back as the "code" parameter when updating
	 * questions in modify mode.
	 */
	private String sign;
	/**
	 * Server question IDs: the first is 1–6 and the second is 7–12, derived from the picker
	 * positions on submit or parsed from the stored list in check mode.
	 */
	private int questionID_1, questionID_2;
	private Window window_01,window_02;
	private TextView switchTv;
	private ArrayAdapter<String> adapter;
	/**
	 * Display strings of both groups, in the same order as the dialog rows, so a row index
	 * (Myclick mark) is also the index into these lists.
	 */
	private ArrayList<String> list_1 = new ArrayList<String>();
	private ArrayList<String> list_2 = new ArrayList<String>();
	private List<SecurityQuestion> securityQuestionList;
	private boolean isSwitch = false;
	/**
	 * Zero-based picker positions (0–5) for each group; the default 0 means the first question of
	 * each group is chosen until the user picks another.
	 */
	private int selectedItemPosition_01 = 0;
	private int selectedItemPosition_02 = 0;

	@Override
	protected boolean needsBindEventBus() {
		return false;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void hasEventComming(EventCenter eventCenter) {

	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_psd_question;
	}

	@Override
	protected void getBundleExtras(Bundle extras) {

	}

	@Override
	protected void initViewsAndEvents() {

		// Questions already stored for this account; null or empty switches the screen into
		// first-time setup.
		securityQuestionList = UserInfoBean.getInstance().getSecurityQuestionBeanList();
		initViews();

	}

	private void initViews() {

		// 判断该账号是否设置过问题
		if (securityQuestionList == null || securityQuestionList.size() == 0) {
			// An empty or missing list selects the title for first-time setup; otherwise the title
			// for existing questions is used.
			tvTitle.setText(R.string.psd_question_title_2);

		} else {
			tvTitle.setText(R.string.psd_question_title_1);

		}

		tip_img = (ImageView) findViewById(R.id.tip_image);
		tip_tv = (TextView) findViewById(R.id.tip_tv);
		questionView_01 = findViewById(R.id.question_1_LL);
		questionView_02 = findViewById(R.id.question_2_LL);
		quesTv_01 = (TextView) findViewById(R.id.question_1_tv);
		quesTv_02 = (TextView) findViewById(R.id.question_2_tv);
		edtAnswer_1 = (EditText) findViewById(R.id.answer_1_edt);
		edtAnswer_2 = (EditText) findViewById(R.id.answer_2_edt);
		btnSubmit = (Button) findViewById(R.id.btnQuestSubmit);
		quesTv_01.setText(R.string.psd_question_1_1);
		quesTv_02.setText(R.string.psd_question_2_1);
		// Both dialogs slide up from the bottom at full screen width and content height.
		questionDialog_01 = new CustomDialog(mContext, R.style.CustomMenu, R.layout.question_list);
		questionDialog_02 = new CustomDialog(mContext, R.style.CustomMenu, R.layout.question_list);
		window_01 = questionDialog_01.getWindow();
		window_01.setGravity(Gravity.BOTTOM);
		window_01.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window_01.setWindowAnimations(R.style.up_down_animation);

		window_02 = questionDialog_02.getWindow();
		window_02.setGravity(Gravity.BOTTOM);
		window_02.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window_02.setWindowAnimations(R.style.up_down_animation);

		cb_reset = (CheckBox) findViewById(R.id.cb_reset);
		question_view = findViewById(R.id.question_view);
		// The checkbox only shows or hides the picker area; it does not change the mode held in
		// the button label.
		cb_reset.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					question_view.setVisibility(View.VISIBLE);
				} else {
					question_view.setVisibility(View.GONE);
				}

			}
		});

		// The lists are appended to, so they hold six entries only because initViews runs once.
		initSpinner_1();
		initSpinner_2();

		btnSubmit.setOnClickListener(this);

		// First-time setup: the picker area is shown at once and each question row opens its
		// dialog.
		if (securityQuestionList == null || securityQuestionList.size() == 0) {
			findViewById(R.id.switch_LL).setVisibility(View.GONE);
			question_view.setVisibility(View.VISIBLE);
			questionView_01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					initQuestionDialogView(questionDialog_01,window_01, quesTv_01);
					questionDialog_01.show();
				}
			});
			questionView_02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					initQuestionDialogView(questionDialog_02,window_02, quesTv_02);
					questionDialog_02.show();
				}
			});
		} else {
			// Existing questions: the picker area starts hidden, the button asks for a check, and
			// the stored questions are shown without the pickers.
			question_view.setVisibility(View.GONE);
			btnSubmit.setText(R.string.psd_question_check_question);
			edtAnswer_1.setHint(R.string.psd_answer_verify_key);
			edtAnswer_2.setHint(R.string.psd_answer_verify_key);
			// Reads entries 0 and 1, so a non-empty stored list must hold at least two questions.
			String question_1 = securityQuestionList.get(0).getQuestion();
			String question_2 = securityQuestionList.get(1).getQuestion();

			try {
				// Turns stored IDs back into picker positions, for example "4" becomes 3 and "9"
				// becomes 9 - 6 - 1 = 2; if parsing fails the positions keep their earlier values.
				selectedItemPosition_01 = Integer.parseInt(question_1) - 1;
				selectedItemPosition_02 = Integer.parseInt(question_2) - 6 - 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Maps each stored ID string to its question text resource; the first ID is matched
			// against "1"–"6" and the second against "7"–"12".
			int id_01 = 0, id_02 = 0;
			if (question_1.equals("1")) {
				id_01 = R.string.psd_question_1_1;
			} else if (question_1.equals("2")) {
				id_01 = R.string.psd_question_1_2;
			} else if (question_1.equals("3")) {
				id_01 = R.string.psd_question_1_3;
			} else if (question_1.equals("4")) {
				id_01 = R.string.psd_question_1_4;
			} else if (question_1.equals("5")) {
				id_01 = R.string.psd_question_1_5;
			} else if (question_1.equals("6")) {
				id_01 = R.string.psd_question_1_6;
			}
			if (question_2.equals("7")) {
				id_02 = R.string.psd_question_2_1;
			} else if (question_2.equals("8")) {
				id_02 = R.string.psd_question_2_2;
			} else if (question_2.equals("9")) {
				id_02 = R.string.psd_question_2_3;
			} else if (question_2.equals("10")) {
				id_02 = R.string.psd_question_2_4;
			} else if (question_2.equals("11")) {
				id_02 = R.string.psd_question_2_5;
			} else if (question_2.equals("12")) {
				id_02 = R.string.psd_question_2_6;
			}
			quesTv_01.setText(id_01);
			quesTv_02.setText(id_02);
			
			// Hides the row arrows and disables the labels so the stored questions read as fixed
			// until the check succeeds.
			findViewById(R.id.question_1_img).setVisibility(View.GONE);
			findViewById(R.id.question_2_img).setVisibility(View.GONE);
			quesTv_01.setEnabled(false);
			quesTv_02.setEnabled(false);

		}
	
	}

	private void initSpinner_1() {

		list_1.add(getResources().getString(R.string.psd_question_1_1));
		list_1.add(getResources().getString(R.string.psd_question_1_2));
		list_1.add(getResources().getString(R.string.psd_question_1_3));
		list_1.add(getResources().getString(R.string.psd_question_1_4));
		list_1.add(getResources().getString(R.string.psd_question_1_5));
		list_1.add(getResources().getString(R.string.psd_question_1_6));
	}

	private void initSpinner_2() {

		list_2.add(getResources().getString(R.string.psd_question_2_1));
		list_2.add(getResources().getString(R.string.psd_question_2_2));
		list_2.add(getResources().getString(R.string.psd_question_2_3));
		list_2.add(getResources().getString(R.string.psd_question_2_4));
		list_2.add(getResources().getString(R.string.psd_question_2_5));
		list_2.add(getResources().getString(R.string.psd_question_2_6));
	}


	/**
	 * Binds the six rows of the given dialog's window to one question group, chosen by the id of
	 * the target TextView. Clicking a row copies its text into that TextView and records its
	 * index. The q_0x_tv fields are shared by both dialogs and point to whichever dialog was
	 * opened last.
	 */
	private void initQuestionDialogView(final CustomDialog dialog,Window window, View view) {
		q_01_tv = (TextView) window.findViewById(R.id.question_01_tv);
		q_02_tv = (TextView) window.findViewById(R.id.question_02_tv);
		q_03_tv = (TextView) window.findViewById(R.id.question_03_tv);
		q_04_tv = (TextView) window.findViewById(R.id.question_04_tv);
		q_05_tv = (TextView) window.findViewById(R.id.question_05_tv);
		q_06_tv = (TextView) window.findViewById(R.id.question_06_tv);
		cancelBtn = (Button) window.findViewById(R.id.cancel);
		//取消
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the first question's TextView gets group-one strings; any other view gets group
		// two.
		if(view.getId() == R.id.question_1_tv)
		{
			q_01_tv.setText(R.string.psd_question_1_1);
			q_02_tv.setText(R.string.psd_question_1_2);
			q_03_tv.setText(R.string.psd_question_1_3);
			q_04_tv.setText(R.string.psd_question_1_4);
			q_05_tv.setText(R.string.psd_question_1_5);
			q_06_tv.setText(R.string.psd_question_1_6);
			q_01_tv.setOnClickListener(new Myclick(0,view, dialog));
			q_02_tv.setOnClickListener(new Myclick(1,view, dialog));
			q_03_tv.setOnClickListener(new Myclick(2,view, dialog));
			q_04_tv.setOnClickListener(new Myclick(3,view, dialog));
			q_05_tv.setOnClickListener(new Myclick(4,view, dialog));
			q_06_tv.setOnClickListener(new Myclick(5,view, dialog));
		}
		else
		{
			q_01_tv.setText(R.string.psd_question_2_1);
			q_02_tv.setText(R.string.psd_question_2_2);
			q_03_tv.setText(R.string.psd_question_2_3);
			q_04_tv.setText(R.string.psd_question_2_4);
			q_05_tv.setText(R.string.psd_question_2_5);
			q_06_tv.setText(R.string.psd_question_2_6);
			q_01_tv.setOnClickListener(new Myclick(0, view,dialog));
			q_02_tv.setOnClickListener(new Myclick(1, view,dialog));
			q_03_tv.setOnClickListener(new Myclick(2, view,dialog));
			q_04_tv.setOnClickListener(new Myclick(3, view,dialog));
			q_05_tv.setOnClickListener(new Myclick(4, view,dialog));
			q_06_tv.setOnClickListener(new Myclick(5, view,dialog));
		}


	}

	/**
	 * Row click handler: writes the chosen row text into the target question label, closes the
	 * dialog and stores the row index into the position field that matches the label's id.
	 */
	class Myclick implements View.OnClickListener {
		View quesTv;
		CustomDialog dialog;
		int mark;
		public Myclick(int mark,View quesTv, CustomDialog dialog) {
			this.quesTv = quesTv;
			this.dialog = dialog;
			this.mark = mark;
		}

		@Override
		public void onClick(View view) {

			((TextView) quesTv).setText(((TextView) view).getText());
			dialog.dismiss();
			if (quesTv.getId() == R.id.question_1_tv)
				selectedItemPosition_01 = mark;
			else
				selectedItemPosition_02 = mark;
		}
	}

	/**
	 * Maps the server's status string to a handler message. "ERROR" and "ERRORANSWER" are compared
	 * after trimming, but "OK" and "NOUSER" are compared without trimming. Any other status
	 * becomes the generic failure.
	 */
	@Override
	public void requestSuccess(String TAG, String result, String errorCode, Object obj2) {
		if (errorCode.equalsIgnoreCase("OK")) {
			// Only the check reply carries the code needed later for the update request; it is
			// read while the label still shows the check text.
			if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_check_question))) {
				SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
				sign = solrinorJsonBean.getInfo().getCode();
			}
			handler.sendEmptyMessage(R.id.SETQUESTIONOK);

		} else if (errorCode.equalsIgnoreCase("NOUSER")) {
			handler.sendEmptyMessage(R.id.SETQUESTIONNOUSER);

		} else if (errorCode.trim().equalsIgnoreCase("ERROR")) {
			handler.sendEmptyMessage(R.id.SETQUESTIONFAIL);
		} else if (errorCode.trim().equalsIgnoreCase("ERRORANSWER")) {
			handler.sendEmptyMessage(R.id.SETQUESTIONERRORANSWER);

		} else {
			handler.sendEmptyMessage(R.id.SETQUESTIONFAIL);
		}
	}

	/**
	 * Transport failures all become message -1, which shows the network toast.
	 */
	@Override
	public void requestFail(String TAG, String response, int errorCode, String msg) {
		handler.sendEmptyMessage(-1);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, including the delayed messages 8 and 9.
			CustomProgress.closeprogress();
			switch (msg.what) {
				case -1:
					Toast.makeText(mContext, R.string.network_anomalies, Toast.LENGTH_SHORT).show();
					break;
				case R.id.SETQUESTIONOK:
					// The button label tells which request just succeeded: commit, check, or
					// update under the modify title.
					if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_commit_question))) {
						// 设置成功
						// 刷新用户的数据
						ArrayList<SecurityQuestion> list = new ArrayList<>();
						SecurityQuestion bean = new SecurityQuestion();
						bean.setQuestion(questionID_1 + "");
						list.add(bean);
						SecurityQuestion bean_2 = new SecurityQuestion();
						bean_2.setQuestion(questionID_2 + "");
						list.add(bean_2);

						UserJsonBean userJsonBean = UserInfoBean.getInstance().getUserJsonBean();
						userJsonBean.setQuestion(list);
						UserInfoBean.getInstance().setUserJsonBean(userJsonBean);
						ToastAlone.showBigToast((Activity) mContext, getString(R.string.psd_question_commit_question_succeed));
						// Finishes the screen 1.5 s later via message 9, leaving time for the
						// toast.
						handler.sendEmptyMessageDelayed(9, 1500);
					} else if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_check_question))) {
						// After a successful check the screen switches into modify mode: the label
						// changes, answers are cleared, the rows open their dialogs again, and the
						// arrows return.
						ToastAlone.showBigToast((Activity) mContext, getString(R.string.psd_question_check_question_succeed));
						btnSubmit.setText(R.string.psd_question_title_1);
						edtAnswer_1.setText("");
						edtAnswer_2.setText("");
						questionView_01.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								initQuestionDialogView(questionDialog_01,window_01, quesTv_01);
								questionDialog_01.show();
							}
						});
						questionView_02.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								initQuestionDialogView(questionDialog_02,window_02, quesTv_02);
								questionDialog_02.show();
							}
						});
						edtAnswer_1.setHint(R.string.psd_answer_empty);
						edtAnswer_2.setHint(R.string.psd_answer_empty);
						findViewById(R.id.question_1_img).setVisibility(View.VISIBLE);
						findViewById(R.id.question_2_img).setVisibility(View.VISIBLE);
						// Message 8 has no case of its own; it reaches the default branch, which
						// only closes the progress dialog.
						handler.sendEmptyMessageDelayed(8, 500);
					} else if (btnSubmit.getText().toString().equals(getString(R.string.psd_question_title_1))) {
						// Modify succeeded: saves the new IDs into the user bean like the
						// first-time path, then finishes after 1.5 s.
						ArrayList<SecurityQuestion> list = new ArrayList<>();
						SecurityQuestion bean = new SecurityQuestion();
						bean.setQuestion(questionID_1 + "");
						list.add(bean);
						SecurityQuestion bean_2 = new SecurityQuestion();
						bean_2.setQuestion(questionID_2 + "");
						list.add(bean_2);

						UserJsonBean userJsonBean = UserInfoBean.getInstance().getUserJsonBean();
						userJsonBean.setQuestion(list);
						UserInfoBean.getInstance().setUserJsonBean(userJsonBean);
						ToastAlone.showBigToast((Activity) mContext, getString(R.string.psd_question_modify_succeed));
						handler.sendEmptyMessageDelayed(9, 1500);
					}

					break;

				case R.id.SETQUESTIONFAIL:// 存储失败
					showWarning(R.string.net_error);
					break;

				case R.id.SETQUESTIONERRORANSWER:
					showWarning(R.string.psd_question_answer_error);
					break;
				case R.id.SETQUESTIONNOUSER:
					showWarning(R.string.user_list_nonentity);

					break;

				// Sent with a delay after a save succeeds.
				case 9:// 结束界面
					PsdQuestionActivity.this.finish();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Builds and posts the request for the current mode. The endpoint is chosen by matching the
	 * button label. If no label matches, path stays empty.
	 */
	private void setQuestion() {

		String userId = BaseApplication.getInstance().getUserId_2();
		String token = BaseApplication.getInstance().getToken();

		String mac = BaseApplication.getInstance().getMac();
		String path = "";
		Map<String, String> params = new HashMap<>();
		if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_commit_question))) {
			path = HttpConstants.Paths.setQuestion;
		} else if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_check_question))) {
			// In check mode the sent IDs are the stored ones, replacing the IDs onClick derived
			// from the picker positions.
			questionID_1 = Integer.parseInt(securityQuestionList.get(0).getQuestion());
			questionID_2 = Integer.parseInt(securityQuestionList.get(1).getQuestion());
			path = HttpConstants.Paths.checkQuestion;
		} else if(btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_title_1))){

			path = HttpConstants.Paths.updateQuestion;
		}

		// Answer parameter names depend on the configured protocol version: "fa"/"sa" for "2.0",
		// long names otherwise.
		if(ConfigInfo.cp_version.equals("2.0")) {
			params.put("fa",strAnswer_1);
			params.put("sa",strAnswer_2);
		} else {
			params.put("firstanswer", strAnswer_1);
			params.put("secondanswer", strAnswer_2);
		}
		params.put("mac", mac);
		params.put("first",questionID_1 + "");
		params.put("second",questionID_2 + "");
		params.put("uid", userId);
		// Only the modify request carries the code returned by the earlier check.
		if(btnSubmit.getText().toString().equals(getString(R.string.psd_question_title_1))) {
			params.put("code", sign);
		}
		params.put("token", token);
		// The reply comes back through requestSuccess or requestFail on this activity.
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, path, PsdQuestionActivity.this);
	}

	@Override
	public void onClick(View view) {
		// The base class sees every click first; only the submit button is handled below.
		super.onClick(view);
		if (view == btnSubmit) {
			dismissWarning();
			strAnswer_1 = edtAnswer_1.getText().toString().trim();
			strAnswer_2 = edtAnswer_2.getText().toString().trim();
			
			// Converts positions to IDs, for example position 2 in the second group gives 2 + 1 +
			// 6 = 9.
			questionID_1 = selectedItemPosition_01+1;
			questionID_2 = selectedItemPosition_02+1+6;
			// Both answers must be non-empty after trimming; otherwise a warning is shown and
			// nothing is sent.
			if (strAnswer_1.equals("") || strAnswer_2.equals("")) {
				showWarning(R.string.psd_question_answer_empty);
			} else {

				String msg;
				// Fills the confirmation template with both question texts and answers; for ID 9
				// the second text is list_2 at index 9 - 1 - 6 = 2, the row that was picked.
				msg = getString(
						R.string.psd_question_question_answer,list_1.get(questionID_1-1),strAnswer_1,list_2.get(questionID_2-1-6),strAnswer_2);
				msg+=getResources().getString(R.string.psd_question_question_answer_tip);
				// Setting or modifying questions asks for confirmation first; only "OK" opens the
				// progress dialog and sends.
				if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_title_1))) {
					MyDialog.dialog2Btn(mContext, Html.fromHtml(msg), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2Listener() {

						@Override
						public void rightOnclick() {
							CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
							setQuestion();
						}

						@Override
						public void leftOnclick() {

						}

						@Override
						public void dismiss() {

						}
					});
				} else if (btnSubmit.getText().toString().equals(getResources().getString(R.string.psd_question_commit_question))) {
					MyDialog.dialog2Btn(mContext, Html.fromHtml(msg), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2Listener() {

						@Override
						public void rightOnclick() {
							CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
							setQuestion();
						}

						@Override
						public void leftOnclick() {

						}

						@Override
						public void dismiss() {

						}
					});
				} else {

					// In check mode the request is sent at once with no confirmation.
					CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
					setQuestion();
				}

			}

		}

	}

	/**
	 * Shows the red tip line with the given message; dismissWarning hides it again before each
	 * submit.
	 */
	private void showWarning(int textID){
		tip_img.setVisibility(View.VISIBLE);
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setTextColor(getResources().getColor(R.color.red));
		tip_tv.setText(textID);
	}
	/**
	 * Uses INVISIBLE rather than GONE, so the tip keeps its space and the layout does not shift.
	 */
	private void dismissWarning(){
		tip_img.setVisibility(View.INVISIBLE);
		tip_tv.setVisibility(View.INVISIBLE);
	}
}
