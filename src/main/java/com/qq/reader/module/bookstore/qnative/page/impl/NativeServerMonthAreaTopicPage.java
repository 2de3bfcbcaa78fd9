package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaSecondTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerMonthAreaTopicPage extends NativeFixedServerPage {

    public NativeServerMonthAreaTopicPage(Bundle paramBundle) {
        super(paramBundle);
    }

    /**
     * Replaces all cards. Without "topicList" the page stays empty, but jsonData, expiry and
     * version are still updated.
     */
    @Override public void applyJson(JSONObject paramJSONObject) {
        cards.clear();
        cardMap.clear();
        jsonString = paramJSONObject.toString();
        jsonData = paramJSONObject;
        // "expireTime" is in seconds; for example, 600 becomes 600000 ms.
        this.setExpireTime(paramJSONObject.optLong("expireTime") * 1000);
        version = paramJSONObject.optLong("pagestamp");
        JSONArray topList = paramJSONObject.optJSONArray("topicList");
        if (topList == null) {
            return;
        }
        BaseCard localTopicListCard = new MonthAreaSecondTopicCard(this);
        localTopicListCard.setEventListener(getEventListener());
        // The card is added whatever fillData returns, and is keyed in cardMap by card id rather
        // than type.
        localTopicListCard.fillData(topList);
        cards.add(localTopicListCard);
        cardMap.put(localTopicListCard.getCardId(), localTopicListCard);
    }

    @Override public void copyDataFrom(NativeServerPage paramNativePage, boolean paramBoolean) {

    }
}
