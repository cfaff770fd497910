/*
 * Runs the sign-in screen. It loads saved accounts into the name and password fields and a
 * drop-down list, and enables the login button only while both fields are non-empty and the
 * privacy box is checked. A login tap, or the delayed auto-login message for a remembered first
 * account, runs getKey on a worker thread, which posts an encrypted RSA public key to the security
 * path. requestSuccess then calls login on an OK answer, and after a successful login it fills the
 * UserInfoBean singleton and preferences, saves the account list and opens HomeActivity. userInfos
 * and usernames hold the saved accounts, and the popup adapter and handler messages read them by
 * index.
 */
package com.solrinor.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.HomeActivity;
import com.solrinor.activity.MainActivity;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.adapter.OptionsAdapter;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.AESEncryptor;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.solrinor.utils.ViewDataUtils;
import com.solrinor.widgets.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements RequestListener so that ServiceApI reports both network steps back through
 * requestSuccess and requestFail.
 */
public class LoginActivity extends BaseActivity implements RequestListener {

	private final String TAG = LoginActivity.class.getSimpleName();
	ClearEditText edUserName, edPassword;
	TextView tvForgotPsd, pp_tv;
	Button btnLogin;
	CheckBox privacy_ck;
	/**
	 * Read from the privacy_policy_login preference in setText with a default of true; while it is
	 * true, the policy page opens for a result each time setText runs.
	 */
	boolean isShowPPL = true;

	/**
	 * Leaves to MainActivity with isStartUp set, then finishes. The back button click and an OK
	 * result from the policy page also use this path.
	 */
	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isStartUp", true);
		readyGo(MainActivity.class, bundle);
		finish();
	}

	@Override
	protected void getBundleExtras(Bundle extras) {
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_login;
	}

	/**
	 * The watchers are attached before initPopuWindow runs, because getUserInfo writes the first
	 * saved account into both fields and those writes must re-run the button rule. The checkbox
	 * starts checked, so at first only the two field lengths decide whether the button is enabled.
	 */
	@Override
	protected void initViewsAndEvents() {
		setTitleString(getString(R.string.login));
		privacy_ck.setChecked(true);
		ConfigInfo.isPublicAccount = false;
		tvForgotPsd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogin.setClickable(false);
		img_more.setOnClickListener(this);
		img_visible.setOnClickListener(this);
		edPassword.setTypeface(Typeface.DEFAULT);
		// Besides the button rule, this watcher refills the password whenever the typed name
		// matches a saved account.
		edUserName.addTextChangedListener(new CustomTextWatcher(edUserName));
		edPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The same three-condition rule appears in the checkbox listener and in
				// CustomTextWatcher, so a change must be made in all three places.
				int userlen = edUserName.getText().toString().trim().length();
				int passwordlen = edPassword.getText().toString().trim().length();
				boolean isChecked = privacy_ck.isChecked();
				if (userlen > 0 && passwordlen > 0 && isChecked) {
					ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, true);
				} else {
					ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, false);
				}
			}
		});
		// Builds the drop-down and, through initDatas, loads saved accounts, which may also
		// schedule the one-time auto-login.
		initPopuWindow();
		edUserName.setHint(R.string.login_input_hit_user);

		privacy_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int userlen = edUserName.getText().toString().trim().length();
				int passwordlen = edPassword.getText().toString().trim().length();
				if (userlen > 0 && passwordlen > 0 && isChecked) {
					ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, true);
				} else {
					ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, false);
				}
			}
		});

		setText();
	}

	private void setText() {
		if ("solrinor".equals(ConfigInfo.CHANNEL_EASYMATE)) {

		} else if ("solrinor".equals(ConfigInfo.CHANNEL_UVRM2M)) {

		}
		isShowPPL = SpUtil.getBooleanShareData("privacy_policy_login", true);
		if (isShowPPL) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "privacy policy");
			bundle.putString("url", getString(R.string.privacy_policy_url));
			bundle.putInt("type", 1);
			// Request code 0; onActivityResult reacts only to RESULT_OK, which sends the user back
			// to MainActivity.
			readyGoForResult(WebViewActivity.class, 0, bundle);
		}
		findViewById(R.id.privacy_ll).setVisibility(View.VISIBLE);

		// The resource text must hold two 《…》 pairs; a missing 《 gives a start index of -1, which
		// setSpan rejects.
		String tx = getString(R.string.privacy_policy);

		String tag1 = "《";
		String tag2 = "》";
		int index1start = tx.indexOf(tag1);
		// Adding 1 makes the end exclusive bound include the closing bracket. For "Read 《A》 and
		// 《B》" the spans are [5,8) and [13,16).
		int index1end = tx.indexOf(tag2) + 1;
		int index2start = tx.indexOf(tag1, index1end);
		int index2end = tx.indexOf(tag2, index2start) + 1;

		final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		spanBuilder.append(tx);
		// The first bracketed title opens the service agreement URL and the second opens the
		// privacy policy URL; both pages get the same title.
		ClickableSpan clickableSpan0 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "privacy policy");
				bundle.putString("url", getString(R.string.service_agreement_url));
				readyGo(WebViewActivity.class, bundle);
			}
		};
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "privacy policy");
				bundle.putString("url", getString(R.string.privacy_policy_url));
				readyGo(WebViewActivity.class, bundle);
			}
		};
		spanBuilder.setSpan(clickableSpan0, index1start, index1end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(clickableSpan1, index2start, index2end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pp_tv.setText(spanBuilder);

		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		spanBuilder.setSpan(colorSpan1, index1start, index1end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanBuilder.setSpan(colorSpan2, index2start, index2end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Without LinkMovementMethod the ClickableSpans would not receive taps. Setting the text
		// again applies the colour spans added after the first setText.
		pp_tv.setMovementMethod(LinkMovementMethod.getInstance());
		pp_tv.setText(spanBuilder);
	}

	@Override
	protected boolean needsBindEventBus() {
		return false;
	}

	@Override
	protected android.view.View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void hasEventComming(EventCenter event) {

	}

	/**
	 * Removing first and then adding re-registers this activity with the manager on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaseAppManager.getInstance().removeActivity(this);
		BaseAppManager.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {

		if (v == imgbtnBack) {
			onBackPressed();
		}

		if (v == tvForgotPsd) {
			// The manager's activity list is cleared before the forgot-password screen opens.
			BaseAppManager.getInstance().clear();
			readyGo(ForgetPassActivity.class);
		}
		if (v == btnLogin) {
			String user = edUserName.getText().toString();
			String psd = edPassword.getText().toString();
			CustomProgress.openprogress(mContext, getString(R.string.login) + "...");
			// getKey does network and crypto work off the UI thread. The progress dialog opened
			// here is closed in requestSuccess or requestFail.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getKey();
				}
			}).start();
		}
		// Toggles the list: if it is hidden, accounts are reloaded and it is shown; otherwise it
		// is dismissed. Outside touches are off only while the toggle runs.
		if (v == img_more) {
			selectPopupWindow.setOutsideTouchable(false);
			if (selectPopupWindow != null && !selectPopupWindow.isShowing()) {
				img_more.setImageResource(R.mipmap.login_more_up);
				popupWindowShowing();
			} else {
				dismiss();
			}
			selectPopupWindow.setOutsideTouchable(true);
		}
		// isVisiblePass starts false, so the first tap shows the password as plain text with the
		// sight icon.
		if (v == img_visible) {
			if (isVisiblePass) {
				edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				img_visible.setImageResource(R.mipmap.icon_invisible);
			} else {
				edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				img_visible.setImageResource(R.mipmap.icon_sight);
			}
			isVisiblePass = !isVisiblePass;
		}
	}

	private void popupWindowShowing() {
		// Reloads userInfos and usernames from preferences, which also rewrites both fields with
		// the first saved account. The list is then anchored under v_line with zero offsets.
		initDatas();
		View parent = (View) findViewById(R.id.v_line);
		selectPopupWindow.showAsDropDown(parent, 0, 0);
	}

	private void dismiss() {
		// The icon is reset even when the popup is not showing.
		img_more.setImageResource(R.mipmap.login_more);
		if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
			selectPopupWindow.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	private ListView listView;
	private View loginwindow;
	private OptionsAdapter optionsAdapter;

	private void initPopuWindow() {
		initDatas();
		loginwindow = getLayoutInflater().inflate(R.layout.login_user_name_options, null);
		listView = (ListView) loginwindow.findViewById(R.id.list);
		// The adapter gets the handler so that list rows can post messages 4 and 5, whose selIndex
		// and delIndex are indexes into usernames.
		optionsAdapter = new OptionsAdapter(this, handler);
		listView.setAdapter(optionsAdapter);
		optionsAdapter.addListBottom(usernames);
		// The last argument makes the popup non-focusable, so the edit fields keep input focus
		// while it is open.
		selectPopupWindow = new PopupWindow(loginwindow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		selectPopupWindow.setOutsideTouchable(true);
	}

	private void initDatas() {
		userInfos = getUserInfo();
	}

	/**
	 * Created during activity construction, so messages run on the UI thread. Codes: 4 picks an
	 * account, 5 deletes one, 1 starts auto-login and -5 exits the process.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch (msg.what) {
			case 4:
				// 选中下拉列表中的账户
				int index = data.getInt("selIndex");
				// Setting the name already fires CustomTextWatcher, which fills the password; the
				// loop below writes the matching password again directly.
				edUserName.setText(usernames.get(index));
				String userName = edUserName.getText().toString().trim();
				for (UserAccountInfoBean userAccountInfoBean : userInfos) {
					if (userAccountInfoBean.getName().equals(userName)) {
						String userpass = userAccountInfoBean.getPwd();
						boolean isRememberPassword = userAccountInfoBean.isRemember();
						edPassword.setText(userpass);
						break;
					}
				}
				dismiss();
				break;

			case 5:
				// 删除下拉列表中的账户
				int delIndex = data.getInt("delIndex");
				// The name is read before the adapter row is removed, because usernames still
				// holds the old order at that point.
				String delUserName = usernames.get(delIndex);
				optionsAdapter.getList().remove(delIndex);
				optionsAdapter.notifyDataSetChanged();
				// isDelete must stay true across both calls. checkUser then removes the named
				// account without adding it back, and saveUserInfo skips its existence check and
				// writes the shortened list.
				isDelete = true;
				checkUser(delUserName, -1);
				saveUserInfo(0);
				isDelete = false;
				// Reloads usernames so that later indexes from the adapter line up; the returned
				// list is discarded and userInfos keeps the shortened list.
				getUserInfo();
				break;

			case 1:
				// 自动登录
				CustomProgress.openprogress(mContext, getString(R.string.login) + "...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						getKey();
					}
				}).start();
				break;

			case -5:
				// 退出应用
				LoginActivity.this.finish();
				BaseApplication.getInstance().exitApp();
				System.exit(0);
			}
		};
	};

	private PopupWindow selectPopupWindow = null;
	ImageView img_more, img_visible;
	/**
	 * 已保存的账户信息
	 */
	private List<UserAccountInfoBean> userInfos = new ArrayList<UserAccountInfoBean>();
	private ArrayList<String> usernames = new ArrayList<String>();
	private boolean isDelete = false;
	/**
	 * Keeps auto-login to one attempt per activity instance, even though getUserInfo runs again on
	 * every popup open and every delete.
	 */
	private boolean isAutoLoginSent = false;
	private boolean isVisiblePass = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity context = (Activity) this.mContext;
		switch (resultCode) {
		case Activity.RESULT_OK: {
			onBackPressed();
			break;
		}
		}
	}

	/**
	 * Reads both fields at send time. The token is a hex HMAC-SHA1 of name plus password, and the
	 * password itself is sent only as its MD5 digest.
	 */
	private void login() {
		String userName = edUserName.getText().toString();
		String password = edPassword.getText().toString();
		String aSalt = "HMAC_SALT_PLACEHOLDER";
		String bComposite = userName + password;
		String token = SHA1Util.hex_hmac_sha1(aSalt, bComposite);

		String version;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		HashMap<String, String> logumap = new HashMap<String, String>();
		logumap.put("uid", userName);
		logumap.put("psd", MD5Util.md5(password));
		logumap.put("isnew", "1");
		logumap.put("pcode", ConfigInfo.pcode);
		logumap.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, logumap, HttpConstants.Paths.login, this);
	}

	/**
	 * 生成本地 RSA 公钥，加密后发送给服务器交换密钥
	 */
	private void getKey() {
		// Falls back to "???" when the package lookup fails, so the derived key and token still
		// compute.
		String version = "???";
		try {
			PackageManager manager;
			PackageInfo info = null;
			manager = mContext.getPackageManager();
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String aSalt = "HMAC_SALT_PLACEHOLDER";
		String bComposite = "androidithink" + version + "2.0";
		String aKey = SHA1Util.hex_hmac_sha1(aSalt, bComposite);
		// Only the first 16 hex characters of the HMAC serve as the AES key for wrapping the
		// public key.
		String aesKey = aKey.substring(0, 16);
		// Must run before pubKey is read below, since it supplies the key pair whose public half
		// is sent.
		ServiceApI.getInstance().initRSA();
		try {
			String expPub = bytesToHexString(ServiceApI.pubKey.getPublicExponent().toByteArray());
			String modPub = bytesToHexString(ServiceApI.pubKey.getModulus().toByteArray());
			// Sent as hex exponent and modulus joined by a colon; exponent 65537 has bytes 01 00
			// 01 and becomes "010001".
			String pk = expPub + ":" + modPub;
			String key_time = System.currentTimeMillis() + "";
			// The exponent, modulus and timestamp are stored together so that later code can read
			// the same key and time.
			SpUtil.putShareData(SpConstants.expLocalPub, expPub);
			SpUtil.putShareData("modLocalPub", modPub);
			SpUtil.putShareData("key_time", key_time);
			Log.i(TAG, "expPubmodPub->" + pk);
			String encrypt = AES.Encrypt(pk, aesKey);

			// The token binds the client version, the tm timestamp, protocol 2.0 and the client
			// name, so the server can check tm against it.
			String token = SHA1Util.hex_hmac_sha1(aSalt, version + key_time + "2.0" + "android");
			String randomNum = RandomNum.genRandomNum(8);
			Map map = new HashMap<String, String>();
			map.put("cl", "android");
			map.put("cv", version);
			map.put("pv", "2.0");
			map.put("pk", encrypt);
			map.put("tm", key_time + "");
			map.put("token", token);
			String s = ServiceApI.mapToString(map);
			// The form string is encoded with an 8-character random value, which is then prefixed
			// in clear so that the receiver can read it.
			s = new Dec_Enc().Encode(s, randomNum);
			String security = HttpConstants.Paths.security;
			s = randomNum + s;
			ServiceApI.getInstance().getKey((Activity) mContext, TAG, security, s, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null or empty input instead of an empty string.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 would give "ffffffff" without it,
			// but 255 gives "ff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero, so 10 becomes "0a" and every byte takes two
			// characters. A positive BigInteger whose top bit is set gets a leading 0x00 byte from
			// toByteArray, so the modulus hex may start with "00".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	@Override
	public void requestSuccess(String TAG, String url, String code, Object values) {
		try {
			if (TAG.equals(HttpConstants.Paths.security)) {
				try {
					if (code.equals("OK")) {
						login();
					} else {
						CustomProgress.closeprogress();
						ToastAlone.showBigToast((Activity) mContext, getString(R.string.net_error));
					}
				} catch (Exception e) {
				}
			} else if (TAG.equals(HttpConstants.Paths.login)) {
				CustomProgress.closeprogress();
				if (code.equals("OK")) {
					// In this callback the url argument holds the response body; it is parsed once
					// into the bean and once for the raw result array.
					SolrinorJsonBean bean = JSON.parseObject(url, SolrinorJsonBean.class);
					JSONObject jsonObject = new JSONObject(url);
					String deviceJsonStr = jsonObject.getString("result");
					String userName = edUserName.getText().toString();
					String md5userpass = MD5Util.md5(edPassword.getText().toString());
					// The String overload parses the result array as the device list, unlike the
					// no-argument initDatas that reloads accounts.
					initDatas(deviceJsonStr);
					String token = bean.getUserBean().getToken();
					UserInfoBean.getInstance().setUserJsonBean(bean.getUserBean());
					UserInfoBean.getInstance().setRelWeixin(bean.getUserBean().getRelWeixin());
					UserInfoBean.getInstance().setMode(bean.getUserBean().getMode());
					UserInfoBean.getInstance().setShowIndex(bean.getShowIndex());
					UserInfoBean.getInstance().setShowGateway(bean.getShowGateway());
					UserInfoBean.getInstance().setMail(bean.getUserBean().getMail());
					UserInfoBean.getInstance().setShowSecureEmail(bean.getUserBean().getShowSecureEmail());
					UserInfoBean.getInstance().setShowDisableUser(bean.getUserBean().getShowDisableUser());

					SpUtil.putShareData("USER_id", userName);
					UserInfoBean.getInstance().setUserPass(md5userpass);
					SpUtil.putShareData("token", token);

					ConfigInfo.isLogin = true;
					// With type 0, checkUser moves this account to the front of the saved list
					// with its typed password and the remember flag set, so the next start can
					// auto-login.
					saveUserInfo(0);
					readyGo(HomeActivity.class);
					BaseAppManager.getInstance().exit();
					ConfigInfo.isLogin = true;
					finish();
				} else if (code.equals("NOUSR")) {
					ToastAlone.showBigToast((Activity) mContext, R.string.login_no_user);
				} else if (code.equals("ERRORPSD")) {
					ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestFail(String TAG, String url, int errorCode, String errorMsg) {
		CustomProgress.closeprogress();
		// Concatenating with "" lets a null message display as the text "null".
		ToastAlone.showBigToast((Activity) mContext, "" + errorMsg);
	}

	/**
	 * 初始化设备数据
	 * 
	 * @param published
	 *            设备json串
	 */
	private void initDatas(String published) {
		List<DeviceInfoBean> deviceIbs = JSON.parseArray(published, DeviceInfoBean.class);
		Collections.sort(deviceIbs, new Comparator<DeviceInfoBean>() {
			@Override
			public int compare(DeviceInfoBean lhs, DeviceInfoBean rhs) {
				Integer lhsStatus = lhs.getStatus();
				Integer rhsStatus = rhs.getStatus();
				return rhsStatus.compareTo(lhsStatus);
			}
		});
		UserInfoBean.getInstance().setDeviceInfoBeanList(deviceIbs);
	}

	/**
	 * 检查当前用户
	 */
	private boolean checkUser(String deleteUser, int type) {
		boolean isExisted = false;
		String userName = edUserName.getText().toString().trim();
		String userPsd = edPassword.getText().toString().trim();
		if (deleteUser != null && isDelete) {
			if (userName.contains(deleteUser)) {
				edUserName.setText("");
				edPassword.setText("");
			}
			userName = deleteUser;
		} else {
			userName = userName;
		}
		int index = -1;
		for (int i = 0; i < userInfos.size(); i++) {
			UserAccountInfoBean bean = userInfos.get(i);
			if (bean.getName().equals(userName)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			userInfos.remove(index);
			isExisted = true;
		}
		if (!isDelete && type == 0) {
			UserAccountInfoBean bean = new UserAccountInfoBean();
			bean.setName(userName);
			bean.setPwd(userPsd);
			bean.setRemember(true);
			userInfos.add(0, bean);
		} else if (type == 1) {
			if (isExisted) {
				UserAccountInfoBean bean = new UserAccountInfoBean();
				bean.setName(userName);
				bean.setPwd("");
				bean.setRemember(true);
				userInfos.add(0, bean);
			}
		}
		return isExisted;
	}

	/**
	 * 保存用户名，密码
	 */
	private void saveUserInfo(int type) {
		if (!isDelete && !checkUser(null, type) && type == 1) {
			return;
		}
		String usn_usp = "";
		for (UserAccountInfoBean bean : userInfos) {
			// Each account is stored as name/password/flag, with accounts joined by commas, for
			// example "alice/pw1/true,bob//true".
			String namePass = bean.getName() + "/" + bean.getPwd();
			namePass = bean.isRemember() ? namePass + "/true" : namePass + "/false";
			usn_usp = usn_usp == "" ? namePass : usn_usp + "," + namePass;
		}
		SpUtil.putShareData("userName_userpass", usn_usp);
		// The separate preferences file is emptied, so its encrypted value is merged by
		// getUserInfo only until the next save.
		SharedPreferences pref = getSharedPreferences("userName_userpass", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName_userpass", "");
		editor.commit();
	}

	/**
	 * 获取用户名，密码
	 * 
	 * @return 用户名，密码集合 List<UserAccountInfoBean>
	 */
	private List<UserAccountInfoBean> getUserInfo() {
		// Merges the plain list from SpUtil with the decrypted value from the separate preferences
		// file. A failed decrypt drops only that second value.
		String usn_usp = SpUtil.getShareData("userName_userpass");
		SharedPreferences pref = getSharedPreferences("userName_userpass", Activity.MODE_PRIVATE);
		String namePassword = pref.getString("userName_userpass", "").trim();
		if (!"".equals(namePassword)) {
			try {
				namePassword = AESEncryptor.decrypt("HMAC_SALT_PLACEHOLDER", namePassword);
			} catch (Exception e) {
				e.printStackTrace();
				namePassword = "";
			}
		}
		if (usn_usp != null && namePassword != null && !namePassword.equals("")) {
			if (!usn_usp.equals(""))
				usn_usp = usn_usp + "," + namePassword;
			else
				usn_usp = namePassword;
		}
		List<UserAccountInfoBean> accountInfos = new ArrayList<UserAccountInfoBean>();
		if (usn_usp != "" && usn_usp != null) {
			usernames = new ArrayList<String>();
			// A string without a comma is treated as one account and is ignored unless it contains
			// a slash. Each entry must split into three parts: name, password and remember flag.
			if (usn_usp.contains(",")) {
				String[] namePass = UserAccountInfoBean.splitAccounts(usn_usp);
				for (String str : namePass) {
					UserAccountInfoBean accountInfo = new UserAccountInfoBean();
					String[] namePswd = UserAccountInfoBean.splitAccount(str);
					accountInfo.name = namePswd[0];
					accountInfo.pwd = namePswd[1];
					accountInfo.isRemember = Boolean.parseBoolean(namePswd[2]);

					// When a name appears more than once, the first entry wins, so the most recent
					// save takes priority over the appended decrypted value.
					if (!usernames.contains(accountInfo.name)) {
						usernames.add(namePswd[0]);
						accountInfos.add(accountInfo);
					}
				}
			} else {
				if (usn_usp.contains("/")) {
					UserAccountInfoBean accountInfo = new UserAccountInfoBean();
					String[] namePswd = UserAccountInfoBean.splitAccount(usn_usp);
					accountInfo.name = namePswd[0];
					accountInfo.pwd = namePswd[1];
					accountInfo.isRemember = Boolean.parseBoolean(namePswd[2]);

					if (!usernames.contains(accountInfo.name)) {
						usernames.add(namePswd[0]);
						accountInfos.add(accountInfo);
					}
				}
			}
			// The first account fills the fields, and if it is remembered an auto-login is
			// scheduled 200 ms later, but only once. The cursor is then placed after the password.
			if (accountInfos.size() != 0) {
				edUserName.setText(accountInfos.get(0).getName());
				edPassword.setText(accountInfos.get(0).getPwd());
				if (accountInfos.get(0).isRemember() && !isAutoLoginSent) {
					isAutoLoginSent = true;
					handler.sendEmptyMessageDelayed(1, 200);
				}
				edPassword.setSelection(accountInfos.get(0).getPwd().length());
			}
		}
		return accountInfos;
	}

	/**
	 * Enables the button the same way as the other listeners. It then looks up the typed name:
	 * each non-matching account before a match clears the password. With accounts [alice, bob],
	 * typing "bob" clears the password and then sets bob's. With no match the password stays
	 * empty, and with no saved accounts it is left alone.
	 */
	private class CustomTextWatcher implements TextWatcher {
		EditText EditId = null;

		public CustomTextWatcher(EditText v) {
			EditId = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int userlen = edUserName.getText().toString().trim().length();
			int passwordlen = edPassword.getText().toString().trim().length();
			boolean isChecked = privacy_ck.isChecked();
			if (userlen > 0 && passwordlen > 0 && isChecked) {
				ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, true);
			} else {
				ViewDataUtils.setButtonClickableStyle(mContext, btnLogin, false);
			}
			String userName = edUserName.getText().toString();
			for (UserAccountInfoBean userAccountInfoBean : userInfos) {
				String name = userAccountInfoBean.getName();
				String pwd = userAccountInfoBean.getPwd();
				if (name.equals(userName)) {
					edPassword.setText(pwd);
					break;
				} else {
					edPassword.setText("");
				}
			}
		}
	}

	/**
	 * The pattern allows zero digits, so an empty string counts as numeric, while "12a" does not.
	 */
	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
