/*
 * Converts one parsed BookItem into a Hor2HorBookModel for a horizontal book card, copying its id,
 * texts and stat params and recording the column the book occupies.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

public class Hor2HorBookModelByBookItemAdapter extends BaseUIModelAdapter {

    public Hor2HorBookModel toHor2HorModel(BookItem data, int cardStyle, int onlineTag, int index, int imageType) {
        Hor2HorBookModel bookModel = new Hor2HorBookModel(String.valueOf(data.getBookId()));
        bookModel.text = data.getText();
        // The item's corner type is combined with the caller's imageType through
        // FeedCardCoverTagUtil to pick the cover tag.
        bookModel.position = FeedCardCoverTagUtil.getCoverTag(data.getCornerType(), imageType);
        bookModel.setStatParams(data.getStatParamString());
        bookModel.subtitle = data.getSubtitle();
        bookModel.subtitle3 = data.getDescription();
        bookModel.colIndex = index;
        return bookModel;
    }
}
