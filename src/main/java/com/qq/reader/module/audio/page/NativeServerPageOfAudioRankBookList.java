/*
 * Rank detail page that shows its books as AudioZoneMoreBookListCard rows of type "6". applyJson
 * replaces the parent's parsing and does not call super. It sets the page expiry from data and
 * then builds the rows through parseCardList, which adds each row to both cards and cardMap.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.bookstore.page.NativeServerRankDetailListBPage;
import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfAudioRankBookList extends NativeServerRankDetailListBPage {
    public NativeServerPageOfAudioRankBookList(Bundle bundle) {
        super(bundle);
    }

    /** The rank's books come as audio rows (parseCardList) in place of the rank board card. */
    @Override
    public void applyJson(JSONObject json) {
        // With a null json or no "data" object, nothing changes, including the expire time.
        JSONObject data = json == null ? null : json.optJSONObject("data");
        if (data != null) {
            // expireTime arrives in seconds and is stored in milliseconds: 600 becomes 600000, and
            // a missing value becomes 0.
            setExpireTime(data.optLong("expireTime", 0) * 1000);
            parseCardList(data);
        }
    }

    /**
     * Works like the classify page's version: every "lbookList" element becomes a row whether or
     * not fillData succeeds, and an exception is printed and ends the loop.
     */
    public void parseCardList(JSONObject json) {
        try {
            JSONArray bookArray = json.optJSONArray("lbookList");
            if (bookArray != null && bookArray.length() > 0) {
                for (int i = 0; i < bookArray.length(); i++) {
                    JSONObject bookJson = bookArray.optJSONObject(i);
                    BaseCard card = new AudioZoneMoreBookListCard(this, String.valueOf(6));
                    card.fillData(bookJson);
                    card.setEventListener(getEventListener());
                    this.cards.add(card);
                    cardMap.put(card.getCardId(), card);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDefaultStyle() {
        return false;
    }
}
