package com.solrinor.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.stubs.ApiServer.Reply;

import java.util.List;

/**
 * The system notices of the replacement API server (stand-in for the vendor's cloud API):
 * {@code getNotice} answers a page ({@code page} from 1, {@code size}) of {@link ApiStore#notices}
 * to a known account, NOUSR else.
 */
public class NoticeApi {
    private static final ApiStore store = ApiServer.store;

    static void register() {
        ApiServer.endpoint("getNotice", p -> {
            if (!store.accounts.containsKey(p.getOrDefault("uid", ""))) {
                return Reply.status("NOUSR");
            }
            List<JSONObject> all = store.notices;
            int size = Math.max(1, Integer.parseInt(p.getOrDefault("size", "10")));
            int from = Math.max(0, Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < all.size() && i < from + size; i++) {
                page.add(all.get(i));
            }
            JSONObject body = new JSONObject();
            body.put("notice", page);
            return Reply.ok(body);
        });
    }

    /** Two notices of the start's data: one with a title and a page, one without. */
    static void seed() {
        store.notices.add(notice("N2", "New firmware", "Cameras update tonight", "http://127.0.0.1/notice/N2"));
        store.notices.add(notice("N1", "", "Welcome", ""));
    }

    public static JSONObject notice(String id, String title, String abs, String url) {
        JSONObject notice = new JSONObject();
        notice.put("id", id);
        notice.put("type", "1");
        notice.put("title", title);
        notice.put("abs", abs);
        notice.put("content", abs);
        notice.put("date", "2026-12-1" + id.substring(1));
        notice.put("url", url);
        return notice;
    }
}
