/*
 * Shows the account screen: the user id, a checkbox that links or unlinks a WeChat account, rows
 * that open the safety, album, about and help screens, and a logout button. Ticking the checkbox
 * either runs WeChat OAuth through UMShareAPI to get a unionid or, when already linked, uses a
 * fixed value, then message 5 on the handler posts the link request. requestSuccess and
 * requestFail then either store the new link status or flip the checkbox back. Logout rewrites the
 * saved account list with the current user first, posts a device logout on a new thread, and opens
 * login.
 */
package com.solrinor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.solrinor.BaseApplication;
import com.solrinor.activity.login.LoginActivity;
import com.solrinor.activity.mine.AboutActivity;
import com.solrinor.activity.mine.AlbumActivity;
import com.solrinor.activity.mine.HelpActivity;
import com.solrinor.activity.mine.SafetyCenterActivity;
import com.solrinor.base.BaseFragment;
import com.solrinor.bean.UserAccountInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.DebugUtil;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.ToastAlone;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MineFrag extends BaseFragment implements View.OnClickListener, RequestListener, EasyPermissions.PermissionCallbacks {
    private final String TAG = MineFrag.class.getSimpleName();
    CheckBox cb_wechat;
    View rlSafety;
    View rlAlbum;
    View rlAbout;
    Button btn_exit;
    TextView tv_userId;
    View rlLink;
    View v_line_album;
    TextView tv_title;
    View rlHelp;
    /**
     * These three are read once, when the fragment is constructed, so the link request keeps using
     * them even if the singleton changes later.
     */
    private String uid = UserInfoBean.getInstance().getUserID();
    private String mac = UserInfoBean.getInstance().getMacAddress();
    private String token = UserInfoBean.getInstance().getToken();
    private String unionid;
    UMShareAPI mShareAPI;
    /**
     * Set in initViewsAndEvents and compared with equals in several places, so it must be non-null
     * before any click is handled.
     */
    private String relationWXStatus; // "0"是没有关联微信,"1"是已经关联了微信号码
    /**
     * Set by the handler to add or del and read back in requestSuccess to pick the new link
     * status.
     */
    private String type;

    /**
     * A Handler built with no arguments runs on the Looper of the thread that creates the
     * fragment. Only what 5 does anything; every other code, including the COMMITAPN ids, falls to
     * default and is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Example: a status of "0" sends add, and any other value (normally "1") sends
                    // del. unionid must already be set before message 5 is sent.
                    if (relationWXStatus.equals("0")) {
                        type = "add";
                    } else {
                        type = "del";
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("unionid", unionid);
                    map.put("uid", uid);
                    map.put("type", type);
                    map.put("token", token);
                    // The reply comes back to this fragment's requestSuccess or requestFail.
                    ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.wxRelUser, MineFrag.this);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.frag_mine;
    }

    @Override
    protected void initViewsAndEvents() {
        DebugUtil.setTextViewColor(mContext, tv_title);
        // Must run before the equals call below and before any click, because both read this
        // value.
        relationWXStatus = UserInfoBean.getInstance().getRelWeixin();
        tv_userId.setText(BaseApplication.getInstance().getUserId_2());
        Config.dialogSwitch = false;
        mShareAPI = UMShareAPI.get(mContext);
        rlSafety.setOnClickListener(this);
        rlAlbum.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        cb_wechat.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        // The box starts out matching the stored status. A click toggles it, and every failure
        // path toggles it back.
        if (relationWXStatus.equals("1")) {
            cb_wechat.setChecked(true);
        } else {
            cb_wechat.setChecked(false);
        }
        rlHelp.setVisibility(View.GONE);
        rlLink.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onClick(View v) {
        // These are separate if statements, but each one compares against a different view, so at
        // most one branch runs per click.
        if (v == cb_wechat) {
            // The CheckBox has already toggled itself when onClick fires, which is why each
            // failure path flips it back.
            wxSocial();
        }
        if (v == rlSafety) {
            Intent intent = new Intent();
            intent.setClass(mContext, SafetyCenterActivity.class);
            // Request code 0. onActivityResult reads the isExitLogin or isDisableAccacount extra
            // from the result.
            startActivityForResult(intent, 0);
        }
        if (v == rlAlbum) {
            // Runtime permissions exist only from API 23. Older versions grant storage at install
            // time, so they go straight to the album.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(mContext, perms)) {
                    readyGo(AlbumActivity.class);
                } else {
                    // The answer comes back through onRequestPermissionsResult below.
                    EasyPermissions.requestPermissions(this, getString(R.string.album_perssion), 0, perms);
                }
            } else {
                readyGo(AlbumActivity.class);
            }

        }
        if (v == rlAbout) {
            readyGo(AboutActivity.class);
        }
        if (v == btn_exit) {
            MyDialog.dialog2Btn(mContext, getString(R.string.mine_exit_accout), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2Listener() {
                @Override
                public void rightOnclick() {
                    // Order matters: the stored list is loaded, then saved again with this user
                    // first, before the activity finishes and login opens.
                    userInfos = getUserInfo();
                    saveUserInfo();
                    ((Activity) mContext).finish();
                    // The logout post runs on a new thread and still uses mContext and handler
                    // after the activity has been finished.
                    new Thread(commitApnSendable).start();
                    readyGo(LoginActivity.class);
                }

                @Override
                public void leftOnclick() {

                }

                @Override
                public void dismiss() {

                }
            });
        }
        if (v == rlHelp) {
            readyGo(HelpActivity.class);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked. If it was denied and the system will no longer
        // show a rationale, for example after the user picked "don't ask again", a dialog offers
        // the settings page. Otherwise EasyPermissions routes the result to onPermissionsGranted
        // or onPermissionsDenied.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissions[0])
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Stays empty for any permission other than storage, so the dialog then shows no
            // message.
            String message = "";
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                message = getString(R.string.album_perssion_tip);
            }
            new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.to_authorize), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // Opens this app's details page in system settings, where the user can
                            // grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", mContext.getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .show();
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The only permission request in this class comes from the album row, so a grant goes on
        // to the album.
        readyGo(AlbumActivity.class);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Opens a progress dialog that is closed by an OAuth failure callback or by the link request's
     * reply. When not linked, a unionid from WeChat OAuth is needed. When linked, OAuth is skipped
     * and the fixed value "android" is sent as the unionid with type del.
     */
    private void wxSocial() {
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        if (relationWXStatus.equals("0")) {
            mShareAPI.doOauthVerify((Activity) mContext, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    CustomProgress.closeprogress();
                    ToastAlone.showBigToast((Activity) mContext, "Authorize cancel");
                    // Undoes the toggle the click already made, so the box still matches the
                    // unchanged link status.
                    cb_wechat.setChecked(!cb_wechat.isChecked());

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    if (data != null && data.get("unionid") != null) {
                        unionid = data.get("unionid").toString();//获取到登录授权的unionid
                        // The progress dialog stays open here; requestSuccess or requestFail
                        // closes it.
                        handler.sendEmptyMessage(5);
                    } else {
                        CustomProgress.closeprogress();
                        ToastAlone.showBigToast((Activity) mContext, "Authorize error");
                        cb_wechat.setChecked(!cb_wechat.isChecked());
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    CustomProgress.closeprogress();
                    ToastAlone.showBigToast((Activity) mContext, "Authorize fail");
                    cb_wechat.setChecked(!cb_wechat.isChecked());
                }

            });
        } else {
            Log.i(TAG, "开始解除关联微信帐号");
            unionid = "android";
            handler.sendEmptyMessage(5);
        }

    }

    /**
     * Posts action out with this device's push id. Values are read fresh from the singleton at run
     * time, and the local uid, mac and token hide the fields of the same names.
     */
    Runnable commitApnSendable = new Runnable() {
        @Override
        public void run() {

            final String uid = UserInfoBean.getInstance().getUserID();
            String token = UserInfoBean.getInstance().getToken();
            String device_token = UserInfoBean.getInstance().getCid();
            Log.i(TAG, "UMENG:device_token-->" + device_token);
            final String mac = UserInfoBean.getInstance().getMacAddress();
            Map<String, String> map = new HashMap<String, String>();
            // The extra "test" key is added only when the config name is "solrinor_Network".
            if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
                map.put("test", "android");
            }
            map.put("uid", uid);
            map.put("mac", mac);
            map.put("action", "out");
            map.put("pid", device_token);
            map.put("client", "android");
            map.put("ptype", "al");
            map.put("token", token);
            String url = HttpConstants.Paths.commitApn;

            ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map,
                    url, new RequestListener() {
                        @Override
                        public void requestSuccess(String tag, String response, String responseDes, Object data) {
                            // The handler only acts on code 5, so the COMMITAPN codes sent here
                            // and in requestFail reach its default branch; the outcome shows only
                            // in the log.
                            if (responseDes.trim().equalsIgnoreCase("OK")) {

                                handler.sendEmptyMessage(R.id.COMMITAPN_OK);
                                Log.i(TAG, "提交APN成功");
                            } else if (responseDes.trim().equalsIgnoreCase("ERROR")) {

                                Log.i(TAG, "提交APN错误");
                                handler.sendEmptyMessage(R.id.COMMITAPN_ERROR);
                            } else if (responseDes.trim().equalsIgnoreCase("NOUSR")) {

                                handler.sendEmptyMessage(R.id.COMMITAPN_NOUSR);
                                Log.i(TAG, "提交APN，用户不存在");
                            } else {

                                handler.sendEmptyMessage(R.id.COMMITAPN_ERROR);
                                Log.e(TAG, "提交APN错误");
                            }
                        }

                        @Override
                        public void requestFail(String tag, String response, int i, String responseDes) {

                            handler.sendEmptyMessage(R.id.COMMITAPN_NETFAIL);
                        }
                    });

        }
    };

    /**
     * Collects every name that getUserInfo parses, added on each call.
     */
    private ArrayList<String> usernames = new ArrayList<String>();
    private List<UserAccountInfoBean> userInfos = new ArrayList<UserAccountInfoBean>();
    /**
     * Preference key for the saved account list, in the name/pwd/remember format that saveUserInfo
     * writes.
     */
    private final String PREF_USERINFO = "userName_userpass";

    /**
     * Moves the current user to the front of userInfos. An entry with the same name is removed and
     * its password kept, then a new entry with remember set to false is put at index 0. Example:
     * [b, a] with current user a becomes [a, b], with a's password carried over; an unknown user c
     * turns [b, a] into [c, b, a] with a null password.
     */
    private void checkUser() {
        int position = -1;
        String userName = BaseApplication.getInstance().getUserId_2();
        Log.i(TAG, "用户名--->" + userName);
        String pass = null;
        for (int i = 0; i < userInfos.size(); i++) {
            if (userInfos.get(i).getName().equals(userName)) {
                position = i;
                pass = userInfos.get(i).getPwd();
                break;
            }
        }
        if (position >= 0) {
            Log.i(TAG, "移除" + position);
            userInfos.remove(position);
        }

        UserAccountInfoBean bean = new UserAccountInfoBean();
        bean.setName(userName);
        bean.setPwd(pass);
        Log.i(TAG, "----pass---" + (pass != null));
        bean.setRemember(false);
        userInfos.add(0, bean);
    }

    /**
     * Parses the stored string into beans. Example: "a/p1/true,b/p2/false" takes the comma branch
     * and gives two beans; "a/p1/true" takes the single-user branch. A non-empty value with
     * neither ',' nor '/' gives an empty list.
     */
    private List<UserAccountInfoBean> getUserInfo() {
        String infoData = SpUtil.getShareData(PREF_USERINFO);

        List<UserAccountInfoBean> users = new ArrayList<UserAccountInfoBean>();

        // A null or empty value skips both branches and returns an empty list.
        if (infoData != "" && infoData != null) {
            if (infoData.contains(",")) {
                // 多用户
                String[] strUsers = UserAccountInfoBean.splitAccounts(infoData);
                for (String s : strUsers) {
                    UserAccountInfoBean user = new UserAccountInfoBean();
                    // Each entry needs at least two "/", or indexing throws. Names must not
                    // contain "/".
                    String[] sUser = UserAccountInfoBean.splitAccount(s);
                    user.name = sUser[0];
                    user.pwd = sUser[1];
                    user.isRemember = Boolean.parseBoolean(sUser[2]);

                    usernames.add(sUser[0]);
                    users.add(user);
                }
            } else if (infoData.contains("/")) {
                // 一个用户
                UserAccountInfoBean user = new UserAccountInfoBean();
                String[] sUser = UserAccountInfoBean.splitAccount(infoData);
                user.name = sUser[0];
                user.pwd = sUser[1];
                user.isRemember = Boolean.parseBoolean(sUser[2]);

                usernames.add(sUser[0]);
                users.add(user);
            }
        }

        return users;
    }

    /**
     * Writes userInfos back under the same key, entries joined by ','. Example: [a(p1, false),
     * b(p2, true)] is stored as "a/p1/false,b/p2/true". A null password is written as the text
     * null.
     */
    private void saveUserInfo() {
        checkUser();
        String username = "";
        for (UserAccountInfoBean info : userInfos) {
            String user = info.getName() + "/" + info.getPwd();
            if (info.isRemember()) {
                user = user + "/" + true;
            } else {
                user = user + "/" + false;
            }
            // True on the first pass, because username still refers to the same literal it was set
            // to.
            if (username == "") {
                username = user;
            } else {
                username = username + "," + user;
            }
        }
        // 保存多个用户
        SpUtil.putShareData(PREF_USERINFO, username);
    }

    /**
     * Acts only on replies whose tag is the link path. OK stores the new status, taken from type,
     * in the field and in the singleton, and leaves the checkbox as toggled. ERROR, NOUSR or any
     * other text flips the box back and shows a message.
     */
    @Override
    public void requestSuccess(String tag, String response, String responseDes, Object data) {
        CustomProgress.closeprogress();
        if (HttpConstants.Paths.wxRelUser.equals(tag)) {
            if (responseDes.trim().equalsIgnoreCase("OK")) {
                if (type.equals("add")) {
                    relationWXStatus = "1";
                } else {
                    relationWXStatus = "0";
                }
                UserInfoBean.getInstance().setRelWeixin(relationWXStatus);

            } else if (responseDes.trim().equalsIgnoreCase("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, R.string.request_error);
                cb_wechat.setChecked(!cb_wechat.isChecked());
            } else if (responseDes.trim().equalsIgnoreCase("NOUSR")) {
                cb_wechat.setChecked(!cb_wechat.isChecked());
                ToastAlone.showBigToast((Activity) mContext, R.string.login_no_user);
            } else {
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                cb_wechat.setChecked(!cb_wechat.isChecked());
            }
        }
    }

    @Override
    public void requestFail(String tag, String response, int i, String responseDes) {
        // Closes the progress dialog for any failed request, but restores the checkbox only for
        // the link path.
        CustomProgress.closeprogress();
        Toast.makeText(mContext, responseDes, Toast.LENGTH_SHORT).show();
        if (HttpConstants.Paths.wxRelUser.equals(tag)) {
            cb_wechat.setChecked(!cb_wechat.isChecked());
        }

    }

    @Override
    protected boolean needsBindEventBus() {
        // Registers with the event bus, but hasEventComming below ignores every event.
        return true;
    }

    @Override
    protected void hasEventComming(EventCenter paramEventCenter) {

    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int getLayout() {
        // Same layout as getContentViewLayoutID returns.
        return R.layout.frag_mine;
    }

    /**
     * resultCode -1 is Activity.RESULT_OK. data and its extras are read without a null check, so
     * an OK result must carry an extras bundle. isExitLogin finishes the host and opens login;
     * isDisableAccacount finishes it and reopens MainActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = (Activity) mContext;
        if (resultCode == -1) {
            Bundle bundle = data.getExtras();
            if (bundle.getBoolean("isExitLogin")) {
                getActivity().finish();
                startActivity(new Intent(mContext, LoginActivity.class));
            } else if (bundle.getBoolean("isDisableAccacount")) {
                getActivity().finish();
                startActivity(new Intent(mContext, MainActivity.class));
            }
        }

    }

}
