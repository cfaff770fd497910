package com.landaria.imagebrowser.model;

import java.util.ArrayList;

/** Stand-in for the chat's image-browser fork (not served): the images to browse. */
public class ImagesModel {
    private ArrayList<ImageBean> imageList = new ArrayList<>();

    public ArrayList<ImageBean> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageBean> imageList) {
        this.imageList = imageList;
    }

    /** One image: its small, big and source URLs and the chat's ids for it. */
    public static class ImageBean {
        private String clienFileId;
        private String identityKey;
        private String smallUrl;
        private String bigUrl;
        private String sourceUrl;
        private String fileName;
        private String currentUrl;
        private boolean originImage;

        public String getClienFileId() { return clienFileId; }
        public void setClienFileId(String clienFileId) { this.clienFileId = clienFileId; }
        public String getIdentityKey() { return identityKey; }
        public void setIdentityKey(String identityKey) { this.identityKey = identityKey; }
        public String getSmallUrl() { return smallUrl; }
        public void setSmallUrl(String smallUrl) { this.smallUrl = smallUrl; }
        public String getBigUrl() { return bigUrl; }
        public void setBigUrl(String bigUrl) { this.bigUrl = bigUrl; }
        public String getSourceUrl() { return sourceUrl; }
        public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public String getCurrentUrl() { return currentUrl; }
        public void setCurrentUrl(String currentUrl) { this.currentUrl = currentUrl; }
        public boolean isOriginImage() { return originImage; }
        public void setOriginImage(boolean originImage) { this.originImage = originImage; }
    }
}
