/*
 * Data model for one paragraph comment, filled from a JSON object by parseData. It holds the
 * comment and reply text, the reply target, the start and end uuid, cid and offset fields, user
 * and fan info, pictures and an optional border. Nested Reply items from "replyList" are appended
 * to an internal list. getPics falls back from the comment's own images to those of an attached
 * NoteData, and collect writes the comment's statistics fields into a DataSet.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.paragraphcomment.CommentBorder;
import com.qq.reader.module.sns.reply.helper.ReplyTextHelper;
import com.qq.reader.readengine.model.NoteData;
import com.xx.reader.ugc.PicInfo;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphComment extends Item implements IStatistical, Serializable {
    public int activityLevel;
    public int agreeCount;
    public long authorId;
    public String bid;
    /**
     * Set from the "border" JSON object only when that key has a non-empty value, together with
     * hasBorder; both can also be set from outside through the setters.
     */
    private CommentBorder border;
    public long creatTime;
    public int endCid;
    public int endOffset;
    public int endUuid;
    public int fansLevel;
    public String id;
    public int isAdmin;
    public int isAgree;
    public int isAuthor;
    public boolean isExpand;
    public boolean isHotNote;
    public boolean isSuperHotNote = false;
    public int isLocked;
    public int isReply;
    public boolean isReplyAuthor;
    private boolean hasBorder = false;
    public String lineContent;
    /**
     * Not filled by parseData; getPics reads it only as a fallback source of pictures.
     */
    public NoteData mNote;
    private List<PicInfo> mPics;
    public String originalContent;
    public int paragraphOffset;
    public int pub;
    public String replyAuthorId;
    public String replyContent;
    public int replyCount;
    public String replyNickName;
    public long replyReplyUin;
    /**
     * Starts empty and is only appended to; parseData never clears it, so parsing twice into the
     * same object duplicates the replies.
     */
    private List<Reply> replyList = new LinkedList<>();
    public long replyUin;
    public int startCid;
    public int startOffset;
    public int startUuid;
    public String topNoteId;
    public long uin;
    public String userIcon;
    public String userName;
    public int vipType;

    /**
     * Every field uses an opt getter, so a missing key leaves a default instead of throwing: 0 for
     * numbers, false for booleans and an empty string for text.
     */
    @Override
    public void parseData(JSONObject json) {
        this.bid = json.optString("bid");
        this.id = json.optString("paraCmtId");
        this.creatTime = json.optLong("createTime");
        this.agreeCount = json.optInt("agree");
        this.replyContent = ReplyTextHelper.formatReplyContent(json.optString("replyContent"));
        this.replyCount = json.optInt("replyCount");
        this.isReply = json.optInt("isReply");
        this.replyNickName = json.optString("replyedNick");
        this.isReplyAuthor = json.optBoolean("replyedAuthor", false);
        this.replyAuthorId = json.optString("replyedAuthorId");
        this.originalContent = json.optString("originalContent");
        this.pub = json.optInt("pub");
        this.startUuid = json.optInt("startUuid");
        this.startCid = json.optInt("startCid");
        this.endUuid = json.optInt("endUuid");
        this.endCid = json.optInt("endCid");
        this.paragraphOffset = json.optInt("paragraphOffset");
        this.startOffset = json.optInt("startOffset");
        this.endOffset = json.optInt("endOffset");
        this.isAgree = json.optInt("isAgree", 0);
        this.uin = json.optLong("uin");
        this.replyUin = json.optLong("replayedUin");
        this.replyReplyUin = json.optLong("replyedReplayedUin");
        this.userIcon = json.optString("icon");
        this.userName = json.optString("nick");
        this.fansLevel = json.optInt("fansLevel");
        this.activityLevel = json.optInt("activeLevel");
        this.isAuthor = json.optInt("isManito");
        this.isAdmin = json.optInt("isManager");
        this.lineContent = json.optString("lineContent");
        this.topNoteId = json.optString("topNoteId");
        this.isLocked = json.optInt("isLocked");
        this.authorId = json.optLong("authorId", 0);
        // Both flags are true only when the integer is exactly 1; any other value, such as 2,
        // counts as false.
        this.isHotNote = json.optInt("isHotNote", 0) == 1;
        this.isSuperHotNote = json.optInt("isBestNote", 0) == 1;
        this.vipType = json.optInt("usermonth");
        this.mPics = PicInfo.parseArr(json.optJSONArray("images"));
        // The key is first read as a string, so an absent or empty "border" leaves border null and
        // hasBorder false.
        if (!TextUtils.isEmpty(json.optString("border"))) {
            this.border = new CommentBorder();
            this.border.parse(json.optJSONObject("border"));
            this.hasBorder = true;
        }
        JSONArray replyJsonArray = json.optJSONArray("replyList");
        if (replyJsonArray != null && replyJsonArray.length() > 0) {
            int replySize = replyJsonArray.length();
            for (int i = 0; i < replySize; i++) {
                Reply reply = new Reply();
                // A reply whose element cannot be read is still added after the stack trace is
                // printed, so the list keeps one Reply per array element, with that one's fields
                // left unset.
                try {
                    reply.parseReply(replyJsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.replyList.add(reply);
            }
        }
    }

    public void setBorder(CommentBorder border2) {
        this.border = border2;
    }

    public CommentBorder getBorder() {
        return this.border;
    }

    public void setHasBorder(boolean hasBorder2) {
        this.hasBorder = hasBorder2;
    }

    public boolean isHasBorder() {
        return this.hasBorder;
    }

    public List<Reply> getReplyList() {
        return this.replyList;
    }

    /**
     * The comment's own images win only when the list is non-empty; otherwise the attached note's
     * pictures are used, and null is returned when there is neither.
     */
    public List<PicInfo> getPics() {
        List<PicInfo> list = this.mPics;
        if (list != null && list.size() > 0) {
            return this.mPics;
        }
        NoteData noteData = this.mNote;
        if (noteData != null) {
            return noteData.getPicInfos();
        }
        return null;
    }

    /**
     * Writes fixed identifying keys plus "did" set to bid. param is a JSON string holding
     * comment_type ("author_comment" when isAuthor is 1, else "user_comment"), chapterid from
     * startCid, and top_comment and ishot as 0 or 1. A JSONException skips only param, because the
     * first three keys are already set.
     */
    @Override
    public void collect(DataSet ds) {
        ds.put("pdid", "other_idea");
        ds.put("dt", "bid");
        ds.put("did", this.bid);
        JSONObject param = new JSONObject();
        try {
            param.put("comment_type", this.isAuthor == 1 ? "author_comment" : "user_comment");
            param.put("chapterid", this.startCid);
            int i = 0;
            param.put("top_comment", this.isSuperHotNote ? 1 : 0);
            if (this.isHotNote) {
                i = 1;
            }
            param.put("ishot", i);
            ds.put("param", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Reply implements Serializable {
        private long authorId;
        private String commentId;
        private int isManito;
        private List<PicInfo> pics;
        private String replayedUserName;
        private int replayedAuthorId;
        private int replayedIsManito;
        private long replayedUin;
        private String replyContent;
        private long uin;
        private String userName;
        private long createTime;
        private String userIcon;

        /**
         * A null object leaves every field at its Java default. Otherwise missing numeric keys
         * become -1 and missing text becomes an empty string, so -1 marks an absent id or time.
         */
        public void parseReply(JSONObject json) {
            if (json != null) {
                this.authorId = json.optLong("authorId", -1);
                this.isManito = json.optInt("isManito", -1);
                this.replayedAuthorId = json.optInt("replayedAuthroId", -1);
                this.replayedIsManito = json.optInt("replayedIsManito", -1);
                this.uin = json.optLong("uin", -1);
                this.replayedUin = json.optLong("replayedUin", -1);
                this.createTime = json.optLong("creatTime", -1);
                this.commentId = json.optString("paraCmtId", "");
                this.replayedUserName = json.optString("replayedUserName", "");
                this.replyContent = json.optString("replyContent", "");
                this.userName = json.optString("userName", "");
                this.userIcon = json.optString("userIcon");
                this.pics = PicInfo.parseArr(json.optJSONArray("images"));
            }
        }
    }
}
