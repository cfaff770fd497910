package com.solrinor.stubs;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the chat API's media tokens (/chatapi/jobh/gqt for the upload service of type 1,
 * /chatapi/jobh/gat for type 2), a servlet of {@link ChatServer} under its API host: a work-order
 * page's attachments (uploadMediaV2) each get a one-time upload token and key (tokenNum of them)
 * for a visitor the chat server knows (requesterVisitorId, of its companyId) who brings the work
 * order's token and nonce; the upload service keeps the file without a chat message.
 */
public class ChatMediaTokens extends HttpServlet {

    private final ChatServer chat;

    ChatMediaTokens(ChatServer chat) {
        this.chat = chat;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ChatServer.Visitor visitor = chat.visitor(request.getParameter("requesterVisitorId"));
        String type = String.valueOf(request.getPathInfo());
        boolean known = visitor != null && String.valueOf(ChatServer.COMPANY_ID).equals(request.getParameter("companyId"))
                && !isEmpty(request.getParameter("token")) && !isEmpty(request.getParameter("nonce"))
                && ("/gqt".equals(type) || "/gat".equals(type));
        response.setContentType("application/json");
        if (!known) {
            response.getWriter().write("{\"successful\":0}");
            return;
        }
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < Math.max(1, Integer.parseInt(request.getParameter("tokenNum"))); i++) {
            Map<String, Object> asked = new HashMap<>();
            asked.put("ft", request.getParameter("fileType"));
            asked.put("kept", true);
            String identity = chat.newFileIdentity();
            data.append(i == 0 ? "" : ",").append("{\"token\":\"").append(chat.giveToken(visitor, asked, identity))
                    .append("\",\"fileIdentity\":\"").append(identity).append("\"}");
        }
        response.getWriter().write("{\"successful\":1,\"result\":{\"dataType\":4,\"data\":[" + data + "]}}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
