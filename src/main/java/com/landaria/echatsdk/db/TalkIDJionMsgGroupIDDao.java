/*
 * Maps TalkIDJionMsgGroupID objects to rows of TALK_IDJION_MSG_GROUP_ID and back for greenDAO's
 * AbstractDao, linking a visitorId, talkId, talkIdType and messageGroupId with a time value.
 * Nullable fields are bound only when set and are read as null from NULL columns. time is a
 * primitive long in a NOT NULL column, so it is always written and read.
 */
package com.landaria.echatsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaria.echatsdk.model.TalkIDJionMsgGroupID;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO's DAO for table "TALK_IDJION_MSG_GROUP_ID" of {@link TalkIDJionMsgGroupID}. */
public class TalkIDJionMsgGroupIDDao extends AbstractDao<TalkIDJionMsgGroupID, Long> {

    public static final String TABLENAME = "TALK_IDJION_MSG_GROUP_ID";

    /** The entity's properties, for queries. */
    public static class Properties {
        /**
         * Ordinal n means bind index n + 1 and cursor column offset + n. For instance,
         * MessageGroupId, ordinal 4, binds at 5 and reads from offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VisitorId = new Property(1, String.class, "visitorId", false, "VISITOR_ID");
        public final static Property TalkId = new Property(2, String.class, "talkId", false, "TALK_ID");
        public final static Property TalkIdType = new Property(3, Integer.class, "talkIdType", false, "TALK_ID_TYPE");
        public final static Property MessageGroupId = new Property(4, String.class, "messageGroupId", false, "MESSAGE_GROUP_ID");
        /**
         * Declared as long.class, so its column is NOT NULL and is bound without a null check.
         */
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
    }

    public TalkIDJionMsgGroupIDDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TALK_ID_TYPE and TIME are INTEGER columns. Only TIME is NOT NULL, so a row can lack a
        // talkIdType but always has a time.
        db.execSQL("CREATE TABLE " + constraint + "\"TALK_IDJION_MSG_GROUP_ID\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"VISITOR_ID\" TEXT," +
                "\"TALK_ID\" TEXT," +
                "\"TALK_ID_TYPE\" INTEGER," +
                "\"MESSAGE_GROUP_ID\" TEXT," +
                "\"TIME\" INTEGER NOT NULL)");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TalkIDJionMsgGroupID entity) {
        // Cleared first so that a null visitorId, talkId, talkIdType or messageGroupId is stored
        // as NULL rather than as an earlier entity's value.
        stmt.clearBindings();
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        String visitorIdValue = entity.getVisitorId();
        if (visitorIdValue != null) {
            stmt.bindString(2, visitorIdValue);
        }
        String talkIdValue = entity.getTalkId();
        if (talkIdValue != null) {
            stmt.bindString(3, talkIdValue);
        }
        Integer talkIdTypeValue = entity.getTalkIdType();
        if (talkIdTypeValue != null) {
            // The Integer widens to long for binding; a null talkIdType is skipped and stays NULL.
            stmt.bindLong(4, talkIdTypeValue);
        }
        String messageGroupIdValue = entity.getMessageGroupId();
        if (messageGroupIdValue != null) {
            stmt.bindString(5, messageGroupIdValue);
        }
        // Always bound at index 6, since a primitive long cannot be null.
        stmt.bindLong(6, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TalkIDJionMsgGroupID entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TalkIDJionMsgGroupID readEntity(Cursor cursor, int offset) {
        TalkIDJionMsgGroupID entity = new TalkIDJionMsgGroupID();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TalkIDJionMsgGroupID entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVisitorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTalkId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // getInt is guarded by isNull, so an unset talkIdType reads back as null, not 0.
        entity.setTalkIdType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMessageGroupId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check here, matching the NOT NULL TIME column at offset + 5.
        entity.setTime(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TalkIDJionMsgGroupID entity, long rowId) {
        // Copies the new row id into the entity so that later hasKey calls return true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TalkIDJionMsgGroupID entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TalkIDJionMsgGroupID entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
