package com.ixlefen.reader.zebra.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xx.reader.base.BaseApplication;

import java.io.File;

/**
 * The zebra loader's disk cache (files under the app's cache dir "zebra", one per request, named by
 * Zebra.getCacheKey): a page drops an entry so that its next load cannot show stale rows.
 */
public class CacheController {

    private static final CacheController INSTANCE = new CacheController();

    public static CacheController getInstance() {
        return INSTANCE;
    }

    /** Deletes the entry of the key; false when there was none. */
    public boolean remove(String key) {
        Context context = BaseApplication.getInstance();
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        File f = new File(new File(context.getCacheDir(), "zebra"), key);
        return f.exists() && f.delete();
    }
}
