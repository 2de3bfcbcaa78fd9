/*
 * Specializes the slot-model build for FeedAlikeItem, reusing the base mapping and then overriding
 * the cover position; any other BookItem yields null.
 */
package com.qq.reader.module.bookstore.qnative.card.adapter;

import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FeedAlikeItem;

public class HorSlotBookModelByFeedAlikeItemAdapter extends HorSlotBookModelByBookItemAdapter {
    @Override
    public HorSlotBookModel buildSlotModel(BookItem data, int itemtype, int onlineTag, int fixPosition, boolean isH5View) {
        if(data instanceof FeedAlikeItem){
            FeedAlikeItem item = (FeedAlikeItem) data;
            // The base call must run first because it creates currentModel; the raw corner type
            // then replaces the mapped cover tag it set.
            super.buildSlotModel(data, itemtype, onlineTag, fixPosition, isH5View);
            currentModel.position = item.getCornerType();
            return currentModel;
        }
        return null;
    }
}
