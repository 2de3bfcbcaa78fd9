/*
 * Shows free books from the "bookList" JSON array in a horizontal layout of either four or eight
 * slots. The number shown is chosen in getDisplayCount from the itemCount and itemSpacing passed
 * to the constructor. Each entry is parsed into a FreeItem.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedHor4BookCard extends FeedCommonBaseCard {

    /**
     * Eight slot ids; all eight are used only in the eight-book case of getDisplayCount, and
     * otherwise only the first four.
     */
    protected int[] bookIds = new int[]{
            R.id.layout_book_1,
            R.id.layout_book_2,
            R.id.layout_book_3,
            R.id.layout_book_4,
            R.id.layout_book_5,
            R.id.layout_book_6,
            R.id.layout_book_7,
            R.id.layout_book_8,
    };

    public FeedHor4BookCard(NativeBasePage bindPage, int itemSpacing, int itemCount) {
        super(bindPage, "FeedHor4BookCard", itemSpacing, itemCount);
    }

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        FreeItem item = new FreeItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected int getDisplayCount() {
        // Example: itemCount 2 gives 4. With itemCount 3, itemSpacing 4 or 5 gives 8, and any
        // other spacing, such as 2, gives 4.
        if (itemCount != 3) {
            return 4;
        }
        if (itemSpacing == 4 || itemSpacing == 5) {
            // 8本
            return bookIds.length;
        }

        // 4本
        return 4;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_4;
    }

    @Override
    protected String getListName() {
        return "bookList";
    }


}
