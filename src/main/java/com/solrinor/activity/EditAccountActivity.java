/*
 * Lets the user change the account password, or the nickname when the launching intent carries
 * extras. onCreate shows three masked fields; onClick checks the input and then starts
 * nickNameTask or passwordTask on a new thread behind a loading dialog. These tasks, and handler,
 * are built with this activity. saveUserList and loadUserList store and read a list of users in
 * shared preferences as one encrypted, comma-separated string. onBackPressed returns the shared
 * UserInfoBean and server address to the caller.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.base.ConfirmDialog;
import com.solrinor.bean.UserInfo;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.util.AppConfig;
import com.solrinor.util.CryptoUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class EditAccountActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String LOG_TAG = EditAccountActivity.class.getSimpleName();
	
	/**
	 * Same value as Activity.RESULT_OK (-1). onBackPressed sends it as the result code.
	 */
	private static final int RESULT_OK_CODE = -1;
	
	private static final int NO_FLAG = 0;
	
	private static final int STEP_CHECK_OLD = 1;
	
	private static final int STEP_SET_NEW = 2;
	
	private static final int STEP_CONFIRM = 3;
	
	/**
	 * Used both as the shared-preferences file name and as the key of the single entry inside it,
	 * by saveUserList and loadUserList.
	 */
	private static final String USER_PASS_PREF_KEY = "userName_userpass";
	
	private String currentNickName = null;
	
	//nickName
	String nickName;
	//old password
	String oldPassword;
	//new password
	String newPassword;
	
	Context context;
	
	private View backView;
	
	private Button nextButton;
	
	private Button initPasswordButton;
	
	private Bundle extras;
	
	private TextView titleText;
	
	private TextView tipTextView;
	
	private ImageView tipImage;
	
	private EditText nameEdit, passEdit, passConfirmEdit;

	ConfirmDialog messageDialog;
	
	private int mode = NO_FLAG;
	
	LoadingDialog loadingDialog;
	
	/**
	 * Rebuilt by loadUserList with the stored names in stored order, but only when something is
	 * stored.
	 */
	private ArrayList<String> userNames = new ArrayList<String>();
	
	/**
	 * saveCurrentUser changes this list in place and saveUserList writes it out. loadUserList
	 * returns a new list and does not assign it here.
	 */
	List<UserInfo> userInfos = new ArrayList<UserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		context = this;
		StatusBarHelper2.setStatusBarTintEnabled(true);
		StatusBarHelper2.setStatusBarTintResource(R.color.navigation);
		PushAgent.getInstance(context).onAppStart();
		titleText=(TextView)findViewById(R.id.Titletext);
		backView=findViewById(R.id.back);
		nextButton=(Button)findViewById(R.id.next);
		
		tipTextView = (TextView)findViewById(R.id.tip_tv);
		tipImage = (ImageView)findViewById(R.id.tip_image);
		
		nameEdit=(EditText)findViewById(R.id.name_edit);
		passEdit=(EditText)findViewById(R.id.pass_edit);
		passConfirmEdit=(EditText)findViewById(R.id.pass2_edit);

		initPasswordButton=(Button)findViewById(R.id.btn_initPassword);
		
		nextButton.setText(R.string.normal_finish);
		nextButton.setVisibility(View.GONE);
		
		backView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		initPasswordButton.setOnClickListener(this);
		
		// Whether this is null decides which path onClick takes: non-null means nickname editing,
		// null means password change.
		extras = getIntent().getExtras();
		
		nameEdit.setHint(R.string.edit_account_input_old_pass);
		passEdit.setVisibility(View.VISIBLE);
		passConfirmEdit.setVisibility(View.VISIBLE);
		
		// All three fields are masked, including nameEdit, which holds the old password on the
		// password path. postInvalidate asks for a redraw so the masking shows at once.
		nameEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		nameEdit.postInvalidate();
		passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passEdit.postInvalidate();
		passConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passConfirmEdit.postInvalidate();
		
		titleText.setText(R.string.edit_account_edit_pass);
		
		// Puts the cursor after any text already in the field.
		nameEdit.setSelection(nameEdit.getText().toString().length());
	}
	
	/**
	 * Builds a new dialog on every call and overwrites the field. The back key can cancel it, but
	 * a touch outside cannot.
	 */
	private void showLoading(String title){
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setStyle(0);
		loadingDialog.setMessage(title);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}
	
	/**
	 * Unlike showTipResource, this does not make tipTextView visible, so after hideTip the text
	 * stays hidden.
	 */
	private void showTip(String tip){
		tipImage.setVisibility(View.VISIBLE);
		tipTextView.setTextColor(getResources().getColor(R.color.red));
		tipTextView.setText(tip);
	}
	
	private void showTipResource(int resourceId){
		tipImage.setVisibility(View.VISIBLE);
		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setTextColor(getResources().getColor(R.color.red));
		tipTextView.setText(resourceId);
	}
	
	private void hideTip(){
		// INVISIBLE rather than GONE, so the tip row keeps its space and the layout does not jump.
		tipImage.setVisibility(View.INVISIBLE);
		tipTextView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if (v == backView)onBackPressed();
		if (v == nextButton || v == initPasswordButton){
			// Hides the keyboard through the window token of initPasswordButton. Any view in the
			// window gives the same token, so this works for either button.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(initPasswordButton.getWindowToken(), 0);
			hideTip();
			if (extras != null){
				nickName = nameEdit.getText().toString().trim();
				// An empty or unchanged nickname skips the network call. Message 0 goes to handler
				// at once.
				if (nickName.equals("") || nickName.equals(currentNickName)){
					UserInfoBean.getInstance().setNickName(currentNickName);
					handler.sendEmptyMessage(0);
					return;
				}
				showLoading("");
				new Thread(nickNameTask).start();
				return;
			} else {
				oldPassword = nameEdit.getText().toString().trim();
				newPassword = passEdit.getText().toString().trim();
				// The confirmation is trimmed like the other two fields before the equality
				// check.
				String confirmPassword = passConfirmEdit.getText().toString().trim();
				// Checks run in this order and only the first failure is shown. For example, new
				// "abc12" (5 chars) with confirm "xyz" shows the format tip, not the mismatch tip.
				// "  abcdef " trims to 6 chars and passes the length check.
				if (oldPassword.equals("")){
					showTipResource(R.string.edit_account_input_old_pass);
				} else if (newPassword.equals("") || confirmPassword.equals("")){
					showTipResource(R.string.edit_account_input_new_pass);
				} else if (newPassword.length() < 6){
					showTipResource(R.string.register_pass_format);
				} else {
					if (!newPassword.equals(confirmPassword)){
						showTipResource(R.string.edit_account_pass_not_same);
					} else {
						showLoading("");
						new Thread(passwordTask).start();
					}
				}
			}
		}
	}
	
	Handler handler = new EditAccountHandler(this);
	
	Runnable nickNameTask = new EditNickNameTask(this);
	
	Runnable passwordTask = new EditPasswordTask(this);
	
	private static final String PASS = "YOUR_USER_LIST_KEY";
	
	/**
	 * The dialog cannot be dismissed with back. A freshly built dialog is never already showing,
	 * so in practice the guard only skips show() while the activity is finishing.
	 */
	final void showMessageDialog(Context _mContext, String _title, String _message, String _cTxt, String _nTxt, View.OnClickListener _linsteners) {
		messageDialog = new ConfirmDialog(_mContext, R.style.MyDialog, _title, _message, _cTxt, _nTxt, _linsteners);
    	messageDialog.setCancelable(false);
    	if (!messageDialog.isShowing() && !isFinishing()) {
    		messageDialog.show();
    	}
	}
	
	/**
	 * Moves the current user to the front of userInfos with an empty password and remember set to
	 * true. Only the first entry with a matching name is removed. Example: [a, b, c] with current
	 * user b gives [b, a, c]; an unknown user d gives [d, a, b, c].
	 */
	private void saveCurrentUser(){
		UserInfo userConfig = null;
		String curr_name = UserInfoBean.getInstance().getUserID().trim();
		Log.i(LOG_TAG, "用户名--->" + curr_name);
		int position = -1;
		for (int i=0; i<userInfos.size(); i++){
			userConfig = userInfos.get(i);
			if (userConfig.getName().equals(curr_name)){
				position = i;
				break;
			}
		}
		if (position >= 0){
			Log.i(LOG_TAG, "移除" + position);
			userInfos.remove(position);
		}
		UserInfo tempUserInfo = new UserInfo();
		tempUserInfo.setName(curr_name);
		tempUserInfo.setPwd("");
		tempUserInfo.setRemember(true);
		userInfos.add(0, tempUserInfo);
	}
	
	/**
	 * 保存登录过的用户
	 */
	final void saveUserList(){
		// Runs first so the current user is written as the first entry.
		saveCurrentUser();
        SharedPreferences userPrefs = getSharedPreferences(USER_PASS_PREF_KEY, 0);
        // Each user becomes name/password/true-or-false, and entries are joined with commas. For
        // example, after saveCurrentUser with users b and a this gives "b//true,a//false" when a
        // is not remembered.
        String info = "";
        //xyz/987/true,abc/0/true
        for (UserInfo ui : userInfos){
        	String userName = ui.getName();
        	String userPass = ui.getPwd();
        	String addInfo = userName + "/" + userPass;
        	Log.i(LOG_TAG, "VINE--保存时看是否要记住密码--" + ui.isRemember());
    		if (ui.isRemember()){
    			addInfo = addInfo + "/" + "true";
    		} else {
    			addInfo = addInfo + "/" + "false";
    		}
        	// Compares references. It matches on the first pass because info still holds the same
        	// "" literal; after any concatenation it holds a new string, so a comma is added.
        	if (info == ""){
        		info = addInfo;
        	} else {
        		info = info + "," + addInfo;
        	}
        }
        Log.i(LOG_TAG, "VINE-" + userInfos.size());
        try {
			info = CryptoUtil.encrypt(PASS, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(USER_PASS_PREF_KEY, info);
        // commit writes synchronously on the calling thread.
        editor.commit();
	}
	
	/**
	 * Returns a fresh list parsed from the stored string after decrypting it. A string with commas
	 * becomes one entry per comma part, a string with only slashes becomes a single entry, and
	 * anything else gives an empty list. Each entry is split on "/" and fields 0 to 2 are read, so
	 * every entry must have three parts. "b//true" splits into ["b", "", "true"].
	 */
	final List<UserInfo> loadUserList(){
		String key = USER_PASS_PREF_KEY;
        SharedPreferences prefs = getSharedPreferences(key, 0);
        String info = prefs.getString(key, "");
        if (!"".equals(info)){
        	try {
				info = CryptoUtil.decrypt(PASS, info);
				Log.i(LOG_TAG, "VINE-user list loaded");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        if (info != "" && info != null){
        	userNames = new ArrayList<String>();
	        if (info.contains(",")){
	        	String[] arrays = info.split(",");
	        	for (String userInfo : arrays){
	        		UserInfo _ui = new UserInfo();
	        		String[] userInfoArrays = userInfo.split("/");
	        		_ui.name = userInfoArrays[0];
	        		_ui.pwd = userInfoArrays[1];
	        		Log.i(LOG_TAG, "VINE-是否记住密码--"+Boolean.parseBoolean(userInfoArrays[2]));
	        		// parseBoolean yields true only for "true", ignoring case; any other text
	        		// gives false.
	        		_ui.isRemember = Boolean.parseBoolean(userInfoArrays[2]);
	    			userNames.add(userInfoArrays[0]);
	        		userInfoList.add(_ui);
	        	}
	        } else if (info.contains("/")){
	        	UserInfo _ui = new UserInfo();
	        	String[] userInfoArrays = info.split("/");
        		_ui.name = userInfoArrays[0];
        		_ui.pwd = userInfoArrays[1];
        		_ui.isRemember = Boolean.parseBoolean(userInfoArrays[2]);
    			userNames.add(userInfoArrays[0]);
        		userInfoList.add(_ui);
	        }
        }
        return userInfoList;
	}
	
	/**
	 * Merges the result keys into the launching intent's extras and returns them with code -1,
	 * whichever path the screen used.
	 */
	@Override
	public void onBackPressed() {
		Bundle bund = new Bundle();
		bund.putString("about","about");
		bund.putSerializable("userInfoBean", UserInfoBean.getInstance());
		bund.putString("serverIp", AppConfig.serverIp);
		setResult(RESULT_OK_CODE, getIntent().putExtras(bund));
		finish();
	}
}
