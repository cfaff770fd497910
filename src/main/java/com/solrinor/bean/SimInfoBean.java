/*
 * Holds one SIM card's traffic figures and the package offers a server reply carries, as a
 * Serializable bean of private fields with getters and setters. The three offer lists share the
 * nested CombosBean type, so year, season and month offers differ only in which list holds them.
 */
package com.solrinor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 设备的流量卡: 已用和总流量 (MB), 可买的年/季/月套餐, 新套餐的生效日期
 */
public class SimInfoBean implements Serializable {
    /**
     * Boxed, unlike total, so it stays null until setUsed is called and getUsed can return null;
     * unboxing that into a double throws NullPointerException.
     */
    private Double used;
    /**
     * Primitive, so it reads 0.0 when never set.
     */
    private double total;
    private String newComboEffectiveDate;
    /**
     * Each of the three offer lists is null until its setter runs, so callers check before
     * iterating.
     */
    private List<CombosBean> yearCombos;
    private List<CombosBean> seasonCombos;
    private List<CombosBean> monthCombos;

    public static class CombosBean implements Serializable {
        private int comboId;
        private String comboName;
        /**
         * Plain double; no currency or rounding is applied here.
         */
        private double originalPrice;

        public int getComboId() {
            return comboId;
        }

        public void setComboId(int comboId) {
            this.comboId = comboId;
        }

        public String getComboName() {
            return comboName;
        }

        public void setComboName(String comboName) {
            this.comboName = comboName;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(double originalPrice) {
            this.originalPrice = originalPrice;
        }
    }

    public Double getUsed() {
        return used;
    }

    public void setUsed(Double used) {
        this.used = used;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getNewComboEffectiveDate() {
        return newComboEffectiveDate;
    }

    public void setNewComboEffectiveDate(String newComboEffectiveDate) {
        this.newComboEffectiveDate = newComboEffectiveDate;
    }

    public List<CombosBean> getYearCombos() {
        return yearCombos;
    }

    public void setYearCombos(List<CombosBean> yearCombos) {
        this.yearCombos = yearCombos;
    }

    public List<CombosBean> getSeasonCombos() {
        return seasonCombos;
    }

    public void setSeasonCombos(List<CombosBean> seasonCombos) {
        this.seasonCombos = seasonCombos;
    }

    public List<CombosBean> getMonthCombos() {
        return monthCombos;
    }

    public void setMonthCombos(List<CombosBean> monthCombos) {
        this.monthCombos = monthCombos;
    }
}
