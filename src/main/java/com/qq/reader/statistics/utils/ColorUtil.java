/*
 * Blends colours linearly over three stops, working on each ARGB channel separately.
 */
package com.qq.reader.statistics.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Colour at ratio (0..1) along start -> middle -> end: 0 gives start, 0.5 middle, 1 end.
     */
    public static int blend(int start, int middle, int end, float ratio) {
        // Clamping makes 1.5 give end and -1 give start; a ratio of 0.75 becomes t 0.5 between
        // middle and end.
        float r = Math.max(0f, Math.min(1f, ratio));
        if (r <= 0.5f) {
            return mix(start, middle, r * 2);
        }
        return mix(middle, end, (r - 0.5f) * 2);
    }

    private static int mix(int from, int to, float t) {
        // Each channel is from + (to - from) * t, rounded; for example red 0 to 255 at t 0.5 gives
        // 128.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
