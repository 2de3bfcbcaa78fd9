/*
 * Static factory that hands out either the no-op store or a DatabaseSourceInfoStorage built from
 * the given Context.
 */
package com.qq.reader.androidvideocache.sourcestorage;

import android.content.Context;

public class SourceInfoStorageFactory {

    public static SourceInfoStorage createNoSourceInfoStorage() {
        return new NoSourceInfoStorage();
    }

    public static SourceInfoStorage createDatabaseSourceInfoStorage(Context context) {
        return new DatabaseSourceInfoStorage(context);
    }

}
