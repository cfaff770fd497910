package com.landaria.echatsdk.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ThrowableUtils {
    public static List<Throwable> getThrowableList(Throwable throwable) {
        List<Throwable> list = new ArrayList<>();
        while (throwable != null && !list.contains(throwable)) {
            list.add(throwable);
            throwable = throwable.getCause();
        }
        return list;
    }

    public static List<Throwable> getFullStackTraceList(Throwable throwable) {
        return getThrowableList(throwable);
    }

    public static String getFullStackTrace(List<Throwable> throwables) {
        return throwables.isEmpty() ? "" : Log.getStackTraceString(throwables.get(0));
    }

    public static String getSingleStackTrace(List<Throwable> throwables) {
        return throwables.isEmpty() ? "" : throwables.get(throwables.size() - 1).toString();
    }
}
