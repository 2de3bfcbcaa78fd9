package format.epub.image;

import android.content.Context;

/**
 * Decodes and keeps the book's images for the epub renderer; init at engine start, release when
 * the engine closes.
 */
public final class ZLAndroidImageManager {
    private static ZLAndroidImageManager instance;
    private final Context context;

    private ZLAndroidImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ZLAndroidImageManager(context);
        }
    }

    public static synchronized ZLAndroidImageManager getInstance() {
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }
}
