package com.solrinor.stubs;

import com.alibaba.fastjson.JSONObject;
import com.solrinor.utils.AES;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.RSAUtil;
import com.solrinor.utils.RandomChar;
import com.solrinor.utils.RandomNum;
import com.solrinor.utils.SHA1Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the vendor's cloud API server (ServiceApI's root, https://ap.vendor.example/app/).
 * An HTTP server on 127.0.0.1 and a free port that does what the app's MyCallback expects: the
 * "security" key exchange (its own RSA pair, a des_key, the Dec_Enc envelope), decoding each
 * request's data (Dec_Enc with des_key, RSA-wrapped AES key, "k:v&..." parameters) and encoding
 * each reply (status, AES biz, RSA-wrapped sk) over the in-memory {@link ApiStore}.
 * Endpoints are handlers by name: {@link #endpoint(String, Endpoint)}.
 */
public class ApiServer {

    /** Handles one endpoint; gets the request's decoded parameters. */
    public interface Endpoint {
        Reply handle(Map<String, String> params) throws Exception;
    }

    /** A status word with the JSON the app reads. */
    public static class Reply {
        final String status;
        final JSONObject body;

        private Reply(String status, JSONObject body) {
            this.status = status;
            this.body = body;
        }

        public static Reply of(String status, JSONObject body) {
            return new Reply(status, body);
        }

        public static Reply ok(JSONObject body) {
            return of("OK", body);
        }

        public static Reply status(String status) {
            return of(status, new JSONObject());
        }

        /** Sent as it is, in the clear, in place of the envelope: a web page, or the cloud's {"code":..,"msg":..} error. */
        String text;

        public static Reply text(String text) {
            Reply reply = of(null, null);
            reply.text = text;
            return reply;
        }
    }

    public static final ApiStore store = new ApiStore();

    /** HMAC keys the app's screens sign the key exchange with, and the seeds of their pk key. */
    private static final List<String> CLIENT_KEYS = Arrays.asList(
            "HMAC_SALT_PLACEHOLDER", "HMAC_SECRET_PLACEHOLDER", "HMAC_KEY_PLACEHOLDER", "YOUR_HMAC_KEY");
    private static final List<String> PK_SEEDS = Arrays.asList("androidithink", "androidsolrinor");

    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private static final RSAUtil rsa = new RSAUtil();
    private static final String desKey = RandomChar.getRandomString(16);
    private static HttpServer server;

    static {
        AccountApi.register();
        LiveApi.register();
        PlaybackApi.register();
        SettingsApi.register();
        MineApi.register();
        LauncherApi.register();
        MessagesApi.register();
        GatewayApi.register();
        BindApi.register();
        NoticeApi.register();
    }

    /** Starts the server once and points the app at it (system property solrinor.api.root). */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/app/", ApiServer::handle);
            server.createContext("/img/", MessagesApi::image);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ApiServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.setProperty("solrinor.api.root", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
            log("listening on " + System.getProperty("solrinor.api.root"));
        }
        return System.getProperty("solrinor.api.root");
    }

    /** The des_key the cloud shares with the user's app and cameras. */
    public static String desKey() {
        return desKey;
    }

    public static void endpoint(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public static void log(String message) {
        System.out.println("[ApiServer] " + message);
    }

    private static void handle(HttpExchange exchange) {
        String name = exchange.getRequestURI().getPath().substring("/app/".length());
        int code = 200;
        String body;
        try {
            String data = query(exchange.getRequestURI().getRawQuery()).get("data");
            if (name.equals("security")) {
                body = security(data);
            } else if (!endpoints.containsKey(name)) {
                body = "{\"code\":404,\"msg\":\"No such endpoint: " + name + "\"}";
            } else {
                body = request(endpoints.get(name), data);
            }
        } catch (Exception e) {
            log(name + " failed: " + e);
            code = 500;
            body = "";
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            log(name + " reply failed: " + e);
        }
    }

    /** data = K8 + Dec_Enc("cl:..&cv:..&pv:..&pk:..&tm:..&token:..", K8); pk = AES(exp:mod, key). */
    private static String security(String data) throws Exception {
        Map<String, String> p = pairs(new Dec_Enc().Decode(data.substring(8), data.substring(0, 8)));
        String cv = p.get("cv");
        String pv = p.get("pv");
        String key = null;
        for (String k : CLIENT_KEYS) {
            if (SHA1Util.hex_hmac_sha1(k, cv + p.get("tm") + pv + p.get("cl")).equals(p.get("token"))) {
                key = k;
            }
        }
        String clientKey = null;
        for (String seed : PK_SEEDS) {
            try {
                String pk = AES.Decrypt(p.get("pk"), SHA1Util.hex_hmac_sha1(key, seed + cv + pv).substring(0, 16));
                if (pk.matches("[0-9a-f]+:[0-9a-f]+")) {
                    clientKey = pk;
                }
            } catch (Exception e) {
                // not this key or seed
            }
        }
        if (clientKey == null) {
            log("security: bad token or pk");
            return "ERROR";
        }
        String[] expMod = clientKey.split(":");
        String session = RandomChar.getRandomString(16);
        RSAPublicKey pub = rsa.getRSAPublicKey();
        JSONObject serverBean = new JSONObject();
        serverBean.put("keyValue", desKey);
        serverBean.put("pubKey", AES.Encrypt(pub.getPublicExponent().toString(16) + ":" + pub.getModulus().toString(16), session));
        JSONObject inner = new JSONObject();
        inner.put("serverBean", serverBean);
        String salt = RandomNum.genRandomNum(8);
        return salt + new Dec_Enc().Encode(outer("OK", inner, clientKey(expMod[0], expMod[1]), session).toJSONString(), salt);
    }

    /** data = R4 + Dec_Enc("biz:..&cl:..&cv:..&pv:..&sk:..&tm:..", des_key + R4). */
    private static String request(Endpoint endpoint, String data) throws Exception {
        Map<String, String> envelope;
        Map<String, String> params;
        try {
            envelope = pairs(new Dec_Enc().Decode(data.substring(4), desKey + data.substring(0, 4)));
            String aesKey = new String(rsa.decrypt(rsa.getRSAPrivateKey(), Base64.getMimeDecoder().decode(envelope.get("sk"))),
                    StandardCharsets.UTF_8);
            params = pairs(AES.Decrypt(envelope.get("biz"), aesKey));
        } catch (Exception e) {
            log("cannot decode request: " + e);
            return "ERROR";
        }
        Reply reply = endpoint.handle(params);
        if (reply.text != null) {
            return reply.text;
        }
        String session = RandomChar.getRandomString(16);
        String salt = RandomNum.genRandomNum(4);
        JSONObject outer = outer(reply.status, reply.body, clientKey(params.get("exp"), params.get("mod")), session);
        return salt + new Dec_Enc().Encode(outer.toJSONString(), desKey + salt);
    }

    /** OK, BINDED and FORMATING carry the JSON in biz (AES with session, sk = RSA(session)); others in the clear. */
    private static JSONObject outer(String status, JSONObject body, PublicKey client, String session) throws Exception {
        JSONObject outer;
        if (status.equals("OK") || status.equals("BINDED") || status.equals("FORMATING")) {
            outer = new JSONObject();
            outer.put("biz", AES.Encrypt(body.toJSONString(), session));
            outer.put("sk", Base64.getEncoder().encodeToString(rsa.encrypt(client, session.getBytes(StandardCharsets.UTF_8))));
        } else {
            outer = new JSONObject();
            outer.putAll(body);
        }
        outer.put("status", status);
        return outer;
    }

    private static PublicKey clientKey(String exp, String mod) throws Exception {
        return rsa.getRSAPublicKey(new BigInteger(mod, 16), new BigInteger(exp, 16));
    }

    /** "k:v&k:v" (values split at the first ':'; a later key wins). */
    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf(':');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
