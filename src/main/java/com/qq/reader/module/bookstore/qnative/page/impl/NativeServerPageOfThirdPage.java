/*
 * Shows a single book list whose whole array goes into one ListCard4Book, with load-more driven by
 * the server's nextPage flag. applyJson replaces the cards, caches the raw JSON, and sets expiry,
 * version and nextPage. It may also store the column name as the page title in the arguments. A
 * private stat-info subclass adds the action id from the page bundle as the stat column.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.stat.newstat.StatData;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4Book;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdPage extends NativeFixedServerPage {
    /** 1 when the server has a further page of the list. */
    protected int nextPage;

    @Override
    public boolean isLoadMoreEnabled() {
        // nextPage comes from optInt, so a missing field gives 0 and turns load-more off; only
        // exactly 1 turns it on.
        return nextPage == 1;
    }

    /**
     * Adds the KEY_ACTIONID value from the bundle to every stat record, applied after the base
     * page stat info; a null bundle leaves the column null.
     */
    private static class ThirdPageStatInfo extends PageStatInfo {
        private String actionId;

        public ThirdPageStatInfo(@Nullable Bundle extras) {
            super(extras);
            if(extras != null){
                actionId = extras.getString("KEY_ACTIONID");
            }
        }

        @Override
        public void apply(@Nullable StatData statData) {
            super.apply(statData);
            if(statData != null){
                statData.setColumn(actionId);
            }
        }
    }

    public NativeServerPageOfThirdPage(Bundle arguments) {
        super(arguments);
    }

    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        return new ThirdPageStatInfo(bundle);
    }

    @Override
    public void applyJson(JSONObject jsonObject) {
        cards.clear();
        cardMap.clear();
        jsonString = jsonObject.toString();
        jsonData = jsonObject;
        // expireTime arrives in seconds and is stored in milliseconds: 600 becomes 600000, and a
        // missing field gives 0.
        setExpireTime(jsonObject.optLong("expireTime") * 1000);
        version = jsonObject.optLong("pagestamp");
        nextPage = jsonObject.optInt("nextPage");
        JSONArray array = jsonObject.optJSONArray("bookList");
        // bookList takes precedence; books is read only when bookList is absent, and if both are
        // missing no card is created.
        if(array == null){
            array = jsonObject.optJSONArray("books");
        }
        if(array != null) {
            BaseCard baseCard = new ListCard4Book(this, "bookList");
            baseCard.setEventListener(this.getEventListener());
            baseCard.fillData(array);
            cards.add(baseCard);
            cardMap.put(baseCard.getCardId(), baseCard);
        }
        JSONObject columnInfo = jsonObject.optJSONObject("columnInfo");
        // The title is written only when no title is already in the arguments and the name is
        // non-empty, so the first response that supplies a name sets the title and later responses
        // keep it.
        if(columnInfo != null && !arguments.containsKey("LOCAL_STORE_IN_TITLE")){
            String title = columnInfo.optString("name");
            if(!TextUtils.isEmpty(title)) {
                arguments.putString("LOCAL_STORE_IN_TITLE", title);
            }
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean onlyLoaded) {

    }
}
