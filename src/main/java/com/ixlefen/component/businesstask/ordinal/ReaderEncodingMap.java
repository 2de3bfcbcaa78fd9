package com.ixlefen.component.businesstask.ordinal;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Header map whose values are URL-encoded when they hold characters HTTP headers cannot carry
 * (non-ASCII or control characters).
 */
public class ReaderEncodingMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        return super.put(key, encode(value));
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        for (Map.Entry<? extends String, ? extends String> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    static String encode(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < 0x20 && c != '\t') || c >= 0x7f) {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    return value;
                }
            }
        }
        return value;
    }
}
