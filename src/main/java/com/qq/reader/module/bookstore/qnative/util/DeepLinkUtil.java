/*
 * Keeps a private static map from one source key to a display name, filled once when the class
 * loads.
 */
package com.qq.reader.module.bookstore.qnative.util;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkUtil {


    public static class DeepLinkSource {

    }

    private static Map<String,String> sourceNames = new HashMap<>();

    private static String sourceKey = "feed_vivo";

    static {
        sourceNames.put(sourceKey, "vivo");
    }
}
