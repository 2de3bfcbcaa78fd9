/*
 * Detail-list ad banner that specialises AdvCard_Circle with a fixed 97dp banner height, its own
 * layouts and its own statistics hooks. parseAdList reads only the adList array, to build the
 * card's CardStatInfo from a positionId. Click and exposure callbacks report each AdvItem's ad id
 * together with its position.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.AdvItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailListAdvCard_Circle extends AdvCard_Circle {
    public DetailListAdvCard_Circle(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
        // Converts 97dp to pixels and overrides the inherited banner height.
        this.bannerHeight = YWCommonUtil.dpToPx(97.0f);
    }

    @Override
    public void parseAdList(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("adList");
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            if (length > 0) {
                String positionId = "";
                // Each object entry overwrites positionId, so the last one wins: entries "a" then
                // "b" give "b". If no entry is an object, the empty string is used. If adList is
                // missing or empty, mCardStatInfo is left unchanged.
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        positionId = optJSONObject.optString("positionId");
                    }
                }
                this.mCardStatInfo = new CardStatInfo(positionId);
            }
        }
    }

    @Override
    public void onItemClick(AdvItem advItem, int position) {
        if (advItem != null) {
            statItemClick("jump", "aid", String.valueOf(advItem.getAdId()), position);
        }
    }

    @Override
    public void onItemExposure(AdvItem advItem, int position) {
        if (advItem != null) {
            statItemExposure("jump", "aid", String.valueOf(advItem.getAdId()), position);
        }
    }

    @Override
    public void onPositionExposure(int i) {
        // Positions at or beyond the list size are ignored, as are items that are not AdvItem.
        if (getItemList() != null && getItemList().size() > 0 && getItemList().size() > i) {
            Item item = getItemList().get(i);
            if (item instanceof AdvItem) {
                onItemExposure((AdvItem) item, i);
            }
        }
    }

    @Override
    protected void onColumnVisible() {
        super.onColumnVisible();
        // A failure in column statistics is printed and swallowed, so it does not break the
        // visibility callback.
        try {
            statColumnExposure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachView() {
        // Only delegates; all binding comes from AdvCard_Circle.
        super.attachView();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_match_screen_adv;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_detail_adv_banner;
    }
}
