/*
 * Holds the settings of one second-page column (server URL, name, tab info, title, preference,
 * pagination, cover tag type and tab type) and lets them travel in a Parcel. The setters return
 * the same instance, so values can be chained after the name constructor. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and CREATOR uses that constructor
 * to rebuild instances.
 */
package com.qq.reader.module.bookstore.secondpage;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

/**
 * 实现Parcelable，以便该对象可以被Parcel保存和恢复
 */
public class BaseColumnData implements Parcelable{
    /**
     * Has no default, so it stays null unless serverUrl is called.
     */
    private String mServerUrl;
    private String mColumnName;
    /**
     * Because these default to empty strings, the getters return "" rather than null for columns
     * that never set them.
     */
    private String mTabInfo = "";
    private String mTitle = "";
    private String mPreference = "";
    private int mPagination = 0;
    private int mBookCoverTagType = FeedCardCoverTagUtil.TAG_TYPE_DEFAULT;
    /**
     * Defaults to a single tab. The value can be set to null, which the parcel code encodes
     * separately.
     */
    private SecondPageColumnCreator.SecondPageTabType mTabType = SecondPageColumnCreator.SecondPageTabType.SINGLE;

    /**
     * Chainable like the other setters: each one changes this instance and returns it rather than
     * a new copy.
     */
    public BaseColumnData bookCoverTagType(int coverTagType) {
        mBookCoverTagType = coverTagType;
        return this;
    }

    public int getBookCoverTagType() {
        return mBookCoverTagType;
    }

    public BaseColumnData(String columnName) {
        this.mColumnName = columnName;
    }

    public String getColumnName() {
        return mColumnName;
    }

    public int getPagination() {
        return mPagination;
    }

    public String getPreference() {
        return mPreference;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getTabInfo() {
        return mTabInfo;
    }

    public SecondPageColumnCreator.SecondPageTabType getTabType() {
        return mTabType;
    }

    public String getTitle() {
        return mTitle;
    }

    public BaseColumnData pagination(int pagination) {
        mPagination = pagination;
        return this;
    }

    public BaseColumnData preference(String preference) {
        mPreference = preference;
        return this;
    }

    public BaseColumnData serverUrl(String serverUrl) {
        mServerUrl = serverUrl;
        return this;
    }

    public BaseColumnData tabInfo(String tabInfo) {
        mTabInfo = tabInfo;
        return this;
    }

    public BaseColumnData tabType(SecondPageColumnCreator.SecondPageTabType type) {
        mTabType = type;
        return this;
    }

    public BaseColumnData title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mServerUrl);
        dest.writeString(this.mColumnName);
        dest.writeString(this.mTabInfo);
        dest.writeString(this.mTitle);
        dest.writeString(this.mPreference);
        dest.writeInt(this.mPagination);
        dest.writeInt(this.mBookCoverTagType);
        // The enum is stored as its ordinal, with -1 for null. For example, SINGLE is written as
        // 1, so reordering the SecondPageTabType constants changes what a parcel decodes to.
        dest.writeInt(this.mTabType == null ? -1 : this.mTabType.ordinal());
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any new field must be added at the same
     * position in both.
     */
    protected BaseColumnData(Parcel in) {
        this.mServerUrl = in.readString();
        this.mColumnName = in.readString();
        this.mTabInfo = in.readString();
        this.mTitle = in.readString();
        this.mPreference = in.readString();
        this.mPagination = in.readInt();
        this.mBookCoverTagType = in.readInt();
        int tmpMTabType = in.readInt();
        // Maps the ordinal back through values(), and -1 restores a null tab type.
        this.mTabType = tmpMTabType == -1 ? null : SecondPageColumnCreator.SecondPageTabType.values()[tmpMTabType];
    }

    public static final Creator<BaseColumnData> CREATOR = new Creator<BaseColumnData>() {
        @Override
        public BaseColumnData createFromParcel(Parcel source) {
            return new BaseColumnData(source);
        }

        @Override
        public BaseColumnData[] newArray(int size) {
            return new BaseColumnData[size];
        }
    };
}
