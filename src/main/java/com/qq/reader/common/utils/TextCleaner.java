package com.qq.reader.common.utils;

/**
 * Cleans user text for one-line display: HTML tags and entities of line breaks go, runs of white
 * space become one space.
 */
public class TextCleaner {

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        String s = text.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]+>", "").replace("&nbsp;", " ");
        return s.replaceAll("[\\t\\n\\x0B\\f\\r ]+", " ").trim();
    }
}
