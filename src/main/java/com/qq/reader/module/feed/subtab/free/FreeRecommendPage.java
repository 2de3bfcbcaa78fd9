/*
 * Feed page for free recommendations. It builds its request from a one-time cold-start flag and
 * the most recently read book id, then pads the bottom of the parsed page to 16 with a blank card.
 * It shares FeedFreeFragment with the new-user free page, always reports ready and always asks for
 * a forced request.
 */
package com.qq.reader.module.feed.subtab.free;

import android.os.Bundle;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.feed.card.FeedEmptyMarginCard;
import com.qq.reader.module.feed.subtab.FeedPageWithInfoStream;

import org.json.JSONObject;

public final class FreeRecommendPage extends FeedPageWithInfoStream {

    public FreeRecommendPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(OldServerUrl.SERVER_URL)
                .append("selectFreeRecommend?tabtype=0");
        // The cold-start flag is cleared in the bundle once read. Only the first request after a
        // cold start sends refreshFlag=0, and later requests send 1.
        boolean isColdStart = bundle != null && bundle.getBoolean("is_cold_start", false);
        if (isColdStart) {
            bundle.putBoolean("is_cold_start", false);
            urlBuilder.append("&refreshFlag=0");
        } else {
            urlBuilder.append("&refreshFlag=1");
        }

        long recentReadBid = Config.ReadConfig.getRecentReadBid();
        // A bid of 12345 appends "&recentReadBid=12345"; a zero or negative bid is left out.
        if (recentReadBid > 0) {
            urlBuilder.append("&recentReadBid=").append(recentReadBid);
        }
        return urlBuilder.toString();
    }

    @Override
    public void applyJson(JSONObject data) {
        super.applyJson(data);

        CardDecorationModel model = getDecoration();

        if (null == model) {
            return;
        }

        // This holds the decoration's bottom padding, not a card count. A padding of 10 adds an
        // empty margin card given 16 - 10 = 6, while 16 or more adds nothing.
        int cardListSize = model.getPaddingBottom();

        // 底部留白不足 16 时补一个空白卡片
        if (cardListSize < 16) {
            BaseCard emptyCard = new FeedEmptyMarginCard(this, "emptyCard", 16 - cardListSize);
            getCards().add(emptyCard);
            cardMap.put(emptyCard.getType(), emptyCard);
        }
    }

    @Override
    public Class<?> getFragmentClass() {
        return FeedFreeFragment.class;
    }

    @Override
    public String getPageTag() {
        return "page_free_recommend";
    }

    @Override
    public boolean getReady() {
        return true;
    }

    @Override
    public boolean needsForceRequest() {
        return true;
    }
}
