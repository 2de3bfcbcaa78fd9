/*
 * A reply to a review, filled from JSON by parseData and passed between Android components as a
 * Parcelable. Only six fields travel through the parcel. writeToParcel and the Parcel constructor
 * must handle them in the same order: content, replied nickname, user node, replyUid, replyAuthor
 * as a byte, then replyAuthorId. If the two orders differ, values are read into the wrong fields.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 点评的回复Item
 */
public class ReplyItem extends Item implements Parcelable {
    //被回复的点评的点评id
    private String replyUid;
    /**
     * 是否是楼主回复
     */
    private boolean replyAuthor;
    /**
     * 被回复的点评作者uiD
     */
    private String replyAuthorId;

    /**
     * 回复内容
     */
    private String mContent;
    /**
     * 被回复人的昵称
     */
    private String mRepliedNickName;

    /**
     * 评论用户信息
     */
    private UserNode mContentUserNode;

    public String getContent() {
        return mContent;
    }

    public UserNode getContentUserNode() {
        return mContentUserNode;
    }

    public String getRepliedNickName() {
        return mRepliedNickName;
    }

    public String getReplyAuthorId() {
        return replyAuthorId;
    }

    /**
     * 被回复的那条点评的点评id
     */
    public String getReplyUid() {
        return replyUid;
    }

    /**
     * 是否楼主回复
     */
    public boolean isReplyAuthor() {
        return replyAuthor;
    }

    @Override
    public void parseData(JSONObject json) {
        mContent = json.optString("content");
        mRepliedNickName = json.optString("repliednick");
        // A fresh UserNode replaces any earlier one on every parse and is filled from the "user"
        // object.
        mContentUserNode = new UserNode();
        mContentUserNode.parseData(json.optJSONObject("user"));
        replyUid = json.optString("replyUid");
        // Missing keys give false here and "" for the string fields.
        replyAuthor = json.optBoolean("replyAuthor", false);
        replyAuthorId = json.optString("replyAuthorId");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mContent);
        dest.writeString(this.mRepliedNickName);
        dest.writeParcelable(this.mContentUserNode, flags);
        dest.writeString(this.replyUid);
        // The boolean travels as one byte, 1 for true and 0 for false. The reader treats any
        // non-zero byte as true.
        dest.writeByte(this.replyAuthor ? (byte) 1 : (byte) 0);
        dest.writeString(this.replyAuthorId);
    }

    public ReplyItem() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. UserNode's class loader is passed so the
     * nested Parcelable can be rebuilt.
     */
    protected ReplyItem(Parcel in) {
        this.mContent = in.readString();
        this.mRepliedNickName = in.readString();
        this.mContentUserNode = in.readParcelable(UserNode.class.getClassLoader());
        this.replyUid = in.readString();
        this.replyAuthor = in.readByte() != 0;
        this.replyAuthorId = in.readString();
    }

    /**
     * Static creator that Android looks up to rebuild ReplyItem objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ReplyItem> CREATOR = new Parcelable.Creator<ReplyItem>() {
        @Override
        public ReplyItem createFromParcel(Parcel source) {
            return new ReplyItem(source);
        }

        @Override
        public ReplyItem[] newArray(int size) {
            return new ReplyItem[size];
        }
    };
}
