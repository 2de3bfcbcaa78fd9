/*
 * Carries a paragraph-comment reply response as a status code, a message and a list of
 * ReplyCommentBean entries, readable only through getters; with no setters, the fields stay 0 or
 * null unless set from outside the class.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment.reply;

import com.xx.reader.common.IgnoreProguard;
import com.xx.reader.main.usercenter.comment.entity.ReplyCommentBean;

import java.util.List;

public class XXParagraphCommentReplyResponse extends IgnoreProguard {
    private int code;
    private String msg;
    private List<ReplyCommentBean> data;

    public int getCode() {
        return code;
    }

    public List<ReplyCommentBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
