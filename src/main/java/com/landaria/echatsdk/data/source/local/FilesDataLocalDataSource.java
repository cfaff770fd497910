/*
 * Stores and looks up file records in a local greenDAO table through one process-wide instance.
 * save runs on the disk executor. It first deletes earlier rows that share the record's client
 * file id or identity key, then writes the record, then posts the callback to the main thread.
 * getFilesDataBySync runs on the caller's thread and ANDs together whichever filters are given.
 */
package com.landaria.echatsdk.data.source.local;

import android.text.TextUtils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landaria.echatsdk.data.source.FilesDataSource;
import com.landaria.echatsdk.db.FilesDataDao;
import com.landaria.echatsdk.model.FilesData;
import com.landaria.echatsdk.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class FilesDataLocalDataSource implements FilesDataSource {

    /**
     * Published through double-checked locking in getInstance. Because the field is volatile, a
     * thread that skips the lock still sees a fully constructed object.
     */
    private static volatile FilesDataLocalDataSource instance;

    private FilesDataDao mFilesDataDao;

    private AppExecutors mAppExecutors;

    private FilesDataLocalDataSource(@NonNull FilesDataDao filesDataDao,
                                      @NonNull AppExecutors appExecutors) {
        mFilesDataDao = filesDataDao;
        mAppExecutors = appExecutors;
    }

    /**
     * The first call fixes the DAO and executors. Every later call returns the same instance and
     * ignores its arguments.
     */
    public static FilesDataLocalDataSource getInstance(@NonNull FilesDataDao filesDataDao,
                                                        @NonNull AppExecutors appExecutors) {
        if (instance == null) {
            synchronized (FilesDataLocalDataSource.class) {
                if (instance == null) {
                    instance = new FilesDataLocalDataSource(filesDataDao, appExecutors);
                }
            }
        }

        return instance;
    }

    @Override
    public List<FilesData> getFilesData(@Nullable Long id, @Nullable String clientFileId, @Nullable String identityKey,
                             @Nullable String urlPath, @NonNull LoadFilesDatasCallback callback) {
        return null;
    }

    @Override
    public void save(final FilesData filesData, @NonNull final GetFilesDataIdCallback callback) {
        final Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                // A condition is collected for each non-empty key, so a stored row is replaced
                // when it matches either key, not only when it matches both.
                final QueryBuilder<FilesData> sqb = mFilesDataDao.queryBuilder();
                List<WhereCondition> wcs = new ArrayList<>();

                if (!TextUtils.isEmpty(filesData.getClientFileId())) {
                    WhereCondition wc1 = FilesDataDao.Properties.ClientFileId.eq(filesData.getClientFileId());
                    wcs.add(wc1);
                }

                if (!TextUtils.isEmpty(filesData.getIdentityKey())) {
                    WhereCondition wc2 = FilesDataDao.Properties.IdentityKey.eq(filesData.getIdentityKey());
                    wcs.add(wc2);
                }

                // Two keys are ORed. A record with client file id "a" and identity key "k"
                // replaces rows holding "a", rows holding "k", and rows holding both.
                if (wcs.size() == 2) {
                    sqb.whereOr(wcs.get(0), wcs.get(1));
                } else if (wcs.size() == 1) {
                    sqb.where(wcs.get(0));
                }

                // With no key the query is not run, because a builder with no condition would
                // list, and so delete, every row in the table.
                List<FilesData> filesDataList = wcs.isEmpty() ? new ArrayList<FilesData>() : sqb.list();
                if (filesDataList.size() > 0) {
                    for (FilesData filesData : filesDataList) {
                        mFilesDataDao.delete(filesData);
                    }
                }
                // The record is written after the deletes, so it cannot be among the rows they
                // remove.
                mFilesDataDao.save(filesData);

                // The callback is posted to the main thread only after the write has finished on
                // the disk thread, so the caller hears back once the row is stored.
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

    @Override
    public void refreshCached() {

    }

    /**
     * Runs on the calling thread. Each non-null id and each non-empty string adds an equality
     * condition, and greenDAO ANDs repeated where calls. Passing only urlPath lists every row with
     * that URL, and passing nothing lists the whole table.
     */
    @Override
    public List<FilesData> getFilesDataBySync(@Nullable Long id, @Nullable String clientFileId,
                                              @Nullable String identityKey, @Nullable String urlPath, @Nullable String filePath) {
        QueryBuilder<FilesData> qb = mFilesDataDao.queryBuilder();
        if (id != null) {
            qb.where(FilesDataDao.Properties.Id.eq(id));
        }

        if (!TextUtils.isEmpty(clientFileId)) {
            qb.where(FilesDataDao.Properties.ClientFileId.eq(clientFileId));
        }

        if (!TextUtils.isEmpty(urlPath)) {
            qb.where(FilesDataDao.Properties.UrlPath.eq(urlPath));
        }

        if (!TextUtils.isEmpty(identityKey)) {
            qb.where(FilesDataDao.Properties.IdentityKey.eq(identityKey));
        }

        if (!TextUtils.isEmpty(filePath)) {
            qb.where(FilesDataDao.Properties.FilePath.eq(filePath));
        }

        return qb.list();
    }
}
