/*
 * Passes every FilesDataSource call straight to the source it was built with, adding no caching or
 * logic of its own; ChatCore builds it over the local greenDAO source.
 */
package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.FilesData;

import org.greenrobot.greendao.Property;

import java.util.List;

/** Hands every call to the local greenDAO source. */
public class FilesDataRepository implements FilesDataSource {

    /**
     * The only source; calls reach it unchanged, callbacks included.
     */
    private final FilesDataSource mLocalDataSource;

    public FilesDataRepository(FilesDataSource localDataSource) {
        mLocalDataSource = localDataSource;
    }

    @Override
    public List<FilesData> getFilesData(Long id, String clientFileId, String identityKey, String urlPath, LoadFilesDatasCallback callback) {
        return mLocalDataSource.getFilesData(id, clientFileId, identityKey, urlPath, callback);
    }

    @Override
    public void save(final FilesData filesData, final GetFilesDataIdCallback callback) {
        mLocalDataSource.save(filesData, callback);
    }

    @Override
    public void refreshCached() {
        mLocalDataSource.refreshCached();
    }

    @Override
    public List<FilesData> getFilesDataBySync(Long id, String clientFileId, String identityKey, String urlPath, String filePath) {
        // The synchronous query returns its result directly instead of through a callback.
        return mLocalDataSource.getFilesDataBySync(id, clientFileId, identityKey, urlPath, filePath);
    }
}
