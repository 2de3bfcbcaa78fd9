/*
 * Shows three free books taken from the "bookList" JSON array, turning each entry into a FreeItem.
 * The display count comes from the length of a three-slot array.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedHor3BookCard extends FeedCommonBaseCard {

    /**
     * Holds no real ids; only its length, 3, is read, as the display count.
     */
    private int[] bookIds = new int[3];

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        FreeItem item = new FreeItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected int getDisplayCount() {
        return bookIds.length;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_3;
    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    /**
     * Passes null for the page and card name and zero for spacing and count, so subclasses or
     * callers must supply the page context some other way.
     */
    protected FeedHor3BookCard() {
        super(null, null, 0, 0);
    }
}
