/*
 * Gson-mapped summary of one book on the comment square: id, cover icon, title, type, fan and
 * comment counts, activity score and rank, and a qurl link. Numeric fields stay zero when their
 * keys are absent.
 */
package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

public class CommentSquareBookInfo {

    @SerializedName("bid")
    private long bid;

    @SerializedName("icon")
    private String icon;

    @SerializedName("title")
    private String title;

    @SerializedName("fansCount")
    private long fansCount;

    @SerializedName("bookType")
    private int bookType;

    @SerializedName("commentCount")
    private long commentCount;

    @SerializedName("active")
    private float active;

    @SerializedName("activeRank")
    private long activeRank;

    @SerializedName("qurl")
    private String qurl;

    /**
     * active is parsed as a float, but the cast returns it truncated toward zero; 12.9 becomes 12.
     */
    public long getActive() {
        return (long) active;
    }

    public long getBid() {
        return bid;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getBookType() {
        return bookType;
    }

    public long getFansCount() {
        return fansCount;
    }

    public String getQurl() {
        return qurl;
    }

    public long getActiveRank() {
        return activeRank;
    }
}
