/*
 * Holds the notice block Gson reads for the vertical notice card: a header title and icon plus the
 * list of single notices, with each field left null when its key is absent.
 */
package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentCircleNoticeEntity {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("list")
    private List<CommentSingleNoticeEntity> list;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public List<CommentSingleNoticeEntity> getList() {
        return list;
    }
}
