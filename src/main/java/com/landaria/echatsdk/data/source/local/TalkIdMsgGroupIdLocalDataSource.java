/*
 * Reads and writes links between talk ids and message group ids in a local greenDAO table through
 * one process-wide instance. Each method shown runs synchronously on the caller's thread. The
 * query methods build a QueryBuilder, add a condition only for each filter that is set, and then
 * apply optional ordering, limit and offset before listing the rows.
 */
package com.landaria.echatsdk.data.source.local;

import android.text.TextUtils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landaria.echatsdk.data.source.TalkIdMsgGroupIdDataSource;
import com.landaria.echatsdk.db.TalkIDJionMsgGroupIDDao;
import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;
import com.landaria.echatsdk.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class TalkIdMsgGroupIdLocalDataSource implements TalkIdMsgGroupIdDataSource {

    /**
     * Published through double-checked locking in getInstance. The volatile modifier makes the
     * constructed object visible to threads that skip the lock.
     */
    private static volatile TalkIdMsgGroupIdLocalDataSource instance;

    private TalkIDJionMsgGroupIDDao mMsgGroupIDDao;

    private AppExecutors mAppExecutors;

    private TalkIdMsgGroupIdLocalDataSource(@NonNull AppExecutors appExecutors,
                                            @NonNull TalkIDJionMsgGroupIDDao msgGroupIDDao
    ) {
        mAppExecutors = appExecutors;
        mMsgGroupIDDao = msgGroupIDDao;
    }


    /**
     * The first call fixes the executors and DAO. Later calls return that instance and ignore
     * their arguments.
     */
    public static TalkIdMsgGroupIdLocalDataSource getInstance(@NonNull AppExecutors appExecutors,
                                                              @NonNull TalkIDJionMsgGroupIDDao msgGroupIDDao) {
        if (instance == null) {
            synchronized (TalkIdMsgGroupIdLocalDataSource.class) {
                if (instance == null) {
                    instance = new TalkIdMsgGroupIdLocalDataSource(appExecutors, msgGroupIDDao);
                }
            }
        }

        return instance;
    }

    @Override
    public void saveBySync(TalkIDJionMsgGroupID... talkIdJionMessageGroupIds) {
        // saveInTx inserts or updates each entity by key inside one transaction, so the whole
        // batch is written together.
        mMsgGroupIDDao.saveInTx(talkIdJionMessageGroupIds);
    }

    @Override
    public void deleteAllBySync() {
        // Clears the whole table, not just one visitor's rows.
        mMsgGroupIDDao.deleteAll();
    }

    @Override
    public void remove(List<TalkIDJionMsgGroupID> talkIdJionMessageGroupIds) {
        // Deletes the given entities by key inside one transaction.
        mMsgGroupIDDao.deleteInTx(talkIdJionMessageGroupIds);
    }

    @Override
    public List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(@Nullable String visitorId,
                                                                     @Nullable String talkId, @Nullable Integer talkIdType,
                                                                     @Nullable List<String> messageGroupIds,
                                                                     @Nullable Property property,
                                                                     @Nullable String sc,
                                                                     @Nullable Integer limit,
                                                                     @Nullable Integer offset) {
        // Forwards to the fuller overload with no exclusion list, so only the inclusion filter on
        // group ids applies.
        return getTalkIDJionMsgGroupIDsBySync(visitorId, talkId, talkIdType, messageGroupIds,
                null, property, sc, limit, offset);
    }

    /**
     * Filters are ANDed. Empty strings and null values add nothing, so a call with every argument
     * null returns the whole table in no set order.
     */
    @Override
    public List<TalkIDJionMsgGroupID> getTalkIDJionMsgGroupIDsBySync(@Nullable String visitorId, @Nullable String talkId, Integer talkIdType, @Nullable List<String> messageGroupIds, @Nullable List<String> notInMessageGroupIds, @Nullable Property property, @Nullable String sc, @Nullable Integer limit, @Nullable Integer offset) {
        QueryBuilder<TalkIDJionMsgGroupID> talkIDJionMessageGroupIdQueryBuilder = mMsgGroupIDDao.queryBuilder();
        if (!TextUtils.isEmpty(visitorId)) {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.VisitorId.eq(visitorId));
        }

        if (!TextUtils.isEmpty(talkId)) {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.TalkId.eq(talkId));
        }

        if (talkIdType != null) {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.TalkIdType.eq(talkIdType));
        }

        // A non-null list always adds an IN condition, even when it is empty. Only null skips it.
        if (messageGroupIds != null) {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.MessageGroupId.in(messageGroupIds));
        }

        // Combined with the list above, a row's group id must be in messageGroupIds and also
        // absent from notInMessageGroupIds.
        if (notInMessageGroupIds != null) {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.MessageGroupId.notIn(notInMessageGroupIds));
        }

        // Ordering is applied only for the exact, case-sensitive strings "DESC" and "ASC". Any
        // other sc value, such as "desc", or a null property, leaves the order unset.
        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderAsc(property);
            }
        }

        // greenDAO accepts an offset only when a limit is also set, so callers that page with
        // offset must pass limit too. For example, limit 20 with offset 40 yields the 41st to 60th
        // rows in the chosen order.
        if (limit != null) {
            talkIDJionMessageGroupIdQueryBuilder.limit(limit);
        }

        if (offset != null) {
            talkIDJionMessageGroupIdQueryBuilder.offset(offset);
        }

        return talkIDJionMessageGroupIdQueryBuilder.list();
    }

    /**
     * A null flag leaves that column unfiltered. Ordering, limit and offset follow the same rules
     * as the query above, including the need for a limit whenever an offset is given.
     */
    @Override
    public List<TalkIDJionMsgGroupID> getHasTalkIdORHasMsgGroupIdBySync(@Nullable Boolean hasTalkId,
                                                                        @Nullable Boolean hasMsgGroupId,
                                                                        @Nullable Property property,
                                                                        @Nullable String sc,
                                                                        @Nullable Integer limit,
                                                                        @Nullable Integer offset) {

        QueryBuilder<TalkIDJionMsgGroupID> talkIDJionMessageGroupIdQueryBuilder = mMsgGroupIDDao.queryBuilder();

        if (hasTalkId != null) {
            if (hasTalkId) {
                talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.TalkId.isNull());
            } else {
                talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.TalkId.isNotNull());
            }
        }

        if (hasMsgGroupId != null) {
            if (hasMsgGroupId) {
                talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.MessageGroupId.isNull());
            } else {
                talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.MessageGroupId.isNotNull());
            }
        }

        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderAsc(property);
            }
        }

        if (limit != null) {
            talkIDJionMessageGroupIdQueryBuilder.limit(limit);
        }

        if (offset != null) {
            talkIDJionMessageGroupIdQueryBuilder.offset(offset);
        }

        return talkIDJionMessageGroupIdQueryBuilder.list();
    }

    /**
     * A null id returns a new empty list without querying. Otherwise only rows whose primary key
     * is strictly below the id are listed. For example, id 50 with the Id property, "DESC" and
     * limit 10 returns keys 49 down to 40 when all of them exist.
     */
    @Override
    public List<TalkIDJionMsgGroupID> getLessThanIdBySync(@Nullable Long talkIdJionMessageGroupId, @Nullable Property property,
                                                          @Nullable String sc, @Nullable Integer limit,
                                                          @Nullable Integer offset) {
        QueryBuilder<TalkIDJionMsgGroupID> talkIDJionMessageGroupIdQueryBuilder = mMsgGroupIDDao.queryBuilder();

        if (talkIdJionMessageGroupId == null) {
            return new ArrayList<>();
        } else {
            talkIDJionMessageGroupIdQueryBuilder.where(TalkIDJionMsgGroupIDDao.Properties.Id.lt(talkIdJionMessageGroupId));
        }

        if (property != null && !TextUtils.isEmpty(sc)) {
            if ("DESC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderDesc(property);
            } else if ("ASC".equals(sc)) {
                talkIDJionMessageGroupIdQueryBuilder.orderAsc(property);
            }
        }

        if (limit != null) {
            talkIDJionMessageGroupIdQueryBuilder.limit(limit);
        }

        if (offset != null) {
            talkIDJionMessageGroupIdQueryBuilder.offset(offset);
        }

        return talkIDJionMessageGroupIdQueryBuilder.list();
    }
}
