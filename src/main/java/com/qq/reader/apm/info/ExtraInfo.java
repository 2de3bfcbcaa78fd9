/*
 * Lazily creates one shared map of extra string key/value pairs. getExtras recreates an empty map
 * whenever the public field is null.
 */
package com.qq.reader.apm.info;

import java.util.HashMap;
import java.util.Map;

public class ExtraInfo {
    public static Map<String, String> extras;
    public static Map<String, String> getExtras() {
        if(extras==null){
            extras = new HashMap<>();
        }
        return extras;
    }
}
