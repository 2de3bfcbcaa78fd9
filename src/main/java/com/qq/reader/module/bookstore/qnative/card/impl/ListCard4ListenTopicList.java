/*
 * A list card of listen-topic entries built from the card JSON's adList array rather than a data
 * array. Each entry is parsed by a ListenBookListItem from createItem and drawn with the
 * listen-topic list layout.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListenBookListItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCard4ListenTopicList extends ListCardCommon
{
    public ListCard4ListenTopicList(NativeBasePage page, String shopUrl)
    {
        super(page, shopUrl);
    }

    @Override
    protected boolean parseData(JSONObject cardObject) throws Exception
    {
        JSONArray array = cardObject.optJSONArray("adList");
        boolean result = false;
        if (null != array)
        {
            final int count = array.length();
            // Clearing happens only once adList exists, so a card without that key keeps its
            // previous items while still returning false; an empty array clears them and also
            // returns false.
            getItemList().clear();
            if (count > 0)
            {
                result = true;
                JSONObject itemObject = null;
                Item item = null;
                for (int i = 0; i < count; i++)
                {
                    itemObject = array.getJSONObject(i);
                    item = createItem();
                    item.parseData(itemObject);
                    addItem(item);
                }
            }
        }
        return result;
    }

    @Override
    public Item createItem()
    {
        return new ListenBookListItem();
    }

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.nativestore_listentopiclist_item;
    }
}
