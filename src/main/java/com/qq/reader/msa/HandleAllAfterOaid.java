/*
 * A lazily created singleton that uploads server logs through ServerLogUpLoader; on API 29 and
 * above, runAfterOaid holds this back until an OAID is stored. init must run before execute,
 * because the uploader is built from the stored context.
 */
package com.qq.reader.msa;

import android.content.Context;
import android.os.Build;

import com.qq.reader.common.stat.commstat.ServerLogUpLoader;

public class HandleAllAfterOaid extends DoSomeThingAfterOaid {

    private static HandleAllAfterOaid instance;
    private Context appContext;
    private boolean reportEnabled;

    private HandleAllAfterOaid() {

    }

    public static synchronized HandleAllAfterOaid getInstance() {
        if (null == instance) {
            instance = new HandleAllAfterOaid();
        }
        return instance;
    }

    @Override
    public boolean needsOaid() {
        return Build.VERSION.SDK_INT > 28;
    }

    public void init(Context context, boolean enabled) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the singleton.
        appContext = context.getApplicationContext();
        reportEnabled = enabled;
    }

    @Override
    public void execute() {
        ServerLogUpLoader serverLogUpLoader = new ServerLogUpLoader(appContext);
        serverLogUpLoader.upload(reportEnabled);
    }
}
