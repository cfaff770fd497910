package com.solrinor.stubs;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometDServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the customer-chat server: CometD (Bayeux over WebSocket) on embedded Jetty at
 * 127.0.0.1, a free port, path /mychat/visitor. It answers the visitor's handshake with mt 600
 * (the visitor's ids), takes the events the visitor publishes on /service/visitor/event and
 * answers on the visitor's chat channel: et 109 (ask for a staff) with mt 649 and 604 (the staff),
 * et 105 (text) stored and answered by the staff quoting it (mt 641), et 107 ending the chat
 * (mt 605). {@link #sendStaffMessage} is the staff writing on their own.
 * Files: et 123 (an upload request) gets a one-time token (mt 651; mt 682 for a video: two tokens
 * and keys, its thumbnail's first, whose upload is only kept); the upload service of mt 600,
 * /mychat/upload, takes the multipart form, answers errorCode 1 when the token is one it gave and
 * not yet used (0 else), keeps the file under /mychat/files/{fileIdentity} and tells the visitor
 * (mt 865 for an image, 866 for the rest). {@link #expireTokens} makes the tokens given so far unusable;
 * {@link #sendStaffFile} is the staff sending a file (mt 642).
 * The app reaches it through the system property echat.server.url, which {@link #start} sets, with
 * echat.h5res.url (the H5 bundle's host: {@link ChatH5Bundles}); mt 600 names {@link ChatApi} as the API host.
 * The company's settings ({@link #staffOnline}, {@link #offlineBox}, {@link #robotNickname}, {@link #workOrders})
 * decide the answer to et 109: mt 649 (the status centre), the staff's messages the visitor has not read (mt 928;
 * the talk's whole list, mt 874, for a visitor who names their talk), then a talk started (604), or the running
 * talk continued (672, 679) for a visitor who comes back (a handshake with mt 600's encryptVID). Staff messages to
 * a visitor without a running talk, or away, are kept unread; {@link #dropConnection} loses a visitor's connection.
 * {@link #useWorkOrders} and {@link #closeService} close the service of the visitors in a talk (mt 10009); while
 * it is closed, handshakes and registrations are refused (10009, isNormal 0).
 */
public class ChatServer {

    public static final long COMPANY_ID = 1001;
    public static final String STAFF_NAME = "Alice";
    public static final int STAFF_ID = 7;

    /** One visitor as the server knows them, and what they sent. */
    public static class Visitor {
        public final String visitorId;
        public volatile String sessionId;
        /** What the visitor's last handshake sent. */
        public volatile Map<String, Object> handshake;
        public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        public volatile boolean chatEnded;
        /** The visitor's talk (null before the first), whether it waits in the queue, and the params to continue it (mt 672). */
        public volatile String talkId;
        volatile boolean queued;
        public volatile String nonce;
        public volatile String reChatTag;
        /** The work-order window's token (mt 649 status 4). */
        public volatile String workOrderToken;
        /** The staff's messages the visitor has not read yet, and all the staff's messages to them. */
        final List<Map<String, Object>> unread = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        final List<Map<String, Object>> history = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        /** The files the visitor uploaded, by their fileIdentity. */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();

        Visitor(String visitorId, String sessionId, Map<String, Object> handshake) {
            this.visitorId = visitorId;
            this.sessionId = sessionId;
            this.handshake = handshake;
        }

        /** Whether a talk of the visitor's runs (started and not ended). */
        boolean inTalk() {
            return talkId != null && !chatEnded;
        }

        /** The texts (et 105) the visitor sent. */
        public List<String> texts() {
            List<String> texts = new ArrayList<>();
            synchronized (events) {
                for (Map<String, Object> event : events) {
                    if ("105".equals(String.valueOf(event.get("et")))) {
                        texts.add(String.valueOf(event.get("msg")));
                    }
                }
            }
            return texts;
        }
    }

    private static ChatServer running;

    /** Whether a staff can take a chat (mt 649 canChatNow); when none can, the visitor waits. */
    public volatile boolean staffOnline = true;
    /** The offline box while no staff is online (sdkOfflineBoxInfo enable): 0 none, 1 leave a message, 2 the company's page. */
    public volatile int offlineBox = 1;
    /** The nickname of the robot that answers the company's visitors, null without a robot. */
    public volatile String robotNickname;
    /** Visitors write work orders instead of chatting (mt 649 status 4, with the work-order window's token). */
    public volatile boolean workOrders;
    /** Set while the company's chat service is closed ({@link #closeService}): the notice visitors are refused with. */
    public volatile String closedNotice;

    private final Server server;
    private final BayeuxServer bayeux;
    private final LocalSession staff;
    private final Map<String, Visitor> visitorsBySession = new ConcurrentHashMap<>();
    private final Map<String, Visitor> visitors = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Upload tokens given and not yet used: the token's request (et 123) with the visitor and the fileIdentity. */
    private final Map<String, Map<String, Object>> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The H5 bundle server, under /mychat/sdk. */
    public final ChatH5Bundles h5 = new ChatH5Bundles();
    /** The HTTP API, under /mychat/api. */
    public final ChatApi api = new ChatApi(this);
    /** While set, a file's download sends its first half and waits for the latch: a slow network, for a download cancelled on its way. */
    public volatile CountDownLatch slowDownloads;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    private ChatServer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/mychat");
        server.setHandler(context);
        WebSocketServerContainerInitializer.configureContext(context);
        ServletHolder cometd = new ServletHolder(CometDServlet.class);
        cometd.setInitParameter("transports", "org.cometd.websocket.server.WebSocketTransport");
        cometd.setInitParameter("ws.cometdURLMapping", "/visitor/*");
        cometd.setInitOrder(1);
        context.addServlet(cometd, "/visitor/*");
        context.addServlet(new ServletHolder(new ChatMediaTokens(this)), "/api/chatapi/jobh/*");
        ServletHolder upload = new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                try {
                    response.getWriter().write("{\"errorCode\":" + (upload(request) ? 1 : 0) + "}");
                } catch (javax.servlet.ServletException e) {
                    response.sendError(400, e.getMessage());
                }
            }
        });
        upload.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(upload, "/upload");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                byte[] file = files.get(request.getPathInfo().substring(1));
                if (file == null) {
                    response.sendError(404);
                } else {
                    response.setContentLength(file.length);
                    CountDownLatch slow = slowDownloads;
                    int sent = 0;
                    if (slow != null) {// half now, the rest once the network is quick again
                        sent = file.length / 2;
                        response.getOutputStream().write(file, 0, sent);
                        response.flushBuffer();
                        try {
                            slow.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    response.getOutputStream().write(file, sent, file.length - sent);
                }
            }
        }), "/files/*");
        context.addServlet(new ServletHolder(h5), "/sdk/*");
        ServletHolder apiHolder = new ServletHolder(api);
        apiHolder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(apiHolder, "/api/*");
        server.start();
        bayeux = (BayeuxServer) context.getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
        bayeux.addExtension(new BayeuxServer.Extension.Adapter() {
            @Override
            public boolean sendMeta(ServerSession to, ServerMessage.Mutable message) {
                if (to != null && "/meta/handshake".equals(message.getChannel()) && message.isSuccessful()) {
                    message.setData(handshaked(to, message.getAssociated()));
                }
                return true;
            }
        });
        staff = bayeux.newLocalSession("staff");
        staff.handshake();
        bayeux.createChannelIfAbsent("/service/visitor/event").getReference().addListener(new ServerChannel.MessageListener() {
            @Override
            public boolean onMessage(ServerSession from, ServerChannel channel, ServerMessage.Mutable message) {
                Visitor visitor = visitorsBySession.get(from.getId());
                if (visitor != null) {
                    onEvent(visitor, message.getDataAsMap());
                }
                return true;
            }
        });
    }

    /** Starts the server and points the app at it. */
    public static synchronized ChatServer start() throws Exception {
        if (running == null) {
            running = new ChatServer();
        }
        System.setProperty("echat.server.url", running.url());
        System.setProperty("echat.h5res.url", running.url() + "/mychat");
        return running;
    }

    public static synchronized void stop() throws Exception {
        if (running != null) {
            running.server.stop();
            running.later.shutdownNow();
            running = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public Visitor visitor(String visitorId) {
        return visitors.get(visitorId);
    }

    /**
     * mt 600: the visitor's ids (a visitor who brings the encryptVID of an earlier mt 600, "e" and their id,
     * keeps theirs), the upload limits and services; mt 10009 while the service is closed.
     */
    private Map<String, Object> handshaked(ServerSession session, ServerMessage request) {
        Map<String, Object> sent = request == null ? null : asMap(request.get("data"));
        if (closedNotice != null) {
            return closed(0, false, closedNotice);
        }
        String encrypted = sent == null ? null : (String) sent.get("encryptVId");
        Visitor visitor = encrypted == null || encrypted.isEmpty() ? null : visitors.get(encrypted.substring(1));
        if (visitor == null) {
            visitor = new Visitor("v" + ids.incrementAndGet(), session.getId(), sent);
            visitors.put(visitor.visitorId, visitor);
        }
        visitor.sessionId = session.getId();
        visitor.handshake = sent;
        visitorsBySession.put(session.getId(), visitor);
        Map<String, Object> data = new HashMap<>();
        data.put("mt", "600");
        data.put("companyId", COMPANY_ID);
        data.put("visitorId", visitor.visitorId);
        data.put("sessionId", visitor.sessionId);
        data.put("encryptVID", "e" + visitor.visitorId);
        data.put("apiServerDomain", url().substring("http://".length()) + "/mychat/api");
        data.put("uploadFileSize", 5 * 1024 * 1024);
        data.put("uploadFileType", "");
        data.put("visitorType", 0);
        List<Map<String, Object>> services = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            Map<String, Object> service = new HashMap<>();
            service.put("uploadServiceType", type);
            service.put("fileUploadUrl", url() + "/mychat/upload");
            service.put("fileUploadParam", "token=${token},key=${fileIdentity},x:filename=${fileName}");
            services.add(service);
        }
        data.put("fileUploadInfos", services);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object data) {
        return data instanceof Map ? (Map<String, Object>) data : new HashMap<String, Object>();
    }

    private void onEvent(Visitor visitor, Map<String, Object> event) {
        visitor.events.add(event);
        String et = String.valueOf(event.get("et"));
        if ("109".equals(et) || "103".equals(et)) {
            register(visitor, event);
        } else if ("105".equals(et)) {
            sendStaffMessage(visitor.visitorId, "You wrote: " + event.get("msg"));
        } else if ("123".equals(et)) {
            Map<String, Object> token = "4".equals(String.valueOf(event.get("ft"))) ? videoToken(visitor, event) : message("651");
            token.put("clientFileId", event.get("clientFileId"));
            token.put("uploadServiceType", event.get("uploadServiceType"));
            if (!token.containsKey("token")) {
                token.put("fileIdentity", "f" + ids.incrementAndGet());
                token.put("token", giveToken(visitor, event, (String) token.get("fileIdentity")));
            }
            // Given a moment after the request, as a server's round trip does: the app stores the
            // file's message only after it has sent the request.
            later.schedule(() -> push(visitor, token), 300, TimeUnit.MILLISECONDS);
        } else if ("107".equals(et)) {
            visitor.chatEnded = true;
            push(visitor, message("605"));
        }
    }

    /**
     * The answer to a registration: refused while the service is closed; else mt 649 from the company's settings,
     * the talk's whole list (mt 874) for a visitor who names their talk, else the unread messages (mt 928), then
     * the visitor's running talk continued (672, 679: 1 in the queue, 2 with the staff) unless the visitor changes
     * route, or a talk started when a staff can take it.
     */
    private void register(Visitor visitor, Map<String, Object> event) {
        if (closedNotice != null) {
            push(visitor, closed(0, false, closedNotice));
            return;
        }
        boolean continuing = event.get("changeRoute") == null && visitor.inTalk();
        boolean chat = staffOnline && !workOrders;
        Map<String, Object> status = message("649");
        status.put("canChatNow", staffOnline ? 1 : 0);
        status.put("chatStatus", continuing || chat ? 1 : 0);
        status.put("unreadMsgNumber", visitor.unread.size());
        status.put("status", workOrders ? 4 : 0);
        if (workOrders) {
            visitor.workOrderToken = UUID.randomUUID().toString();
            Map<String, Object> window = new HashMap<>();
            window.put("token", visitor.workOrderToken);
            window.put("nonce", UUID.randomUUID().toString());
            status.put("jobWindowInfo", window);
        }
        if (robotNickname != null) {
            status.put("robotConfigInfo", new HashMap<String, Object>());
            status.put("robotExtInfo", Collections.singletonMap("nickName", robotNickname));
        }
        if (!staffOnline) {
            status.put("sdkOfflineBoxInfo", Collections.singletonMap("enable", offlineBox));
        }
        push(visitor, status);
        synchronized (visitor.unread) {
            if (visitor.talkId != null && visitor.talkId.equals(event.get("talkId"))) {
                Map<String, Object> all = message("874");
                all.put("chatDetailList", new ArrayList<>(visitor.history));
                visitor.unread.clear();
                push(visitor, all);
            } else if (!visitor.unread.isEmpty()) {
                Map<String, Object> unread = message("928");
                unread.put("talkId", visitor.talkId == null ? "t" + visitor.visitorId : visitor.talkId);
                unread.put("chatDetailList", new ArrayList<>(visitor.unread));
                visitor.unread.clear();
                push(visitor, unread);
            }
        }
        if (continuing) {
            Map<String, Object> params = message("672");
            params.put("talkId", visitor.talkId);
            params.put("nonce", visitor.nonce);
            params.put("reChatTag", visitor.reChatTag);
            push(visitor, params);
            Map<String, Object> state = message("679");
            state.put("chatStatus", visitor.queued ? 1 : 2);
            push(visitor, state);
        } else if (chat) {
            visitor.chatEnded = false;
            visitor.queued = false;
            visitor.talkId = "t" + visitor.visitorId;
            visitor.nonce = UUID.randomUUID().toString();
            visitor.reChatTag = "r" + ids.incrementAndGet();
            Map<String, Object> start = message("604");
            start.put("talkId", visitor.talkId);
            start.put("staffId", STAFF_ID);
            start.put("staffNickName", STAFF_NAME);
            Map<String, Object> detail = new HashMap<>();
            detail.put("staffHead", "");
            start.put("staffDetailInfo", detail);
            push(visitor, start);
        }
    }

    /** mt 10009: the service closed for the visitor (type 4 with messages of theirs unread, 11 turned to work orders); isNormal 0 when refused. */
    private Map<String, Object> closed(int type, boolean normal, String notice) {
        Map<String, Object> close = message("10009");
        close.put("type", type);
        close.put("isNormal", normal ? 1 : 0);
        close.put("msg", notice);
        return close;
    }

    /** The company turns from chats to work orders: each visitor in a talk is told (type 11); later registrations get the work-order window. */
    public void useWorkOrders() {
        workOrders = true;
        for (Visitor visitor : new HashSet<>(visitors.values())) {
            if (visitor.inTalk() && reaches(visitor.visitorId)) {
                visitor.chatEnded = true;
                push(visitor, closed(11, true, "Please write a work order"));
            }
        }
    }

    /**
     * The company closes its chat service: each visitor it reaches in a talk or with messages unread is told;
     * visitors are refused with the notice from then on (a waiting visitor when they ask again).
     */
    public void closeService(String notice) {
        closedNotice = notice;
        for (Visitor visitor : new HashSet<>(visitors.values())) {
            if (reaches(visitor.visitorId) && (visitor.inTalk() || !visitor.unread.isEmpty())) {
                visitor.chatEnded = true;
                push(visitor, closed(visitor.unread.isEmpty() ? 0 : 4, true, notice));
            }
        }
    }

    String newFileIdentity() {
        return "f" + ids.incrementAndGet();
    }

    /** A one-time upload token for the file that the request (et 123) announces, to be kept under fileIdentity. */
    String giveToken(Visitor visitor, Map<String, Object> event, String fileIdentity) {
        Map<String, Object> request = new HashMap<>(event);
        request.put("visitor", visitor);
        request.put("fileIdentity", fileIdentity);
        String token = UUID.randomUUID().toString();
        tokens.put(token, request);
        return token;
    }

    /**
     * mt 682: a video's two uploads, its thumbnail first, each with its own token and key (the
     * arrays' first and second entries); the thumbnail's upload is only kept, the video's names it
     * (x:preKey) and tells the visitor.
     */
    private Map<String, Object> videoToken(Visitor visitor, Map<String, Object> event) {
        Map<String, Object> token = message("682");
        String thumbnail = newFileIdentity();
        String video = newFileIdentity();
        Map<String, Object> thumbnailRequest = new HashMap<>(event);
        thumbnailRequest.put("kept", true);
        token.put("token", Arrays.asList(giveToken(visitor, thumbnailRequest, thumbnail), giveToken(visitor, event, video)));
        token.put("fileIdentity", Arrays.asList(thumbnail, video));
        return token;
    }

    /** The tokens given so far expire: uploads with them are refused (errorCode 0). */
    public void expireTokens() {
        tokens.clear();
    }

    /** One upload: the file kept and the visitor told, when the token is valid and the key its fileIdentity. */
    private boolean upload(HttpServletRequest request) throws IOException, javax.servlet.ServletException {
        Map<String, Object> asked = tokens.remove(String.valueOf(request.getParameter("token")));
        Part part = request.getPart("file");
        if (asked == null || part == null || part.getSize() == 0 || !asked.get("fileIdentity").equals(request.getParameter("key"))) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        String identity = (String) asked.get("fileIdentity");
        Visitor visitor = (Visitor) asked.get("visitor");
        files.put(identity, bytes.toByteArray());
        visitor.files.put(identity, bytes.toByteArray());
        if (asked.containsKey("kept")) {// a video's thumbnail, a work order's attachment
            return true;
        }
        String name = request.getParameter("x:filename");
        String fileUrl = url() + "/mychat/files/" + identity;
        boolean image = "2".equals(String.valueOf(asked.get("ft")));
        Map<String, Object> done = message(image ? "865" : "866");
        done.put("clientFileId", asked.get("clientFileId"));
        done.put("fileIdentity", identity);
        done.put("fileName", name);
        if (image) {
            for (String size : new String[]{"small", "big", "source"}) {
                done.put(size + "Img", fileUrl);
                done.put(size + "Lenth", bytes.size());
            }
        } else {
            String ft = String.valueOf(asked.get("ft"));
            done.put("fileType", "3".equals(ft) ? 1 : "4".equals(ft) ? 2 : 0);
            done.put("fileSize", bytes.size());
            done.put("fileUrl", fileUrl);
            done.put("voiceDuration", asked.get("voiceDuration"));
            if (files.containsKey(String.valueOf(request.getParameter("x:preKey")))) {
                done.put("videoThumbUrl", url() + "/mychat/files/" + request.getParameter("x:preKey"));
            }
        }
        push(visitor, done);
        return true;
    }

    /** The staff sends the visitor a file (mt 642), kept under /mychat/files/{fileIdentity} for the download. */
    public String sendStaffFile(String visitorId, String name, byte[] bytes) {
        Map<String, Object> file = message("642");
        String identity = "f" + ids.incrementAndGet();
        files.put(identity, bytes);
        file.put("fileType", 0);
        file.put("fileName", name);
        file.put("fileIdentity", identity);
        file.put("fileSize", bytes.length);
        file.put("fileUrl", url() + "/mychat/files/" + identity);
        file.put("staffId", STAFF_ID);
        file.put("staffNickName", STAFF_NAME);
        push(visitors.get(visitorId), file);
        return identity;
    }

    /** The staff writes to the visitor (mt 641 on the visitor's chat channel); kept unread while no talk of theirs runs or they are away. */
    public void sendStaffMessage(String visitorId, String text) {
        Visitor visitor = visitors.get(visitorId);
        Map<String, Object> reply = message("641");
        reply.put("msg", text);
        reply.put("staffId", STAFF_ID);
        reply.put("staffNickName", STAFF_NAME);
        visitor.history.add(reply);
        if (visitor.inTalk() && reaches(visitorId)) {
            push(visitor, reply);
        } else {
            visitor.unread.add(reply);
        }
    }

    private Map<String, Object> message(String mt) {
        Map<String, Object> data = new HashMap<>();
        data.put("mt", mt);
        data.put("mid", ids.incrementAndGet());
        data.put("tm", System.currentTimeMillis());
        return data;
    }

    private void push(Visitor visitor, Map<String, Object> data) {
        String channel = "/visitor/chat/" + COMPANY_ID + "/" + visitor.visitorId;
        bayeux.createChannelIfAbsent(channel).getReference().publish(staff.getServerSession(), data);
    }

    /** The staff are busy: the visitor waits at the position in the queue (mt 648). */
    public void queue(String visitorId, int position) {
        Map<String, Object> wait = message("648");
        wait.put("position", position);
        visitors.get(visitorId).queued = true;
        push(visitors.get(visitorId), wait);
    }

    /** The robot takes the visitor's chat (mt 687). */
    public void robot(String visitorId) {
        Map<String, Object> robot = message("687");
        robot.put("talkId", "t" + visitorId);
        push(visitors.get(visitorId), robot);
    }

    /** No staff can chat: the visitor may leave a message (mt 677). */
    public void leaveMessage(String visitorId) {
        Map<String, Object> leave = message("677");
        leave.put("talkId", "t" + visitorId);
        push(visitors.get(visitorId), leave);
    }

    /** The staff hand the chat to another staff (mt 10001). */
    public void transfer(String visitorId, int staffId, String staffName) {
        Map<String, Object> transfer = message("10001");
        transfer.put("toStaffId", staffId);
        transfer.put("toStaffNickName", staffName);
        Map<String, Object> detail = new HashMap<>();
        detail.put("staffHead", "");
        transfer.put("toStaffDetailInfo", detail);
        push(visitors.get(visitorId), transfer);
    }

    /**
     * The visitor gets a new id (mt 923, on the old id's channel); from then on the server knows
     * and reaches them by the new one. Returns the new id.
     */
    public String changeVisitorId(String visitorId) {
        Visitor old = visitors.get(visitorId);
        Visitor renamed = new Visitor("v" + ids.incrementAndGet(), old.sessionId, old.handshake);
        renamed.talkId = old.talkId;
        visitors.put(renamed.visitorId, renamed);
        visitorsBySession.put(old.sessionId, renamed);
        Map<String, Object> change = message("923");
        change.put("oldVisitorId", visitorId);
        change.put("newVisitorId", renamed.visitorId);
        push(old, change);
        return renamed.visitorId;
    }

    /** The server loses the visitor's connection (a restart of the server): their session is gone. */
    public void dropConnection(String visitorId) {
        ServerSession session = bayeux.getSession(visitors.get(visitorId).sessionId);
        if (session != null) {
            session.disconnect();
        }
    }

    /** Whether the visitor listens on their chat channel (after a change of id: once they subscribed again). */
    public boolean reaches(String visitorId) {
        ServerChannel channel = bayeux.getChannel("/visitor/chat/" + COMPANY_ID + "/" + visitorId);
        return channel != null && !channel.getSubscribers().isEmpty();
    }

    /** The staff end the chat (mt 605). */
    public void endChat(String visitorId) {
        Visitor visitor = visitors.get(visitorId);
        visitor.chatEnded = true;
        push(visitor, message("605"));
    }
}
