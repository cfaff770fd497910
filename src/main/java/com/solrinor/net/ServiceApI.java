/*
 * Builds and sends the app's encrypted requests to the server and decrypts its replies. getBiz
 * joins a request's fields into a key:value string and AES-encrypts it under a fresh 16-character
 * key. publicParameter RSA-encrypts that key with the server public key read from shared
 * preferences and adds client, version and time fields. mapToString flattens the result, and it is
 * encoded with the user key plus a random prefix into one data parameter for OkHttpClientTools.
 * Replies go back through decrypJsonChar, which needs the private key that initRSA stores in the
 * static priKey field.
 */
package com.solrinor.net;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.constants.SpConstants;
import com.solrinor.log.Log;
import com.solrinor.net.okhttp.OkHttpClientTools;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.AES;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RSAUtil;
import com.solrinor.utils.RandomChar;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.TLog;
import com.solrinor.utils.WLANUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceApI {
    /**
     * Volatile so the double-checked locking in getInstance hands every thread a fully built
     * object.
     */
    private volatile static ServiceApI instance = null;// 定义单例模式对象

    public ServiceApI() {
    }

    private static String TAG = ServiceApI.class.getSimpleName();

    /**
     * Key pair shared by the whole process; both stay null until initRSA runs, and decrypJsonChar
     * reads priKey.
     */
    public static RSAPublicKey pubKey;
    public static RSAPrivateKey priKey;

    /**
     * One RSAUtil shared by initRSA and decrypJsonChar; publicParameter creates its own instance
     * instead.
     */
    public static final RSAUtil rsa = new RSAUtil();

    /**
     * 对象单例化
     *
     * @return
     */
    public static ServiceApI getInstance() {
        if (instance == null) {
            synchronized (ServiceApI.class) {
                // Second check inside the lock, so two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new ServiceApI();
                }
            }
        }
        return instance;
    }

    /**
     * Reverses the request scheme for a reply: key is a Base64 RSA ciphertext of the AES key,
     * decrypted with priKey, and data is AES text under that key, parsed as SolrinorJsonBean. Any
     * exception in these steps is printed and null is returned, so callers must check for null.
     */
    public static SolrinorJsonBean decrypJsonChar(String data, String key) {
        SolrinorJsonBean solrinorJsonBean = null;
        try {
            byte[] bkey = rsa.decrypt(ServiceApI.priKey, Base64.decode(key, Base64.DEFAULT));
            String strkey = new String(bkey);
            String json = AES.Decrypt(data, strkey);
            solrinorJsonBean = JSON.parseObject(json, SolrinorJsonBean.class);
            Log.e(TAG, "LoginJson->" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return solrinorJsonBean;
    }

    /**
     * 设置公共参数
     *
     * @param activity
     * @param biz
     * @return
     */
    private Map<String, String> publicParameter(Activity activity, String biz, String aes) {
        // Builds the outer field set: biz is the payload getBiz already encrypted, and aes is the
        // plain AES key it used, which leaves the device only as sk, RSA-encrypted under the
        // server key.
        Map<String, String> publicParams = new HashMap<String, String>();
        String tm = SpUtil.getShareData("key_time"); //获取时间戳
        String modPub = SpUtil.getShareData("modServerPub"); //获取公钥
        String expPub = SpUtil.getShareData("expServerPub"); //获取公钥

        RSAUtil rsa = null;
        String sk = "";
        try {
            rsa = new RSAUtil();
            // The server key is stored as a hex modulus and exponent, hence radix 16; if either
            // preference is missing or encryption throws, the exception is swallowed and sk goes
            // out as an empty string.
            sk = Base64.encodeToString(rsa.encrypt(rsa.getRSAPublicKey(new BigInteger(modPub, 16), new BigInteger(expPub, 16)), aes.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
        }
        // Kept as the version when the package lookup fails.
        String version = "???";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        publicParams.put("biz", biz);
        publicParams.put("cl", "android");
        publicParams.put("cv", version);
        // Fixed protocol version field sent with every request built here.
        publicParams.put("pv", "2.0");
        publicParams.put("sk", sk);
        publicParams.put("tm", tm);

        return publicParams;
    }

    /**
     * 封装biz参数
     *
     * @param activity
     * @param params   参数
     * @param key      密钥
     * @return
     */
    private static String getBiz(Activity activity, Map<String, String> params, String key) {
        // Joins params as key:value pairs separated by &, in the map's iteration order, then
        // appends mac, exp and mod. For example, {id=7} gives id:7&mac:<address>&exp:<e>&mod:<m>,
        // and an empty map yields a string that starts with &mac.
        String query = "";
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (index == 0)
                query = entry.getKey() + ":" + entry.getValue();
            else
                query = query + "&" + entry.getKey() + ":" + entry.getValue();
            index++;
        }
        query = query + "&mac:" + UserInfoBean.getInstance().getMacAddress();

        String exp = SpUtil.getShareData(SpConstants.expLocalPub);  //获取公钥
        String mod = SpUtil.getShareData("modLocalPub"); //获取公钥
        String appChan = "";


        String mapStr = query + "&exp:" + exp + "&mod:" + mod;
        // Only when the current WLAN name equals this network is &test:android appended, so the
        // same call carries an extra field on that network.
        if (WLANUtil.getInfoName(activity).equals("solrinor_Network")) {
            appChan = "&test:android";
            mapStr = mapStr + appChan;
        }

        TLog.i("biz加密前=" + mapStr);
        String enJson = "";
        try {
            // If encryption throws, the empty string is returned and still used as biz.
            enJson = AES.Encrypt(mapStr, key);
            Log.i(TAG, "biz加密后=" + enJson);
        } catch (Exception e) {
        }

        return enJson;
    }

    /**
     * 封装data传入服务器参数
     *
     * @param map
     * @return
     */
    public static String mapToString(Map<String, String> map) {
        // Uses the same key:value&key:value format as getBiz but adds no extra fields. If {a=1,
        // b=2} iterates in that order the result is a:1&b:2, and an empty map gives an empty
        // string. HashMap input has no fixed order.
        String mapStr = "";
        int ii = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (ii == 0)
                mapStr = entry.getKey() + ":" + entry.getValue();
            else
                mapStr = mapStr + "&" + entry.getKey() + ":" + entry.getValue();
            ii++;
        }
        return mapStr;
    }

    /**
     * 初始化RSA（rsa加密字符串成base64字符串）
     */
    public void initRSA() {
        // Takes the pair from the shared rsa object; on failure both fields keep their previous
        // values, which are null on first use.
        try {
            pubKey = rsa.getRSAPublicKey();
            priKey = rsa.getRSAPrivateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取密钥
     *
     * @param activity
     * @param tag
     * @param url_ConfiurationFlag
     */
    public void getKey(Activity activity, String tag, String url_ConfiurationFlag, String data, RequestListener callback) {
        // Unlike the senders below, passes url and data as plain parameters with no encryption
        // step.
        Map<String, String> params = new HashMap<>();
        params.put("url", url_ConfiurationFlag);
        params.put("data", data);

        OkHttpClientTools.getInstance().get()
                .params(params)
                .activity(activity)
                .url(url_ConfiurationFlag)
                .enqueue(callback);
    }

    /**
     * 普通接口需要物理地址接口的封装
     *
     * @param activity
     * @param tag
     * @param map
     * @param url
     * @param callback
     */
    public void doPostRequest(Activity activity, String tag, Map<String, String> map, String url, RequestListener callback) {
        // A fresh key on each call, so equal parameters still produce a different biz every time.
        String keyAes = RandomChar.getRandomString(16);//AES密钥
        Map<String, String> publicParams = publicParameter(activity, getBiz(activity, map, keyAes), keyAes);
        String js = mapToString(publicParams);
        Log.e(tag, "参数temp->" + js);

        //je->4位随机数+用户密钥与随机数对参数加密
        String re = RandomNum.genRandomNum(4);
        Dec_Enc enc_dec = new Dec_Enc();

        // Read at call time from UserInfoBean, so the user key must be stored there before any
        // request is built.
        String userPubKey = UserInfoBean.getInfoBean().getKey();
        // re appears twice: in clear as the prefix of je and inside the encoding key userPubKey +
        // re, so the encoding key changes with each call.
        String je = re + enc_dec.Encode(js, userPubKey + re);

        Map<String, String> params = new HashMap<>();
        params.put("data", je);

        // Only the encoded data field is sent, through the client's get() builder.
        OkHttpClientTools.getInstance().get()
                .params(params)
                .activity(activity)
                .url(url)
                .enqueue(callback);
    }

    /**
     * 封装url
     *
     * @param activity
     * @param tag
     * @param map
     * @param url
     * @param callBack
     */
    public String convertToUrl(Activity activity, String tag, Map<String, String> map, String url, RequestListener callBack) {
        // Builds the same data value as doPostRequest but sends nothing; it returns
        // url?data=<value> for the caller to load, with the value appended without URL encoding.
        String keyAes = RandomChar.getRandomString(16);//AES密钥
        Map<String, String> publicParams = publicParameter(activity, getBiz(activity, map, keyAes), keyAes);
        String temp = mapToString(publicParams);
        Log.e(tag, "参数temp->" + temp);

        //je->4位随机数+用户密钥与随机数对参数加密
        String re = RandomNum.genRandomNum(4);
        String userPubKey = UserInfoBean.getInfoBean().getKey();
        Dec_Enc enc_dec = new Dec_Enc();

        String param = re + enc_dec.Encode(temp, userPubKey + re);
        Map<String, String> params = new HashMap<>();
        params.put("data", param);

        return url + "?data=" + param;
    }

    /**
     * 封装公共参数（加密前传入参数需要调用此方法）
     *
     * @param activity
     * @param tag
     * @param map
     * @param url
     * @param callback
     */
    public void doPostRequest(Activity activity, String tag, Map<String, String> map, String url, Object requestTag, RequestListener callback) {
        // Same pipeline as the five-argument doPostRequest, except that requestTag is attached to
        // the request through tag().
        String keyAes = RandomChar.getRandomString(16);//AES密钥
        Map<String, String> publicParams = publicParameter(activity, getBiz(activity, map, keyAes), keyAes);
        String temp = mapToString(publicParams);
        Log.e(tag, "参数temp->" + temp);

        //je->4位随机数+用户密钥与随机数对参数加密
        String re = RandomNum.genRandomNum(4);
        Dec_Enc enc_dec = new Dec_Enc();
        String userPubKey = UserInfoBean.getInfoBean().getKey();

        String je = re + enc_dec.Encode(temp, userPubKey + re);
        Map<String, String> params = new HashMap<>();
        params.put("data", je);

        OkHttpClientTools.getInstance().get()
                .params(params)
                .activity(activity)
                .url(url)
                .tag(requestTag)
                .enqueue(callback);
    }

    /**
     * Post请求
     *
     * @param url      请求地址
     * @param map      参数设定
     * @param callBack 回调
     */
    private static void doPostWithUrlParamRequest(String url, Map<String, String> map, RequestListener callBack) {
        // Writes every entry into the query string as key=value& and also passes the caller's map
        // to the post() builder.
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        List<String> imageNames = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Values are inserted as they are, without URL encoding; a null value throws
            // NullPointerException from toString().
            sb.append(entry.getKey() + "=" + entry.getValue().toString() + "&");
        }
        //删除最后一个字符‘&’
        sb.deleteCharAt(sb.length() - 1);
        // The preceding deleteCharAt dropped the last character: the trailing & for a non-empty
        // map, or the ? itself for an empty one. For example, {a=1} gives url?a=1 and {} gives
        // just url.
        String urlStr = sb.toString();

        Map<String, String> params = new HashMap<>();
        params.put("url", urlStr);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue().toString());
        }
        OkHttpClientTools.getInstance().post()
                .params(map)
                .url(urlStr)
                .enqueue(callBack);
    }

    /**
     * 普通get请求
     *
     * @param url      请求地址
     * @param map      参数设定
     * @param callBack 回调
     */
    private static void doGetRequest(String url, Map<String, String> map, RequestListener callBack) {
        /**
         * 参数设定
         */
        Map<String, String> params = new HashMap<>();
        // The request goes out through the get() builder with url and the caller's map; a null
        // value in map makes toString() throw NullPointerException.
        params.put("url", url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue().toString());
        }
        OkHttpClientTools.getInstance().get()
                .params(map)
                .url(url)
                .enqueue(callBack);
    }


    /**
     * 普通put请求
     *
     * @param url      请求地址
     * @param map      参数设定
     * @param callBack 回调
     */
    private static void doPutRequest(String url, Map<String, String> map, RequestListener callBack) {
        /**
         * 参数设定
         */
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (((Object) entry.getValue()) instanceof File) {// 判断是否是文件
            } else {
                params.put(entry.getKey(), entry.getValue().toString());
            }
        }
        // Sent through the put() builder with the caller's map as the parameters.
        OkHttpClientTools.getInstance().put()
                .params(map)
                .url(url)
                .enqueue(callBack);
    }

    /**
     * 普通delete请求
     *
     * @param url      请求地址
     * @param map      参数设定
     * @param callBack 回调
     */
    private static void doDeleteRequest(String url, Map<String, String> map, RequestListener callBack) {
        /**
         * 参数设定
         */
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue().toString());
        }
        // Sent through the delete() builder with the caller's map as the parameters.
        OkHttpClientTools.getInstance().delete()
                .params(map)
                .url(url)
                .enqueue(callBack);
    }

    /**
     * 服务器根地址
     *
     * @return
     */
    public static String getRootUrl() {
        // A solrinor.api.root system property, when set, overrides the built-in default root
        // address.
        return System.getProperty("solrinor.api.root", "https://ap.vendor.example/app/");
    }
}
