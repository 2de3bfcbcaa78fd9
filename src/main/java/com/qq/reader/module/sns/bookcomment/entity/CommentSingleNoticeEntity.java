package com.qq.reader.module.sns.bookcomment.entity;

import com.google.gson.annotations.SerializedName;

/** One notice of the notice card: the user's icon, the text before and after the highlight, and where a click goes. */
public class CommentSingleNoticeEntity {

    @SerializedName("icon")
    private String userIcon;

    @SerializedName("prefix")
    private String prefixContent;

    @SerializedName("suffix")
    private String suffixContent;

    @SerializedName("qurl")
    private String qurl;

    public String getUserIcon() {
        return userIcon;
    }

    public String getPrefixContent() {
        return prefixContent;
    }

    public String getSuffixContent() {
        return suffixContent;
    }

    public String getQurl() {
        return qurl;
    }
}
