package com.qq.reader.module.sns.fansclub.manager;

import com.xx.reader.ugc.UserFansTag;

/**
 * The fans club's shared lookups.
 */
public class FansClubManager {

    private FansClubManager() {
    }

    /** The name of a fans level (the fans tag's title, e.g. "1-铁杆"); "" for a level that has none. */
    public static String getLevelName(int level) {
        UserFansTag tag = UserFansTag.Companion.fromLevel(level);
        return tag == null ? "" : tag.getTitle();
    }
}
