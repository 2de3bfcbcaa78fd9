/*
 * Reads and writes string values in named key-value files through an implementation that callers
 * can replace. The default opens the app's private SharedPreferences for the given file on every
 * call, so AdApplication must already hold the application. Callers can swap in their own
 * implementation through setStorageImp.
 */
package com.ixlefen.cooperate.adsdk.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.cooperate.adsdk.util.AdApplication;

public class AdKVStorage {

    private static StorageImp storageImp = new StorageImp() {

        @Override
        public String getString(String file, String key, String def) {
            SharedPreferences sharedPreferences = AdApplication.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, def);
        }

        @Override
        public void putString(String file, String key, String value) {
            SharedPreferences sharedPreferences = AdApplication.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread and returns only after the write
            // has finished.
            editor.commit();
        }
    };

    public static String getString(String file, String key, String def) {
        // If a null implementation has been installed, reads return def and writes are dropped.
        if (null != storageImp) {
            return storageImp.getString(file, key, def);
        }
        return def;
    }

    public static void putString(String file, String key, String value) {
        if (null != storageImp) {
            storageImp.putString(file, key, value);
        }
    }

    public static void setStorageImp(StorageImp imp) {
        storageImp = imp;
    }


    public interface StorageImp {
        String getString(String file, String key, String def);

        void putString(String file, String key, String value);
    }

}
