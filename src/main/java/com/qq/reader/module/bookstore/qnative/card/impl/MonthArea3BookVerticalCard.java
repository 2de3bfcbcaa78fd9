/*
 * Shows up to three books stacked in a month-area card, using three fixed single-book views.
 * During the base card's parse, createItem turns each JSON book into a plain BookItem. bindItems
 * then selects which items to show, either by the picked random indexes or in list order. It fills
 * each view with a model built for the current cardStyle and wires its click to stats and the
 * book's own click handling; views with no matching book are hidden.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class MonthArea3BookVerticalCard extends MonthAreaBaseCard {
    private int cardStyle;

    protected MonthArea3BookVerticalCard() {
        super(null, null);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    protected void statExposure() {
        for (int i = 0; i < this.mDispaly && i < this.bookItems.size(); i++) {
            statItemExposure("bid", String.valueOf(this.bookItems.get(i).getBookId()), i);
        }
    }

    @Override
    protected Item createItem(JSONObject book) {
        BookItem result = new BookItem();
        result.parseData(book);
        return result;
    }

    @Override
    protected void bindItems() {
        this.bookItems.clear();
        int i;
        if (this.randomIndexes != null) {
            for (i = 0; i < this.mDispaly; i++) {
                this.bookItems.add((BookItem) getItemList().get(this.randomIndexes[i]));
            }
        } else {
            for (i = 0; i < this.mDispaly && i < getItemList().size(); i++) {
                this.bookItems.add((BookItem) getItemList().get(i));
            }
        }
        // The slot count is fixed at three here, independent of mDispaly; e.g. with two selected
        // books the third view is set GONE.
        int[] itemViewId = new int[]{R.id.single_book_content1, R.id.single_book_content2, R.id.single_book_content3};
        for (i = 0; i < itemViewId.length; i++) {
            SingleBookItemView sb = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), itemViewId[i]);
            if (this.bookItems.size() <= i) {
                sb.setVisibility(View.GONE);
                continue;
            }
            // Visibility is set each time, so a view hidden by an earlier bind with fewer books is
            // shown again.
            sb.setVisibility(View.VISIBLE);
            final BookItem book = this.bookItems.get(i);
            SingleBookModelByBookItemAdapter singleBookModelByBookItemAdapter = new SingleBookModelByBookItemAdapter();
            // Style 3 builds the model with 31 and the three-style tag; styles 1 and 2 and any
            // other value use 3 with the normal tag.
            switch (this.cardStyle) {
                case 1:
                case 2:
                    sb.setViewData(singleBookModelByBookItemAdapter.buildModelWithCover(book, 3, FeedCardCoverTagUtil.TAG_STYLE_NORMAL));
                    break;
                case 3:
                    sb.setViewData(singleBookModelByBookItemAdapter.buildModelWithCover(book, 31, FeedCardCoverTagUtil.TAG_STYLE_THREE));
                    break;
                default:
                    sb.setViewData(singleBookModelByBookItemAdapter.buildModelWithCover(book, 3, FeedCardCoverTagUtil.TAG_STYLE_NORMAL));
                    break;
            }
            final int index = i;
            sb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthArea3BookVerticalCard.this.statBookClick(index);
                    MonthArea3BookVerticalCard.this.statFeedClick(index);
                    // handleClick is skipped when no event listener is attached, but the click
                    // stats before it are still sent.
                    if (MonthArea3BookVerticalCard.this.getEvnetListener() != null) {
                        book.handleClick(MonthArea3BookVerticalCard.this.getEvnetListener());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }
}
