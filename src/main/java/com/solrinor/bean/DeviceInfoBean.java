/*
 * Holds one device's settings and state as seventy-nine string fields, seven int fields, a list of
 * terminals and a nested mode object. Every value, including times, versions, volumes and on/off
 * switches, is stored exactly as given, with no parsing, defaults or checks. A field that is never
 * set reads back as null, or as 0 for the ints. Each field has one getter and one setter, except
 * lock, which has two pairs. Because the class is Serializable, the terminals and the mode are
 * written along with it.
 */
package com.solrinor.bean;

import java.util.List;
import java.io.Serializable;

/**
 * 设备（摄像头 / 网关）信息
 */
public class DeviceInfoBean implements Serializable {
    /**
     * The alarm start and end times and the alarm grade are raw strings in whatever format the
     * caller supplies; start and end are separate fields, so any ordering between them is up to
     * callers.
     */
    private String alarmEndTime;
    private String alarmGrade;
    /**
     * Status strings such as alarmLampStatus and alarmSoundStatus hold whatever String instance
     * the setter received, so test them with equals rather than ==.
     */
    private String alarmLampStatus;
    private String alarmSoundStatus;
    private String alarmStartTime;
    private String alarmStatus;
    private String asdStat;
    private String bcdStat;
    private String dayNight;
    private String definition;
    private String flipStat;
    private String hideMicrophone;
    private String hideSpeaker;
    private String iccid;
    /**
     * img and imgServer are stored separately and nothing here joins them, so callers build any
     * combined path themselves.
     */
    private String img;
    private String imgServer;
    private String innerIP;
    private String isAutoImgQuality;
    private String isFullView;
    private String isShake;
    /**
     * The lamp start and end times mirror the alarm times: two independent strings, with no
     * ordering kept by this class.
     */
    private String lampEndTime;
    private String lampStartTime;
    private String lampStatus;
    /**
     * latestVersion and version are both free text; no comparison between them is made here, so
     * deciding whether they differ in any ordered sense is left to callers.
     */
    private String latestVersion;
    private String ledStatus;
    /**
     * This one field backs two accessor pairs, getLock/setLock and getLockStatus/setLockStatus, so
     * a value written under either name is read back under both.
     */
    private String lock;
    /**
     * Like rtspPassword, this field is not transient, so it is part of the serialized form of the
     * bean.
     */
    private String lockPsd;
    private String macAddress;
    /**
     * micVolume and volume are strings, so this class enforces no numeric limits on them.
     */
    private String micVolume;
    private String name;
    private String offlineModelStatus;
    private String osdStat;
    private String publicStatus;
    private String remark;
    private String rtspPassword;
    /**
     * The SD card figures are strings; callers must parse them before doing arithmetic, and null
     * means the value was never set.
     */
    private String sdcardAvailable;
    private String sdcardStatus;
    private String sdcardTotal;
    private String season;
    /**
     * shakeInterval and isShake are separate strings; setting one leaves the other unchanged.
     */
    private String shakeInterval;
    /**
     * The show* fields from here to showWIFIName are all strings, while showAlarmArea further down
     * is an int, so the two kinds need different checks.
     */
    private String showAlarm;
    private String showAlarmGrade;
    private String showAsd;
    private String showBcd;
    private String showChangeWifi;
    private String showDayNight;
    private String showDevUpload;
    private String showDynamicStore;
    private String showFlipStat;
    private String showLED;
    private String showLamp;
    private String showLocalStore;
    private String showMicVolume;
    private String showOffLineModel;
    private String showOsd;
    /**
     * The spelling showRealTimeUpdte is repeated exactly in its getter and setter, so anything
     * that matches properties by name must use this same spelling.
     */
    private String showRealTimeUpdte;
    private String showRtspPassword;
    private String showSet4G;
    private String showSetSDCardFormat;
    private String showSetSeason;
    private String showSetTime;
    private String showSetVolume;
    private String showSleepMode;
    private String showSongList;
    private String showSound;
    private String showTerminal;
    private String showTrace;
    private String showWIFIName;
    private String sid;
    /**
     * Settings such as sleepMode and their show* counterparts are separate fields; the accessors
     * of one never read or write the other.
     */
    private String sleepMode;
    private String soundLeadStatus;
    private String storeStatus;
    /**
     * timeZone is kept as the given text; it is never converted to a java.util.TimeZone here.
     */
    private String timeZone;
    private String traceStat;
    /**
     * type is free text, and this class fixes no set of allowed values for it.
     */
    private String type;
    private String uploadPicStatus;
    private String version;
    private String volume;
    private String wifiName;
    /**
     * status and init are ints that default to 0, unlike the string status fields above, such as
     * alarmStatus and lampStatus.
     */
    private int status;
    private int init;
    private int showAlarmArea;
    /**
     * The four index ints default to 0 and are not linked in code to alarmStartTime or
     * alarmEndTime, so keep them in step wherever either side changes.
     */
    private int alarmStartHIndex;
    private int alarmStartWIndex;
    private int alarmEndHIndex;
    private int alarmEndWIndex;
    /**
     * This field holds the list reference it was given and is null until set; serializing the bean
     * succeeds only if that list and each element in it are serializable.
     */
    private List<TerminalInfoBean> terminal;
    /**
     * This field is null until setMode runs, so callers must check for null before calling
     * isHomeMode or isOutMode.
     */
    private ModeBean mode;

    public String getAlarmEndTime() {
        return alarmEndTime;
    }

    public void setAlarmEndTime(String alarmEndTime) {
        this.alarmEndTime = alarmEndTime;
    }

    public String getAlarmGrade() {
        return alarmGrade;
    }

    public void setAlarmGrade(String alarmGrade) {
        this.alarmGrade = alarmGrade;
    }

    public String getAlarmLampStatus() {
        return alarmLampStatus;
    }

    public void setAlarmLampStatus(String alarmLampStatus) {
        this.alarmLampStatus = alarmLampStatus;
    }

    public String getAlarmSoundStatus() {
        return alarmSoundStatus;
    }

    public void setAlarmSoundStatus(String alarmSoundStatus) {
        this.alarmSoundStatus = alarmSoundStatus;
    }

    public String getAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmStartTime(String alarmStartTime) {
        this.alarmStartTime = alarmStartTime;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(String alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getAsdStat() {
        return asdStat;
    }

    public void setAsdStat(String asdStat) {
        this.asdStat = asdStat;
    }

    public String getBcdStat() {
        return bcdStat;
    }

    public void setBcdStat(String bcdStat) {
        this.bcdStat = bcdStat;
    }

    public String getDayNight() {
        return dayNight;
    }

    public void setDayNight(String dayNight) {
        this.dayNight = dayNight;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getFlipStat() {
        return flipStat;
    }

    public void setFlipStat(String flipStat) {
        this.flipStat = flipStat;
    }

    public String getHideMicrophone() {
        return hideMicrophone;
    }

    public void setHideMicrophone(String hideMicrophone) {
        this.hideMicrophone = hideMicrophone;
    }

    public String getHideSpeaker() {
        return hideSpeaker;
    }

    public void setHideSpeaker(String hideSpeaker) {
        this.hideSpeaker = hideSpeaker;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgServer() {
        return imgServer;
    }

    public void setImgServer(String imgServer) {
        this.imgServer = imgServer;
    }

    public String getInnerIP() {
        return innerIP;
    }

    public void setInnerIP(String innerIP) {
        this.innerIP = innerIP;
    }

    public String getIsAutoImgQuality() {
        return isAutoImgQuality;
    }

    public void setIsAutoImgQuality(String isAutoImgQuality) {
        this.isAutoImgQuality = isAutoImgQuality;
    }

    public String getIsFullView() {
        return isFullView;
    }

    public void setIsFullView(String isFullView) {
        this.isFullView = isFullView;
    }

    public String getIsShake() {
        return isShake;
    }

    public void setIsShake(String isShake) {
        this.isShake = isShake;
    }

    public String getLampEndTime() {
        return lampEndTime;
    }

    public void setLampEndTime(String lampEndTime) {
        this.lampEndTime = lampEndTime;
    }

    public String getLampStartTime() {
        return lampStartTime;
    }

    public void setLampStartTime(String lampStartTime) {
        this.lampStartTime = lampStartTime;
    }

    public String getLampStatus() {
        return lampStatus;
    }

    public void setLampStatus(String lampStatus) {
        this.lampStatus = lampStatus;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(String ledStatus) {
        this.ledStatus = ledStatus;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getLockPsd() {
        return lockPsd;
    }

    public void setLockPsd(String lockPsd) {
        this.lockPsd = lockPsd;
    }

    /**
     * Alias of getLock: returns the same lock field, so both getters always agree.
     */
    public String getLockStatus() {
        return lock;
    }

    /**
     * Alias of setLock: it overwrites the same field, so whichever of the two setters runs last
     * decides the value.
     */
    public void setLockStatus(String lockStatus) {
        this.lock = lockStatus;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(String micVolume) {
        this.micVolume = micVolume;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces the name with no trimming or null check; passing null clears it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getOfflineModelStatus() {
        return offlineModelStatus;
    }

    public void setOfflineModelStatus(String offlineModelStatus) {
        this.offlineModelStatus = offlineModelStatus;
    }

    public String getOsdStat() {
        return osdStat;
    }

    public void setOsdStat(String osdStat) {
        this.osdStat = osdStat;
    }

    public String getPublicStatus() {
        return publicStatus;
    }

    public void setPublicStatus(String publicStatus) {
        this.publicStatus = publicStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRtspPassword() {
        return rtspPassword;
    }

    public void setRtspPassword(String rtspPassword) {
        this.rtspPassword = rtspPassword;
    }

    public String getSdcardAvailable() {
        return sdcardAvailable;
    }

    public void setSdcardAvailable(String sdcardAvailable) {
        this.sdcardAvailable = sdcardAvailable;
    }

    public String getSdcardStatus() {
        return sdcardStatus;
    }

    public void setSdcardStatus(String sdcardStatus) {
        this.sdcardStatus = sdcardStatus;
    }

    public String getSdcardTotal() {
        return sdcardTotal;
    }

    public void setSdcardTotal(String sdcardTotal) {
        this.sdcardTotal = sdcardTotal;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getShakeInterval() {
        return shakeInterval;
    }

    public void setShakeInterval(String shakeInterval) {
        this.shakeInterval = shakeInterval;
    }

    public String getShowAlarm() {
        return showAlarm;
    }

    public void setShowAlarm(String showAlarm) {
        this.showAlarm = showAlarm;
    }

    public String getShowAlarmGrade() {
        return showAlarmGrade;
    }

    public void setShowAlarmGrade(String showAlarmGrade) {
        this.showAlarmGrade = showAlarmGrade;
    }

    public String getShowAsd() {
        return showAsd;
    }

    public void setShowAsd(String showAsd) {
        this.showAsd = showAsd;
    }

    public String getShowBcd() {
        return showBcd;
    }

    public void setShowBcd(String showBcd) {
        this.showBcd = showBcd;
    }

    public String getShowChangeWifi() {
        return showChangeWifi;
    }

    public void setShowChangeWifi(String showChangeWifi) {
        this.showChangeWifi = showChangeWifi;
    }

    public String getShowDayNight() {
        return showDayNight;
    }

    public void setShowDayNight(String showDayNight) {
        this.showDayNight = showDayNight;
    }

    public String getShowDevUpload() {
        return showDevUpload;
    }

    public void setShowDevUpload(String showDevUpload) {
        this.showDevUpload = showDevUpload;
    }

    public String getShowDynamicStore() {
        return showDynamicStore;
    }

    public void setShowDynamicStore(String showDynamicStore) {
        this.showDynamicStore = showDynamicStore;
    }

    public String getShowFlipStat() {
        return showFlipStat;
    }

    public void setShowFlipStat(String showFlipStat) {
        this.showFlipStat = showFlipStat;
    }

    public String getShowLED() {
        return showLED;
    }

    public void setShowLED(String showLED) {
        this.showLED = showLED;
    }

    public String getShowLamp() {
        return showLamp;
    }

    public void setShowLamp(String showLamp) {
        this.showLamp = showLamp;
    }

    public String getShowLocalStore() {
        return showLocalStore;
    }

    public void setShowLocalStore(String showLocalStore) {
        this.showLocalStore = showLocalStore;
    }

    public String getShowMicVolume() {
        return showMicVolume;
    }

    public void setShowMicVolume(String showMicVolume) {
        this.showMicVolume = showMicVolume;
    }

    public String getShowOffLineModel() {
        return showOffLineModel;
    }

    public void setShowOffLineModel(String showOffLineModel) {
        this.showOffLineModel = showOffLineModel;
    }

    public String getShowOsd() {
        return showOsd;
    }

    public void setShowOsd(String showOsd) {
        this.showOsd = showOsd;
    }

    public String getShowRealTimeUpdte() {
        return showRealTimeUpdte;
    }

    public void setShowRealTimeUpdte(String showRealTimeUpdte) {
        this.showRealTimeUpdte = showRealTimeUpdte;
    }

    public String getShowRtspPassword() {
        return showRtspPassword;
    }

    public void setShowRtspPassword(String showRtspPassword) {
        this.showRtspPassword = showRtspPassword;
    }

    public String getShowSet4G() {
        return showSet4G;
    }

    public void setShowSet4G(String showSet4G) {
        this.showSet4G = showSet4G;
    }

    public String getShowSetSDCardFormat() {
        return showSetSDCardFormat;
    }

    public void setShowSetSDCardFormat(String showSetSDCardFormat) {
        this.showSetSDCardFormat = showSetSDCardFormat;
    }

    public String getShowSetSeason() {
        return showSetSeason;
    }

    public void setShowSetSeason(String showSetSeason) {
        this.showSetSeason = showSetSeason;
    }

    public String getShowSetTime() {
        return showSetTime;
    }

    public void setShowSetTime(String showSetTime) {
        this.showSetTime = showSetTime;
    }

    public String getShowSetVolume() {
        return showSetVolume;
    }

    public void setShowSetVolume(String showSetVolume) {
        this.showSetVolume = showSetVolume;
    }

    public String getShowSleepMode() {
        return showSleepMode;
    }

    public void setShowSleepMode(String showSleepMode) {
        this.showSleepMode = showSleepMode;
    }

    public String getShowSongList() {
        return showSongList;
    }

    public void setShowSongList(String showSongList) {
        this.showSongList = showSongList;
    }

    public String getShowSound() {
        return showSound;
    }

    public void setShowSound(String showSound) {
        this.showSound = showSound;
    }

    public String getShowTerminal() {
        return showTerminal;
    }

    public void setShowTerminal(String showTerminal) {
        this.showTerminal = showTerminal;
    }

    public String getShowTrace() {
        return showTrace;
    }

    public void setShowTrace(String showTrace) {
        this.showTrace = showTrace;
    }

    public String getShowWIFIName() {
        return showWIFIName;
    }

    public void setShowWIFIName(String showWIFIName) {
        this.showWIFIName = showWIFIName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(String sleepMode) {
        this.sleepMode = sleepMode;
    }

    public String getSoundLeadStatus() {
        return soundLeadStatus;
    }

    public void setSoundLeadStatus(String soundLeadStatus) {
        this.soundLeadStatus = soundLeadStatus;
    }

    public String getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(String storeStatus) {
        this.storeStatus = storeStatus;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTraceStat() {
        return traceStat;
    }

    public void setTraceStat(String traceStat) {
        this.traceStat = traceStat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUploadPicStatus() {
        return uploadPicStatus;
    }

    public void setUploadPicStatus(String uploadPicStatus) {
        this.uploadPicStatus = uploadPicStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Returns the int status, which is 0 when never set; this is the only int status, separate
     * from the string status fields.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 both when never set and when explicitly set to 0; the two cases cannot be told
     * apart.
     */
    public int getInit() {
        return init;
    }

    public void setInit(int init) {
        this.init = init;
    }

    /**
     * Returns an int, unlike every other getShow* accessor in this class, which returns a String.
     */
    public int getShowAlarmArea() {
        return showAlarmArea;
    }

    public void setShowAlarmArea(int showAlarmArea) {
        this.showAlarmArea = showAlarmArea;
    }

    public int getAlarmStartHIndex() {
        return alarmStartHIndex;
    }

    /**
     * Accepts any int, negatives included, with no bounds checked against the other three indices.
     */
    public void setAlarmStartHIndex(int alarmStartHIndex) {
        this.alarmStartHIndex = alarmStartHIndex;
    }

    public int getAlarmStartWIndex() {
        return alarmStartWIndex;
    }

    public void setAlarmStartWIndex(int alarmStartWIndex) {
        this.alarmStartWIndex = alarmStartWIndex;
    }

    public int getAlarmEndHIndex() {
        return alarmEndHIndex;
    }

    public void setAlarmEndHIndex(int alarmEndHIndex) {
        this.alarmEndHIndex = alarmEndHIndex;
    }

    public int getAlarmEndWIndex() {
        return alarmEndWIndex;
    }

    public void setAlarmEndWIndex(int alarmEndWIndex) {
        this.alarmEndWIndex = alarmEndWIndex;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * bean's terminals.
     */
    public List<TerminalInfoBean> getTerminal() {
        return terminal;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list are
     * visible here.
     */
    public void setTerminal(List<TerminalInfoBean> terminal) {
        this.terminal = terminal;
    }

    /**
     * Returns null when no mode has been set.
     */
    public ModeBean getMode() {
        return mode;
    }

    /**
     * Stores the given ModeBean by reference, so changing its flags later also changes this
     * device's mode.
     */
    public void setMode(ModeBean mode) {
        this.mode = mode;
    }

    /**
     * 布防模式
     */
    public static class ModeBean implements Serializable {
        /**
         * ModeBean is a static nested class, so it can be created without a DeviceInfoBean; it
         * must be Serializable itself because the outer mode field is written with the device.
         * homeMode and outMode are independent booleans, both false by default, and setting one
         * leaves the other as it was.
         */
        private boolean homeMode;
        private boolean outMode;

        /**
         * The is prefix follows the boolean bean convention, so property-based mappers see this
         * property as homeMode.
         */
        public boolean isHomeMode() {
            return homeMode;
        }

        public void setHomeMode(boolean homeMode) {
            this.homeMode = homeMode;
        }

        public boolean isOutMode() {
            return outMode;
        }

        public void setOutMode(boolean outMode) {
            this.outMode = outMode;
        }
    }
}
