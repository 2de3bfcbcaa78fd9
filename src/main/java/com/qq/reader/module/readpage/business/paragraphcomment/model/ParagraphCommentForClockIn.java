/*
 * Clock-in variant of the paragraph comment. It reuses the parent's parsing, then overwrites
 * fields from the clock-in JSON shape and adds a rank index, a numeric bid and a uuid. It also
 * tags its statistics with its own pdid.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import com.qq.reader.module.sns.reply.helper.ReplyTextHelper;
import com.qq.reader.statistics.data.DataSet;

import java.io.Serializable;

import org.json.JSONObject;

public class ParagraphCommentForClockIn extends ParagraphComment implements Serializable {
    /**
     * This long bid hides the parent's String bid; parent code, including collect, still reads the
     * String value set by super.parseData.
     */
    public long bid;
    public int rankIndex;
    public long uuid;

    @Override
    public void parseData(JSONObject json) {
        // Parent parsing must come first so the clock-in keys below overwrite its values; pub is
        // always forced to 1.
        super.parseData(json);
        this.uin = json.optLong("uid");
        this.pub = 1;
        this.rankIndex = json.optInt("index");
        this.replyContent = ReplyTextHelper.formatReplyContent(json.optString("content"));
        this.bid = json.optLong("bid");
        this.uuid = json.optLong("uuid");
        JSONObject userJsonObj = json.optJSONObject("user");
        if (userJsonObj != null) {
            this.userIcon = userJsonObj.optString("icon");
            this.userName = userJsonObj.optString("nickname");
            this.fansLevel = userJsonObj.optInt("fanslevel");
            this.isAuthor = userJsonObj.optInt("isauthor");
            this.authorId = userJsonObj.optLong("centerAuthorId", 0);
            this.vipType = userJsonObj.optInt("vipStatus");
        }
    }

    @Override
    public void collect(DataSet ds) {
        // super.collect runs first so this pdid is written after the parent's.
        super.collect(ds);
        ds.put("pdid", "clock_idea");
    }
}
