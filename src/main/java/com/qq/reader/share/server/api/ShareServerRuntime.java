/*
 * Process-wide static store for the share module's app name, context, app key and reporting
 * object. A caller fills a Builder with chained setters and passes it to init, which copies the
 * four values into static fields for the getters to return. Until init runs, every getter returns
 * null.
 */
package com.qq.reader.share.server.api;

import android.content.Context;

public class ShareServerRuntime {
    private static IRDM rdm;
    private static String appName;
    private static Context context;
    private static String appKey;

    public static Context getContext() {
        return context;
    }


    public static String getAppKey() {
        return appKey;
    }


    public static String getAppName() {
        return appName;
    }


    public static IRDM getRdm() {
        return rdm;
    }

    /**
     * Copies all four fields, including any left null in the Builder, so a second call replaces
     * every earlier value instead of merging.
     */
    public static void init(Builder builder) {
        appName = builder.appName;
        context = builder.context;
        appKey = builder.appKey;
        rdm = builder.rdm;
    }

    public static class Builder {
        public String appName;

        public Context context;
        public String appKey;
        public IRDM rdm;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setRdm(IRDM rdm) {
            this.rdm = rdm;
            return this;
        }

        public Builder setAppName(String name) {
            this.appName = name;
            return this;
        }
    }
}
