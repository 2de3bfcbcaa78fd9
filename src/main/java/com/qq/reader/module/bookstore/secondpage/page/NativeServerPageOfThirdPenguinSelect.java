/*
 * Loads a second-level page of selected books and turns each entry of the answer's dataList into a
 * FeedPenguinSelectBookCard. The request URL is a fixed path on the server with the bundle's
 * parameters added. The page is shown in a fragment that can load more.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;
import com.qq.reader.module.feed.card.FeedPenguinSelectBookCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdPenguinSelect extends NativeFixedServerPage {

    public NativeServerPageOfThirdPenguinSelect(Bundle bundle)
    {
        super(bundle);
    }

    /**
     * Adds the card only when fillData accepts the data. cardMap is keyed by card type, so cards
     * of the same type replace each other there while all of them stay in cards.
     */
    private boolean addCard(BaseCard card, JSONObject cardData) {
        if(card.fillData(cardData)) {

            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
            return true;
        }
        return false;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return SecondPageUrlUtil.buildUrlWithParams(OldServerUrl.SERVER_URL + "select/second/penguinrmd", bundle);
    }

    @Override
    public void applyJson(JSONObject json) {
        // The base class parses first. The rest runs only for code 0; a missing code counts as -1,
        // so parsing stops there too.
        super.applyJson(json);
        if (json.optInt("code", -1) != 0) {
            return;
        }
        // The pagestamp becomes the page version, or 0 when it is absent.
        version = json.optLong("pagestamp");
        JSONArray dataList = json.optJSONArray("dataList");
        if (dataList == null) {
            return;
        }
        int length = dataList.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemData = dataList.optJSONObject(i).optJSONObject("data");
            // Entries without a "data" object are skipped.
            if (itemData != null) {
                addCard(new FeedPenguinSelectBookCard(this, 7,1), itemData);
            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }

    @Override
    public void onPageChanged(NativeServerPage page, boolean flag) {}

}
