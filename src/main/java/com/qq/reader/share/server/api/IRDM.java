package com.qq.reader.share.server.api;

import android.content.Context;

import java.util.Map;

/**
 * Reporting sink handed to ShareServerRuntime. getRdm() yields null until init supplies one.
 */
public interface IRDM {

    void reportWithEvent(String status, Map<String, String> map, Context context);

    void reportSimple(Map<String, String> map, Context context);

    void reportDirect(Map<String, String> runtime, Context context);

    /** An event report; the same as reportWithEvent. */
    default void reportEvent(String event, Map<String, String> map, Context context) {
        reportWithEvent(event, map, context);
    }

    /** A stat of an event; the same as reportWithEvent. */
    default void stat(String event, Map<String, String> map, Context context) {
        reportWithEvent(event, map, context);
    }

    /** Sends the collected values at once; the same as reportDirect. */
    default void commitEvents(Map<String, String> map, Context context) {
        reportDirect(map, context);
    }
}
