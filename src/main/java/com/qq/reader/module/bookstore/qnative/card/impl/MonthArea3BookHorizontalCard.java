/*
 * Shows a row of book slots in a month-area card, each slot drawn from a model built while
 * parsing. During the base card's parse, createItem turns each JSON book into a FreeItem and
 * caches a HorSlotBookModel under its book id. Later, bindItems picks the items to show, finds
 * each slot view by the ids in slotViewIds and looks the model up by book id. The number of slots,
 * and so the number of books shown, equals slotViewIds.length.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelByFreeItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.card.view.FeedHor3BookItemView;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MonthArea3BookHorizontalCard extends MonthAreaBaseCard {
    private int cardStyle;
    protected int[] slotViewIds;
    /**
     * Filled by createItem and read by bindItems; it is keyed by book id, so two entries with the
     * same id keep only the later model and both slots show it.
     */
    private HashMap<Long, HorSlotBookModel> slotModels = new HashMap<>();

    protected MonthArea3BookHorizontalCard() {
        super(null, null);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hor_3;
    }

    @Override
    protected int getDisplayCount() {
        return this.slotViewIds.length;
    }

    @Override
    protected void statExposure() {
        for (int i = 0; i < this.mDispaly && i < this.bookItems.size(); i++) {
            statItemExposure("bid", String.valueOf(this.bookItems.get(i).getBookId()), i);
        }
    }

    @Override
    protected int getTitleViewId() {
        return R.id.layout_card_title;
    }

    @Override
    protected Item createItem(JSONObject book) {
        FreeItem freeItem = new FreeItem();
        freeItem.parseData(book);
        // The cover tag comes from getCoverTag, so cardStyle must already hold its value when
        // parsing runs for the slot models to carry the matching tag.
        HorSlotBookModel horSlot = new HorSlotBookModelByFreeItemAdapter().buildSlotModelWithoutFlag(freeItem, 5, 1, getCoverTag());
        this.slotModels.put(Long.valueOf(freeItem.getBookId()), horSlot);
        return freeItem;
    }

    @Override
    protected void bindItems() {
        this.bookItems.clear();
        int i;
        // With picked indexes, the i-th slot takes the item at randomIndexes[i]; without them, the
        // first mDispaly items are taken in list order.
        if (this.randomIndexes != null) {
            for (i = 0; i < this.mDispaly; i++) {
                this.bookItems.add((BookItem) getItemList().get(this.randomIndexes[i]));
            }
        } else {
            for (i = 0; i < this.mDispaly && i < getItemList().size(); i++) {
                this.bookItems.add((BookItem) getItemList().get(i));
            }
        }
        if (this.bookItems.size() > 0) {
            int maxSize = this.bookItems.size();
            // Both bounds keep the slot index inside bookItems and the shown count; e.g. 3 books
            // and mDispaly 3 fill slots 0, 1 and 2.
            for (i = 0; i < maxSize && i < this.mDispaly; i++) {
                FeedHor3BookItemView itemView = (FeedHor3BookItemView) ViewHolder.findCachedView(getCardRootView(), this.slotViewIds[i]);
                final BookItem item = this.bookItems.get(i);
                long bookId = item.getBookId();
                itemView.setViewData(this.slotModels.get(Long.valueOf(bookId)));
                // index and item are captured per slot, so each listener reports and opens its own
                // book after the loop has moved on.
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MonthArea3BookHorizontalCard.this.statBookClick(index);
                        MonthArea3BookHorizontalCard.this.statFeedClick(index);
                        item.handleClick(MonthArea3BookHorizontalCard.this.getEvnetListener());
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        }
    }

    /**
     * Maps cardStyle to a cover tag mask: styles 1 and 2 give the normal tag, 3 gives the
     * three-style tag, and any other value, including the field's default 0, gives TAG_ALL.
     */
    public int getCoverTag() {
        switch (this.cardStyle) {
            case 1:
            case 2:
                return FeedCardCoverTagUtil.TAG_STYLE_NORMAL;
            case 3:
                return FeedCardCoverTagUtil.TAG_STYLE_THREE;
            default:
                return FeedCardCoverTagUtil.TAG_ALL;
        }
    }
}
