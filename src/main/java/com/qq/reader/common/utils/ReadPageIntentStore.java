package com.qq.reader.common.utils;

import android.content.Context;
import android.content.Intent;

import com.ixlefen.component.kvstorage.KVStorage;

/**
 * The intent of the book being read, kept while the reading screen is paused (preferences
 * "READPAGEINTENT", as the intent's URI with its extras) so that the book can be reopened after
 * the process was killed; cleared when the screen closes normally.
 */
public class ReadPageIntentStore {
    private static final String PREFS = "READPAGEINTENT";
    private static final String KEY_INTENT = "intent";

    public static void save(Intent intent, Context context) {
        if (intent == null) {
            return;
        }
        String uri;
        try {
            uri = intent.toUri(Intent.URI_INTENT_SCHEME);
        } catch (RuntimeException e) {
            // an extra that cannot be written into a URI: keep nothing rather than a broken intent
            return;
        }
        KVStorage.apply(KVStorage.getEditor(PREFS).putString(KEY_INTENT, uri));
    }

    public static void clear(Context context) {
        KVStorage.apply(KVStorage.getEditor(PREFS).remove(KEY_INTENT));
    }
}
