package format.epub.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Colours of the epub renderer, cached per theme; reset() drops them when the reader theme changes.
 */
public class ColorProfile {
    private static final Map<String, Integer> COLORS = new HashMap<>();

    public static synchronized Integer get(String key) {
        return COLORS.get(key);
    }

    public static synchronized void put(String key, int color) {
        COLORS.put(key, color);
    }

    public static synchronized void reset() {
        COLORS.clear();
    }
}
