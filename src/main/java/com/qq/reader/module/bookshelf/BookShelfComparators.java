/*
 * Comparators for sorting bookshelf nodes. Three of them compare sort index first and a time
 * second, both in descending order, by reading object2's values into the "o1" variables.
 * topAndLastReadComparator puts nodes fixed at the top first, then orders by most recent last-read
 * time.
 */
package com.qq.reader.module.bookshelf;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.model.BookShelfNode;

import java.util.Comparator;

public class BookShelfComparators {
    /**
     * On equal sort indexes, nodes with a positive index are ordered by operate time and the rest
     * by latest operate time, each passed through getRealTime.
     */
    public static final Comparator<BookShelfNode> operateTimeComparator = new Comparator<BookShelfNode>() {
        // Times with far more digits than the current millis are scaled down by 1000
        private long getRealTime(long time) {
            long current = System.currentTimeMillis();
            String timeStr = String.valueOf(time);
            String currentStr = String.valueOf(current);
            // A 13-digit current time allows up to 15 digits; a 16-digit time is divided by 1000
            // and becomes 13 digits, while a 15-digit time is left unchanged.
            if (timeStr.length() > currentStr.length() + 2) {
                Logger.i("COMPARATOR_SORTBY_OPERATETIME", "getRealTime inputTime = " + time);
                time /= 1000;
            }
            return time;
        }

        @Override
        public int compare(BookShelfNode object1, BookShelfNode object2) {
            // Names are swapped on purpose, so higher indexes sort first: object1 index 2 and
            // object2 index 5 give o1Index 5 > o2Index 2, and the method returns 1, so object1
            // comes after object2.
            int o1Index = object2.getSortIndex();
            int o2Index = object1.getSortIndex();
            long o1Time;
            long o2Time;
            if (o1Index == o2Index) {
                // Both nodes share the same index here, so they always read the same kind of time.
                if(o1Index>0) {
                    o1Time = getRealTime(object2.getOperateTime());
                }else{
                    o1Time = getRealTime(object2.getLatestOperateTime());
                }
                if(o2Index>0) {
                    o2Time = getRealTime(object1.getOperateTime());
                }else{
                    o2Time = getRealTime(object1.getLatestOperateTime());
                }
                if (o1Time > o2Time) {
                    return 1;
                } else if (o1Time < o2Time) {
                    return -1;
                } else {
                    return 0;
                }
            } else if(o1Index> o2Index) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public static final Comparator<BookShelfNode> addTimeComparator = new Comparator<BookShelfNode>() {
        @Override
        public int compare(BookShelfNode object1, BookShelfNode object2) {
            // Same swapped reading as above: the higher sort index comes first, then the newest
            // add-to-shelf time.
            int o1Index = object2.getSortIndex();
            int o2Index = object1.getSortIndex();
            if (o1Index == o2Index) {
                long o1Time = object2.getAddBookShelfTime();
                long o2Time = object1.getAddBookShelfTime();
                if (o1Time > o2Time) {
                    return 1;
                } else if (o1Time < o2Time) {
                    return -1;
                } else {
                    return 0;
                }
            } else if(o1Index> o2Index) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    public static final Comparator<BookShelfNode> topAndLastReadComparator = new Comparator<BookShelfNode>() {
        @Override
        public int compare(BookShelfNode object1, BookShelfNode object2) {
            // A null on either side counts as equal, so nulls keep their place relative to the
            // other nodes.
            if(object1 == null || object2 == null) {
                return 0;
            }
            if(object1.isFixedAtTop() && !object2.isFixedAtTop()) {
                return -1;
            }
            else if(!object1.isFixedAtTop() && object2.isFixedAtTop()) {
                return 1;
            }
            else{
                // Among nodes that are both pinned or both unpinned, the larger last-read time
                // comes first; equal times return 0.
                if (object1.getLastReadTime() > object2.getLastReadTime()) {
                    return -1;
                } else
                    if (object1.getLastReadTime()< object2.getLastReadTime()) {
                        return 1;
                    }
            }
            return 0;
        }
    };

    public static final Comparator<BookShelfNode> lastUpdateComparator = new Comparator<BookShelfNode>() {
        @Override
        public int compare(BookShelfNode object1, BookShelfNode object2) {
            // Higher sort index first, then the newest last-update time, using the same swapped
            // reading.
            int o1Index = object2.getSortIndex();
            int o2Index = object1.getSortIndex();
            if (o1Index == o2Index) {
                long o1Time = object2.getLastUpdateTime();
                long o2Time = object1.getLastUpdateTime();
                if (o1Time > o2Time) {
                    return 1;
                } else if (o1Time < o2Time) {
                    return -1;
                } else {
                    return 0;
                }
            } else if(o1Index> o2Index) {
                return 1;
            } else {
                return -1;
            }
        }
    };
}
