/*
 * Model for a paragraph comment in a second JSON shape, keyed by ugcId. It holds the text, support
 * counts, a quote, pictures, the posting user as a CommentUser and the replies as CommentReply
 * items. parseData fills everything from one object, copies ugcStatus onto each parsed picture,
 * then appends the replies. The nested classes parse their own sub-objects and offer copyFrom to
 * overwrite an existing instance with another one's values. collect records nothing.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.readengine.model.NoteData;
import com.xx.reader.ugc.PicInfo;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XXParagraphComment extends Item implements IStatistical, Serializable {
    private static final String TAG = "XXParagraphComment";
    public int agreeCount;
    public String cBid;
    public long ccid;
    public int cid;
    public String commentContent;
    public CommentUser commentUser;
    public long createTime;
    public String id;
    public boolean isAgreed;
    public boolean isExpand;
    public boolean isHot;
    public int isReply;
    public NoteData mNote;
    private List<PicInfo> mPics;
    public int paragraphOffset;
    public String quoteMsg;
    private final List<CommentReply> replyList = new LinkedList<>();
    public int replayCount;
    public int ugcStatus;

    @Override
    public void parseData(JSONObject json) {
        // A null object is logged and leaves the item unchanged.
        if (json == null) {
            Logger.e(TAG, "parseData json is null");
            return;
        }
        this.id = json.optString("ugcId");
        this.isHot = json.optBoolean("isHigh", false);
        this.commentContent = json.optString("content");
        this.createTime = json.optLong("createTime");
        this.replayCount = json.optInt("replyCount");
        this.isAgreed = json.optBoolean("isSupport");
        this.agreeCount = json.optInt("supportCount");
        this.mPics = PicInfo.parseArr(json.optJSONArray("images"));
        this.ugcStatus = json.optInt("ugcStatus");
        this.quoteMsg = json.optString("quoteMsg");
        // Each non-null picture gets the comment's ugcStatus, so all of them carry the same status
        // value as the comment.
        int size = this.mPics.size();
        for (int i = 0; i < size; i++) {
            PicInfo picInfo = this.mPics.get(i);
            if (picInfo != null) {
                picInfo.status = this.ugcStatus;
            }
        }
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            // An existing commentUser is reused and overwritten in place rather than replaced.
            if (this.commentUser == null) {
                this.commentUser = new CommentUser();
            }
            this.commentUser.parseUser(userJson);
        }
        JSONArray replyJson = json.optJSONArray("replyList");
        // A missing or empty replyList ends parsing here with an error log; every other field is
        // already set by then.
        if (replyJson == null || replyJson.length() <= 0) {
            Logger.e(TAG, "parseData replyJson is null");
            return;
        }
        int replyJsonSize = replyJson.length();
        for (int i = 0; i < replyJsonSize; i++) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject replyJsonObj = replyJson.optJSONObject(i);
            if (replyJsonObj != null) {
                CommentReply reply = new CommentReply();
                reply.parseReply(replyJsonObj);
                this.replyList.add(reply);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller change this comment's replies.
     */
    public List<CommentReply> getReplyList() {
        return this.replyList;
    }

    /**
     * Returns null rather than an empty list when there are no pictures; there is no fallback to
     * mNote here.
     */
    public List<PicInfo> getPics() {
        List<PicInfo> list = this.mPics;
        if (list != null && list.size() > 0) {
            return this.mPics;
        }
        return null;
    }

    @Override
    public void collect(DataSet ds) {
    }

    public static class CommentUser implements Serializable {
        public String icon;
        public boolean isAuthor;
        public String guid;
        public String name;

        public void parseUser(JSONObject json) {
            if (json == null) {
                Logger.e("User", "parseUser userJson is null");
                return;
            }
            this.icon = json.optString("icon");
            this.guid = json.optString("guid");
            this.name = json.optString("name");
            // A missing "author" key counts as author, because the default is true.
            this.isAuthor = json.optBoolean("author", true);
        }

        /**
         * Copies the four fields one by one into this object; originComment must not be null.
         */
        public void copyFrom(CommentUser originComment) {
            this.icon = originComment.icon;
            this.guid = originComment.guid;
            this.name = originComment.name;
            this.isAuthor = originComment.isAuthor;
        }
    }

    public static class CommentReply implements Serializable {
        public long createTime;
        /**
         * Created eagerly so copyFrom can write into it without a null check; parseReply recreates
         * it only if it was set to null.
         */
        public CommentUser commentUser = new CommentUser();
        public boolean isSupported;
        public List<PicInfo> pics;
        public int replyCount;
        public String originalContent;
        public String prefixContent;
        public int supportCount;
        public String ugcId;

        public void parseReply(JSONObject json) {
            if (json == null) {
                Logger.e("ReplyInfo", "parseReply replyJson is null");
                return;
            }
            // The user comes from "originalUser"; without that key commentUser keeps its previous
            // values.
            JSONObject userJsonObj = json.optJSONObject("originalUser");
            if (userJsonObj != null) {
                if (this.commentUser == null) {
                    this.commentUser = new CommentUser();
                }
                this.commentUser.parseUser(userJsonObj);
            }
            this.ugcId = json.optString("ugcId");
            this.originalContent = json.optString("originalContent");
            this.prefixContent = json.optString("prefixContent");
            this.createTime = json.optLong("createTime");
            this.replyCount = json.optInt("replyCount");
            this.isSupported = json.optBoolean("isSupport");
            this.supportCount = json.optInt("supportCount");
            this.pics = PicInfo.parseArr(json.optJSONArray("images"));
        }

        public void copyFrom(CommentReply originReply) {
            this.commentUser.copyFrom(originReply.commentUser);
            this.ugcId = originReply.ugcId;
            this.originalContent = originReply.originalContent;
            this.prefixContent = originReply.prefixContent;
            this.createTime = originReply.createTime;
            this.replyCount = originReply.replyCount;
            this.isSupported = originReply.isSupported;
            this.supportCount = originReply.supportCount;
            // pics is shared by reference, so both replies point to the same list, while the user
            // is copied field by field into this reply's own CommentUser.
            this.pics = originReply.pics;
        }
    }
}
