/*
 * Adds to a pay channel the amounts parsed from its "amounts" array. The list is filled once, in
 * the constructor, and the getter returns it live, so callers that change it change this item.
 */
package com.xx.pay.model;

import com.ixlefen.pay.core.entity.PayChannelItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A pay channel with the amounts it offers ("amounts"). */
public class PayChannelItemWithTag extends PayChannelItem {

    private final ArrayList<PayAmountWithTagItem> amounts = new ArrayList<>();

    public PayChannelItemWithTag(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("amounts");
        // A missing array leaves the list empty, and non-object entries are skipped; for example,
        // [{..}, 5, {..}] yields two items.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                amounts.add(new PayAmountWithTagItem(item));
            }
        }
    }

    public ArrayList<PayAmountWithTagItem> getPayAmountWithTagItemArrayList() {
        return amounts;
    }
}
