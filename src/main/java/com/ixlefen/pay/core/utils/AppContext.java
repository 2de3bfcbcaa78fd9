package com.ixlefen.pay.core.utils;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/** What YWPayCore.init was given: the application, app and area ids, keys, source and extra headers. */
public class AppContext {

    public static int APP_ID;
    public static int AREA_ID;
    public static String KEY = "";
    public static String KEY1 = "";
    public static String SOURCE;
    public static Map<String, String> EXTRA_HEADERS;

    private static Context context;

    public static void setAppContext(Application app) {
        context = app;
    }

    public static Context getInstance() {
        return context;
    }
}
