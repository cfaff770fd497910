/*
 * Stores and queries crash log rows through the DAO that ChatCore owns. The DAO is fetched on
 * every call, so ChatCore.init must have run first, or getInstance throws.
 */
package com.landaria.echatsdk.data;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.db.LogMessageDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** The stored crash logs. */
public class LogDBUtils {
    private static final LogDBUtils INSTANCE = new LogDBUtils();

    public static LogDBUtils getInstance() {
        return INSTANCE;
    }

    private LogMessageDao dao() {
        return ChatCore.getInstance().getLogMessageDao();
    }

    /**
     * Builds an entity with a null id, so the save below inserts a new row.
     */
    public void save(String path, String logPath, String description, Long time, boolean hasUpload, boolean hasEChat) {
        LogMessage message = new LogMessage();
        message.setPath(path);
        message.setLogPath(logPath);
        message.setDescription(description);
        message.setTime(time);
        message.setIsUpload(hasUpload);
        message.setHasEChat(hasEChat);
        save(message);
    }

    public void save(LogMessage message) {
        // greenDAO's save inserts an entity that has no key and updates the row of one that has a
        // key.
        dao().save(message);
    }

    /** The logs by upload state and path (null: any), oldest first. */
    public List<LogMessage> getLogMessage(Boolean isUpload, String path) {
        QueryBuilder<LogMessage> qb = dao().queryBuilder();
        // Filters given together are combined with AND.
        if (isUpload != null) {
            qb.where(LogMessageDao.Properties.IsUpload.eq(isUpload));
        }
        if (path != null) {
            qb.where(LogMessageDao.Properties.Path.eq(path));
        }
        return qb.orderAsc(LogMessageDao.Properties.Time).list();
    }

    public void remove(LogMessage message) {
        dao().delete(message);
    }
}
