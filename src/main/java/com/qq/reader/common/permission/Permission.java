/*
 * Holds the read and write external-storage permission pair; STORAGE_PERMISSIONS refers to the
 * same array as STORAGE.
 */
package com.qq.reader.common.permission;

import android.Manifest;

/**
 * Permission groups the screens ask for.
 */
public class Permission {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = STORAGE;
}
