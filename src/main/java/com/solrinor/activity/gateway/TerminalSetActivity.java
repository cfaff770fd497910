/*
 * Shows one terminal passed in by the caller and lets the user rename it, open its association
 * screen, arm or disarm it (or switch it), run a timed bind cycle and delete it. Each action posts
 * a parameter map through ServiceApI with this activity as the RequestListener, and requestSuccess
 * routes each reply by request path and status code. The bind cycle shares state between the main
 * thread and timer threads: progress, two Timers and the bottom-sheet views. onClick starts the
 * cycle, and stopBindTerminalCheck resets it when called from the handler, the dialog's dismiss
 * listener or onDestroy. onBackPressed hands the possibly renamed terminal, its list index and a
 * delete flag back to the caller.
 */
package com.solrinor.activity.gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.CustomProgress;
import com.solrinor.utils.MyDialog;
import com.solrinor.utils.ToastAlone;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.widgets.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalSetActivity extends BaseActivity implements RequestListener {


    private final String TAG = TerminalSetActivity.class.getSimpleName();
    private TerminalInfoBean terminalInfoBean;
    /**
     * uid, mac and token are read from the application once, when this activity object is created,
     * so later changes there are not seen by this screen.
     */
    private String uid = BaseApplication.getInstance().getUserId_2();
    private String sid;
    private String mac = BaseApplication.getInstance().getMac();
    /**
     * Holds the last name entered in the rename dialog; requestSuccess copies it into the view and
     * the bean only when setTerminalName answers OK.
     */
    private String ed_text;
    private String token = BaseApplication.getInstance().getToken();
    /**
     * Not used for logic here; it is only passed back in onBackPressed so the caller can find the
     * row.
     */
    private int index;//在列表中的位置
    @BindView(R.id.rlName)
    View rlName;
    @BindView(R.id.rlTerminalRel)
    View rlTerminalRel;
    @BindView(R.id.rlBind)
    View rlBind;
    @BindView(R.id.rlControl)
    View rlControl;

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.btn_delete)
    Button btn_delete;

    /**
     * Message code that the progress timer sends to handler when progress reaches 100, so the stop
     * goes through handler instead of running inside the timer task.
     */
    private final int TERMINAL_BIND_STOP = 0x10;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Keys are "terminal", "sid" and "index". The bean must be present, because
        // initViewsAndEvents reads it at once. getInt gives 0 when "index" is absent.
        terminalInfoBean = (TerminalInfoBean) extras.getSerializable("terminal");
        sid = extras.getString("sid");
        index = extras.getInt("index");
    }

    @Override
    protected boolean needsBindEventBus() {
        return false;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }


    @Override
    protected void initViewsAndEvents() {
        setTitleString(R.string.terminal_details);
        tv_name.setText(terminalInfoBean.getName());
        rlName.setOnClickListener(this);
        rlTerminalRel.setOnClickListener(this);
        rlBind.setOnClickListener(this);
        rlControl.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        initBindProDialog();


        // "105" hides only the association row. "104" keeps every row. Any other code hides
        // association, bind and control. The name row and delete button stay visible in every
        // case.
        String code = terminalInfoBean.getCode();

        //根据终端类型显示
        if (code.equals("105"))//如果是插座
        {
            rlTerminalRel.setVisibility(View.GONE);//隐藏关联
        } else if (!code.equals("104"))//如果不是声光报警
        {
            rlTerminalRel.setVisibility(View.GONE);//隐藏关联
            rlBind.setVisibility(View.GONE);//隐藏绑定
            rlControl.setVisibility(View.GONE);//布防和撤防
        }
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_terminal_set;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    public void onClick(View v) {
        // Back is handled before super.onClick so that the result bundle is set before finishing.
        if (v == imgbtnBack) {
            onBackPressed();
            return;
        }
        super.onClick(v);
        if (v == rlName) {

            MyDialog.dialog2BtnEdit(mContext, getString(R.string.camera_name), getString(R.string.camera_name), terminalInfoBean.getName(), getString(R.string.cancel), getString(R.string.ok), new MyDialog.Dialog2EditListener() {
                @Override
                public void leftOnclick() {

                }

                @Override
                public void rightOnclick(EditText editText, Dialog dialog) {
                    // A request is sent only when the trimmed text is non-empty and differs from
                    // the current name. For example, "  Kitchen " with the current name "Kitchen"
                    // trims to an equal string, so OK does nothing.
                    ed_text = editText.getText().toString().trim();
                    if (!ed_text.equals("") && !ed_text.equals(terminalInfoBean.getName())) {
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("uid", uid);
                        paramsMap.put("sn", terminalInfoBean.getSn());
                        paramsMap.put("sid", sid);
                        paramsMap.put("name", ed_text);
                        paramsMap.put("token", token);
                        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
                        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.setTerminalName, TerminalSetActivity.this);
                    }
                }

                @Override
                public void dismiss() {

                }
            });

        }

        //设备关联
        if (v == rlTerminalRel) {
            Bundle bundle = new Bundle();
            bundle.putString("sid", sid);
            bundle.putString("sn", terminalInfoBean.getSn());
            readyGo(TerminalRelActivity.class, bundle);
        }
        //绑定设备
        if (v == rlBind) { //底部窗口
            if (bindProDialog != null) {
                bindProDialog.show();
            }
        }
        if (v == d_p_delete_imgbtn) {
            if (bindProDialog != null) {
                bindProDialog.dismiss();
            }
        }
        //绑定设备 开始/结束绑定
        if (v == start_bind_tv) {
            // progress 0 means no cycle is running; any other value means one is, so a second tap
            // on the same text stops it.
            if (progress == 0) {
                start_bind_tv.setText(R.string.terminal_bind_stop);
                // Ticks every 300 ms from the start, so 100 ticks take about 30 s, after which the
                // handler is asked to stop.
                final Timer timer = new Timer();
                progressTimer = timer;
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Shares the lock with stopBindTerminalCheck. A tick that was already
                        // queued when the timer was cancelled or replaced sees a different
                        // progressTimer and returns without raising progress.
                        synchronized (TerminalSetActivity.this) {
                            if (progressTimer != timer) {
                                return;
                            }
                            progress++;
                            roundProgressBar.setProgress(progress);
                            if (progress == 100) {
                                handler.sendEmptyMessage(TERMINAL_BIND_STOP);
                            }
                        }
                    }
                }, 0, 300);


                // Posts bindTerminal at once and then every 5000 ms, about six requests in a 30 s
                // cycle. runOnUiThread moves each post off the timer thread.
                requestTimer = new Timer();
                requestTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindTerminal(terminalInfoBean.getCode(), terminalInfoBean.getSn());
                            }
                        });
                    }
                }, 0, 5000);
            } else {
                stopBindTerminalCheck();
            }
        }
        //布防和撤防
        if (v == rlControl) {
            // Codes other than 104 and 105 keep image 0 and empty texts, but initViewsAndEvents
            // already hides this row for them.
            int imageRes = 0;
            String textLeft = "";
            String textRight = "";
            String code = terminalInfoBean.getCode();
            if (code != null && code.equals("104"))//声光报警器
            {
                textLeft = getString(R.string.terminal_sgbj_voice_off);//撤防
                textRight = getString(R.string.terminal_sgbj_voice_on);//布防
                imageRes = R.mipmap.terminal_sgbj_blue;
            } else if (code != null && code.equals("105"))//电量插座
            {
                textLeft = getString(R.string.terminal_socket_off);//关闭插座
                textRight = getString(R.string.terminal_socket_on);//打开插座
                imageRes = R.mipmap.terminal_cz_blue;
            }
            MyDialog.dialog2BtnTerminalControl(mContext, imageRes, textLeft, textRight, new MyDialog.Dialog2Listener() {
                @Override
                public void leftOnclick() {
                    // The left button sends "002" (disarm or off) and the right sends "001" (arm
                    // or on), as the note above controlTerminal lists.
                    controlTerminal("002");
                }

                @Override
                public void rightOnclick() {
                    controlTerminal("001");
                }

                @Override
                public void dismiss() {

                }
            });

        }
        if (v == btn_delete) {
            //删除设备
            deleteTerminal();
        }
    }

    //删除设备
    private void deleteTerminal() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        paramsMap.put("sn", terminalInfoBean.getSn());
        // umac joins uid and mac with a comma, for example uid "7" and mac "aa" give "7,aa".
        paramsMap.put("umac", uid + "," + mac);
        paramsMap.put("sid", sid);
        paramsMap.put("token", token);
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.deleteTerminal, TerminalSetActivity.this);
    }

    //控制终端 ocode: 001-布防/打开 002-撤防/关闭
    private void controlTerminal(String ocode) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        paramsMap.put("sn", terminalInfoBean.getSn());
        paramsMap.put("ocode", ocode);
        paramsMap.put("sid", sid);
        paramsMap.put("token", token);
        CustomProgress.openprogress(mContext, getString(R.string.normal_wait));
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.controlTerminal, TerminalSetActivity.this);
    }

    /**
     * Unlike the other requests, this opens no progress dialog, so the 5 s polls leave the screen
     * usable. Its reply goes to the shared bind/control branch of requestSuccess.
     */
    private void bindTerminal(String code, String sn) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", uid);
        paramsMap.put("mac", mac);
        paramsMap.put("sn", sn);
        paramsMap.put("sid", sid);
        paramsMap.put("code", code);
        paramsMap.put("umac", uid + "," + mac);
        paramsMap.put("token", token);
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paramsMap, HttpConstants.Paths.bindTerminal, TerminalSetActivity.this);
    }


    /**
     * Bottom-sheet fields are filled by bindProDialogView. stopBindTerminalCheck uses
     * roundProgressBar and start_bind_tv, so it needs initBindProDialog to have run first.
     */
    private CustomDialog bindProDialog;
    private ImageButton d_p_delete_imgbtn;
    private RoundProgressBar roundProgressBar;
    private TextView start_bind_tv;
    private Timer progressTimer;
    private Timer requestTimer;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TERMINAL_BIND_STOP) {
                stopBindTerminalCheck();
            }
        }
    };


    /**
     * Built once in initViewsAndEvents. Dismissing it runs stopBindTerminalCheck, so closing the
     * sheet also ends polling.
     */
    private void initBindProDialog() {
        bindProDialog = new CustomDialog(mContext, R.style.MyDialog, R.layout.dialog_progress_layout);
        Window window = bindProDialog.getWindow();
        // Anchors the sheet to the bottom at full width, with its height wrapping its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        // Looks up the sheet's children through its window and sends their clicks to this
        // activity's onClick.
        bindProDialogView(window);
        bindProDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                stopBindTerminalCheck();
            }
        });
    }


    private void stopBindTerminalCheck() {
        // Takes the same lock as the timer task, so a tick cannot interleave with the reset.
        // Afterwards progress is 0 and both timers are null, so the next start tap begins a fresh
        // cycle. Calling it while idle only resets the views again.
        synchronized (this) {
            progress = 0;
            roundProgressBar.setProgress(0);
            start_bind_tv.setText(R.string.terminal_bind_start);
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (requestTimer != null) {
                requestTimer.cancel();
                requestTimer = null;
            }
        }
    }


    private void bindProDialogView(Window window) {
        d_p_delete_imgbtn = (ImageButton) window.findViewById(R.id.delete_imgbtn);
        roundProgressBar = (RoundProgressBar) window.findViewById(R.id.roundProgressBar);
        start_bind_tv = (TextView) window.findViewById(R.id.start_bind_tv);
        d_p_delete_imgbtn.setOnClickListener(this);
        start_bind_tv.setOnClickListener(this);
    }


    /**
     * Written by the timer thread and read on the main thread in onClick.
     */
    private volatile int progress = 0;

    /**
     * Set only when delete returns OK, and returned to the caller as "delete".
     */
    private boolean isDelete = false;

    @Override
    public void requestSuccess(String s, String s1, String code, Object o) {
        // s is the request path used for routing. The progress dialog is closed even for bind
        // polls, which never open one.
        CustomProgress.closeprogress();
        //设置终端名称
        if (HttpConstants.Paths.setTerminalName.equals(s)) {
            // Status codes compare case-insensitively, and any unlisted status shows
            // request_error.
            if (code.equalsIgnoreCase("OK")) {
                tv_name.setText(ed_text);
                terminalInfoBean.setName(ed_text);
            } else if (code.equalsIgnoreCase("NODEV")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_nodev));
            } else if (code.equalsIgnoreCase("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            } else if (code.equalsIgnoreCase("NOTER")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.terminal_nodev));
            } else {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            }
            //绑定设备
        } else if (HttpConstants.Paths.bindTerminal.equals(s) || HttpConstants.Paths.controlTerminal.equals(s)) {
            // OK on bind or control does nothing here. Any other status shows a toast, which can
            // happen once per 5 s poll while binding runs.
            if (code.equalsIgnoreCase("OK")) {

            } else if (code.equalsIgnoreCase("NODEV")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_nodev));
            } else if (code.equalsIgnoreCase("NOTER")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.terminal_nodev));
            } else if (code.equalsIgnoreCase("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            } else if (code.equalsIgnoreCase("OFFLINE")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_offliine));
            } else {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            }
            //删除设备
        } else if (HttpConstants.Paths.deleteTerminal.equals(s)) {
            if (code.equalsIgnoreCase("OK")) {
                // Set before onBackPressed so the returned bundle carries delete=true as the
                // activity finishes.
                isDelete = true;
                onBackPressed();
            } else if (code.equalsIgnoreCase("NODEV")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_nodev));
            } else if (code.equalsIgnoreCase("NOTER")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.terminal_nodev));
            } else if (code.equalsIgnoreCase("ERROR")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            } else if (code.equalsIgnoreCase("OFFLINE")) {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.gateway_offliine));
            } else {
                ToastAlone.showBigToast((Activity) mContext, mContext.getString(R.string.request_error));
            }
        }


    }

    @Override
    public void requestFail(String s, String s1, int code, String s2) {
        CustomProgress.closeprogress();
        // s2 becomes the toast text as it is.
        ToastAlone.showBigToast((Activity) mContext, s2);
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("terminal", terminalInfoBean);
        bundle.putInt("index", index);
        bundle.putBoolean("delete", isDelete);
        // Extras are added to the launching intent and returned with RESULT_OK whether or not
        // anything changed.
        setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Timers are stopped first, then queued handler messages are dropped, so no stop message
        // runs after destroy.
        stopBindTerminalCheck();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
