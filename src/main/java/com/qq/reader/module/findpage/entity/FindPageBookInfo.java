/*
 * Book summary filled by Gson from the annotated keys, with getters for display and a collect hook
 * for statistics.
 */
package com.qq.reader.module.findpage.entity;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class FindPageBookInfo implements IComponentData {

    @SerializedName("bid")
    private long bookId;// 书籍id
    @SerializedName("title")
    private String title;// 标题
    @SerializedName("commentCount")
    private long commentCount;// 评论个数
    @SerializedName("bookType")
    private int bookType;// 书籍类型
    @SerializedName("fansCount")
    private long fansCount;// 粉丝数
    @SerializedName("activeRank")
    private long activeRank;// 活跃排行
    @SerializedName("signStatus")
    private int signStatus;// 签约状态

    public long getBookId() {
        return this.bookId;
    }

    public long getCommentCount() {
        return this.commentCount;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Tags the data as a book id: "dt" is "bid" and "did" is the id as a string, so an unset id is
     * reported as "0".
     */
    @Override
    public void collect(DataSet dataSet) {
        dataSet.put("dt", "bid");
        dataSet.put("did", this.bookId + "");
    }

    public int getBookType() {
        return bookType;
    }

    public long getFansCount() {
        return fansCount;
    }

    public long getActiveRank() {
        return activeRank;
    }

    public int getSignStatus() {
        return signStatus;
    }

    /**
     * The only setter here, so sign status is the one field callers can change after parsing.
     */
    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
}
