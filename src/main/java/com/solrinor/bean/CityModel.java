/*
 * Describes one country or region with Chinese and English names, its international code and its
 * sort letter group, all as strings stored exactly as given.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 国家/地区及其国际区号，nameSort 为所在字母分组
 */
public class CityModel implements Serializable {
    /**
     * Fixing the version at 1L stops deserialization failing just because fields are added or
     * removed later, which can happen with a computed default that follows the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String countryNameCn;
    private String countryNameEn;
    private String internationalCode;
    private String nameSort;

    public String getCountryNameCn() {
        return countryNameCn;
    }

    public void setCountryNameCn(String countryNameCn) {
        this.countryNameCn = countryNameCn;
    }

    public String getCountryNameEn() {
        return countryNameEn;
    }

    public void setCountryNameEn(String countryNameEn) {
        this.countryNameEn = countryNameEn;
    }

    public String getInternationalCode() {
        return internationalCode;
    }

    public void setInternationalCode(String internationalCode) {
        this.internationalCode = internationalCode;
    }

    public String getNameSort() {
        return nameSort;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }
}
