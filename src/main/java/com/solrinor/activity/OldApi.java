/*
 * Shared request helper. post fills in uid, mac and token, sends the form through ServiceApI and
 * turns the reply into exactly one Message on the given handler. Each page's handler then calls
 * failed to dismiss its loading dialog and detect the failure code.
 */
package com.solrinor.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solrinor.BaseApplication;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.dialog.LoadingDialog;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;

import java.util.Map;

/**
 * 旧版页面的任务向云端发请求: 带上账号, 手机标识和令牌, 把回复作为消息交给页面的 Handler
 * (what 为 reply 中的码; 状态不在 codes 中, 或请求失败时为 failWhat; obj 为回复的正文或失败原因)
 */
class OldApi {

    static void post(Activity activity, Map<String, String> params, String path, final Handler handler,
                     final String[] statuses, final int[] whats, final int failWhat) {
        // uid and token are filled in only when absent, so a caller can supply its own; mac is
        // always overwritten.
        if (!params.containsKey("uid")) {
            params.put("uid", BaseApplication.getInstance().getUserId_2());
        }
        params.put("mac", BaseApplication.getInstance().getMac());
        if (!params.containsKey("token")) {
            params.put("token", UserInfoBean.getInstance().getToken());
        }
        ServiceApI.getInstance().doPostRequest(activity, activity.getClass().getSimpleName(), params, path, new RequestListener() {
            @Override
            public void requestSuccess(String url, String body, String status, Object obj) {
                int what = failWhat;
                // statuses and whats are parallel arrays. With {"OK","ERRORPSD"}, {1,6} and
                // failWhat 5, ERRORPSD becomes 6 with the body as obj, and any other status
                // becomes 5 with that status as obj.
                for (int i = 0; i < statuses.length; i++) {
                    if (statuses[i].equals(status)) {
                        what = whats[i];
                    }
                }
                handler.sendMessage(Message.obtain(handler, what, what == failWhat ? status : body));
            }

            @Override
            public void requestFail(String url, String title, int code, String errorMsg) {
                handler.sendMessage(Message.obtain(handler, failWhat, errorMsg));
            }
        });
    }

    /** 收起加载框; 是失败的消息时显示云端的状态并返回 true */
    static boolean failed(Activity activity, LoadingDialog loadingDialog, Message msg, int failWhat) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The toast appends obj, which on failure messages is the unmatched status or the error
        // text.
        if (msg.what == failWhat) {
            Toast.makeText(activity, activity.getString(R.string.request_error) + " " + msg.obj, Toast.LENGTH_SHORT).show();
        }
        return msg.what == failWhat;
    }
}
