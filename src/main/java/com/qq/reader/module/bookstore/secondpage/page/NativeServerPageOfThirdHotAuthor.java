/*
 * A hot-author page that requests a fixed path under the base server url, with the arguments added
 * as parameters. It makes one hot-author card for each dataList entry. Parsing stops after the
 * base applyJson when the code is missing or non-zero. Cards are kept only when their fillData
 * accepts the entry.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.NativeFixedServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;
import com.qq.reader.module.feed.card.FeedPublishiHotAuthorCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdHotAuthor extends NativeFixedServerPage {


    public NativeServerPageOfThirdHotAuthor(Bundle args) {
        super(args);
    }
    /**
     * Returns whether the card was kept. A rejected card gets no listener and is not stored in
     * cards or cardMap.
     */
    private boolean bindCard(BaseCard card, JSONObject json) {
        if (card.fillData(json)) {
            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
            return true;
        }
        return false;
    }

    @Override
    public String buildRequestUrl(Bundle in) {
        String url = OldServerUrl.BASE_URL + "select/second/hotauthor";
        return SecondPageUrlUtil.buildUrlWithParams(url, in);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // code defaults to -1, so a response without it is treated as a failure and yields no
        // cards.
        int code = json.optInt("code", -1);
        if (code != 0) {
            return;
        }

        // A missing pagestamp gives version 0.
        this.version = json.optLong("pagestamp");

        JSONArray dataArray = json.optJSONArray("dataList");
        // A missing dataList leaves the page with only what the base applyJson produced.
        if(dataArray==null){
            return;
        }

        int size = dataArray.length() ;
        JSONObject obj;
        for (int i = 0; i < size; i++) {
            obj = dataArray.optJSONObject(i);
            // The card data sits under each entry's data key; entries without that key are
            // skipped.
            obj = obj.optJSONObject("data");

            if(obj==null){
                continue;
            }

            FeedPublishiHotAuthorCard card = new FeedPublishiHotAuthorCard(this, 8,
                    1);
            bindCard(card, obj);
        }

    }

    /**
     * Empty override: copying data from another page does nothing here.
     */
    @Override
    public void copyDataFrom(NativeServerPage page, boolean appendTask) {

    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }
}
