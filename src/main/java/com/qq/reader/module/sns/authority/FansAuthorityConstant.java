/*
 * Maps integer fan-moderation action IDs to a pair of display labels, one for performing the
 * action and one for undoing it. The static block fills the shared map once at class load, and
 * getAuthorityTexts reads a label pair back by ID.
 */
package com.qq.reader.module.sns.authority;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限操作的常量.
 */

public class FansAuthorityConstant {


    /**
     * Keyed by the values in IDs; every ID declared there gets exactly one entry below.
     */
    public static Map<Integer, Authority> authorities = new HashMap<Integer, Authority>();

    static {
        authorities.put(IDs.TOP, new Authority("置顶", "取消置顶"));
        authorities.put(IDs.FINE, new Authority("设为精华书评", "取消精华书评"));
        authorities.put(IDs.LOCK, new Authority("锁贴", "解锁"));
        // Here both slots hold the same text, so the do and undo labels display identically.
        authorities.put(IDs.BLOG_DELETE, new Authority("删除", "删除"));
        authorities.put(IDs.REPLY_DELETE, new Authority("删除", "删除"));
        authorities.put(IDs.NOSPEAK, new Authority("禁言", "解禁"));
        authorities.put(IDs.REPLY_WONDERFULL, new Authority("回复", "回复"));
        authorities.put(IDs.REPLY_GOD, new Authority("设为神回复", "取消神回复"));
        authorities.put(IDs.HOTPOST, new Authority("热门置顶", "取消热门置顶"));
        authorities.put(IDs.REDUCEHOT, new Authority("降低热度", "降低热度"));
        authorities.put(IDs.BLOG_EDIT_PAIL, new Authority("编辑", "编辑"));
        authorities.put(IDs.BOOK_TO_SEARCH, new Authority("搜索楼层", "搜索楼层"));
        authorities.put(IDs.REPORT, new Authority("举报", "举报"));
        authorities.put(IDs.SHARE, new Authority("分享", "分享"));

    }

    /**
     * Codes are not contiguous: 1 through 9, then 59 through 63.
     */
    public static final class IDs {
        public static final int TOP = 2;
        public static final int FINE = 1;
        public static final int LOCK = 8;
        public static final int BLOG_DELETE = 3;
        public static final int REPLY_DELETE = 5;
        public static final int NOSPEAK = 4;
        public static final int REDUCEHOT = 7;

        public static final int REPLY_WONDERFULL = 62;
        public static final int REPLY_GOD = 63;
        public static final int HOTPOST = 6;
        public static final int BLOG_EDIT_PAIL = 61; //编辑话题帖子
        public static final int BOOK_TO_SEARCH = 9; //搜索楼层
        public static final int REPORT = 60; //举报
        public static final int SHARE = 59; //分享
    }

    public static class Authority {

        /**
         * Index 0 holds the do label and index 1 the undo label.
         */
        public String[] labels = new String[2];

        public Authority(String doText, String undoText) {
            labels[0] = doText;
            labels[1] = undoText;
        }

    }

    /**
     * Returns the stored array itself, so a caller's writes change the shared entry; an ID with no
     * entry makes get return null and the field access throw NullPointerException.
     */
    public static String[] getAuthorityTexts(int authority) {
        return authorities.get(authority).labels;
    }
}
