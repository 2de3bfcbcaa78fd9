/*
 * Shows a month-area card of book packs read from the "bags" array, under a fixed title. Each
 * entry becomes a ListBookBagItem. bindItems fills up to three pack views directly from the item
 * list in order, hiding views past its end, and each click sends stats and opens the pack. Because
 * getDisplayCount returns 1, a single pack is enough for the card to parse and bind.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListBookBagItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedBookPackView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

import org.json.JSONObject;

public class MonthAreaBookPackCard extends MonthAreaBaseCard {
    @Override
    protected void bindTitle() {
        ((UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), getTitleViewId())).setTitle("超值包");
    }

    @Override
    protected void statExposure() {
        // Exposure covers only the first mDispaly packs, which is one after parseData, even when
        // more pack views are filled.
        for (int i = 0; i < this.mDispaly && i < getItemList().size(); i++) {
            statItemExposure("packid", String.valueOf(((ListBookBagItem) getItemList().get(i)).getPackId()), i);
        }
    }

    @Override
    protected Item createItem(JSONObject bag) {
        ListBookBagItem result = new ListBookBagItem();
        result.parseData(bag);
        return result;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.card_month_area_book_pack;
    }

    @Override
    protected int getDisplayCount() {
        return 1;
    }

    @Override
    protected String getListKey() {
        return "bags";
    }

    @Override
    protected void bindItems() {
        // randomIndexes and bookItems are not used here; the views follow the item list order.
        List<Item> items = getItemList();
        int[] itemViewId = new int[]{R.id.layout_pack1, R.id.layout_pack2, R.id.layout_pack3};
        for (int i = 0; i < itemViewId.length; i++) {
            FeedBookPackView fg = (FeedBookPackView) ViewHolder.findCachedView(getCardRootView(), itemViewId[i]);
            if (items.size() <= i) {
                fg.setVisibility(View.GONE);
            } else {
                fg.setVisibility(View.VISIBLE);
                final ListBookBagItem bagItem = (ListBookBagItem) items.get(i);
                fg.setViewData(bagItem.buildViewModel());
                final int index = i;
                fg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without an event listener, the pack is not opened and its item click
                        // stat is not sent, but statBookClick still runs; since this card leaves
                        // bookItems empty, that stat carries only origin and origin2.
                        if (MonthAreaBookPackCard.this.getEvnetListener() != null) {
                            MonthAreaBookPackCard.this.statItemClick("packid", String.valueOf(bagItem.getPackId()), index);
                            bagItem.onBagClick(MonthAreaBookPackCard.this.getEvnetListener());
                        }
                        MonthAreaBookPackCard.this.statBookClick(index);
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        }
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    public MonthAreaBookPackCard(NativeBasePage bindPage) {
        super(bindPage, "MonthAreaBookPackCard");
    }
}
