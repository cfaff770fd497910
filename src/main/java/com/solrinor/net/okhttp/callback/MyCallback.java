/*
 * Turns an OkHttp response into exactly one requestFail or requestSuccess call on the
 * RequestListener, always posted to the activity's UI thread. A successful body is read in full
 * and then split by URL. URLs not containing the security path are decoded with the stored user
 * key plus a 4-character salt. Security-path responses carry their own 8-character key, and their
 * decoded server key and public key parts are saved to shared preferences. The decoded text and
 * status sit in instance fields that the posted lambdas read later. Where the status calls for it,
 * each branch also RSA-decrypts a session key from "sk" and uses it to AES-decrypt "biz".
 */
package com.solrinor.net.okhttp.callback;

import android.app.Activity;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.TLog;
import com.solrinor.utils.ToastAlone;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MyCallback implements Callback {
    private String TAG = MyCallback.class.getSimpleName();

    private RequestListener mResponseHandler;
    private String mUrl;
    private Object mObject;
    /**
     * Every listener call goes through this activity's runOnUiThread, because OkHttp invokes these
     * methods off the UI thread.
     */
    private Activity mActivity;

    public MyCallback(RequestListener mResponseHandler, String mUrl, Object mObject, Activity mActivity) {
        this.mResponseHandler = mResponseHandler;
        this.mUrl = mUrl;
        this.mObject = mObject;
        this.mActivity = mActivity;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mActivity.runOnUiThread(() -> {
            // Transport failures always report the fixed code 409 with the exception's message.
            mResponseHandler.requestFail(mUrl, "", 409, e.getMessage());
        });
    }

    /**
     * These fields are written on the OkHttp thread and read by lambdas that run later, so one
     * instance serving several calls would share them.
     */
    String responseData = "";
    String status = "";

    @Override
    public void onResponse(Call call, final Response response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            try {
                responseData = body.string();
                // The substring "ERROR" anywhere in the raw body counts as a failure, before any
                // decoding.
                if (responseData.contains("ERROR")) {
                    mActivity.runOnUiThread(() -> {
                        mResponseHandler.requestFail(mUrl, "", response.code(), "ERROR");
                    });
                    return;
                }
            } catch (final IOException e) {
                e.printStackTrace();
                mActivity.runOnUiThread(() -> {
                    mResponseHandler.requestFail(mUrl, "", response.code(), e.getMessage());
                });
                return;
            } finally {
                // Runs on every exit from the try, including both early returns.
                body.close();
            }
            if (!mUrl.contains(HttpConstants.Paths.security)) {
                String key = UserInfoBean.getInfoBean().getKey();
                String responseData1 = responseData;
                if (isJSON(responseData1)) {
                    JSONObject jsonObject = JSON.parseObject(responseData1);
                    String msg = jsonObject.getString("msg");
                    Integer code = jsonObject.getInteger("code");
                    // A JSON body with "msg" is reported as a server failure. For example,
                    // {"code":401,"msg":"x"} yields requestFail(mUrl, "", 401, "x"), and without
                    // "code" the HTTP status is used.
                    if (msg != null) {
                        mActivity.runOnUiThread(() -> mResponseHandler.requestFail(mUrl, "", code != null ? code : response.code(), msg));
                        return;
                    }
                }
                Log.e("网络请求", "网络请求-->" + responseData1);
                // The first 4 characters are appended to the user key to form the decode key
                try {
                    // For example, "abcdXYZ" gives salt "abcd", payload "XYZ" and key
                    // userKey+"abcd". A body under 4 characters throws here and ends as "Server
                    // error".
                    String salt = responseData1.substring(0, 4);
                    String s1 = responseData1.substring(4);
                    responseData1 = new Dec_Enc().Decode(s1, key + salt);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAlone.showBigToast(mActivity, "Server error");
                    mActivity.runOnUiThread(() -> {
                        mResponseHandler.requestFail(mUrl, "", response.code(), "Server error");
                    });
                    return;
                }
                for (int i = 0; i <= responseData1.length() / 1000; i++) {
                    int endIndex = (i + 1) * 1000;
                    if (endIndex > responseData1.length()) {
                        endIndex = responseData1.length();
                    }
                }
                responseData = responseData1;
                // Stays true when the JSON parse fails or the status is another value, and then
                // the Dec_Enc output is passed on unchanged. It stays false only when the RSA or
                // AES step throws.
                boolean decrypted = true;
                try {
                    org.json.JSONObject json = new org.json.JSONObject(responseData);
                    status = json.optString("status");
                    String biz = json.optString("biz");
                    String sk = json.optString("sk");
                    if (status.equals("OK") || status.equals("BINDED") || status.equals("FORMATING")) {
                        decrypted = false;
                        // Decodes "sk" from Base64 and RSA-decrypts it with ServiceApI.priKey; the
                        // result is the AES key for "biz".
                        String sessionKey = new String(ServiceApI.rsa.decrypt(ServiceApI.priKey, Base64.decode(sk, Base64.DEFAULT)));
                        responseData = AES.Decrypt(biz, sessionKey);
                        decrypted = true;
                        TLog.e("解密后的返回数据->" + responseData);
                    }
                } catch (Exception e) {
                }
                if (!decrypted) {
                    mActivity.runOnUiThread(() -> {
                        mResponseHandler.requestFail(mUrl, "", response.code(), "Server error");
                    });
                    return;
                }
            } else {
                try {
                    String responseData1 = responseData;
                    // The first 8 characters are the decode key
                    String temp = responseData1.substring(0, 8);
                    responseData = new Dec_Enc().Decode(responseData1.substring(8), temp);
                    Log.e(TAG, "解密后的JSON->" + responseData);
                    org.json.JSONObject json = new org.json.JSONObject(responseData);
                    status = json.optString("status");
                    String biz = json.optString("biz");
                    String sk = json.optString("sk");
                    String sessionKey = new String(ServiceApI.rsa.decrypt(ServiceApI.priKey, Base64.decode(sk, Base64.DEFAULT)));
                    // The assignment inside the call makes the AES plaintext the value that
                    // requestSuccess later receives.
                    SolrinorJsonBean solrinorJsonBean = JSON.parseObject(responseData = AES.Decrypt(biz, sessionKey), SolrinorJsonBean.class);
                    String serverBean = solrinorJsonBean.getServerBean().getKeyValue();
                    String pubKey = AES.Decrypt(solrinorJsonBean.getServerBean().getPubKey(), sessionKey);
                    // The text is read as "exp:mod", and only split[0] and split[1] are stored.
                    // Without a colon, nothing is saved.
                    if (pubKey != null && pubKey.contains(":")) {
                        String[] split = pubKey.split(":");
                        String exp = split[0];
                        String md = split[1];
                        SpUtil.putShareData("expServerPub", exp);
                        SpUtil.putShareData("modServerPub", md);
                    }
                    Log.e(TAG, "pubKey->" + pubKey);
                    // The server's key value is saved under "des_key" and also set as the user key
                    // on UserInfoBean.getInstance().
                    SpUtil.putShareData("des_key", serverBean);
                    UserInfoBean.getInstance().setKey(serverBean);
                    TLog.e("解密后的返回数据->" + responseData);
                } catch (Exception e) {
                    Log.e(TAG, "业务服务器返回数据解码报错！！！！！！！！！");
                    mActivity.runOnUiThread(() -> {
                        mResponseHandler.requestFail(mUrl, "", response.code(), "Server error");
                    });
                    return;
                }
            }
            // Reached by both branches only after decoding has succeeded; responseData and status
            // hold their final values here.
            mActivity.runOnUiThread(() -> {
                mResponseHandler.requestSuccess(mUrl, responseData, status, mObject);
            });
        } else {
            // A non-2xx response reports the HTTP code and message without reading the body.
            mActivity.runOnUiThread(() -> {
                mResponseHandler.requestFail(mUrl, "", response.code(), response.message());
            });
        }
    }

    /**
     * Returns true only when fastjson parses str without throwing; any exception gives false.
     */
    public static boolean isJSON(String str) {
        boolean result = false;
        try {
            JSON.parse(str);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
}
