package com.landaria.echatsdk.utils;

import android.app.Application;

/** Holds the application for the static utils. */
public class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
