package com.solrinor.stubs;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;
import com.solrinor.stubs.ApiStore.Account;
import com.solrinor.stubs.ApiStore.SentCode;
import com.solrinor.utils.RandomNum;

import java.util.Map;

/**
 * Endpoints of the Mine tab in the replacement API server (stand-in for the vendor's cloud API):
 * change password, security e-mail (the code comes from sendEmailCode type 2), disable account,
 * security questions and the WeChat link, over the store's accounts.
 */
class MineApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("changePassword", MineApi::changePassword);
        ApiServer.endpoint("setMail", MineApi::setMail);
        ApiServer.endpoint("disableUser", MineApi::disableUser);
        ApiServer.endpoint("setQuestion", p -> questions(p, false));
        ApiServer.endpoint("checkQuestion", MineApi::checkQuestion);
        ApiServer.endpoint("updateQuestion", p -> questions(p, true));
        ApiServer.endpoint("wxRelUser", MineApi::wxRelUser);
    }

    private static Reply changePassword(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null || p.get("psd") == null) {
            return Reply.status("ERROR");
        }
        if (!account.psd.equals(p.get("old"))) {
            return Reply.status("ERROROLD");
        }
        account.psd = p.get("psd");
        return Reply.status("OK");
    }

    private static Reply setMail(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        Account account = store.accounts.get(uid);
        if (account == null) {
            return Reply.status("NOUSER");
        }
        SentCode sent = store.codes.get(uid);
        if (sent == null || !sent.code.equals(p.get("code")) || !sent.to.equals(p.get("mail"))) {
            return Reply.status("ERRORCODE");
        }
        account.mail = sent.to;
        store.codes.remove(uid);
        return Reply.status("OK");
    }

    /** The account is removed, so it can no longer log in. */
    private static Reply disableUser(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSER");
        }
        if (!account.psd.equals(p.get("psd"))) {
            return Reply.status("ERRORPSD");
        }
        store.accounts.remove(account.uid);
        return Reply.status("OK");
    }

    /** The two answers, under the short (protocol 2.0) or the long names. */
    private static String[] answers(Map<String, String> p) {
        return new String[]{p.getOrDefault("fa", p.getOrDefault("firstanswer", "")), p.getOrDefault("sa", p.getOrDefault("secondanswer", ""))};
    }

    /** Sets the questions first (1-6) and second (7-12) with their answers; updating needs the code of a passed check. */
    private static Reply questions(Map<String, String> p, boolean update) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSER");
        }
        String[] answers = answers(p);
        if (answers[0].isEmpty() || answers[1].isEmpty() || p.get("first") == null || p.get("second") == null
                || (update && !store.questionCodes.getOrDefault(account.uid, "-").equals(p.get("code")))) {
            return Reply.status("ERROR");
        }
        store.questionCodes.remove(account.uid);
        account.answers.clear();
        account.answers.put(p.get("first"), answers[0]);
        account.answers.put(p.get("second"), answers[1]);
        return Reply.status("OK");
    }

    /** Right answers to the account's two questions give the code that updateQuestion asks for. */
    private static Reply checkQuestion(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSER");
        }
        String[] answers = answers(p);
        if (!answers[0].equals(account.answers.get(p.get("first"))) || !answers[1].equals(account.answers.get(p.get("second")))) {
            return Reply.status("ERRORANSWER");
        }
        String code = RandomNum.genRandomNum(8);
        store.questionCodes.put(account.uid, code);
        JSONObject info = new JSONObject();
        info.put("code", code);
        JSONObject body = new JSONObject();
        body.put("info", info);
        return Reply.ok(body);
    }

    /** type add links the WeChat account unionid, del unlinks it. */
    private static Reply wxRelUser(Map<String, String> p) {
        Account account = store.accounts.get(p.getOrDefault("uid", ""));
        if (account == null) {
            return Reply.status("NOUSR");
        }
        String unionid = p.getOrDefault("unionid", "");
        if ("add".equals(p.get("type")) && !unionid.isEmpty()) {
            account.relWeixin = "1";
            account.unionid = unionid;
        } else if ("del".equals(p.get("type"))) {
            account.relWeixin = "0";
            account.unionid = "";
        } else {
            return Reply.status("ERROR");
        }
        return Reply.status("OK");
    }
}
