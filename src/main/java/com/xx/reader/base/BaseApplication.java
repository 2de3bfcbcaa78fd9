/*
 * Keeps the running Application in a static field set at the start of onCreate; getInstance
 * returns null before that.
 */
package com.xx.reader.base;

import android.app.Application;

public abstract class BaseApplication extends Application {

    private static BaseApplication instance ;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        this.instance = this;
        super.onCreate();
    }

}
