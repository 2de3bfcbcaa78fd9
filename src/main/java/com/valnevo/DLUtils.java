package com.valnevo;

import android.util.Log;

/**
 * Log helper of the dynamic plugin loader.
 */
public class DLUtils {
    private static final String TAG = "DLPlugin";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
