package com.ixlefen.baseutil;

import android.graphics.Paint;

/**
 * {@link Paint} 测量帮助类
 * Paint测量方面的一些常用方法
 */
public class YWTextMeasureUtil {
    /**
     * 获取 {@code text} 在 所限制 {@code maxWidth} 之内的长度
     */
    public static int measureFittingLength(Paint paint, float maxWidth, String text) {
        // The comparison is strict, so text exactly maxWidth wide does not fit. The loop measures
        // one shorter prefix per step and returns 0 when not even the first character fits.
        if (paint.measureText(text) < maxWidth) {
            return text.length();
        }
        int len = text.length();
        while (len > 0) {
            len--;
            String substr = text.subSequence(0, len).toString();
            float subWidth = paint.measureText(substr);
            if (subWidth < maxWidth) {
                return len;
            }
        }
        return 0;
    }

    /**
     * 测量宽度
     *
     * @param paint 画笔
     * @param text  需要测量的文字
     * @return 宽度
     */
    public static float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

}
