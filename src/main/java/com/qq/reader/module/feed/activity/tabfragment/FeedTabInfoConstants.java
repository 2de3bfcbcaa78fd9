/*
 * Holds the fixed string ids of the built-in tabs and each id's icon drawable, both filled once in
 * a static block. LocalId.isLocalId lets FeedTabInfo.isLocalTab tell built-in tabs from others.
 */
package com.qq.reader.module.feed.activity.tabfragment;

import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地Tab的常用常量
 *
 */
public class FeedTabInfoConstants
{
    public static class Location
    {
    }

    /**
     * 从100001开始增长
     */
    public static class LocalId {
        public static final List<String> localIds = new ArrayList<>();
        /**
         * Keyed by the same eight ids as localIds; get on any other id returns null.
         */
        public static final Map<String, Integer> localIconResIds = new HashMap<>();
        static {
            localIds.add("100001");
            localIds.add("100002");
            localIds.add("100003");
            localIds.add("100004");
            localIds.add("100005");
            localIds.add("100006");
            localIds.add("100007");
            localIds.add("100008");

            localIconResIds.put("100001", R.drawable.tab_recommend);
            localIconResIds.put("100002", R.drawable.tab_boy);
            localIconResIds.put("100003", R.drawable.tab_girl);
            localIconResIds.put("100004", R.drawable.tab_publish); // 出版
            localIconResIds.put("100005", R.drawable.tab_monthly);
            localIconResIds.put("100006", R.drawable.tab_comic);
            localIconResIds.put("100007", R.drawable.tab_audio);
            localIconResIds.put("100008", R.drawable.tab_rookie); // 新人
        }

        /**
         * Matches by string equality over the list, so a numeric id must first be turned into
         * text; a null id gives false.
         */
        public static boolean isLocalId(String id) {
            return localIds.contains(id);
        }
    }
}
