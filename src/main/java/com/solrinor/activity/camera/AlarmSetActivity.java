/*
 * Shows and edits a camera's alarm settings, held in a DeviceInfoBean passed in the launching
 * intent. The settings are the alarm, alarm sound, mobile tracking, sound and cry detection, alarm
 * grade, alarm hours and ring tone. Each change posts a request through ServiceApI with this
 * activity as the RequestListener. requestSuccess or requestFail then routes the reply by its
 * path. On an "OK" reply the new value is written into the bean. On any other reply restoreSwitch
 * sets the switch back from the bean, with the restoring flag set so no request is posted again.
 * On back, the updated bean is returned to the caller as the result.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants.Paths;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.NotificationUtils;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for the alarm settings of one device, and the receiver of replies to every request it
 * posts.
 */
public class AlarmSetActivity extends BaseActivity implements RequestListener {

    private final String TAG = AlarmSetActivity.class.getSimpleName();

    /**
     * Device id taken from the bean; sent as "sid" in every request.
     */
    private String sid;
    /**
     * Working copy of the device state. It is updated only after an "OK" reply, reverted switches
     * are read from it, and it is replaced by ControlActivity's result.
     */
    private DeviceInfoBean deviceInfoBean;
    /**
     * Account values read once from BaseApplication in getBundleExtras and added to every
     * request's parameters.
     */
    private String mac, uid, umac, token;
    /**
     * Start hour chosen in the time dialog. It stays pending until the reply to the time request,
     * which copies it into the bean only on "OK".
     */
    private int newAlarmStartTime;
    private int newAlarmEndTime;
    /**
     * Grade picked in the grade dialog; written into the bean only when the grade request answers
     * "OK".
     */
    private int select_alarm_grade;
    /**
     * List position of the device, passed on to ControlActivity as "position".
     */
    private int index;
    /**
     * When this is "g", the alarm switch and the time dialog post to the gateway paths, and the
     * ring and voice rows are hidden.
     */
    private String type;
    /**
     * While true, every switch listener returns at once. This lets code set a switch without
     * posting a request.
     */
    private boolean restoring;
    @Override
    protected void getBundleExtras(Bundle extras) {
        // The "camera" extra must be present, because getSid is called on it just below.
        deviceInfoBean = (DeviceInfoBean) extras.getSerializable("camera");
        type = extras.getString("type");
        sid = deviceInfoBean.getSid();
        mac = BaseApplication.getInstance().getMac();
        uid = BaseApplication.getInstance().getUserId_2();
        umac = BaseApplication.getInstance().getUMac();
        token = BaseApplication.getInstance().getToken();
        index = extras.getInt("index");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_alarm_set;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void hasEventComming(EventCenter center) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.camera_alarm);
        // If notifications are off for the app, a two-button dialog is shown. Only the right
        // button does anything: it opens the system notification settings.
        if(!NotificationUtils.isNotificationEnabled(mContext)) {
            MyDialog.dialog2BtnNoClose(mContext, getString(R.string.notification_permission_tip), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2Listener() {
                @Override
                public void dismiss() {

                }

                @Override
                public void leftOnclick() {

                }

                @Override
                public void rightOnclick() {
                    NotificationUtils.gotoSet(mContext);
                }
            });
        }
        rlAlarmRing.setOnClickListener(this);
        rlAlarmGrade.setOnClickListener(this);
        rlAlarmTime.setOnClickListener(this);
        rlAlarmArea.setOnClickListener(this);
        // An alarm status of "0" hides every alarm sub-row. Any other value shows them, and the
        // area row also needs showAlarmArea equal to 1.
        if (deviceInfoBean.getAlarmStatus().equals("0")) {//报警关闭
            cb_alarm.setChecked(false);
            rlAlarmVicoe.setVisibility(View.GONE);
            rlAlarmRing.setVisibility(View.GONE);
            rlAlarmGrade.setVisibility(View.GONE);
            rlAlarmTime.setVisibility(View.GONE);
            rlAlarmArea.setVisibility(View.GONE);
        } else {
            cb_alarm.setChecked(true);
            rlAlarmVicoe.setVisibility(View.VISIBLE);
            rlAlarmRing.setVisibility(View.VISIBLE);
            rlAlarmGrade.setVisibility(View.VISIBLE);
            rlAlarmTime.setVisibility(View.VISIBLE);
            if (deviceInfoBean.getShowAlarmArea() == 1) {
                rlAlarmArea.setVisibility(View.VISIBLE);
            } else {
                rlAlarmArea.setVisibility(View.GONE);
            }
        }
        if (!deviceInfoBean.getShowTrace().equals("1")) {//隐藏移动追踪
            rlMobileTrace.setVisibility(View.GONE);
        } else {
            rlMobileTrace.setVisibility(View.VISIBLE);
        }
        // A trace status that is null or "0" leaves the switch off; any other value turns it on.
        // The listener is attached only after this, so the first setChecked posts nothing.
        if (deviceInfoBean.getTraceStat() == null || deviceInfoBean.getTraceStat().equals("0")) {//追踪关闭
            cb_mobile_trace.setChecked(false);
        } else {
            cb_mobile_trace.setChecked(true);
        }
        cb_mobile_trace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips programmatic changes made under restoring, such as the revert in
                // restoreSwitch.
                if (restoring) return;
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    // The progress dialog opened here is closed in requestSuccess or requestFail.
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.mobile_tracking) + "…");
                } else {
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.mobile_tracking) + "…");
                }
                params.put("pcode", ConfigInfo.pcode);
                params.put("token", token);
                // The path identifies this request when requestSuccess or requestFail runs, so
                // both handlers can tell which switch it belongs to.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, Paths.setTrack, AlarmSetActivity.this);
            }
        });
        if (!deviceInfoBean.getShowAsd().equals("1")) {//隐藏声音侦测
            rlSoundDetection.setVisibility(View.GONE);
        } else {
            rlSoundDetection.setVisibility(View.VISIBLE);
        }
        // Null or "0" counts as off, the same rule restoreSwitch uses to revert this switch.
        if (deviceInfoBean.getAsdStat() == null || deviceInfoBean.getAsdStat().equals("0")) {//声音侦测关闭
            cb_sound_detection.setChecked(false);
        } else {
            cb_sound_detection.setChecked(true);
        }
        cb_sound_detection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring) return;
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.sound_detection2) + "…");
                } else {
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.sound_detection2) + "…");
                }
                params.put("pcode", ConfigInfo.pcode);
                params.put("token", token);
                // The reply to setAsd stores "1" or "0" in the bean from the switch's current
                // checked state.
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, Paths.setAsd, AlarmSetActivity.this);
            }
        });
        if (!deviceInfoBean.getShowBcd().equals("1")) {//隐藏哭声侦测
            rlCry.setVisibility(View.GONE);
        } else {
            rlCry.setVisibility(View.VISIBLE);
        }
        // Null or "0" counts as off; restoreSwitch later reads the same bean field.
        if (deviceInfoBean.getBcdStat() == null || deviceInfoBean.getBcdStat().equals("0")) {//哭声侦测关闭
            cb_cry_detection.setChecked(false);
        } else {
            cb_cry_detection.setChecked(true);
        }
        cb_cry_detection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring) return;
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.cry_detection) + "…");
                } else {
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.cry_detection) + "…");
                }
                params.put("pcode", ConfigInfo.pcode);
                params.put("token", token);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, Paths.setBcd, AlarmSetActivity.this);
            }
        });
        // The heading is hidden when either showBcd or showAsd is "0". For example, showAsd "1"
        // with showBcd "0" hides the heading while the sound detection row stays visible.
        if (deviceInfoBean.getShowBcd().equals("0") || deviceInfoBean.getShowAsd().equals("0")) {//隐藏声音侦测和哭声侦测任一个，都不显示侦测列表
            soundDetection_tv.setVisibility(View.GONE);
        }
        // Runs before the alarm and voice listeners are attached. It is also called again on a
        // successful alarm-on reply, when the listeners already exist.
        initAlarmStatus();
        cb_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring) return;
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.camera_alarm) + "…");
                }else{
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.camera_alarm) + "…");
                }
                params.put("pcode", ConfigInfo.pcode);
                params.put("token", token);
                String postPath = Paths.setAlarm;
                // Gateway devices use a different alarm path. requestSuccess and restoreSwitch
                // treat both paths the same.
                if(type != null && type.equals("g")){
                    postPath = Paths.setGatewayAlarm;
                }
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, postPath, AlarmSetActivity.this);
            }
        });
        cb_alarmVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring) return;
                Map<String, String> params = new HashMap<>();
                params.put("mac", mac);
                params.put("uid", uid);
                params.put("umac", umac);
                params.put("sid", sid);
                if (isChecked) {
                    params.put("status", "on");
                    CustomProgress.openprogress(mContext, getString(R.string.on) + " " + getString(R.string.alarm_sound) + "…");
                }else{
                    params.put("status", "off");
                    CustomProgress.openprogress(mContext, getString(R.string.off) + " " + getString(R.string.alarm_sound) + "…");
                }
                params.put("pcode", ConfigInfo.pcode);
                params.put("token", token);
                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, Paths.setAlarmSound, AlarmSetActivity.this);
            }
        });
        // Before Android O the ring row shows the title of the saved sound, or of the default
        // notification sound when nothing is saved. The key is pushNotificationRingPath followed
        // by UserInfoBean's user id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String alarmRingUrl = SpUtil.getShareData(ConfigInfo.pushNotificationRingPath + UserInfoBean.getInstance().getUserID());
            if (alarmRingUrl != null && !alarmRingUrl.equals("")) {
                Uri uri_name = Uri.parse(alarmRingUrl);
                android.media.Ringtone rt = RingtoneManager.getRingtone(mContext, uri_name);
                String name = rt.getTitle(mContext);
                tv_AlarmRing.setText(name);
            } else {
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.media.Ringtone rt = RingtoneManager.getRingtone(mContext, defaultUri);
                String name = rt.getTitle(mContext);
                tv_AlarmRing.setText(name);
            }
        }
        // Fills the hours label from the bean's start and end hours.
        initAlarmTime();
    }

    /**
     * Sets up the voice switch and the grade row from the bean; requestSuccess calls it again
     * after the alarm is turned on.
     */
    private void initAlarmStatus(){
        // For gateway devices the ring and voice rows are hidden. Because requestSuccess calls
        // this method after showing all rows, the gateway rows stay hidden there too.
        if(type != null && type.equals("g")){
            rlAlarmRing.setVisibility(View.GONE);
            rlAlarmVicoe.setVisibility(View.GONE);
        }
        // restoring wraps setChecked so that, when this runs after the voice listener exists, the
        // change posts no setAlarmSound request.
        restoring = true;
        if (deviceInfoBean.getAlarmSoundStatus() == null || deviceInfoBean.getAlarmSoundStatus().equals("0")) {
            cb_alarmVoice.setChecked(false);
        } else {
            cb_alarmVoice.setChecked(true);
        }
        restoring = false;
        // The grade row is hidden when showAlarmGrade is null or "0". A grade other than "1", "2"
        // or "3" leaves the label text unchanged.
        if (deviceInfoBean.getShowAlarmGrade() != null && !deviceInfoBean.getShowAlarmGrade().equals("0")) {
            if (deviceInfoBean.getAlarmGrade().equals("1")) {
                tv_AlarmGrade.setText(R.string.alarm_grade_01);
            } else if (deviceInfoBean.getAlarmGrade().equals("2")) {
                tv_AlarmGrade.setText(R.string.alarm_grade_02);
            } else if (deviceInfoBean.getAlarmGrade().equals("3")) {
                tv_AlarmGrade.setText(R.string.alarm_grade_03);
            }
        } else {
            rlAlarmGrade.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the alarm hours as zero-padded whole hours; Integer.parseInt throws
     * NumberFormatException on a non-numeric value.
     */
    private void initAlarmTime(){
        int alarm_start_time = Integer.parseInt(deviceInfoBean.getAlarmStartTime());
        int alarm_end_time = Integer.parseInt(deviceInfoBean.getAlarmEndTime());
        // Hours below 10 get a leading zero: start 8 and end 20 become "08:00~20:00".
        String start_Str = alarm_start_time < 10 ? "0" + alarm_start_time : alarm_start_time + "";
        String end_Str = alarm_end_time < 10 ? "0" + alarm_end_time : alarm_end_time + "";
        // Equal hours mean the alarm runs all day. Start 0 with end 0 shows alarm_all_day instead
        // of "00:00~00:00".
        if (end_Str.equals(start_Str)) {
            tv_AlarmTime.setText(R.string.alarm_all_day);
        } else {
            tv_AlarmTime.setText(start_Str+":00~"+end_Str+":00");
        }
    }

    /**
     * Row views and switches whose visibility and checked state follow the bean and the alarm
     * switch.
     */
    TextView tv_AlarmRing, tv_AlarmGrade, soundDetection_tv;
    TextView tv_AlarmTime;
    View rlAlarmRing, rlAlarmGrade, rlAlarmTime;
    View rlAlarmArea, rlMobileTrace, rlSoundDetection, rlCry;
    CheckBox cb_alarm, cb_alarmVoice, cb_mobile_trace, cb_cry_detection, cb_sound_detection;
    View rlAlarmVicoe;

    /**
     * Each view is checked in its own if, so one click runs only the branch for that view.
     */
    @Override
    public void onClick(View v) {
        if (v == rlAlarmRing) {
            // From Android O the notification sound belongs to the channel, so the system settings
            // for that channel are opened instead of a picker. The result is not read back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent notificationSettingsIntent = new Intent();
                notificationSettingsIntent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                notificationSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
                // Channel whose sound the user edits in system settings.
                String notificationChannelId = "solrinor_camera_id_channel";
                notificationSettingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannelId);
                startActivity(notificationSettingsIntent);
            } else {
                // Before O the ringtone picker is started with request code 0. onActivityResult
                // treats any code other than 1 as its reply.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.alarm_sound_phone));
                startActivityForResult(intent, 0);
            }
        }
        if (v == rlAlarmGrade) {
            // The dialog opens on the current grade. On confirm the grade is held in
            // select_alarm_grade and sent as "status"; the label updates only after an "OK" reply.
            MyDialog.dialogAlarmGrade(mContext, deviceInfoBean.getAlarmGrade(), getString(R.string.ok), new MyDialog.DialogFlipstatListener() {
                @Override
                public void rightOnclick(int grade) {
                    select_alarm_grade = grade;
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("mac", mac);
                    params.put("sid", sid);
                    params.put("status", grade + "");
                    params.put("umac", umac);
                    params.put("token", token);
                    CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, Paths.setAlarmGrade, AlarmSetActivity.this);
                }

                @Override
                public void dismiss() {

                }
            });
        }
        if (v == rlAlarmTime) {
            // The current hours seed the dialog; the chosen ones are kept in the new-time fields
            // until the reply arrives.
            int alarm_start_time = Integer.parseInt(deviceInfoBean.getAlarmStartTime());
            int alarm_end_time = Integer.parseInt(deviceInfoBean.getAlarmEndTime());
            MyDialog.dialogAlarmTime(mContext, alarm_start_time, alarm_end_time, getString(R.string.ok), new MyDialog.DialogAlarmTimeListener() {
                @Override
                public void rightOnclick(int start, int end) {

                    newAlarmStartTime = start;
                    newAlarmEndTime = end;
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", uid);
                    params.put("mac", mac);
                    params.put("umac", umac);
                    params.put("sid", sid);
                    params.put("start", start + "");
                    // Hours go as plain integers such as "8", without the padding used for
                    // display.
                    params.put("end", end + "");
                    params.put("token", token);
                    CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                    String postPath = Paths.setAlarmTime;
                    if(type != null && type.equals("g")){
                        postPath = Paths.setGatewayAlarmTime;
                    }
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, postPath, AlarmSetActivity.this);
                }

                @Override
                public void dismiss() {

                }
            });
        }
        if (v == imgbtnBack) {
            onBackPressed();
        }
        // Opening the alarm area editor needs the camera online and not in sleep mode. Sleep mode
        // is checked first and returns; then status 2 (updating), status 0 (offline) and a locked
        // uninitialised device each block with a message.
        if (v == rlAlarmArea) {
            int status = deviceInfoBean.getStatus();
            int init = deviceInfoBean.getInit();
            String lock = deviceInfoBean.getLock();
            String lockPsd = deviceInfoBean.getLockPsd();
            // This local type, from the bean, shadows the type field; the bundle carries the
            // device's type, not the "g" flag.
            String type = deviceInfoBean.getType();
            String isShake = deviceInfoBean.getIsShake();
            String name = deviceInfoBean.getName();
            String isSleepMode = deviceInfoBean.getSleepMode();
            if(isSleepMode != null && isSleepMode.equals("1")){
                Toast.makeText(mContext,R.string.sleep_mode_tip,Toast.LENGTH_SHORT).show();
                return;
            }
            if (status == 2) {
                Toast.makeText(mContext, R.string.dev_info_updating, Toast.LENGTH_SHORT).show();
            } else if (status == 0) {
                Toast.makeText(mContext, R.string.camera_offline, Toast.LENGTH_SHORT).show();
            } else if (init == 0 && lock.equals("1")) {
                MyDialog.dialog1Btn(mContext, getString(R.string.dev_list_live_limit), getString(R.string.ok), new MyDialog.Dialog1Listener() {
                    @Override
                    public void dismiss() {
                    }

                    @Override
                    public void centerOnclick() {
                        dismiss();
                    }
                });
            } else {
                Bundle b = new Bundle();
                b.putInt("position", index);
                b.putString("lock", lock);
                b.putString("lockPsd", lockPsd);
                b.putString("publicStatus", "0");
                b.putString("type", type);
                b.putString("isShake", isShake);
                b.putString("sid", sid);
                b.putString("name", name);
                b.putSerializable("camera", deviceInfoBean);
                // Opens ControlActivity with isMoveAlarmSet set and request code 1; its reply may
                // replace deviceInfoBean.
                b.putBoolean("isMoveAlarmSet",true);
                Intent intent = new Intent();
                intent.setClass(mContext, ControlActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the ControlActivity reply: the bean is replaced only on RESULT_OK, and
        // the views are not refreshed from it.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                deviceInfoBean = (DeviceInfoBean) data.getExtras().getSerializable("camera");
            }
        } else {
            if (resultCode != RESULT_OK) return;
            //得到铃声的名字
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picked URI is saved under pushNotificationRingPath followed by BaseApplication's
            // getUserId_2, and its title is shown in the ring row.
            SpUtil.putShareData(ConfigInfo.pushNotificationRingPath + BaseApplication.getInstance().getUserId_2(), pickedUri + "");
            android.media.Ringtone rt = RingtoneManager.getRingtone(mContext, pickedUri);
            String name = rt.getTitle(mContext);
            tv_AlarmRing.setText(name);
        }
    }

    /**
     * Returns the bean with every change confirmed so far, always as RESULT_OK, in the intent that
     * launched this screen.
     */
    @Override
    public void onBackPressed() {
        Bundle b = new Bundle();
        b.putSerializable("camera", deviceInfoBean);
        setResult(RESULT_OK, getIntent().putExtras(b));
        finish();
    }

    /**
     * Puts the switch that matches path back to the state held in the bean, using the same
     * null-or-"0" rule as at start. restoring stops the listener from posting again. Paths without
     * a switch, such as grade and time, change nothing.
     */
    private void restoreSwitch(String path) {
        restoring = true;
        if (path.equals(Paths.setAlarm) || path.equals(Paths.setGatewayAlarm)) {
            cb_alarm.setChecked(!"0".equals(deviceInfoBean.getAlarmStatus()));
        } else if (path.equals(Paths.setAlarmSound)) {
            cb_alarmVoice.setChecked(deviceInfoBean.getAlarmSoundStatus() != null && !deviceInfoBean.getAlarmSoundStatus().equals("0"));
        } else if (path.equals(Paths.setTrack)) {
            cb_mobile_trace.setChecked(deviceInfoBean.getTraceStat() != null && !deviceInfoBean.getTraceStat().equals("0"));
        } else if (path.equals(Paths.setAsd)) {
            cb_sound_detection.setChecked(deviceInfoBean.getAsdStat() != null && !deviceInfoBean.getAsdStat().equals("0"));
        } else if (path.equals(Paths.setBcd)) {
            cb_cry_detection.setChecked(deviceInfoBean.getBcdStat() != null && !deviceInfoBean.getBcdStat().equals("0"));
        }
        restoring = false;
    }

    /**
     * Handles every request's reply; the body is the plain text of the reply. "OK" commits the
     * change shown on screen into the bean. Any other text reverts the matching switch, and
     * "OFFLINE", "ERROR" and "NODEV" also show a message.
     */
    @Override
    public void requestSuccess(String path, String TAG, String response, Object tag) {
        CustomProgress.closeprogress();
        if (path.equals(Paths.setAlarm) || path.equals(Paths.setGatewayAlarm)) {
            if (response.equals("OK")) {
                // The switch already shows the new state, so it is read to learn which value was
                // confirmed. Turning the alarm off hides all sub-rows and stores "0".
                if (!cb_alarm.isChecked()) {
                    rlAlarmVicoe.setVisibility(View.GONE);
                    rlAlarmRing.setVisibility(View.GONE);
                    rlAlarmGrade.setVisibility(View.GONE);
                    rlAlarmTime.setVisibility(View.GONE);
                    rlAlarmArea.setVisibility(View.GONE);
                    deviceInfoBean.setAlarmStatus("0");
                } else {
                    rlAlarmVicoe.setVisibility(View.VISIBLE);
                    rlAlarmRing.setVisibility(View.VISIBLE);
                    rlAlarmGrade.setVisibility(View.VISIBLE);
                    rlAlarmTime.setVisibility(View.VISIBLE);
                    if (deviceInfoBean.getShowAlarmArea() == 1) {
                        rlAlarmArea.setVisibility(View.VISIBLE);
                    } else {
                        rlAlarmArea.setVisibility(View.GONE);
                    }
                    // The bean is set to "1" before initAlarmStatus runs, and initAlarmStatus
                    // re-hides the gateway and grade rows that were shown above.
                    deviceInfoBean.setAlarmStatus("1");
                    initAlarmStatus();
                }
            }
        } else if (path.equals(Paths.setAlarmSound)) {
            if (response.equals("OK")) {
                if (!cb_alarmVoice.isChecked()) {
                    deviceInfoBean.setAlarmSoundStatus("0");
                } else {
                    deviceInfoBean.setAlarmSoundStatus("1");
                }
            }
        } else if (path.equals(Paths.setTrack)) {
            if (response.equals("OK")) {

                if (!cb_mobile_trace.isChecked()) {
                    deviceInfoBean.setTraceStat("0");
                } else {
                    deviceInfoBean.setTraceStat("1");
                }
            }
        } else if (path.equals(Paths.setAsd)) {
            if (response.equals("OK")) {

                if (!cb_sound_detection.isChecked()) {
                    deviceInfoBean.setAsdStat("0");
                } else {
                    deviceInfoBean.setAsdStat("1");
                }
            }
        } else if (path.equals(Paths.setBcd)) {
            if (response.equals("OK")) {

                if (!cb_cry_detection.isChecked()) {
                    deviceInfoBean.setBcdStat("0");
                } else {
                    deviceInfoBean.setBcdStat("1");
                }
            }
        } else if (path.equals(Paths.setAlarmGrade)) {
            if (response.equals("OK")) {
                // The pending grade becomes the bean's grade, and the label is set from it by the
                // same 1 to 3 mapping as initAlarmStatus.
                deviceInfoBean.setAlarmGrade(select_alarm_grade + "");
                if (deviceInfoBean.getAlarmGrade().equals("1")) {
                    tv_AlarmGrade.setText(R.string.alarm_grade_01);
                } else if (deviceInfoBean.getAlarmGrade().equals("2")) {
                    tv_AlarmGrade.setText(R.string.alarm_grade_02);
                } else if (deviceInfoBean.getAlarmGrade().equals("3")) {
                    tv_AlarmGrade.setText(R.string.alarm_grade_03);
                }
            }

        } else if (path.equals(Paths.setAlarmTime) || path.equals(Paths.setGatewayAlarmTime)) {
            // The pending hours are committed only here. On any other reply the label and the bean
            // keep the old hours.
            if (response.equals("OK")) {
                deviceInfoBean.setAlarmStartTime(newAlarmStartTime + "");
                deviceInfoBean.setAlarmEndTime(newAlarmEndTime + "");
                // Padded as in initAlarmTime, so 8 to 20 shows as "08:00~20:00".
                if (newAlarmStartTime == newAlarmEndTime) {
                    tv_AlarmTime.setText(R.string.alarm_all_day);
                } else {
                    tv_AlarmTime.setText((newAlarmStartTime < 10 ? "0" + newAlarmStartTime : newAlarmStartTime + "") + ":00~"
                            + (newAlarmEndTime < 10 ? "0" + newAlarmEndTime : newAlarmEndTime + "") + ":00");
                }
            }
        }
        // Example: the alarm is on ("1"), the user unchecks it and the reply is "OFFLINE". The
        // bean still holds "1", so cb_alarm is checked again with no new post, and the offline
        // message follows.
        if (!response.equals("OK")) {
            restoreSwitch(path);
        }
        if (response.equals("OFFLINE")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_offline));
        } else if (response.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
        } else if (response.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.camera_nodev));
        }
    }

    /**
     * Every request in this activity that fails comes here, told apart only by its path.
     */
    @Override
    public void requestFail(String path, String TAG, int code, String response) {
        CustomProgress.closeprogress();
        // Any failure closes the progress dialog and shows the raw response text. The switch for
        // this path goes back to the state held in the bean.
        restoreSwitch(path);
        ToastAlone.showBigToast((Activity) mContext, "" + response);
    }

}
