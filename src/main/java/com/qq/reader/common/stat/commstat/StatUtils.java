package com.qq.reader.common.stat.commstat;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Puts stat params on a jump url (qurl) as query params, so that the opened page reports them.
 */
public class StatUtils {

    /** The url with each of the params added as "key=value" (values url-encoded). */
    public static String addParamsToUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            appendParam(builder, entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    /** The url with the stat params added as its "stat_params" param. */
    public static String appendStatParams(String url, JSONObject statParams) {
        if (TextUtils.isEmpty(url) || statParams == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        appendParam(builder, "stat_params", statParams.toString());
        return builder.toString();
    }

    private static void appendParam(StringBuilder builder, String key, String value) {
        builder.append(builder.indexOf("?") >= 0 ? '&' : '?');
        builder.append(key).append('=');
        try {
            builder.append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            builder.append(value);
        }
    }
}
