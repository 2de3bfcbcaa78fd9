/*
 * Signs request parameters: buildQueryString sorts entries by key into key=value& pairs,
 * generateSign appends key= plus the given key, and md5 hashes that to upper-case hex. The
 * trailing ampersand separates the last pair from the appended key.
 */
package com.qq.reader.common.ostar;

import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
    public static String buildQueryString(Map<String, String> params) {
        // Natural key order makes the output independent of the input map's order; a null key
        // throws here.
        TreeMap<String, String> tree = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> map : tree.entrySet()) {
            String key = map.getKey();
            String value = map.getValue();
            // Pairs with an empty key or value are dropped, e.g. {b=2, a=1, c=} gives a=1&b=2&.
            if (TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.append(key).append("=").append(value).append("&");
        }
        return builder.toString();
    }

    public static String generateSign(String key, Map<String, String> params) {
        try {
            String queryString = buildQueryString(params);
            String paramsWithKey = queryString + "key=" + key;
            Logger.i("SignUtils", "params = " + queryString);
            String md5 = md5(paramsWithKey);
            Logger.i("SignUtils", "md5 = " + md5);
            return md5;
        } catch (Exception e) {
            Logger.i("SignUtils", "generate sign failed," +
                    " params=" + params + " exception = " + e.getMessage());
            return null;
        }
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string))
            return "";
        // If MD5 is unavailable the hash stays empty, so an empty string is returned.
        byte[] hash = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            hash = md.digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        for (byte b : hash) {
            int i = b & 0xFF;
            String temp = Integer.toHexString(i);
            // Pads so each byte takes two hex characters, e.g. 0x0A becomes 0a.
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            builder.append(temp);
        }
        return builder.toString().toUpperCase();
    }
}
