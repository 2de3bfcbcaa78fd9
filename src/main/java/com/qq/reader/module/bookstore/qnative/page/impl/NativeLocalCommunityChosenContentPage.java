/*
 * Builds a page of community "chosen" issues. The request URL carries the bundle's pushTime. The
 * response's issueList array becomes one CommunityChosenListCard per non-null entry, and each card
 * is added both to the card list and to the card map.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.qmessage.data.impl.CommunityChosenListCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeLocalCommunityChosenContentPage extends NativeServerPage {
    public NativeLocalCommunityChosenContentPage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // A missing pushTime falls back to an empty string, so the query ends as "?pushTime=".
        return (new NativeAction(bundle)).buildUrl(OldServerUrl.COMMUNITY_CHOSEN_CONTENT_URL, "?pushTime=" + bundle.getString("pushTime", ""));
    }

    @Override
    public void applyJson(JSONObject object) {
        super.applyJson(object);
        JSONArray array = object.optJSONArray("issueList");
        if (array != null) {
            try {
                // A JSONException from get stops the loop, but the cards added before it stay on
                // the page.
                for (int i = 0;i < array.length(); i++) {
                    Object obj = array.get(i);
                    if (obj != null) {
                        BaseCard baseCard = new CommunityChosenListCard(this, CommunityChosenListCard.class.getSimpleName());
                        baseCard.fillData(obj);
                        this.cards.add(baseCard);
                        // The map key is the array index as a string, so null entries leave gaps:
                        // for [a, null, b] the keys are "0" and "2".
                        this.cardMap.put("" + i, baseCard);
                        baseCard.setEventListener(getEventListener());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
