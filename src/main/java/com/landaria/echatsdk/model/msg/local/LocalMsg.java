package com.landaria.echatsdk.model.msg.local;

import java.util.UUID;

/**
 * A chat message the SDK keeps locally (sent media and received files), stored as JSON in
 * WebSocketMessage.data. msgType 1 sent, 2 received; sendStatus 1 pending, 2 uploaded, 3 failed,
 * 4 confirmed.
 */
public class LocalMsg {
    public String mt;
    public int msgType;
    public int sendStatus;
    public boolean isUploading;
    public String originMediaTokenMsgJson;
    public String identityKey;
    public int fileType;
    public String localFile;
    public int progress;
    public Integer mid;
    public long tm;
    public int staffId;
    public String staffNickName;
    public String fileName;
    public long fileSize;
    private String clientFileId = UUID.randomUUID().toString().replace("-", "");

    public String getClientFileId() {
        return clientFileId;
    }

    public void setClientFileId(String clientFileId) {
        this.clientFileId = clientFileId;
    }
}
