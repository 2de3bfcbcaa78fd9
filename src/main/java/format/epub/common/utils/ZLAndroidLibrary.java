/*
 * Keeps one process-wide holder for the application context of the epub engine. init must run
 * before getContext, which returns null until then.
 */
package format.epub.common.utils;

import android.content.Context;

/**
 * Holds the application context for the epub engine's Android parts.
 */
public final class ZLAndroidLibrary {
    private static final ZLAndroidLibrary INSTANCE = new ZLAndroidLibrary();
    private Context context;

    private ZLAndroidLibrary() {
    }

    public static ZLAndroidLibrary getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so a shorter-lived context
        // handed to init is not retained.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
