package com.qq.reader.module.sns.officialclub.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The official book clubs (clubs run by the app, shown by NativeBookstoreOfficialClubActivity):
 * the ids of those opened in this process, and the "origin" their stats carry.
 */
public class OfficialClubUtil {
    private static final Set<Long> officialClubIds = Collections.synchronizedSet(new HashSet<Long>());

    private OfficialClubUtil() {
    }

    /** Called by the official club screen for the club it shows. */
    public static void markOfficialClub(long bookId) {
        if (bookId != 0) {
            officialClubIds.add(bookId);
        }
    }

    public static boolean isOfficialClub(long bookId) {
        return officialClubIds.contains(bookId);
    }

    /** The "origin" value of the club's stats: the club's id. */
    public static String getOrigin(long bookId) {
        return String.valueOf(bookId);
    }
}
