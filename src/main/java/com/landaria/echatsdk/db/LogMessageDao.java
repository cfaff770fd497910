/*
 * Maps LogMessage objects to rows of LOG_MESSAGE and back for greenDAO's AbstractDao. All seven
 * fields, key included, are nullable object types: each is bound only when non-null and is read
 * back as null when its column is NULL. The two Boolean fields are stored as INTEGER 1 or 0, since
 * SQLite has no boolean type.
 */
package com.landaria.echatsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaria.echatsdk.data.LogMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO's DAO for table "LOG_MESSAGE" of {@link LogMessage}. */
public class LogMessageDao extends AbstractDao<LogMessage, Long> {

    public static final String TABLENAME = "LOG_MESSAGE";

    /** The entity's properties, for queries. */
    public static class Properties {
        /**
         * Property ordinals 0 to 6 fix both the bind index (ordinal + 1) and the cursor column
         * (offset + ordinal). For example, HasEChat, ordinal 6, binds at 7 and reads from offset +
         * 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property LogPath = new Property(2, String.class, "logPath", false, "LOG_PATH");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Time = new Property(4, Long.class, "time", false, "TIME");
        public final static Property IsUpload = new Property(5, Boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property HasEChat = new Property(6, Boolean.class, "hasEChat", false, "HAS_E_CHAT");
    }

    public LogMessageDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME, IS_UPLOAD and HAS_E_CHAT are INTEGER columns; the two flags hold 1 or 0 as written
        // by bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"PATH\" TEXT," +
                "\"LOG_PATH\" TEXT," +
                "\"DESCRIPTION\" TEXT," +
                "\"TIME\" INTEGER," +
                "\"IS_UPLOAD\" INTEGER," +
                "\"HAS_E_CHAT\" INTEGER)");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogMessage entity) {
        // Clearing first means every field skipped below as null is written as NULL, not as a
        // value left over from an earlier bind.
        stmt.clearBindings();
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        String pathValue = entity.getPath();
        if (pathValue != null) {
            stmt.bindString(2, pathValue);
        }
        String logPathValue = entity.getLogPath();
        if (logPathValue != null) {
            stmt.bindString(3, logPathValue);
        }
        String descriptionValue = entity.getDescription();
        if (descriptionValue != null) {
            stmt.bindString(4, descriptionValue);
        }
        Long timeValue = entity.getTime();
        if (timeValue != null) {
            stmt.bindLong(5, timeValue);
        }
        Boolean isUploadValue = entity.getIsUpload();
        if (isUploadValue != null) {
            // true becomes 1 and false becomes 0. A null Boolean is not bound at all and so is
            // stored as NULL, which keeps three states.
            stmt.bindLong(6, isUploadValue ? 1L : 0L);
        }
        Boolean hasEChatValue = entity.getHasEChat();
        if (hasEChatValue != null) {
            stmt.bindLong(7, hasEChatValue ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogMessage entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LogMessage readEntity(Cursor cursor, int offset) {
        LogMessage entity = new LogMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LogMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // time is read as a Long, so a NULL column comes back as null instead of 0.
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        // Any non-zero stored value reads as true, so 1 gives true, 0 gives false, and a NULL
        // column gives null rather than false.
        entity.setIsUpload(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasEChat(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(LogMessage entity, long rowId) {
        // Sets the new row id on the entity, after which hasKey reports true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LogMessage entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LogMessage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
