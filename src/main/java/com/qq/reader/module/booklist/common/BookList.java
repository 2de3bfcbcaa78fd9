/*
 * Holds one book list as Gson binds it from JSON, with its books, author details, counters and
 * viewer flags kept in fields with plain getters and setters. As a Parcelable it can be passed in
 * a Parcel, but writeToParcel and the Parcel constructor carry only part of the fields. Both must
 * use the same fixed order. As an IComponentData, collect fills a statistics DataSet with the list
 * id.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

import java.util.ArrayList;
import java.util.List;

public class BookList implements Parcelable, IComponentData {
    /**
     * The books in the list, or null when the JSON has no such key. A null list survives
     * parcelling as null, because writeTypedList writes a length of -1 and createTypedArrayList
     * turns that back into null.
     */
    @SerializedName("bookList")
    private ArrayList<BookListBook> mBookListModelList;
    @SerializedName("bsStatus")
    private int mBsStatus;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("des")
    private String mDes;

    private int mBookNum;
    @SerializedName("maxBookNum")
    private int mMaxBookNum;
    /**
     * The JSON key starts with a capital letter, unlike the other keys. Gson matches keys by case,
     * so this spelling must match the server's key exactly.
     */
    @SerializedName("BookListId")
    private long mBookListId;
    @SerializedName("bookListState")
    // 书单状态
    private int mBookListState;
    @SerializedName("maxEditLimit")
    private int mMaxEditLimit;
    @SerializedName("lastEditTime")
    // 上次编辑时间
    private long mLastEditTime;
    private String bookListAuthorAvator;
    private long bookListAuthorId;
    private long userId;
    private String bookListAuthorName;
    private int bookListAuthorLevel;
    private int commentCount;
    private int chickens;
    private String collectCount;
    /**
     * Bound from "bookListCount" and kept apart from mBookNum. It is not parcelled.
     */
    @SerializedName("bookListCount")
    private int mBookListCount;

    /**
     * Returns the stored int flag, not a boolean. It is set through setFocused.
     */
    public int isFocused() {
        return isFocused;
    }

    private int haveHonor;
    private int isOwner;
    private int isFocused;
    private int isManito;
    private long manitoId;
    private int collect;
    @SerializedName("bsType")
    private int mBookListType;

    /**
     * 书单推荐荐语
     */
    private String mRecommendReason;

    @SerializedName("createTime")
    private String mCreateTime;

    @SerializedName("editedNum")
    private int mEditedNum;

    private List<Honour> mHonors;

    public String getBookListAuthorAvator() {
        return bookListAuthorAvator;
    }

    public long getBookListAuthorId() {
        return bookListAuthorId;
    }

    public int getBookListAuthorLevel() {
        return bookListAuthorLevel;
    }

    public String getBookListAuthorName() {
        return bookListAuthorName;
    }

    public int getChickens() {
        return chickens;
    }

    public String getCollectCount() {
        return collectCount;
    }


    public int getCommentCount() {
        return commentCount;
    }


    public int getHaveHonor() {
        return haveHonor;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object
     * too.
     */
    public List<Honour> getHonors() {
        return mHonors;
    }


    public long getManitoId() {
        return manitoId;
    }


    public long getUserId() {
        return userId;
    }

    public String getRecommendReason() {
        return mRecommendReason;
    }

    public BookList() {
    }


    /**
     * Parcelable needs this public static CREATOR. createFromParcel hands off to the protected
     * Parcel constructor.
     */
    public static final Creator<BookList> CREATOR = new Creator<BookList>() {
        @Override
        public BookList createFromParcel(Parcel source) {
            return new BookList(source);
        }

        @Override
        public BookList[] newArray(int size) {
            return new BookList[size];
        }
    };

    public void setBookListAuthorAvator(String bookListAuthorAvator) {
        this.bookListAuthorAvator = bookListAuthorAvator;
    }

    public void setBookListAuthorId(long bookListAuthorId) {
        this.bookListAuthorId = bookListAuthorId;
    }

    public void setBookListAuthorLevel(int bookListAuthorLevel) {
        this.bookListAuthorLevel = bookListAuthorLevel;
    }

    public void setBookListAuthorName(String bookListAuthorName) {
        this.bookListAuthorName = bookListAuthorName;
    }

    public void setChickens(int chickens) {
        this.chickens = chickens;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setHaveHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    public void setHonors(List<Honour> honors) {
        this.mHonors = honors;
    }

    public void setFocused(int focused) {
        isFocused = focused;
    }

    public void setManitoId(long manitoId) {
        this.manitoId = manitoId;
    }

    public void setRecommendReason(String recommendReason) {
        this.mRecommendReason = recommendReason;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public int getEditedNum() {
        return mEditedNum;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setEditedNum(int mEditedNum) {
        this.mEditedNum = mEditedNum;
    }

    public int getBsStatus() {
        return mBsStatus;
    }

    public void setBsStatus(int mBsStatus) {
        this.mBsStatus = mBsStatus;
    }

    public int getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(int isOwner) {
        this.isOwner = isOwner;
    }

    public ArrayList<BookListBook> getBookListModelList() {
        return mBookListModelList;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDes() {
        return mDes;
    }

    public int getBookNum() {
        return mBookNum;
    }

    public int getMaxBookNum() {
        return mMaxBookNum;
    }

    public long getBookListId() {
        return mBookListId;
    }

    public int getBookListState() {
        return mBookListState;
    }

    public int getMaxEditLimit() {
        return mMaxEditLimit;
    }

    public long getLastEditTime() {
        return mLastEditTime;
    }

    public int getBookListType() {
        return mBookListType;
    }

    public void setBookListModelList(ArrayList<BookListBook> BookListBookList) {
        this.mBookListModelList = BookListBookList;
    }


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDes(String des) {
        mDes = des;
    }

    public void setBookNum(int bookNum) {
        mBookNum = bookNum;
    }

    public void setMaxBookNum(int maxBookNum) {
        mMaxBookNum = maxBookNum;
    }

    public void setBookListId(long bookListId) {
        mBookListId = bookListId;
    }

    public void setBookListState(int bookListState) {
        mBookListState = bookListState;
    }

    public void setMaxEditLimit(int maxEditLimit) {
        mMaxEditLimit = maxEditLimit;
    }

    public void setLastEditTime(long lastEditTime) {
        mLastEditTime = lastEditTime;
    }

    public int getIsManito() {
        return isManito;
    }

    public void setIsManito(int isManito) {
        this.isManito = isManito;
    }


    public void setBookListType(int bookListType) {
        mBookListType = bookListType;
    }

    /**
     * Writes eleven values in a fixed order: the typed book list, title, description, max book
     * count, id, state, edit limit, last edit time, type, create time and edited count. A new
     * field must go here and at the same position in the Parcel constructor, or every later read
     * shifts. Fields not written, such as the author, counters, honours and flags, arrive as zero
     * or null in the copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBookListModelList);
        dest.writeString(mTitle);
        dest.writeString(mDes);
        dest.writeInt(mMaxBookNum);
        dest.writeLong(mBookListId);
        dest.writeInt(mBookListState);
        dest.writeInt(mMaxEditLimit);
        dest.writeLong(mLastEditTime);
        dest.writeInt(mBookListType);
        dest.writeString(mCreateTime);
        dest.writeInt(mEditedNum);
    }


    /**
     * Mirrors writeToParcel step by step. Reading the id with readInt instead of readLong, or
     * swapping two reads, would misalign every value after it.
     */
    protected BookList(Parcel in) {
        // Builds each element with BookListBook.CREATOR, so each book brings back only the fields
        // that BookListBook.writeToParcel wrote.
        mBookListModelList = in.createTypedArrayList(BookListBook.CREATOR);
        mTitle = in.readString();
        mDes = in.readString();
        mMaxBookNum = in.readInt();
        mBookListId = in.readLong();
        mBookListState = in.readInt();
        mMaxEditLimit = in.readInt();
        mLastEditTime = in.readLong();
        mBookListType = in.readInt();
        mCreateTime = in.readString();
        mEditedNum = in.readInt();
    }

    /**
     * Marks the data as a book-list id and stores the id as decimal text. For example, list id
     * 123456 gives did "123456".
     */
    @Override
    public void collect(DataSet data) {
        data.put("dt", "booklist_id");
        data.put("did", String.valueOf(getBookListId()));
    }

    public int getBookListCount() {
        return mBookListCount;
    }

    public void setBookListCount(int bookListCount) {
        mBookListCount = bookListCount;
    }
}
