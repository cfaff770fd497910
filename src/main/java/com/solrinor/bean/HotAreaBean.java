/*
 * Pairs a region code with a Rect through final fields set in the constructor; getArea returns the
 * stored Rect itself, so changing that Rect changes this area.
 */
package com.solrinor.bean;

import android.graphics.Rect;

/**
 * HotClickView 图片上的一个可点击区域: code 为 "home"/"out"/"off", area 为图片像素坐标
 */
public class HotAreaBean {
    private final String code;
    private final Rect area;

    public HotAreaBean(String code, Rect area) {
        this.code = code;
        this.area = area;
    }

    public String getCode() {
        return code;
    }

    public Rect getArea() {
        return area;
    }
}
