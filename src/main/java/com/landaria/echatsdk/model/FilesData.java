/*
 * Plain record linking a chat file's clientFileId and identityKey to its remote urlPath and the
 * local filePath it was saved to. It has getters and setters only, with no checks.
 */
package com.landaria.echatsdk.model;

/** Where a downloaded file of the chat is kept (greenDAO entity). */
public class FilesData {
    /**
     * Boxed so it can be null; a null id is how greenDAO lets an insert pick the key.
     */
    private Long id;
    private String clientFileId;
    private String identityKey;
    private String urlPath;
    private String filePath;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getClientFileId() { return clientFileId; }
    public void setClientFileId(String clientFileId) { this.clientFileId = clientFileId; }
    public String getIdentityKey() { return identityKey; }
    public void setIdentityKey(String identityKey) { this.identityKey = identityKey; }
    public String getUrlPath() { return urlPath; }
    public void setUrlPath(String urlPath) { this.urlPath = urlPath; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
