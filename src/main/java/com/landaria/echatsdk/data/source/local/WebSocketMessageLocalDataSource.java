/*
 * Persists WebSocket chat messages in a local greenDAO table through one process-wide instance.
 * save is the only method that runs on the disk executor and reports back on the main thread;
 * every other method runs on the caller's thread. The query methods share one pattern: a condition
 * is added only for each filter that is set, the conditions are ANDed, and ordering is applied
 * only for "DESC" or "ASC". Some shorter getWebSocketMessagesBySync overloads forward to fuller
 * ones, setting the missing filters to null.
 */
package com.landaria.echatsdk.data.source.local;

import android.text.TextUtils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.db.WebSocketMessageDao;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.utils.AppExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class WebSocketMessageLocalDataSource implements WebSocketMessageDataSource {

    /**
     * Published through double-checked locking in getInstance. The volatile modifier makes the
     * constructed object visible to threads that skip the lock.
     */
    private static volatile WebSocketMessageLocalDataSource instance;

    private WebSocketMessageDao mWBMessageDao;

    private AppExecutors mAppExecutors;

    private WebSocketMessageLocalDataSource(@NonNull AppExecutors appExecutors,
                                            @NonNull WebSocketMessageDao wbMessageDao
    ) {
        mAppExecutors = appExecutors;
        mWBMessageDao = wbMessageDao;
    }

    /**
     * The first call fixes the executors and DAO. Later calls return that instance and ignore
     * their arguments.
     */
    public static WebSocketMessageLocalDataSource getInstance(@NonNull AppExecutors appExecutors,
                                                              @NonNull WebSocketMessageDao wbMessageDao) {
        if (instance == null) {
            synchronized (WebSocketMessageLocalDataSource.class) {
                if (instance == null) {
                    instance = new WebSocketMessageLocalDataSource(appExecutors, wbMessageDao);
                }
            }
        }

        return instance;
    }

    @Override
    public void saveBySync(WebSocketMessage... wbMessages) {
        // Inserts or updates each message by key inside one transaction.
        mWBMessageDao.saveInTx(wbMessages);
    }

    @Override
    public void updateBySync(WebSocketMessage wbMessage) {
        // Matches the row by the entity's primary key, so the message must already have a key.
        mWBMessageDao.update(wbMessage);
    }

    /**
     * The write runs on the disk executor. The callback is posted to the main thread only after
     * the row is stored.
     */
    @Override
    public void save(@NonNull final WebSocketMessage wbMessage, @NonNull final GetMessageIdCallback callback) {
        final Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                mWBMessageDao.save(wbMessage);

                mAppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(null);
                        }
                    }
                });
            }
        };

        mAppExecutors.diskIO().execute(saveTask);
    }

    /**
     * Two steps. First the given entity, if any, is deleted by key. Then rows matching the ANDed
     * filters are deleted, where null or empty filters are skipped; this step is skipped when an
     * entity was given and no filter is set.
     */
    @Override
    public void remove(WebSocketMessage wsMessageToDelete, String visitorId, String messageGroupId, String bridgeMsgId,Boolean isForward,String mt) {
        if (wsMessageToDelete != null) {
            mWBMessageDao.deleteInTx(wsMessageToDelete);
            // If any filter is set, execution falls through to the query below. One call can
            // therefore remove the given entity and also, for example, all rows of a visitor.
            if (TextUtils.isEmpty(visitorId) && TextUtils.isEmpty(messageGroupId) && TextUtils.isEmpty(bridgeMsgId)
                    && isForward == null && TextUtils.isEmpty(mt)) {
                return;
            }
        }

        // With no entity and no filter, no condition is added, so the delete below removes every
        // row in the table.
        QueryBuilder<WebSocketMessage> qb = mWBMessageDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            qb.where(WebSocketMessageDao.Properties.VisitorId.eq(visitorId));
        }

        if (!TextUtils.isEmpty(messageGroupId)) {
            qb.where(WebSocketMessageDao.Properties.MessageGroupId.eq(messageGroupId));
        }

        if (!TextUtils.isEmpty(bridgeMsgId)) {
            qb.where(WebSocketMessageDao.Properties.BridgeMsgId.eq(bridgeMsgId));
        }

        if (isForward != null){
            qb.where(WebSocketMessageDao.Properties.IsForward.eq(isForward));
        }

        if (!TextUtils.isEmpty(mt)){
            qb.where(WebSocketMessageDao.Properties.Mt.eq(mt));
        }

        // Deletes the matching rows in one SQL statement without loading them first. Objects
        // already loaded stay attached to greenDAO's identity scope.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(@Nullable String visitorId, Boolean isForward, @Nullable String... strings) {
        // The varargs become the list of message types. Calling it with no strings gives an empty
        // list, which adds no type filter, and no ordering is requested.
        return getWebSocketMessagesBySync(visitorId, null, null, isForward, strings == null ? null : Arrays.asList(strings), null, null);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(@Nullable String visitorId,
                                                             @Nullable List<String> messageGroupIds,
                                                             final @Nullable Property property,
                                                             final @Nullable String sc) {
        // Forwards to the next overload with no bridge message id.
        return getWebSocketMessagesBySync(visitorId, messageGroupIds, null, property, sc);
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(@Nullable String visitorId, @Nullable List<String> messageGroupIds, @Nullable String bridgeMsgId, @Nullable Property property, @Nullable String sc) {
        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.VisitorId.eq(visitorId));
        }

        if (messageGroupIds != null) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.MessageGroupId.in(messageGroupIds));
        }

        if (!TextUtils.isEmpty(bridgeMsgId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.BridgeMsgId.eq(bridgeMsgId));
        }

        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                wsMessageQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                wsMessageQueryBuilder.orderAsc(property);
            }
        }

        return wsMessageQueryBuilder.list();
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(@Nullable String visitorId,
                                                             @Nullable List<String> messageGroupIds,
                                                             @Nullable String bridgeMsgId,
                                                             @Nullable Boolean isForward,
                                                             @Nullable List<String> mts,
                                                             @Nullable Property property,
                                                             @Nullable String sc) {
        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.VisitorId.eq(visitorId));
        }

        // A non-null list always adds the IN condition, even when it is empty.
        if (messageGroupIds != null) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.MessageGroupId.in(messageGroupIds));
        }

        if (!TextUtils.isEmpty(bridgeMsgId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.BridgeMsgId.eq(bridgeMsgId));
        }

        if (isForward != null){
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.IsForward.eq(isForward));
        }

        // Unlike messageGroupIds, an empty mts list adds no filter, so it matches messages of any
        // type.
        if (mts != null && mts.size()>0){
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.Mt.in(mts));
        }

        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                wsMessageQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                wsMessageQueryBuilder.orderAsc(property);
            }
        }

        return wsMessageQueryBuilder.list();
    }

    /**
     * Follows the same filter and ordering pattern, with clientFileIds as an extra IN filter.
     * Empty mts or clientFileIds lists add no condition.
     */
    @Override
    public List<WebSocketMessage> getLocalMsgBySync(@Nullable String visitorId,
                                                    @Nullable List<String> messageGroupIds,
                                                    @Nullable List<String> mts,
                                                    @Nullable List<String> clientFileIds,
                                                    @Nullable Property property,
                                                    @Nullable String sc) {
        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.VisitorId.eq(visitorId));
        }

        if (messageGroupIds != null) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.MessageGroupId.in(messageGroupIds));
        }

        if (mts != null && mts.size()>0){
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.Mt.in(mts));
        }

        if (clientFileIds != null && clientFileIds.size()>0){
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.ClientFileId.in(clientFileIds));
        }

        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                wsMessageQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                wsMessageQueryBuilder.orderAsc(property);
            }
        }

        return wsMessageQueryBuilder.list();
    }

    @Override
    public List<WebSocketMessage> getMsgBySync(@Nullable String visitorId, @Nullable String messageGroupId, @Nullable Integer mid) {
        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.VisitorId.eq(visitorId));
        }

        // messageGroupId is checked only for null, so an empty string filters for rows whose group
        // id is empty. visitorId, by contrast, skips empty strings. For example, visitor "v" with
        // mid 7 lists that visitor's rows with mid 7.
        if (messageGroupId != null) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.MessageGroupId.eq(messageGroupId));
        }

        if (mid != null) {
            wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.Mid.eq(mid));
        }

        return wsMessageQueryBuilder.list();
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySync(List<String> messageGroupIds) {
        // A null list returns a new empty list without querying. A non-null list always adds the
        // IN condition.
        if (messageGroupIds == null) {
            return new ArrayList<>();
        }

        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.MessageGroupId.in(messageGroupIds));

        return wsMessageQueryBuilder.list();
    }

    @Override
    public List<WebSocketMessage> getWebSocketMessagesBySyncInClientFileId(String clientFileId) {
        // A null or empty id returns an empty list, so the query below never runs without a
        // condition.
        if (TextUtils.isEmpty(clientFileId)) {
            return new ArrayList<>();
        }

        QueryBuilder<WebSocketMessage> wsMessageQueryBuilder = mWBMessageDao.queryBuilder();
        wsMessageQueryBuilder.where(WebSocketMessageDao.Properties.ClientFileId.eq(clientFileId));

        return wsMessageQueryBuilder.list();
    }

    @Override
    public void deleteAllBySync() {
        // Clears every stored message, whatever its visitor or group.
        mWBMessageDao.deleteAll();
    }
}
