/*
 * Holds one instance per process, built by the first init call, which opens the SQLite database,
 * creates the stores over it and reloads the API and bundle hosts saved in preferences. Other
 * classes then read and set the visitor, the chat's status flags and the server addresses through
 * getInstance, which throws until init has run. The address getters resolve on each call, so a
 * setter or a system property set later takes effect on the next request. API requests go through
 * post, which adds the credentials, runs on the network executor and reports back on the main
 * thread.
 */
package com.landaria.echatsdk.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.landaria.echatsdk.ChatConfigStore;
import com.landaria.echatsdk.data.source.FilesDataRepository;
import com.landaria.echatsdk.data.source.TalkIdMsgGroupIdRepository;
import com.landaria.echatsdk.data.source.WebSocketMessageRepository;
import com.landaria.echatsdk.data.source.local.FilesDataLocalDataSource;
import com.landaria.echatsdk.data.source.local.TalkIdMsgGroupIdLocalDataSource;
import com.landaria.echatsdk.data.source.local.WebSocketMessageLocalDataSource;
import com.landaria.echatsdk.db.FilesDataDao;
import com.landaria.echatsdk.db.LogMessageDao;
import com.landaria.echatsdk.db.StaffInfoDao;
import com.landaria.echatsdk.db.TalkIDJionMsgGroupIDDao;
import com.landaria.echatsdk.db.WebSocketMessageDao;
import com.landaria.echatsdk.model.ChatParamConfig;
import com.landaria.echatsdk.model.VisEvt;
import com.landaria.echatsdk.model.WorkOrderToken;
import com.landaria.echatsdk.ui.activity.EChatChatActivity;
import com.landaria.echatsdk.utils.AppExecutors;
import com.landaria.echatsdk.utils.EChatConstants;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PermissionUtils;
import com.landaria.echatsdk.utils.PreferenceUtils;
import com.landaria.echatsdk.utils.Utils;
import com.landaria.echatsdk.utils.http.EChatHttpConnection;
import com.landaria.echatsdk.utils.privacy.H5ResAutoUpdateUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's state in one process: the application, credentials, server addresses, the visitor and
 * the chat's status, the stores and the executors. Made once by {@link #init(Application)}.
 * The chat server address is {@link #setServerUrl}, else the system property "echat.server.url",
 * else the default; the API host likewise with "echat.api.host", the H5 bundle's host with
 * "echat.h5res.url".
 */
public class ChatCore {

    /**
     * Log tag for the errors caught in post.
     */
    private static final String TAG = "ChatCore";
    /**
     * Volatile, so a thread calling getInstance without the init lock sees the fully built
     * instance once init has assigned it.
     */
    private static volatile ChatCore instance;
    /**
     * Static, so it exists before init; the same executors back the message and session stores
     * built in the constructor and the requests run by post.
     */
    private static final AppExecutors executors = new AppExecutors();
    /**
     * These static flags live outside the instance and can be set and read before init.
     */
    private static boolean debugMode;
    private static boolean lastEndChatNoView;

    public String onlineUrl;

    private final Application application;
    /**
     * Shared between threads; as a ConcurrentHashMap it rejects null keys and null values with a
     * NullPointerException.
     */
    private final Map<String, Object> memoryCache = new ConcurrentHashMap<>();
    private final WebSocketMessageRepository webSocketMessageRepository;
    private final TalkIdMsgGroupIdRepository talkIdMsgGroupIdRepository;
    private final FilesDataRepository filesDataRepository;
    private final StaffInfoDao staffInfoDao;
    private final LogMessageDao logMessageDao;
    /**
     * One per instance; its metadata backs getMetaData2 when the chat params carry none.
     */
    private final UserVip userVip = new UserVip();

    private String appId;
    private String appSecret;
    private String serverUrl;
    private String h5ResUrl;
    private String apiServerHost;
    private long companyId;
    private String visitorId;
    private String encryptVid;
    private String talkId;
    private String messageGroupId;
    /**
     * Volatile, unlike the other flags, so a status written on one thread is seen by readers such
     * as isStopRetryConnect on another.
     */
    private volatile int chatStatus;
    /**
     * Follows chatStatus only for setChatStatus calls with remember true.
     */
    private int loadState;
    private boolean bound;
    private boolean ready;
    private boolean waiting;
    private boolean loading;
    private boolean notified;
    private boolean autoLogin;
    private boolean autoReconnect;
    private boolean chatPaused;
    private boolean lastHaveChatStatus;
    private int chatMode;
    /**
     * Starts at 1 until setServiceState changes it.
     */
    private int serviceState = 1;
    private String serviceStateMsg;
    private int unreadStatus;
    private int unreadServerCount;
    private ChatParamConfig chatParamConfig;
    private VisEvt visEvt;
    private WorkOrderToken workOrderToken;

    private ChatCore(Application application) {
        this.application = application;
        // Database version 1: onCreate runs only when the file does not exist yet, and onUpgrade
        // does nothing, so the tables of an existing file are never altered here.
        Database db = new StandardDatabase(new SQLiteOpenHelper(application, "echat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                Database database = new StandardDatabase(db);
                // The true flag adds IF NOT EXISTS, so a table already in the file is left as it
                // is.
                WebSocketMessageDao.createTable(database, true);
                TalkIDJionMsgGroupIDDao.createTable(database, true);
                FilesDataDao.createTable(database, true);
                StaffInfoDao.createTable(database, true);
                LogMessageDao.createTable(database, true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase());
        // Every DAO shares the one writable database; the message and session sources take the
        // static executors first, while the files source takes them as its second argument.
        webSocketMessageRepository = new WebSocketMessageRepository(WebSocketMessageLocalDataSource.getInstance(executors,
                new WebSocketMessageDao(daoConfig(db, WebSocketMessageDao.class))));
        talkIdMsgGroupIdRepository = new TalkIdMsgGroupIdRepository(TalkIdMsgGroupIdLocalDataSource.getInstance(executors,
                new TalkIDJionMsgGroupIDDao(daoConfig(db, TalkIDJionMsgGroupIDDao.class))));
        filesDataRepository = new FilesDataRepository(FilesDataLocalDataSource.getInstance(
                new FilesDataDao(daoConfig(db, FilesDataDao.class)), executors));
        staffInfoDao = new StaffInfoDao(daoConfig(db, StaffInfoDao.class));
        logMessageDao = new LogMessageDao(daoConfig(db, LogMessageDao.class));
        // Hosts saved by setApiServerHost and setH5ResUrl are read back here after a restart; null
        // when never saved, which leaves the getters to the system property or the default.
        apiServerHost = PreferenceUtils.getString("kv_api_server_host", null);
        h5ResUrl = PreferenceUtils.getString(EChatConstants.C_H5_RES_URL, null);
    }

    /**
     * Builds each DAO's config with no identity scope, so each query returns new entity objects
     * rather than cached ones shared between callers.
     */
    private static DaoConfig daoConfig(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    /**
     * Synchronized and guarded by the null check, so only the first call builds the instance and
     * later calls with another Application are ignored; Utils is set up before the constructor
     * runs.
     */
    public static synchronized void init(Application application) {
        if (instance == null) {
            Utils.init(application);
            instance = new ChatCore(application);
        }
    }

    /**
     * Read without locking; the volatile field makes an assigned instance visible.
     */
    public static ChatCore getInstance() {
        if (instance == null) {
            throw new UnsupportedOperationException("EChatSDK.init was not called");
        }
        return instance;
    }

    public static AppExecutors getExecutors() {
        return executors;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugEnabled(boolean debug) {
        debugMode = debug;
    }

    public static boolean isLastEndChatNoView() {
        return lastEndChatNoView;
    }

    public static void setLastEndChatNoView(boolean noView) {
        lastEndChatNoView = noView;
    }

    /** Whether the unread state is kept: only while a chat has been seen in this process. */
    public static boolean isUnreadStatusEnabled() {
        // Returns false instead of throwing before init, and true once updateUnreadStatus has set
        // the status to 1.
        return instance != null && instance.unreadStatus == 1;
    }

    /** Unpacks the chat page from the assets ahead of the first chat. */
    public static void preload(Context context) {
        // Passes the application context rather than the caller's.
        H5ResAutoUpdateUtils.getInstance(context.getApplicationContext()).firstInit();
    }

    /**
     * With no chat screen open (activityState 0) the screen is started with this config; otherwise
     * the open chat is told to switch route through ChatManager.
     */
    public static void startOtherRouteChat(Context context, ChatParamConfig config) {
        if (EChatChatActivity.activityState == 0) {
            EChatChatActivity.start(context, config, true);
        } else {
            ChatManager.getInstance().openOtherRoute("109", config);
        }
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application.getApplicationContext();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * getChatParamConfig creates an empty config when none is set, so this reads from that empty
     * config rather than failing on null.
     */
    public String getPushInfo() {
        return getChatParamConfig().getPushInfo();
    }

    /**
     * A null or empty serverUrl falls through to the "echat.server.url" property, then to the
     * default constant.
     */
    public String getServerUrl() {
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;
        }
        return System.getProperty("echat.server.url", EChatConstants.DEFAULT_WEBSOCKET_URL);
    }

    /**
     * Kept in memory only, unlike the API and bundle hosts, so it is lost with the process.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** Empty: the bundle's own update host. */
    public String getH5ResUrl() {
        return TextUtils.isEmpty(h5ResUrl) ? System.getProperty("echat.h5res.url") : h5ResUrl;
    }

    public void setH5ResUrl(String h5ResUrl) {
        this.h5ResUrl = h5ResUrl;
        // Also written to preferences, which the constructor reads back on the next start; setting
        // null or empty makes getH5ResUrl fall back to the property in this process.
        PreferenceUtils.putString(EChatConstants.C_H5_RES_URL, h5ResUrl);
    }

    public String getApiServerHost() {
        if (!TextUtils.isEmpty(apiServerHost)) {
            return apiServerHost;
        }
        // Same fallback order as getServerUrl, using "echat.api.host" and the default host.
        return System.getProperty("echat.api.host", EChatConstants.DEFAULT_API_SERVER_HOST);
    }

    /** The API's root: its host, reached with the chat server's scheme (http only for a server set to http). */
    public String getApiServerUrl() {
        return (getServerUrl().startsWith("http://") ? "http://" : "https://") + getApiServerHost();
    }

    public void setApiServerHost(String apiServerHost) {
        // Null or empty is ignored, so the host cannot be cleared through this method and the last
        // one set stays in force.
        if (TextUtils.isEmpty(apiServerHost)) {
            return;
        }
        this.apiServerHost = apiServerHost;
        PreferenceUtils.putString("kv_api_server_host", apiServerHost);
    }

    /** The API host is the server's host with "api" in place of its first label. */
    public void updateApiServerFromUrl(String serverUrl) {
        String host = serverUrl.replaceFirst("^[A-Za-z]+://", "").replaceFirst("[/?#].*$", "");
        int dot = host.indexOf('.');
        // For "x.y.z" the dot is at index 1, so the host becomes "api.y.z". With no dot, or a dot
        // at index 0, the stripped host is used unchanged, and setApiServerHost ignores an empty
        // one.
        setApiServerHost(dot > 0 ? "api" + host.substring(dot) : host);
    }

    /**
     * Asks the H5 bundle updater for the page's current URL on each call.
     */
    public String getChatPageUrl() {
        return H5ResAutoUpdateUtils.getInstance(getContext()).getUrl();
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getEncryptVid() {
        return encryptVid;
    }

    public void setEncryptVid(String encryptVid) {
        this.encryptVid = encryptVid;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }

    public String getMessageGroupId() {
        // Created lazily, so the first read after resetMessageGroupId starts a new group.
        if (messageGroupId == null) {
            createMessageGroupId();
        }
        return messageGroupId;
    }

    /** A new group for the messages of the connection being made. */
    public void createMessageGroupId() {
        // A random UUID without its dashes, which leaves 32 hex characters.
        messageGroupId = UUID.randomUUID().toString().replace("-", "");
    }

    public void resetMessageGroupId() {
        messageGroupId = null;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(int chatStatus) {
        // Remembers by default, so loadState follows the new status.
        setChatStatus(chatStatus, true);
    }

    /** remember: whether the status is also kept as the one to restore on the next load. */
    public void setChatStatus(int chatStatus, boolean remember) {
        // Example: after setChatStatus(3) then setChatStatus(7, false), getChatStatus returns 7
        // and getLoadState still returns 3.
        this.chatStatus = chatStatus;
        if (remember) {
            loadState = chatStatus;
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setChatPaused(boolean chatPaused) {
        this.chatPaused = chatPaused;
    }

    public boolean isLastHaveChatStatus() {
        return lastHaveChatStatus;
    }

    public void setLastHaveChatStatus(boolean lastHaveChatStatus) {
        this.lastHaveChatStatus = lastHaveChatStatus;
    }

    /** Retries stop once the chat was closed or ended by the server. */
    public boolean isStopRetryConnect() {
        // Reads the volatile status, so a status set on another thread is seen here.
        return chatStatus == 5 || chatStatus == 14;
    }

    /** Whether the phone lets the chat read and write its storage, which the uploads' files come from. */
    public boolean isPermissionGranted() {
        // True only when both storage permissions are granted.
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The map screen (GaodeMapActivity, a stand-in) is in the app: the page offers the map. */
    public boolean isAmapAvailable() {
        return true;
    }

    /**
     * Returns the flag stored under "kv_disable_default_notification", or false when it was never
     * stored; setChatSupported writes that same key.
     */
    public boolean isChatSupported() {
        return PreferenceUtils.getBoolean("kv_disable_default_notification", false);
    }

    public void setChatSupported(boolean disable) {
        PreferenceUtils.putBoolean("kv_disable_default_notification", disable);
    }

    /** The count of failed upload attempts. */
    public int getChatMode() {
        return chatMode;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    /** The upload service type (1 or 2) in use. */
    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public void setServiceStateMsg(String serviceStateMsg) {
        this.serviceStateMsg = serviceStateMsg;
    }

    /** The text of the server's last service state (mt 10009). */
    public String getChatId() {
        // Returns the text last passed to setServiceStateMsg, or null until then.
        return serviceStateMsg;
    }

    public int getUnreadStatus() {
        return unreadStatus;
    }

    /** Marks that messages arrived that the visitor has not seen. */
    public void updateUnreadStatus() {
        // Nothing in this class sets it back to 0.
        unreadStatus = 1;
    }

    public void setUnreadServerCount(int unreadServerCount) {
        this.unreadServerCount = unreadServerCount;
    }

    public ChatParamConfig getChatParamConfig() {
        // Lazily creates an empty config, so this getter never returns null, even after
        // setChatParamConfig(null).
        if (chatParamConfig == null) {
            chatParamConfig = new ChatParamConfig();
        }
        return chatParamConfig;
    }

    public void setChatParamConfig(ChatParamConfig chatParamConfig) {
        this.chatParamConfig = chatParamConfig;
    }

    /** Takes a new config; true when it differs from the one in use. */
    public boolean updateChatParamConfig(ChatParamConfig config) {
        if (config == null) {
            return false;
        }
        // Compares the two configs by their JSON text, so different objects with equal fields
        // count as unchanged; before any config is set, the new one is compared with a freshly
        // created empty one.
        boolean changed = !JsonUtil.toJSON(config).equals(JsonUtil.toJSON(getChatParamConfig()));
        // Replaces the config even when nothing changed.
        chatParamConfig = config;
        return changed;
    }

    public VisEvt getVisEvt() {
        return visEvt;
    }

    public void setVisEvt(VisEvt visEvt) {
        this.visEvt = visEvt;
    }

    public void updateVisEvt(VisEvt visEvt) {
        this.visEvt = visEvt;
    }

    public void updateVisEvt(String visEvtJson) {
        // Null or empty JSON clears the event instead of being parsed.
        this.visEvt = TextUtils.isEmpty(visEvtJson) ? null : JsonUtil.toBean(visEvtJson, VisEvt.class);
    }

    public String getMetaData2() {
        String metaData = getChatParamConfig().getMetaData();
        // The chat params' metaData takes precedence; the VIP visitor's stored metadata is used
        // only when it is null or empty.
        return TextUtils.isEmpty(metaData) ? userVip.getMetaData() : metaData;
    }

    public String getMyData() {
        return getChatParamConfig().getMyData();
    }

    public UserVip getUserVip() {
        return userVip;
    }

    public WorkOrderToken getWorkOrderToken() {
        return workOrderToken;
    }

    public void setWorkOrderToken(WorkOrderToken workOrderToken) {
        this.workOrderToken = workOrderToken;
    }

    /**
     * Returns the live map rather than a copy, so callers share and change it.
     */
    public Map<String, Object> getMemoryCache() {
        return memoryCache;
    }

    public WebSocketMessageRepository getWebSocketMessageRepository() {
        return webSocketMessageRepository;
    }

    public TalkIdMsgGroupIdRepository getTalkIdMsgGroupIdRepository() {
        return talkIdMsgGroupIdRepository;
    }

    public FilesDataRepository getFilesDataRepository() {
        return filesDataRepository;
    }

    public StaffInfoDao getStaffInfoDao() {
        return staffInfoDao;
    }

    public LogMessageDao getLogMessageDao() {
        return logMessageDao;
    }

    /**
     * Ends the chat (et 107) and drops the connection. Returns 1 when a
     * chat was open, 0 when there was none and force was false.
     */
    public int stopChat(boolean force) {
        // Any activityState other than 0 counts as an open chat.
        boolean open = EChatChatActivity.activityState != 0;
        if (!open && !force) {
            return 0;
        }
        // With force, the server call and close run even when no chat screen is open, but the
        // result is then 0.
        ChatManager.getInstance().checkAvailable(true);
        ChatManager.getInstance().close();
        return open ? 1 : 0;
    }

    /** A null talkId sends the event to the chat in the SDK. */
    public void sendVisEvt(final String talkId, final VisEvt visEvt, final EChatSDK.SendVisEvtCallback callback) {
        // Each call builds its own map, which post then fills with the credentials.
        final Map<String, String> params = new HashMap<>();
        params.put("visEvt", JsonUtil.toJSON(visEvt));
        // Without a talkId the key is left out of the request.
        if (talkId != null) {
            params.put("talkId", talkId);
        }
        post(EChatConstants.SEND_VISEVT, params, new Reply() {
            @Override
            public void on(boolean ok, String info) {
                if (callback != null) {
                    callback.onStatus(ok, info);
                }
            }
        });
    }

    /**
     * Sends the VIP binding; the callback, when given, receives post's result on the main thread.
     */
    public void bindVisitor(String vip, String vipName, String accessData, final EChatSDK.VisitorBindStatusCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("vip", vip);
        params.put("vipName", vipName);
        params.put("accessData", accessData);
        // The same reply is built by bindReply for logoutVisitor.
        post(EChatConstants.VISITOR_VIP_BIND_PUSHINFO, params, bindReply(callback));
    }

    public void logoutVisitor(String metaData, String myData, final EChatSDK.VisitorBindStatusCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("metaData", metaData);
        params.put("myData", myData);
        post(EChatConstants.VISITOR_VIP_UNBIND_PUSHINFO, params, bindReply(callback));
    }

    /**
     * A null callback makes the reply do nothing.
     */
    private Reply bindReply(final EChatSDK.VisitorBindStatusCallback callback) {
        return new Reply() {
            @Override
            public void on(boolean ok, String info) {
                if (callback != null) {
                    callback.onStatus(ok, info);
                }
            }
        };
    }

    private interface Reply {
        void on(boolean ok, String info);
    }

    /** Posts the visitor's ids and the params to the API; the reply's "successful" 1 is success. */
    private void post(final String path, final Map<String, String> params, final Reply reply) {
        // Written after the caller's params, so these four keys replace any of the same name.
        // Their values are read here on the calling thread, not when the request runs.
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        params.put("visitorId", visitorId);
        params.put("companyId", String.valueOf(companyId));
        // The request runs on the network executor, and the result is handed back to the main
        // thread below.
        executors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Stays false unless the reply parses and carries "successful" equal to 1.
                boolean ok = false;
                String info;
                try {
                    EChatHttpConnection connection = new EChatHttpConnection();
                    // The API root is resolved when the request runs, so a host changed after post
                    // but before this line is the one used.
                    connection.url(getApiServerUrl() + path);
                    info = connection.doPostRequest(params);
                    // optInt gives 0 when the key is missing or not a number, so a JSON reply
                    // without "successful" counts as a failure, with the body as info.
                    ok = new JSONObject(info).optInt("successful") == 1;
                } catch (Exception e) {
                    LogUtils.eTag(TAG, e);
                    // On any exception, including a body that is not JSON, info becomes the
                    // exception's message, or "null" when it has none, replacing the body.
                    info = String.valueOf(e.getMessage());
                }
                final boolean result = ok;
                final String text = info;
                // The final copies feed the inner Runnable; reply runs once per post, on the main
                // thread.
                executors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        reply.on(result, text);
                    }
                });
            }
        });
    }

    /** The VIP visitor's metadata, kept by uid. */
    public class UserVip {
        /**
         * Key suffix for the stored metadata, set only through setUid.
         */
        private String uid;
        private String metaData;

        public UserVip setUid(String uid) {
            this.uid = uid;
            // Loads what save stored for this uid, or null, replacing any metadata held in memory.
            this.metaData = PreferenceUtils.getString(EChatConstants.KV_METADATA_PUSHINFO_VIP_INFO + uid, null);
            return this;
        }

        /**
         * Changes memory only; save writes it to the uid's key.
         */
        public UserVip updateMetaData(String metaData) {
            this.metaData = metaData;
            return this;
        }

        public UserVip clearMetaData() {
            this.metaData = null;
            return this;
        }

        public String getMetaData() {
            return metaData;
        }

        public void save() {
            // Writes under the key for the current uid; without a prior setUid the key ends with
            // "null".
            PreferenceUtils.putString(EChatConstants.KV_METADATA_PUSHINFO_VIP_INFO + uid, metaData);
        }
    }
}
