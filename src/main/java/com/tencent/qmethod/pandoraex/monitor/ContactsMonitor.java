/*
 * Wraps ContentResolver.query so each query is logged with its uri before it runs.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/** Content queries of personal data, recorded. */
public class ContactsMonitor {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        // The uri is part of the logged name, so queries to different providers can be told apart;
        // the cursor is returned as is, and the caller closes it.
        ApiCallRecorder.record("contacts", "query#" + uri);
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
