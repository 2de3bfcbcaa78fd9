/*
 * Value object for one analytics event: a name, a success flag, and a string map built from
 * category, code, the current user id and caller params. ReportParam.report turns it into an
 * RDM.stat call.
 */
package com.qq.reader.common.report;

import java.util.HashMap;
import java.util.Map;

public class ReportData {
    private String eventName = "";
    private String category = "";
    private String code = "";
    private final boolean success;
    private Map<String, String> params = new HashMap<>();

    public ReportData(String eventName, String category, String code, Map<String, String> params, boolean success) {
        this.eventName = eventName;
        this.category = category;
        this.code = code;
        this.success = success;

        // userId goes in first, so a caller entry named userId replaces it; null or empty params
        // add nothing.
        Map<String, String> map = new HashMap<>();
        map.put("userId", ReportParam.getInstance().getUserId());
        if (params != null && !params.isEmpty()) {
            map.putAll(params);
        }
        this.params = map;
    }

    public ReportData(String eventName, String category, String code, String way, String channel, Map<String, String> params, boolean success) {
        this.eventName = eventName;
        this.category = category;
        this.code = code;
        this.success = success;

        Map<String, String> map = new HashMap<>();
        map.put("userId", ReportParam.getInstance().getUserId());
        // way and channel go in before the caller params, which can override them as well.
        map.put("way", way);
        map.put("channel", channel);
        if (params != null && !params.isEmpty()) {
            map.putAll(params);
        }
        this.params = map;
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Builds a fresh map on each call. category and code are set first, so params with those keys
     * win: params {code=9} with code 1 yields code=9.
     */
    public Map<String, String> toParams() {
        Map<String, String> map = new HashMap<>();
        map.put("category", category);
        map.put("code", code);
        if (params != null && !params.isEmpty()) {
            map.putAll(params);
        }
        return map;
    }
}
