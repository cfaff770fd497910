/*
 * Checks whether a string can be read as a date in a given pattern, rejecting null strings before
 * any parsing.
 */
package com.solrinor.widgets.WheelView;

import java.text.SimpleDateFormat;

/**
 * 处理日期格式
 */
public class JudgeDate {

    /**
     * 判断字符串是否是日期
     */
    public static boolean isDate(String strDate, String pattern) {
        if (isNull(strDate)) return false;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Non-lenient parsing makes out-of-range fields such as month 13 throw instead of rolling
        // over into the next year.
        sdf.setLenient(false);
        try {
            sdf.format(sdf.parse(strDate));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否为null
     */
    public static boolean isNull(String str) {
        return str == null ? true : false;
    }

}
