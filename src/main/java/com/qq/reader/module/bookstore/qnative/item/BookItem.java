package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;

import org.json.JSONObject;

/**
 * A book of a card: id, title, author, intro, cover, categories, word count and state, score and
 * counts, price texts, its stat params, read from the book's JSON.
 */
public class BookItem extends Item {

    private long mBookId;
    private String mTitle = "";
    private String mAuthor = "";
    private String mIntro = "";
    private String mCover = "";
    private String mQurl = "";
    private String mCategoryName = "";
    private String mSubCategoryName = "";
    private int mFinished;
    private double mScore;
    private long mReadCount;
    private int mCornerType;
    protected long mCount;
    public long wordCount;
    protected String mPriceText = "";
    protected String mDiscountText = "";
    private String mOriginalPrice = "";
    private JSONObject mStatParams;
    private JSONObject mJson;

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        mJson = json;
        mBookId = json.optLong("bid", mBookId);
        mTitle = json.optString("title", mTitle);
        mAuthor = json.optString("author", mAuthor);
        mIntro = json.optString("intro", mIntro);
        mCover = json.optString("cover", mCover);
        mQurl = json.optString("qurl", mQurl);
        mCategoryName = json.optString("catel2name", mCategoryName);
        mSubCategoryName = json.optString("catel3name", mSubCategoryName);
        mFinished = json.optInt("finished", mFinished);
        mScore = json.optDouble("score", 0);
        mReadCount = json.optLong("readCount", mReadCount);
        mCornerType = json.optInt("cornerType", mCornerType);
        mCount = json.optLong("count", mCount);
        wordCount = json.optLong("totalWords", wordCount);
        mPriceText = json.optString("priceText", mPriceText);
        mDiscountText = json.optString("discountText", mDiscountText);
        mOriginalPrice = json.optString("originalPrice", mOriginalPrice);
        mAlg = json.optString("alg", mAlg);
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            setStatParams(stat);
        }
    }

    public long getBookId() {
        return mBookId;
    }

    public void setBookId(long bookId) {
        mBookId = bookId;
    }

    public long getItemId() {
        return mBookId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBookName() {
        return getTitle();
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getIntro() {
        return mIntro;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public String getDescription() {
        return mIntro;
    }

    /** The cover's URL: the one the server gave, else the cover of the book id. */
    public String getCoverUrl() {
        return TextUtils.isEmpty(mCover) ? UniteCover.getCoverUrl(mBookId) : mCover;
    }

    public String getQurl() {
        return mQurl;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getSubCategoryName() {
        return mSubCategoryName;
    }

    /** 1 when the book is finished. */
    public int getFinished() {
        return mFinished;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public long getReadCount() {
        return mReadCount;
    }

    public int getCornerType() {
        return mCornerType;
    }

    /** The price shown: the server's price text. */
    public String getDisplayPrice() {
        return mPriceText;
    }

    public String getDisplayText() {
        return mDiscountText;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setAlg(String alg) {
        mAlg = alg;
    }

    public JSONObject getStatParams() {
        return mStatParams;
    }

    public void setStatParams(JSONObject statParams) {
        mStatParams = statParams;
        mStatParamString = statParams == null ? "" : statParams.toString();
    }

    public JSONObject getJson() {
        return mJson;
    }
}
