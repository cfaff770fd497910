package com.solrinor.stubs;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the chat's HTTP API, as a servlet of {@link ChatServer} under /mychat/api (the
 * API host that its mt 600 names). Each call names the visitor (visitorId) and is refused
 * ("successful":0) for one the chat server does not know. It takes the visitor's events
 * (/pushVisitorEvent/1.1, kept in {@link #visitorEvents}), the VIP login and logout
 * (/chatapi/sdkLogin, /chatapi/sdkLogout: {@link #vips}), and the SDK's crash logs: /upload/token/sdkLog
 * gives a one-time key and token for the upload URL /upload/sdkLog, which keeps the file in {@link #logs}.
 */
public class ChatApi extends HttpServlet {

    private final ChatServer chat;
    /** The visitor events (visEvt JSON, then " talkId=" and the talk when one is named) of each visitor. */
    public final Map<String, List<String>> visitorEvents = new ConcurrentHashMap<>();
    /** The VIP id each visitor is logged in as. */
    public final Map<String, String> vips = new ConcurrentHashMap<>();
    /** The crash logs uploaded, by their key. */
    public final Map<String, byte[]> logs = new ConcurrentHashMap<>();
    /** The log upload tokens given and not yet used, with their keys. */
    private final Map<String, String> logTokens = new ConcurrentHashMap<>();

    ChatApi(ChatServer chat) {
        this.chat = chat;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String path = String.valueOf(request.getPathInfo());
        response.setContentType("application/json");
        if ("/upload/sdkLog".equals(path)) {
            String key = request.getParameter("key");
            Part file = request.getPart("file");
            boolean ok = key != null && key.equals(logTokens.remove(String.valueOf(request.getParameter("token")))) && file != null;
            if (ok) {
                logs.put(key, read(file));
            }
            response.getWriter().write("{\"successful\":" + (ok ? 1 : 0) + "}");
            return;
        }
        String visitorId = request.getParameter("visitorId");
        if (visitorId == null || chat.visitor(visitorId) == null) {
            response.getWriter().write("{\"successful\":0,\"info\":\"unknown visitor\"}");
            return;
        }
        switch (path) {
            case "/pushVisitorEvent/1.1":
                visitorEvents.computeIfAbsent(visitorId, id -> Collections.synchronizedList(new ArrayList<String>()))
                        .add(request.getParameter("visEvt") + (request.getParameter("talkId") == null ? "" : " talkId=" + request.getParameter("talkId")));
                break;
            case "/chatapi/sdkLogin":
                vips.put(visitorId, String.valueOf(request.getParameter("vip")));
                break;
            case "/chatapi/sdkLogout":
                vips.remove(visitorId);
                break;
            case "/upload/token/sdkLog":
                String key = "sdkLog/" + visitorId + "/" + UUID.randomUUID();
                String token = UUID.randomUUID().toString();
                logTokens.put(token, key);
                String upload = request.getRequestURL().toString().replace(path, "/upload/sdkLog");
                response.getWriter().write("{\"successful\":1,\"result\":{\"qiniuUploadUrl\":\"" + upload
                        + "\",\"key\":\"" + key + "\",\"token\":\"" + token + "\"}}");
                return;
            default:
                response.sendError(404);
                return;
        }
        response.getWriter().write("{\"successful\":1}");
    }

    private static byte[] read(Part part) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
