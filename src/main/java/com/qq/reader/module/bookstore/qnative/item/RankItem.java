/*
 * Holds one ranking board entry's fields. parseData fills them from the entry's JSON, and getters
 * and setters read and write them. A null JSON leaves every field as it was. Otherwise each absent
 * key resets its field to 0 or the empty string. mStyle has a getter but no setter, so only
 * parseData changes it.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * One ranking board entry of the book stack: its id, title, the action (actionId, actionTag) that
 * opens its list, and how it shows (type, isShow, style, boardType, queryKey).
 */
public class RankItem extends Item {
    protected long mId;
    protected String mTitle = "";
    protected long mActionId;
    protected String mActionTag = "";
    protected String mType = "";
    protected String mIsShow = "";
    protected int mStyle;
    protected int mBoardType;
    protected String mQueryKey = "";

    @Override
    public void parseData(JSONObject json) {
        // A null entry is ignored rather than clearing the fields.
        if (json == null) {
            return;
        }
        // No key has a fallback, so a missing "id" gives 0 and a missing "title" gives "".
        mId = json.optLong("id");
        mTitle = json.optString("title");
        mActionId = json.optLong("actionId");
        mActionTag = json.optString("actionTag");
        mType = json.optString("type");
        // isShow is kept as raw text, not turned into a boolean.
        mIsShow = json.optString("isShow");
        mStyle = json.optInt("style");
        mBoardType = json.optInt("boardType");
        mQueryKey = json.optString("queryKey");
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public long getActionId() {
        return mActionId;
    }

    public void setActionId(long actionId) {
        mActionId = actionId;
    }

    public String getActionTag() {
        return mActionTag;
    }

    public void setActionTag(String actionTag) {
        mActionTag = actionTag;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getIsShow() {
        return mIsShow;
    }

    public void setIsShow(String isShow) {
        mIsShow = isShow;
    }

    /**
     * Only parseData sets this value.
     */
    public int getStyle() {
        return mStyle;
    }

    public int getBoardType() {
        return mBoardType;
    }

    public void setBoardType(int boardType) {
        mBoardType = boardType;
    }

    public String getQueryKey() {
        return mQueryKey;
    }

    public void setQueryKey(String queryKey) {
        mQueryKey = queryKey;
    }
}
