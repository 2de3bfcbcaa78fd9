package com.qq.reader.module.paragraphcomment;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The decorative border a paragraph comment is drawn with: the "border" object of the comment's
 * JSON (one of the borders paraComment/bOrderList lists), kept as the server sent it.
 */
public class CommentBorder implements Serializable {
    private String data;

    /** A null object leaves the border empty. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        this.data = json.toString();
    }
}
