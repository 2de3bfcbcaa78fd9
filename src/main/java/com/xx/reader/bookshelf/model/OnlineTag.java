/*
 * Carries one shelf book's reading and download state: id, cover and links, current chapter and
 * read position, chapter count, payment and ad flags, and resource type. The constructor stamps a
 * time, and many setters return this so setup can be chained. File locations come from
 * OnlineTagHandle, which turns the book id and a chapter into a folder, the table-of-contents file
 * and per-chapter content file names. Tags move between Android components as a Parcel, so
 * writeToParcel and the Parcel constructor must keep the same field order. Equality and hashing
 * use only the id, and natural order puts the most recent time first.
 */
package com.xx.reader.bookshelf.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.qq.reader.common.utils.UniteCover;
import com.xx.reader.bookshelf.db.OnlineTagHandle;

import java.io.File;

public class OnlineTag implements Parcelable, Cloneable,
		Comparable<OnlineTag> {

	/**
	 * Values kept in mAdvState through setAdvState; a new tag starts closed (0).
	 */
	public static final int ADV_STATE_IS_OPENED = 1;
	public static final int ADV_STATE_IS_CLOESD = 0;
	/**
	 * Values for the deprecated manual-close flag; they reuse 0 and 1, so compare them only
	 * against this pair, not the open/closed pair above.
	 */
	public static final int ADV_STATE_NOT_MANUAL_CLOSE = 0;
	public static final int ADV_STATE_IS_MANUAL_CLOES = 1;

	/**
	 * Codes kept in mResourceType; setResourceType turns 0 and TTS (5) into TEXT (1), so a tag set
	 * up through that setter never holds 0 or 5.
	 */
	public static final int  RESOURCE_TYPE_TEXT = 1;
    public static final int  RESOURCE_TYPE_TING = 2;
    public static final int  RESOURCE_TYPE_COMIC = 3;
    public static final int  RESOURCE_TYPE_EPUB = 4;
    public static final int  RESOURCE_TYPE_TTS = 5;

    public static final String  P_SCENE_DOWNLOAD  =  "1" ;
    public static final String  P_SCENE_ONLINE  =  "0" ;

    public static final String  P_NEW_AUTH  =  "tafauth=1" ;
    public static final String  P_CHAPTER_PRE  =  "usepreview=1" ;
    public static final String  P_BOOKDIR =  "useindex=1" ;
    /**
     * Pieces ending in "=" take a value right after them; URL_S starts a query and URL_A joins
     * parameters, as in requstBookDirDownloadUrl, which appends P_RESTYPE, the type code and
     * URL_A.
     */
    public static final String URL_S = "?";
    public static final String URL_A = "&";
    /**
     * P_CHAPTER_ID and P_FROM_CHAPTER_ID hold the same text, so either builds the same parameter.
     */
    public static final String  P_CHAPTER_ID  =  "fromChapId=" ;
    public static final String P_FROM_CHAPTER_ID = "fromChapId=";
    public static final String  P_TO_CHANNEL = "origin=";
    public static final String  P_CHAPTERS  =  "scids=" ;
    public static final String  P_TO_CHAPTER_ID  =  "toChapId=" ;
    public static final String  P_BOOK_ID = "bookId=";
    public static final String  P_TYPE  =  "type=" ;
    public static final String  P_CID_TYPE  =  "cidType=" ;
    public static final String  P_RESTYPE  =  "restype=" ;
    public static final String  P_ACID  =  "acid=" ;
    public static final String  P_ADID  =  "adid=" ;
    public static final String  P_TEXT_TYPE  =  "text_type=" ;

	/**
	 * Required by Android's Parcelable contract: rebuilds a tag through the Parcel constructor and
	 * sizes arrays for typed parcel reads.
	 */
	public static final Parcelable.Creator<OnlineTag> CREATOR =
			new Parcelable.Creator<OnlineTag>() {
				public OnlineTag createFromParcel(Parcel source) {
					return new OnlineTag(source);
				}

				public OnlineTag[] newArray(int size) {
					return new OnlineTag[size];
				}
			};

	/**
	 * Package-visible and true by default; it is the last value written to and read from a Parcel.
	 */
	boolean mIsNeedResetPoint = true;// 是否是跳转
	private String mId = "";
	/**
	 * Stays -1 only until the public constructor runs, which puts the current clock in place of
	 * any value not above zero; compareTo orders tags by this time.
	 */
	private long mCurrentTime = -1;

	private String mUrl = "";
	private String mCoverUrl = "";
	/**
	 * Not parceled and null by default; getImagePath fills it from mCoverUrl on the first read
	 * while it is still null.
	 */
	private String mCoverPath; //本地封面
	private String mBookName = "";
	private String mBookAuthor = "";
	private int mCurChapterId = 0;
	private long mCurCCID = 0;// 当前章节CCID
	/**
	 * volatile, so a count written on one thread is seen by reads on another without locking.
	 */
	private volatile int mTotalChapterCount = 0;
	private String mChapterName = "";
	private long mLastReadPoint = 0;
	private String mDescription = "";
	/**
	 * 时间 例如(08-12)
	 */
	private String mTime = "";
	private int mSourceType = 0;
	private String mAllUrl = "";
	/**
	 * 图标url
	 */
	private String mIconUrl = "";
	/**
	 * 是否是真实的好书内容
	 */
	private int mIsRealUrl = 0;

    /**
     * 是否是读下一本打开的阅读
     */
    private boolean isReadNext = true;

    /**
     * 用来记录离线下载时从哪个章节开始的
     */
    private int mFetchChapterId = mCurChapterId;

    /**
     * 用来记录离线下载时从哪个章节开始的
     */
    private long mFetchCCID = mCurCCID;

    /**
     * 用来保存执行离线下载的时候每个批次的cid
     */
    private SparseArray<Long> mCcidToCid = new SparseArray<Long>();

    /**
     * 用来记录离线下载时从哪个章节开始的
     */
    private long mFetchChapterUUID = -1;

    private String bookFormat = "txt";

    /**
     * 来源url
     */
    private String mSourceUrl = "";

    private int completeState = 0;

    /**
     * 是否自动开启自动购买
     */
    private boolean autoPay = false;

    private long mLastUpdateTime;

    /**
     * 最后一章更新书名+章节名
     */
    private String mLastUpdateChapter = "";

    /**
     * 书籍加密状态标示
     */
    private int drmflag;

    /**
     * 书籍是否被买完
     * true-书籍是完本
     */
    private boolean mBookPayed;
    /**
     * 最近一次拉取到服务断书籍的时间
     */
    private long mLastTime;

    /**
     * 首次自动购买时间
     */
    private long mFirstAutoPayTime;

    /**
     * 书籍的分类信息
     */
    private String mCategoryInfo4id;
    /**
     * 书籍流派
     */
    private int mBookForm;

    private String mAuthorSign;

    // 签约时间
    private String mSignTime;

    /**
     * 书籍作者性别
     */
    private int mBookSex;
    /**
     * CP信息
     */
    private String mCpInfo = "";

    /**
     * 资源类型,用于区分书籍和唱书,和TTS合成音书
     */
    private int mResourceType = RESOURCE_TYPE_TEXT;//默认是text
    /**
     * 广告状态
     */
    private int mAdvState = ADV_STATE_IS_CLOESD;
    /**
     * 广告是否被手动关闭
     */
    @Deprecated
    private int mAdvStateManualClose = ADV_STATE_NOT_MANUAL_CLOSE;

    /**
     * 是否在预收
     */
    private int mIsPrecollection = -1;

    /**
     * 此变量用于评估页打开章节，该章节是不是商业化章节（VIP、预订）
     */
    private boolean isPayPageClick;

    public int getAdvState() {
        return mAdvState;
    }

    @Deprecated
    public int getAdvStateIsManualCloesd() {
        return mAdvStateManualClose;
    }

    public String getAllUrl() {
        return mAllUrl;
    }

    public String getAuthorSign() {
        return mAuthorSign;
    }

    public boolean getAutoPay() {
        return autoPay;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    /**
     * 获取书籍流派
     */
    public int getBookForm() {
        return mBookForm;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public String getBookName() {
        return mBookName;
    }

    // 获取书籍作者性别
    public int getBookSex() {
        return mBookSex;
    }

    /**
     * Returns the map itself, not a copy, so a caller's edits change this tag; a clone shares the
     * same map, and the map is not written to a Parcel.
     */
    public SparseArray<Long> getCcidToCid(){
        return mCcidToCid;
    }

    /**
     * 获取章节名
     */
    public String getChapterName() {
        return mChapterName;
    }

    public int getCompleteState() {
        return completeState;
    }

    public String getCpInfo() {
        return mCpInfo;
    }

    public long getCurCCID() {
        return mCurCCID;
    }

    public int getCurChapterId() {
        return mCurChapterId;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDrmflag() {
        return drmflag;
    }

    /**
     * Starts at 0, because its initializer copies mCurChapterId while that is still 0; later
     * changes to the current chapter do not move it. It is parceled, unlike the matching CCID
     * field.
     */
    public int getFetchChapterId() {
        return mFetchChapterId;
    }


    public long getFetchChapterUUID() {
        return mFetchChapterUUID;
    }

    public String getFileDir() {
        // Null when OnlineTagHandle has no folder for this id; otherwise a trailing separator is
        // added so callers can append a file name directly, as getTocFilePath does.
        String file = OnlineTagHandle.getDirByBookId(mId);
        if (file != null) {
            file += File.separator;
        }
        return file;
    }

    /**
     * The book's stored table of contents ("chapter.q" in the book's folder), or null when the
     * book has no folder.
     */
    public String getTocFilePath() {
        String bookPath = getFileDir();
        if (bookPath != null)
            return bookPath + "chapter.q";
        return null;
    }

    /**
     * The address the book's chapter directory is downloaded from, by resource type. For EPUB the
     * result ends with "&" so the caller can add further parameters. Other types give "".
     */
    public String requstBookDirDownloadUrl(String id) {
        StringBuilder sb = new StringBuilder();
        switch (mResourceType) {
            case RESOURCE_TYPE_TEXT:
                sb.append(com.qq.reader.appconfig.ServerUrl.ReadPage.getDownloadChaptersUrl());
                break;
            case RESOURCE_TYPE_TING:
                sb.append(com.qq.reader.appconfig.OldServerUrl.getTingDirUrl());
                break;
            // With type 4 the result is the EPUB base address followed by "restype=4&". COMIC, and
            // TTS when stored unmapped, reach the default branch and give an empty string.
            case RESOURCE_TYPE_EPUB:
                sb.append(com.qq.reader.appconfig.OldServerUrl.getEpubUrl());
                sb.append(P_RESTYPE);
                sb.append(mResourceType);
                sb.append(URL_A);
                break;
            default:
                break;
        }
        return sb.toString();
    }

    public long getFirstAutoPayTime() {
        return mFirstAutoPayTime;
    }

    public String getIconUrl() {
        // Normalizes on every call and stores the result back, so later reads and writeToParcel
        // see the normalized address.
        mIconUrl = UniteCover.normalizeCoverPath(mIconUrl);
        return mIconUrl;
    }

    public String getId() {
        return mId;
    }

    public String getImagePath() {
        // Falls back to the remote cover address when no local path was set, and keeps that
        // fallback, so later changes to mCoverUrl do not show through here.
        if(mCoverPath==null){
            mCoverPath = mCoverUrl;
        }
        return mCoverPath;
    }

    public String getImageURI() {
        return mCoverUrl;
    }

    public long getLastReadPoint() {
        return mLastReadPoint;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public String getLastUpdateChapter() {
        return mLastUpdateChapter;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * 获取内容文件的路径
     */
    public String getReadFileName() {
        String pathUtil = null;
        // Maps the current chapter id to an offset through OnlineTagHandle, then builds the
        // content file name from the book id and that offset.
        long offset = OnlineTagHandle.getChapterIndex(this, getCurChapterId());

        pathUtil = OnlineTagHandle.buildReadFileName(mId, offset);

        return pathUtil;
    }

    /**
     * Takes an offset that is already known; an int argument selects the chapter overload below
     * instead, because Java picks the exact int match.
     */
    public String getReadFileName(long offset) {
        String pathUtil = null;
        pathUtil = OnlineTagHandle.buildReadFileName(mId, offset);
        return pathUtil;
    }

    public String getReadFileName(int cpter) {
        String pathUtil = null;
        // Same lookup as the no-argument version, but for a chapter given by the caller, e.g. one
        // being prefetched.
        long offset = OnlineTagHandle.getChapterIndex(this, cpter);
        pathUtil = OnlineTagHandle.buildReadFileName(mId, offset);
        return pathUtil;
    }

    /**
     * 获取书籍类型
     *
     * @return 1- 网络书籍资源 2 --- 网络ting资源 3- 网络漫画资源 4、本地epub书籍
     */
    public int getResourceType() {
        return mResourceType;
    }

    public String getSignTime() {
        return mSignTime;
    }

    public String getSoSoUrl() {
        return mSourceUrl;
    }

    public int getSourceType() {
        return mSourceType;
    }

    public String getTime() {
        return mTime;
    }

    public int getTotalChapterCount() {
        return mTotalChapterCount;
    }

    public String getUrl() {
        return mUrl;
    }



    public int getmIsPrecollection() {
        return mIsPrecollection;
    }

    /**
     * 书籍是否被买完
     * true-书籍是完本
     */
    public boolean isBookPayed() {
        return mBookPayed;
    }

    public boolean isNeedResetPoint() {
        return mIsNeedResetPoint;
    }

    /**
     * 是否为在线阅读内容（文本或epub）
     */
    public boolean isOnlineRead() {
        return mResourceType == RESOURCE_TYPE_TEXT || mResourceType == RESOURCE_TYPE_EPUB;
    }


    public boolean isReadNext() {
        return isReadNext;
    }

    public int isRealUrl() {
        return mIsRealUrl;
    }

    public boolean isTsHelpPay() {
        return mTsHelpPay;
    }

    /**
     * 非epub书籍资源会进行一次简单加密
     */
    public boolean needEasyEncrypt() {
        return mResourceType != RESOURCE_TYPE_EPUB;
    }

    public void setAdvState(int type) {
        mAdvState = type;
    }

    @Deprecated
    public void setAdvStateIsManualCloesd(int isManualCloesd) {
        mAdvStateManualClose = isManualCloesd;
    }

    public OnlineTag setAllUrl(String allUrl) {
        mAllUrl = allUrl;
        return this;
    }

    public OnlineTag setAuthorSign(String authorSign) {
        mAuthorSign = authorSign;
        return this;
    }

    public OnlineTag setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
        return this;
    }

    public OnlineTag setBookAuthor(String mBookAuthor) {
        this.mBookAuthor = mBookAuthor;
        return this;
    }

    /**
     * 设置书籍流派
     */
    public OnlineTag setBookForm(int form) {
        this.mBookForm = form;
        return this;
    }

    /**
     * 设置当前书籍格式
     */
    public OnlineTag setBookFormat(String format) {
        bookFormat = format;
        return this;
    }

    public OnlineTag setBookName(String mBookName) {
        this.mBookName = mBookName;
        return this;
    }

    /**
     * 书籍是否被买完
     * true-书籍是完本
     *
     * @param isBookPayed
     */
    public void setBookPayed(boolean isBookPayed) {
        this.mBookPayed = isBookPayed;
    }

    public OnlineTag setBookSex(int sex) {
        this.mBookSex = sex;
        return this;
    }

    /**
     * 设置书籍分类信息
     */
    public void setCategoryInfo4id(String info) {
        this.mCategoryInfo4id = info;
    }

    public OnlineTag setChapterName(String mChapterName) {
        this.mChapterName = mChapterName;
        return this;
    }

    public OnlineTag setCompleteState(int completeState) {
        this.completeState = completeState;
        return this;
    }

    public void setCpInfo(String info) {
        this.mCpInfo = info;
    }

    public void setCurCCID(long CCID) {
        this.mCurCCID = CCID;
    }

    public OnlineTag setCurChapterId(int mCurChapterId) {
        this.mCurChapterId = mCurChapterId;
        return this;
    }

    public OnlineTag setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
        return this;
    }

    public OnlineTag setDescription(String mDescription) {
        this.mDescription = mDescription;
        return this;
    }

    public OnlineTag setDrmflag(int flag) {
        this.drmflag = flag;
        return this;
    }

    public void setFetchChapterId(int id) {
        mFetchChapterId = id;
    }

    public OnlineTag setFetchChapterUUID(long id) {
        mFetchChapterUUID = id;
        return this;
    }

    public void setFirstAutoPayTime(long time) {
        this.mFirstAutoPayTime = time;
    }

    public OnlineTag setIconUrl(String mIconUrl) {
        // A null, empty or whitespace-only address, e.g. "  ", falls back to the default cover for
        // the book id. That branch runs Long.parseLong(mId), so the id must be set and numeric
        // first, or a NumberFormatException is thrown.
        if (mIconUrl != null && mIconUrl.trim().length() > 0) {
            this.mIconUrl = mIconUrl;
        } else {
            this.mIconUrl = UniteCover.getCoverUrl(
                    Long.parseLong(mId)
            );
        }
        return this;
    }

    public OnlineTag setId(String id) {
        mId = id;
        return this;
    }

    public OnlineTag setIsRealUrl(int isRealUrl) {
        mIsRealUrl = isRealUrl;
        return this;
    }

    public OnlineTag setLastReadPoint(long mLastReadPoint) {
        this.mLastReadPoint = mLastReadPoint;
        return this;
    }

    public void setLastTime(long time) {
        mLastTime = time;
    }

    public OnlineTag setLastUpdateChapter(String last) {
        mLastUpdateChapter = last;
        return this;
    }

    public OnlineTag setLastUpdateTime(long t) {
        mLastUpdateTime = t;
        return this;
    }

    public void setNeedResetPoint(boolean isNeed) {
        mIsNeedResetPoint = isNeed;
    }

    public OnlineTag setPrecollection(int precollection) {
        this.mIsPrecollection = precollection;
        return this;
    }

    public void setReadNext(boolean isNext) {
        isReadNext = isNext;
    }

    public OnlineTag setResourceType(int resourceType) {
        // 0 is treated as text before the TTS mapping, so 0 stores 1, 5 stores 1 and 4 stores 4.
        if (resourceType == 0) {
            resourceType = 1;
        }
        this.mResourceType = correctResType(resourceType);
        return this;
    }

    /**
     * TTS资源类型(5)按文本类型(1)处理
     * @param type
     * @return
     */
    private int correctResType(int type){
        if(type == 5){
            type = 1;
        }
        return type;
    }

    public OnlineTag setSignTime(String signTime) {
        mSignTime = signTime;
        return this;
    }

    public OnlineTag setSoSoUrl(String url) {
        this.mSourceUrl = url;
        return this;
    }

    public OnlineTag setSourceType(int mSourceType) {
        this.mSourceType = mSourceType;
        return this;
    }

    public OnlineTag setTime(String time) {
        mTime = time;
        return this;
    }

    public OnlineTag setTotalChapterCount(int mTotalChapterCount) {
        this.mTotalChapterCount = mTotalChapterCount;
        return this;
    }

    /**
     * Parceled like the other flags, between mLastUpdateChapter and mResourceType.
     */
    private boolean mTsHelpPay;

    public void setTsHelpPay(boolean tsHelpPay) {
        this.mTsHelpPay = tsHelpPay;
    }

    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        try {
            // Compares ids only. A null argument, another type, or a null id in this tag throws
            // inside the try and yields false.
            return this.getId().equals(((OnlineTag) o).getId());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals, so two tags for the same book count as one entry
        // in hash sets and maps.
        return mId != null ? mId.hashCode() : 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly, because a parcel stores values without
        // names; booleans travel as 1 or 0. mCoverPath, mCcidToCid, mFetchCCID, mCpInfo,
        // mIsPrecollection and isPayPageClick are not written, so a rebuilt tag holds their
        // initial values.
        dest.writeString(mId);
        dest.writeLong(mCurrentTime);
        dest.writeString(mUrl);
        dest.writeString(mCoverUrl);
        dest.writeString(mBookName);
        dest.writeString(mBookAuthor);
        dest.writeInt(mCurChapterId);
        dest.writeLong(mCurCCID);
        dest.writeInt(mTotalChapterCount);
        dest.writeString(mChapterName);
        dest.writeLong(mLastReadPoint);
        dest.writeString(mDescription);
        dest.writeString(mTime);
        dest.writeInt(mSourceType);
        dest.writeString(mAllUrl);
        dest.writeString(mIconUrl);
        dest.writeInt(mIsRealUrl);
        dest.writeInt(isReadNext ? 1 : 0);
        dest.writeInt(mFetchChapterId);
        dest.writeInt(drmflag);
        dest.writeString(bookFormat);
        dest.writeString(mSourceUrl);
        dest.writeInt(completeState);
        dest.writeInt(autoPay ? 1 : 0);
        dest.writeLong(mLastUpdateTime);
        dest.writeString(mLastUpdateChapter);
        dest.writeInt(mTsHelpPay ? 1 : 0);
        dest.writeInt(mResourceType);
        dest.writeInt(mBookPayed ? 1 : 0);
        dest.writeLong(mLastTime);
        dest.writeString(mCategoryInfo4id);
        dest.writeInt(mBookForm);

        dest.writeString(mAuthorSign);
        dest.writeString(mSignTime);
        dest.writeInt(mBookSex);

        dest.writeLong(mFetchChapterUUID);

        dest.writeInt(mAdvState);
        dest.writeInt(mAdvStateManualClose);

        dest.writeLong(mFirstAutoPayTime);
        dest.writeInt(mIsNeedResetPoint ? 1 : 0);
    }

    public OnlineTag clone() {
        try {
            // Shallow copy: fields are copied by value or by reference, so the clone and the
            // original share one mCcidToCid map. Because the class implements Cloneable,
            // super.clone does not throw here.
            return (OnlineTag) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public int compareTo(OnlineTag another) {
        // 按时间倒序，避免差值溢出 int
        return Long.compare(another.getCurrentTime(), getCurrentTime());
    }


    /**
     * Constructor
     */
    public OnlineTag(String id, String url, long currentTime) {
        mId = id;
        // A null url keeps the empty default.
        if (url != null) {
            this.mUrl = url;
        }
        // A time of 0 or below, e.g. -1, is replaced by the current clock, so every tag built here
        // has a positive time for compareTo.
        if (currentTime > 0) {
            mCurrentTime = currentTime;
        } else {
            mCurrentTime = System.currentTimeMillis();
        }
    }
    /**
     * Constructor
     */
    public OnlineTag(Parcel source) {
        // Reads in exactly the order writeToParcel wrote, so a field added on one side must be
        // added at the same position on the other. Field initializers have already run, so values
        // not in the parcel keep their defaults. mResourceType is taken as written, without the
        // setResourceType mapping.
        mId = source.readString();
        mCurrentTime = source.readLong();
        mUrl = source.readString();
        mCoverUrl = source.readString();
        mBookName = source.readString();
        mBookAuthor = source.readString();

        mCurChapterId = source.readInt();
        mCurCCID = source.readLong();
        mTotalChapterCount = source.readInt();
        mChapterName = source.readString();
        mLastReadPoint = source.readLong();
        mDescription = source.readString();

        mTime = source.readString();
        mSourceType = source.readInt();
        mAllUrl = source.readString();
        mIconUrl = source.readString();
        mIsRealUrl = source.readInt();
        isReadNext = source.readInt() == 1;
        mFetchChapterId = source.readInt();
        drmflag = source.readInt();
        bookFormat = source.readString();
        mSourceUrl = source.readString();
        completeState = source.readInt();
        autoPay = source.readInt() == 1;
        mLastUpdateTime = source.readLong();
        mLastUpdateChapter = source.readString();
        mTsHelpPay = source.readInt() == 1;
        mResourceType = source.readInt();
        mBookPayed = source.readInt() == 1;
        mLastTime = source.readLong();
        mCategoryInfo4id = source.readString();
        mBookForm = source.readInt();

        mAuthorSign = source.readString();
        mSignTime = source.readString();
        mBookSex = source.readInt();

        mFetchChapterUUID = source.readLong();

        mAdvState = source.readInt();
        mAdvStateManualClose = source.readInt();

        mFirstAutoPayTime = source.readLong();
        mIsNeedResetPoint = source.readInt() == 1;
    }
}
