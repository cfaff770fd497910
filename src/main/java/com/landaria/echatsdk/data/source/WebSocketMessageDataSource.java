/*
 * Declares the contract for storing, updating, removing and querying WebSocketMessage rows. Most
 * methods work synchronously and return their results directly, while one save reports the stored
 * id through GetMessageIdCallback. WebSocketMessageRepository implements it by forwarding to
 * another instance of this interface.
 */
package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.WebSocketMessage;

import org.greenrobot.greendao.Property;

import java.util.List;

/** The store of WebSocketMessage rows (see the local greenDAO source). */
public interface WebSocketMessageDataSource {

    /** Gets the id a message was saved under (null when not known). */
    interface GetMessageIdCallback {
        void onLoaded(Long id);
    }

    void saveBySync(WebSocketMessage... wbMessages);
    void updateBySync(WebSocketMessage wbMessage);
    /**
     * This is the only method that answers through a callback instead of a return value, so
     * callers must read the id in onLoaded.
     */
    void save(final WebSocketMessage wbMessage, final GetMessageIdCallback callback);
    void remove(WebSocketMessage wsMessageToDelete, String visitorId, String messageGroupId, String bridgeMsgId,Boolean isForward,String mt);
    /**
     * The extra filter values arrive as varargs strings, so it can be called with none, one or
     * several.
     */
    List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, Boolean isForward, String... strings);
    List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, final Property property, final String sc);
    List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, String bridgeMsgId, Property property, String sc);
    List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, String bridgeMsgId, Boolean isForward, List<String> mts, Property property, String sc);
    List<WebSocketMessage> getLocalMsgBySync(String visitorId, List<String> messageGroupIds, List<String> mts, List<String> clientFileIds, Property property, String sc);
    List<WebSocketMessage> getMsgBySync(String visitorId, String messageGroupId, Integer mid);
    List<WebSocketMessage> getWebSocketMessagesBySync(List<String> messageGroupIds);
    List<WebSocketMessage> getWebSocketMessagesBySyncInClientFileId(String clientFileId);
    void deleteAllBySync();
}
