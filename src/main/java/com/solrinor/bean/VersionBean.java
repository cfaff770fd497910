/*
 * Carries an update check result as an int status and a resource URL string; the status is a
 * primitive and reads 0 when never set, while the URL reads null.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionBean implements Serializable {
    private int updateStatus;
    private String resourceUrl;

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }
}
