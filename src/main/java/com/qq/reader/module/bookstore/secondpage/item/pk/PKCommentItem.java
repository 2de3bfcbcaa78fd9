package com.qq.reader.module.bookstore.secondpage.item.pk;

import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;

import org.json.JSONObject;

/**
 * @description PK评论
 */
public class PKCommentItem extends CommentAndReplyItem {
    public String content;
    public int pkCount; //pk值
    /** The text of a reply sent from this device, kept while content holds its signal. */
    public String replyText;

    public void setContent(String value) {
        content = value;
    }

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // A missing or non-numeric pk value reads as 0.
        pkCount = json.optInt("pk");
    }
}
