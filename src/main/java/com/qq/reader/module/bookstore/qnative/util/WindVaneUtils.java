/*
 * Maps a gender code to a color resource id: "1" and "2" get their swipe colors, and any other
 * value, null included, gets translucent.
 */
package com.qq.reader.module.bookstore.qnative.util;

import com.xx.reader.R;

public class WindVaneUtils {

    public static int getSwipeColor(String gender){
        if ("1".equals(gender)) {
            return R.color.windnvane_swipe_male_color;
        } else if ("2".equals(gender)) {
            return R.color.windnvane_swipe_female_color;
        }
        return R.color.translucent;
    }

    public static int getDefaultColor(String gender){
        return 0;
    }
}
