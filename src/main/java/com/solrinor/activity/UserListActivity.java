/*
 * A screen lists the users bound to a device and lets a new user be added by name. onCreate uses
 * the list cached in UserInfoBean when it has entries and then sends message 0 to uiHandler.
 * Otherwise it shows a loading dialog and runs loadUsersTask on a new thread. buildUserList turns
 * the bound users into row labels. The add dialog's OK button stores the typed name in
 * selectedName before starting addUserTask, and a RESULT_OK from a launched screen triggers a
 * reload.
 */
package com.solrinor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.activity.base.StringListAdapter;
import com.solrinor.activity.view.CommonDialog;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = UserListActivity.class.getSimpleName();
	
	Context context;
	//头部
	private TextView titleText;
	private TextView nameText;
	private View backView;
	private Button addButton;
	//列表
	ListView userListView;
	private ArrayList<String> userIds;
	StringListAdapter userListAdapter;
	List<BindUserInfoBean> bindUserList;
	//输入的用户名
	String selectedName;
	String userSid, userSn;
	//添加用户对话框
	private CommonDialog inputDialog;
	private TextView dialogTitleText;
	private EditText nameEdit;
	private Button cancelButton, okButton;
	//加载对话框
	LoadingDialog loadingDialog;
	
	//加载用户数据线程
	Runnable loadUsersTask = new LoadUsersRunnable(this);
	//添加用户线程
	Runnable addUserTask = new AddUserRunnable(this);
	
	/**
	 * loadUsersTask and addUserTask above are each a single Runnable built once with this activity
	 * and reused by every Thread started for them.
	 */
	Handler uiHandler = new UserListHandler(this);
	
	//单例对象
	UserInfoBean userInfo;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.navigation);
		
		this.context = this;
		
		//启动消息推送
		PushAgent.getInstance(context).onAppStart();
		
		titleText = (TextView) findViewById(R.id.Titletext);
		backView = findViewById(R.id.back);
		addButton = (Button) findViewById(R.id.next);
		
		//设置标题
		titleText.setText(R.string.user_list_title);
		//设置按钮属性
		addButton.setText(R.string.normal_add);
		
		//获取传过来的设备名称
		Bundle bundle = this.getIntent().getExtras();
		// The device name from the extras fills the placeholder in the user_list_tip text.
		String name = bundle.getString("name");
				
		nameText = (TextView) findViewById(R.id.tv_name);
		nameText.setText(String.format(getResources().getString(R.string.user_list_tip), name));
		//添加监听器
		backView.setOnClickListener(new UserListBackClickListener(this));
		addButton.setOnClickListener(new AddUserClickListener(this));
					
		bindUserList = UserInfoBean.getInfoBean().getUserInfoBeanList();
		
		// A null or empty cache triggers a background load. Otherwise the cached list is used at
		// once through message 0.
		if(bindUserList == null || bindUserList.size() == 0){
			//show loading
			showLoading("");
			
			//启动线程获取数据
			new Thread(loadUsersTask).start();
		}else{
			uiHandler.sendEmptyMessage(0);
		}
		
		initInputDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	//生成用户列表
	final List<String> buildUserList(){
		// userIds is rebuilt from scratch on each call, keeping only users whose isAdmin is not 1.
		// The add-user label is then appended as the last row, so the result is never empty. For
		// example, three bound users with one admin give two ids plus the add row, three entries
		// in all.
		userIds = new ArrayList<String>();
		if(bindUserList != null){
			for(int i = 0 ; i<bindUserList.size() ; i++){
				String userId = bindUserList.get(i).getUid();
				if(bindUserList.get(i).getIsAdmin() != 1){ //不是拥有者
					userIds.add(userId);
				}
			}
		}
		userIds.add(getString(R.string.user_list_add_user));
		
		// The list view and a new adapter over userIds are stored in fields. The caller gets the
		// labels through the return value.
		userListView = (ListView) findViewById(R.id.userListView);
		userListAdapter = new StringListAdapter(this, userIds);
		
		return userIds;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any RESULT_OK reloads through loadUsersTask without showing a loading dialog. Other
		// result codes leave the list as it is.
		if(resultCode  == RESULT_OK){//重新加载数据
			new Thread(loadUsersTask).start();
		}
	}
	
	//初始化用户名对话框
	private void initInputDialog(){
		inputDialog = new CommonDialog(context, R.style.MyDialog, R.layout.dialog_edittext_button);
		
		Window window = inputDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(-1,-2);
        window.setWindowAnimations(R.style.animation);
		
        initInputDialogViews(window);
	}
	
	private void initInputDialogViews(Window window){
		dialogTitleText = (TextView) window.findViewById(R.id.dialog_title_tv);
		nameEdit = (EditText) window.findViewById(R.id.name_edt);
		cancelButton = (Button) window.findViewById(R.id.cancle_btn);
		okButton = (Button) window.findViewById(R.id.ok_btn);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
	//显示添加用户对话框
	final void showAddUserDialog(){
		if(inputDialog != null){
			inputDialog.show();
			// The text is cleared and the title and hint reset on each open, so an earlier entry
			// does not carry over.
			setEditTextState(nameEdit, "open");
			dialogTitleText.setText(getString(R.string.user_list_add_user));
			nameEdit.setText("");
			// The input is plain text with the URI variation.
			nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			nameEdit.setHint(R.string.user_list_input_name);
		}
	}
	
	//修改EditText的可点击状态
	public void setEditTextState(final EditText edit, final String state){
		// Runs ShowDialogTask once after 300 ms, posted through the activity's handler.
		uiHandler.postDelayed(new ShowDialogTask(this, edit, state), 300);
	}
	
	private void showLoading(String content){
		// Each call replaces the field with a new dialog. Back can cancel it, but touches outside
		// cannot.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setMode(0);
		loadingDialog.setMessage(content);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v == cancelButton){
			if(inputDialog != null){
				inputDialog.dismiss();
				setEditTextState(nameEdit, "colse");
			}
		}
		
		if(v == okButton){
			// The name is kept in a field because addUserTask was built once without any argument
			// for it.
			selectedName = nameEdit.getText().toString().trim();
			nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			nameEdit.setHint(R.string.user_list_input_name);
			
			// An empty entry only shows a toast and returns, leaving the dialog open for another
			// try.
			if(selectedName.equals("")){
				Toast.makeText(context, R.string.user_list_input_name, Toast.LENGTH_SHORT).show();
				return;
			}
			
			//添加用户
			if(inputDialog != null){
				// The dialog closes before the loading dialog appears.
				inputDialog.dismiss();
				setEditTextState(nameEdit, "colse");
			}
			
			// loadingDialog is assigned before the thread starts, so it exists by the time
			// addUserTask runs.
			showLoading("");
			
			//启动线程添加用户
			new Thread(addUserTask).start();
		}
	}
}
