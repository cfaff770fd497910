/*
 * Maps FilesData objects to rows of the FILES_DATA SQLite table and back for greenDAO's
 * AbstractDao, which calls these methods during inserts, updates and queries. Each field's
 * position is fixed by its Property ordinal: bindValues writes field n at statement index n+1, and
 * readEntity reads it at cursor column offset+n. The Long id also serves as the SQLite row id.
 */
package com.landaria.echatsdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.landaria.echatsdk.model.FilesData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO's DAO for table "FILES_DATA" of {@link FilesData}. */
public class FilesDataDao extends AbstractDao<FilesData, Long> {

    public static final String TABLENAME = "FILES_DATA";

    /** The entity's properties, for queries. */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable and the indexes used in
         * bindValues and readEntity; reordering one without the others would put values in the
         * wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientFileId = new Property(1, String.class, "clientFileId", false, "CLIENT_FILE_ID");
        public final static Property IdentityKey = new Property(2, String.class, "identityKey", false, "IDENTITY_KEY");
        public final static Property UrlPath = new Property(3, String.class, "urlPath", false, "URL_PATH");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
    }

    public FilesDataDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILES_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"CLIENT_FILE_ID\" TEXT," +
                "\"IDENTITY_KEY\" TEXT," +
                "\"URL_PATH\" TEXT," +
                "\"FILE_PATH\" TEXT)");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilesData entity) {
        // The statement can be reused across entities, so bindings are cleared first. Any
        // parameter then skipped because its value is null stays NULL rather than keeping the
        // previous entity's value.
        stmt.clearBindings();
        Long idValue = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite pick the next key for the INTEGER
        // PRIMARY KEY AUTOINCREMENT column on insert.
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }
        String clientFileIdValue = entity.getClientFileId();
        if (clientFileIdValue != null) {
            stmt.bindString(2, clientFileIdValue);
        }
        String identityKeyValue = entity.getIdentityKey();
        if (identityKeyValue != null) {
            stmt.bindString(3, identityKeyValue);
        }
        String urlPathValue = entity.getUrlPath();
        if (urlPathValue != null) {
            stmt.bindString(4, urlPathValue);
        }
        String filePathValue = entity.getFilePath();
        if (filePathValue != null) {
            stmt.bindString(5, filePathValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilesData entity) {
        // Wraps the raw Android statement so both statement types share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FilesData readEntity(Cursor cursor, int offset) {
        FilesData entity = new FilesData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FilesData entity, int offset) {
        // offset is the index of the entity's first column in the cursor; with offset 0, urlPath
        // comes from column 3, and with offset 5, from column 8.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientFileId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIdentityKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrlPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(FilesData entity, long rowId) {
        // Writes the SQLite row id back into the entity, so after an insert getId returns the new
        // key and hasKey turns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FilesData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FilesData entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
