/*
 * A topics page that requests the topics url with the arguments as parameters and turns each entry
 * of list into a long-image topic card. The column id comes from KEY_ACTIONID at construction and
 * is handed to every card before the card is filled. Only cards whose fillData succeeds get the
 * event listener and are stored.
 */
package com.qq.reader.module.bookstore.secondpage.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForCanLoadMore;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.bookstore.secondpage.card.TopicSingleLongImageDividerCard;
import com.qq.reader.module.bookstore.secondpage.util.SecondPageUrlUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfThirdTopics extends NativeServerPage {

    private String columnId;

    public NativeServerPageOfThirdTopics(Bundle args) {
        super(args);
        // Read once at construction; it is null when the argument is missing.
        columnId = args.getString("KEY_ACTIONID");
    }

    @Override
    public String buildRequestUrl(Bundle in) {
        String url = OldServerUrl.SecondPageUrl.URL_TOPICS;
        return SecondPageUrlUtil.buildUrlWithParams(url, in);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // A missing pagestamp gives version 0.
        this.version = json.optLong("pagestamp");

        JSONArray itemsJson = json.optJSONArray("list");
        if (itemsJson != null && itemsJson.length() > 0) {
            int size = itemsJson.length();
            JSONObject obj;
            for (int i = 0; i < size; i++) {
                obj = itemsJson.optJSONObject(i);
                TopicSingleLongImageDividerCard card = new TopicSingleLongImageDividerCard(this, "topics");
                // Set before fillData, so the id is already in place while the card reads its
                // data.
                card.setColumnId(columnId);
                if (card.fillData(obj)) {
                    card.setEventListener(getEventListener());
                    cards.add(card);
                    // Keyed by card type, so a later topic card of the same type replaces the
                    // earlier one in cardMap, while all of them stay in cards.
                    cardMap.put(card.getType(), card);
                }

            }
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentForCanLoadMore.class;
    }

    /**
     * These fixed answers make the page report itself as expired on every check and never as
     * coming from the server.
     */
    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean isFromServer() {
        return false;
    }
}
