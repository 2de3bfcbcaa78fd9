/*
 * Converts dp to pixels, rounding by adding 0.5: 3dp at density 1.5 gives 5.
 */
package com.qq.reader.statistics.utils;

import android.content.Context;

public class UIUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
