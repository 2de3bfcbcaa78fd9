/*
 * Static helpers that hand out SharedPreferences and their editors by file name from the
 * application context, and write editors back. Many methods are aliases: getPreferences and
 * getStorage reach getSharedPreferences, with MODE_PRIVATE when no mode is given. Each write
 * helper ends in either apply or commit.
 */
package com.ixlefen.component.kvstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.xx.reader.base.BaseApplication;

/**
 * Key-value files of the app (SharedPreferences by file name). Mode 4 (MULTI_PROCESS) reloads the
 * file for readers in other processes.
 */
public class KVStorage {

    private static Context context() {
        // The application context keeps these preferences independent of any activity.
        return BaseApplication.getInstance();
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        // Android returns the same SharedPreferences object for a name within a process, so
        // repeated calls share one in-memory copy.
        return context().getSharedPreferences(name, mode);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(String name, int mode) {
        return getSharedPreferences(name, mode);
    }

    public static SharedPreferences.Editor getEditor(String name) {
        // Each call makes a new Editor; its changes land only when apply or commit is called on
        // that same editor.
        return getPreferences(name).edit();
    }

    public static SharedPreferences.Editor getEditor(String name, int mode) {
        return getPreferences(name, mode).edit();
    }

    /** Asynchronous write. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void saveEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Synchronous write; true when it reached the disk. */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static boolean commitEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static SharedPreferences getStorage(String name) {
        return getPreferences(name);
    }

    /** Asynchronous write. */
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Writes synchronously when sync is true, else in the background. */
    public static void saveEditor(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            // The result of commit is dropped here; call commit(editor) to learn whether the write
            // succeeded.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** Same as saveEditor(editor, sync). */
    public static void commit(SharedPreferences.Editor editor, boolean sync) {
        saveEditor(editor, sync);
    }
}
