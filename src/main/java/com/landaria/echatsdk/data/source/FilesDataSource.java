package com.landaria.echatsdk.data.source;

import com.landaria.echatsdk.model.FilesData;

import org.greenrobot.greendao.Property;

import java.util.List;

/** The store of FilesData rows (see the local greenDAO source). */
public interface FilesDataSource {

    /** Gets the files found. */
    interface LoadFilesDatasCallback {
        void onLoaded(java.util.List<FilesData> filesDatas);
    }
    /** Gets the id a file was saved under (null when not known). */
    interface GetFilesDataIdCallback {
        void onLoaded(Long id);
    }

    List<FilesData> getFilesData(Long id, String clientFileId, String identityKey, String urlPath, LoadFilesDatasCallback callback);
    void save(final FilesData filesData, final GetFilesDataIdCallback callback);
    void refreshCached();
    List<FilesData> getFilesDataBySync(Long id, String clientFileId, String identityKey, String urlPath, String filePath);
}
