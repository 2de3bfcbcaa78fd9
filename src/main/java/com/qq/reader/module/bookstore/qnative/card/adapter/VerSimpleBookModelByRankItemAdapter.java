/*
 * Maps a BookItem to a SimpleVerticalBookModel holding only its book id as a string and its
 * subtitle, or returns null for a null item.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.SimpleVerticalBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;

public class VerSimpleBookModelByRankItemAdapter extends BaseUIModelAdapter {

    public SimpleVerticalBookModel createSimpleModel(BookItem bookItem){
        if(bookItem != null) {
            SimpleVerticalBookModel model = new SimpleVerticalBookModel("" + bookItem.getBookId());
            model.subtitle = bookItem.getSubtitle();

            return model;
        }
        return null;
    }
}
