package com.qq.reader.module.booklist.editbooklist.data;

import android.text.TextUtils;

import org.json.JSONObject;

/** A book-list topic shown as a card: title, introduction, picture and the qurl it opens. */
public class TopicItemInfo {
    private String title;
    private String intro;
    private String picUrl;
    private String qurl;

    public void parse(JSONObject json) {
        title = json.optString("title");
        intro = json.optString("intro");
        picUrl = json.optString("pic");
        qurl = json.optString("qurl");
    }

    /** A topic needs a title and somewhere to go. */
    public boolean isValid() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(qurl);
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getQurl() {
        return qurl;
    }
}
