package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.card.FeedBannerCard;
import com.qq.reader.module.feed.card.FeedBottomBlankCard;
import com.qq.reader.module.feed.subtab.FeedBasePage;

import org.json.JSONObject;

public class NativeServerPageOfFeedDynamic extends FeedBasePage {


    public NativeServerPageOfFeedDynamic(Bundle bundle) {
        super(bundle);

    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // The URL is OldServerUrl.SERVER_URL plus the jump path; it is null when the bundle or the path is
        // missing or empty.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("KEY_JUMP_PAGE_URL"))) {
            return OldServerUrl.SERVER_URL + bundle.getString("KEY_JUMP_PAGE_URL");
        }
        return null;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfFeedDynamic.class;
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        super.applyJson(jsonObject);
        // The banner is added at the front only when no card of that type exists yet, so repeated
        // calls keep just one.
        if (!cardMap.containsKey("FeedBannerCard")) {
            BaseCard card = new FeedBannerCard(this, 0, 0);
            card.fillData(new JSONObject());
            card.setEventListener(getEventListener());
            cards.add(0, card);
            cardMap.put(card.getType(), card);
        }

        // A bottom blank card is appended on every call, and its entry in cardMap replaces any earlier
        // one of the same type.
        BaseCard feedBottomBlankCard = new FeedBottomBlankCard(this, 50);
        feedBottomBlankCard.fillData(new JSONObject());
        feedBottomBlankCard.setEventListener(getEventListener());
        cards.add(feedBottomBlankCard);
        cardMap.put(feedBottomBlankCard.getType(), feedBottomBlankCard);
    }

}
