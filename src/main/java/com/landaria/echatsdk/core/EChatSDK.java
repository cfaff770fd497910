/*
 * Public entry point: a process-wide singleton that initializes ChatCore and crash capture, then
 * exposes methods that mostly forward to ChatCore, ChatHandler, the chat activity and
 * EChatDataSharedHelper. One of the init overloads must run before getInstance, which throws
 * otherwise. The optional loaders the host app supplies for media, maps, URLs and video playback
 * are kept here and read back through the getters. Several setters check whether they run in the
 * chat process: there they update ChatCore directly, and elsewhere they write through
 * EChatDataSharedHelper.
 */
package com.landaria.echatsdk.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.landaria.echatsdk.callback.MapCustomLoader;
import com.landaria.echatsdk.callback.MeidaLoader;
import com.landaria.echatsdk.callback.OpenUrlLoader;
import com.landaria.echatsdk.callback.VideoPlayerLoader;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.VisEvt;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.utils.EChatUtils;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.RegexUtils;
import com.landaria.echatsdk.utils.Utils;
import com.landaria.echatsdk.utils.imageloader.EChatImageLoader;
import com.landaria.echatsdk.utils.imageloader.EChatImageUtils;
import com.landaria.echatsdk.utils.privacy.CrashUtils;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;
import com.landaria.echatsdk.utils.provider.datashare.EChatDataSharedHelper;

import java.util.List;

public class EChatSDK {
    public static final String LOGTAG = "EChatSDK";
    /**
     * Assigned inside the constructor before ChatCore.init, so the later assignment in the init
     * overloads stores the same object again.
     */
    private static EChatSDK instance;
    public static String USERID = "EChat";

    /**
     * Optional host-supplied loaders; each stays null until its setter is called, and its getter
     * returns null until then.
     */
    private OpenUrlLoader openUrlLoader;
    private MeidaLoader meidaLoader;

    private VideoPlayerLoader playerLoader;
    private MapCustomLoader mapLoader;

    /**
     * Registers itself as the singleton before ChatCore.init runs, so code reached from
     * ChatCore.init can already get this instance. Then crashes are captured to files (CrashUtils),
     * which the service uploads once a visitor is known.
     */
    private EChatSDK(Application application) {
        instance = this;

        ChatCore.init(application);
        CrashUtils.init();
    }

    /**
     * 设置日志开关
     *
     * @param debug
     */
    public static void setDebug(boolean debug) {
        ChatCore.setDebugEnabled(debug);
    }

    /**
     * Creates the singleton only once; later calls ignore the new Application and do not touch the
     * app id, secret or image loader.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new EChatSDK(application);
        }
    }

    public static void init(Application application, String appId, String appSecret) {
        init(application, appId, appSecret, null);
    }

    /**
     * Unlike the one-argument overload, this one overwrites the app id, secret and image loader on
     * every call, even when the SDK was already initialized; the three-argument overload therefore
     * passes a null image loader to EChatImageUtils.
     */
    public static synchronized void init(Application application, String appId, String appSecret, EChatImageLoader imageLoader) {
        if (instance == null) {
            instance = new EChatSDK(application);
        }
        ChatCore.getInstance().setAppId(appId);
        ChatCore.getInstance().setAppSecret(appSecret);
        EChatImageUtils.setImageLoader(imageLoader);
    }

    /**
     * 获取SDK单例
     *
     * @return EChatSDK
     */
    public static EChatSDK getInstance() {
        // Throws instead of creating the instance, because building it needs an Application that
        // this method does not have.
        if (instance == null) {
            throw new UnsupportedOperationException("未初始化");
        }
        return instance;
    }

    public Application getApplicationInstance(){
        return ChatCore.getInstance().getApplication();
    }

    public void setImageLoader(EChatImageLoader imageLoader) {
        EChatImageUtils.setImageLoader(imageLoader);
    }

    /**
     * 自定义媒体加载
     * @param meidaLoader
     */
    public void setMediaLoader(MeidaLoader meidaLoader) {
        this.meidaLoader = meidaLoader;
    }

    public MeidaLoader getMeidaLoader() {
        return meidaLoader;
    }

    public MapCustomLoader getMapLoader() {
        return mapLoader;
    }

    public void setMapLoader(MapCustomLoader mapLoader) {
        this.mapLoader = mapLoader;
    }

    public OpenUrlLoader getOpenUrlLoader() {
        return openUrlLoader;
    }

    /**
     * 自定义地址跳转
     * @param openUrlLoader
     */
    public void setOpenUrlLoader(OpenUrlLoader openUrlLoader) {
        this.openUrlLoader = openUrlLoader;
    }

    public VideoPlayerLoader getPlayerLoader() {
        return playerLoader;
    }

    /**
     * 自定义播放器
     * @param playerLoader
     */
    public void setVideoPlayerLoader(VideoPlayerLoader playerLoader) {
        this.playerLoader = playerLoader;
    }

    /**
     * 打开E-Chat聊天室
     *
     * @param context
     * @param config
     */
    public static void openEChatActivity(Context context, ChatParamConfig config) {
        EChatChatActivity.startChat(context, config);
    }

    /**
     * 接入另一条路
     * @param context
     * @param config
     */
    public static void startOtherRouteChat(Context context, ChatParamConfig config) {
        ChatCore.startOtherRouteChat(context, config);
    }

    public static void openEChatActivity(Context context) {
        openEChatActivity(context, null);
    }

    /**
     * 关闭E-Chat聊天室
     *
     * @return
     */
    public int closeEChat() {
        return closeEChat(true);
    }

    /**
     * 关闭E-Chat 聊天室
     * @param force 是否强制结束
     * @return
     */
    public int closeEChat(boolean force) {
        // The result is whatever ChatCore.stopChat reports for the given flag.
        return ChatCore.getInstance().stopChat(force);
    }

    public interface UnReadCallback {
        void unReadRemoteCount(int count);
    }

    /**
     * 发送自定义元数据和自定扩展数据
     *
     * @param metaData 自定义元数据
     * @param myData   自定义扩展数据
     */
    public static void updateVisitorData(String metaData, String myData) {
        // The values are not sent directly: they are wrapped in a fresh ChatParamConfig and
        // broadcast through ChatHandler under the update_visitor_metadata_mydata key, for
        // whichever component listens for it.
        ChatParamConfig config = new ChatParamConfig();
        config.setMetaData(metaData);
        config.setMyData(myData);
        ChatHandler.getInstance().broadcastSdkNativeParcelable("update_visitor_metadata_mydata", config);
    }

    public interface SendVisEvtCallback {
        void onStatus(boolean serverNext, String info);
    }

    /**
     * 主动发送自定义访客行为(in sdk talkId)
     *
     * @param visEvt   自定义行为
     * @param callback
     */
    public static void sendVisEvt(VisEvt visEvt, SendVisEvtCallback callback) {
        ChatCore.getInstance().sendVisEvt(null, visEvt, callback);
    }

    /**
     * 主动发送自定义访客行为
     *
     * @param talkId   ：需要发送的talkId
     * @param visEvt   ：自定义事件
     * @param callback
     */
    public static void sendVisEvt(String talkId, VisEvt visEvt, SendVisEvtCallback callback) {
        ChatCore.getInstance().sendVisEvt(talkId, visEvt, callback);
    }

    //region vip
    public interface VisitorBindStatusCallback {
        void onStatus(boolean success, String info);
    }

    /**
     * vip 绑定
     *
     * @param vip        ：vip 自定义身份id
     * @param vipName    : vip 自定义身份 name
     * @param accessData
     * @param callback
     */
    public void visitorLogin(String vip, String vipName, String accessData, VisitorBindStatusCallback callback) {
        ChatCore.getInstance().bindVisitor(vip, vipName, accessData, callback);
    }

    /**
     * 退出当前VIP绑定
     *
     * @param metaData 自定义元数据
     * @param myData   自定义扩展数据
     */
    public void visitorLogout(String metaData, String myData, VisitorBindStatusCallback callback) {
        ChatCore.getInstance().logoutVisitor(metaData, myData, callback);
    }
    //endregion

    /**
     * 清除SDK 共享的配置信息
     */
    public static void clearAll() {
        EChatDataSharedHelper.clearAll();
    }

    /**
     * 禁用默认通知
     *
     * @param disable
     */
    public void disableDefaultNotification(boolean disable) {
        // The flag is stored in ChatCore as its chat-supported value, and
        // isDisableDefaultNotification reads it back unchanged.
        ChatCore.getInstance().setChatSupported(disable);
    }

    /**
     * 默认通知是否禁用
     *
     * @return
     */
    public boolean isDisableDefaultNotification() {
        return ChatCore.getInstance().isChatSupported();
    }

    /**
     * 设置 AppId
     *
     * @param appId
     */
    public void setAppId(String appId) {
        // In the chat process ChatCore holds the value directly; from any other process it is
        // written through EChatDataSharedHelper instead, and ChatCore is left unchanged.
        if (EChatUtils.isChatProcess()) {
            ChatCore.getInstance().setAppId(appId);
        } else {
            EChatDataSharedHelper.setAppId(appId);
        }
    }

    /**
     * 设置AppSecret 秘钥
     *
     * @param appSecret
     */
    public void setAppSecret(String appSecret) {
        // Same process split as setAppId.
        if (EChatUtils.isChatProcess()) {
            ChatCore.getInstance().setAppSecret(appSecret);
        } else {
            EChatDataSharedHelper.setAppSecret(appSecret);
        }
    }

    public static void preload(Context context) {
        ChatCore.preload(context);
    }

    //region other methods
    @Deprecated
    public void resetH5Res() {
        // Resets the H5 resource updater and then runs its first initialization again right away.
        H5ResAutoUpdateUtils.getInstance(Utils.getApp().getApplicationContext()).reset().firstInit();
    }

    @Deprecated
    public static Long getUnReadCount() {
        return getUnReadCount(null);
    }

    @Deprecated
    public static Long getUnReadCount(String vipId) {
        // A null or empty vipId reads the count under a null key; otherwise the key is "vip" plus
        // the id, so "42" reads "vip42".
        return EChatDataSharedHelper.getUnReadCount(TextUtils.isEmpty(vipId) ? null : "vip" + vipId);
    }

    @Deprecated
    public void setTempOnlineUrl(String onlineUrl) {
        // Writes ChatCore's onlineUrl field directly, with no URL check.
        ChatCore.getInstance().onlineUrl = onlineUrl;
    }

    @Deprecated
    public boolean setEChatServerURL(String serverURL) {
        // status only says whether the whole string is a URL. The pattern below keeps an optional
        // scheme, up to three slashes and a host made of letters, digits, dots and hyphens, so
        // everything from a colon, path or query onward is dropped.
        boolean status = RegexUtils.isURL(serverURL);
        List<String> server = RegexUtils.getMatches("^(?:([A-Za-z]+):)?(\\/{0,3})([0-9.\\-A-Za-z]+)", serverURL); // get fixed host  protocol://ip_host:port/path?query after remove path?query
        // In the chat process the stripped host becomes the server URL, the H5 resource URL and
        // the API server. Elsewhere only the API server is updated, and false is returned even for
        // a valid URL.
        if (EChatUtils.isChatProcess()) {
            if (status && !server.isEmpty()) {
                String serverUrl = server.get(0);
                LogUtils.wTag(LOGTAG, "Update Server url：" + serverUrl);
                ChatCore.getInstance().setServerUrl(server.get(0));
                ChatCore.getInstance().setH5ResUrl(serverUrl.substring(0, serverUrl.indexOf(".")) + "sdkh5" + serverUrl.substring(serverUrl.indexOf(".")));
                ChatCore.getInstance().updateApiServerFromUrl(serverUrl);
            }
        } else {
            if (status && !server.isEmpty()) {
                String serverUrl = server.get(0);
                ChatCore.getInstance().updateApiServerFromUrl(serverUrl);
            }
            return false;
        }
        return status;
    }

    @Deprecated
    public boolean setEChatH5ResServerURL(String url) {
        boolean status = RegexUtils.isURL(url);
        if (status) {
            List<String> server = RegexUtils.getMatches("^(?:([A-Za-z]+):)?(\\/{0,3})([0-9.\\-A-Za-z]+)", url); // get fixed host  protocol://ip_host:port/path?query after remove path?query
            if (!server.isEmpty()) {
                String serverUrl = server.get(0);
                LogUtils.wTag(LOGTAG, "Update Server url[H5Res]：" + serverUrl);
                // Same sdkh5 insertion as setEChatServerURL, but only the H5 resource URL changes.
                ChatCore.getInstance().setH5ResUrl(serverUrl.substring(0, serverUrl.indexOf(".")) + "sdkh5" + serverUrl.substring(serverUrl.indexOf(".")));
            }
        }
        // The result is the URL check alone, so it is true even when the pattern found no match
        // and nothing was updated.
        return status;
    }
    //endregion
}
