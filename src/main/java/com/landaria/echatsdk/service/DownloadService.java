/*
 * Downloads the file attached to stored chat messages that share a client file id. It runs as an
 * IntentService started through startDownload. For each matching file message it picks an EChat
 * folder, checks the file name, and settles any clash with a file already on disk. It then marks
 * the message as downloading, saves it and hands the transfer to RequestUtils. The callback writes
 * progress, success or failure back into the same message JSON, saves it, and emits
 * "downloadProgress" SDK messages carrying the serialized FileLocalMsg.
 */
package com.landaria.echatsdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.landaria.echatsdk.core.ChatCore;
import com.landaria.echatsdk.data.source.WebSocketMessageDataSource;
import com.landaria.echatsdk.model.WebSocketMessage;
import com.landaria.echatsdk.model.msg.local.FileLocalMsg;
import com.landaria.echatsdk.model.msg.local.LocalMsg;
import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.PathUtils;
import com.landaria.echatsdk.utils.privacy.MessageUtils;
import com.landaria.echatsdk.utils.privacy.RequestUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件下载
 */
public class DownloadService extends IntentService {
    private static final String LOG_TAG = "EChat_DownloadService";

    private static final String ACTION_DOWNLOAD = "com.landaria.echatsdk.service.action.DOWNLOAD";

    private static final String EXTRA_CLIENT_FILE_ID = "com.landaria.echatsdk.CLIENT_FILEID";

    private static final String EXTRA_DOWNLOAD_TYPE = "com.landaria.echatsdk.DOWNLOAD_TYPE "; // 0 下载 // 1 删除已有文件后重新下载

    /**
     * Only packs the id and type into an explicit intent. IntentService queues each request and
     * handles them one at a time on its worker thread.
     */
    public static void startDownload(Context context, String clientFileId, int downloadType) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_CLIENT_FILE_ID, clientFileId);
        intent.putExtra(EXTRA_DOWNLOAD_TYPE, downloadType);
        context.startService(intent);
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                String clientFileId = intent.getStringExtra(EXTRA_CLIENT_FILE_ID);
                // A missing extra reads as 0, so a plain download is the default.
                int downloadType = intent.getIntExtra(EXTRA_DOWNLOAD_TYPE, 0);
                downloadByClientFileId(clientFileId, downloadType);
            }
        }
    }

    /**
     * Writes status codes into the message as it goes: 2 when the download starts, 1 on success,
     * and 3 or 4 on failure. A message already at 1 whose file has the expected size is not
     * fetched again.
     */
    private void downloadByClientFileId(String clientFileId, int downloadType) {
        List<WebSocketMessage> list = ChatCore.getInstance().getWebSocketMessageRepository()
                .getWebSocketMessagesBySyncInClientFileId(clientFileId);
        if (list.isEmpty()) {
            return;
        }
        for (WebSocketMessage webSocketMessage : list) {
            // Every stored message is converted, but only entries whose client file id matches and
            // whose msgType is 2 go on. The cast to FileLocalMsg relies on that filter.
            LocalMsg localMsg = MessageUtils.handleWBMessageToLocalMsg(webSocketMessage);
            if (!localMsg.getClientFileId().equals(clientFileId) || localMsg.msgType != 2)
                continue;
            FileLocalMsg fileMsg = (FileLocalMsg) localMsg;
            String filePath; // 存储文件的文件夹
            // Before Android Q the shared Downloads folder is used; from Q on the app-specific
            // download path is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                filePath = PathUtils.getExternalDownloadsPath() + File.separator + "EChat";
            } else {
                filePath = PathUtils.getExternalAppDownloadPath() + File.separator + "EChat";
            }
            File fileFolder = ensureDirectory(filePath);
            // A missing name or URL stops the whole loop, not just this message.
            if (TextUtils.isEmpty(fileMsg.fileName) || TextUtils.isEmpty(fileMsg.remoteFileUrl)) {
                break;
            }
            File file = new File(fileFolder, fileMsg.fileName); // 文件
            // Rejects names that resolve outside the folder, such as "../x", before anything is
            // deleted or written.
            if (!isInsideFolder(fileFolder, file)) {
                LogUtils.wTag(LOG_TAG, "invalid file name :" + fileMsg.fileName);
                break;
            }
            if (downloadType == 1 && file.exists()) {
                file.delete();
            }
            // 验证文件
            if (file.exists()) {
                // Equal size with status 1 means the download already finished, so only the status
                // is re-sent. Equal size with any other status falls through and downloads again
                // under the same name.
                if (fileMsg.fileSize == file.length()) { // 文件已存在且大小一致
                    if (fileMsg.loadStatus == 1) {
                        MessageUtils.handleSDKMessage("downloadProgress", JsonUtil.toJSON(fileMsg));
                        continue;
                    }
                } else if (fileMsg.fileSize > file.length()) { // 文件已存在，但不完整，换一个不重名的文件
                    file = getUniqueFile(file);
                }
            }
            fileMsg.loadStatus = 2; // 修改为下载中
            fileMsg.localFile = file.getAbsolutePath();
            // Keeps the stored name in step with a renamed target, because the download call below
            // takes fileMsg.fileName and filePath, not the File object.
            fileMsg.fileName = file.getName();
            webSocketMessage.setData(JsonUtil.toJSON(fileMsg));
            // Saved before the transfer starts, so readers of the repository see status 2 while it
            // runs.
            ChatCore.getInstance().getWebSocketMessageRepository().saveBySync(webSocketMessage); // save

            RequestUtils.getInstance(this).downLoadFile(
                    fileMsg.remoteFileUrl, fileMsg.fileName, filePath,
                    new RequestUtils.ReqProgressCallBack() {
                        // Starts at creation time, so the first progress report comes only after
                        // more than a second has passed.
                        long lastReportTime = System.currentTimeMillis();

                        @Override
                        public void onReqSuccess(final Object result) {
                            onFileDownloaded((File) result);
                        }

                        // Marks the message downloaded and saves it through the asynchronous save,
                        // whose id callback is left empty. It then announces status 1.
                        public void onFileDownloaded(File fileLoad) {
                            if (fileLoad.exists()) {
                                LogUtils.wTag(LOG_TAG, "file is exists :" + fileLoad.length());
                            }
                            fileMsg.loadStatus = 1;
                            webSocketMessage.setData(JsonUtil.toJSON(fileMsg));
                            ChatCore.getInstance().getWebSocketMessageRepository()
                                    .save(webSocketMessage,
                                            new WebSocketMessageDataSource.GetMessageIdCallback() {
                                                @Override
                                                public void onLoaded(Long messageAndMenuId) {
                                                }
                                            });
                            MessageUtils.handleSDKMessage("downloadProgress", JsonUtil.toJSON(fileMsg)); // 1 下载完毕
                        }

                        @Override
                        public void onReqFailed(final String errorMessage) {
                            // Re-reads the stored copy rather than trusting fileMsg, because a
                            // cancel may have written status 3 there in the meantime. With several
                            // matching rows, the status of the last one wins.
                            List<WebSocketMessage> webSocketMessages = ChatCore.getInstance().getWebSocketMessageRepository()
                                    .getWebSocketMessagesBySyncInClientFileId(fileMsg.getClientFileId());
                            Integer loadstatus = null;
                            for (WebSocketMessage webSocketMessage : webSocketMessages) {
                                FileLocalMsg fileLocalMsg = JsonUtil.toBean(webSocketMessage.getData(), FileLocalMsg.class);
                                loadstatus = fileLocalMsg.loadStatus;
                            }
                            // A stored status of 3 (cancelled) is kept; any other status becomes 4.
                            fileMsg.loadStatus = loadstatus != 3 ? 4 : 3;
                            webSocketMessage.setData(JsonUtil.toJSON(fileMsg));
                            // 数据保存数据库
                            ChatCore.getInstance().getWebSocketMessageRepository()
                                    .save(webSocketMessage,
                                            new WebSocketMessageDataSource.GetMessageIdCallback() {
                                                @Override
                                                public void onLoaded(Long messageAndMenuId) {
                                                }
                                            });
                            MessageUtils.handleSDKMessage("downloadProgress", JsonUtil.toJSON(fileMsg)); // 3 取消 / 4 下载失败
                        }

                        @Override
                        public void onProgress(long totalNum, long progressNum) {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastReportTime > 1000) {
                                // Example: 512 of 2048 bytes gives 0.25, which is stored as
                                // progress 25. The cast truncates, so 99.9 percent reports 99.
                                float fraction = (float) progressNum / totalNum;
                                fileMsg.progress = (int) (fraction * 100);

                                MessageUtils.handleSDKMessage("downloadProgress", JsonUtil.toJSON(fileMsg)); // 下载进度

                                // Only updated when a report is sent, which limits reports to
                                // about one per second.
                                lastReportTime = currentTime;
                            }
                        }
                    });
        }
    }


    /**
     * If a plain file occupies the path, it is deleted and replaced by a directory. The folder is
     * returned whether or not mkdirs succeeded.
     */
    private File ensureDirectory(String filePath) {
        File folder = new File(filePath);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdirs();
            }
        } else {
            folder.mkdirs();
        }
        return folder;
    }

    private boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so the check compares real
            // locations. An IOException while resolving counts as outside.
            String folderPath = folder.getCanonicalPath();
            String parentPath = file.getCanonicalFile().getParent();
            // Requires the file to sit directly in the folder; a subfolder path such as "sub/x"
            // also fails.
            return folderPath.equals(parentPath);
        } catch (IOException e) {
            return false;
        }
    }

    private File getUniqueFile(File file) {
        File folder = file.getParentFile();
        if (file.exists()) {
            String fileName = file.getName();
            String fileStart = fileName;
            String fileEnd = "";
            int dianIndex = fileName.lastIndexOf('.');
            // A dot at index 0, as in ".cfg", is not treated as an extension, so that name becomes
            // ".cfg(1)".
            if (dianIndex > 0) {
                fileStart = fileName.substring(0, dianIndex);
                fileEnd = fileName.substring(dianIndex);
            }
            int count = 0;

            // Counts up from 1 until a free name is found: "a.pdf" becomes "a(1).pdf", then
            // "a(2).pdf", and so on.
            while (file.exists()) {
                count++;
                fileName = fileStart + "(" + count + ")" + fileEnd;
                file = new File(folder, fileName);
            }
        }
        return file;
    }

}
