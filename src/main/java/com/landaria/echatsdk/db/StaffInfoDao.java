/*
 * Maps StaffInfo objects to rows of STAFF_INFO and back for greenDAO's AbstractDao. The nullable
 * id and the three text fields are bound only when present and are read back as null from NULL
 * columns. staffId is a primitive int held in a NOT NULL column, so it is always bound and is read
 * without a null check. Column positions follow the Property ordinals.
 */
package com.landaria.echatsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaria.echatsdk.model.StaffInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO's DAO for table "STAFF_INFO" of {@link StaffInfo}. */
public class StaffInfoDao extends AbstractDao<StaffInfo, Long> {

    public static final String TABLENAME = "STAFF_INFO";

    /** The entity's properties, for queries. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared with int.class, unlike the nullable types around it, which is why createTable
         * marks STAFF_ID NOT NULL and bindValues binds it without a check.
         */
        public final static Property StaffId = new Property(1, int.class, "staffId", false, "STAFF_ID");
        public final static Property StaffHeadUrl = new Property(2, String.class, "staffHeadUrl", false, "STAFF_HEAD_URL");
        public final static Property StaffHeadImg = new Property(3, String.class, "staffHeadImg", false, "STAFF_HEAD_IMG");
        public final static Property StaffNickName = new Property(4, String.class, "staffNickName", false, "STAFF_NICK_NAME");
    }

    public StaffInfoDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // STAFF_ID is the one NOT NULL data column. The others accept NULL, which is how a null
        // field is stored.
        db.execSQL("CREATE TABLE " + constraint + "\"STAFF_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"STAFF_ID\" INTEGER NOT NULL," +
                "\"STAFF_HEAD_URL\" TEXT," +
                "\"STAFF_HEAD_IMG\" TEXT," +
                "\"STAFF_NICK_NAME\" TEXT)");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StaffInfo entity) {
        // Clears old bindings so that skipped null text fields end up NULL for this row instead of
        // carrying over from a previous use of the statement.
        stmt.clearBindings();
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        // The int widens to long for binding and, being primitive, can never be null, so it is
        // always written at index 2.
        stmt.bindLong(2, entity.getStaffId());
        String staffHeadUrlValue = entity.getStaffHeadUrl();
        if (staffHeadUrlValue != null) {
            stmt.bindString(3, staffHeadUrlValue);
        }
        String staffHeadImgValue = entity.getStaffHeadImg();
        if (staffHeadImgValue != null) {
            stmt.bindString(4, staffHeadImgValue);
        }
        String staffNickNameValue = entity.getStaffNickName();
        if (staffNickNameValue != null) {
            stmt.bindString(5, staffNickNameValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StaffInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key column at offset and returns null for a NULL column instead of 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public StaffInfo readEntity(Cursor cursor, int offset) {
        StaffInfo entity = new StaffInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StaffInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read with getInt and no isNull test, since the column is declared NOT NULL.
        entity.setStaffId(cursor.getInt(offset + 1));
        entity.setStaffHeadUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStaffHeadImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStaffNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(StaffInfo entity, long rowId) {
        // Copies the row id into the entity so that it matches the stored row after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StaffInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StaffInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
