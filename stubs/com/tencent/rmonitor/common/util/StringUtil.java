// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {
    public static final StringUtil INSTANCE = new StringUtil();

    /** URL-encodes (UTF-8) a query value. */
    public static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
