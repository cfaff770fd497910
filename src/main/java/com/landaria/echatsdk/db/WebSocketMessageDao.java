/*
 * Maps WebSocketMessage objects to the eleven columns of WEB_SOCKET_MESSAGE and back for
 * greenDAO's AbstractDao. The nine object-typed fields are bound only when non-null and come back
 * null from NULL columns. time and sendstatus are primitives in NOT NULL columns, so they are
 * always bound and read. Column positions follow the Property ordinals, so bindValues, readEntity
 * and createTable must stay in the same order.
 */
package com.landaria.echatsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaria.echatsdk.model.WebSocketMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO's DAO for table "WEB_SOCKET_MESSAGE" of {@link WebSocketMessage}. */
public class WebSocketMessageDao extends AbstractDao<WebSocketMessage, Long> {

    public static final String TABLENAME = "WEB_SOCKET_MESSAGE";

    /** The entity's properties, for queries. */
    public static class Properties {
        /**
         * Ordinal n binds at n + 1 and reads from offset + n. For example, Sendstatus, ordinal 10,
         * binds at 11 and reads from offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VisitorId = new Property(1, String.class, "visitorId", false, "VISITOR_ID");
        public final static Property MessageGroupId = new Property(2, String.class, "messageGroupId", false, "MESSAGE_GROUP_ID");
        public final static Property BridgeMsgId = new Property(3, String.class, "bridgeMsgId", false, "BRIDGE_MSG_ID");
        /**
         * A Boolean, so its column holds 1, 0 or NULL.
         */
        public final static Property IsForward = new Property(4, Boolean.class, "isForward", false, "IS_FORWARD");
        public final static Property Mt = new Property(5, String.class, "mt", false, "MT");
        public final static Property ClientFileId = new Property(6, String.class, "clientFileId", false, "CLIENT_FILE_ID");
        public final static Property Mid = new Property(7, Integer.class, "mid", false, "MID");
        public final static Property Data = new Property(8, String.class, "data", false, "DATA");
        /**
         * time and sendstatus are the only primitive-typed fields, which is why only their columns
         * are NOT NULL.
         */
        public final static Property Time = new Property(9, long.class, "time", false, "TIME");
        public final static Property Sendstatus = new Property(10, int.class, "sendstatus", false, "SENDSTATUS");
    }

    public WebSocketMessageDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, the plain CREATE TABLE fails if the table already exists; with
        // true, it does nothing in that case.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_SOCKET_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"VISITOR_ID\" TEXT," +
                "\"MESSAGE_GROUP_ID\" TEXT," +
                "\"BRIDGE_MSG_ID\" TEXT," +
                "\"IS_FORWARD\" INTEGER," +
                "\"MT\" TEXT," +
                "\"CLIENT_FILE_ID\" TEXT," +
                "\"MID\" INTEGER," +
                "\"DATA\" TEXT," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"SENDSTATUS\" INTEGER NOT NULL)");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebSocketMessage entity) {
        // Cleared first because the statement may be reused, so every field skipped below as null
        // is stored as NULL.
        stmt.clearBindings();
        Long idValue = entity.getId();
        if (idValue != null) {
            // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT value on
            // insert.
            stmt.bindLong(1, idValue);
        }
        String visitorIdValue = entity.getVisitorId();
        if (visitorIdValue != null) {
            stmt.bindString(2, visitorIdValue);
        }
        String messageGroupIdValue = entity.getMessageGroupId();
        if (messageGroupIdValue != null) {
            stmt.bindString(3, messageGroupIdValue);
        }
        String bridgeMsgIdValue = entity.getBridgeMsgId();
        if (bridgeMsgIdValue != null) {
            stmt.bindString(4, bridgeMsgIdValue);
        }
        Boolean isForwardValue = entity.getIsForward();
        if (isForwardValue != null) {
            // true is stored as 1 and false as 0; null is not bound and stays NULL.
            stmt.bindLong(5, isForwardValue ? 1L : 0L);
        }
        String mtValue = entity.getMt();
        if (mtValue != null) {
            stmt.bindString(6, mtValue);
        }
        String clientFileIdValue = entity.getClientFileId();
        if (clientFileIdValue != null) {
            stmt.bindString(7, clientFileIdValue);
        }
        Integer midValue = entity.getMid();
        if (midValue != null) {
            // The Integer mid widens to long; a null mid is skipped.
            stmt.bindLong(8, midValue);
        }
        String dataValue = entity.getData();
        if (dataValue != null) {
            stmt.bindString(9, dataValue);
        }
        // Both primitives are bound unconditionally at 10 and 11, so whatever values the entity
        // holds are always written.
        stmt.bindLong(10, entity.getTime());
        stmt.bindLong(11, entity.getSendstatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebSocketMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public WebSocketMessage readEntity(Cursor cursor, int offset) {
        WebSocketMessage entity = new WebSocketMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebSocketMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVisitorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageGroupId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBridgeMsgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false, and NULL gives
        // null.
        entity.setIsForward(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setMt(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClientFileId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMid(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setData(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // time and sendstatus are read without isNull checks, matching their NOT NULL columns.
        entity.setTime(cursor.getLong(offset + 9));
        entity.setSendstatus(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(WebSocketMessage entity, long rowId) {
        // Stores the new row id back on the entity and returns it, so the caller has the key
        // without a second query.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WebSocketMessage entity) {
        // Returns null for a null entity or for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(WebSocketMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
