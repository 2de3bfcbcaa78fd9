/*
 * Builds the full surrounding-content list page: buildRequestUrl asks NativeAction to build the
 * request from SURROUNDING_ALL_URL and the page bundle, and applyJson rebuilds the cards from the
 * response. Pull-to-refresh is on and load-more is off, so one response forms the whole list.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.SurroundItemCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForSurroundingAll;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfSurroundingAll extends NativeServerPage {


    public NativeServerPageOfSurroundingAll(Bundle arguments) {
        super(arguments);
    }

    @Override
    public String buildRequestUrl(Bundle data) {
        return new NativeAction(data).buildUrl(OldServerUrl.SURROUNDING_ALL_URL, "");
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        try {
            // Both collections are emptied first, so every response replaces the previous list
            // instead of adding to it.
            cards.clear();
            cardMap.clear();
            JSONArray surroundingArray = jsonObject.optJSONArray("dynamicInfo");

            // The page stamp becomes the page version; a missing field gives 0.
            version = jsonObject.optLong("pagestamp");

            // One SurroundItemCard per element of dynamicInfo, registered both in display order in
            // cards and by card id in cardMap; a missing or empty array leaves the page with no
            // cards.
            if (surroundingArray != null && surroundingArray.length() > 0) {
                int size = surroundingArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject table = surroundingArray.optJSONObject(i);
                    BaseCard baseCard = new SurroundItemCard(this, "");
                    baseCard.setEventListener(this.getEventListener());
                    baseCard.fillData(table);

                    cards.add(baseCard);
                    cardMap.put(baseCard.getCardId(), baseCard);
                }
            }
        } catch (Exception e) {
            // Any exception only prints a trace, so cards added before the failure stay on the
            // page.
            e.printStackTrace();
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForSurroundingAll.class;
    }

    @Override
    public boolean supportsRefresh() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }
}
