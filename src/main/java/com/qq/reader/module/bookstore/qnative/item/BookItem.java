/*
 * Holds one book as a card lists it. parseData fills it from the book's JSON, the cards read it
 * back through getters, and openDetail opens it (handleClick does the same, taking the activity
 * from the listener). parseData falls back to each field's current value when a key is missing, so
 * parsing a second, partial JSON over the first only overwrites the keys it carries. The stat
 * string kept in mStatParamString goes to the detail page when the book has no usable qurl.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import com.qq.reader.common.utils.UniteCover;

import org.json.JSONObject;

/**
 * A book of a card: id, title, author, intro, cover, categories, word count and state, score and
 * counts, price texts, its stat params, read from the book's JSON.
 */
public class BookItem extends Item {

    /**
     * Parsed from "bid". It doubles as the item id, and it picks the cover through UniteCover when
     * no cover URL came.
     */
    private long mBookId;
    private String mTitle = "";
    private String mAuthor = "";
    private String mIntro = "";
    private String mCover = "";
    private String mQurl = "";
    private String mCategoryName = "";
    private String mSubCategoryName = "";
    /**
     * Parsed from "finished". Only the value 1 reads as finished in getStatus; any other value, 0
     * included, shows as serialising.
     */
    private int mFinished;
    private double mScore;
    private long mReadCount;
    private int mCornerType;
    /**
     * The raw "count" of the entry; countText keeps the same number narrowed to int.
     */
    protected long mCount;
    /**
     * Read from "totalWords", not from a "wordCount" key.
     */
    public int wordCount;
    /** The count the card shows beside the book (readers, fans, ...), and its likes. */
    public int countText;
    public int likeCount;
    /**
     * Copied from likeCount at each parse, with no formatting of its own.
     */
    public int likeCountText;
    /** A tag the server adds after the book's state (a label of the list). */
    public String extraTag = "";
    /** The cover corner tag, as the feed's tag JSON. */
    public JSONObject tagInfo;
    /** The short name of the book's category, and the flags of its cover tags (FeedCardCoverTagUtil). */
    public String categoryShortName = "";
    public int coverTagFlag;
    private String mSubtitle = "";
    private String mText = "";
    private String mText2 = "";
    private String mDisplayCount = "";
    private String mCountUnit = "";
    private String mUnit = "";
    private long mUnitValue;
    private String mFirstRightText = "";
    private String mSecondRightText = "";
    private String mDisplaySubText = "";
    private String mReadPeople = "";
    private String mInfo = "";
    private String mExtraInfo = "";
    private String mDiscountTag = "";
    private String mDiscountPrice = "";
    private String mAnchor = "";
    private String mTag = "";
    protected String mPriceText = "";
    protected String mDiscountText = "";
    private String mOriginalPrice = "";
    /**
     * The entry's "stat_params" object, kept together with its string form in mStatParamString by
     * setStatParams.
     */
    private JSONObject mStatParams;
    /**
     * The JSON of the last parse, kept as it was given.
     */
    private JSONObject mJson;

    @Override
    public void parseData(JSONObject json) {
        // A null entry leaves every field as it was.
        if (json == null) {
            return;
        }
        mJson = json;
        // Each opt call below passes the field's current value as the fallback, so a missing key
        // keeps what an earlier parse or a setter stored: parsing {"bid":5} and then {"title":"A"}
        // leaves the book id at 5 and sets the title to "A".
        mBookId = json.optLong("bid", mBookId);
        mTitle = json.optString("title", mTitle);
        mAuthor = json.optString("author", mAuthor);
        mIntro = json.optString("intro", mIntro);
        mCover = json.optString("cover", mCover);
        mQurl = json.optString("qurl", mQurl);
        mCategoryName = json.optString("catel2name", mCategoryName);
        mSubCategoryName = json.optString("catel3name", mSubCategoryName);
        mFinished = json.optInt("finished", mFinished);
        // Unlike its neighbours, the score falls back to 0, so an entry without "score" clears a
        // score that an earlier parse or setScore stored.
        mScore = json.optDouble("score", 0);
        mReadCount = json.optLong("readCount", mReadCount);
        mCornerType = json.optInt("cornerType", mCornerType);
        mCount = json.optLong("count", mCount);
        wordCount = json.optInt("totalWords", wordCount);
        // The long count is narrowed to int, so a count beyond the int range wraps here while
        // mCount keeps the full value.
        countText = (int) mCount;
        likeCount = json.optInt("likeCount", likeCount);
        likeCountText = likeCount;
        extraTag = json.optString("extraTag", extraTag);
        // No fallback here: an entry without a "tagInfo" object sets the tag to null.
        tagInfo = json.optJSONObject("tagInfo");
        mSubtitle = json.optString("subtitle", mSubtitle);
        mText = json.optString("text", mText);
        mText2 = json.optString("text2", mText2);
        mDisplayCount = json.optString("displayCount", mDisplayCount);
        mCountUnit = json.optString("countUnit", mCountUnit);
        mUnit = json.optString("unit", mUnit);
        mUnitValue = json.optLong("unitValue", mUnitValue);
        mFirstRightText = json.optString("firstRightText", mFirstRightText);
        mSecondRightText = json.optString("secondRightText", mSecondRightText);
        mDisplaySubText = json.optString("displaySubText", mDisplaySubText);
        mReadPeople = json.optString("readPeople", mReadPeople);
        mInfo = json.optString("info", mInfo);
        mExtraInfo = json.optString("extraInfo", mExtraInfo);
        mDiscountTag = json.optString("discountTag", mDiscountTag);
        mDiscountPrice = json.optString("discountPrice", mDiscountPrice);
        mAnchor = json.optString("anchor", mAnchor);
        mTag = json.optString("tag", mTag);
        mPriceText = json.optString("priceText", mPriceText);
        mDiscountText = json.optString("discountText", mDiscountText);
        mOriginalPrice = json.optString("originalPrice", mOriginalPrice);
        mAlg = json.optString("alg", mAlg);
        // The stat params are replaced only when the entry carries them; otherwise mStatParams and
        // mStatParamString keep what they held.
        JSONObject stat = json.optJSONObject("stat_params");
        if (stat != null) {
            setStatParams(stat);
        }
    }

    public int getWordCount() {
        return wordCount;
    }

    public long getBookId() {
        return mBookId;
    }

    public void setBookId(long bookId) {
        mBookId = bookId;
    }

    /**
     * A book's item id is its book id.
     */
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
        // A null or empty cover string falls back to the cover derived from the book id, so a book
        // parsed without "cover" still gets an image address.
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
        // Returns the "priceText" the server sent, unformatted; getDisplayText and getDiscountText
        // both return "discountText".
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
        // A null object clears the stat string to empty rather than keeping the old one, so the
        // object and its string change together.
        mStatParamString = statParams == null ? "" : statParams.toString();
    }

    public JSONObject getJson() {
        return mJson;
    }

    /** The book's state as shown: finished or serialising. */
    public String getStatus() {
        // Compares against 1 only, so any other "finished" value shows as serialising.
        return mFinished == 1 ? "完结" : "连载";
    }

    public String getBookStatus() {
        return getStatus();
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getText() {
        return mText;
    }

    public String getText2() {
        return mText2;
    }

    public String getDisplayCount() {
        return mDisplayCount;
    }

    public String getCountUnit() {
        return mCountUnit;
    }

    public String getUnit() {
        return mUnit;
    }

    public long getUnitValue() {
        return mUnitValue;
    }

    public String getFirstRightText() {
        return mFirstRightText;
    }

    public String getSecondRightText() {
        return mSecondRightText;
    }

    public String getDisplaySubText() {
        return mDisplaySubText;
    }

    public String getReadPeople() {
        return mReadPeople;
    }

    public String getInfo() {
        return mInfo;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getDiscountText() {
        return mDiscountText;
    }

    public String getDiscountTag() {
        return mDiscountTag;
    }

    public String getDiscountPrice() {
        return mDiscountPrice;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public String getTag() {
        return mTag;
    }

    public JSONObject getTagInfo() {
        return tagInfo;
    }

    /** Opens the book: its qurl when the server gave one, else its detail page. */
    public void openDetail(Activity activity) {
        // Without an activity nothing opens.
        if (activity == null) {
            return;
        }
        try {
            // A qurl is used only when it is non-empty and URLCenter recognises it. Otherwise, or
            // when checking or running it throws, the exception is logged and the detail page
            // opens with the book id and the stat string.
            if (!TextUtils.isEmpty(mQurl) && URLCenter.isMatchQURL(mQurl)) {
                URLCenter.excuteURL(activity, mQurl);
                return;
            }
        } catch (Exception e) {
            Logger.e("BookItem", "qurl " + mQurl + ": " + e);
        }
        // Reached when no qurl ran: there was none, it was not recognised, or it threw.
        JumpActivityUtil.goBookDetail(activity, String.valueOf(mBookId), mStatParamString, null, null);
    }

    /**
     * A null listener opens nothing; openDetail then handles a null activity.
     */
    public void handleClick(IEventListener listener) {
        if (listener != null) {
            openDetail(listener.getFromActivity());
        }
    }
}
