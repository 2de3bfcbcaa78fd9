/*
 * Keeps a fixed set of encoded URL paths for which the interceptor forces strategy "1" with a
 * one-hour memory interval.
 */
package com.qq.reader.common.conn.http.ipv6;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class IPV6ForceConnWhiteList {

    private static Set<String> whiteList = new HashSet<>();

    static {
        initWhiteList();
    }

    private static void initWhiteList() {
        whiteList.add("/myreadinglife");
    }

    public static boolean isInWhiteList(String path) {
        // A null or empty path is never in the set.
        if(TextUtils.isEmpty(path)) {
            return false;
        }
        return whiteList.contains(path);
    }

}
