package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.Item;

import java.util.List;

/**
 * Rows of a book list that is topped up with supply books (the "no more books, you may also like"
 * rows the card inserts): the rows are the list the card hands over, drawn like any list card row.
 */
public class SupplyBookListAdapter extends NativeBookStoreListAdapter {

    public SupplyBookListAdapter(Context context, ListCardCommon card, List<Item> rows) {
        super(context, card, false);
        this.items = rows;
    }
}
