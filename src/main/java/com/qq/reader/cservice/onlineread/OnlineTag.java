/*
 * Holds the state of one online book: its id and URLs, reading position, chapter list, payment, ad
 * and download flags. It carries that state between Android components as a Parcelable. Most
 * setters return this, so several setters can be chained in one expression, and several accessor
 * pairs read and write the same field under different names. Local file paths come from
 * OnlineTagHandle keyed by the book id. Request URLs are chosen by mResourceType, which
 * setResourceType stores with 0 and 5 turned into the text type. Tags are equal when their ids are
 * equal, and they sort with the latest current time first.
 */
package com.qq.reader.cservice.onlineread;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.qq.reader.common.imageloader.core.IImageCacheAble;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.bookchapter.online.OnlineChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络小说的标识
 * 
 */
public class OnlineTag implements Parcelable, Cloneable, Comparable<OnlineTag>,
        IImageCacheAble {
    /**
     * These values pick the branch in RequstUrl and requstBookDirDownloadUrl; RESOURCE_TYPE_TTS is
     * never stored through setResourceType, which turns 5 into RESOURCE_TYPE_TEXT.
     */
    public final static int RESOURCE_TYPE_TEXT = 1;// 文字类型
    public final static int RESOURCE_TYPE_TING = 2;// 听书类型
    public final static int RESOURCE_TYPE_COMIC = 3;//动漫类型
    public final static int RESOURCE_TYPE_EPUB = 4;// epub类型
    public final static int RESOURCE_TYPE_TTS = 5;// TTS类型
    // 是否自动订阅
    private boolean autoPay;
    /** OnlineTagState's download state of the book. */
    private int downloadState = OnlineTagState.INITIAL;
    /** Where the reading page opens or stands: the chapter's index in the book's chapter list. */
    private int mChapterIndex;
    /** The offset in the chapter to open at. */
    private long mStartPoint;
    /** The offset in mJumpChapter's chapter. */
    private long mChapterOffset;
    /**
     * These four flags are only stored here and parcelled, each as 1 or 0; no logic in this class
     * reads them.
     */
    private boolean mForceUpdate;
    private boolean mForceReload;
    private boolean mForceRefresh;
    private boolean mReading;
    /** 1: pay by chapter; 0: as the book's buy type says. */
    private int mPayMode;
    /** 1: bought. */
    private int mPayState;
    /** 1: the reader is an ad VIP for this book. */
    private int mAdVipState;

    /*
     * 是否是RealUrl，0不是，1是
     */
    private int mIsRealUrl;
    /**
     * mAllUrl keeps what setAllUrl gave; mIconUrl is filled by setIconUrl and rewritten to its
     * normalized form on every getIconUrl.
     */
    private String mAllUrl;
    private String mIconUrl;

    /*
     * url拼接的部分 ==对应的后台的key
     */
    public static final String URL_S = "?";
    /**
     * Keys end in "=" so the value is appended right after them; URL_A joins one pair to the next.
     */
    public static final String URL_A = "&";
    public static final String P_BOOK_ID = "bookId=";
    public static final String P_FROM_CHAPTER_ID = "fromChapId=";
    public static final String P_TO_CHANNEL = "origin=";

    public static final String P_TEXT_TYPE = "text_type=";
    /**
     * 专门为听书设置的参数
     */
    public static final String P_ADID = "adid=";
    public static final String P_ACID = "acid=";
    /**
     * 下载用的参数标志
     */
    public static final String P_CHAPTER_ID = "fromChapId=";

    public static final String P_CHAPTERS = "scids=";
    public static final String P_TO_CHAPTER_ID = "toChapId=";
    public static final String P_BOOKDIR = "useindex=1";
    public static final String P_CHAPTER_PRE = "usepreview=1";
    public static final String P_TYPE = "type=";
    public static final String P_RESTYPE = "restype=";
    /**
     * These two are bare values, not key=value pairs; RequstUrl appends P_SCENE_ONLINE on its own
     * between two URL_A separators.
     */
    public static final String P_SCENE_ONLINE = "0";
    public static final String P_SCENE_DOWNLOAD = "1";

    public static final String P_NEW_AUTH = "tafauth=1";
    /**
     * 针对于epub
     * 
     */
    public static final String P_CID_TYPE = "cidType=";

    /**
     * Stored and parcelled as given; nothing else in this class reads it.
     */
    private int drmflag;
    /**
     * 认证后的作者ID：如知道作者
     */
    private String mAuthorSign;
    private String mSignTime;

    /**
     * The field initializers declared below still run before this body, so a null url leaves mUrl
     * as "". A time stamp of 0 or less is replaced by the wall clock: new OnlineTag("42", null, 0)
     * gives mUrl "" and mCurrentTime = System.currentTimeMillis().
     */
    public OnlineTag(String id, String url, long current_time_stamp) {
        mId = id;

        if (url != null)
            mUrl = url;

        if (current_time_stamp > 0)
            mCurrentTime = current_time_stamp;
        else
            mCurrentTime = System.currentTimeMillis();

    }

    /**
     * The book id keys equals, hashCode, the file directory and every read file name built through
     * OnlineTagHandle.
     */
    private String mId = "";
    // 唯一id
    private long mCurrentTime = -1;// 最后阅读或缓存时间
    private String mUrl = "";
    private String mCoverUrl = "";
    private String mBookName = "";
    private String mBookAuthor = "";
    /**
     * mCurChapterId is the chapter number that getReadFileName maps to a content id through
     * OnlineTagHandle; mCurCCID is a separate long set only through setCurCCID.
     */
    private int mCurChapterId = 0;
    private long mCurCCID = 0;
    /**
     * 总的章节数
     */
    private volatile int mTotalChapterCount = 0;
    private String mChapterName = "";
    private long mLastReadPoint = 0;
    private String mDescription = "";
    private String mTime = "";
    /**
     * 0:普通书 1:VIP书
     */
    private int mSourceType = 0;

    private boolean isPayPageClick;// 是否通过第3方的书圈横幅点击进入书籍订购界面

    /**
     * Lazily filled cache for getImagePath; it is not parcelled, so a tag rebuilt from a Parcel
     * computes it again.
     */
    private String mCoverPath;

    private String mCpInfo = "";

    private int mResourceType = RESOURCE_TYPE_TEXT;

    /**
     * Both this and the deprecated mAdvStateManualClose are still written and read in the Parcel,
     * so dropping either would shift every later field.
     */
    private int mAdvState = ADV_STATE_IS_CLOESD;// 标记为是否要显示广告，或者是否显示相关tips
    @Deprecated
    private int mAdvStateManualClose = ADV_STATE_NOT_MANUAL_CLOSE;// 标记为广告是否是手动关闭的
    public static final int ADV_STATE_IS_OPENED = 1;// 广告是否是开启状态
    public static final int ADV_STATE_IS_CLOESD = 0;// 广告是否是关闭状态

    public static final int ADV_STATE_IS_MANUAL_CLOES = 1;// 标记为广告是否是手动关闭的
    public static final int ADV_STATE_NOT_MANUAL_CLOSE = 0;// 标记为广告是否不是手动关闭的

    private String mLastUpdateChapter = "";// 投稿最新更新章节
    private String bookFormat = "txt";// 书籍格式
    /**
     * Exposed as getSoSoUrl and setSoSoUrl.
     */
    private String mSourceUrl = "";// 书籍的搜搜ID
    /**
     * getFinishFlag turns this into 1 only for the value 2.
     */
    private int completeState = 0; // 书籍的连载状态 0 未知 1连载 2完结
    private long mLastUpdateTime;
    /**
     * 听书处理方式，全文下载后解压处理
     */
    private boolean mTsHelpPay = false;
    private boolean mBookPayed = false;// 书籍是否已订阅

    // 书籍分类 只针对 以id形式 跳转过来的
    // 由于在打开 书籍 界面 后必须填写
    // 若填写过了 将填写的信息 保存
    // 如果没有，
    // 需要这个字段 来拼接上其他参数
    private String mCategoryInfo4id;

    private long mLastTime;

    private int mBookForm; // 书籍形式 0: 书籍 国版1.0 1: 漫画 国版1.0 10: 书籍 国版2.0 11:漫画 国版2.0
    private int mBookSex; // 书籍男女频 0: 男生 1女生

    private long mFirstAutoPayTime;
    
    
    /**
     * Package-private and true by default; it is parcelled as 1 or 0.
     */
    boolean mIsNeedResetPoint = true;

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public OnlineTag setLastUpdateTime(long LastUpdateTime) {
        mLastUpdateTime = LastUpdateTime;
        return this;
    }

    public String getLastUpdateChapter() {
        return mLastUpdateChapter;
    }

    public OnlineTag setLastUpdateChapter(String LastUpdateChapter) {
        mLastUpdateChapter = LastUpdateChapter;
        return this;
    }

    /**
     * @return 0:普通书 1: VIP书
     */
    public int getSourceType() {
        return mSourceType;
    }


    /**
     * Read by getReadPosition and checked by isLastReadValid.
     */
    public OnlineTag setLastReadPoint(long mLastReadPoint) {
        this.mLastReadPoint = mLastReadPoint;
        return this;
    }
    public boolean isNeedResetPoint() {
        return mIsNeedResetPoint;
    }
    
    public void setNeedResetPoint(boolean mIsNeedResetPoint) {
    this.mIsNeedResetPoint = mIsNeedResetPoint;
}

    /**
     * @param mSourceType 0:普通书 1: VIP书
     */
    public OnlineTag setSourceType(int mSourceType) {
        this.mSourceType = mSourceType;
        return this;
    }

    /**
     * @return the mTsHelpPay
     */
    public boolean isTsHelpPay() {
        return mTsHelpPay;
    }

    /**
     * @param mTsHelpPay
     *            the mTsHelpPay to set
     */
    public void setTsHelpPay(boolean mTsHelpPay) {
        this.mTsHelpPay = mTsHelpPay;
    }

    /**
     * @return 综合信息
     */
    public String getCpInfo() {
        return mCpInfo;
    }

    /**
     * @param mCpInfo
     *            远程书籍综合信息
     */
    public void setCpInfo(String mCpInfo) {
        this.mCpInfo = mCpInfo;
    }

    public boolean getAutoPay() {
        return autoPay;
    }

    public OnlineTag setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
        return this;
    }

    public OnlineTag setSoSoUrl(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
        return this;
    }

    public String getSoSoUrl() {
        return mSourceUrl;
    }

    public OnlineTag setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat;
        return this;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    /**
     * 
     * @param resourceType
     *            资源类型，0 按文字类型处理
     * @return
     */
    public OnlineTag setResourceType(int resourceType) {
        // 0 becomes 1 first, then correctResType turns 5 into 1: setResourceType(0) gives 1,
        // setResourceType(5) gives 1, setResourceType(4) gives 4. Other values such as 9 are
        // stored unchanged, and both URL builders then produce "".
        mResourceType = correctResType(resourceType != 0 ? resourceType : 1);
        return this;
    }

    /**
     * 矫正资源类型 5作为TTS类型实际上没有用，文字点读也叫文字类型
     * @param resType
     * @return
     */
    private int correctResType(int resType) {
        if (resType == 5) {
            return 1;
        }
        return resType;
    }

    public int getResourceType() {
        return mResourceType;
    }

    public void setAdvState(int adv_state) {
        this.mAdvState = adv_state;
    }

    public int getAdvState() {
        return mAdvState;
    }

    @Deprecated
    public void setAdvStateIsManualCloesd(int advStateIsManualCloesd) {
        this.mAdvStateManualClose = advStateIsManualCloesd;
    }

    @Deprecated
    public int getAdvStateIsManualCloesd() {
        return mAdvStateManualClose;
    }

    public OnlineTag setIconUrl(String iconUrl) {
        // trim makes an all-space string count as empty. In that case the cover URL is derived
        // from the book id, and Long.parseLong throws NumberFormatException unless mId is a
        // decimal long, so the id must be set first.
        if (iconUrl != null && iconUrl.trim().length() > 0) {
            this.mIconUrl = iconUrl;
        } else {
            mIconUrl = UniteCover.getCoverUrl(Long.parseLong(mId));
        }
        return this;
    }

    public OnlineTag setAllUrl(String allUrl) {
        this.mAllUrl = allUrl;
        return this;
    }

    public OnlineTag setIsRealUrl(int isRealUrl) {
        this.mIsRealUrl = isRealUrl;
        return this;
    }

    // 1是
    public int isRealUrl() {
        return mIsRealUrl;
    }

    public String getIconUrl() {
        // Writes the normalized value back, so after one call mIconUrl itself holds that form, and
        // writeToParcel then writes it.
        mIconUrl = UniteCover.normalizeCoverPath(mIconUrl);
        return mIconUrl;
    }

    public String getAllUrl() {
        return mAllUrl;
    }

    public OnlineTag setId(String id) {
        this.mId = id;
        return this;
    }

    /**
     * 获取文件夹所在的路径
     */
    public String getFileDir() {
        // A non-null directory gets File.separator appended so callers can add a file name
        // directly; a null result from OnlineTagHandle is passed through unchanged.
        String bookPath = OnlineTagHandle.getDirByBookId(mId);
        if (bookPath != null)
            bookPath = bookPath + File.separator;
        return bookPath;
    }

    /**
     * 获取本地存储的TOC路径
     */
    public String getTocFilePath() {
        // Null when the book has no directory; otherwise "chapter.q" inside it.
        String bookPath = getFileDir();
        if (bookPath != null)
            return bookPath + "chapter.q";
        return null;
    }

    /**
     * 获取关于该书籍的信息
     *
     */
    public String getMetaInfoFilePath() {
        // Same null rule as getTocFilePath; the file name here is "book.meta".
        String bookPath = getFileDir();
        if (bookPath != null)
            return bookPath + "book.meta";
        return null;
    }

    public int getFetchChapterId() {
        return mFetchChapterId;
    }

    public String getZipFileName(long ccid) {
        // The long argument selects the ccid overload of getReadFileName; concatenating with ""
        // turns a null name into the text "null".
        String fileName = getReadFileName(ccid);
        return "" + fileName;
    }

    public OnlineTag setBookName(String bookName) {
        mBookName = bookName;
        return this;
    }

    public String getBookName() {
        return mBookName;
    }

    public OnlineTag setBookAuthor(String bookAuthor) {
        mBookAuthor = bookAuthor;
        return this;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public OnlineTag setChapterName(String chapterName) {
        mChapterName = chapterName;
        return this;
    }

    public String getChapterName() {
        return mChapterName;
    }

    public void setCurCCID(long mCurCCID) {
        this.mCurCCID = mCurCCID;
    }

    public long getCurCCID() {
        return mCurCCID;
    }

    public int getCurChapterId() {
        return mCurChapterId;
    }

    public long getLastTime() {
        return mLastTime;
    }

    public OnlineTag setCurChapterId(int curChapterId) {
        mCurChapterId = curChapterId;
        return this;
    }

    /**
     * 获取当前章节的已读文件名
     */
    public String getReadFileName() {
        // Two steps: the current chapter id is mapped through OnlineTagHandle.getChapterIndex,
        // with this tag passed in, and the result is used with mId to build the name.
        long ccid = OnlineTagHandle.getChapterIndex(OnlineTag.this,
                getCurChapterId());
        String readFileName = OnlineTagHandle.buildReadFileName(mId, ccid);
        return readFileName;
    }

    /**
     * 获取已读文件名
     * 
     * @param pos
     * @return
     */
    public String getReadFileName(int pos) {
        // The int argument is a chapter position that is mapped to a content id first; the long
        // overload below takes a content id directly. An int argument picks this overload and a
        // long picks the other, so cast with care.
        long ccid = OnlineTagHandle.getChapterIndex(OnlineTag.this,
                pos);
        String readFileName = OnlineTagHandle.buildReadFileName(mId, ccid);
        return readFileName;
    }

    public String getReadFileName(long ccid) {
        String readFileName = OnlineTagHandle.buildReadFileName(mId, ccid);
        return readFileName;
    }

    // 下载用到的章节id，序列化后也在其中
    private long mFetchCCID;
    /**
     * Parcelled; returned by getFetchChapterId.
     */
    private int mFetchChapterId;

    public long getFetchCCID() {
        return mFetchCCID;
    }

    public void setFetchCCID(long mFetchCCID) {
        this.mFetchCCID = mFetchCCID;
    }

    public void setFetchChapterId(int fetchChapterId) {
        this.mFetchChapterId = fetchChapterId;
    }

    public OnlineTag setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
        return this;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public String getUrl() {
        return mUrl;
    }

    // 章节内容id
    private SparseArray<Long> mCcidToCid = new SparseArray<Long>();

    /**
     * @return 获取<书籍的各个章节数目,每个章节的内容id>
     */
    public SparseArray<Long> getCcidToCid() {
        return mCcidToCid;
    }

    public void setCcidToCid(SparseArray<Long> mCcidToCid) {
        this.mCcidToCid = mCcidToCid;
    }

    public OnlineTag setTotalChapterCount(int totalChapterCount) {
        mTotalChapterCount = totalChapterCount;
        return this;
    }

    public int getTotalChapterCount() {
        return mTotalChapterCount;
    }

    public long getLastReadPoint() {
        return mLastReadPoint;
    }

    public OnlineTag setDescription(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public OnlineTag setTime(String time) {
        mTime = time;
        return this;
    }

    public String getTime() {
        return mTime;
    }

    public OnlineTag setDrmflag(int flag) {
        drmflag = flag;
        return this;
    }

    public int getDrmflag() {
        return drmflag;
    }

    @Override
    public boolean equals(Object tag) {
        // A non-OnlineTag argument throws ClassCastException, and a null argument or a null own id
        // throws NullPointerException; both are caught and give false. Two tags with id "42" but
        // different times are equal.
        try {
            return this.getId().equals(((OnlineTag) tag).getId());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only mId, matching equals, so hash-based sets and maps treat tags with the same
        // id as one entry; a null id hashes to 0.
        return mId != null ? mId.hashCode() : 0;
    }

    public String getId() {
        return mId;
    }

    @Override
    public OnlineTag clone() {
        try {
            // Object.clone is shallow: mChapterList, mCcidToCid and mChapterInfo are shared, so
            // changing the list through one tag changes it for the other too.
            // CloneNotSupportedException cannot occur here because the class implements Cloneable.
            return (OnlineTag) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * -1 by default and not parcelled, so a tag rebuilt from a Parcel is back at -1.
     */
    private int mIsPrecollection = -1;

    public int getmIsPrecollection() {
        return mIsPrecollection;
    }

    public OnlineTag setPrecollection(int isPrecollection) {
        this.mIsPrecollection = isPrecollection;
        return this;
    }

    /**
     * 是否支持 noaddata模式
     */
    public boolean needEasyEncrypt() {
        // True for every resource type except epub, including the listening type.
        return mResourceType != RESOURCE_TYPE_EPUB;
    }

    public boolean isOnlineRead() {
        // True only for the text and epub types.
        return mResourceType == RESOURCE_TYPE_TEXT
                || mResourceType == RESOURCE_TYPE_EPUB;
    }

    public OnlineTag setBookForm(int bookForm) {
        this.mBookForm = bookForm;
        return this;
    }

    public int getBookForm() {
        return mBookForm;
    }

    public OnlineTag setBookSex(int bookSex) {
        this.mBookSex = bookSex;
        return this;
    }

    public int getBookSex() {
        return mBookSex;
    }

    public void setBookPayed(boolean bookPayed) {
        this.mBookPayed = bookPayed;
    }

    public boolean isBookPayed() {
        return mBookPayed;
    }

    public void setCategoryInfo4id(String categoryInfo4id) {
        this.mCategoryInfo4id = categoryInfo4id;
    }

    public void setLastTime(long lastTime) {
        this.mLastTime = lastTime;
    }

    private long mFetchChapterUUID = -1;

    public OnlineTag setFetchChapterUUID(long fetchChapterUUID) {
        this.mFetchChapterUUID = fetchChapterUUID;
        return this;
    }

    public long getFetchChapterUUID() {
        return mFetchChapterUUID;
    }

    /**
     * @return the mIsReadNext
     */
    public boolean isReadNext() {
        return isReadNext;
    }

    /**
     * @param mIsReadNext
     *            the mIsReadNext to set
     */
    public void setReadNext(boolean isReadNext) {
        this.isReadNext = isReadNext;
    }

    private boolean isReadNext = true;

    public OnlineTag setCompleteState(int completeState) {
        this.completeState = completeState;
        return this;
    }

    public int getCompleteState() {
        return completeState;
    }

    public OnlineTag setAuthorSign(String authorSign) {
        this.mAuthorSign = authorSign;
        return this;
    }

    public String getAuthorSign() {
        return mAuthorSign;
    }

    public OnlineTag setSignTime(String signTime) {
        this.mSignTime = signTime;
        return this;
    }

    public String getSignTime() {
        return mSignTime;
    }

    public void setPayPageClick(boolean isPayPageClick) {
        this.isPayPageClick = isPayPageClick;
    }

    public boolean isPayPageClick() {
        return isPayPageClick;
    }

    public void setFirstAutoPayTime(long firstAutoPayTime) {
        this.mFirstAutoPayTime = firstAutoPayTime;
    }

    public long getFirstAutoPayTime() {
        return mFirstAutoPayTime;
    }

    public String RequstUrl() {
        // For epub with id "123" and source type 1, the result is the base URL followed by
        // "bookId=123&type=1&tafauth=1&cidType=1&restype=4&scids=". The caller appends the chapter
        // ids after the trailing "scids=".
        StringBuffer sb = new StringBuffer();
        switch (mResourceType) {
            case RESOURCE_TYPE_TEXT:
                sb.append(ServerUrl.ReadPage.getDownloadChaptersUrl());
                break;
            case RESOURCE_TYPE_TING:
                // The result is the base URL, then "adid=<id>&0&acid=", ending at the acid key so
                // the caller appends its value.
                sb.append(OldServerUrl.getTingUrl);
                sb.append(P_ADID);
                sb.append(getId());
                sb.append(URL_A);
                sb.append(P_SCENE_ONLINE);
                sb.append(URL_A);
                sb.append(P_ACID);
                break;
            case RESOURCE_TYPE_EPUB:
                sb.append(OldServerUrl.getEpubUrl());
                sb.append(P_BOOK_ID);
                sb.append(getId());
                sb.append(URL_A);
                sb.append(P_TYPE);
                sb.append(getSourceType());
                sb.append(URL_A);
                sb.append(P_NEW_AUTH);
                sb.append(URL_A);
                sb.append(P_CID_TYPE);
                // Only reached in the epub branch, where mResourceType is 4, so this always
                // appends 1.
                sb.append(getCidType(mResourceType));
                sb.append(URL_A);
                sb.append(P_RESTYPE);
                sb.append(mResourceType);
                sb.append(URL_A);
                sb.append(P_CHAPTERS);
                break;
            // Any other stored type, for example 9, leaves the buffer empty and the method returns
            // "".
            default:
                break;
        }
        return sb.toString();
    }

    private int getCidType(int resourceType) {
        if (resourceType == RESOURCE_TYPE_EPUB) {
            return 1;
        }
        return 0;
    }

    public String requstBookDirDownloadUrl(String id) {
        StringBuilder sb = new StringBuilder();
        switch (mResourceType) {
            case RESOURCE_TYPE_TEXT:
                // Text and listening books get only the base URL. The epub branch ends with "&" so
                // the caller can append the next pair.
                sb.append(ServerUrl.ReadPage.getDownloadChaptersUrl());
                break;
            case RESOURCE_TYPE_TING:
                sb.append(OldServerUrl.getTingDirUrl());
                break;
            case RESOURCE_TYPE_EPUB:
                sb.append(OldServerUrl.getEpubUrl());
                sb.append(P_RESTYPE);
                sb.append(mResourceType);
                sb.append(URL_A);
                break;
            default:
                break;
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeToParcel and the Parcel constructor must list the same fields in the same order and
        // with the same types. A new field has to be added at the same position in both, or every
        // later read lands in the wrong field.
        out.writeString(mId);
        out.writeLong(mCurrentTime);
        out.writeString(mUrl);
        out.writeString(mCoverUrl);
        out.writeString(mBookName);
        out.writeString(mBookAuthor);
        out.writeInt(mCurChapterId);
        out.writeLong(mCurCCID);
        out.writeInt(mTotalChapterCount);
        out.writeString(mChapterName);
        out.writeLong(mLastReadPoint);
        out.writeString(mDescription);
        out.writeString(mTime);
        out.writeInt(mSourceType);
        out.writeString(mAllUrl);
        out.writeString(mIconUrl);
        out.writeInt(mIsRealUrl);
        // Booleans are written as 1 or 0 and read back with == 1, so any other int reads as false.
        out.writeInt(isReadNext ? 1 : 0);
        out.writeInt(mFetchChapterId);
        out.writeInt(drmflag);
        out.writeString(bookFormat);
        out.writeString(mSourceUrl);
        out.writeInt(completeState);
        out.writeInt(autoPay ? 1 : 0);
        out.writeLong(mLastUpdateTime);
        out.writeString(mLastUpdateChapter);
        out.writeInt(mTsHelpPay ? 1 : 0);
        out.writeInt(mResourceType);
        out.writeInt(mBookPayed ? 1 : 0);
        out.writeLong(mLastTime);
        out.writeString(mCategoryInfo4id);
        out.writeInt(mBookForm);
        out.writeString(mAuthorSign);
        out.writeString(mSignTime);
        out.writeInt(mBookSex);
        out.writeLong(mFetchChapterUUID);
        out.writeInt(mAdvState);
        out.writeInt(mAdvStateManualClose);
        out.writeLong(mFirstAutoPayTime);
        out.writeInt(mIsNeedResetPoint ? 1 : 0);
        out.writeInt(downloadState);
        out.writeInt(mChapterIndex);
        out.writeLong(mStartPoint);
        out.writeLong(mChapterOffset);
        out.writeInt(mForceUpdate ? 1 : 0);
        out.writeInt(mForceReload ? 1 : 0);
        out.writeInt(mForceRefresh ? 1 : 0);
        out.writeInt(mReading ? 1 : 0);
        out.writeInt(mPayMode);
        out.writeInt(mPayState);
        out.writeInt(mAdVipState);
    }

    
    /**
     * Field initializers run before these reads, so unparcelled fields start at their defaults:
     * mChapterList and mCcidToCid are empty, mIsPrecollection is -1, mBuyType is 1 and mForward is
     * true. mResourceType is read raw, without the correction done by setResourceType.
     */
    public OnlineTag(Parcel in) {

        mId = in.readString();
        mCurrentTime = in.readLong();
        mUrl = in.readString();
        mCoverUrl = in.readString();
        mBookName = in.readString();
        mBookAuthor = in.readString();
        mCurChapterId = in.readInt();
        mCurCCID = in.readLong();
        mTotalChapterCount = in.readInt();
        mChapterName = in.readString();
        mLastReadPoint = in.readLong();
        mDescription = in.readString();
        mTime = in.readString();
        mSourceType = in.readInt();
        mAllUrl = in.readString();
        mIconUrl = in.readString();
        mIsRealUrl = in.readInt();
        isReadNext = in.readInt() == 1;
        mFetchChapterId = in.readInt();
        drmflag = in.readInt();
        bookFormat = in.readString();
        mSourceUrl = in.readString();
        completeState = in.readInt();
        autoPay = in.readInt() == 1;
        mLastUpdateTime = in.readLong();
        mLastUpdateChapter = in.readString();
        mTsHelpPay = in.readInt() == 1;
        mResourceType = in.readInt();
        mBookPayed = in.readInt() == 1;
        mLastTime = in.readLong();
        mCategoryInfo4id = in.readString();
        mBookForm = in.readInt();
        mAuthorSign = in.readString();
        mSignTime = in.readString();
        mBookSex = in.readInt();
        mFetchChapterUUID = in.readLong();
        mAdvState = in.readInt();
        mAdvStateManualClose = in.readInt();
        mFirstAutoPayTime = in.readLong();
        mIsNeedResetPoint = in.readInt()==1;
        downloadState = in.readInt();
        mChapterIndex = in.readInt();
        mStartPoint = in.readLong();
        mChapterOffset = in.readLong();
        mForceUpdate = in.readInt() == 1;
        mForceReload = in.readInt() == 1;
        mForceRefresh = in.readInt() == 1;
        mReading = in.readInt() == 1;
        mPayMode = in.readInt();
        mPayState = in.readInt();
        mAdVipState = in.readInt();
    }

    /**
     * Parcelable requires this field, and it rebuilds tags through the Parcel constructor.
     */
    public static final Parcelable.Creator<OnlineTag> CREATOR = new android.os.Parcelable.Creator<OnlineTag>() {
        public OnlineTag createFromParcel(Parcel in) {
            return new OnlineTag(in);
        }

        public OnlineTag[] newArray(int size) {
            return new OnlineTag[size];
        }
    };

    @Override
    public int compareTo(OnlineTag other) {
        // 按时间从新到旧排序
        return Long.compare(other.getCurrentTime(), this.getCurrentTime());
    }

    @Override
    public String getImagePath() {
        // Computed on the first call and then cached. An empty cover URL falls back to the disc
        // cache's file path, and the cached value is returned even if the source later changes.
        if (mCoverPath == null) {
            mCoverPath = getImageURI();

            if (TextUtils.isEmpty(mCoverPath)) {// for the cover is null
                mCoverPath = DisCacheDispatch.getCacheFilePath(1, null);
            }
        }
        return mCoverPath;
    }

    public String getImageURI() {
        return mCoverUrl;
    }


    // State of the reader screen's open of this book (not stored, not parcelled).
    private int mReadMode;// 打开方式：传给readOnlineBook的章节参数
    private int mJumpChapter;// 要跳转到的章节，0为当前章节
    private boolean mForward = true;// 向后翻章为true，向前翻章为false
    private boolean mFileEnd;// 当前章节文件已读到末尾
    private boolean mFromChapterStart;// 从章节开头开始读
    private boolean mNeedRefresh;// 打开时重新拉取章节
    private boolean mNeedRelocate;// 打开后重新定位阅读位置
    private String mAnchor;// 阅读位置的锚点
    private String mPayInfo;// 付费信息
    private int mBuyType = 1;// 购买方式
    private int mDownloadType;// 下载方式
    private int mFetchMode;// 1: 要取的章节超出已解析的章节时直接跳转
    private int mLoadState;// 0: 没有更多章节可加载
    private int mFollowState;// 1: 已追更
    private boolean mChecked;// 内容已校验
    private String mChapterPath;// epub章节在书中的路径
    private String mChapterFilePath;// 当前章节内容文件的路径
    private List<OnlineChapter> mChapterList = new ArrayList<OnlineChapter>();// 目录
    private String mChapterExtra;// 章节附加信息，随取章节的标识一起传递
    private String mPointInfo;// 阅读位置的附加信息
    private OnlineChapter mChapterInfo;// 当前章节的信息
    private boolean mOpenFlag;// 打开时按进度跳转

    public int getReadMode() {
        return mReadMode;
    }

    public int getDirection() {
        // 0 when paging forward, 1 when paging backward; the default mForward true gives 0.
        return mForward ? 0 : 1;
    }

    public void setForward(boolean forward) {
        this.mForward = forward;
    }

    public void setFileEnd(boolean fileEnd) {
        this.mFileEnd = fileEnd;
    }

    public boolean isFromChapterStart() {
        return mFromChapterStart;
    }

    public void setFromChapterStart(boolean fromChapterStart) {
        this.mFromChapterStart = fromChapterStart;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.mNeedRefresh = needRefresh;
    }

    public void setNeedRelocate(boolean needRelocate) {
        this.mNeedRelocate = needRelocate;
    }

    /** Jumps to the given chapter on the next open. */
    public void setJumpChapter(int chapterId) {
        this.mJumpChapter = chapterId;
    }

    /** true: the next open jumps to the current chapter; false: no jump is pending. */
    public void setJumpChapter(boolean jump) {
        // Copies the current chapter id at call time, so a later setCurChapterId does not move the
        // jump. With the current chapter 7, setJumpChapter(true) then setCurChapterId(9) leaves
        // getJumpChapter at 7.
        this.mJumpChapter = jump ? mCurChapterId : 0;
    }

    /** The chapter of a pending jump, else the current chapter. */
    public int getJumpChapter() {
        // Any value of 0 or less means no jump is pending: with mJumpChapter 0 and current chapter
        // 7 the result is 7, and after setJumpChapter(12) it is 12.
        return mJumpChapter > 0 ? mJumpChapter : mCurChapterId;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public void setAnchor(String anchor) {
        this.mAnchor = anchor;
    }

    public void setPayInfo(String payInfo) {
        this.mPayInfo = payInfo;
    }

    public int getBuyType() {
        return mBuyType;
    }

    /** 1: the book is a normal book (source type 0), whose chapters are free; 0: a VIP book. */
    public int getFreeType() {
        // Source type 0 gives 1, and 1 or any other value gives 0.
        return mSourceType == 0 ? 1 : 0;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    public int getFetchMode() {
        return mFetchMode;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public int getFollowState() {
        return mFollowState;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** A read point was saved for the current chapter. */
    public boolean isLastReadValid() {
        // With the defaults, chapter 0 and point 0, the result is false because the chapter id
        // must be above 0.
        return mCurChapterId > 0 && mLastReadPoint >= 0;
    }

    public String getChapterPath() {
        return mChapterPath;
    }

    /** The file the current chapter's text is stored in; the default place of its read file when none was set. */
    public String getChapterFilePath() {
        // The fallback asks OnlineTagHandle again on every call, so it follows the current chapter
        // id.
        return mChapterFilePath != null ? mChapterFilePath : getReadFileName();
    }

    public void setChapterFilePath(String chapterFilePath) {
        this.mChapterFilePath = chapterFilePath;
    }

    /** 1: the book is finished (complete state 2), else 0. */
    public int getFinishFlag() {
        // States 0 (unknown) and 1 (ongoing), and any other value but 2, give 0.
        return completeState == 2 ? 1 : 0;
    }

    public OnlineTag setBaseUrl(String url) {
        // A null url is ignored, the same rule the constructor uses.
        if (url != null)
            mUrl = url;
        return this;
    }

    /** The book's chapters as the chapter list gave them (empty before it was loaded). */
    public List<OnlineChapter> getChapterList() {
        return mChapterList;
    }

    public void setChapterList(List<OnlineChapter> chapterList) {
        // A null argument is replaced by a new empty list, so getChapterList never returns null; a
        // non-null list is stored as given and is shared with the caller.
        this.mChapterList = chapterList != null ? chapterList : new ArrayList<OnlineChapter>();
    }

    public String getChapterExtra() {
        return mChapterExtra;
    }

    public void setChapterExtra(String chapterExtra) {
        this.mChapterExtra = chapterExtra;
    }

    /** The current chapter's info; its name becomes the tag's chapter name. */
    public void setChapterInfo(OnlineChapter chapterInfo) {
        this.mChapterInfo = chapterInfo;
        // The info is stored even when null, but the name is copied only when both the info and
        // its name are non-null; otherwise the old chapter name stays.
        if (chapterInfo != null && chapterInfo.getChapterName() != null) {
            mChapterName = chapterInfo.getChapterName();
        }
    }

    public OnlineChapter getChapterInfo() {
        return mChapterInfo;
    }

    /** Where the book is read: the current chapter and the read point in it. */
    public com.ixlefen.readbase.position.ReadPosition getReadPosition() {
        // A new object on every call, so changing it does not move this tag's position.
        com.ixlefen.readbase.position.ReadPosition position = new com.ixlefen.readbase.position.ReadPosition();
        position.set(mCurChapterId, mLastReadPoint);
        return position;
    }

    /** The book opens at its read point as a jump by progress. */
    public boolean getOpenFlag() {
        return mOpenFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.mOpenFlag = openFlag;
    }

    public String getPointInfo() {
        return mPointInfo;
    }

    public void setPointInfo(String pointInfo) {
        this.mPointInfo = pointInfo;
    }

    /** Marks the book as updated now. */
    public void markUpdated() {
        // Uses the wall clock in milliseconds and overwrites any value given to setLastUpdateTime.
        mLastUpdateTime = System.currentTimeMillis();
    }
    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getBookId() {
        // Same value as getId and getProductId.
        return getId();
    }

    /** The book's title: its name. */
    public String getTitle() {
        return getBookName();
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    /** The product the reading page reports: the book. */
    public String getProductId() {
        return getId();
    }

    public OnlineTag copy() {
        // Shallow, like clone: the lists and maps stay shared with this tag.
        return clone();
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public OnlineTag setChapterIndex(int chapterIndex) {
        // Parcelled along with the start point and chapter offset below.
        this.mChapterIndex = chapterIndex;
        return this;
    }

    /** The chapter being read (getCurChapterId). */
    public int getCurrentChapter() {
        return getCurChapterId();
    }

    public OnlineTag setCurrentChapter(int chapterId) {
        // setCurrentChapter and setChapterId both go through setCurChapterId, so any of the three
        // getters sees the change.
        return setCurChapterId(chapterId);
    }

    /** The chapter being read (getCurChapterId). */
    public int getChapterId() {
        return getCurChapterId();
    }

    public OnlineTag setChapterId(int chapterId) {
        return setCurChapterId(chapterId);
    }

    /** The book's chapter count (getTotalChapterCount). */
    public int getMaxChapter() {
        return getTotalChapterCount();
    }

    public OnlineTag setMaxChapter(int count) {
        // Goes through setTotalChapterCount, so the value lands in the volatile count.
        return setTotalChapterCount(count);
    }

    /** The book's chapter count (getTotalChapterCount). */
    public int getChapterCount() {
        return getTotalChapterCount();
    }

    public boolean isAutoPay() {
        return getAutoPay();
    }

    public OnlineTag setAutoBuy(boolean autoBuy) {
        // Writes the same autoPay flag that isAutoPay and getAutoPay read.
        return setAutoPay(autoBuy);
    }

    /** The resource type (RESOURCE_TYPE_*, 4 an epub). */
    public int getType() {
        return getResourceType();
    }

    public OnlineTag setType(int type) {
        // Goes through setResourceType, so setType(5) and setType(0) both store 1.
        return setResourceType(type);
    }

    public long getStartPoint() {
        return mStartPoint;
    }

    public OnlineTag setStartPoint(long startPoint) {
        this.mStartPoint = startPoint;
        return this;
    }

    public long getChapterOffset() {
        return mChapterOffset;
    }

    /**
     * Unlike most setters here, this returns nothing, so it cannot sit in a setter chain.
     */
    public void setChapterOffset(long chapterOffset) {
        this.mChapterOffset = chapterOffset;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.mForceUpdate = forceUpdate;
    }

    public boolean isForceReload() {
        return mForceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.mForceReload = forceReload;
    }

    public boolean isForceRefresh() {
        return mForceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.mForceRefresh = forceRefresh;
    }

    public boolean isReading() {
        return mReading;
    }

    public void setReading(boolean reading) {
        this.mReading = reading;
    }

    public int getPayMode() {
        return mPayMode;
    }

    public void setPayMode(int payMode) {
        this.mPayMode = payMode;
    }

    public int getPayState() {
        return mPayState;
    }

    public void setPayState(int payState) {
        this.mPayState = payState;
    }

    public int getAdVipState() {
        return mAdVipState;
    }

    public void setAdVipState(int adVipState) {
        this.mAdVipState = adVipState;
    }

    public String getPayInfo() {
        return mPayInfo;
    }

}
