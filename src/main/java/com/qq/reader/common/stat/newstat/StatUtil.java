package com.qq.reader.common.stat.newstat;

import java.net.URLDecoder;
import java.util.Map;

/**
 * Formatting of statistics fields.
 */
public class StatUtil {

    /** "k1=v1&k2=v2" of the map, in its order; null values are left out. */
    public static String buildParamString(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public static String mapToString(Map<String, ?> params) {
        return buildParamString(params);
    }

    /** A page path as it came in a url (maybe url-encoded), decoded; null stays null. */
    public static String formatPagePath(String path) {
        if (path == null || path.indexOf('%') < 0) {
            return path;
        }
        try {
            return URLDecoder.decode(path, "utf-8");
        } catch (Exception e) {
            return path;
        }
    }
}
