/*
 * Turns one JSON response string into a SolrinorJsonBean in a single static call, with no parsing
 * state kept between calls. The root object is parsed first, and each top-level section ("result",
 * "alarmList", "gateway"/"terminal", "notice", "userList", "verify", "serverBean", "userBean",
 * "version") is looked up on its own, so a missing section only leaves its own part empty. Each
 * element of each array becomes a bean, and most fields are read inside their own try block with a
 * fallback value. The finished lists and sub-beans are attached to the root bean, which is
 * returned. The server section writes into the object returned by ServerInfoBean.getInstance()
 * rather than a fresh bean.
 */
package com.solrinor.utils;

import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.DevBindBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.NoticeBean;
import com.solrinor.bean.SecurityQuestion;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.bean.VerifyJsonBean;
import com.solrinor.bean.VersionBean;
import com.solrinor.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON data parsing helper class.
 * 
 * Parses JSON response from server and converts to beans.
 */
public class JsonParse {

    /**
     * Log tag for most of the Log.i calls below; the uid and question-list messages pass the
     * literal "JsonParse" instead.
     */
    private static final String TAG = JsonParse.class.getSimpleName();

    /**
     * Parses one server response into an SolrinorJsonBean. Every section is optional. A missing
     * scalar field becomes "" or 0 (a few flags become "0"), and a malformed field never drops its
     * entry. The lists for result, notice, alarmList and terminal are always set and empty when
     * absent. userList is set to null when its key is missing.
     */
    public static SolrinorJsonBean parseObject(String res) {

        // 临时变量
        JSONObject _tempObj = null;

        // Filled in stages. The verify, server, version and user sub-beans are attached as their
        // sections are parsed. The five lists are attached together just before the return.
        SolrinorJsonBean rootBean = new SolrinorJsonBean();

        // ROOT
        JSONObject rootObject;
        // If the text is not valid JSON, an empty JSONObject stands in for the root. Every section
        // lookup below then fails, and the method still returns a bean with empty lists, a null
        // userList and "" for status, biz, sk, alarmStatus and errorMsg.
        try {
            rootObject = new JSONObject(res);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            rootObject = new JSONObject();
        }

        // //////////////////////////////////////////////////////////////////////////////////
        // result数组
        JSONArray resultArray;
        // Only the array is fetched here. Its elements are turned into DeviceInfoBeans much later,
        // in the loop over resultArray, after the verify section is handled.
        try {
            resultArray = rootObject.getJSONArray("result");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            resultArray = null;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////
        // 新增的安防信息列表数组
        JSONArray alarmArray;
        // A null alarmArray, from a missing key or a non-array value, means the alarm loop is
        // skipped and alarmList stays empty.
        try {
            alarmArray = rootObject.getJSONArray("alarmList");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            alarmArray = null;
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////
        // 新增的gateway对象
        JSONObject gatewayObject;
        // "terminal" is nested inside "gateway", so it is only looked up when a gateway object was
        // found. Otherwise terminalArray is set straight to null.
        try {
            gatewayObject = rootObject.getJSONObject("gateway");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            gatewayObject = null;
        }
        // 获取gateway节点下的terminal节点数组
        JSONArray terminalArray;
        if (gatewayObject != null) {
            try {
                terminalArray = gatewayObject.getJSONArray("terminal");
            } catch (Exception e) {
                Log.i(TAG, e.toString());
                terminalArray = null;
            }
        } else {
            terminalArray = null;
        }
        // 任务列表
        List<AlarmBean> alarmList = new ArrayList<AlarmBean>();
        // One AlarmBean per element. A failure that escapes the per-field try blocks is caught at
        // the element level, and the loop moves on to the next index rather than stopping.
        AlarmBean alarmBean;
        if (alarmArray != null) {
            for (int i = 0; i < alarmArray.length(); i++) {
                // The outer catch is reached when element i is not an object, or when "devInfo"
                // cannot be read. In both cases the alarm is logged and not added to alarmList,
                // while later alarms are still read.
                try {
                    _tempObj = alarmArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    alarmBean = new AlarmBean();
                    // 任务id
                    try {
                        String alarmID = _tempObj.getString("alarmID");
                        alarmBean.setAlarmID(alarmID);
                    } catch (Exception e) {
                        alarmBean.setAlarmID("");
                    }
                    // 是否已读
                    try {
                        // getInt's result is turned into a string and parsed back, so the stored
                        // value equals getInt's result. Any failure, such as a missing key or a
                        // value getInt rejects, stores 0. The same pattern is used for isDownload
                        // and isTerminalAlarm.
                        String isRead = _tempObj.getInt("isRead") + "";
                        alarmBean.setIsRead(Integer.parseInt(isRead));
                    } catch (Exception e) {
                        alarmBean.setIsRead(0);
                    }
                    // 其中是否有可以下载的录像
                    try {
                        String isDownload = _tempObj.getInt("isDownload") + "";
                        alarmBean.setIsDownload(Integer.parseInt(isDownload));
                    } catch (Exception e) {
                        alarmBean.setIsDownload(0);
                    }
                    // 是否是扩展终端报警
                    try {
                        String isTerminalAlarm = _tempObj.getInt("isTerminalAlarm") + "";
                        alarmBean.setIsTerminalAlarm(Integer.parseInt(isTerminalAlarm));
                    } catch (Exception e) {
                        alarmBean.setIsTerminalAlarm(0);
                    }
                    // 报警时间
                    try {
                        String alarmTime = _tempObj.getString("alarmTime");
                        alarmBean.setAlarmTime(alarmTime);
                    } catch (Exception e) {
                        alarmBean.setAlarmTime("");
                    }
                    // 设备信息
                    JSONObject devObject;
                    // This read sits outside any inner try. An alarm whose "devInfo" key is
                    // missing or not an object throws JSONException to the element-level catch,
                    // and that alarm is left out of the list entirely.
                    devObject = _tempObj.getJSONObject("devInfo");
                    if (devObject != null) {
                        DeviceInfoBean devInfoBean;
                        devInfoBean = new DeviceInfoBean();
                        // 设备名称
                        try {
                            String init = devObject.getString("devName");
                            devInfoBean.setName(init);
                        } catch (Exception e) {
                            devInfoBean.setName("");
                        }
                        // 更新图片
                        try {
                            String img = devObject.getString("img");
                            devInfoBean.setImg(img);
                        } catch (Exception e) {
                            devInfoBean.setImg("");
                            Log.i(TAG, e.toString());
                        }

                        try {
                            // The raw string is parsed as an int, so "1" gives 1. A missing key or
                            // a non-numeric value such as "x" makes parseInt or getString throw,
                            // and init becomes 0.
                            String init = devObject.getString("init");
                            devInfoBean.setInit(Integer.parseInt(init));
                        } catch (Exception e) {
                            devInfoBean.setInit(0);
                            Log.i(TAG, e.toString());
                        }
                        // 设备名称
                        try {
                            // This "name" read runs after the "devName" read and overwrites it.
                            // When "name" is missing the name falls back to "devName", or ""
                            // when that is missing too.
                            String init = devObject.getString("name");
                            devInfoBean.setName(init);
                        } catch (Exception e) {
                            devInfoBean.setName(devObject.optString("devName"));
                            Log.i(TAG, e.toString());
                        }
                        // 设备id
                        try {
                            String sid = devObject.getString("sid");
                            devInfoBean.setSid(sid);
                        } catch (Exception e) {
                            devInfoBean.setSid("");
                            Log.i(TAG, e.toString());
                        }
                        // 设备状态 [0-离线 1-在线]
                        try {
                            // Same string-to-int path as init. A missing or non-numeric status
                            // becomes 0, which matches the offline value in the comment above.
                            String status = devObject.getString("status");
                            devInfoBean.setStatus(Integer.parseInt(status));
                        } catch (Exception e) {
                            devInfoBean.setStatus(0);
                            Log.i(TAG, e.toString());
                        }
                        // 锁定状态 [0-未锁定|1-锁定]
                        try {
                            String lock = devObject.getString("lock");
                            devInfoBean.setLock(lock);
                        } catch (Exception e) {
                            devInfoBean.setLock("");
                            Log.i(TAG, e.toString());
                        }
                        // 锁定密码
                        try {
                            String lockPsd = devObject.getString("lockPsd");
                            devInfoBean.setLockPsd(lockPsd);
                        } catch (Exception e) {
                            devInfoBean.setLockPsd("");
                            Log.i(TAG, e.toString());
                        }
                        // 版本号MajorNum -MinorNum-Revision- Build
                        try {
                            String version = devObject.getString("version");
                            devInfoBean.setVersion(version);
                        } catch (Exception e) {
                            devInfoBean.setVersion("");
                            Log.i(TAG, e.toString());
                        }
                        // 备注类型[0-无|1-有]
                        try {
                            String remark = devObject.getString("remark");
                            devInfoBean.setRemark(remark);
                        } catch (Exception e) {
                            devInfoBean.setRemark("");
                            Log.i(TAG, e.toString());
                        }
                        // 指示灯状态[0-关闭|1-开启]
                        try {
                            String ledStatus = devObject.getString("ledStatus");
                            devInfoBean.setLedStatus(ledStatus);
                        } catch (Exception e) {
                            devInfoBean.setLedStatus("");
                            Log.i(TAG, e.toString());
                        }
                        // 声音引导[0-关闭|1-开启]
                        try {
                            String soundLeadStatus = devObject.getString("soundLeadStatus");
                            devInfoBean.setSoundLeadStatus(soundLeadStatus);
                        } catch (Exception e) {
                            devInfoBean.setSoundLeadStatus("");
                            Log.i(TAG, e.toString());
                        }
                        // 报警服务[0-不提供服务|1-提供服务]
                        try {
                            String alarmStatus = devObject.getString("alarmStatus");
                            devInfoBean.setAlarmStatus(alarmStatus);
                        } catch (Exception e) {
                            devInfoBean.setAlarmStatus("");
                            Log.i(TAG, e.toString());
                        }

                        // 报警开始时间
                        try {
                            String alarmStartTime = devObject.getString("alarmStartTime");
                            devInfoBean.setAlarmStartTime(alarmStartTime);
                        } catch (Exception e) {
                            devInfoBean.setAlarmStartTime("");
                            Log.i(TAG, e.toString());
                        }

                        // 报警结束时间
                        try {
                            String alarmEndTime = devObject.getString("alarmEndTime");
                            devInfoBean.setAlarmEndTime(alarmEndTime);
                        } catch (Exception e) {
                            devInfoBean.setAlarmEndTime("");
                            Log.i(TAG, e.toString());
                        }
                        // 设备版本类型 N,B,C
                        try {
                            String type = devObject.getString("type");
                            devInfoBean.setType(type);
                        } catch (Exception e) {
                            devInfoBean.setType("");
                            Log.i(TAG, e.toString());
                        }
                        // 区域服务器
                        try {
                            String imgServer = devObject.getString("imgServer");
                            devInfoBean.setImgServer(imgServer);
                        } catch (Exception e) {
                            devInfoBean.setImgServer("");
                            Log.i(TAG, e.toString());
                        }
                        // Reached only when every devInfo read above completed, and each of those
                        // reads has its own fallback. The device bean is therefore always attached
                        // once the devInfo object itself was found.
                        alarmBean.setDevInfo(devInfoBean);
                    }
                    // Added only on the path with no JSONException, so alarmList order follows the
                    // array order minus any skipped elements.
                    alarmList.add(alarmBean);
                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                }
            }
        }
        // 扩展终端列表

        List<TerminalInfoBean> mTerminalBeans = new ArrayList<TerminalInfoBean>();
        TerminalInfoBean terminalBean;
        // One TerminalInfoBean per object in gateway.terminal. As with alarms, a bad element is
        // logged and skipped without ending the loop.
        if (terminalArray != null) {
            for (int i = 0; i < terminalArray.length(); i++) {
                try {
                    _tempObj = terminalArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    terminalBean = new TerminalInfoBean();
                    // 设备id
                    try {
                        String code = _tempObj.getString("code");
                        terminalBean.setCode(code);
                    } catch (Exception e) {
                        terminalBean.setCode("");
                        Log.i(TAG, e.toString());
                    }
                    // 设备名称
                    try {
                        String name = _tempObj.getString("name");
                        terminalBean.setName(name);
                    } catch (Exception e) {
                        terminalBean.setName("");
                        Log.i(TAG, e.toString());
                    }
                    // 设备sn
                    try {
                        String sn = _tempObj.getString("sn");
                        terminalBean.setSn(sn);
                    } catch (Exception e) {
                        terminalBean.setSn("");
                        Log.i(TAG, e.toString());
                    }
                    // 终端类型isaomrel
                    try {
                        String isaomrel = _tempObj.getString("isaomrel");
                        terminalBean.setIsaomrel(isaomrel);
                    } catch (Exception e) {
                        // The one terminal field whose fallback is "0" rather than "". Code that
                        // tests isaomrel therefore sees "0" when the key is absent.
                        terminalBean.setIsaomrel("0");
                        Log.i(TAG, e.toString());
                    }

                    mTerminalBeans.add(terminalBean);
                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                }
            }
        }
        // //////////////////////////////////////////////////////////////////////////////////
        // 数组
        JSONArray noticeArray;
        // The notice array is looked up independently of the earlier sections. A missing key
        // leaves mNoticeBeans empty but still non-null.
        try {
            noticeArray = rootObject.getJSONArray("notice");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            noticeArray = null;
        }

        List<NoticeBean> mNoticeBeans = new ArrayList<NoticeBean>();
        NoticeBean noticeBean;
        // Each notice field has its own "" fallback, and none of those failures is logged. Only a
        // non-object element reaches the outer catch.
        if (noticeArray != null) {
            for (int i = 0; i < noticeArray.length(); i++) {
                try {
                    _tempObj = noticeArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    noticeBean = new NoticeBean();
                    // abs
                    try {
                        String abs = _tempObj.getString("abs");
                        noticeBean.setAbs(abs);
                    } catch (Exception e) {
                        noticeBean.setAbs("");
                    }
                    // type
                    try {
                        String type = _tempObj.getString("type");
                        noticeBean.setType(type);
                    } catch (Exception e) {
                        noticeBean.setType("");
                    }
                    // id
                    try {
                        String id = _tempObj.getString("id");
                        noticeBean.setId(id);
                    } catch (Exception e) {
                        noticeBean.setId("");
                    }
                    // ids
                    try {
                        String ids = _tempObj.getString("ids");
                        noticeBean.setIds(ids);
                    } catch (Exception e) {
                        noticeBean.setIds("");
                    }
                    // 内容
                    try {
                        String content = _tempObj.getString("content");
                        noticeBean.setContent(content);
                    } catch (Exception e) {
                        noticeBean.setContent("");
                    }
                    // 标题
                    try {
                        String title = _tempObj.getString("title");
                        noticeBean.setTitle(title);
                    } catch (Exception e) {
                        noticeBean.setTitle("");
                    }
                    // 地址
                    try {
                        String url = _tempObj.getString("url");
                        noticeBean.setUrl(url);
                    } catch (Exception e) {
                        noticeBean.setUrl("");
                    }
                    // 日期
                    try {
                        String date = _tempObj.getString("date");
                        noticeBean.setDate(date);
                    } catch (Exception e) {
                        noticeBean.setDate("");
                    }
                    mNoticeBeans.add(noticeBean);
                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                    // Unlike the alarm and terminal loops, a bad element ends the notice loop.
                    // With five notices where index 2 is not an object, only notices 0 and 1 are
                    // kept.
                    break;
                }
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////
        // userList数组
        JSONArray userArray = null;
        // The list is created only after getJSONArray succeeds. setUserList at the end therefore
        // receives null when "userList" is missing or not an array, and a list that may be empty
        // when the key is present.
        List<BindUserInfoBean> userInfoList = null;
        try {
            userArray = rootObject.getJSONArray("userList");
            userInfoList = new ArrayList<BindUserInfoBean>();
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }

        BindUserInfoBean userInfoBean;
        if (userArray != null) {
            for (int i = 0; i < userArray.length(); i++) {
                try {
                    _tempObj = userArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    userInfoBean = new BindUserInfoBean();
                    try {
                        // Stored via the getInt-to-string-to-int path used for the alarm flags.
                        // Any failure leaves isAdmin as 0, so a missing flag reads the same as an
                        // explicit 0.
                        String isAdmin = _tempObj.getInt("isAdmin") + "";
                        userInfoBean.setIsAdmin(Integer.parseInt(isAdmin));
                    } catch (Exception e) {
                        userInfoBean.setIsAdmin(0);
                    }
                    // userid
                    try {
                        String uid = _tempObj.getString("uid");
                        userInfoBean.setUid(uid);
                    } catch (Exception e) {
                        userInfoBean.setUid("");
                    }
                    // userInfoList cannot be null here, because the loop only runs when userArray
                    // was assigned, and that happens in the same try that creates the list.
                    userInfoList.add(userInfoBean);
                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                    // A bad element stops the user loop, keeping the users read so far, as with
                    // notices.
                    break;
                }
            }
        }

        // 状态值 [0-通信失败 1-通信成功 ]
        try {
            // Top-level scalars are read after all array sections. Each one falls back to ""
            // independently, so an error response can still carry a status with an empty biz or
            // sk.
            String status = rootObject.getString("status");
            rootBean.setStatus(status);
        } catch (JSONException e) {
            rootBean.setStatus("");
            Log.i(TAG, e.toString());
        }

        // 业务标识值['s_m':单个sid消息,'c':命令,'s_m_l':长连接sid消息
        // //更新在线状态,'a_m':属于该账户下的消息]
        try {
            String biz = rootObject.getString("biz");
            rootBean.setBiz(biz);
        } catch (JSONException e) {
            rootBean.setBiz("");
            Log.i(TAG, e.toString());
        }

        // 返回的业务数据
        try {
            String sk = rootObject.getString("sk");
            rootBean.setSk(sk);
        } catch (JSONException e) {
            rootBean.setSk("");
            Log.i(TAG, e.toString());
        }

        // alarmStatus and errorMsg catch any Exception and are not logged, unlike the three fields
        // above. Absent values still become "".
        try {
            String alarmStatus = rootObject.getString("alarmStatus");
            rootBean.setAlarmStatus(alarmStatus);
        } catch (Exception e) {
            rootBean.setAlarmStatus("");
        }

        try {
            String errMsg = rootObject.getString("errorMsg");
            rootBean.setErrorMsg(errMsg);
        } catch (Exception e) {
            rootBean.setErrorMsg("");
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////////////

        // serverBean
        JSONObject serverObject;
        // The serverBean object is only captured here. Its fields are copied into the shared
        // server bean near the end of the method.
        try {
            serverObject = rootObject.getJSONObject("serverBean");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            serverObject = null;
        }
        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // userBean
        JSONObject userObject;
        // Captured for the user section at the end. A missing key means setUserBean is never
        // called.
        try {
            userObject = rootObject.getJSONObject("userBean");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            userObject = null;
        }

        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // version
        JSONObject VersionObject;
        try {
            // A missing "version" object means setVersion is never called, so the root bean keeps
            // whatever default its class gives that field.
            VersionObject = rootObject.getJSONObject("version");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            VersionObject = null;
        }

        // 绑定列表--数组
        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        JSONObject devBind;
        // Both arrays start as null and stay null unless a "verify" object exists and holds that
        // key. A null array skips its loop below.
        JSONArray devBindArray = null;
        JSONArray verifyArray = null;
        try {
            devBind = rootObject.getJSONObject("verify");
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            devBind = null;
        }

        // The two lists inside "verify" are looked up separately, so one can be present without
        // the other.
        if (devBind != null) {
            try {
                devBindArray = devBind.getJSONArray("unVerifyList");
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
            }
            try {
                verifyArray = devBind.getJSONArray("verifyList");
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
            }
        }
        // Both lists are created even without a "verify" section. unVerifyList is then attached
        // empty, while verifyList is attached only when its array exists.
        List<DevBindBean> unVerifyList = new ArrayList<DevBindBean>();
        List<DevBindBean> verifyList = new ArrayList<DevBindBean>();
        VerifyJsonBean verifyJsonBean = new VerifyJsonBean();
        DevBindBean devBindBean;
        // The whole unverified loop shares one try. A non-object element throws out of the loop,
        // discards the remaining entries and skips setUnVerifyList, so the verify bean then has no
        // unverified list set at all.
        try {
            if (devBindArray != null) {
                for (int i = 0; i < devBindArray.length(); i++) {
                    _tempObj = devBindArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    devBindBean = new DevBindBean();
                    try {
                        // Unverified entries take the admin name from "adminName" into
                        // setAdminName, while verified entries below read "userName" into
                        // setUserName. The two lists fill different name fields.
                        String adminName = _tempObj.getString("adminName");
                        devBindBean.setAdminName(adminName);
                    } catch (Exception e) {
                        devBindBean.setAdminName("");
                    }
                    try {
                        String bindID = _tempObj.getString("bindID");
                        devBindBean.setBindID(bindID);
                    } catch (Exception e) {
                        devBindBean.setBindID("");
                    }
                    try {
                        String devName = _tempObj.getString("devName");
                        devBindBean.setDevName(devName);
                    } catch (Exception e) {
                        devBindBean.setDevName("");
                    }
                    try {
                        String imei = _tempObj.getString("imei");
                        devBindBean.setImei(imei);
                    } catch (Exception e) {
                        devBindBean.setImei("");
                    }
                    try {
                        String status = _tempObj.getString("status");
                        devBindBean.setStatus(status);
                    } catch (Exception e) {
                        devBindBean.setStatus("");
                    }
                    unVerifyList.add(devBindBean);
                }
            }
            // Reached whenever the loop finishes without a JSONException, including when
            // devBindArray was null. In that case the list is empty.
            verifyJsonBean.setUnVerifyList(unVerifyList);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
        // A separate try, so a failure in the unverified loop does not stop the verified list from
        // being read.
        try {
            if (verifyArray != null) {
                for (int i = 0; i < verifyArray.length(); i++) {
                    _tempObj = verifyArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    devBindBean = new DevBindBean();

                    try {
                        // The variable is named adminName, but the value comes from the "userName"
                        // key and is stored with setUserName.
                        String adminName = _tempObj.getString("userName");
                        devBindBean.setUserName(adminName);
                    } catch (Exception e) {
                        devBindBean.setUserName("");
                    }
                    try {
                        String bindID = _tempObj.getString("bindID");
                        devBindBean.setBindID(bindID);
                    } catch (Exception e) {
                        devBindBean.setBindID("");
                    }
                    try {
                        String devName = _tempObj.getString("devName");
                        devBindBean.setDevName(devName);
                    } catch (Exception e) {
                        devBindBean.setDevName("");
                    }
                    try {
                        String imei = _tempObj.getString("imei");
                        devBindBean.setImei(imei);
                    } catch (Exception e) {
                        devBindBean.setImei("");
                    }
                    try {
                        String status = _tempObj.getString("status");
                        devBindBean.setStatus(status);
                    } catch (Exception e) {
                        devBindBean.setStatus("");
                    }
                    verifyList.add(devBindBean);
                }

                // Set only inside the null check. A response without "verifyList" leaves the
                // verify bean's verifyList unset rather than empty.
                verifyJsonBean.setVerifyList(verifyList);
            }
            // Runs even when the response had no "verify" object, attaching a bean with an empty
            // unverified list. It is skipped only when the verified loop throws, since it shares
            // that try block.
            rootBean.setVerify(verifyJsonBean);

        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
        // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        List<DeviceInfoBean> _tempArrayBean = new ArrayList<DeviceInfoBean>();

        // One DeviceInfoBean per result element. A non-object element ends the loop through the
        // break in the outer catch, and devices read before it are kept.
        DeviceInfoBean mDeviceInfoResultBean;
        if (resultArray != null) {
            for (int i = 0; i < resultArray.length(); i++) {
                try {
                    _tempObj = resultArray.getJSONObject(i);
                    if (null == _tempObj) {
                        continue;
                    }
                    mDeviceInfoResultBean = new DeviceInfoBean();
                    // 更新图片
                    try {
                        String img = _tempObj.getString("img");
                        mDeviceInfoResultBean.setImg(img);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setImg("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String init = _tempObj.getString("init");
                        // Non-numeric or missing "init" becomes 0, the same rule as for device
                        // info inside alarms.
                        mDeviceInfoResultBean.setInit(Integer.parseInt(init));
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setInit(0);
                        Log.i(TAG, e.toString());
                    }
                    // 设备名称
                    try {
                        String name = _tempObj.getString("name");
                        mDeviceInfoResultBean.setName(name);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setName("");
                        Log.i(TAG, e.toString());
                    }
                    // 设备id
                    try {
                        String sid = _tempObj.getString("sid");
                        mDeviceInfoResultBean.setSid(sid);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSid("");
                        Log.i(TAG, e.toString());
                    }
                    // 设备状态 [0-离线 1-在线]
                    try {
                        String status = _tempObj.getString("status");
                        // The parsed status is also the sort key used after each add. A missing or
                        // non-numeric status counts as 0 and sorts with the offline devices.
                        mDeviceInfoResultBean.setStatus(Integer.parseInt(status));
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setStatus(0);
                        Log.i(TAG, e.toString());
                    }
                    // 锁定状态 [0-未锁定|1-锁定]
                    try {
                        String lock = _tempObj.getString("lock");
                        mDeviceInfoResultBean.setLock(lock);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLock("");
                        Log.i(TAG, e.toString());
                    }
                    // 锁定密码
                    try {
                        String lockPsd = _tempObj.getString("lockPsd");
                        mDeviceInfoResultBean.setLockPsd(lockPsd);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLockPsd("");
                        Log.i(TAG, e.toString());
                    }
                    // 版本号MajorNum -MinorNum-Revision- Build
                    try {
                        String version = _tempObj.getString("version");
                        mDeviceInfoResultBean.setVersion(version);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setVersion("");
                        Log.i(TAG, e.toString());
                    }
                    // 备注类型[0-无|1-有]
                    try {
                        String remark = _tempObj.getString("remark");
                        mDeviceInfoResultBean.setRemark(remark);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setRemark("");
                        Log.i(TAG, e.toString());
                    }
                    // 指示灯状态[0-关闭|1-开启]
                    try {
                        String ledStatus = _tempObj.getString("ledStatus");
                        mDeviceInfoResultBean.setLedStatus(ledStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLedStatus("");
                        Log.i(TAG, e.toString());
                    }
                    // 声音引导[0-关闭|1-开启]
                    try {
                        String soundLeadStatus = _tempObj.getString("soundLeadStatus");
                        mDeviceInfoResultBean.setSoundLeadStatus(soundLeadStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSoundLeadStatus("");
                        Log.i(TAG, e.toString());
                    }
                    // 报警服务[0-不提供服务|1-提供服务]
                    try {
                        String alarmStatus = _tempObj.getString("alarmStatus");
                        mDeviceInfoResultBean.setAlarmStatus(alarmStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String alarmSoundStatus = _tempObj.getString("alarmSoundStatus");
                        mDeviceInfoResultBean.setAlarmSoundStatus(alarmSoundStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmSoundStatus("");
                        Log.i(TAG, e.toString());
                    }

                    // 报警开始时间
                    try {
                        String alarmStartTime = _tempObj.getString("alarmStartTime");
                        mDeviceInfoResultBean.setAlarmStartTime(alarmStartTime);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmStartTime("");
                        Log.i(TAG, e.toString());
                    }

                    // 报警结束时间
                    try {
                        String alarmEndTime = _tempObj.getString("alarmEndTime");
                        mDeviceInfoResultBean.setAlarmEndTime(alarmEndTime);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmEndTime("");
                        Log.i(TAG, e.toString());
                    }
                    // 设备版本类型 N,B,C
                    try {
                        String type = _tempObj.getString("type");
                        mDeviceInfoResultBean.setType(type);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setType("");
                        Log.i(TAG, e.toString());
                    }

                    // 设备内网地址
                    try {
                        // innerIP and macAddress are read independently. A missing key gives
                        // null, and only that field is set to "".
                        String innerIP = _tempObj.optString("innerIP", null);
                        // 设备macAddress
                        String macAddress = _tempObj.optString("macAddress", null);
                        if (innerIP != null) {
                            mDeviceInfoResultBean.setInnerIP(innerIP);
                        } else {
                            mDeviceInfoResultBean.setInnerIP("");
                        }

                        if (macAddress != null) {
                            mDeviceInfoResultBean.setMacAddress(macAddress);
                        } else {
                            mDeviceInfoResultBean.setMacAddress("");
                        }
                    } catch (Exception e) {

                    }

                    // 是否显示报警配置项
                    try {
                        String showAlarm = _tempObj.getString("showAlarm");
                        mDeviceInfoResultBean.setShowAlarm(showAlarm);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowAlarm("");
                        Log.i(TAG, e.toString());
                    }

                    // 是否索引灯配置项
                    try {
                        String showLamp = _tempObj.getString("showLamp");
                        mDeviceInfoResultBean.setShowLamp(showLamp);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowLamp("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String lampStatus = _tempObj.getString("lampStatus");
                        mDeviceInfoResultBean.setLampStatus(lampStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLampStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String alarmLampStatus = _tempObj.getString("alarmLampStatus");
                        mDeviceInfoResultBean.setAlarmLampStatus(alarmLampStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmLampStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String lampStartTime = _tempObj.getString("lampStartTime");
                        mDeviceInfoResultBean.setLampStartTime(lampStartTime);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLampStartTime("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String lampEndTime = _tempObj.getString("lampEndTime");
                        mDeviceInfoResultBean.setLampEndTime(lampEndTime);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setLampEndTime("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showOffLineModel = _tempObj.getString("showOffLineModel");
                        mDeviceInfoResultBean.setShowOffLineModel(showOffLineModel);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowOffLineModel("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String offlineModelStatus = _tempObj.getString("offlineModelStatus");
                        mDeviceInfoResultBean.setOfflineModelStatus(offlineModelStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setOfflineModelStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String definition = _tempObj.getString("definition");
                        mDeviceInfoResultBean.setDefinition(definition);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setDefinition("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String storeStatus = _tempObj.getString("storeStatus");
                        mDeviceInfoResultBean.setStoreStatus(storeStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setStoreStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String sdcardStatus = _tempObj.getString("sdcardStatus");
                        mDeviceInfoResultBean.setSdcardStatus(sdcardStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSdcardStatus("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String sdcardAvailable = _tempObj.getString("sdcardAvailable");
                        mDeviceInfoResultBean.setSdcardAvailable(sdcardAvailable);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSdcardAvailable("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String sdcardTotal = _tempObj.getString("sdcardTotal");
                        mDeviceInfoResultBean.setSdcardTotal(sdcardTotal);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSdcardTotal("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showLED = _tempObj.getString("showLED");
                        mDeviceInfoResultBean.setShowLED(showLED);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowLED("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showSound = _tempObj.getString("showSound");
                        mDeviceInfoResultBean.setShowSound(showSound);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowSound("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showSetSDCardFormat = _tempObj.getString("showSetSDCardFormat");
                        mDeviceInfoResultBean.setShowSetSDCardFormat(showSetSDCardFormat);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowSetSDCardFormat("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showSetTime = _tempObj.getString("showSetTime");
                        mDeviceInfoResultBean.setShowSetTime(showSetTime);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowSetTime("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showRtspPassword = _tempObj.getString("showRtspPassword");
                        mDeviceInfoResultBean.setShowRtspPassword(showRtspPassword);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowRtspPassword("");
                        Log.i(TAG, e.toString());
                    }

                    try {
                        String showChangeWifi = _tempObj.getString("showChangeWifi");
                        mDeviceInfoResultBean.setShowChangeWifi(showChangeWifi);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowChangeWifi("");
                        Log.i(TAG, e.toString());
                    }

                    // 终端类型
                    try {
                        String showTerminal = _tempObj.getString("showTerminal");
                        mDeviceInfoResultBean.setShowTerminal(showTerminal);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowTerminal("");
                        Log.i(TAG, e.toString());
                    }
                    // 季节
                    try {
                        String season = _tempObj.getString("season");
                        mDeviceInfoResultBean.setSeason(season);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setSeason("");
                        Log.i(TAG, e.toString());
                    }
                    // 访问模式
                    try {
                        String publicStatus = _tempObj.getString("publicStatus");
                        mDeviceInfoResultBean.setPublicStatus(publicStatus);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setPublicStatus("");
                        Log.i(TAG, e.toString());
                    }

                    // 报警录像是否位于本地
                    try {
                        String showLocalStore = _tempObj.getString("showLocalStore");
                        mDeviceInfoResultBean.setShowLocalStore(showLocalStore);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowLocalStore("");
                        Log.i(TAG, e.toString());
                    }

                    // 报警类型
                    try {
                        String alarmGrade = _tempObj.getString("alarmGrade");
                        mDeviceInfoResultBean.setAlarmGrade(alarmGrade);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setAlarmGrade("");
                        Log.i(TAG, e.toString());
                    }

                    // 区域服务器
                    try {
                        String imgServer = _tempObj.getString("imgServer");
                        mDeviceInfoResultBean.setImgServer(imgServer);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setImgServer("");
                        Log.i(TAG, e.toString());
                    }

                    // 翻转模式状态
                    try {
                        // From flipStat through showRealTimeUpdte, missing values default to "0".
                        // Every other string field in this loop defaults to "". Callers comparing
                        // these flags against "0" see the same result for an absent key and an
                        // explicit "0".
                        String flipStat = _tempObj.getString("flipStat");
                        mDeviceInfoResultBean.setFlipStat(flipStat);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setFlipStat("0");
                        Log.i(TAG, e.toString());
                    }

                    // 是否根据摄像头的版本号类型，显示配置翻转模式
                    try {
                        String showFlipStat = _tempObj.getString("showFlipStat");
                        mDeviceInfoResultBean.setShowFlipStat(showFlipStat);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowFlipStat("0");
                        Log.i(TAG, e.toString());
                    }

                    // 是否根据摄像头的版本号类型，显示配置WIFI名称和密码
                    try {
                        String showWIFIName = _tempObj.getString("showWIFIName");
                        mDeviceInfoResultBean.setShowWIFIName(showWIFIName);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowWIFIName("0");
                        Log.i(TAG, e.toString());
                    }

                    // 是否显示报警类型配置项
                    try {
                        String showAlarmGrade = _tempObj.getString("showAlarmGrade");
                        mDeviceInfoResultBean.setShowAlarmGrade(showAlarmGrade);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowAlarmGrade("0");
                        Log.i(TAG, e.toString());
                    }

                    // 是否根据摄像头的版本号类型，自动显示图像清晰度
                    try {
                        String isAutoImgQuality = _tempObj.getString("isAutoImgQuality");
                        mDeviceInfoResultBean.setIsAutoImgQuality(isAutoImgQuality);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setIsAutoImgQuality("0");
                        Log.i(TAG, e.toString());
                    }

                    // /////////////////////////////////////////////////////////
                    // 智能动态存储
                    // 0 不显示 1显示
                    try {
                        String showDynamicStore = _tempObj.getString("showDynamicStore");
                        mDeviceInfoResultBean.setShowDynamicStore(showDynamicStore);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowDynamicStore("0");
                        Log.i(TAG, e.toString());
                    }

                    // 实时更新 0 不显示 1显示
                    try {
                        String showRealTimeUpdte = _tempObj.getString("showRealTimeUpdte");
                        mDeviceInfoResultBean.setShowRealTimeUpdte(showRealTimeUpdte);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setShowRealTimeUpdte("0");
                        Log.i(TAG, e.toString());
                    }

                    // isShake falls back to "" without logging. It is the only field in this loop
                    // whose failure is not written to the log.
                    try {
                        String isShake = _tempObj.getString("isShake");
                        mDeviceInfoResultBean.setIsShake(isShake);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setIsShake("");
                    }

                    try {
                        String wifiName = _tempObj.getString("wifiName");
                        mDeviceInfoResultBean.setWifiName(wifiName);
                    } catch (Exception e) {
                        mDeviceInfoResultBean.setWifiName("");
                        Log.i(TAG, e.toString());
                    }

                    // The list is re-sorted after every add, so it is sorted whenever the loop
                    // exits, including by break. Collections.sort is stable, so devices with equal
                    // status keep their array order.
                    _tempArrayBean.add(mDeviceInfoResultBean);
                    // 第一个参数是要排序的list，第二个是对比器
                    Collections.sort(_tempArrayBean, new Comparator<DeviceInfoBean>() {
                        @Override
                        public int compare(DeviceInfoBean old, DeviceInfoBean current) {
                            // Comparing second to first reverses the natural order, so higher
                            // status comes first. Statuses 0,1,0,1 for devices A,B,C,D end up
                            // ordered B,D,A,C, with online devices (1) ahead of offline ones (0).
                            Integer firstvalue = old.getStatus();
                            Integer secondvalue = current.getStatus();
                            return secondvalue.compareTo(firstvalue);
                        }
                    });

                } catch (JSONException e) {
                    Log.i(TAG, e.toString());
                    // Stops reading further devices. Devices added so far are already sorted and
                    // are still attached to rootBean at the end.
                    break;
                }
            }
        }

        if (serverObject != null) {
            // Fields are written into the object returned by getInstance, and every failed read is
            // caught with no fallback. A key absent from this response leaves whatever value that
            // object already held, instead of resetting it.
            ServerInfoBean serverInfoBean = ServerInfoBean.getInstance();
            try {
                String linkIP = serverObject.getString("linkIP");
                serverInfoBean.setLinkIP(linkIP);
            } catch (Exception e) {
            }

            try {
                int linkPort = serverObject.getInt("linkPort");
                serverInfoBean.setLinkPort(linkPort);
            } catch (Exception e) {
            }

            try {
                String firstDetectionIP = serverObject.getString("firstDetectionIP");
                serverInfoBean.setFirstDetectionIP(firstDetectionIP);
            } catch (Exception e) {
            }

            // 探测端口默认
            try {
                // Ports arrive as strings and go through parseInt. A non-numeric value such as
                // "80a" throws inside the try, so the previous port value is kept. linkPort alone
                // is read with getInt.
                String firstDetectionPortTcp = serverObject.getString("firstDetectionPortTcp");
                serverInfoBean.setFirstDetectionPortTcp(Integer.parseInt(firstDetectionPortTcp));
            } catch (Exception e) {
            }

            try {
                String firstDetectionPortUdp = serverObject.getString("firstDetectionPortUdp");
                serverInfoBean.setFirstDetectionPortUdp(Integer.parseInt(firstDetectionPortUdp));
            } catch (Exception e) {
            }

            try {

                String secondDetectionIP = serverObject.getString("secondDetectionIP");
                serverInfoBean.setSecondDetectionIP(secondDetectionIP);
            } catch (Exception e) {
            }

            try {

                String secondDetectionPortTcp = serverObject.getString("secondDetectionPortTcp");
                serverInfoBean.setSecondDetectionPortTcp(Integer.parseInt(secondDetectionPortTcp));
            } catch (Exception e) {
            }

            try {

                String secondDetectionPortUdp = serverObject.getString("secondDetectionPortUdp");
                serverInfoBean.setSecondDetectionPortUdp(Integer.parseInt(secondDetectionPortUdp));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }

            // 默认的 TranIP
            try {
                String defTranIP = serverObject.getString("defTranIP");
                serverInfoBean.setDefTranIP(defTranIP);
            } catch (Exception e) {
            }

            try {

                String TranIP = serverObject.getString("TranIP");
                serverInfoBean.setTranIP(TranIP);
            } catch (Exception e) {
            }

            try {
                String TranPortTcp = serverObject.getString("TranPortTcp");
                serverInfoBean.setTranPortTcp(Integer.parseInt(TranPortTcp));
            } catch (Exception e) {
            }

            try {
                String TranPortUdp = serverObject.getString("TranPortUdp");
                serverInfoBean.setTranPortUdp(Integer.parseInt(TranPortUdp));
            } catch (Exception e) {
            }

            try {
                String defTranPortTcp = serverObject.getString("defTranPortTcp");
                serverInfoBean.setDefTranPortTcp(Integer.parseInt(defTranPortTcp));
            } catch (Exception e) {
            }

            try {
                String defTranPortUdp = serverObject.getString("defTranPortUdp");
                serverInfoBean.setDefTranPortUdp(Integer.parseInt(defTranPortUdp));
            } catch (Exception e) {
            }

            try {
                String status = serverObject.getString("status");
                serverInfoBean.setStatus(Integer.parseInt(status));
            } catch (Exception e) {
            }

            try {
                // The catch for dowhat is the only one here that logs, apart from
                // secondDetectionPortUdp. The other server fields fail silently.
                String dowhat = serverObject.getString("dowhat");
                serverInfoBean.setDowhat(Integer.parseInt(dowhat));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }

            // Depends on the status read just above. If that read failed, the check uses the
            // status the bean already held. devConholeser is read only when that status is 2 and
            // otherwise keeps its prior value.
            if (serverInfoBean.getStatus() == 2) {
                try {
                    String devConholeser = serverObject.getString("devConholeser");
                    serverInfoBean.setDevConholeser(devConholeser);
                } catch (Exception e) {
                }
            }
            // Called whenever a serverBean object was present, even if none of its fields could be
            // read.
            rootBean.setServerBean(serverInfoBean);
        }

        // //////////////////////////////版本信息//////////////////////////////////////////
        if (VersionObject != null) {
            VersionBean versionBean = new VersionBean();
            // A missing updateStatus or resourceUrl is only logged. The VersionBean keeps its own
            // default for that field and is still attached.
            try {
                int updateStatus = VersionObject.getInt("updateStatus");
                versionBean.setUpdateStatus(updateStatus);
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
            }

            try {
                String resourceUrl = VersionObject.getString("resourceUrl");
                versionBean.setResourceUrl(resourceUrl);
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
            }
            rootBean.setVersion(versionBean);
        }

        // //////////////////////////////用户信息//////////////////////////////////////////
        if (userObject != null) {
            // uid and token are read independently, so a missing token does not stop the uid from
            // being stored.
            UserJsonBean userJsonBean = new UserJsonBean();
            try {
                userJsonBean.setUid(userObject.getString("uid"));
                // Reads "uid" a second time only to log it. If the key is missing, the first
                // getString already threw and this line does not run.
                Log.e("JsonParse", "uid" + userObject.getString("uid"));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
            try {
                userJsonBean.setToken(userObject.getString("token"));
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }

            // userBean
            JSONArray questionArray1;
            // The question list is all-or-nothing. A missing "question" array, a non-object
            // element or an element without "question" throws out of the loop, and setQuestion is
            // never called. No partial list is kept.
            try {
                questionArray1 = userObject.getJSONArray("question");
                List<SecurityQuestion> securityQuestionList = new ArrayList<SecurityQuestion>();
                JSONObject mJsonObject;
                if (questionArray1 != null) {

                    for (int i = 0; i < questionArray1.length(); i++) {
                        mJsonObject = questionArray1.getJSONObject(i);
                        if (null == mJsonObject) {
                            continue;
                        }
                        SecurityQuestion securityQuestion = new SecurityQuestion();
                        String question = mJsonObject.getString("question");
                        securityQuestion.setQuestion(question);
                        securityQuestionList.add(securityQuestion);
                    }
                }
                userJsonBean.setQuestion(securityQuestionList);
            } catch (JSONException e) {
                Log.e("JsonParse", "报错了");
            }
            rootBean.setUserBean(userJsonBean);
        }
        // The five lists are attached last. result, notice, alarmList and terminal are always
        // non-null here, and userList is null exactly when the "userList" array could not be read.
        rootBean.setResult(_tempArrayBean);
        rootBean.setNotice(mNoticeBeans);
        rootBean.setUserList(userInfoList);
        rootBean.setAlarmList(alarmList);
        rootBean.setTerminal(mTerminalBeans);
        return rootBean;
    }
}
