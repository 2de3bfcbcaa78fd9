/*
 * Binds a feed card from one JSON object. bindData first fills the title model, then lets
 * subclasses read extra fields, then computes the cover-tag flags, and finally rebuilds the item
 * list. Subclasses supply the array key and turn each array entry into an item.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedCommCardViewModel extends AbstractCardViewModel {
    private int tagFlags;

    /**
     * Returns false, and leaves the current items untouched, when the key has no array. Returns
     * false mid-way if an entry is not an object; items built before that entry stay in the list.
     */
    private boolean parseItems(JSONObject json) {
        JSONArray itemArray = json.optJSONArray(getArrayKey());
        if (itemArray == null) {
            return false;
        }
        // Clearing here means a rebind replaces the items instead of appending to them.
        getItems().clear();
        int length = itemArray.length();
        for (int i = 0; i < length; i++) {

            JSONObject item;
            try {
                item = itemArray.getJSONObject(i);
            } catch (JSONException e) {
                return false;
            }
            // A null result from createItem skips that entry, so list positions can differ from
            // the index passed in.
            Item item1 = createItem(i, item);
            if (null != item1) {
                getItems().add(item1);
            }
        }
        return true;
    }

    /**
     * Runs before the items are built, so fields a subclass stores here can be read in createItem.
     */
    protected void onBindExtra(JSONObject json) {

    }

    @Override
    public void bindData(JSONObject jsonObject) {
        // A missing topDesc or qurl gives null rather than an empty string. A missing title gives
        // optString's default.
        final String topDesc = jsonObject.optString("topDesc", null);
        final String rightDescription = jsonObject.optString("qurl", null);
        final String title = jsonObject.optString("title");
        titleModel.setMoreLink(topDesc);
        titleModel.setRightText(rightDescription);
        titleModel.setTitle(title);
        onBindExtra(jsonObject);

        applyExcludes(jsonObject);

        parseItems(jsonObject);
    }

    protected abstract String getArrayKey();

    protected abstract Item createItem(int index, JSONObject json);

    /**
     * Starts from every flag set, then clears one flag per listed code. For example,
     * "excludeSup":[1,3] leaves ALL_SUP_FLAGS with the TYPE_1 and TYPE_3 bits removed.
     */
    protected void applyExcludes(JSONObject json) {
        tagFlags = FeedCardCoverTagUtil.ALL_SUP_FLAGS;

        JSONArray array = json.optJSONArray("excludeSup");
        if (array == null) {
            return;
        }
        int len = array.length();
        if (len <= 0) {
            return;
        }
        for (int i = 0; i < len; i++) {
            // Codes outside 0 to 3 match no case and are ignored. Entries that are not numbers
            // read as 0 through optInt, and repeated codes clear the same bit again with no
            // further effect.
            final int code = array.optInt(i);
            switch (code) {
                case 0: {
                    tagFlags &= ~FeedCardCoverTagUtil.SUP_FLAG_TYPE_0;
                    break;
                }
                case 1: {
                    tagFlags &= ~FeedCardCoverTagUtil.SUP_FLAG_TYPE_1;
                    break;
                }
                case 2: {
                    tagFlags &= ~FeedCardCoverTagUtil.SUP_FLAG_TYPE_2;
                    break;
                }
                case 3: {
                    tagFlags &= ~FeedCardCoverTagUtil.SUP_FLAG_TYPE_3;
                    break;
                }
            }
        }
    }
}
