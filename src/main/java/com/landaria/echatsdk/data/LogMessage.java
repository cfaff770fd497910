/*
 * Plain entity mapped to a table by its DAO: one row per saved crash file, holding its log path,
 * description, time and the two flags.
 */
package com.landaria.echatsdk.data;

/** A crash file and the log beside it, and whether they were uploaded (greenDAO entity). */
public class LogMessage {
    /**
     * Null until the row is inserted, when greenDAO fills it in as the key.
     */
    private Long id;
    private String path;
    private String logPath;
    private String description;
    private Long time;
    /**
     * The Boolean and Long fields are boxed, so any of them may be null, and unboxing a null one
     * throws.
     */
    private Boolean isUpload;
    private Boolean hasEChat;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getLogPath() { return logPath; }
    public void setLogPath(String logPath) { this.logPath = logPath; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Long getTime() { return time; }
    public void setTime(Long time) { this.time = time; }
    public Boolean getIsUpload() { return isUpload; }
    public void setIsUpload(Boolean isUpload) { this.isUpload = isUpload; }
    public Boolean getHasEChat() { return hasEChat; }
    public void setHasEChat(Boolean hasEChat) { this.hasEChat = hasEChat; }
}
