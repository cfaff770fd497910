/*
 * Shows the details of one gateway passed in by the launching intent and lets the user rename it,
 * change its remark, open its alarm schedule or the terminal-adding screen, and delete it after
 * typing the login password. Each edit is sent as a POST through ServiceApI with this activity as
 * the listener. requestSuccess then dispatches on the request path and updates the cached field,
 * the bean and the on-screen text only when the server answers "OK". Results from child screens
 * arrive in onActivityResult. onBackPressed hands the current bean plus the delete and add flags
 * back to the caller as RESULT_OK.
 */
package com.solrinor.activity.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.AlarmSetActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MD5Util;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;

import java.util.HashMap;
import java.util.Map;

public class GatewaySetActivity extends BaseActivity implements RequestListener{
    private final String TAG = GatewaySetActivity.class.getSimpleName();
    /**
     * Session values are read once when the activity object is created and then sent with every
     * request; nothing in this class reads them again later.
     */
    private String uid = BaseApplication.getInstance().getUserId_2();
    private String mac = BaseApplication.getInstance().getMac();
    private String token = BaseApplication.getInstance().getToken();
    /**
     * Gateway id copied from the bean in getBundleExtras; it is sent as "sid" in every request and
     * to the add-terminal screen.
     */
    private String sid;
    /**
     * Last confirmed name; a rename is skipped when the new text equals it, and it is replaced
     * after a successful rename.
     */
    private String name;
    private DeviceInfoBean gateWayBean;
    /**
     * Text from the most recent name or remark dialog, shared between the dialog callbacks and
     * requestSuccess, so an "OK" answer shows whatever was typed last when the answer arrives.
     */
    private String ed_text;
    /**
     * Becomes true only after the server confirms deletion; it is returned as the "delete" extra.
     */
    private boolean isDelete = false;
    /**
     * Becomes true when a child screen returns RESULT_OK; it is returned as the "add" extra.
     */
    private boolean add = false;
    /**
     * Last confirmed remark; it is used the same way as name for the remark dialog.
     */
    private String remark;

    Button btn_delete;
    TextView tv_name;
    TextView tv_type;
    TextView tv_version;
    TextView tv_remark;
    TextView tv_mac;
    TextView tv_ip;
    TextView tv_sid;
    TextView tv_alarm;
    View rlAlarm;
    View rlName;
    View rlRemark;
    ImageButton imgbtnRight;
    ImageView imgNmaeRight;
    ImageView imgRemarkRight;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gateway_set;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The launching intent must carry a DeviceInfoBean under "gateway"; it is dereferenced
        // here and in initViewsAndEvents without a null check.
        gateWayBean = (DeviceInfoBean) extras.getSerializable("gateway");
        sid = gateWayBean.getSid();
        name = gateWayBean.getName();
        remark = gateWayBean.getRemark();
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }


    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.gateway_info);
        tv_name.setText(gateWayBean.getName());
        tv_remark.setText(gateWayBean.getRemark());
        tv_ip.setText(gateWayBean.getInnerIP());
        tv_mac.setText(gateWayBean.getMacAddress());
        tv_version.setText(gateWayBean.getVersion());
        tv_type.setText(gateWayBean.getType());
        tv_sid.setText(gateWayBean.getSid());
        // Every clickable view routes to this activity's onClick, which tells them apart by object
        // identity.
        rlName.setOnClickListener(this);
        rlRemark.setOnClickListener(this);
        rlAlarm.setOnClickListener(this);
        btn_delete.setOnClickListener(this);

        imgbtnRight.setOnClickListener(this);
        imgbtnRight.setVisibility(View.INVISIBLE);
        imgbtnRight.setImageResource(R.mipmap.icon_add_black);

        initAlarmTime();
        // name and remark cannot be edited before the gateway is initialised
        int init = gateWayBean.getInit();
        // Only an init value of exactly 0 locks the rows; any other value leaves them clickable
        // and their arrow icons visible.
        if(init == 0){
            rlName.setEnabled(false);
            rlRemark.setEnabled(false);
            imgNmaeRight.setVisibility(View.INVISIBLE);
            imgRemarkRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the alarm label from the bean. A status of "0" gives the closed text, equal start and
     * end strings give all day, and anything else gives "HH:00~HH:00". For example, start "8" and
     * end "20" parse to 8 and 20, which pad to "08" and "20" and give "08:00~20:00".
     */
    private void initAlarmTime() {
        String temp = "";
        String alarmStatus = gateWayBean.getAlarmStatus();
        String alarmStartTime = gateWayBean.getAlarmStartTime();
        String alarmEndTime = gateWayBean.getAlarmEndTime();
        int hour = 0;
        int endHour = 0;

        try {
            if (alarmStartTime != null && !alarmStartTime.equals("")) {
                // A non-numeric start throws before the end is parsed, so both hours stay 0; a bad
                // end leaves only endHour at 0.
                hour = Integer.parseInt(alarmStartTime);
            }
            if (alarmEndTime != null && !alarmEndTime.equals("")) {
                endHour = Integer.parseInt(alarmEndTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String startText = hour < 10 ? ("0" + hour) : (hour + "") + "";
        String endText = endHour < 10 ? ("0" + endHour) : (endHour + "") + "";
        if (alarmStatus != null && !alarmStatus.equals("")) {
            if (alarmStatus.equals("0")) {
                temp = getString(R.string.camera_not_open);//关闭
            } else {
                // This compares the raw strings rather than the parsed hours, so a non-zero status
                // with both times null also counts as all day.
                if (TextUtils.equals(alarmStartTime, alarmEndTime)) {
                    temp = getString(R.string.alarm_all_day);
                } else {

                    temp = startText + ":00~" + endText + ":00";
                }
            }
            // The label is written only when a status exists; otherwise it keeps whatever text it
            // already had.
            tv_alarm.setText(temp);
        }
    }

    @Override
    public void onClick(View v) {
        // These checks are independent ifs, but a click matches only the one view that was
        // clicked.
        if(v == rlName){
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.camera_name),
                    getString(R.string.gateway_input_new_name), gateWayBean.getName(), getString(R.string.cancel),
                    getString(R.string.ok),
                    new MyDialog.Dialog2EditListener(){

                        @Override
                        public void rightOnclick(EditText editText,Dialog dialog) {
                            ed_text = editText.getText().toString().trim();
                            // Empty input or an unchanged name sends no request.
                            if(!ed_text.equals("") && !ed_text.equals(name)){
                                Map<String, String> params = new HashMap<>();
                                params.put("sid",sid);
                                params.put("uid", uid);
                                params.put("name", ed_text);
                                params.put("mac", mac);
                                params.put("token",token);
                                // The progress dialog opened here is closed in requestSuccess or
                                // requestFail.
                                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                                // requestSuccess recognises this response by comparing its type
                                // with this path constant.
                                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.changeGatewayName,
                                        GatewaySetActivity.this);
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
        if(v == rlRemark){
            // The remark dialog has no hint and is prefilled with the current remark.
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.camera_remark), "", remark, getString(R.string.cancel),
                    getString(R.string.ok),new MyDialog.Dialog2EditListener(){

                        @Override
                        public void rightOnclick(EditText editText,Dialog dialog) {
                            ed_text = editText.getText().toString().trim();
                            if(!ed_text.equals("") && !ed_text.equals(remark)){
                                Map<String, String> params = new HashMap<>();
                                params.put("sid",sid);
                                params.put("uid", uid);
                                params.put("remark", ed_text);
                                params.put("mac", mac);
                                params.put("token",token);
                                CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                                ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.devRemark,
                                        GatewaySetActivity.this);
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
        // The back button goes through onBackPressed so that the result bundle is still set before
        // finishing.
        if(v == imgbtnBack){
            onBackPressed();
        }
        if(v == btn_delete){
            // Asks for the user's login password in a masked field; uid is formatted into the
            // title.
            MyDialog.dialog2BtnEdit(mContext, getString(R.string.dev_info_input_login_pass, uid),
                    getString(R.string.login_pass_hint), "", InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD, getString(R.string.cancel),
                    getString(R.string.ok), new MyDialog.Dialog2EditListener() {

                        @Override
                        public void rightOnclick(EditText editText, Dialog dialog) {
                            // There is no empty check here, so an empty password is hashed and
                            // sent as is.
                            String loginPass = editText.getText().toString().trim();
                            Map<String, String> params = new HashMap<>();
                            params.put("uid",uid);
                            params.put("sid",sid);
                            // Only the MD5 digest of the password is sent; "umac" is uid and mac
                            // joined by a comma.
                            params.put("psd", MD5Util.md5(loginPass));
                            params.put("umac", uid + "," + mac);
                            params.put("token",token);
                            CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.deleteGateway,
                                    GatewaySetActivity.this);
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void leftOnclick() {

                        }
                    });
        }
        if(v == imgbtnRight){
            Bundle bundle = new Bundle();
            bundle.putString("sid",sid);
            // Both child screens use request code 0, and onActivityResult does not check it, so
            // RESULT_OK from either one sets add.
            readyGoForResult(AddTerminalToQrActivity.class,0,bundle);
        }
        if(v == rlAlarm){
            Bundle bundle = new Bundle();
            // The alarm screen receives the whole bean under "camera" with type "g";
            // onActivityResult reads an updated bean back under the same "camera" key.
            bundle.putSerializable("camera",gateWayBean);
            bundle.putString("type","g");
            readyGoForResult(AlarmSetActivity.class,0,bundle);
        }
    }


    /**
     * 删除网关
     */
    private void deleteGateWay(String psd) {
        // Posts the MD5 of psd with uid, sid and token to the controlTerminal path; requestSuccess
        // has no branch for that path, so only the shared ERROR and NODEV checks at its end apply
        // to the answer.
        Map<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("sid",sid);
        params.put("psd", MD5Util.md5(psd));
        params.put("token",token);
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.controlTerminal,
                this);

    }

    @Override
    public void requestSuccess(String type, String tag, String result,Object data) {
        // The progress dialog is closed first for every response before the result is dispatched
        // by path.
        CustomProgress.closeprogress();
        if (type.equals(HttpConstants.Paths.changeGatewayName)){
            // For rename and remark only an exact "OK" counts; text, bean and cached field change
            // together, so the next dialog compares against the new value.
            if(result.equals("OK")){
                tv_name.setText(ed_text);
                gateWayBean.setName(ed_text);
                name = ed_text;
            }
        }else if(HttpConstants.Paths.devRemark.equals(type)){
            if(result.equals("OK")){
                tv_remark.setText(ed_text);
                gateWayBean.setRemark(ed_text);
                remark = ed_text;
            }
        }else if(HttpConstants.Paths.deleteGateway.equals(type)){
            // For deletion, "OK" and "NODEV" (trimmed, any case) both count as removed: the flag
            // is set and onBackPressed returns it to the caller.
            if (result.trim().equalsIgnoreCase("OK")||result.trim().equalsIgnoreCase("NODEV")) {
                isDelete = true;
                onBackPressed();
                return;
            } else if (result.trim().equalsIgnoreCase("ERRORPSD")) { // 密码不正确
                // A wrong password shows this toast and then falls through to the shared checks
                // below, which match neither ERROR nor NODEV for this answer.
                ToastAlone.showBigToast((Activity) mContext, mContext.getString

                        (R.string.login_psd_error));
            } else { // 删除失败
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R
                        .string.request_error));
                return;
            }
        }
        // Rename, remark and unmatched paths all reach these checks; for example, a rename
        // answered "ERROR" skips the update above and shows request_error here.
        if (result.equals("ERROR")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
        } else if (result.trim().equalsIgnoreCase("NODEV")) {
            ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_nodev));
        }
    }

    @Override
    public void requestFail(String type, String tag, int statusCode, String failMessage) {
        CustomProgress.closeprogress();
        // Concatenating with "" shows a null message as the text "null" instead of throwing.
        ToastAlone.showBigToast((Activity) mContext, "" + failMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK sets add, even without extras; only a non-null "camera" extra replaces the
        // bean and refreshes the alarm label.
        if(resultCode == RESULT_OK){
            add = true;
            Bundle extras = data.getExtras();
            if (extras != null && extras.getSerializable("camera")!=null) {
                gateWayBean = (DeviceInfoBean) extras.getSerializable("camera");
                initAlarmTime();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit through here returns RESULT_OK, including the back button and a confirmed
        // deletion. The extras go into the launching intent itself, so its original "gateway"
        // entry is replaced by the current bean.
        Bundle bundle = new Bundle();
        bundle.putSerializable("gateway",gateWayBean);
        bundle.putBoolean("delete",isDelete);
        bundle.putBoolean("add",add);
        setResult(RESULT_OK,getIntent().putExtras(bundle));
        finish();
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }
}
