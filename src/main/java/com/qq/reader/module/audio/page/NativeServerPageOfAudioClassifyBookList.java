/*
 * Classify book-list page that shows its books as AudioZoneMoreBookListCard rows of type "5". When
 * data arrives, the base page handling runs first and parseCardList then appends one row per
 * "lbookList" entry to the shared cards list and cardMap. Supplement books reach cards through
 * fillSupplyBookCard, which keeps only rows that fill successfully. The book list card of the
 * parent page is switched off by returning null.
 */
package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfClassify;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfAudioClassifyBookList extends NativeServerPageOfClassify {
    public NativeServerPageOfAudioClassifyBookList(Bundle bundle) {
        super(bundle);
    }

    /** The list's books come as audio rows (parseCardList) in place of the classify page's book list card. */
    @Override
    protected ListCardCommon createBookListCard() {
        return null;
    }

    @Override
    public void onDataLoaded(JSONObject result) {
        // Runs before parseCardList, so the audio rows are appended after anything the base
        // handling already put into cards.
        super.onDataLoaded(result);
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data != null) {
            parseCardList(data);
        }
    }

    /** The supplement books (sent when the list has no topic) come as audio rows too. */
    @Override
    protected void fillSupplyBookCard(JSONObject json) {
        // A present "topicinfo" object means the list has a topic, so no supplement rows are
        // built.
        if (json == null || json.optJSONObject("topicinfo") != null) {
            return;
        }
        JSONArray array = json.optJSONArray("supplementBookList");
        for (int i = 0; array != null && i < array.length(); i++) {
            BaseCard card = new AudioZoneMoreBookListCard(this, String.valueOf(5));
            card.setEventListener(getEventListener());
            // Only rows whose fillData returns true are kept, and they go into cards but not into
            // cardMap.
            if (card.fillData(array.optJSONObject(i))) {
                this.cards.add(card);
            }
        }
    }

    /**
     * Adds one row per "lbookList" element to both cards and cardMap, keyed by the card's id. A
     * missing or empty array adds nothing. Any exception is printed and stops the loop, and rows
     * added before it stay in place.
     */
    protected void parseCardList(JSONObject json) {
        try {
            JSONArray bookArray = json.optJSONArray("lbookList");
            if (bookArray != null && bookArray.length() > 0) {
                for (int i = 0; i < bookArray.length(); i++) {
                    JSONObject bookJson = bookArray.optJSONObject(i);
                    BaseCard card = new AudioZoneMoreBookListCard(this, String.valueOf(5));
                    // The fillData result is not checked, so every element becomes a row; a
                    // non-object element reaches fillData as null.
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
