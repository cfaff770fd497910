/*
 * Shows a device's details and lets the user edit its name or remark on a second page. onCreate
 * reads the device fields from the intent extras and puts an about page and an edit page into one
 * ViewFlipper. Listeners bound on the about page lead to the edit page. editMode records the page:
 * 1 is the about page, 2 is name editing, and any other value is remark editing. showEditView and
 * showAboutView flip between the pages and rebind them. The submit tasks and handler are built
 * with this activity. onBackPressed either returns the current name and remark to the caller or
 * flips back to the about page.
 */
package com.solrinor.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solrinor.activity.base.BaseActivity;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.network.crypto.RequestSigner;
import com.solrinor.util.AppConfig;
import com.umeng.message.PushAgent;

public class EditDevInfoActivity extends BaseActivity implements View.OnClickListener{

	static final String LOG_TAG = EditDevInfoActivity.class.getSimpleName();

	private View aboutView;
	private View editView;

	private ViewFlipper viewFlipper;

	private TextView devNameText;
	private TextView remarkText;

	private ImageView nameMoreImage;
	private ImageView remarkMoreImage;
	
	private TextView sidText;
	private TextView ipText;

	private View devNameRow;
	private View remarkRow;
	private View macRow;
	
	//设备的信息
	private String lockPassword ;
	private String deviceFlag ;
	private String version ;
	private String innerIp ;
	
	private String lockState ;
	private final int STATE_INVALID = -2;
	private final int STATE_UNSET = -1;
	private final int STATE_OFF = 0;
	private final int STATE_ON = 1;
	private final int STATE_BUSY = 2;
	private final int STATE_LOCKED = 3;
	
	int itemIndex;
	
	Context context;
	
	private View backView;
	
	private Button nextButton;
	
	private TextView titleText;
	
	EditText devNameEdit;
	
	/**
	 * 1 means the about page is showing, 2 means the edit page edits the name, and any other value
	 * means it edits the remark. showAboutView resets it to 1.
	 */
	int editMode = 1;
	
	LoadingDialog loadingDialog;
	
	String macAddress, spareText, devName, deviceSid;
	
	String spareTextTwo, remark;
	
	int spareIndex = 0;
	
	/**
	 * Default used when the extras have no "init" entry. The value "0" hides the arrow icons on
	 * the about page.
	 */
	String initFlag = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dev_info);
		context = this;

		Bundle bund = getIntent().getExtras();
		if (bund != null){
			deviceSid = bund.getString("sid");
			devName = bund.getString("name");
			remark = bund.getString("remark");
			deviceFlag = bund.getString("flag");
			lockState = bund.getString("lock");
			lockPassword = bund.getString("lockPsd");
			version = bund.getString("ver");
			innerIp = bund.getString("innerIP");
			macAddress = bund.getString("mac");
			lockState = bund.getString("lock");
			lockPassword = bund.getString("lockPsd");
			// Passing initFlag as the default keeps "1" when the key is missing.
			initFlag = bund.getString("init", initFlag);
			itemIndex = bund.getInt("itemIndex");
		}

		// Both pages are inflated detached (attachToRoot false) so they can be added to the
		// flipper.
		aboutView = this.getLayoutInflater().inflate(R.layout.activity_about_device, null,false);
		editView = this.getLayoutInflater().inflate(R.layout.activity_edit_dev_info, null,false);
        viewFlipper = new ViewFlipper(context);
    	viewFlipper.addView(aboutView);
    	viewFlipper.addView(editView);
        // Replaces the layout set earlier in this method; from here on the flipper is the
        // activity's content.
        setContentView(viewFlipper);

		View aboutTitle = aboutView.findViewById(R.id.title);
		View editTitle = editView.findViewById(R.id.title);
		// New LayoutParams copied from the title's own, so only the top margin changes.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(aboutTitle.getLayoutParams());
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(editTitle.getLayoutParams());
		// On API 19 and later the title is pushed down by the status bar height, so it sits below
		// the bar. Below API 19 the margin is zero.
		if (Build.VERSION.SDK_INT < 19) {
			lp1.setMargins(0, 0, 0, 0);
			lp2.setMargins(0, 0, 0, 0);
		} else {
			int statusBarHeight = getStatusBarHeight();
			lp1.setMargins(0, statusBarHeight, 0, 0);
			lp2.setMargins(0, statusBarHeight, 0, 0);
		}
		aboutTitle.setLayoutParams(lp1);
		editTitle.setLayoutParams(lp2);
		
		bindAboutView();
		
		StatusBarHelper2.setStatusBarTintEnabled(true);
		StatusBarHelper2.setStatusBarTintResource(R.color.navigation);
		PushAgent.getInstance(context).onAppStart();
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension; returns 0 when the resource is absent.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
    private void bindAboutView(){
    	titleText = (TextView) aboutView.findViewById(R.id.Titletext);
		backView = aboutView.findViewById(R.id.back);
    	titleText.setText(R.string.dev_about_title);
    	// The about page gets its own back listener. bindEditView later repoints titleText and
    	// backView to the edit page's views, and showAboutView calls this again to restore them.
    	backView.setOnClickListener(new AboutBackClickListener(this));
    	
    	devNameText = (TextView) aboutView.findViewById(R.id.tvDevName);
    	remarkText = (TextView) aboutView.findViewById(R.id.tvRemark);

		sidText = (TextView) aboutView.findViewById(R.id.tvSid);
		ipText = (TextView) aboutView.findViewById(R.id.tvIP);
		copyMacButton = (Button) aboutView.findViewById(R.id.copyMac_button);

    	nameMoreImage = (ImageView) aboutView.findViewById(R.id.nameMoreImg);
    	remarkMoreImage = (ImageView) aboutView.findViewById(R.id.remarkMoreImg);

    	devNameRow = aboutView.findViewById(R.id.devName);
    	remarkRow = aboutView.findViewById(R.id.remark);
    	macRow=aboutView.findViewById(R.id.macLL);

    	devNameText.setText(devName);
    	remarkText.setText(remark);
    	
    	// Only the exact string "0" hides the arrows; any other value, including the default "1",
    	// leaves them visible.
    	if (initFlag.equals("0")){
    		nameMoreImage.setVisibility(View.GONE);
        	remarkMoreImage.setVisibility(View.GONE);
    	}
    	
    	ipText.setText(innerIp);
    	sidText.setText(macAddress);

    	copyMacButton.setOnClickListener(new CopyMacClickListener(this));
    	macRow.setOnClickListener(new MacClickListener(this));
    	devNameRow.setOnClickListener(new DevNameClickListener(this));
    	remarkRow.setOnClickListener(new RemarkClickListener(this));

    }
	
	private Button copyMacButton;
	
    /**
     * Rebinds titleText, backView and nextButton to the edit page and fills the field for the
     * current editMode. Name editing (mode 2) pre-fills devName and limits input to 30 characters.
     * Any other mode pre-fills the remark.
     */
    private void bindEditView(){
    	titleText = (TextView) editView.findViewById(R.id.about_device_edit_title);
		backView = editView.findViewById(R.id.back);
		nextButton = (Button) editView.findViewById(R.id.about_device_edit_next);
		
		if (Build.VERSION.SDK_INT < 19) {
			View title = editView.findViewById(R.id.title);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(title.getLayoutParams());
			lp2.setMargins(0, 0, 0, 0);
			title.setLayoutParams(lp2);
		}
		
		nextButton.setText(R.string.normal_finish);
		backView.setOnClickListener(new EditBackClickListener(this));
		nextButton.setOnClickListener(new EditFinishClickListener(this));
		
		// Called on the activity, so it searches the whole flipper hierarchy, not only editView.
		devNameEdit = (EditText) findViewById(R.id.devName_edit);
    	titleText.setText(R.string.edit_devinfo_title_1);
    	if (editMode == 2){
    		devNameEdit.setText(devName);
    		devNameEdit.setHint(R.string.edit_devinfo_input_new_name);
    		InputFilter[] filters = {
  				  new InputFilter.LengthFilter(30)
    		};
    		devNameEdit.setFilters(filters);
    		titleText.setText(R.string.edit_devinfo_title_1);
    	} else {
    		devNameEdit.setText(remark);
    		devNameEdit.setHint(R.string.edit_devinfo_input_remark);
    		titleText.setText(R.string.edit_devinfo_title_2);
    	}
    	// Puts the cursor after the pre-filled text.
    	devNameEdit.setSelection(devNameEdit.getText().toString().length());
    }

    final void showAboutView(){
    	// getCurrentFocus() can be null when no view has focus. The catch keeps that case from
    	// stopping the flip.
    	try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
    	viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down_out));
    	// The about page was added first, so showPrevious returns to it. showNext in showEditView
    	// goes to the edit page.
    	viewFlipper.showPrevious();
    	editMode = 1;
    	bindAboutView();
    }

    final void showEditView(){
    	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_in));
    	viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_no_out));
    	viewFlipper.showNext();
    	bindEditView();
    }

	@Override
	public void onBackPressed() {
		
		// On the about page the result uses the texts currently shown, so name or remark edits
		// shown there reach the caller.
		if (editMode == 1){
			devName = devNameText.getText().toString();
			remark = remarkText.getText().toString();

			Bundle bund = new Bundle();
			bund.putString("name", devName);
			bund.putString("sid", deviceSid);
			bund.putString("remark", remark);
			Log.i(LOG_TAG, "name->" + devName +",sid->"+deviceSid +",remark->" + remark);
			setResult(RESULT_OK, getIntent().putExtras(bund));
			finish();
		} else {
			showAboutView();
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	Handler handler = new EditDevInfoHandler(this);
	
	final void showLoading(String title){
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		loadingDialog.setStyle(0);
		loadingDialog.setMessage(title);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
	}
	
	Runnable submitNameTask = new SubmitNameTask(this);
	
	Runnable submitRemarkTask = new SubmitRemarkTask(this);
	
	/**
	 * 返回ｗｅｂ地址
	 * @param sid
	 * @param name
	 * @param imageName
	 * @param uid
	 */
	final String buildWebUrl(String sid, String name, String imageName, String uid){
		String url = "";
		String je = "sid="+sid+"&name="+name+"&uid="+uid+"&imgUrl="+AppConfig.imageBaseUrl+imageName+"&type=public";
		RequestSigner requestSigner = new RequestSigner();
		String Je = requestSigner.encrypt(je, "YOUR_WEB_URL_KEY");
		url = "http://wx.service.example/wx/testVideo.do?data="+Je;
		return url;
	}
}
