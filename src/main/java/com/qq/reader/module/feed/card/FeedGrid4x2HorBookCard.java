/*
 * Shows up to eight ranked books in a four-row, two-column grid, each built from one JSON entry of
 * the "bookList" array. The grid size comes from the four row ids times the two book-slot ids, and
 * both createItem and getDisplayCount use that product. Each entry is parsed into a RankItem,
 * which adds a heat value and a rank label to the usual book fields.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 4行2列书籍卡片，条目为排行榜书籍
 */
public class FeedGrid4x2HorBookCard extends FeedCommonBaseCard {

    /**
     * Row container ids; the array's length (4) is the row count of the grid.
     */
    private int[] lineIds = new int[]{
            R.id.layout_hor_2_book_line_1,
            R.id.layout_hor_2_book_line_2,
            R.id.layout_hor_2_book_line_3,
            R.id.layout_hor_2_book_line_4
    };

    /**
     * Book-slot ids within a row; the length (2) is the column count, so 4 × 2 = 8 books are
     * shown.
     */
    private int[] bookIds = new int[]{
            R.id.layout_book_1,
            R.id.layout_book_2,
    };

    public FeedGrid4x2HorBookCard(NativeBasePage bindPage, String card2x2HorBook) {
        // Unlike the sibling cards, the caller does not choose the spacing and count; the fixed
        // values 9 and 1 take the places that hold itemSpacing and itemCount in FeedHor4BookCard's
        // constructor.
        super(bindPage, card2x2HorBook, 9, 1);
    }

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        // Resets mDispaly to 8 on every parsed item, so the value holds even when the list is
        // shorter than eight.
        mDispaly = lineIds.length * bookIds.length;
        RankItem item = new RankItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected int getDisplayCount() {
        return lineIds.length * bookIds.length;
    }

    @Override
    protected boolean isLastRandomEnabled(){
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_grid_4x2_hor_book;

    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    public static class RankItem extends BookItem {

        public long rankValue;                             // 排行榜的热度
        public String rankName;                             // 排行榜字段描述

        @Override
        public void parseData(JSONObject json) {
            super.parseData(json);
            // A missing "rankvalue" gives 0 and a missing "rankname" gives an empty string, so
            // neither field is null after parsing.
            rankValue = json.optLong("rankvalue", 0);
            rankName = json.optString("rankname", "");
        }
    }
}
