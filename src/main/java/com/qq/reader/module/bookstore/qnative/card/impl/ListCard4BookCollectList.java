/*
 * A list card whose rows are ListBookCollectItem objects drawn with the book-collection list
 * layout; JSON parsing, item handling and binding are inherited unchanged from ListCardCommon.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookCollectItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

public class ListCard4BookCollectList extends ListCardCommon
{

    public ListCard4BookCollectList(NativeBasePage page, String shopUrl)
    {
        super(page, shopUrl);
    }

    @Override
    public Item createItem()
    {
        return new ListBookCollectItem();
    }

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.nativestore_bookcollectlist_item;
    }
}
