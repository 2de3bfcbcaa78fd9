package com.ixlefen.ywlogin;

import android.content.Context;

/** The application context the sign-in SDK was set up with. */
public class YWLoginApplication {

    private static Context context;

    public static void bindApplicationContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getInstance() {
        return context;
    }
}
