/*
 * Builds every request address once by appending a fixed endpoint name to the root that
 * ServiceApI.getRootUrl returns. The strings are static finals but not compile-time constants, so
 * they are computed when Paths is first initialised and never change afterwards; a root that
 * changes later is not seen here. Callers read them as plain fields, and nothing is encoded or
 * validated.
 */
package com.solrinor.constants;

import com.solrinor.net.ServiceApI;

/**
 * 接口地址：服务器根地址 + 接口名
 */
public class HttpConstants {

    /**
     * Touching any field runs getRootUrl once per field during class initialisation, so the root
     * must already be available before Paths is first used.
     */
    public static class Paths {
        /**
         * No separator is inserted, so the root must already end where the endpoint name begins; a
         * root R gives R + "addTerminal".
         */
        public static final String addTerminal = ServiceApI.getRootUrl() + "addTerminal";
        public static final String addTerminalRel = ServiceApI.getRootUrl() + "addTerminalRel";
        public static final String addUser = ServiceApI.getRootUrl() + "addUser";
        public static final String bindTerminal = ServiceApI.getRootUrl() + "bindTerminal";
        public static final String bindUserList = ServiceApI.getRootUrl() + "bindUserList";
        public static final String changeGatewayName = ServiceApI.getRootUrl() + "changeGatewayName";
        public static final String changePassword = ServiceApI.getRootUrl() + "changePassword";
        /**
         * The four checkBind entries share a prefix and differ only in their suffix; each needs
         * its own field, since no helper builds them from a parameter.
         */
        public static final String checkBindEthernet = ServiceApI.getRootUrl() + "checkBindEthernet";
        public static final String checkBindQr = ServiceApI.getRootUrl() + "checkBindQr";
        public static final String checkBindSmartLink = ServiceApI.getRootUrl() + "checkBindSmartLink";
        public static final String checkBindVoice = ServiceApI.getRootUrl() + "checkBindVoice";
        public static final String checkGatewayBind = ServiceApI.getRootUrl() + "checkGatewayBind";
        public static final String checkName = ServiceApI.getRootUrl() + "checkName";
        public static final String checkQuestion = ServiceApI.getRootUrl() + "checkQuestion";
        public static final String checkSDCardFormat = ServiceApI.getRootUrl() + "checkSDCardFormat";
        public static final String clearLock = ServiceApI.getRootUrl() + "clearLock";
        public static final String commitApn = ServiceApI.getRootUrl() + "commitApn";
        public static final String controlTerminal = ServiceApI.getRootUrl() + "controlTerminal";
        /**
         * The literal after the root is sent as written, so renaming a field leaves the request
         * unchanged, but editing its string changes which endpoint is called.
         */
        public static final String current = ServiceApI.getRootUrl() + "current";
        public static final String delTerminalRel = ServiceApI.getRootUrl() + "delTerminalRel";
        public static final String deleteAlarm = ServiceApI.getRootUrl() + "deleteAlarm";
        public static final String deleteBindUser = ServiceApI.getRootUrl() + "deleteBindUser";
        public static final String deleteDev = ServiceApI.getRootUrl() + "deleteDev";
        public static final String deleteGateway = ServiceApI.getRootUrl() + "deleteGateway";
        public static final String deleteTerminal = ServiceApI.getRootUrl() + "deleteTerminal";
        public static final String devList = ServiceApI.getRootUrl() + "devList";
        public static final String devName = ServiceApI.getRootUrl() + "devName";
        public static final String devRemark = ServiceApI.getRootUrl() + "devRemark";
        public static final String disableUser = ServiceApI.getRootUrl() + "disableUser";
        public static final String downAlarmVideo = ServiceApI.getRootUrl() + "downAlarmVideo";
        public static final String getAlarm = ServiceApI.getRootUrl() + "getAlarm";
        /**
         * Entries run mostly in alphabetical order, but getNotice sits before getGatewayList and
         * setMicVolume and setSpeakerVolume follow setSleepMode, so search for a name rather than
         * relying on its position.
         */
        public static final String getNotice = ServiceApI.getRootUrl() + "getNotice";
        public static final String getGatewayList = ServiceApI.getRootUrl() + "getGatewayList";
        public static final String getInternationalCode = ServiceApI.getRootUrl() + "getInternationalCode";
        public static final String getSimCombo = ServiceApI.getRootUrl() + "getSimCombo";
        public static final String getSimInfo = ServiceApI.getRootUrl() + "getSimInfo";
        public static final String getSongList = ServiceApI.getRootUrl() + "getSongList";
        public static final String getTerminalList = ServiceApI.getRootUrl() + "getTerminalList";
        public static final String initPassword = ServiceApI.getRootUrl() + "initPassword";
        /**
         * If getRootUrl throws while these fields are built, Paths fails to initialise: the first
         * access raises ExceptionInInitializerError and later ones NoClassDefFoundError, which
         * makes every address here unusable.
         */
        public static final String login = ServiceApI.getRootUrl() + "login";
        public static final String markAllMessage = ServiceApI.getRootUrl() + "markAllMessage";
        public static final String playBack = ServiceApI.getRootUrl() + "playBack";
        public static final String playSong = ServiceApI.getRootUrl() + "playSong";
        public static final String publicCamer = ServiceApI.getRootUrl() + "publicCamer";
        public static final String regist = ServiceApI.getRootUrl() + "regist";
        public static final String security = ServiceApI.getRootUrl() + "security";
        public static final String sendEmailCode = ServiceApI.getRootUrl() + "sendEmailCode";
        public static final String sendPhoneCode = ServiceApI.getRootUrl() + "sendPhoneCode";
        /**
         * From setAlarm to setVoice each entry follows the same set-prefix pattern; adding an
         * endpoint means one more line here with the exact name the server expects.
         */
        public static final String setAlarm = ServiceApI.getRootUrl() + "setAlarm";
        public static final String setAlarmArea = ServiceApI.getRootUrl() + "setAlarmArea";
        public static final String setAlarmGrade = ServiceApI.getRootUrl() + "setAlarmGrade";
        public static final String setAlarmSound = ServiceApI.getRootUrl() + "setAlarmSound";
        public static final String setAlarmTime = ServiceApI.getRootUrl() + "setAlarmTime";
        public static final String setAsd = ServiceApI.getRootUrl() + "setAsd";
        public static final String setBcd = ServiceApI.getRootUrl() + "setBcd";
        public static final String setDayNight = ServiceApI.getRootUrl() + "setDayNight";
        public static final String setDevMode = ServiceApI.getRootUrl() + "setDevMode";
        public static final String setDevUpload = ServiceApI.getRootUrl() + "setDevUpload";
        public static final String setFlip = ServiceApI.getRootUrl() + "setFlip";
        public static final String setGatewayAlarm = ServiceApI.getRootUrl() + "setGatewayAlarm";
        public static final String setGatewayAlarmTime = ServiceApI.getRootUrl() + "setGatewayAlarmTime";
        public static final String setLamp = ServiceApI.getRootUrl() + "setLamp";
        public static final String setLampAlarm = ServiceApI.getRootUrl() + "setLampAlarm";
        public static final String setLampTime = ServiceApI.getRootUrl() + "setLampTime";
        public static final String setLed = ServiceApI.getRootUrl() + "setLed";
        public static final String setLocalStore = ServiceApI.getRootUrl() + "setLocalStore";
        public static final String setLocalStoreQuality = ServiceApI.getRootUrl() + "setLocalStoreQuality";
        public static final String setLock = ServiceApI.getRootUrl() + "setLock";
        public static final String setLockPsd = ServiceApI.getRootUrl() + "setLockPsd";
        public static final String setMail = ServiceApI.getRootUrl() + "setMail";
        public static final String setMode = ServiceApI.getRootUrl() + "setMode";
        public static final String setOffLine = ServiceApI.getRootUrl() + "setOffLine";
        public static final String setOsd = ServiceApI.getRootUrl() + "setOsd";
        public static final String setQuestion = ServiceApI.getRootUrl() + "setQuestion";
        public static final String setRtspInfo = ServiceApI.getRootUrl() + "setRtspInfo";
        public static final String setSDCardFormat = ServiceApI.getRootUrl() + "setSDCardFormat";
        public static final String setSeason = ServiceApI.getRootUrl() + "setSeason";
        public static final String setSleepMode = ServiceApI.getRootUrl() + "setSleepMode";
        public static final String setMicVolume = ServiceApI.getRootUrl() + "setMicVolume";
        public static final String setSpeakerVolume = ServiceApI.getRootUrl() + "setSpeakerVolume";
        public static final String setStoreDynamic = ServiceApI.getRootUrl() + "setStoreDynamic";
        public static final String setTerminalName = ServiceApI.getRootUrl() + "setTerminalName";
        public static final String setTime = ServiceApI.getRootUrl() + "setTime";
        public static final String setTrack = ServiceApI.getRootUrl() + "setTrack";
        public static final String setVoice = ServiceApI.getRootUrl() + "setVoice";
        public static final String simComboPay = ServiceApI.getRootUrl() + "simComboPay";
        public static final String updateAlarmStatus = ServiceApI.getRootUrl() + "updateAlarmStatus";
        public static final String updateDev = ServiceApI.getRootUrl() + "updateDev";
        public static final String updateQuestion = ServiceApI.getRootUrl() + "updateQuestion";
        /**
         * No field refers to another, so a new entry can go at any position as another static
         * final built the same way.
         */
        public static final String wxRelUser = ServiceApI.getRootUrl() + "wxRelUser";
    }
}
