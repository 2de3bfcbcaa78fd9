/*
 * Card that shows a titled, vertical list of ranking entries. parseData rebuilds the item list
 * from the JSON "data" array and tags each item with the user's preferred sex, and attachView
 * rebuilds one RankItemLayout per item inside the container. Clicks are debounced per entry before
 * the item handles navigation.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.RankListItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.appconfig.Config;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankCard extends BaseCard {
    private String title;
    // 用户偏好的性别，排行跳转时带上
    private final int mSex = Config.UserConfig.getUserPreferSex(ReaderApplication.getApplicationImp());

    public RankCard(NativeBasePage nativePage, String cardId) {
        super(nativePage, cardId);
    }

    @Override
    public void attachView() {
        // The title view is only made visible when parsing found a non-empty title; otherwise it
        // keeps its layout default.
        if (!TextUtils.isEmpty(title)) {
            CardTitle cardTitle = (CardTitle) ViewFinder.find(getCardRootView(), R.id.title_btn);
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setCardTitle(37, title);
        }

        ViewGroup rankLayout = (ViewGroup) getCardRootView().findViewById(R.id.container);
        // Clearing first keeps repeated attachView calls from stacking duplicate rows.
        rankLayout.removeAllViews();
        RankItemLayout itemLayout;
        for (int i = 0; i < getItemList().size(); i++) {
            final RankListItem item = (RankListItem) getItemList().get(i);
            itemLayout = new RankItemLayout(getEvnetListener().getFromActivity());
            itemLayout.setVisibility(View.VISIBLE);
            itemLayout.setItemData(item);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                // Each row's listener keeps its own last-click time, so the 300 ms guard applies
                // per row, not across rows.
                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    long currentMillons = Calendar.getInstance().getTimeInMillis();
                    // A second tap within 300 ms of the last accepted one is ignored for
                    // navigation, though the click is still reported to EventTrackAgent below.
                    if (currentMillons - lastClickTime > 300) {
                        lastClickTime = currentMillons;
                        item.doClick(getEvnetListener());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            rankLayout.addView(itemLayout);
        }
    }

    @Override
    public boolean parseData(JSONObject jsonObject) throws Exception {
        // Clearing makes parsing replace earlier items instead of appending to them.
        getItemList().clear();
        title = jsonObject.optString("title");
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        RankListItem item;
        // A missing "data" array leaves the card with no items, yet parseData still returns true.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            item = new RankListItem();
            item.parseData(json);
            item.setSex(mSex);
            addItem(item);
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_bankcard;
    }
}
