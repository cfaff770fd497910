/*
 * Holds one staff member's display data: the primitive staffId, a head image URL, a head image
 * value and a nickname. Everything is set through plain setters with no checks.
 */
package com.landaria.echatsdk.model;

/** A staff member's name and head image, kept by staffId. */
public class StaffInfo {
    /**
     * Boxed so it can be null until storage assigns a key.
     */
    private Long id;
    /**
     * A primitive int, so a staffId never set reads as 0.
     */
    private int staffId;
    private String staffHeadUrl;
    private String staffHeadImg;
    private String staffNickName;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getStaffId() { return staffId; }
    public void setStaffId(int staffId) { this.staffId = staffId; }
    public String getStaffHeadUrl() { return staffHeadUrl; }
    public void setStaffHeadUrl(String staffHeadUrl) { this.staffHeadUrl = staffHeadUrl; }
    public String getStaffHeadImg() { return staffHeadImg; }
    public void setStaffHeadImg(String staffHeadImg) { this.staffHeadImg = staffHeadImg; }
    public String getStaffNickName() { return staffNickName; }
    public void setStaffNickName(String staffNickName) { this.staffNickName = staffNickName; }
}
