/*
 * Gson-mapped list of entrance items, each with an icon, a book id read as an int, a title and a
 * qurl. The list stays null when the JSON has no list key.
 */
package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentSquareEntranceInfo {

    public static class EntranceItem {
        @SerializedName("icon")
        private String icon;

        @SerializedName("bid")
        private int bid;

        @SerializedName("title")
        private String title;

        @SerializedName("qurl")
        private String qurl;

        public String getIcon() {
            return icon;
        }

        public int getBid() {
            return bid;
        }

        public String getTitle() {
            return title;
        }

        public String getQurl() {
            return qurl;
        }
    }

    @SerializedName("list")
    private List<EntranceItem> list;

    public List<EntranceItem> getList() {
        return list;
    }
}
