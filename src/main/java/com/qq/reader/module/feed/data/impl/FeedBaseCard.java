package com.qq.reader.module.feed.data.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedDataUtil;
import com.qq.reader.statistics.EventTrackAgent;

import org.json.JSONObject;

/**
 * Base of the feed's cards: a card that may be clicked as a whole (isClickEnable), remembers
 * whether it was clicked, keeps the json it was built from and its jump link (mQURL), its title
 * as the server sends it, and which cover tags it shows.
 */
public abstract class FeedBaseCard extends BaseCard {

    /** the card needs no data from the server (a local card) */
    public static final int DATA_STATE_LOCAL = 1001;

    /** whether a click on the whole card opens it */
    public boolean isClickEnable = true;

    /** the card's jump link ("qurl") */
    protected String mQURL;

    /** where the card's data comes from, DATA_STATE_LOCAL for a card without server data */
    protected int mDataState;

    /** the title the server gives, its style ("topStyle") and the default title of the card */
    protected String mServerTitle;
    protected int mServerTitleStyle;
    protected String mTitle;

    /** the card's "ext_info" object */
    protected JSONObject ext_info;

    /** whether the divider under the card is shown */
    protected boolean mShowDivider = true;

    /** last index of the items that take part in the random choice of the shown items */
    protected int mLastRandomEndPos = -1;

    private boolean clickedStatus;

    public FeedBaseCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        if (json == null) {
            return false;
        }
        mQURL = json.optString("qurl", mQURL);
        return true;
    }

    /** The json the card was filled from, to store the feed for the next start. */
    public JSONObject getDataSourceObj() {
        return mJson != null ? mJson : new JSONObject();
    }

    public CardStatInfo getCardStatInfo() {
        return mCardStatInfo;
    }

    /** The cover tags the card shows: all, less those of its "excludeSup" list. */
    protected void parseExcludeTag(JSONObject json) {
        setBookCoverType(FeedDataUtil.getCardParams(json));
    }

    /** Where the card's data came from (DATA_STATE_LOCAL for data kept on the device). */
    public void setDataStatus(int status) {
        mDataState = status;
    }

    /** The cover tags the card's books show. */
    public int getCoverType() {
        return getBookCoverType();
    }

    /** Whether the card may be swiped away in the feed list. */
    public boolean swipeEnable() {
        return true;
    }

    public void setmLastRandomEndPos(int pos) {
        mLastRandomEndPos = pos;
    }

    public void setShowDivider(boolean show) {
        mShowDivider = show;
    }

    public boolean isClickedStatus() {
        return clickedStatus;
    }

    /** Makes the whole card clickable or not, as isClickEnable says. */
    protected void checkClickEnable() {
        View root = getCardRootView();
        if (root == null) {
            return;
        }
        if (isClickEnable) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickedCard();
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            root.setOnClickListener(null);
            root.setClickable(false);
        }
    }

    /** The whole card was clicked: it is marked clicked and its link is opened. */
    public void doClickedCard() {
        clickedStatus = true;
        if (!TextUtils.isEmpty(mQURL) && getEvnetListener() != null) {
            try {
                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Opens an item of the card and reports the click on the book. */
    protected void doItemClick(String qurl, String bookId, String statParams) throws Exception {
        clickedStatus = true;
        if (!TextUtils.isEmpty(qurl) && getEvnetListener() != null) {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl, null);
        }
        statItemClick("bid", bookId, -1);
    }
}
