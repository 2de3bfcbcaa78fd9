package com.qq.reader.module.bookstore.qnative.page.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.TopicListCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerOfTopicList extends NativeFixedServerPage {

    /**
     * Replaces all cards. Without "topicList" the page stays empty, but jsonData, expiry and
     * version are still updated.
     */
    @Override public void applyJson(JSONObject paramJSONObject) {
        cards.clear();
        cardMap.clear();
        jsonString = paramJSONObject.toString();
        jsonData = paramJSONObject;
        // Seconds to milliseconds; for example, 600 becomes 600000.
        this.setExpireTime(paramJSONObject.optLong("expireTime") * 1000);
        version = paramJSONObject.optLong("pagestamp");
        JSONArray topList = paramJSONObject.optJSONArray("topicList");
        if (topList == null) {
            return;
        }
        BaseCard localTopicListCard = new TopicListCard(this);
        localTopicListCard.setEventListener(getEventListener());
        // The card is added whatever fillData returns, and is keyed in cardMap by card id.
        localTopicListCard.fillData(topList);
        cards.add(localTopicListCard);
        cardMap.put(localTopicListCard.getCardId(), localTopicListCard);
    }

    @Override public void copyDataFrom(NativeServerPage paramNativePage, boolean paramBoolean) {

    }

    /**
     * Built with no bundle, so nothing here can read page arguments.
     */
    protected NativeServerOfTopicList() {
        super(null);
    }
}
