/*
 * Describes one group of images by name, cover image path and count; the count has a setter but no
 * getter, so it cannot be read back through this class.
 */
package com.solrinor.bean;

/**
 * 相册墙的一组(一天)图片: 组名, 张数, 封面图路径
 */
public class ImageBean {
    private String topImagePath;
    private String folderName;
    private int imageCount;

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
