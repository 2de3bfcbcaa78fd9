package com.qq.reader.common;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application and its context for code that has no context at hand. The application
 * sets it once, first thing in onCreate, through {@link #init(Application)}.
 */
public class Init {

    public static Application application;
    public static Application app;
    public static Context applicationContext;
    public static Context context;
    public static Context appContext;
    public static Context a;
    public static Context b;

    public static void init(Application application) {
        Init.application = application;
        Init.app = application;
        Context ctx = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        applicationContext = ctx;
        context = ctx;
        appContext = ctx;
        a = ctx;
        b = ctx;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static Context a() {
        return applicationContext;
    }
}
