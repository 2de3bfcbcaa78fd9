/*
 * Maps fan levels 0 to 10 to a display title and a badge drawable, and UgcTagViewGroup looks up an
 * entry by level to pick the fans badge background.
 */
package com.xx.reader.ugc

import com.xx.reader.R

enum class UserFansTag(val level:Int,val title:String,var drawableId:Int) {
    LEVEL0(level = 0, title = "1-萌新",drawableId = R.drawable.ic_ugc_usertag_level0),
    LEVEL1(level = 1, title = "2-萌新",drawableId = R.drawable.ic_ugc_usertag_level1),
    LEVEL2(level = 2, title = "3-萌新",drawableId = R.drawable.ic_ugc_usertag_level2),
    LEVEL3(level = 3, title = "1-铁杆",drawableId = R.drawable.ic_ugc_usertag_level3),
    LEVEL4(level = 4, title = "2-铁杆",drawableId = R.drawable.ic_ugc_usertag_level4),
    LEVEL5(level = 5, title = "3-铁杆",drawableId = R.drawable.ic_ugc_usertag_level5),
    LEVEL6(level = 6, title = "4-铁杆",drawableId = R.drawable.ic_ugc_usertag_level6),
    LEVEL7(level = 7, title = "1-资深",drawableId = R.drawable.ic_ugc_usertag_level7),
    LEVEL8(level = 8, title = "2-资深",drawableId = R.drawable.ic_ugc_usertag_level8),
    LEVEL9(level = 9, title = "3-资深",drawableId = R.drawable.ic_ugc_usertag_level9),
    LEVEL10(level = 10, title = "殿堂",drawableId = R.drawable.ic_ugc_usertag_level10);
    companion object {
        /**
         * Scans all entries in declaration order for a matching level field, so 7 gives LEVEL7,
         * and null or any level outside 0 to 10 gives null.
         */
        fun fromLevel(level: Int?): UserFansTag? {
            return values().find {
                it.level == level
            }
        }
    }
}
