/*
 * Shows a QR code holding a wifi name, a password and a random code for a camera to scan, then
 * polls the server until the binding is settled. initViewsAndEvents renders the code and queues
 * BIND_WAIT, and each BIND_WAIT runs checkBind, whose reply posts the next message to the shared
 * handler. WAIT and failed requests reschedule the poll after three seconds. OK and REPEAT save
 * the wifi details, open BindSucceedActivity and call the app manager's exit. BINDED shows a
 * dialog naming the first binder, OUTMAX and FAIL show a toast and stop, and onDestroy removes
 * pending polls and frees the tip sound player.
 */
package com.solrinor.activity.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.zxing.WriterException;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.BindSucceedActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.zxing.encoding.EncodingHandler;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码绑定摄像机，轮询绑定结果
 */

public class QrBindActivity extends BaseActivity {

    private String TAG = QrBindActivity.class.getSimpleName();

    /**
     * The handler is created on the main thread when the activity is built, so every message,
     * including those sent from network callbacks, is handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.id.BIND_BINDED:
                    showBindedDialog();
                    break;
                case R.id.BIND_OK:
                    Intent intent1 = new Intent();
                    intent1.putExtra("type", "q2");
                    intent1.setClass(mContext, BindSucceedActivity.class);
                    readyGoForResult(BindSucceedActivity.class, 0);
                    // Saves the network name and password that were encoded into the QR code under
                    // wifiName and wifiPass.
                    SpUtil.putShareData("wifiName", netName);
                    SpUtil.putShareData("wifiPass", netPassWord);
                    BaseAppManager.getInstance().exit();
                    break;
                case R.id.BIND_REPEAT:
                    Intent intent2 = new Intent();
                    intent2.putExtra("type", "q2");
                    intent2.setClass(mContext, BindSucceedActivity.class);
                    readyGoForResult(BindSucceedActivity.class, 0);
                    SpUtil.putShareData("wifiName", netName);
                    SpUtil.putShareData("wifiPass", netPassWord);
                    BaseAppManager.getInstance().exit();
                    break;
                case R.id.BIND_WAIT:
                    // Each poll is one request; the next BIND_WAIT is queued only from that
                    // request's reply.
                    checkBind();
                    break;
                // The poll ends here, so the user is told why.
                case R.id.BIND_OUTMAX:
                    Toast.makeText(mContext, R.string.user_list_add_limit, Toast.LENGTH_SHORT).show();
                    break;
                // Statuses that match no known value end up here, and as with OUTMAX nothing is
                // rescheduled.
                case R.id.BIND_FAIL:
                    Toast.makeText(mContext, R.string.bind_device_failed, Toast.LENGTH_SHORT).show();
                    break;
                // Posted 500 ms after start to play the scan tip when enabled; the player is kept
                // in a field so onDestroy can stop and release it.
                case 9:
                    if (ConfigInfo.isPlayTipVoice) {
                        mediaPlayer01 = MediaPlayer.create(QrBindActivity.this.mContext, R.raw.qr_bind_tip);
                        mediaPlayer01.start();
                    }
            }
        }
    };

    private ImageView qr_img;

    /**
     * Set only in getBundleExtras, yet used by the dialog, the toasts and the requests, so that
     * method has to run before initViewsAndEvents.
     */
    private Context mContext;

    private String netName = "", netPassWord = "";

    /**
     * Chosen once per activity instance; with bounds 0 and 32767 it lies in 0..32766, and the same
     * value goes into the QR code as c and into every poll as code.
     */
    private int provingNumber = getRandom(0, 32767);

    private String nickName;

    private Button ok_btn;

    private TextView tip_tv;

    private String initUser = "";

    private CustomDialog bindedDialog;

    private String uid;

    private String timeZoneId;

    private MediaPlayer mediaPlayer01;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qr_bind;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    /**
     * Expects a non-null bundle; name, pass and timeZone become the QR contents and the zone sent
     * with each poll, and nickName is the default camera name.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        uid = BaseApplication.getInstance().getUserId_2();
        netName = extras.getString("name");
        netPassWord = extras.getString("pass");
        timeZoneId = extras.getString("timeZone");
        nickName = getString(R.string.camere_default_name);
        mContext = this;
    }

    /**
     * Draws nextInt(max), folds it into the span max - min + 1, then adds min. For min 0 and max
     * 32767 the span is 32768, which is larger than any draw, so the modulo changes nothing and
     * the result is 0..32766.
     */
    private int getRandom(int min, int max) {
        SecureRandom random = new SecureRandom();
        int s = random.nextInt(max) % (max - min + 1) + min;
        return s;
    }

    @Override
    protected void initViewsAndEvents() {
        handler.sendEmptyMessageDelayed(9, 500);
        setTitleString(getString(R.string.setp_2) + " " + getString(R.string.terminal_add_qr));
        qr_img = findViewById(R.id.qr_img);
        // Builds the payload by concatenation; with name s, pass p and code 1234 it reads
        // {"p":"p","s":"s","c":"1234"}.
        String result = "{\"p\":\"" + netPassWord + "\",\"s\":\"" + netName + "\",\"c\":\"" + provingNumber + "\"}";

        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodingHandler.createQRCode(result, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                    , 500, getResources().getDisplayMetrics()));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        qr_img.setImageBitmap(qrCodeBitmap);
        handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 1000);
        initBindedDialog();

    }


    /**
     * Sends one bind check with the user id, device mac, code, camera name, zone, the stored mod
     * and exp values and the session token, then turns the reply status into a handler message.
     */
    private void checkBind() {
        String token = BaseApplication.getInstance().getToken();
        String mac = BaseApplication.getInstance().getMac();
        String exp = SpUtil.getShareData(SpConstants.expLocalPub);
        String mod = SpUtil.getShareData("modLocalPub");
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("mac", mac);
        params.put("code", provingNumber + "");
        params.put("name", nickName);
        params.put("zone", timeZoneId);
        params.put("mod", mod);
        params.put("exp", exp);
        params.put("token", token);

        // The extra "test" parameter is sent only for the "solrinor_Network" config name.
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            params.put("test", "android");
        }
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, params, HttpConstants.Paths.checkBindQr, new RequestListener() {
            @Override
            public void requestSuccess(String msg, String body, String status, Object object) {
                // OK, WAIT and BINDED are matched after trimming, but REPEAT and OUTMAX without
                // it, so a padded REPEAT or OUTMAX falls through to BIND_FAIL.
                if (status.trim().equalsIgnoreCase("OK")) {
                    handler.sendEmptyMessage(R.id.BIND_OK);
                } else if (status.trim().equalsIgnoreCase("WAIT")) {
                    handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
                } else if (status.trim().equalsIgnoreCase("BINDED")) {
                    // initUser is filled in before BIND_BINDED is posted, so the text built in
                    // showBindedDialog already has the name.
                    SolrinorJsonBean jsonBean = JSON.parseObject(body, SolrinorJsonBean.class);
                    initUser = jsonBean.getInfo().getInitUser();
                    handler.sendEmptyMessage(R.id.BIND_BINDED);
                    Log.i(TAG, "管理者手机号码" + jsonBean.getInfo().getInitUser());
                } else if (status.equalsIgnoreCase("REPEAT")) {
                    handler.sendEmptyMessage(R.id.BIND_REPEAT);
                } else if (status.equalsIgnoreCase("OUTMAX")) {
                    handler.sendEmptyMessage(R.id.BIND_OUTMAX);

                } else {
                    handler.sendEmptyMessage(R.id.BIND_FAIL);
                }

            }

            @Override
            public void requestFail(String body, String msg, int errorCode, String status) {
                // A failed request is treated like WAIT and retried after three seconds, so a
                // network error alone does not end the poll.
                handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
            }

        });

    }


    /**
     * Builds the already-bound dialog once, up front: it cannot be cancelled and sits at the
     * bottom at full width with a slide animation, and its text is filled in only when it is
     * shown.
     */
    private void initBindedDialog() {
        bindedDialog = new CustomDialog(mContext, R.style.MyDialog, R.layout.dialog_binded_layout);
        bindedDialog.setCancelable(false);
        Window window = bindedDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        initBindedDialogView(window);
    }

    private void initBindedDialogView(Window window) {
        tip_tv = window.findViewById(R.id.dialog_title_tv);
        ok_btn = window.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dismisses the dialog and then calls the app manager's exit.
                bindedDialog.dismiss();
                BaseAppManager.getInstance().exit();
            }
        });

    }

    private void showBindedDialog() {
        // Skips showing when the dialog is already visible or the activity is finishing; errors
        // from show are logged rather than thrown.
        if (bindedDialog != null && !bindedDialog.isShowing() && !isFinishing()) {
            try {
                bindedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The text is set on every call, using initUser from the most recent BINDED reply.
        if (tip_tv != null) {
            String tip = getString(R.string.bind_binded_camera, initUser);
            tip_tv.setText(tip);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback only if it is running, then releases the player in either case and drops
        // the reference.
        if (mediaPlayer01 != null && mediaPlayer01.isPlaying()) {
            mediaPlayer01.stop();
        }
        if (mediaPlayer01 != null) {
            mediaPlayer01.release();
            mediaPlayer01 = null;
        }
        // Removing queued BIND_WAIT messages keeps the poll from starting new requests after the
        // screen is gone.
        handler.removeMessages(R.id.BIND_WAIT);
    }
}
