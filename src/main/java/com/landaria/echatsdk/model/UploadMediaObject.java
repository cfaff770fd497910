package com.landaria.echatsdk.model;

/** A work-order attachment waiting for its token and upload; sendStatus 0 queued. */
public class UploadMediaObject extends Model {
    public String path;
    public int fileType;
    public int sendStatus;
    public String tokenString;

    public UploadMediaObject(String path, int fileType) {
        this.path = path;
        this.fileType = fileType;
    }
}
