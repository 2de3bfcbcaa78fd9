/*
 * Holds the parsed category page response: a status code and message around a Data body. Data
 * carries hot tags, class groups of tags and a default line count. Fields have no setters or
 * constructors in these classes, so they are filled from outside and read only through the
 * getters. Category is a separate holder with a book count that Data does not reference.
 */
package com.xx.reader.category;

import java.util.List;

/**
 * 分类页接口返回：热门标签、按大类分组的标签、默认展示行数
 */
public class XXBookCategoryResponse {
    /**
     * Starts at -1, so a body that lacks a code still reads as -1, not 0.
     */
    private int code = -1;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<HotTag> hotTagList;
        private List<Tag> tagList;
        /**
         * Stays 0 when the response leaves it out.
         */
        private int showLines;

        public List<HotTag> getHotTagList() {
            return hotTagList;
        }

        public List<Tag> getTagList() {
            return tagList;
        }

        public int getShowLines() {
            return showLines;
        }
    }

    /**
     * 一个大类及其下的标签
     */
    public static class Tag {
        /**
         * One named class group; each inner TagInner entry is a tag under that class.
         */
        private String className;
        private List<TagInner> tagList;

        public String getClassName() {
            return className;
        }

        public List<TagInner> getTagList() {
            return tagList;
        }
    }

    /**
     * A tag inside a class group; unlike HotTag it has a type and no icon.
     */
    public static class TagInner {
        private long tagId;
        private String tagName;
        private int type;
        private String qurl;

        public long getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public int getType() {
            return type;
        }

        public String getQurl() {
            return qurl;
        }
    }

    /**
     * A tag in the hot list, shown with an icon URL.
     */
    public static class HotTag {
        private long tagId;
        private String tagName;
        private String iconUrl;
        private String qurl;

        public long getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getQurl() {
            return qurl;
        }
    }

    /**
     * Carries an action id and a book count, and is not reached from Data.
     */
    public static class Category {
        private long actionId;
        private String categoryName;
        private long bookCount;
        private String qurl;

        public long getActionId() {
            return actionId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public long getBookCount() {
            return bookCount;
        }

        public String getQurl() {
            return qurl;
        }
    }
}
