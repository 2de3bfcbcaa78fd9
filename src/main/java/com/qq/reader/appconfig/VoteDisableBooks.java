/*
 * Holds a fixed set of book ids that is filled once, when the class is loaded. Callers check
 * whether a book id is in the list.
 */
package com.qq.reader.appconfig;

import java.util.ArrayList;
import java.util.List;

public class VoteDisableBooks {
    /**
     * The final modifier fixes only the reference, so the list itself can still be changed.
     * Elements are boxed Long values, so a contains check with an Integer never matches. A check
     * with a long argument matches, because it is boxed to Long.
     */
    public final static List<Long> disabledBookIds = new ArrayList<>();
    static {
        long[] bookIds = { 25015065, 25015061, 25015047, 25015069, 25015059, 25015190, 25015088, 25015090, 25015182,
                25015082, 25015049, 25015051, 25015057, 25015053, 25015092, 25015063, 25015055, 25015100, 25015076,
                25015074, 25015071, 25015164, 25015108, 25015078, 25015142, 25015084, 25015080, 25015086, 25015067,
                25015186, 25015150, 25015096, 25015130, 25015110, 25015112, 25015116, 25015162, 25015118, 25015106,
                25015166, 25015168, 25015170, 25015267, 25015188, 25015184, 25015154, 25015144, 25015195, 25015114,
                25015197, 25015199, 25015160, 25015156, 25015158, 25015094, 25015192, 25015124, 25015120, 25015140,
                25015126, 25015104, 25015132, 25015128, 25015122, 25015136, 25015134, 25015102, 25015146, 25015138,
                25015098, 25015148, 25444616, 25444618, 25444624, 25444626, 25444628, 25444630, 25444632, 25444634,
                25444636, 25444638, 22532193, 24967012, 24966846, 825068, 24929929, 25601216, 24966844, 22532191 };
        // Each primitive id is autoboxed to Long and appended in array order. A list keeps
        // duplicates, so this loop does not merge repeated ids.
        for (long id : bookIds) {
            disabledBookIds.add(id);
        }
    }
}
