/*
 * Registers the account handlers with ApiServer by name; each takes the request's decoded
 * parameters and answers with a status word, or OK with JSON, reading and changing the shared
 * ApiStore. sendCode keeps the last six-digit code per uid and writes it to the server log,
 * refusing a new one within 60 seconds; regist of type 1 or 2 then needs that code and removes it.
 * initPassword runs in order: step 1 issues an eight-digit recovery code, step 2 needs it plus a
 * security answer or the sent code and issues a new one, and step 3 needs that latest code to set
 * psd. login returns a random 32-character token and the devices bound to the account.
 */
package com.solrinor.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;
import com.solrinor.stubs.ApiStore.SentCode;
import com.solrinor.utils.RandomChar;
import com.solrinor.utils.RandomNum;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Account endpoints of the replacement API server (stand-in for the vendor's cloud API): login,
 * register, mail/SMS codes (printed to the server's log in place of the mail and SMS gateways),
 * password recovery and the country calling codes.
 */
class AccountApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("login", AccountApi::login);
        ApiServer.endpoint("checkName", p -> Reply.status(p.getOrDefault("uid", "").isEmpty() ? "ERROR"
                : store.accounts.containsKey(p.get("uid")) ? "REPEAT" : "OK"));
        ApiServer.endpoint("regist", AccountApi::regist);
        ApiServer.endpoint("sendEmailCode", p -> sendCode(p, p.get("mail"), "mail"));
        ApiServer.endpoint("sendPhoneCode", p -> sendCode(p, p.get("phone"), "SMS"));
        ApiServer.endpoint("initPassword", AccountApi::initPassword);
        ApiServer.endpoint("getInternationalCode", p -> Reply.ok(internationalCode()));
    }

    private static Reply login(Map<String, String> p) {
        Account account = store.accounts.get(p.get("uid"));
        if (account == null) {
            return Reply.status("NOUSR");
        }
        if (!account.psd.equals(p.get("psd"))) {
            return Reply.status("ERRORPSD");
        }
        JSONObject userBean = userBean(account);
        userBean.put("token", RandomChar.getRandomString(32));
        userBean.put("relWeixin", account.relWeixin);
        userBean.put("mode", account.mode);
        userBean.put("showSecureEmail", "1");
        userBean.put("showDisableUser", "1");
        userBean.put("showSongList", "-1");// each camera's own showSongList decides
        for (String byDevice : new String[] { "showAlarm", "showSetSeason", "showSetTime", "showSongList" }) {
            userBean.put(byDevice, "-1");
        }
        userBean.put("showWIFIName", "1");
        JSONObject body = new JSONObject();
        body.put("userBean", userBean);
        body.put("showIndex", account.showIndex);
        body.put("showGateway", account.showGateway);
        body.put("result", store.boundTo(store.devices, account.uid));
        return Reply.ok(body);
    }

    /** type 0 user name, 1 mail, 2 phone (the code sent to it must match). */
    private static Reply regist(Map<String, String> p) {
        String uid = p.get("uid");
        String type = p.getOrDefault("type", "0");
        if (uid == null || uid.isEmpty() || p.get("psd") == null) {
            return Reply.status("ERROR");
        }
        if (store.accounts.containsKey(uid)) {
            return Reply.status("REPEAT");
        }
        SentCode sent = store.codes.get(uid);
        if (!type.equals("0") && (sent == null || !sent.code.equals(p.get("code")))) {
            return Reply.status("ERRORVCODE");
        }
        Account account = new Account();
        account.uid = uid;
        account.psd = p.get("psd");
        if (type.equals("1")) {
            account.mail = sent.to;
        } else if (type.equals("2")) {
            account.phoneNumber = sent.to;
        }
        store.accounts.put(uid, account);
        store.codes.remove(uid);
        return Reply.status("OK");
    }

    /** type 1 register, 2 set mail, 3 recover the password. */
    private static Reply sendCode(Map<String, String> p, String to, String by) {
        String uid = p.getOrDefault("uid", "");
        String type = p.getOrDefault("type", "1");
        Account account = store.accounts.get(uid);
        if (to == null || (by.equals("mail") ? !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !to.matches("\\d{6,}"))) {
            return Reply.status(by.equals("mail") ? "ERRORMAIL" : "ERRORPHONE");
        }
        if (type.equals("1") && account != null) {
            return Reply.status("REPEAT");
        }
        if (!type.equals("1") && account == null) {
            return Reply.status("NOUSER");
        }
        if (type.equals("3") && !to.equals(by.equals("mail") ? account.mail : account.phoneNumber)) {
            return Reply.status(by.equals("mail") ? "ERRORMAIL" : "ERRORPHONE");
        }
        SentCode last = store.codes.get(uid);
        if (last != null && System.currentTimeMillis() - last.time < 60000) {
            return Reply.status("FREQUENTLY");
        }
        SentCode sent = new SentCode(RandomNum.genRandomNum(6), to);
        store.codes.put(uid, sent);
        ApiServer.log(by + " to " + to + ": verification code " + sent.code);
        return Reply.status("OK");
    }

    /**
     * step 1: the recovery code and the ways to prove the account; step 2: proof by a security
     * question (type issue) or by the code sent by mail or SMS; step 3: the new password.
     */
    private static Reply initPassword(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        Account account = store.accounts.get(uid);
        if (account == null) {
            return Reply.status("NOUSER");
        }
        String step = p.getOrDefault("step", "");
        if (step.equals("1")) {
            store.recoverCodes.put(uid, RandomNum.genRandomNum(8));
        } else if (!store.recoverCodes.getOrDefault(uid, "-").equals(p.get("code"))) {
            return Reply.status("ERRORCODE");
        } else if (step.equals("2") && "issue".equals(p.get("type"))) {
            if (!p.getOrDefault("answer", "").equals(account.answers.get(p.get("question")))) {
                return Reply.status("ERRORANSWER");
            }
        } else if (step.equals("2")) {
            SentCode sent = store.codes.get(uid);
            String code = "mail".equals(p.get("type")) ? p.get("mcode") : p.get("phcode");
            if (sent == null || !sent.code.equals(code)) {
                return Reply.status("ERRORCODE");
            }
            store.codes.remove(uid);
        } else if (step.equals("3") && p.get("psd") != null) {
            account.psd = p.get("psd");
            store.recoverCodes.remove(uid);
            return Reply.status("OK");
        } else {
            return Reply.status("ERROR");
        }
        if (step.equals("2")) {
            store.recoverCodes.put(uid, RandomNum.genRandomNum(8));
        }
        JSONObject userBean = userBean(account);
        userBean.put("code", store.recoverCodes.get(uid));
        JSONObject body = new JSONObject();
        body.put("userBean", userBean);
        return Reply.ok(body);
    }

    private static JSONObject userBean(Account account) {
        JSONArray questions = new JSONArray();
        for (String id : account.answers.keySet()) {
            JSONObject question = new JSONObject();
            question.put("question", id);
            questions.add(question);
        }
        JSONObject userBean = new JSONObject();
        userBean.put("uid", account.uid);
        userBean.put("mail", account.mail);
        userBean.put("phoneNumber", account.phoneNumber);
        userBean.put("question", questions);
        return userBean;
    }

    /** Every region's calling code, by the first letter of its English name, a to z. */
    private static JSONObject internationalCode() {
        JSONObject cn = new JSONObject(true);
        JSONObject en = new JSONObject(true);
        for (char c = 'a'; c <= 'z'; c++) {
            cn.put(String.valueOf(c), new JSONArray());
            en.put(String.valueOf(c), new JSONArray());
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Map<String, String> regions = new TreeMap<>();
        for (String region : util.getSupportedRegions()) {
            regions.put(Normalizer.normalize(new Locale("", region).getDisplayCountry(Locale.ENGLISH), Normalizer.Form.NFD), region);
        }
        for (String region : regions.values()) {
            Locale locale = new Locale("", region);
            String nameEn = locale.getDisplayCountry(Locale.ENGLISH);
            String letter = Normalizer.normalize(nameEn, Normalizer.Form.NFD).substring(0, 1).toLowerCase(Locale.ENGLISH);
            if (!en.containsKey(letter)) {
                continue;
            }
            JSONObject country = new JSONObject();
            country.put("countryNameCn", locale.getDisplayCountry(Locale.SIMPLIFIED_CHINESE));
            country.put("countryNameEn", nameEn);
            country.put("internationalCode", String.valueOf(util.getCountryCodeForRegion(region)));
            cn.getJSONArray(letter).add(country);
            en.getJSONArray(letter).add(country);
        }
        JSONObject lists = new JSONObject();
        lists.put("internationalCodeListCn", cn);
        lists.put("internationalCodeListEn", en);
        JSONObject body = new JSONObject();
        body.put("internationalCode", lists);
        return body;
    }
}
