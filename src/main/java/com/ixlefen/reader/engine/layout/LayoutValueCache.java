/*
 * Measures single-character widths, reusing one cached width for every character above U+00FF
 * except curly quotes and the ellipsis, so wide glyphs cost one paint call in total.
 */
package com.ixlefen.reader.engine.layout;

import android.text.TextPaint;

public class LayoutValueCache {
    private float cachedCjkWidth;

    public LayoutValueCache() {
    }

    public float measureCharWidth(char c, TextPaint textPaint) {
        float charWidth;
        // Wide characters (except curly quotes and ellipsis) share one cached width
        if (c > '\u00ff' && c != '\u201c' && c != '\u201d' && c != '\u2018' && c != '\u2019' && c != '\u2026') {
            // Both the initial 0 and the -1 set by invalidateCache trigger a new measurement; call
            // invalidateCache whenever the paint's size or typeface changes, or the old width is
            // reused.
            if (this.cachedCjkWidth <= 0) {
                this.cachedCjkWidth = textPaint.measureText("中");
            }

            charWidth = this.cachedCjkWidth;
        } else {
            charWidth = textPaint.measureText(new char[]{c}, 0, 1);
        }

        return charWidth;
    }

    public void invalidateCache() {
        this.cachedCjkWidth = -1.0F;
    }
}
