/*
 * Collects the SDK's fixed values in one place: log tags, storage file names and keys, default
 * server addresses and API paths, Intent actions and extra keys, activity request codes, and the
 * function and key names exchanged with the H5 page. Related codes sit in nested interfaces, whose
 * fields Java makes implicitly public, static and final, so they behave exactly like the top-level
 * constants. Nothing here holds state or runs logic. Each value matters only as an agreed string
 * or number that both the writer and the reader of a key, broadcast or request code must use
 * unchanged.
 */
package com.landaria.echatsdk.utils;

/**
 * SDK 常量
 */
public class EChatConstants {

    /**
     * 8 * 60 * 60 is computed in int arithmetic as 28800 and then widened to long. Read as seconds
     * that is eight hours; the unit is whatever the reading code assumes.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 8 * 60 * 60;
    /**
     * Base tag; the LOG_* strings below give each subsystem its own tag, so log output can be
     * filtered per area by exact tag text.
     */
    public static final String LOG = "EChatSDK";

    public static final String LOG_CORE = "EChat_Core";
    public static final String LOG_H5_RES = "EChat_H5res";
    public static final String LOG_UI = "EChat_UI";
    public static final String LOG_COMETD = "EChat_Cometd";
    public static final String LOG_MESSAGE_RECEIVE = "EChat_Msg_Receive";
    public static final String LOG_HTTP = "EChat_HTTP";
    public static final String LOG_AUDIO_RECORD = "EChat_Audio";
    public static final String LOG_CHAT_SERVICE = "EChat_ChatService";
    public static final String LOG_CHAT_GETMSG = "EChat_ChatGetmsg";
    public static final String LOG_CHAT_SENDMSG = "EChat_ChatSendmsg";
    public static final String LOG_MSG_HANDLER = "EChat_ChatHandler";
    public static final  String LOG_CHAT_MANAGER = "ECManager";
    public static final String LOG_DATA_SP = "EChat_DataSP";
    public static final String LOG_UTILS = "E Chat_Utils";
    public static final String LOG_18nUtils = "EChat_I18nUtils";
    public static final String LOG_18nRulesUtils = "EChat_I18nRulesUtils";
    public static final String LOG_DOWNLOAD_SERVER = "EChat_DownloadService";
    public static final String LOG_UPLOAD_SERVER = "EChat_UploadService";
    public static final String LOG_DOWNLOAD_SYSTEM = "EChat_DownloadSYS";
    public static final String LOG_WEBACTIVITY = "EChat_WebviewActivity";
    public static final String LOG_JSONUtils = "EChat_JSONUtils";

    public static final String SP_NAME = "EChatSP";

    /**
     * Storage lookups match the exact key text, so renaming any of these strings makes values
     * already saved under the old text unreachable.
     */
    public static final String SP_NAME_USER = "EChat";
    public static final String SP_VERSION = "EChatSPVersion";
    public static final String KV_API_SERVER_HOST = "kv_api_server_host";
    public static final String SP_OBJECT_NAME = "EChatObjectSP";
    public static final String SP_OBJECT_NAME_UNREAD = "EChatObjectSPUnread";
    public static final String SP_ROBOT_NICKNAME = "sp_robot_nickname";
    /**
     * This is a number, not a key: SP_VERSION above is the key name, and this int is a separate
     * constant.
     */
    public static final int SP_VERSION_CODE = 1;
    public static final String SERVICE_START_TIME = "service_start_time";
    public static final String KV_CHATPARAMCONFIG = "kv_chatparamconfig";
    public static final String KV_COMPANYID = "kv_companyid";
    public static final String KV_VISITORID = "kv_visitorid";
    public static final String KV_CHAT_START_TIME = "kv_chat_start_time";
    public static final String KV_ENCRYPTVID = "kv_encryptvid";

    // Service 模式
    public interface ServiceModes {
        // 正常使用
        int NORMAL = 1;
        // 无UI
        int NOT_UI = 2;
    }


    // SP
    public static final String SP_H5_LAST_UPDATE_TIME = "sp_h5_last_update_time";
    public static final String SP_H5_UPDATEINTERVAL = "sp_h5_updateinterval";



    // 默认接口请求的url
    public static final String DEFAULT_API_SERVER_HOST = "api.vendor.example";
    // 默认H5文件下载的地址
    public static final String DEFAULT_DOWNLOAD_SERVER = "https://res.vendor.example";
    // 默认 websocket 地址
    public static final String DEFAULT_WEBSOCKET_URL = "https://push.vendor.example";
    // 低版本Android 访问路径
    public static final String DEFAULT_LOWANDROID_WEB_URL = "/visitor/sdk/chat.html";


    //JS执行callEchatjs方法
    public static final String JAVASCRIPT_FUNCTION_NAME_CALLECHATJS="callEchatJs";
    //JS执行callEchatjs联通方法
    public static final String JAVASCRIPT_FUNCTION_NAME_CALLECHATJSCONNECT="callEchatJsConnect";
    // 接口
    public static final String GET_COUNT_UNREAD = "/getVisitorUnReadMsgCount/1.2";
    /**
     * Like GET_COUNT_UNREAD, these are paths with a leading slash and no host, so they must be
     * joined to a host to form a request URL. A trailing segment such as /1.1 is part of the path
     * text.
     */
    public static final String SEND_VISEVT = "/pushVisitorEvent/1.1";
    public static final String VISITOR_VIP_BIND_PUSHINFO = "/chatapi/sdkLogin";
    public static final String VISITOR_VIP_UNBIND_PUSHINFO = "/chatapi/sdkLogout";
    public static final String GET_SDK_LOG_UP_TOKEN = "/upload/token/sdkLog";

    // SDK 信息
    // 当前SDK版本
    public static final String SDK_VERSION = "1.1.0.3";
    // 当前H5版本
    public static final String SDK_H5_VERSION = "1.0.0.0";

    public final static String KV_METADATA_PUSHINFO_VIP_CURRENT_USER = "kv_metadata_pushinfo_vip_current_user";
    /**
     * Unlike KV_METADATA_PUSHINFO_VIP_CURRENT_USER, this key ends in an underscore, and that
     * underscore is part of the stored text.
     */
    public final static String KV_METADATA_PUSHINFO_VIP_INFO = "kv_metadata_pushinfo_vip_info_";

    //Key for local count and server count

    public static final String KV_LOCAL_COUNT = "local_count";

    public static final String KV_SERVER_COUNT = "server_count";

    public static final String C_H5_RES_URL = "c_h5_res_url";

    //时间间隔
    public static final long INTERVAL_TIME = 500;

    //服务常量
    public static final String ECHAT_WEBVIEW_PROCESS_NAME = ":echatwebview";

    /**
     * A leading colon in an Android process name marks a process private to the app; both strings
     * follow that form.
     */
    public static final String CHAT_PROCESS_NAME = ":chat";


    //常量
    //Activity常用Extra
    public static final String EXTRA_HTML5_LOAD_URL = "extra_load_url";
    //聊天参数
    public static final String ACTIVITY_EXTRA_CHATPARAM = "activity_extra_chatparam";
    //修改技能组重新进入会话
    public static final String ACTIVITY_EXTRA_CHANGEROUTE = "activity_extra_changeroute";

    public static final String EXTRA_LOW_VERSION_HTML5_URL = "extra_low_version_html5_url";

    public static final String EXTRA_TITLE = "extra_title";

    //聊天录音最长时间
    public final static int DEFAULT_MAX_AUDIO_RECORD_TIME_SECOND = 60;

    //请求获取相册图片
    public static final int REQUEST_CODE_FROM_ALBUM = 17001;
    //请求获取相册图片（不带消息）
    public static final int REQUEST_CODE_FROM_ALBUM_NOT_MESSAGE = 17002;
    //请求获取定位信息
    public static final int REQUEST_CODE_FROM_MAP_LOCATION = 17003;
    //自定义相册
    public static final int REQUEST_CODE_FROM_CUSTOM_GALLARY = 17004;
    //自定义相机
    public static final int REQUEST_CODE_FROM_CUSTOM_CAMERA = 17005;
    //通过系统自带相册获取图片
    public static final int REQUEST_CODE_FROM_SYSTEM_GALARY = 17006;
    //通过系统自带相册获取图片(不带消息)
    public static final int REQUEST_CODE_FROM_SYSTEM_GALARY_NOT_MESSAGE = 17007;


    //请求摄像头拍摄图片 17021
    public static final int REQUEST_CODE_FROM_CAMERA = 17021;
    //请求摄像头拍摄图片不带消息 17022
    public static final int REQUEST_CODE_FROM_CAMERA_NOT_MESSAGE=17022;


    /**
     * Unlike the three actions below, this action string has no package-style prefix. Intent
     * filters match actions by exact text, so senders and receivers must share these constants.
     */
    public static final String ACTION_CONNECTION_STATS = "connection_status";
    public static final String ACTION_MESSAGE_RECEIVED = "com.landaria.echatsdk.action.new_msg_received";
    public static final String ACTION_SERVICE_MESSAGE_RECEIVED = "com.landaria.echatsdk.action.new_service_received";
    public static final String ACTION_ECHATSDK_NATIVE_RECEIVED = "com.landaria.echatsdk.action.sdknative";

    /**
     * Intent extras are typed, so the getter on the receiving side must match the kind of value
     * put under each of these keys.
     */
    public static final String EXTRA_BROWER_URL = "extra_brower_url";
    public static final String EXTRA_BROWER_JS_PARAMS = "extra_brower_js_params";
    public static final String EXTRA_SDK_NAME = "extra_sdk_name";
    public static final String EXTRA_SDK_NATIVE_NAME = "extra_sdk_native_name";
    public static final String EXTRA_SDK_MESSGE = "extra_sdk_messge";
    /**
     * EChatMessageSubscription puts the app's own package name under this key, and its receiver
     * drops any broadcast whose value differs.
     */
    public static final String EXTRA_SDK_PACKAGE_NAME = "extra_sdk_package_name";
    public static final String EXTRA_SDK_NATIVE_MESSAGE = "extra_sdk_native_message";
    public static final String EXTRA_SDK_NATIVE_MESSAGE_SERIALIZABLE = "extra_sdk_native_message_serializable";

    public static final String EXTRA_SDK_SERVICE_MODE = "extra_sdk_service_mode";
    public static final String EXTRA_SDK_SERVICE_NOUI_NOCHAT_COUNT = "extra_sdk_service_noui_nochat_count";


    public static final String EXTRA_SDK_SERVICE_DEBUG_LOW_ANDROID = "extra_sdk_service_debug_low_android";


    // H5 调试模式的控制台输出
    public static final String EXTRA_DEBUG_CONSOLE = "extra_h5_console";

    public static final String EXTRA_MAP_POI = "extra_map_poi";


    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_NOTIFY = "extra_notify";
    public static final String EXTRA_MESSAGE_TYPE="extra_message_type";
    public static final String EXTRA_NOTIFY_ID = "extra_notify_id";
    public static final String EXTRA_VIDEO_URL="extra_video_url";

    public static final String EXTRA_URL="extra_url";
    public static final String EXTRA_NAME="extra_name";

    /**
     * NOT_INIT is 0, the value an unassigned byte field already holds, so an untouched flag reads
     * as not yet known rather than as HAS or NOT_HAS.
     */
    public interface HasUnReadType {
        byte NOT_INIT = 0;
        byte HAS = 1;
        byte NOT_HAS = 2;
    }

    /**
     * These commands are compared as text, so each new command needs a string that no other
     * command uses.
     */
    public interface SDKNativeHandleCode{
        //连接websocket
        String initWebsocket = "init_websocket";
        //关闭聊天界面
        String closeChat = "close_chat";
        String closeDialogHandleChatSuccess = "close_dialog_handle_chat_success";
        //等待访客处理
        String closeDialogHandleChatWaitVisitorOperation="close_dialog_handle_chat_visitor_operation";
        //更新界面上的Title
        String updateTitle = "update_title";

        //发送访客事件
        String sendVisEvt="send_visevt";

        //更新SDK的MetaData
        String updateVisitorMetaDataMyData="update_visitor_metadata_mydata";

    }

    // 获取当前浏览器窗口类型
    public interface ClientWindowType{
        /**
         * The codes run 1 to 3, so a zero byte matches none of them.
         */
        byte PC = 1;
        //二合一
        byte PC_OR_MOBILE = 2;
        //移动
        byte MOBILE = 3;
    }
    //客户端类型
    public interface ClientMedia {
        /**
         * The six codes run 1 to 6 with no 0, so a byte left at its default matches none of them.
         */
        byte PC = 1;
        byte phone = 2;
        byte iphone = 3;
        byte android = 4;
        byte wechat = 5;
        byte sdk = 6;
    }


    /**
     * These statuses are strings, not numbers, so they must be compared with equals; an int 1 or a
     * reference comparison with == will not match "1".
     */
    public interface CompanyStatus {
        String ONLINE = "1";
        String OFFLINE = "2";
    }

    //请求HTTP 需要请求的token
    public static final String[] HTTP_MEDIA_TOKEN = {
            "/chatapi/jobh/gqt",
            "/chatapi/jobh/gat"
    };


    // Manager 监听广播
    public interface SDKLocalMessageAction {
        /**
         * SUBSCRIPTION_MESSAGE is the action that EChatMessageSubscription both sends and
         * registers its receivers for.
         */
        String NEW_MESSAGE = "com.landaria.echatsdk.action.SDK_LOCAL_MSG_NEW_MSG";
        String UNREAD_CHANGE = "com.landaria.echatsdk.action.SDK_UNREAD_CHANGE";
        String CLEAR_UNREAD_COUNT="com.landaria.echatsdk.action.CLEAR_UNREAD_COUNT";
        String SUBSCRIPTION_MESSAGE="com.landaria.echatsdk.action.SUBSCRIPTION_MESSAGE";

        //根据当前会话最后一条消息更新
        String UPDATE_LAST_MESSAGE="com.landaria.echatsdk.action.UPDATE_LAST_MESSAGE";
    }

    /**
     * EXTRA_SUBSCRIPTION_MESSAGE carries an SDKMessage that the subscription receiver reads back
     * with getParcelableExtra, so the value put under it must be that parcelable type.
     */
    public interface SDKLocalMessageExtra {
        String EXTRA_NEW_MESSAGE = "extra_new_message";
        String EXTRA_UPDATE_MESSAGE = "extra_update_message";
        String EXTRA_UNREAD_TIME = "extra_unread_time";
        String EXTRA_UNREAD_CHANGE = "extra_unread_change";
        String EXTRA_SUBSCRIPTION_MESSAGE = "extra_subscription_message";
    }


    // 客户端请求
    public interface ClientFrom {
        /**
         * SDK is 3 here but 6 in ClientMedia, so values from these two code sets must not be
         * mixed.
         */
        int WEB = 1;
        int WEI_CHAT = 2;
        int SDK = 3;

    }

    // 会话状态
    public interface ConversationStatus {
        /**
         * The values run 0 to 15 with no gaps or repeats. NotStarted is 0, which an unassigned int
         * field already holds, and any new state needs a number not yet taken.
         */
        int NotStarted = 0;
        int Connecting = 1;
        int Chatting = 2;
        int NotOnline = 3;
        int Waiting = 4;
        int Disconnected = 5;
        int WaitVisitorHandle=6;
        int robotStatus=7;
        //留言提交断开的状态
        int leaveWordWChating=8;
        //有未读消息
        int hasUnReadMessage=9;
        //实现接口，去其他人工客服状态
        int gotoOtherWeb=10;
        //限制状态留言
        int disableLeaveWord=11;

        //很久没有连接上导致的断开连接
        int disconnectByError=12;

        //返回内部处理
        int disconnectByErrorNotSendToH5=13;

        //webSocket握手或者订阅不成功
        int disconnectByHandshakeOrSubscribeFail=14;

        //主动断开由于要提交工单
        int disconnectByWorkOrder=15;
    }

    // TalkIdType
    public interface TalkIdType {
        /**
         * The four talk types are numbered 1 to 4; 0 is not defined.
         */
        int ChattingAndWaiting = 1;
        int leaveWordChatting = 2;
        int robotChatting=3;
        int workOrder=4;
    }


    //系统消息类型
    public interface SystemMsgType {
        /**
         * Ordinary system messages use 1 to 7, while START_CONVERSATION and COMPANY_OFFLINE sit at
         * 100 and 200, so a check for the range 1 to 7 does not include them.
         */
        int WAIT_MSG = 1;
        int WELCOME_MSG = 2;
        int CHAT_END_MSG = 3;
        int TIMEOUT_MSG = 4;
        int AUTO_REPLY = 5;
        int DISCONNECT=6;
        int REENTER=7;
        /**
         *用于会话前的系统消息
         */
        int START_CONVERSATION=100;
        /**
         * 0X00C8 00C8 目前仅用于会话前，提示客服不在线发送 留言消息
         */
        int COMPANY_OFFLINE = 200;

    }

    //用户聊天结束原因
    public interface ChatCloseReson {
        /**
         * No reason is defined for 4. The value unknow is 0, which a byte field already holds
         * before it is set.
         */
        byte unknow = 0;
        byte chaterClose = 1;
        byte staffClose = 2;
        byte chaterTimeout = 3;
        byte staffLogout = 5;
        byte systemClose = 6;
        byte transferClose = 7;
        byte chaterUnsendTimeOut = 8;
    }

    //文件类型
    public interface BackEndFileType {
        /**
         * This set numbers file kinds differently from UploadFileType: voice is 1 here but 3
         * there, so a value from one set must not be passed where the other is expected.
         */
        byte FILE = 0;
        byte VOICE = 1;
        byte VIDEO = 2;
    }

    //文件上传
    public interface UploadFileType {
        //相册图片
         byte GALLERY_FILE = 2;

        //录音消息
         byte RECORD=4;

         /**
          * VOICE is 3, which falls between GALLERY_FILE (2) and RECORD (4); the declaration order
          * does not follow the numbers.
          */
         byte VOICE=3;


    }

    /**
     * These two strings, functionName and value, are key names; the SDK_FUN_* strings that follow
     * are the texts used with them, and both sides match them as exact text.
     */
    public static final String SDK_FUNNAME = "functionName";
    public static final String SDK_FUNVALUE = "value";
    public static final String SDK_FUN_NAMEVALUE_VOICE = "voice";
    public static final String SDK_FUN_NAMEVALUE_MSG_FROM_SERVER = "msgFromServer";
    public static final String SDK_FUN_NAMEVALUE_PREPAREUPLOAD = "prepareUpload";
    /**
     * These five strings are the voice-related values; each must stay as written for the other
     * side to recognise it.
     */
    public static final String SDK_FUN_VALUE_VOICE_INIT_STATUS = "init";
    public static final String SDK_FUN_VALUE_VOICE_TIMEOUT = "timeout";
    public static final String SDK_FUN_VALUE_VOICE_DB = "db";
    public static final String SDK_FUN_VALUE_VOICE_DURATION = "duration";
    public static final String SDK_FUN_VALUE_VOICE_TYPE = "type";

    //定义SDK 与 H5 交互的信息
    //设置标题
    public static final String SDK_FUN_NAMEVAULE_SETTITLE = "setTitle";
    public static final String SDK_FUN_NAMEVAULE_CHANGE_CLOSE_BTNSTATUS = "changeCloseBtnStatus";
    public static final String SDK_FUN_VALUE_VISITORID = "getVisitorId";
    public static final String SDK_FUN_VALUE_SET_VISITORID = "setVisitorId";
    public static final String SDK_FUN_VALUE_IS_SDK_WEB = "isSDKWebview";
    /**
     * The default fail and success replies are plain strings, so callers compare them with equals.
     */
    public static final String SDK_VALUE_DEFAULT_FAIL = "fail";
    public static final String SDK_VALUE_DEFAULT_SUCCESS = "success";

    public static final String SDK_FUN_VALUE_CLOSE_URL_VIEW = "closeUrlView";


    public static final String SDK_FUN_NAME_RESEND_FILE = "resendFile";
    public static final String SDK_FUN_NAME_DOWNLOAD_FILE = "downloadFile";

    public static final String SDK_FUN_NAME_UPLOAD_START = "uploadStart";

    public static final String SDK_FUN_NAME_UPLOAD_PROGRESS = "uploadProgress";

    /**
     * The constant's name speaks of upload end, but the text actually sent is updateLocalMessage;
     * the other side sees only that string.
     */
    public static final String SDK_FUN_NAME_UPLOAD_END = "updateLocalMessage";

    public static final String SDK_FUN_NAME_CANCEL_DOWNLOAD_FILE = "cancelDownloadFile";
    public static final String SDK_FUN_NAME_DOWNLOAD_PROGRESS = "downloadProgress";



    //是否联网
    public static final String SDK_FUN_NAME_NEWORK_CONNECT = "isNetworkConnected";



    /**
     * This job id is an int chosen within this file. It does not clash with the 170xx request
     * codes or the 9000x message codes below.
     */
    public static final int ECHAT_JOB_SERVICE_ID=1700;



    //已读消息未读消息服务器数据请求
    public interface UnReadMessage {
        /**
         * NULL is the four-character text null, not a Java null reference, so it is matched with
         * equals.
         */
        String NAME = "msgFromUnRead";
        String NULL = "null";
        String FUN_NAME_TALKID = "talkId";
        String FUN_NAME_TALKTYPE = "talkType";
        String FUN_NAME_CHATDETAILLIST = "chatDetailList";
    }

    //历史消息服务器数据请求
    public interface HistoryMessage {
        String NAME = "msgFromHistory";
        String NULL = "null";
        String FUN_NAME_TALKID = "talkId";
        String FUN_NAME_TALKTYPE = "talkType";
        String FUN_NAME_CHATDETAILLIST = "chatDetailList";
        /**
         * Only HistoryMessage defines this key. Its talkId, talkType and chatDetailList strings
         * are the same text as in UnReadMessage and MessageFromDB, so code that reads those fields
         * works on all three payloads.
         */
        String FUN_ALL_TALKID_NAME="allTalkIdFromHistory";
    }

    public interface MessageFromDB {
        String NAME = "msgFromDB";
        String FUN_NAME_CHATDETAILLIST = "chatDetailList";
        String FUN_NAME_TALKID = "talkId";
        String FUN_NAME_TALKTYPE = "talkType";
        //下面是调用存储方法后增加的返回值
        String MSG_KEY_NAME_SENDSTATUS = "sendStatus";
        //是否直接转发
        String MSG_KEY_NAME_IS_FORWARD = "isForward";
    }
    public interface  VisitorVIPType {
        int NOVIP = 0;
        int VIP = 1;
    }

    public interface SDKVideoDownload{
        /**
         * This action uses a different prefix from the SDKLocalMessageAction strings. The
         * EXTRA_VIDEO_URL below is the same text as the outer EXTRA_VIDEO_URL, so either constant
         * reads the same extra.
         */
        String ACTION_DOWNLOAD_VIDEO = "com.echat.chat.action.DOWNLOAD_VIDEO";
        String EXTRA_VIDEO_URL="extra_video_url";
        String EXTRA_VIDEO_FILE_NAME="extra_video_file_name";
    }

    public static final String RESULT_MSG="result_msg";
    /**
     * The pattern needs a $, an optional {, a word in group 1, then up to three optional comma-led
     * digit groups, and a required closing }. For example, ${name,1,2} yields groups name, 1 and
     * 2, with group 4 unmatched; the text $name} also matches, because only the closing brace is
     * required.
     */
    public static final String REGEX_LOCAL_MESSAGE = "\\$\\{?(\\w+),?(\\d+?)?,?(\\d+?)?,?(\\d+?)?\\}";

    public static final String HUAWEIGalleryPackageName = "com.android.gallery3d";

    public static final String SP_UPLOAD_SIZE="sp_upload_size";
    /**
     * 5 * 1024 * 1024 is 5242880 and fits in int arithmetic before widening, which is 5 MiB if the
     * unit is bytes.
     */
    public static final long DEFAULT_UPLOAD_SIZE=5 * 1024 * 1024;

    public static final String SP_UPLOAD_FILE_TPYE="sp_upload_file_tpye";
    public static final String SP_UPLOAD_SERVICE_PARAMS="sp_upload_service_params";


    /**
     *  MSG 监听
     */
    public static final int MSG_MAINTENANCE_SERVICE=90001;
    /**
     * The two message codes, 90001 and 90002, are distinct from each other and from every other
     * numeric code in this file.
     */
    public static final int MSG_START_SERVICE=90002;




}
