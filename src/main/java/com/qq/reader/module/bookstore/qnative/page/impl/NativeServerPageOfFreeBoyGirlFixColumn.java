/*
 * Builds the free-books request for either the male or the female selection and turns each entry
 * of the response's dataList into a card through CardBuilder. After the cards are added, applyJson
 * sets version to 1 or -1 from freeStatus. needsLoadMore always returns true whatever version
 * holds, and getFragmentClass supplies no fragment of its own.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativeServerComposeChildPage;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.CardBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfFreeBoyGirlFixColumn extends BaseNativeServerComposeChildPage {
    public NativeServerPageOfFreeBoyGirlFixColumn(Bundle bundle) {
        super(bundle);
    }

    @Nullable
    @Override
    protected IStatInfo createStatInfo(Bundle bundle) {
        return super.createStatInfo(bundle);
    }

    @Nullable
    @Override
    public String buildRequestUrl(@Nullable Bundle bundle) {
        String paramBuild;
        // The key_from argument picks the endpoint: "page_tab_free_boy" gives selectFreeMale?, and
        // any other value, including a missing one, gives selectFreeFemale?.
        String action = bundle.getString("key_from");
        if ("page_tab_free_boy".equals(action)) {
            paramBuild = "selectFreeMale?";
        } else {
            paramBuild = "selectFreeFemale?";
        }
        return new NativeAction(bundle).buildUrl(OldServerUrl.FREE_BOOK_URL, paramBuild);
    }

    @Override
    public void copyFrom(@Nullable NativeBasePage from) {
        super.copyFrom(from);
    }

    /**
     * freeStatus 为 1 时 version 置为 1，否则置为 -1
     */
    @Override
    public void applyJson(JSONObject jsonObject) {
        super.applyJson(jsonObject);
        // A response without a dataList array adds no cards.
        JSONArray dataList = jsonObject.optJSONArray("dataList");
        int size = dataList == null ? 0 : dataList.length();
        boolean hasData = false;
        for (int i = 0; i < size; i++) {
            JSONObject cardObj = dataList.optJSONObject(i);
            // CardBuilder can return null for an entry it does not build, and such entries are
            // skipped, so the card count can be lower than dataList's length.
            BaseCard card = CardBuilder.build(this, cardObj);
            if (card != null) {
                card.setEventListener(getEventListener());
                cards.add(card);
            }
        }

        // A missing freeStatus defaults to 1, so a response without that field still leaves
        // version at 1.
        int state = jsonObject.optInt("freeStatus", 1);
        if (state == 1) {
            hasData = true;
        } else {
            hasData = false;
        }

        if (hasData) {
            version = 1;
        } else {
            version = -1;
        }
    }

    @Override
    public boolean needsLoadMore() {
        return true;
    }


    @Override
    protected void onDataMerged(@Nullable JSONObject originJson, @Nullable JSONObject modifyJson) {

    }

    @Nullable
    @Override
    public Class getFragmentClass() {
        return null;
    }

}
