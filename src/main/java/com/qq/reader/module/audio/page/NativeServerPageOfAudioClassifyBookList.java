package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.module.audio.card.AudioZoneMoreBookListCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfClassify;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfAudioClassifyBookList extends NativeServerPageOfClassify {
    public NativeServerPageOfAudioClassifyBookList(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected void parseCardList(JSONObject json) {
        try {
            // A missing or empty "lbookList" adds no cards. An exception stops parsing but keeps
            // the cards already added.
            JSONArray bookArray = json.optJSONArray("lbookList");
            if (bookArray != null && bookArray.length() > 0) {
                for (int i = 0; i < bookArray.length(); i++) {
                    JSONObject bookJson = bookArray.optJSONObject(i);
                    BaseCard card = new AudioZoneMoreBookListCard(this, String.valueOf(5));
                    card.fillData(bookJson);
                    card.setEventListener(getEventListener());
                    this.cardList.add(card);
                    // Cards sharing an id overwrite each other in cardMap, while cardList keeps
                    // every one.
                    cardMap.put(card.getCardId(), card);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDefaultStyle() {
        return false;
    }
}
