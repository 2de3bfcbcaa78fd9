/*
 * Shows a response's topicList as a single MonthAreaSecondTopicCard. applyJson replaces all
 * previous cards and cached JSON, records the expiry and page stamp, and adds the card only when
 * topicList exists. copyDataFrom takes nothing from the other page.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MonthAreaSecondTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerMonthAreaTopicPage extends NativeFixedServerPage {

    public NativeServerMonthAreaTopicPage(Bundle bundle) {
        super(bundle);
    }

    @Override public void applyJson(JSONObject json) {
        cards.clear();
        cardMap.clear();
        jsonString = json.toString();
        jsonData = json;
        // expireTime is scaled by 1000 before it is stored, so 600 becomes 600000; a missing value
        // gives 0.
        this.setExpireTime(json.optLong("expireTime") * 1000);
        version = json.optLong("pagestamp");
        JSONArray topList = json.optJSONArray("topicList");
        if (topList == null) {
            return;
        }
        BaseCard topicListCard = new MonthAreaSecondTopicCard(this);
        topicListCard.setEventListener(getEventListener());
        // The fillData result is not checked, so the card is listed even if it rejects the list.
        topicListCard.fillData(topList);
        cards.add(topicListCard);
        cardMap.put(topicListCard.getCardId(), topicListCard);
    }

    @Override public void copyDataFrom(NativeServerPage other, boolean isMerge) {

    }
}
