/*
 * Holds one shelf book's data, with setters that return this so calls can be chained. The book id
 * is two-way: getId builds the text id from mBookId, adding "_tts" for type 10 when no explicit id
 * is set, and getBookId parses it back when mBookId is unset. Pricing state is mDiscount plus end
 * times kept as text, either epoch milliseconds or a "yyyy-MM-dd HH:mm:ss" date; isLimitFree,
 * hasDiscount and isVipFree compare these with the current clock. The mark overrides
 * BookShelfNode's node methods so that it counts as a single entry and never as a category. mId
 * and the time fields set here without being declared are inherited from BookShelfNode.
 */
package com.xx.reader.bookshelf.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A book on the shelf (one row of the bookmark table): local files, online books, audio, comics and TTS.
 * Type 8 is audio, 9 comic, 10 TTS (see BookShelfBookCategory.getMarkResourceType).
 */
public abstract class Mark extends BookShelfNode implements Serializable {
    /**
     * A fixed version id, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    public static final int TYPE_TTS = 10;

    /**
     * Protected with no setter in this class, so only subclasses fill it.
     */
    protected String mDataStr;
    protected long mReadTime;
    protected int mType;
    protected long mFileLength;
    /**
     * A value of 0 or less means unset, and getLatestOperateTimeInCategory then fills it lazily.
     */
    protected long latestOperateTimeInCategory;

    /**
     * A value of 0 or less means unset; getBookId then parses the number from mId instead.
     */
    protected long mBookId;
    protected String mBookName;
    private String mBookShortName;
    private String mAuthor;
    private String mCoverUrl;
    private String mPercentStr;
    private String mStarPointStr;
    private String mDescriptionStr;
    private String mLastUpdateChapter;
    /** The title of the chapter last read, as the reader reports it (not stored in the shelf DB). */
    private String mLastReadChapterName;
    private String mVipEndTime;
    private String mLimitFreeEndTime;
    private String mNetChannel;
    private String mDownloadInfo;
    private String mBindTxtBid;
    private String mBindMediaBid;
    private long mCategoryID;
    private long mCcid;
    private int mSynBook;
    private int mIsFinish;
    private int mFree;
    /**
     * Out of 100: 100 (the default) means no discount, 1 to 99 show as a 折 rate, and 0 is the
     * limit-free case checked by isLimitFree.
     */
    private int mDiscount = 100;
    private int mPrivateProperty;
    private int mIsPrecollection;
    private boolean mHasNewContent;
    /** The read position in the book's file (local books) or chapter (online books). */
    private long mStartPoint;
    /** How the book's text is encoded: one of BookFileUtils' ENCODING_ values. */
    private int mEncoding;
    /** The paging state the reader saved with the mark: page start offsets in the text buffer, the page shown, the font size. */
    private int[] mTurePageBytes;
    private int mTurePageCurIndex;
    private float mTurePageFont;

    public static boolean isTts(int type) {
        return type == TYPE_TTS;
    }

    @Override
    public String getId() {
        // An explicit mId always wins. Otherwise mBookId 123 gives "123_tts" for type 10 and "123"
        // for other types; with neither set, the result is null.
        if (mId == null && mBookId > 0) {
            return isTts(mType) ? mBookId + "_tts" : String.valueOf(mBookId);
        }
        return mId;
    }

    public long getBookId() {
        // The reverse of getId: "123_tts" or "123" parse to 123, and a non-numeric id gives 0. The
        // parsed value is not stored back into mBookId.
        if (mBookId <= 0 && mId != null) {
            try {
                return Long.parseLong(mId.endsWith("_tts") ? mId.substring(0, mId.length() - 4) : mId);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return mBookId;
    }

    public Mark setBookId(long bookId) {
        this.mBookId = bookId;
        return this;
    }

    public int getType() {
        return mType;
    }

    public String getBookName() {
        return mBookName;
    }

    public Mark setBookName(String bookName) {
        this.mBookName = bookName;
        return this;
    }

    public String getBookShortName() {
        // An empty or null short name falls back to the full book name.
        return TextUtils.isEmpty(mBookShortName) ? mBookName : mBookShortName;
    }

    public void setBookShortName(String bookShortName) {
        this.mBookShortName = bookShortName;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public Mark setAuthor(String author) {
        this.mAuthor = author;
        return this;
    }

    public String getImageURI() {
        return mCoverUrl;
    }

    public Mark setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
        return this;
    }

    public String getPercentStr() {
        return mPercentStr;
    }

    public Mark setPercentStr(String percentStr) {
        this.mPercentStr = percentStr;
        return this;
    }

    public String getStarPointStr() {
        return mStarPointStr;
    }

    public Mark setStarPointStr(String starPointStr) {
        this.mStarPointStr = starPointStr;
        return this;
    }

    public String getDescriptionStr() {
        return mDescriptionStr;
    }

    public void setDescriptionStr(String descriptionStr) {
        this.mDescriptionStr = descriptionStr;
    }

    public String getDataStr() {
        return mDataStr;
    }

    public long getReadTime() {
        return mReadTime;
    }

    public Mark setReadTime(long readTime) {
        this.mReadTime = readTime;
        return this;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public String getLastReadChapterName() {
        return mLastReadChapterName;
    }

    public void setLastReadChapterName(String lastReadChapterName) {
        this.mLastReadChapterName = lastReadChapterName;
    }

    public String getLastUpdateChapter() {
        return mLastUpdateChapter;
    }

    public Mark setLastUpdateChapter(String lastUpdateChapter) {
        this.mLastUpdateChapter = lastUpdateChapter;
        return this;
    }

    public Mark setLastUpdateTime(long lastUpdateTime) {
        this.mLastUpdateTime = lastUpdateTime;
        return this;
    }

    public Mark setOperateTime(long operateTime) {
        this.mOperateTime = operateTime;
        return this;
    }

    public Mark setAddBookShelfTime(long addBookShelfTime) {
        this.mAddBookShelfTime = addBookShelfTime;
        return this;
    }

    /**
     * Latest operate time inside its group; falls back to the shelf's latest operate time while unset.
     */
    public long getLatestOperateTimeInCategory() {
        // After the first fill, the stored value is kept even if the shelf's latest operate time
        // changes later.
        if (latestOperateTimeInCategory <= 0) {
            latestOperateTimeInCategory = getLatestOperateTime();
        }
        return latestOperateTimeInCategory;
    }

    public Mark setLatestOperateTimeInCategory(long time) {
        this.latestOperateTimeInCategory = time;
        return this;
    }

    public void resetLatestOperateTimeInCategory() {
        // This resets from getOperateTime, not from getLatestOperateTime used by the lazy fill.
        latestOperateTimeInCategory = getOperateTime();
    }

    public long getCategoryID() {
        return mCategoryID;
    }

    public Mark setCategoryID(long categoryID) {
        this.mCategoryID = categoryID;
        return this;
    }

    public long getCcid() {
        return mCcid;
    }

    public Mark setCcid(long ccid) {
        this.mCcid = ccid;
        return this;
    }

    public int getSynBook() {
        return mSynBook;
    }

    public Mark setSynBook(int synBook) {
        this.mSynBook = synBook;
        return this;
    }

    public int getIsFinish() {
        return mIsFinish;
    }

    public Mark setFinished(int finish) {
        this.mIsFinish = finish;
        return this;
    }

    public boolean isFree() {
        // Only the value 1 counts as free; any other value means not free.
        return mFree == 1;
    }

    public Mark setFree(int free) {
        this.mFree = free;
        return this;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public Mark setDiscount(int discount) {
        this.mDiscount = discount;
        return this;
    }

    /** e.g. 80 -> "8折" */
    public String getDiscountStr() {
        // Values of 0, 100 and anything outside 1 to 99 give an empty string.
        if (mDiscount <= 0 || mDiscount >= 100) {
            return "";
        }
        // Multiples of 10 use integer division, so 80 gives "8折". Others divide as float, so 85
        // gives "8.5折".
        return (mDiscount % 10 == 0 ? String.valueOf(mDiscount / 10) : String.valueOf(mDiscount / 10f)) + "折";
    }

    public String getLimitFreeEndTime() {
        return mLimitFreeEndTime;
    }

    public Mark setLimitFreeEndTime(String limitFreeEndTime) {
        this.mLimitFreeEndTime = limitFreeEndTime;
        return this;
    }

    /**
     * The end time as milliseconds: the stored text is either a number or "yyyy-MM-dd HH:mm:ss"; 0 when unset.
     */
    public long getLongLimitFreeEndTime() {
        if (TextUtils.isEmpty(mLimitFreeEndTime)) {
            return 0;
        }
        // Plain numbers are read as milliseconds first. Text that is not a number is parsed as a
        // date in the device's default time zone. Text that is neither gives 0.
        try {
            return Long.parseLong(mLimitFreeEndTime);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(mLimitFreeEndTime).getTime();
            } catch (ParseException | NullPointerException e2) {
                return 0;
            }
        }
    }

    public boolean isLimitFree() {
        // True only for discount 0 with an end time still in the future; an unset end time gives 0
        // and so false.
        return mDiscount == 0 && getLongLimitFreeEndTime() > System.currentTimeMillis();
    }

    public boolean hasDiscount() {
        // Needs a real discount of 1 to 99 and the same future end time as the limit-free case.
        return mDiscount > 0 && mDiscount < 100 && getLongLimitFreeEndTime() > System.currentTimeMillis();
    }

    public String getVipEndTime() {
        return mVipEndTime;
    }

    public Mark setVipEndTime(String vipEndTime) {
        this.mVipEndTime = vipEndTime;
        return this;
    }

    public int getPrivateProperty() {
        return mPrivateProperty;
    }

    public Mark setPrivateProperty(int privateProperty) {
        this.mPrivateProperty = privateProperty;
        return this;
    }

    public int getmIsPrecollection() {
        return mIsPrecollection;
    }

    public Mark setmIsPrecollection(int isPrecollection) {
        this.mIsPrecollection = isPrecollection;
        return this;
    }

    public boolean hasNewContent() {
        return mHasNewContent;
    }

    public Mark setHasNewContent(boolean hasNewContent) {
        this.mHasNewContent = hasNewContent;
        return this;
    }

    public String getNetChannel() {
        return mNetChannel;
    }

    public Mark setNetChannel(String netChannel) {
        this.mNetChannel = netChannel;
        return this;
    }

    public String getDownloadInfo() {
        return mDownloadInfo;
    }

    public Mark setDownloadInfo(String downloadInfo) {
        this.mDownloadInfo = downloadInfo;
        return this;
    }

    public String getBindTxtBid() {
        return mBindTxtBid;
    }

    public Mark setBindTxtBid(String bindTxtBid) {
        this.mBindTxtBid = bindTxtBid;
        return this;
    }

    public String getBindMediaBid() {
        return mBindMediaBid;
    }

    public Mark setBindMediaBid(String bindMediaBid) {
        this.mBindMediaBid = bindMediaBid;
        return this;
    }

    /** Hard-cover (paid physical edition) books are flagged by the private property 2. */
    public boolean isHardCoverBook() {
        return mPrivateProperty == 2;
    }

    @Override
    public String getMoreInfo() {
        // The shelf shows the read percentage text as a mark's extra info.
        return mPercentStr;
    }

    @Override
    public String getName() {
        return mBookName;
    }

    @Override
    public int getSize() {
        // A single book always counts as one node in its shelf group.
        return 1;
    }

    @Override
    public boolean isCategory() {
        return false;
    }

    public long getStartPoint() {
        return mStartPoint;
    }

    public Mark setStartPoint(long startPoint) {
        this.mStartPoint = startPoint;
        return this;
    }

    public int getEncoding() {
        return mEncoding;
    }

    public Mark setEncoding(int encoding) {
        this.mEncoding = encoding;
        return this;
    }

    public int[] getTurePageBytes() {
        return mTurePageBytes;
    }

    public int getTurePageCurIndex() {
        return mTurePageCurIndex;
    }

    public float getTurePageFont() {
        return mTurePageFont;
    }

    /** Saves the reader's paging state with the mark. */
    public Mark setTurePage(int[] pageBytes, int curIndex, float font) {
        // The array is stored as given, not copied, so later changes made by the caller show
        // through.
        this.mTurePageBytes = pageBytes;
        this.mTurePageCurIndex = curIndex;
        this.mTurePageFont = font;
        return this;
    }

    /** Free to read for VIP members: the book's VIP free time has not ended yet. */
    public boolean isVipFree() {
        // Parses mVipEndTime the same way as the limit-free end time, but an unset or unreadable
        // value gives false instead of 0.
        if (TextUtils.isEmpty(mVipEndTime)) {
            return false;
        }
        long end;
        try {
            end = Long.parseLong(mVipEndTime);
        } catch (NumberFormatException e) {
            try {
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(mVipEndTime).getTime();
            } catch (ParseException | NullPointerException e2) {
                return false;
            }
        }
        return end > System.currentTimeMillis();
    }
}
