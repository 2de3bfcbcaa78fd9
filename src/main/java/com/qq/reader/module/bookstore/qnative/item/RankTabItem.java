/*
 * One tab of a rank board, filled from JSON by parseJson, with its action id, rank flag and
 * category id set through setters. equals and hashCode cover the same seven fields: action id,
 * rank flag, show flag, tab id, tab name, name and type. cateId is not among them, so tabs that
 * differ only in category id count as equal. RankBoardItem compares its tab lists with this
 * equals.
 */
package com.qq.reader.module.bookstore.qnative.item;

import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Rank tab item for rank board
 */
public class RankTabItem extends BookStackTabInfo {

    /**
     * Defaults to true, but parseJson overwrites it, and optBoolean gives false when "isShow" is
     * absent.
     */
    public boolean isShow = true;

    public String getCateId() {
        return cateId;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RankTabItem)) return false;
        RankTabItem that = (RankTabItem) o;
        return isShow() == that.isShow() &&
                mType == that.mType &&
                mActionId == that.mActionId &&
                Objects.equals(mRankFlag, that.mRankFlag) &&
                Objects.equals(tabId, that.tabId) &&
                Objects.equals(tabName, that.tabName) &&
                Objects.equals(mName, that.mName);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * A missing key gives "" for each optString and 0 for "type". cateId, the action id and the
     * rank flag are not touched here and keep their earlier values. jsonObject must not be null.
     */
    public void parseJson(JSONObject jsonObject) {
        tabId = jsonObject.optString("id");
        mName = jsonObject.optString("name");
        tabName = jsonObject.optString("nameCN");
        isShow = jsonObject.optBoolean("isShow");
        mType = jsonObject.optInt("type");
    }

    public void setActionId(long mActionId) {
        this.mActionId = mActionId;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tabs get equal hashes.
        return Objects.hash(mActionId, mRankFlag, isShow(), tabId, tabName, mName, mType);
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setRankFlag(String mRankFlag) {
        this.mRankFlag = mRankFlag;
    }

    private long mActionId;
    // 排行榜标识
    private String mRankFlag;

    @Override
    public String toString() {
        return "RankTabItem{" +
                "mActionId='" + mActionId + '\'' +
                ", mRankFlag='" + mRankFlag + '\'' +
                ", isShow=" + isShow +
                ", mTabId='" + tabId + '\'' +
                ", mTabName='" + tabName + '\'' +
                ", mName='" + mName + '\'' +
                ", mType=" + mType +
                '}';
    }

    private String tabId;
    private String tabName;
    private String cateId;

    private String mName;
    private int mType;

}
