/*
 * Orders red dots with an empty extra before dots that have one, and dots within the same group by
 * begin time, earliest first. A null on either side compares as equal.
 */
package com.qq.reader.module.feed.loader;

import android.text.TextUtils;

import com.qq.reader.common.reddot.RedDot;

import java.util.Comparator;

class RedDotComparator implements Comparator<RedDot> {

    @Override
    public int compare(RedDot o1, RedDot o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        if (TextUtils.isEmpty(o1.getExtra()) && TextUtils.isEmpty(o2.getExtra())) {
            return Long.compare(o1.getBeginTime(), o2.getBeginTime());
        } else if (TextUtils.isEmpty(o1.getExtra()) && !TextUtils.isEmpty(o2.getExtra())) {
            return -1;
        } else if (TextUtils.isEmpty(o2.getExtra()) && !TextUtils.isEmpty(o1.getExtra())) {
            return 1;
        }
        return Long.compare(o1.getBeginTime(), o2.getBeginTime());
    }
}
