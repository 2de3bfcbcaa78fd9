/*
 * A list card whose rows are ListBookBagItem objects drawn with the book-bag list item layout;
 * parsing, item handling and binding all come from ListCardCommon, and only these two factory
 * hooks are replaced.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookBagItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

public class ListCard4BagVip extends ListCardCommon
{

    public ListCard4BagVip(NativeBasePage page, String shopUrl)
    {
        super(page, shopUrl);
    }

    @Override
    public Item createItem()
    {
        return new ListBookBagItem();
    }

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.nativestore_bookbaglist_item;
    }

}
