/*
 * Passes each WebSocketMessageDataSource call straight to the source given at construction and
 * returns its results unchanged. It holds that one reference and nothing else, so ordering,
 * threading and callback timing are whatever the wrapped source provides.
 */
package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.WebSocketMessage;

import org.greenrobot.greendao.Property;

import java.util.List;

/** Hands every call to the local greenDAO source. */
public class WebSocketMessageRepository implements WebSocketMessageDataSource {

    /**
     * Final delegate; every method below reads it and none replaces it.
     */
    private final WebSocketMessageDataSource mLocalDataSource;

    /**
     * A null source is accepted here and only fails, with a NullPointerException, when a method is
     * first called.
     */
    public WebSocketMessageRepository(WebSocketMessageDataSource localDataSource) {
        mLocalDataSource = localDataSource;
    }

    @Override
    public void saveBySync(WebSocketMessage... wbMessages) {
        mLocalDataSource.saveBySync(wbMessages);
    }

    @Override
    public void updateBySync(WebSocketMessage wbMessage) {
        mLocalDataSource.updateBySync(wbMessage);
    }

    @Override
    public void save(final WebSocketMessage wbMessage, final GetMessageIdCallback callback) {
        // The callback object is forwarded as is. This class never calls onLoaded itself, so
        // whether it runs on the caller's thread or later depends wholly on the source.
        mLocalDataSource.save(wbMessage, callback);
    }

    @Override
    public void remove(WebSocketMessage wsMessageToDelete, String visitorId, String messageGroupId, String bridgeMsgId,Boolean isForward,String mt) {
        mLocalDataSource.remove(wsMessageToDelete, visitorId, messageGroupId, bridgeMsgId, isForward, mt);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, Boolean isForward, String... strings) {
        // Passes the strings array itself rather than spreading it, so the source receives the
        // caller's array, which is empty when no strings were given.
        return mLocalDataSource.getWebSocketMessagesBySync(visitorId, isForward, strings);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, final Property property, final String sc) {
        return mLocalDataSource.getWebSocketMessagesBySync(visitorId, messageGroupIds, property, sc);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, String bridgeMsgId, Property property, String sc) {
        return mLocalDataSource.getWebSocketMessagesBySync(visitorId, messageGroupIds, bridgeMsgId, property, sc);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(String visitorId, List<String> messageGroupIds, String bridgeMsgId, Boolean isForward, List<String> mts, Property property, String sc) {
        return mLocalDataSource.getWebSocketMessagesBySync(visitorId, messageGroupIds, bridgeMsgId, isForward, mts, property, sc);
    }

    @Override
    public List<WebSocketMessage> getLocalMsgBySync(String visitorId, List<String> messageGroupIds, List<String> mts, List<String> clientFileIds, Property property, String sc) {
        return mLocalDataSource.getLocalMsgBySync(visitorId, messageGroupIds, mts, clientFileIds, property, sc);
    }

    @Override
    public List<WebSocketMessage> getMsgBySync(String visitorId, String messageGroupId, Integer mid) {
        return mLocalDataSource.getMsgBySync(visitorId, messageGroupId, mid);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(List<String> messageGroupIds) {
        // Takes only message group ids, with no visitorId, and is told apart from the other
        // getWebSocketMessagesBySync overloads by its single List parameter.
        return mLocalDataSource.getWebSocketMessagesBySync(messageGroupIds);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySyncInClientFileId(String clientFileId) {
        return mLocalDataSource.getWebSocketMessagesBySyncInClientFileId(clientFileId);
    }

    @Override
    public void deleteAllBySync() {
        // Forwarded with no return value, so callers learn nothing here about how many rows were
        // removed.
        mLocalDataSource.deleteAllBySync();
    }
}
