/*
 * A list card of big-format book entries that stamps every entry with an action tag from the host
 * page before parsing it. The constructor reads the tag once from the page's NativeAction extras.
 * parseData then rebuilds the item list from the card's data array, copying that tag into each
 * entry's JSON under actionTag so BigBookItem receives it along with the rest of the entry.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.item.BigBookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListCard4BigBook extends ListCardCommon
{

    private String actionTag;

    public ListCard4BigBook(NativeBasePage page, String shopUrl)
    {
        super(page, shopUrl);
        NativeAction nativeAction = new NativeAction(page.getArguments());
        actionTag = nativeAction.getExtras().getString("KEY_ACTIONTAG");
    }

    @Override
    protected boolean parseData(JSONObject cardObject) throws Exception
    {
        JSONArray array = cardObject.optJSONArray("data");
        boolean result = false;
        // The list is cleared before the null check, so a card whose JSON has no data array, or an
        // empty one, ends up with no items and returns false.
        getItemList().clear();
        if (null != array)
        {
            int count = array.length();
            if (count > 0)
            {
                result = true;
                JSONObject itemObject = null;
                for (int i = 0; i < count; i++)
                {
                    itemObject = array.getJSONObject(i);
                    itemObject.put("actionTag", actionTag);
                    BigBookItem item = (BigBookItem) createItem();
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
        return new BigBookItem();
    }

    @Override
    public int getLayoutId(int viewType)
    {
        return R.layout.localstore_card_big_bookinfo;
    }

}
