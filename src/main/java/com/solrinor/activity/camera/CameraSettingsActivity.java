/*
 * Shows and edits the settings of one camera, passed in as a DeviceInfoBean. initViewsAndEvents
 * uses the device's and the user's show flags to pick which rows appear, and fills those rows from
 * the bean. onClick opens sub-screens or dialogs, or posts requests. Each switch change and each
 * confirmed dialog posts to a server path through ServiceApI with this activity as the
 * RequestListener, and requestSuccess dispatches on that path: on "OK" it updates the bean, and on
 * failure it turns the switch back. The bean is the shared state: child screens return a
 * replacement that triggers a full rebuild, while onBackPressed or a successful delete hands it
 * back to the caller with its index.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.WebViewActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置界面
 */
public class CameraSettingsActivity extends BaseActivity implements RequestListener {

	RelativeLayout rlCamera;
	/**
	 * Setting rows that initViewsAndEvents shows or hides from show flags. The LED, OSD, sleep
	 * mode, upload and voice rows get no click listener, because their checkboxes drive them;
	 * every other row except rlVoice's group and rlSongList's hiding is wired to onClick.
	 */
	View rlOrientation,	rlAlarm, rlVoice,
				rlUpload,rlLed,rlOsd,rlSleepMode,rlSetVolume,rlDayNight,
				rlVideo, rlLock, rlAccount,
			 	rlChangeWifi,  rlWordMode, rlLamp, rlSongList, phoneCard_rl,
			 	rlTerminal, rlFormatSD, rl_NVR, rl_season, rl_syn_time_out;
	/**
	 * Opens the password dialog that leads to the deleteDev request.
	 */
	Button btn_delete;
	
	TextView tv_name;
	
	ImageView img_camera;
	TextView camera_info;
	ProgressBar progress;
	/**
	 * Summary labels on the right of each row, rewritten by initViewsAndEvents and by
	 * requestSuccess after a setting changes on the camera.
	 */
	TextView tv_sdStatus,tv_alarm, tv_NVR,tv_video, tv_lock, tv_wordMode,  tv_lamp, tv_orientation, tv_FormatSD, tv_account,tv_day_night, tv_season, tv_syn_time_zone;
	/**
	 * Each change posts the matching set request. requestSuccess and requestFail turn the box back
	 * if the camera does not accept it.
	 */
	CheckBox cb_led,cb_osd,cb_sleep_mode, cb_Upload,cb_vocie ;
	
	/**
	 * Short model key chosen by the first matching test in initViewsAndEvents, for example "q1" or
	 * "z1"; passed to InputWifiInfoActivity.
	 */
	private String type;//设备型号
	/**
	 * Working copy of the camera's state: set from the "camera" extra, changed in place on
	 * successful requests, replaced when a child screen returns, and handed back to the caller on
	 * exit.
	 */
	private DeviceInfoBean deviceInfoBean;
	/** The zone sent to the camera; the camera's entry takes it when the camera answers OK. */
	private String timeZoneSent;
	/**
	 * Read once in getBundleExtras from BaseApplication and used by the dialog requests; the
	 * switch methods and the time zone request read their own values from UserInfoBean and the
	 * "token" preference instead.
	 */
	private String uid, sid, umac, devName,mac, token;
	/**
	 * Position handed in by the caller; it is echoed back on exit and passed to the alarm and
	 * volume screens.
	 */
	private int index;
	
	private int res_camera_img_id;// 摄像机图片
	private final String TAG =CameraSettingsActivity.class.getSimpleName();
	/**
	 * Copies of the bean's SD card fields, with status "1" for a card present and "0" for none;
	 * total and available are byte counts in string form.
	 */
	private String sdcardStatus;
	private String sdcardTotal;
	private String sdcardAvailable;
	/**
	 * Parsed byte counts; they stay 0 when the matching string is null.
	 */
	private float sdTotalFloat = 0;
	private float sdAvailabelFloat = 0;
	/**
	 * 1024^3 = 1073741824, which still fits in an int.
	 */
	private final int GB = 1024 * 1024 * 1024;
	private final int MB = 1024 * 1024;
	private final int KB = 1024;// 定义GB的计算常量
	/**
	 * Message 0 re-queries the formatting progress; requestSuccess posts it 10 seconds later while
	 * the camera answers FORMATING.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				checkSDCardFormat();
			}
		}
	};

	@Override
	protected boolean needsBindEventBus() {
		return false;
	}
	@Override
	protected void getBundleExtras(Bundle extras) {
		// The "camera" extra must be present: every later line dereferences the bean. A missing
		// "index" reads as 0.
		deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
		index=extras.getInt("index");
		sid=deviceInfoBean.getSid();
		devName=deviceInfoBean.getName();
		// Account values are taken from the application object once, at creation.
		mac = BaseApplication.getInstance().getMac();
		uid = BaseApplication.getInstance().getUserId_2();
		umac = BaseApplication.getInstance().getUMac();
		token = BaseApplication.getInstance().getToken();
		sdcardStatus=deviceInfoBean.getSdcardStatus();
		sdcardTotal=deviceInfoBean.getSdcardTotal();
		sdcardAvailable=deviceInfoBean.getSdcardAvailable();
	}
	@Override
	protected int getContentViewLayoutID() {
		return R.layout.activity_camera_settings;
	}
	
	@Override
	protected void hasEventComming(EventCenter eventCenter) {
	}
	
	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	
	@Override
	protected void initViewsAndEvents() {
		// Runs on creation and again after a child screen or the time zone request returns, so
		// every view is set from the current bean each time.
		setTitleString(R.string.camera_settings);
		rlCamera.setOnClickListener(this);
		rlOrientation.setOnClickListener(this);
		rlAlarm.setOnClickListener(this);
		rlVideo.setOnClickListener(this);
		rlLock.setOnClickListener(this);
		rlAccount.setOnClickListener(this);
		rlChangeWifi.setOnClickListener(this);
		rlWordMode.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		rl_syn_time_out.setOnClickListener(this);
		rl_NVR.setOnClickListener(this);
		rl_season.setOnClickListener(this);
		rlTerminal.setOnClickListener(this);
		rlLamp.setOnClickListener(this);
		rlFormatSD.setOnClickListener(this);
		rlSongList.setOnClickListener(this);
		phoneCard_rl.setOnClickListener(this);
		rlSetVolume.setOnClickListener(this);
		rlDayNight.setOnClickListener(this);
		tv_name.setText(deviceInfoBean.getName());
		// The first test that matches wins, so the order matters: a type containing both "i1" and
		// "q2" is treated as i1, and only "z" is tested with startsWith. Any unmatched type falls
		// back to i2.
		if(deviceInfoBean.getType().contains("i1")){//判断设备型号，选择图片
			type="i1";
			res_camera_img_id=R.mipmap.c_i1_off;
		}else if (deviceInfoBean.getType().contains("i2")){
			type="i2";
			res_camera_img_id=R.mipmap.c_i2_off;
		}else if (deviceInfoBean.getType().contains("q1")){
			type="q1";
			res_camera_img_id=R.mipmap.c_q1_off;
		}else if (deviceInfoBean.getType().contains("q2")){
			type="q2";
			res_camera_img_id=R.mipmap.c_q2_off;
		}else if (deviceInfoBean.getType().startsWith("z")){
			type="z1";
			res_camera_img_id=R.mipmap.c_z1_off;
		}else if(deviceInfoBean.getType().contains("y1")){
			type="y1";
			res_camera_img_id=R.mipmap.c_y1_off;
		}else if(deviceInfoBean.getType().contains("y2")){
			type="y2";
			res_camera_img_id=R.mipmap.c_y2;
		}else if(deviceInfoBean.getType().contains("c1")){
			type="c1";
			res_camera_img_id=R.mipmap.c_c1;
		}else if(deviceInfoBean.getType().contains("y3")){
			type="y1";
			res_camera_img_id=R.mipmap.c_y3;
		}else if(deviceInfoBean.getType().contains("y4")){
			type="y4";
			res_camera_img_id=R.mipmap.c_y4;
		}else{
			type="i2";
			res_camera_img_id=R.mipmap.c_i2_off;
		}
		// The model image is set but hidden in favour of the info text; the id is then replaced by
		// the generic camera image, which is the one the orientation dialog receives.
		img_camera.setImageResource(res_camera_img_id);
		img_camera.setVisibility(View.GONE);
		camera_info.setVisibility(View.VISIBLE);
		res_camera_img_id=R.mipmap.c_camera;
		// 判断设置项的显示与隐藏
		if (deviceInfoBean.getShowLED() .equals("1")) {
			rlLed.setVisibility(View.VISIBLE);
			if (deviceInfoBean.getLedStatus().equals("1")) {// 显示
				cb_led.setChecked(true);
			} else {
				cb_led.setChecked(false);
			}
		} else {
			rlLed.setVisibility(View.GONE);
		}
		// Unlike the LED and upload rows, these flags are null-checked, so a null flag just hides
		// the row.
		if (deviceInfoBean.getShowOsd() != null && deviceInfoBean.getShowOsd().equals("1")) {
			rlOsd.setVisibility(View.VISIBLE);
			if (deviceInfoBean.getOsdStat().equals("1")) {// 显示
				cb_osd.setChecked(true);
			} else {
				cb_osd.setChecked(false);
			}
		} else {
			rlOsd.setVisibility(View.GONE);
		}
		if (deviceInfoBean.getShowSleepMode() != null && deviceInfoBean.getShowSleepMode().equals("1")) {
			rlSleepMode.setVisibility(View.VISIBLE);
			if (deviceInfoBean.getSleepMode().equals("1")) {// 显示
				cb_sleep_mode.setChecked(true);
			} else {
				cb_sleep_mode.setChecked(false);
			}
		} else {
			rlSleepMode.setVisibility(View.GONE);
		}
		
		//设备内置音量设置
		if (deviceInfoBean.getShowSetVolume() != null && deviceInfoBean.getShowSetVolume().equals("1")) {
			rlSetVolume.setVisibility(View.VISIBLE);
		} else {
			rlSetVolume.setVisibility(View.GONE);
		}
		
		//夜视设置
		if (deviceInfoBean.getShowDayNight() != null && deviceInfoBean.getShowDayNight().equals("1")) {
			rlDayNight.setVisibility(View.VISIBLE);
		} else {
			rlDayNight.setVisibility(View.GONE);
		}
		
		//4G设置
		if (deviceInfoBean.getShowSet4G() != null && deviceInfoBean.getShowSet4G().equals("1")) {
			phoneCard_rl.setVisibility(View.VISIBLE);
		} else {
			phoneCard_rl.setVisibility(View.GONE);
		}
		
		if (deviceInfoBean.getShowDevUpload().equals("1")) {
			rlUpload.setVisibility(View.VISIBLE);
			if (deviceInfoBean.getUploadPicStatus().equals("1")) {// 显示
				cb_Upload.setChecked(true);
			} else {
				cb_Upload.setChecked(false);
			}
		} else {
			rlUpload.setVisibility(View.GONE);
		}
		if (deviceInfoBean.getShowSound().equals("1")) {
			rlVoice.setVisibility(View.VISIBLE);
			if (deviceInfoBean.getSoundLeadStatus().equals("1"))
				cb_vocie.setChecked(true);
			else
				cb_vocie.setChecked(false);
		} else {
			rlVoice.setVisibility(View.GONE);
		}
		
		// Flip state "1" reads as camera facing down, any other value as facing up.
		if (deviceInfoBean.getFlipStat().equals("1")) {// 显示
			tv_orientation.setText(R.string.camera_down);
		} else {
			tv_orientation.setText(R.string.camera_up);
		}
		
		// Season "1" is winter; any other value shows summer.
		if (deviceInfoBean.getSeason().equals("1")) {// 显示
			tv_season.setText(R.string.camera_season_winter);
		} else {
			tv_season.setText(R.string.camera_season_summer);
		}
		
		// The user-level flag overrides the device: "1" shows the alarm row, "0" hides it, "-1"
		// defers to the device's own flag, and any other value leaves the row as the layout set
		// it.
		if (UserInfoBean.getInstance().getUserJsonBean() != null) {
			if (UserInfoBean.getInstance().getUserJsonBean().getShowAlarm() != null) {// 判断是否支持报警设置
				if (UserInfoBean.getInstance().getUserJsonBean().getShowAlarm().equals("1")
						) {// 显示
					rlAlarm.setVisibility(View.VISIBLE);
					initAlarmTime(deviceInfoBean.getAlarmStatus(), deviceInfoBean.getAlarmStartTime(), deviceInfoBean.getAlarmEndTime());
				} else if (UserInfoBean.getInstance().getUserJsonBean().getShowAlarm().equals("0")) {
					rlAlarm.setVisibility(View.GONE);
				} else if (UserInfoBean.getInstance().getUserJsonBean().getShowAlarm().equals("-1")) {
					if (deviceInfoBean.getShowAlarm().equals("1")) {
						rlAlarm.setVisibility(View.VISIBLE);
						initAlarmTime(deviceInfoBean.getAlarmStatus(), deviceInfoBean.getAlarmStartTime(),
								deviceInfoBean.getAlarmEndTime());
					} else {
						rlAlarm.setVisibility(View.GONE);
					}
				}
			}
		}
		// When shown, the lamp summary reuses the same hour formatting as the alarm summary.
		if (deviceInfoBean.getShowLamp().equals("1")) {// 显示灯定时器的设置
			rlLamp.setVisibility(View.VISIBLE);

			initLampTime(deviceInfoBean.getLampStatus(), deviceInfoBean.getLampStartTime(),
					deviceInfoBean.getLampEndTime());
		} else {
			rlLamp.setVisibility(View.GONE);
		}
		
		if (deviceInfoBean.getShowLocalStore().equals("1")) {//显示本地录像
			rlVideo.setVisibility(View.VISIBLE);
			// Store status "0" means recording is off; otherwise definition "1", "2" and "3" pick
			// smooth, SD and HD, and any other value leaves the label unchanged.
			if (deviceInfoBean.getStoreStatus().equals("0")) {//判断本地录像是否打开
				tv_video.setText(R.string.camera_not_open);
			}else{//判断分辨率
				if(deviceInfoBean.getDefinition().equals("1")){
					tv_video.setText(R.string.camera_open_smooth);
				}else if(deviceInfoBean.getDefinition().equals("2")){
					tv_video.setText(R.string.camera_open_sd);
				}else if(deviceInfoBean.getDefinition().equals("3")){
					tv_video.setText(R.string.camera_open_hd);
				}
			}
		}else{
			rlVideo.setVisibility(View.GONE);
		}
		
		// Lock values "1", "0" and "-1" each have a label; any other value keeps the previous
		// text.
		if (deviceInfoBean.getLock().equals("1")) {//锁状态
			tv_lock.setText(R.string.camera_lock_open);
		} else {
			if (deviceInfoBean.getLock().equals("0")) {
				tv_lock.setText(R.string.camera_lock_not_open);
			} else if (deviceInfoBean.getLock().equals("-1")) {
				tv_lock.setText(R.string.camera_none);
			}
		}
		if (deviceInfoBean.getShowOffLineModel().equals("1")) {
			rlWordMode.setVisibility(View.VISIBLE);
			// Offline model status "0" shows Wi-Fi mode; any other value shows the non-Wi-Fi mode.
			if (deviceInfoBean.getOfflineModelStatus().equals("0")) {
				tv_wordMode.setText(R.string.camera_wifi_mode);// 后台服务器模式
			} else {
				tv_wordMode.setText(R.string.camera_not_wifi_mode);// 电子锁模式
			}
		} else {
			rlWordMode.setVisibility(View.GONE);
		}

		// A null time zone or RTSP password shows as an empty label rather than the text "null".
		tv_syn_time_zone.setText(deviceInfoBean.getTimeZone()!=null?deviceInfoBean.getTimeZone():"");
		
		tv_NVR.setText(deviceInfoBean.getRtspPassword()!=null?deviceInfoBean.getRtspPassword():"");
		
		// 灯开关，osd,setUploadStatus, 销鸣开关
		cb_led.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setLedStatus(isChecked);
			}
		});
		cb_osd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setOsd(isChecked);
			}
		});
		cb_sleep_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSleepMode(isChecked);
			}
		});
		cb_Upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setUploadStatus(isChecked);
			}
		});
		cb_vocie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setVoiceStatus(isChecked);
			}
		});
		
		
		// Only the visibility of the orientation and NVR rows depends on these flags; their click
		// handling is the same either way.
		if (deviceInfoBean.getShowFlipStat().equals("1")) { // 视频方向调整
			rlOrientation.setVisibility(View.VISIBLE);
		} else {
			rlOrientation.setVisibility(View.GONE);
		}
		
		if (deviceInfoBean.getShowRtspPassword().equals("1")) { // NVR RTSP开关
			rl_NVR.setVisibility(View.VISIBLE);
		} else {
			rl_NVR.setVisibility(View.GONE);
		}
		
		//时区支持控制
		if (UserInfoBean.getInstance().getUserJsonBean() == null) {
			// the row keeps its layout's visibility, as the alarm row above does
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetTime().equals("1")) {
			rl_syn_time_out.setVisibility(View.VISIBLE);
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetTime().equals("0")) {
			rl_syn_time_out.setVisibility(View.GONE);
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetTime().equals("-1")) {
			if (deviceInfoBean.getShowSetTime().equals("1")) // 显示
				rl_syn_time_out.setVisibility(View.VISIBLE);
			else {
				rl_syn_time_out.setVisibility(View.GONE);
			}
		}
		
		// 更改wifi
		if (deviceInfoBean.getShowChangeWifi().equals("1")) {
			rlChangeWifi.setVisibility(View.VISIBLE);
		} else {
			rlChangeWifi.setVisibility(View.GONE);
		}
		
		//季节设置支持控制
		if (UserInfoBean.getInstance().getUserJsonBean() == null) {
			// as for the time zone row
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetSeason().equals("1")) {
			rl_season.setVisibility(View.VISIBLE);
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetSeason().equals("0")) {
			rl_season.setVisibility(View.GONE);
		} else if (UserInfoBean.getInstance().getUserJsonBean().getShowSetSeason().equals("-1")) {
			if (deviceInfoBean.getShowSetSeason().equals("1")) // 显示
				rl_season.setVisibility(View.VISIBLE);
			else {
				rl_season.setVisibility(View.GONE);
			}
		}
		
		//终端列表
		if (deviceInfoBean.getShowTerminal().equals("1")) {
			rlTerminal.setVisibility(View.VISIBLE);
		} else {
			rlTerminal.setVisibility(View.GONE);
		}
		
		//歌曲列表
		if (deviceInfoBean.getShowSongList().equals("1")) {
			rlSongList.setVisibility(View.VISIBLE);
		} else {
			rlSongList.setVisibility(View.GONE);
		}
		// 隐藏歌曲列表
		rlSongList.setVisibility(View.GONE);

		// 未初始化的要隐藏的选项
		if (deviceInfoBean.getInit() == 0) {
			rlOrientation.setVisibility(View.GONE);
			rlLock.setVisibility(View.GONE);
			rlAccount.setVisibility(View.GONE);
			rlAlarm.setVisibility(View.GONE);
			rlFormatSD.setVisibility(View.GONE);
			rl_syn_time_out.setVisibility(View.GONE);
			rl_season.setVisibility(View.GONE);
			findViewById(R.id.rlSDCard).setVisibility(View.GONE);
		}
		// Runs last, so its own choice for the format row is the one that stands.
		updateSdStatus();
	}
	/**
	 * Status "1" shows usage from the parsed byte counts; "0" shows the no-card text; null or any
	 * other value shows unknown. In the last two cases the progress bar and the format row are
	 * hidden.
	 */
	private void updateSdStatus() {
	       if (sdcardStatus != null && sdcardStatus.equals("1")) {
	            if (sdcardTotal != null) {
	                sdTotalFloat = Float.parseFloat(sdcardTotal);
	            }
	            if (sdcardAvailable != null) {
	                sdAvailabelFloat = Float.parseFloat(sdcardAvailable);
	            }
	            Log.i(TAG, "sdTotalFloat->" + sdTotalFloat);
	            String sdAvailabelConver = ByteConversionGB(sdAvailabelFloat);
	            String sdTotalConver = ByteConversionGB(sdTotalFloat);
	            // Used share of the card, truncated to an int. Example: total 16106127360 and
	            // available 4026531840 give 100 × 12079595520 / 16106127360 = 75.
	            int percent = (int)(100 * ((sdTotalFloat - sdAvailabelFloat) / sdTotalFloat));
	            progress.setVisibility(View.VISIBLE);
	            progress.setProgress(percent);
	            tv_sdStatus.setText(getString(R.string.dev_info_sd_status_size, sdAvailabelConver, sdTotalConver));
	            // The format row appears only when the device allows it. It immediately asks for
	            // formatting progress, so a format already running shows its state.
	            if(deviceInfoBean.getShowSetSDCardFormat().equals("1")){
	            	rlFormatSD.setVisibility(View.VISIBLE);
	            	checkSDCardFormat();
	            }else{
	            	rlFormatSD.setVisibility(View.GONE);
	            }
	        } else if (sdcardStatus != null && sdcardStatus.equals("0")) {
	            tv_sdStatus.setText(R.string.dev_info_sd_status_empty);
	            progress.setVisibility(View.GONE);
	            rlFormatSD.setVisibility(View.GONE);
	        } else {
	            tv_sdStatus.setText(R.string.dev_info_sd_status_unknow);
	            progress.setVisibility(View.GONE);
	            rlFormatSD.setVisibility(View.GONE);
	        }
	}

	/**
	 * Bytes to gigabytes, rounded to two decimals. Example: 8000000000 / 1073741824 ≈ 7.4506, ×100
	 * rounds to 745, giving "7.45GB"; an exact 15 GB gives "15.0GB".
	 */
	private String ByteConversionGB(float sdByte) {
		float sdFloat = sdByte / (float)GB;

		return (Math.round(sdFloat * 100) / 100.0) + "GB";
	}
	/**
	 * 查询SD卡格式化
	 */
	private void checkSDCardFormat(){
		String exp =  SpUtil.getShareData(SpConstants.expLocalPub);
		String mod =  SpUtil.getShareData("modLocalPub");
		Map<String, String> params = new HashMap<>();
		params.put("sid", sid);
		params.put("uid", uid);
		params.put("mac", mac);
		params.put("mod", mod);
		params.put("exp", exp);
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.checkSDCardFormat, this);
	}
	/**
	 * Sends the LED state as "on" or "off" and opens a progress dialog that requestSuccess or
	 * requestFail closes. The bean is only updated once the answer is "OK", using whatever the box
	 * shows at that moment.
	 */
	private void setLedStatus(boolean isOn) {
		String umac = UserInfoBean.getInstance().getUMac();
		String token = SpUtil.getShareData("token");

		String mac = UserInfoBean.getInstance().getMacAddress();
		String uid = UserInfoBean.getInstance().getUserID();

		String sid = deviceInfoBean.getSid();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("umac", umac);
		params.put("sid", sid);
		if (isOn) {
			params.put("status", "on");
			CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.camera_led) + "…");
		} else {
			params.put("status", "off");
			CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.camera_led) + "…");
		}
		params.put("token", token);
		// The reply comes back to requestSuccess under the setLed path, the key that picks the
		// branch there.
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setLed, this);
	}

	/**
	 * Same flow as setLedStatus, with the product code added as "pcode".
	 */
	private void setOsd(boolean isOn) {
		String umac = UserInfoBean.getInstance().getUMac();
		String token = SpUtil.getShareData("token");

		String mac = UserInfoBean.getInstance().getMacAddress();
		String uid = UserInfoBean.getInstance().getUserID();

		String sid = deviceInfoBean.getSid();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("umac", umac);
		params.put("sid", sid);
		params.put("pcode", ConfigInfo.pcode);
		if (isOn) {
			params.put("status", "on");
			CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.osd) + "…");
		} else {
			params.put("status", "off");
			CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.osd) + "…");
		}
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setOsd, this);
	}
	/**
	 * Same flow as setOsd, including "pcode", for the sleep mode switch.
	 */
	private void setSleepMode(boolean isOn) {
		String umac = UserInfoBean.getInstance().getUMac();
		String token = SpUtil.getShareData("token");

		String mac = UserInfoBean.getInstance().getMacAddress();
		String uid = UserInfoBean.getInstance().getUserID();

		String sid = deviceInfoBean.getSid();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("umac", umac);
		params.put("sid", sid);
		params.put("pcode", ConfigInfo.pcode);
		if (isOn) {
			params.put("status", "on");
			CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.sleep_mode) + "…");
		} else {
			params.put("status", "off");
			CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.sleep_mode) + "…");
		}
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setSleepMode, this);
	}
	/**
	 * Same flow as setLedStatus; its progress text names only on or off, not the feature.
	 */
	private void setUploadStatus(boolean isOn) {
		String umac = UserInfoBean.getInstance().getUMac();
		String token = SpUtil.getShareData("token");

		String mac = UserInfoBean.getInstance().getMacAddress();
		String uid = UserInfoBean.getInstance().getUserID();

		String sid = deviceInfoBean.getSid();

		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("umac", umac);
		params.put("sid", sid);
		if (isOn) {
			params.put("status", "on");
			CustomProgress.openprogress(mContext, getString(R.string.on) + "…");
		} else {
			params.put("status", "off");
			CustomProgress.openprogress(mContext, getString(R.string.off) + "…");
		}
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setDevUpload, this);
	}

	/**
	 * Same flow as setLedStatus, for the voice switch; the result sets the bean's sound lead
	 * status.
	 */
	private void setVoiceStatus(boolean isOn) {
		String umac = UserInfoBean.getInstance().getUMac();
		String token = SpUtil.getShareData("token");
		
		String mac = UserInfoBean.getInstance().getMacAddress();
		String uid = UserInfoBean.getInstance().getUserID();
		
		String sid  = deviceInfoBean.getSid();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", mac);
		params.put("uid", uid);
		params.put("umac", umac);
		params.put("sid", sid);
		if (isOn) {
			params.put("status", "on");
			CustomProgress.openprogress(mContext,getString(R.string.on)+" "+ getString(R.string.camera_voice)+"…");
		} else {
			params.put("status", "off");
			CustomProgress.openprogress(mContext,getString(R.string.off)+" "+ getString(R.string.camera_voice)+"…");
		}
		params.put("token", token);
		ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setVoice, this);
	}

	/**
	 * Turns stored hours into the lamp summary. Example: status "1", start "8", end "20" gives
	 * "08:00~20:00". If start is not a number, parsing stops there and both hours stay 0.
	 */
	private  void initLampTime(String status, String start, String end) {
		int start_hour = 0;
		int end_hour = 0;
		
		try {

			if (start != null) {
				if (!start.equals(""))
					start_hour = Integer.parseInt(start);
			}
			if (end != null) {
				if (!end.equals("")) {
					end_hour = Integer.parseInt(end);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pads a single-digit hour to two digits, so 5 becomes "05" and 12 stays "12".
		String start_ = (start_hour >= 10) ? start_hour + "" : "0" + start_hour + "";
		String end_ = (end_hour >= 10) ? end_hour + "" : "0" + end_hour + "";

		// A null or empty status leaves the label as it was; "0" shows not open.
		if (status != null && !status.equals("")) {
			if (status.equals("0")) {
				tv_lamp.setText(R.string.camera_not_open);
			} else {
				// This compares the raw strings, not the parsed hours. Both null also count as
				// equal, which shows the all-day text.
				if (TextUtils.equals(start, end)) {
					tv_lamp.setText(R.string.alarm_all_day);
				} else {
					tv_lamp.setText(start_ + ":00~" + end_ + ":00");
				}
			}
		}

	}
	
	/**
	 * Same hour parsing and formatting as initLampTime, written to the alarm label. Example: "22"
	 * and "6" give "22:00~06:00".
	 */
	private void initAlarmTime(String status, String start, String end) {
		int start_hour = 0;
		int end_hour = 0;

		try {

			if (start != null) {
				if (!start.equals(""))
					start_hour = Integer.parseInt(start);
			}
			if (end != null) {
				if (!end.equals("")) {
					end_hour = Integer.parseInt(end);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String start_ = (start_hour >= 10) ? start_hour + "" : "0" + start_hour + "";
		String end_ = (end_hour >= 10) ? end_hour + "" : "0" + end_hour + "";

		if (status != null && !status.equals("")) {
			if (status.equals("0")) {
				tv_alarm.setText(R.string.camera_not_open);
			} else {
				if (TextUtils.equals(start, end)) {
					tv_alarm.setText(R.string.alarm_all_day);
				} else {
					tv_alarm.setText(start_ + ":00~" + end_ + ":00");
				}
			}
		}
	}

	/**
	 * Separate if blocks rather than else-if; since each view is a different object, a click
	 * matches at most one of them.
	 */
	@Override
	public void onClick(View v) {
		if (v == imgbtnBack) {
			onBackPressed();
		}
		// Child screens started with request code 0 send back an updated "camera" bean, which
		// onActivityResult loads before rebuilding the screen.
		if (v == rlCamera) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(CameraInfoActivity.class, 0, bundle);
		}
		if (v == rlOrientation) {
			// The dialog starts from the current flip state. Confirming posts the chosen state,
			// and the setFlip reply toggles the bean.
			MyDialog.dialogFlipstat(mContext, deviceInfoBean.getFlipStat(), res_camera_img_id,getString(R.string.ok),new MyDialog.DialogFlipstatListener() {
						@Override
						public void rightOnclick(int stat) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("mac", mac);
							params.put("sid", sid);
							params.put("uid", uid);
							params.put("status", stat+"");
							params.put("umac", umac);
							params.put("token", token);
							CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
							ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setFlip, CameraSettingsActivity.this);
						}
						@Override
						public void dismiss() {
							
						}
					});
		}
		// The alarm and volume screens also receive the index, unlike the other child screens.
		if (v == rlAlarm) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			bundle.putInt("index", index);
			readyGoForResult(AlarmSetActivity.class, 0, bundle);
		}
		if(v == rlSetVolume){
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			bundle.putInt("index", index);
			readyGoForResult(VolumeSetActivity.class, 0, bundle);
		}
		
		if (v == rlLamp) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(LampActivity.class, 0, bundle);
		}
		if (v == rlVideo) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(VideoSetActivity.class, 0, bundle);
		}
		if (v == rlLock) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(LockSetupActivity.class, 0, bundle);
		}
		if(v == rlAccount){
			
			// Before the bound users are listed, the typed login password must match the stored
			// MD5 hash under "user_pass"; on a mismatch, an error toast appears and the dialog
			// stays open.
			MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint), "", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
				@Override
				public void rightOnclick(EditText editText,Dialog dialog) {
					String uPass = SpUtil.getShareData("user_pass");
					String input_pass = editText.getText().toString().trim();
					if (uPass.equals(MD5Util.md5(input_pass))){
						dialog.dismiss();
						Map<String, String> params = new HashMap<>();
						params.put("sid", sid);
						params.put("uid", uid);
						params.put("mac", mac);
						// Asks for the first page of up to 50 bound users; requestSuccess opens
						// UserAccountActivity with the parsed reply.
						params.put("page", "1");
						params.put("size", "50");
						params.put("token", token);
						CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
						ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.bindUserList, CameraSettingsActivity.this);	
					}else {
						ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
					}
				}
				
				@Override
				public void leftOnclick() {
					
				}
				
				@Override
				public void dismiss() {
					
				}
			});
		
		}
		// The Wi-Fi setup screen receives only the model key from initViewsAndEvents, not the
		// bean.
		if (v == rlChangeWifi) {
			BaseAppManager.getInstance().clear();
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			readyGo(InputWifiInfoActivity.class, bundle);
		}
		if (v == rlWordMode) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(WorkModeActivity.class, 0, bundle);
		}
		if (v == btn_delete) {

			// Deleting needs the login password. The hash, not the typed text, is sent as "psd".
			MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint), "", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
				@Override
				public void rightOnclick(EditText editText,Dialog dialog) {
					String uPass = SpUtil.getShareData("user_pass");
					String input_pass = editText.getText().toString().trim();
					input_pass = MD5Util.md5(input_pass);
					if (uPass.equals(input_pass)){
						dialog.dismiss();
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", uid);
						params.put("sid", sid);
						params.put("psd", input_pass);
						params.put("token", token);
						CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
						ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.deleteDev, CameraSettingsActivity.this);
						
					}else {
						ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
					}
				}
				
				@Override
				public void leftOnclick() {
					
				}
				
				@Override
				public void dismiss() {
					
				}
			});

		}
		if (v == rl_syn_time_out) {
			// No bundle is sent. Request code 10000 makes onActivityResult post the chosen zone
			// instead of reloading the bean.
			readyGoForResult(TimeZoneActivity.class, 10000);
		}
		if (v == rl_season) {
			// Uses the flip-style dialog for the season; the setSeason reply toggles the bean's
			// season.
			MyDialog.dialogSeason(mContext, deviceInfoBean.getSeason(),getString(R.string.ok),new MyDialog.DialogFlipstatListener() {
						@Override
						public void rightOnclick(int stat) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("mac", mac);
							params.put("sid", sid);
							params.put("uid", uid);
							params.put("season", stat+"");
							params.put("umac", umac);
							params.put("token", token);
							CustomProgress.openprogress(mContext,getString(R.string.normal_wait));
							ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setSeason, CameraSettingsActivity.this);
						}
						@Override
						public void dismiss() {
							
						}
					});
		}
		if (v == rl_NVR) {
			// After the password check, the NVR password screen gets the bean and the hashed login
			// password as "pass".
			MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint), "", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
				@Override
				public void rightOnclick(EditText editText,Dialog dialog) {
					String uPass = SpUtil.getShareData("user_pass");
					String input_pass = editText.getText().toString().trim();
					input_pass = MD5Util.md5(input_pass);
					if (uPass.equals(input_pass)){
						Bundle bundle = new Bundle();
						bundle.putSerializable("camera", deviceInfoBean);
						bundle.putSerializable("pass", input_pass);
						readyGoForResult(NVRPassWordActivity.class, 0, bundle);
						
					}else {
						ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
					}
				}
				
				@Override
				public void leftOnclick() {
					
				}
				
				@Override
				public void dismiss() {
					
				}
			});

		}

		if (v == rlTerminal) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(TerminalListActivity.class, 0, bundle);
		}
		
		if (v == rlFormatSD) {
			// Formatting takes two steps: password check, then a confirmation dialog. The outer
			// dialog is dismissed only when the user confirms.
			MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid), getString(R.string.login_pass_hint), "", InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
				@Override
				public void rightOnclick(EditText editText,Dialog dialog) {
					String uPass = SpUtil.getShareData("user_pass");
					String input_pass = editText.getText().toString().trim();
					input_pass = MD5Util.md5(input_pass);
					if (uPass.equals(input_pass)){
						// Copied into a final local so the confirmation callback can send it as
						// "psd".
						final String md5Pass = input_pass;
								MyDialog.dialog2Btn(mContext, getString(R.string.camera_format_tip), getString(R.string.cancel), getString(R.string.camera_format_sd_start), new MyDialog.Dialog2Listener() {
									
									@Override
									public void rightOnclick() {
										dialog.dismiss();
										Map<String, String> params = new HashMap<String, String>();
										params.put("uid", uid);
										params.put("sid", sid);
										params.put("psd", md5Pass);
										params.put("token", token);
										CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
										// On "OK", requestSuccess starts polling progress through
										// checkSDCardFormat.
										ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setSDCardFormat, CameraSettingsActivity.this);
									}
									
									@Override
									public void leftOnclick() {
										
									}

									@Override
									public void dismiss() {
										
									}
								});
					}else {
						ToastAlone.showBigToast((Activity) mContext, R.string.login_psd_error);
					}
				}
				
				@Override
				public void leftOnclick() {
					
				}
				
				@Override
				public void dismiss() {
					
				}
			});
		}
		if (v == rlSongList) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(SongListActivity.class, 0, bundle);
		}
		
		// These parameters, including the SIM's ICCID, are turned into a URL instead of being
		// posted, and the page opens in WebViewActivity with an empty title.
		if(v==phoneCard_rl){//4G
			String exp =  SpUtil.getShareData(SpConstants.expLocalPub);
			String mod =  SpUtil.getShareData("modLocalPub");
			Map<String, String> params = new HashMap<>();
			params.put("sid", sid);
			params.put("uid", uid);
			params.put("mac", mac);
			params.put("mod", mod);
			params.put("pcode", ConfigInfo.pcode);
			params.put("exp", exp);
			params.put("iccid", deviceInfoBean.getIccid());
			params.put("token", token);
			String url = ServiceApI.getInstance().convertToUrl((Activity) mContext,  TAG, params, HttpConstants.Paths.getSimInfo, null);
			Bundle bundle=new Bundle();
			bundle.putString("title","");
			bundle.putString("url",url);
			readyGo(WebViewActivity.class, bundle);
		}
		if(v==rlDayNight){//夜视设置
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", deviceInfoBean);
			readyGoForResult(DayNightActivity.class, 0, bundle);
		}
	}
	@Override
	public void onBackPressed() {
		// The caller always receives RESULT_OK with the possibly changed bean and its index, so it
		// can refresh its entry.
		Bundle bundle = new Bundle();
		bundle.putSerializable("camera",deviceInfoBean);
		bundle.putInt("index", index);
		setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
		finish();
	}
	/**
	 * Closes any progress dialog, handles the reply by request path, then shows a toast for the
	 * error codes that apply to every path. A successful delete returns before that toast step.
	 */
	@Override
	public void requestSuccess(String url_path, String json, String code, Object info) {
		CustomProgress.closeprogress();
		if (url_path.equals(HttpConstants.Paths.setLed)) {
			if (code.equals("OK")) {
				// The box already shows the requested state, so on "OK" the bean simply copies it.
				if (cb_led.isChecked()){
					deviceInfoBean.setLedStatus("1");
				} else{
					deviceInfoBean.setLedStatus("0");
				}
			} else if (code.equals("OFFLINE") || code.trim().equalsIgnoreCase("NODEV") || code.equals("ERROR")) {
				// The listener is removed while the box is turned back; otherwise the change would
				// post the opposite request. A fresh listener is then attached.
				cb_led.setOnCheckedChangeListener(null);
				if (cb_led.isChecked())
					cb_led.setChecked(false);
				else
					cb_led.setChecked(true);
				cb_led.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setLedStatus(isChecked);
					}
				});
			}
		} else if (url_path.equals(HttpConstants.Paths.setOsd)) {
			if (code.equals("OK")) {// 修改成功
				if (cb_osd.isChecked()) {
					deviceInfoBean.setOsdStat("1");
				} else {
					deviceInfoBean.setOsdStat("0");
				}
			} else if (code.equals("OFFLINE") || code.trim().equalsIgnoreCase("NODEV") || code.equals("ERROR")) {// 设置失败，恢复开关状态
				// Same revert as the LED switch: detach, flip the box back, reattach.
				cb_osd.setOnCheckedChangeListener(null);
				if (cb_osd.isChecked()) {

					cb_osd.setChecked(false);
				} else {
					cb_osd.setChecked(true);
				}
				cb_osd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setOsd(isChecked);
					}
				});
			}
			
		}else if (url_path.equals(HttpConstants.Paths.setSleepMode)) {
			if (code.equals("OK")) {
				if (cb_sleep_mode.isChecked()) {
					deviceInfoBean.setSleepMode("1");
				} else {
					deviceInfoBean.setSleepMode("0");
				}
			} else if (code.equals("OFFLINE") || code.trim().equalsIgnoreCase("NODEV") || code.equals("ERROR")) {
				// Same revert pattern for sleep mode.
				cb_sleep_mode.setOnCheckedChangeListener(null);
				if (cb_sleep_mode.isChecked()) {
					cb_sleep_mode.setChecked(false);
				} else {
					cb_sleep_mode.setChecked(true);
				}
				cb_sleep_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setSleepMode(isChecked);
					}
				});
			}
			
		}else if (url_path.equals(HttpConstants.Paths.setDevUpload)) {
			if (code.equals("OK")) {
				if (cb_Upload.isChecked()) {
					deviceInfoBean.setUploadPicStatus("1");
				} else {
					deviceInfoBean.setUploadPicStatus("0");
				}
			} else if (code.equals("OFFLINE") || code.trim().equalsIgnoreCase("NODEV") || code.equals("ERROR")) {
				// Same revert pattern for the upload switch.
				cb_Upload.setOnCheckedChangeListener(null);
				if (cb_Upload.isChecked()) {
					cb_Upload.setChecked(false);
				} else {
					cb_Upload.setChecked(true);
				}
				cb_Upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setUploadStatus(isChecked);
					}
				});
			}
			
		}else if (url_path.equals(HttpConstants.Paths.setVoice)) {
			if (code.equals("OK")) {
				if (cb_vocie.isChecked()) {
					deviceInfoBean.setSoundLeadStatus("1");
				} else {
					deviceInfoBean.setSoundLeadStatus("0");
				}
			} else if (code.equals("OFFLINE") || code.trim().equalsIgnoreCase("NODEV") || code.equals("ERROR")) {// 设置失败，恢复开关状态
				// Same revert pattern for the voice switch.
				cb_vocie.setOnCheckedChangeListener(null);
				if (cb_vocie.isChecked()) {
					cb_vocie.setChecked(false);
				} else {
					cb_vocie.setChecked(true);
				}
				cb_vocie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						setVoiceStatus(isChecked);
					}
				});
			}
		} else if (url_path.equals(HttpConstants.Paths.setFlip)) {// 摄像机方向调整
			// The bean is toggled, not set from the sent value. "0" becomes "1", and any other
			// value becomes "0"; the label follows the new value.
			if (code.equals("OK")) {
				if (deviceInfoBean.getFlipStat().equals("0")){ // 切换摄像机方向
					deviceInfoBean.setFlipStat("1");
				}else{
					deviceInfoBean.setFlipStat("0");
				}
				if (deviceInfoBean.getFlipStat().equals("1")) { // 显示
					tv_orientation.setText(R.string.camera_down);
				} else {
					tv_orientation.setText(R.string.camera_up);
				}
			}
		} else if (url_path.equals(HttpConstants.Paths.bindUserList)) {// 获取绑定用户列表
			// The reply is parsed and the account screen opened whatever the code is.
			SolrinorJsonBean solrinorJsonBean = JSON.parseObject(json, SolrinorJsonBean.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("camera", solrinorJsonBean);
			bundle.putString("sid", sid);
			bundle.putString("name", devName);
			readyGo(UserAccountActivity.class, bundle);
		} else if (HttpConstants.Paths.deleteDev.equals(url_path)) {
			// "NODEV" counts as deleted too. The result adds "delete" true so the caller can
			// remove the entry, and returning here skips the NODEV toast below.
			if (code.equals("OK") || code.trim().equalsIgnoreCase("NODEV")) {// 删除成功
				Bundle bundle = new Bundle();
				bundle.putSerializable("camera", deviceInfoBean);
				bundle.putInt("index", index);
				bundle.putBoolean("delete", true);
				setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
				finish();
				return;
			}
		} else if (HttpConstants.Paths.setTime.equals(url_path)) {
			// On "OK" the zone saved in onActivityResult becomes the bean's, and the whole screen
			// is rebuilt so the row shows it.
			if (code.equals("OK")) {
				deviceInfoBean.setTimeZone(timeZoneSent);
				Toast.makeText(mContext, R.string.set_succeed, Toast.LENGTH_SHORT).show();
				initViewsAndEvents();
			}
		}else if(HttpConstants.Paths.setSeason.equals(url_path)) {
			if (code.equals("OK")) {// 修改成功
				Toast.makeText(mContext, R.string.set_succeed, Toast.LENGTH_SHORT).show();
				// Toggled like the flip state: "0" becomes winter, and any other value becomes
				// summer.
				if (deviceInfoBean.getSeason().equals("0")) { // 切换摄像机季节，"1"为冬天
					deviceInfoBean.setSeason("1");
					tv_season.setText(R.string.camera_season_winter);
				} else {
					deviceInfoBean.setSeason("0");
					tv_season.setText(R.string.camera_season_summer);
				}
			}
		
	   }else if (HttpConstants.Paths.setSDCardFormat.equals(url_path)) {
            if (code.equals("OK")){// 开始格式化，查询进度
                // A pending poll is dropped before querying right away, so only one poll chain
                // runs.
                handler.removeMessages(0);
                checkSDCardFormat();
            }
	   }else if (HttpConstants.Paths.checkSDCardFormat.equals(url_path)) {
		   // SUCCESS, TIMEOUT and FAIL end the polling. Only FORMATING schedules another query.
		   if (code.equals("SUCCESS")) {
			   	tv_FormatSD.setText(getString(R.string.sd_format_success));
		   }else if (code.equals("FORMATING")){
				String rest;
				try {
					// "info" holds a JSON string that is parsed again to read "fomatPercent". If
					// parsing fails, the label keeps its old text but the next poll is still
					// scheduled.
					rest = new JSONObject(json).optString("info");
					JSONObject rest2=new JSONObject(rest);
					String fomatPercent=rest2.optString("fomatPercent");
					tv_FormatSD.setText(getString(R.string.camera_format_sd_status,fomatPercent));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(0, 10000);
			}else if (code.equals("TIMEOUT")) {
				tv_FormatSD.setText(getString(R.string.sd_format_timeout));
			}else if (code.equals("FAIL")) {
				tv_FormatSD.setText(getString(R.string.sd_format_fail));
			}
	   }
		
		// These toasts apply to every path, so a switch that was turned back also reports why.
		if (code.equals("OFFLINE")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
		} else if (code.equals("ERROR")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
		} else if (code.trim().equalsIgnoreCase("NODEV")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
		} else if (code.trim().equalsIgnoreCase("ERRORPSD")) {
			ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.login_psd_error));
		}	
	}
	/**
	 * Only RESULT_OK is handled; any other result leaves the screen as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 10000)//修改时区后回调
			{
				// Shows the progress dialog until the setTime reply arrives, and keeps the zone so
				// requestSuccess can store it only after "OK".
				CustomProgress.openprogress(mContext,"");
				Bundle extras = data.getExtras();
				String timeZone = extras.getString("timeZone");
				timeZoneSent = timeZone;
				UserInfoBean.getInstance().getUMac();
				String token = SpUtil.getShareData("token");
				
				String mac = UserInfoBean.getInstance().getMacAddress();
				String uid = UserInfoBean.getInstance().getUserID();
				
				String sid  = deviceInfoBean.getSid();
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("mac", mac);
				params.put("uid", uid);
				params.put("zone", timeZone);
				params.put("sid", sid);
				params.put("token", token);
				ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.setTime, this);
				
			}
			
			else {
				// Every other child screen is expected to send back the updated bean under
				// "camera"; the screen is then rebuilt from it.
				deviceInfoBean = (DeviceInfoBean) data.getExtras().getSerializable("camera");
				initViewsAndEvents();
			}
		}
	}	
	
	@Override
	public void requestFail(String url_path, String json, int code, String info) {
		// requestSuccess closes the progress dialog again when it runs, which is harmless here.
		CustomProgress.closeprogress();
		// A switch whose request did not go through turns back, as it does when the camera answers ERROR.
		if (url_path.equals(HttpConstants.Paths.setLed) || url_path.equals(HttpConstants.Paths.setOsd) || url_path.equals(HttpConstants.Paths.setSleepMode)
				|| url_path.equals(HttpConstants.Paths.setDevUpload) || url_path.equals(HttpConstants.Paths.setVoice)) {
			requestSuccess(url_path, json, "ERROR", info);
		}
		// For the switch paths, this follows the request_error toast from requestSuccess, so two
		// toasts show in turn.
		ToastAlone.showBigToast((Activity) mContext, "" + info);
	}
}
