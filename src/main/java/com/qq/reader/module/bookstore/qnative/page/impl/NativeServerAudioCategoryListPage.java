/*
 * After the base page applies the JSON, discards its cards and rebuilds them from bookList. The
 * result is a single ListCard4AudioBook holding the whole array and registered in cardMap, or no
 * cards at all when bookList is absent.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCard4AudioBook;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerAudioCategoryListPage extends NativeServerPage {

    public NativeServerAudioCategoryListPage(Bundle mBundle) {
        super(mBundle);
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        JSONArray books = json.optJSONArray("bookList");
        // Clearing after super.applyJson drops whatever the base page built, so only the book-list
        // card can remain.
        cards.clear();
        cardMap.clear();
        if (books != null) {// 书单列表
            BaseCard baseCard = new ListCard4AudioBook(this, "bookList",arguments);
            baseCard.setEventListener(getEventListener());
            baseCard.fillData(books);
            this.cards.add(baseCard);
            cardMap.put(baseCard.getCardId(), baseCard);
        }
    }
}
