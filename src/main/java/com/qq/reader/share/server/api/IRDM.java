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
}
