/*
 * Logs pay events. onMta merges the step, state, error code, message and description into a copy
 * of the caller's parameters and writes the result to the Android log under one tag.
 */
package com.ixlefen.pay.core.mta;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay events: the step ("sdk_place_order", ...), its state (1 started, 2 success, 3 failure), the
 * error, the step's parameters and a description.
 */
public class MtaUtil {

    private static Context context;

    /**
     * Keeps the application context rather than the one passed in, and a null argument clears it.
     */
    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void onMta(String event, String status, Map<String, String> params, String desc) {
        // The short form logs code 0 with an empty message.
        onMta(event, status, 0, "", params, desc);
    }

    public static void onMta(String event, String status, int code, String msg, Map<String, String> params, String desc) {
        // Working on a copy leaves the caller's map unchanged. The fixed keys overwrite any
        // entries of the same name in params.
        Map<String, String> all = params == null ? new HashMap<>() : new HashMap<>(params);
        all.put("event", event);
        all.put("status", status);
        all.put("code", String.valueOf(code));
        all.put("msg", msg);
        all.put("desc", desc);
        Log.i("YWPayMta", all.toString());
    }
}
