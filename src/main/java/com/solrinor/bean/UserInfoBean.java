/*
 * Keeps the app's per-user session state in one shared instance, which getInstance creates on its
 * first call. Two kinds of accessor sit side by side. Some keep their value in an instance field,
 * so the value lasts only as long as that instance. Others bypass their field and read or write a
 * string through SpUtil under a fixed key, and fastjson first turns lists and nested beans into
 * JSON. getPhoneNumber, getUMac and getMacAddress build identifiers from the ConfigInfo login
 * flags, stored values and a device id.
 */
package com.solrinor.bean;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.solrinor.BaseApplication;
import com.solrinor.constants.SpConstants;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.DeviceIdUtil;
import com.solrinor.utils.SpUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 说明: 用于保存用户信息，使用单例模式
 */
public class UserInfoBean implements Serializable {
    /**
     * The shared instance. getInstance fills it on demand, and setInfoBean or setUserInfoBean
     * replace it. After a replacement every field-backed value comes from the new object, while
     * SpUtil-backed values are still read from the same keys.
     */
    private static UserInfoBean infoBean;
    /**
     * Fixed at 1, and getSerialversionuid returns the same literal, so the two must change
     * together.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = UserInfoBean.class.getSimpleName();
    private UserJsonBean userJsonBean;
    //用于保存当前配置网络的wifi名称
    private String currentWifiName;
    private String nickName;
    private String netName;
    private String netPassWord;//配置正在配置的wifi密码
    private String netType;

    // 用于保存不同APP账号下的管理员手机号码
    private String adminPhoneNumber;
    private int adminStatus;
    private String phoneNumber;// 用于保存登录APP账号的手机号码
    private String provingNumber;
    private String devSid;
    private String cid; //UDP 的 cID
    private String mail;
    private String token;
    private String time;

    private String modServerPub;
    private String expServerPub;
    private String modLocalPub;
    private String expLocalPub;

    private VerifyJsonBean verify;

    private String version;

    private String relWeixin;
    private String mode;
    private List<SecurityQuestion> securityQuestionBeanList;
    /**
     * Private, so outside this class an instance comes only from getInstance or from an object
     * handed to the static setters.
     */
    private UserInfoBean() {
    }

    /**
     * Parses the JSON stored under "userJsonInfo" on every call and also caches the result in
     * userJsonBean. Each call yields a newly parsed object, and edits to it are not stored until
     * it is passed to setUserJsonBean.
     */
    public UserJsonBean getUserJsonBean() {
        String userJsonInfo = SpUtil.getShareData("userJsonInfo");
        userJsonBean = JSON.parseObject(userJsonInfo,UserJsonBean.class);
        return userJsonBean;
    }

    /**
     * Serializes the whole bean and stores the text under "userJsonInfo". The userJsonBean field
     * is not touched here; the next getUserJsonBean call refreshes it.
     */
    public void setUserJsonBean(UserJsonBean userJsonBean) {
        String ss = JSON.toJSONString(userJsonBean);
        SpUtil.putShareData("userJsonInfo",ss);
    }

    public String getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(String showIndex) {
        this.showIndex = showIndex;
    }

    private String showIndex;

    /**
     * Returns an empty string in place of null, so callers can compare or display the value
     * without a null check.
     */
    public String getShowDisableUser() {
        if (showDisableUser==null){
            return "";
        }
        return showDisableUser;
    }

    public void setShowDisableUser(String showDisableUser) {
        this.showDisableUser = showDisableUser;
    }

    private String showDisableUser;

    public String getShowGateway() {
        return showGateway;
    }

    public void setShowGateway(String showGateway) {
        this.showGateway = showGateway;
    }

    private String showGateway;

    public String getShowSecureEmail() {
        return showSecureEmail;
    }

    public void setShowSecureEmail(String showSecureEmail) {
        this.showSecureEmail = showSecureEmail;
    }

    private String showSecureEmail;

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Uses the SpUtil key "mode" rather than the mode field, so every instance sees the same
     * stored value.
     */
    public String getMode() {
        return SpUtil.getShareData("mode");
    }

    public void setMode(String mode) {
        SpUtil.putShareData("mode", mode);
    }

    public String getRelWeixin() {
        return SpUtil.getShareData("relWeixin");
    }

    public void setRelWeixin(String relWeixin) {
        SpUtil.putShareData("relWeixin", relWeixin);
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Reads "key_time". Its setter is private, so only code inside this class writes that key.
     */
    public String getTime() {
        return SpUtil.getShareData("key_time");
    }

    private void setTime(String time) {
        SpUtil.putShareData("key_time", time);
    }

    /**
     * The token and the four public-key parts below follow one pattern: the getter and setter for
     * each go through SpUtil under its own key. For expLocalPub the key comes from SpConstants
     * instead of a string literal.
     */
    public String getToken() {
        return SpUtil.getShareData("token");
    }

    public void setToken(String token) {
        SpUtil.putShareData("token", token);
    }

    public String getExpServerPub() {
        return SpUtil.getShareData("expServerPub");
    }

    public void setExpServerPub(String expServerPub) {
        SpUtil.putShareData("expServerPub", expServerPub);
    }

    public String getModServerPub() {
        return SpUtil.getShareData("modServerPub");
    }

    public void setModServerPub(String modServerPub) {
        SpUtil.putShareData("modServerPub", modServerPub);
    }

    public String getExpLocalPub() {
        return SpUtil.getShareData(SpConstants.expLocalPub);
    }

    public void setExpLocalPub(String expLocalPub) {
        SpUtil.putShareData(SpConstants.expLocalPub, expLocalPub);
    }

    public String getModLocalPub() {
        return SpUtil.getShareData("modLocalPub");
    }

    public void setModLocalPub(String modLocalPub) {
        SpUtil.putShareData("modLocalPub", modLocalPub);
    }

    private List<DeviceInfoBean> gatewayInfoBeanList;

    /**
     * Field-backed and returned without copying, so callers share the list; it is lost when the
     * shared instance is replaced.
     */
    public List<DeviceInfoBean> getGatewayInfoBeanList() {
        return gatewayInfoBeanList;
    }

    public void setGatewayInfoBeanList(List<DeviceInfoBean> gatewayInfoBeanList) {
        this.gatewayInfoBeanList = gatewayInfoBeanList;
    }

    private List<TerminalInfoBean> terminalInfoBeanList;

    public List<TerminalInfoBean> getTerminalInfoBeanList() {
        return terminalInfoBeanList;
    }

    public void setTerminalInfoBeanList(List<TerminalInfoBean> terminalInfoBeanList) {
        this.terminalInfoBeanList = terminalInfoBeanList;
    }

    //标记用户进入配网导航模式成功
    private boolean isNetCheckFinish;

    public boolean isNetCheckFinish() {
        return isNetCheckFinish;
    }

    public void setNetCheckFinish(boolean netCheckFinish) {
        isNetCheckFinish = netCheckFinish;
    }


    /**
     * 标记是否有未读的系统消息
     */
    private boolean isHave_UnRead_sysMessage;

    public boolean isHave_UnRead_sysMessage() {
        return isHave_UnRead_sysMessage;
    }

    public void setHave_UnRead_sysMessage(boolean have_UnRead_sysMessage) {
        isHave_UnRead_sysMessage = have_UnRead_sysMessage;
    }

    /**
     * 标记是否有新的报警消息
     */
    private boolean isHave_new_alarmMessage;
    /**
     * 标记是否有 i2.1 系列设备
     */
    private boolean isHave_I2_1_Device;

    /**
     * 警报列表集合
     */
    private List<AlarmBean> alarmBeanList;

    public boolean isHave_new_alarmMessage() {
        return isHave_new_alarmMessage;
    }

    public void setHave_new_alarmMessage(boolean have_new_alarmMessage) {
        isHave_new_alarmMessage = have_new_alarmMessage;
    }

    public boolean isHave_I2_1_Device() {
        return isHave_I2_1_Device;
    }

    public void setHave_I2_1_Device(boolean have_I2_1_Device) {
        isHave_I2_1_Device = have_I2_1_Device;
    }

    public List<AlarmBean> getAlarmBeanList() {
        return alarmBeanList;
    }

    public void setAlarmBeanList(List<AlarmBean> alarmBeanList) {
        this.alarmBeanList = alarmBeanList;
    }

    /**
     * ZZ 服务器参数
     */
    private String ZZ_server_ip = "";
    private int ZZ_server_tcp_port = 0;
    private int ZZ_server_udp_port = 0;

    /**
     * The CL server has an address and a TCP port only, while the ZZ server also has a UDP port.
     * The address starts as an empty string and the port as 0 until a setter runs.
     */
    public String getCL_server_ip() {
        return CL_server_ip;
    }

    public void setCL_server_ip(String CL_server_ip) {
        this.CL_server_ip = CL_server_ip;
    }

    public int getCL_server_tcp_port() {
        return CL_server_tcp_port;
    }

    public void setCL_server_tcp_port(int CL_server_tcp_port) {
        this.CL_server_tcp_port = CL_server_tcp_port;
    }

    /**
     * CL 服务器参数
     */
    private String CL_server_ip = "";
    private int CL_server_tcp_port = 0;

    private List<BindUserInfoBean> userInfoBeanList;

    public List<BindUserInfoBean> getUserInfoBeanList() {
        return userInfoBeanList;
    }

    public void setUserInfoBeanList(List<BindUserInfoBean> userInfoBeanList) {
        this.userInfoBeanList = userInfoBeanList;
    }

    /**设备 锁计数**/
    private Map<String,Integer> lockErrorCountMap=new HashMap<>();

    /**
     * Returns the live map and there is no setter, so callers add or update counts in place. The
     * map starts empty for each new instance and is not written through SpUtil.
     */
    public Map<String, Integer> getLockErrorCountMap() {
        return lockErrorCountMap;
    }

    public VerifyJsonBean getVerify() {
        return verify;
    }

    public void setVerify(VerifyJsonBean verify) {
        this.verify = verify;
    }

    /**
     * Reads the questions from the stored user JSON rather than from securityQuestionBeanList, so
     * it relies on setUserJsonBean having stored a bean whose question list is set.
     */
    public List<SecurityQuestion> getSecurityQuestionBeanList() {
        return getUserJsonBean().getQuestion();
    }


    private List<NoticeBean> noticeBeanList;

    public List<NoticeBean> getNoticeBeanList() {
        return noticeBeanList;
    }

    public void setNoticeBeanList(List<NoticeBean> noticeBeanList) {
        this.noticeBeanList = noticeBeanList;
    }

    /**
     * 设备名称
     */
    private String devName;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    private String key;

    /**
     * 服务识别码
     */
    public String getKey() {

        // Reads the SpUtil key "des_key" and ignores the key field; setKey writes the same key.
        return SpUtil.getShareData("des_key");
    }

    public void setKey(String key) {
        SpUtil.putShareData("des_key", key);
    }

    /**
     * 视频在线状态
     */
    private String videoStatus;

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    /**
     * 回放搜索日期
     */
    private String playBackDate;

    public String getPlayBackDate() {
        return playBackDate;
    }

    public void setPlayBackDate(String playBackDate) {
        this.playBackDate = playBackDate;
    }

    /**
     * The ZZ address and both ports start as "" and 0. Nothing checks the range, so any int a
     * caller passes is kept as is.
     */
    public String getZZ_server_ip() {
        return ZZ_server_ip;
    }

    public void setZZ_server_ip(String ZZ_server_ip) {
        this.ZZ_server_ip = ZZ_server_ip;
    }

    public int getZZ_server_tcp_port() {
        return ZZ_server_tcp_port;
    }

    public void setZZ_server_tcp_port(int ZZ_server_tcp_port) {
        this.ZZ_server_tcp_port = ZZ_server_tcp_port;
    }

    public int getZZ_server_udp_port() {
        return ZZ_server_udp_port;
    }

    public void setZZ_server_udp_port(int ZZ_server_udp_port) {
        this.ZZ_server_udp_port = ZZ_server_udp_port;
    }

    public static UserInfoBean getInfoBean() {
        return infoBean;
    }

    public static void setInfoBean(UserInfoBean infoBean) {
        UserInfoBean.infoBean = infoBean;
    }

    public String getCurrentWifiName() {
        return currentWifiName;
    }

    public void setCurrentWifiName(String currentWifiName) {
        this.currentWifiName = currentWifiName;
    }

    /**
     * 返回 "手机号码,mac"，未登录或公共账号时使用默认号码
     */
    public String getUMac() {
        // Result is the phone number and the stored id joined by a comma, for example
        // "13800138000,<id from getMacAddress>" when no one is logged in.
        String temp;
        // This is the same test getPhoneNumber applies, so in the logged-in case getPhoneNumber
        // returns the "USER_id" value. When the test fails, both paths produce the fixed default
        // number.
        if (ConfigInfo.isLogin && !ConfigInfo.isPublicAccount) {
            temp = getPhoneNumber() + "," + getMacAddress();
        } else {
            temp = "13800138000" + "," + getMacAddress();
        }
        return temp;
    }

    /**
     * 设备类型
     */
    private int tcpType;

    public int getTcpType() {
        return tcpType;
    }

    public void setTcpType(int tcpType) {
        this.tcpType = tcpType;
    }

    /**
     * nat 类型（不存入 SP 中）
     */
    private int natType;

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    /**
     * 演示视频 设备集合
     */
    private List<DeviceInfoBean> demoVideoInfoBeanList;

    public List<DeviceInfoBean> getDemoVideoInfoBeanList() {
        return demoVideoInfoBeanList;
    }

    public void setDemoVideoInfoBeanList(List<DeviceInfoBean> demoVideoInfoBeanList) {
        this.demoVideoInfoBeanList = demoVideoInfoBeanList;
    }

    /**
     * 绑定设备列表信息
     */
    private List<DeviceInfoBean> deviceInfoBeanList;

    /**
     * Parses "deviceListInfo" into a new list on every call. Edits to the returned list or its
     * items are not kept until the list is passed back to setDeviceInfoBeanList.
     */
    public List<DeviceInfoBean> getDeviceInfoBeanList() {
        String deviceListInfo = SpUtil.getShareData("deviceListInfo");
        return JSON.parseArray(deviceListInfo,DeviceInfoBean.class);
    }

    public void setDeviceInfoBeanList(List<DeviceInfoBean> deviceInfoBeanList) {
        String jsonString = JSON.toJSONString(deviceInfoBeanList);
        SpUtil.putShareData("deviceListInfo",jsonString);
    }

    /**
     * 获取 智能手机设备 的 MAC 地址，没有保存时取设备 ID 并保存
     */
    public String getMacAddress() {
        String macAddress = SpUtil.getShareData("mac");
        // An empty stored string counts the same as a missing one, so either case triggers
        // regeneration.
        if (macAddress==null||macAddress.equals("")){
            // The value is a device id from DeviceIdUtil, not a network hardware address. Saving
            // it under "mac" means later calls return the stored value without asking DeviceIdUtil
            // again.
            macAddress= DeviceIdUtil.getDeviceId(BaseApplication.getInstance());
            setMacAddress(macAddress);
        }
        return macAddress;
    }

    /**
     * Builds a UUID from build properties and the device serial and stores nothing. A device in
     * the same permission state gets the same result on every call.
     */
    public static String getUUID() {
        String storedDT_id = null;
        String tempId = null;
        // The string is "35" followed by thirteen digits, each the last digit of one Build
        // string's length. For example, a BOARD of length 12 adds "2" and a BRAND of length 7 adds
        // "7", so the result is always fifteen characters long.
        String deviceoInfo =
                "35"+ Build.BOARD.length()%10+
                        Build.BRAND.length()%10+
                        Build.CPU_ABI.length()%10+
                        Build.DEVICE.length()%10+
                        Build.DISPLAY.length()%10+
                        Build.HOST.length()%10+
                        Build.ID.length()%10+
                        Build.MANUFACTURER.length()%10+
                        Build.MODEL.length()%10+
                        Build.PRODUCT.length()%10+
                        Build.TAGS.length()%10+
                        Build.TYPE.length()%10+
                        Build.USER.length()%10;

        try{
            // On API 26 and above, getSerial is called only when READ_PHONE_STATE is granted, and
            // otherwise tempId stays null. Below 26, the static SERIAL field is read instead.
            if(Build.VERSION.SDK_INT >= 26) {
                if (ActivityCompat.checkSelfPermission( BaseApplication.getInstance(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    tempId = Build.getSerial();
                }else{
                    tempId=null;
                }
            }else{
                tempId=Build.SERIAL;
            }

            // Each int hash code is sign-extended to a long and becomes one half of the UUID. If
            // tempId is null, hashCode throws, and the catch below handles that case.
            storedDT_id = new UUID(deviceoInfo.hashCode(),tempId.hashCode()).toString();
            return storedDT_id;
        } catch(Exception e) {
            // The fallback keeps the build-derived high half and uses a fixed low half. Devices
            // without a readable serial but with equal build string lengths therefore get the same
            // UUID.
            storedDT_id= new UUID(deviceoInfo.hashCode(),-905839116).toString();
            return storedDT_id;
        }

    }

    /**
     * 保存MAC地址
     */
    public void setMacAddress(String macAddress) {
        SpUtil.putShareData("mac", macAddress);
    }

    /**
     * 版本号
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 返回实例
     */
    public static UserInfoBean getInstance() {
        // Creates the instance on first use, and later calls return that same object until
        // setInfoBean or setUserInfoBean replaces it. If either setter is given null, the next
        // call creates a fresh instance with every field at its default.
        if (infoBean == null) {
            infoBean = new UserInfoBean();
        }
        return infoBean;
    }

    /**
     * 设置实例
     */
    public static void setUserInfoBean(UserInfoBean info) {
        infoBean = info;
    }

    public String getNetName() {
        return netName;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public String getNetPassWord() {
        return netPassWord;
    }

    public void setNetPassWord(String netPassWord) {
        this.netPassWord = netPassWord;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }
    /**
     * 获取手机号码
     */
    public String getPhoneNumber() {
        // For a logged-in account that is not public, returns the value under "USER_id", the same
        // key getUserID reads. In every other case, returns a fixed default number.
        if (ConfigInfo.isLogin && !ConfigInfo.isPublicAccount) {
            return SpUtil.getShareData("USER_id");
        } else {
            return "13800138000";
        }
    }

    /**
     * 获取用户账号
     */
    public String getUserID() {
        return SpUtil.getShareData("USER_id");
    }

    private String userPass;

    /**
     * 设置密码
     *
     */
    public void setUserPass(String userPass) {
        // Stores the password under "user_pass" through SpUtil rather than in the userPass field,
        // and getUserPass reads the same key.
        SpUtil.putShareData("user_pass",userPass);
    }

    public String getUserPass() {
        return SpUtil.getShareData("user_pass");
    }

    /**
     * 获取管理员手机号码
     */
    public String getAdminPhoneNumber() {
        return adminPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAdminPhoneNumber(String adminPhoneNumber) {
        this.adminPhoneNumber = adminPhoneNumber;
    }

    public String getProvingNumber() {
        return provingNumber;
    }

    public void setProvingNumber(String provingNumber) {
        this.provingNumber = provingNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDevSid() {
        return devSid;
    }

    public void setDevSid(String devSid) {
        this.devSid = devSid;
    }

    public int getAdminStatus() {
        return adminStatus;
    }

    public void setAdminStatus(int adminStatus) {
        this.adminStatus = adminStatus;
    }

    /**
     * Returns the literal 1L, equal to serialVersionUID, so any change to one must be made to the
     * other.
     */
    public static long getSerialversionuid() {
        return 1L;
    }

}
