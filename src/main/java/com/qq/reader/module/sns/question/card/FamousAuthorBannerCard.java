/*
 * A circular advert banner: parseData turns each entry of the data array into an AdvItem with an
 * image URL and a jump URL, which the base card then displays. Card exposure and item clicks are
 * reported with the card id as origin, while item exposure sends nothing. startAutoScroll and
 * stopAutoScroll let the hosting page control paging.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.card.impl.AdvCard_Circle;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.AdvViewPager;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousAuthorBannerCard extends AdvCard_Circle {
    public FamousAuthorBannerCard(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);
    }

    /**
     * Left empty, so individual item exposures send no event.
     */
    @Override
    protected void reportItemExposure() {
    }

    @Override
    protected void reportItemClick() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getCardId());
        RDM.stat("event_z469", map, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportExposure() {
        HashMap<String, String> map = new HashMap<>();
        map.put("origin", getCardId());
        RDM.stat("event_z468", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Scrolling starts only when there are more than one item and a pager exists; with zero or one
     * item the call does nothing.
     */
    public void startAutoScroll() {
        List<Item> items = getItemList();
        if (items != null && items.size() > 1) {
            AdvViewPager pager = getAdvViewPager();
            if (pager != null) {
                pager.startAutoScroll();
            }
        }
    }

    /**
     * Uses the same guard as startAutoScroll, so a banner with at most one item is never touched.
     */
    public void stopAutoScroll() {
        List<Item> items = getItemList();
        if (items != null && items.size() > 1) {
            AdvViewPager pager = getAdvViewPager();
            if (pager != null) {
                pager.stopAutoScroll();
            }
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // optJSONArray returns null for a missing key, so the data array must be present. Entries
        // become items in array order, missing fields become empty URLs, and an empty array still
        // returns true.
        JSONArray jsonArray = json.optJSONArray("data");
        for (int i = 0, len = jsonArray.length(); i < len; ++i) {
            JSONObject object = jsonArray.optJSONObject(i);
            String src = object.optString("imageUrl");
            String url = object.optString("qurl");
            AdvItem item = new AdvItem(src);
            item.setJumpUrl(url);
            addItem(item);
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_adv_banner_with_bottom_divider;
    }
}
