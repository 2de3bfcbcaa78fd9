package com.qq.reader.module.feed.data.impl;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;

import org.json.JSONObject;

/**
 * Base of the feed's cards: a card that may be clicked as a whole (isClickEnable), remembers
 * whether it was clicked, keeps the json it was built from and its jump link (mQURL).
 */
public abstract class FeedBaseCard extends BaseCard {

    /** whether a click on the whole card opens it */
    public boolean isClickEnable = true;

    /** the card's jump link ("qurl") */
    protected String mQURL;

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

    @Override
    public void doClickedCard() {
        clickedStatus = true;
        if (!TextUtils.isEmpty(mQURL) && getEvnetListener() != null) {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL, null);
        }
    }

    /** Opens an item of the card and reports the click on the book. */
    protected void doItemClick(String qurl, String bookId, String statParams) throws Exception {
        clickedStatus = true;
        if (!TextUtils.isEmpty(qurl) && getEvnetListener() != null) {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl, null);
        }
        statItemClick("bid", bookId, statParams, -1);
    }
}
