/*
 * Static scale factors turn a Paint's font height (descent minus ascent) into line, title and
 * paragraph spacing and heights. The scales are mutable global state shared by all callers; the
 * title and paragraph variants measure at a requested size by briefly changing the given Paint.
 */
package com.ixlefen.reader.engine.layout;

import android.graphics.Paint;

public class LayoutSetting {
    public static float lineSpacingScale = 1.4F;
    public static float titleSpacingScale = 2.1F;
    public static float lineHeightScale = 1.2F;
    public static float titleLineHeightScale = 3.25F;
    public static float paragraphLineHeightScale = 1.2F;
    public static int layoutMode = 1;

    public LayoutSetting() {
    }

    public static float getLineSpacing(Paint paint) {
        return getTextHeight(paint) * lineSpacingScale;
    }

    public static float getTitleSpacing(Paint paint) {
        return getTextHeight(paint) * titleSpacingScale;
    }

    public static float getLineHeight(Paint paint) {
        return getTextHeight(paint) * lineHeightScale;
    }

    public static float getTitleHeight(Paint paint, float desiredTextSize) {
        return measureTextHeight(paint, desiredTextSize) * titleLineHeightScale;
    }

    public static float getParagraphHeight(Paint paint, float desiredTextSize) {
        return measureTextHeight(paint, desiredTextSize) * paragraphLineHeightScale;
    }

    /**
     * Sets the requested size, measures, then restores the original size, so the caller's Paint
     * ends unchanged; during the call any other user of the same Paint sees the temporary size.
     */
    public static float measureTextHeight(Paint paint, float desiredTextSize) {
        float originalTextSize = paint.getTextSize();
        paint.setTextSize(desiredTextSize);
        float desiredHeight = getTextHeight(paint);
        paint.setTextSize(originalTextSize);
        return desiredHeight;
    }

    /**
     * Example: descent 5 and ascent -15 give 20, so getLineSpacing returns 20 * 1.4 = 28 with the
     * default scale.
     */
    public static float getTextHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }
}
