/*
 * Renders a feed card with one large top book and four smaller horizontal book slots, filled from
 * the "bookList" JSON array where every entry is parsed into a FreeItem. bindBookViews walks the
 * first mDispaly positions, picking each item through randomListIndex. Position 0 goes to the top
 * single-book view and positions 1 onward go to the views cached under bookViewIds. Each click
 * handler saves the stat column, lets recordClickOrigin replace it for that click's statistics,
 * then restores it. Subclasses override getTopSingleBookView to choose which top view is shown.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.adapter.HorSlotBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelWithColumnIdByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

import org.json.JSONObject;

public class Feed1PlusHor4BookCard extends FeedCommonBaseCard {

    /**
     * Returned by isLastRandomEnabled; starts false.
     */
    private boolean topBookEnabled = false;
    /**
     * Order matters: index 0 is the top slot and indices 1–4 are the horizontal slots, so
     * bindBookViews uses position i directly as an index here; the length (5) is also the display
     * count.
     */
    private final int[] bookViewIds = new int[]{R.id.layout_top_single_book, R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3, R.id.layout_book_4};

    public Feed1PlusHor4BookCard(NativeBasePage bindPage, int index, int subIndex) {
        super(bindPage, "1PlusHor4BookCard", index, subIndex);
    }

    @Override
    protected boolean parseData(org.json.JSONObject json) throws java.lang.Exception {
        return super.parseData(json);
    }

    @Override
    protected String getListName() {
        return "bookList";
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return topBookEnabled;
    }

    @Override
    protected int getDisplayCount() {
        // Five, one per entry of bookViewIds.
        return bookViewIds.length;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {

        // The custom gray, rounded decoration with 12 side margins and a 16 bottom margin is used
        // only when there is more than one background image; returning true tells the caller to
        // apply it.
        if (this.backgroundImages.length > 1) {

            CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
            builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
            builder.margin(12, 0, 12, 16);
            builder.radius(12, 12, 12, 12);
            builder.padding(0, 0, 0, 0);
            this.setCardDecorationModel(builder.build());
            // 设置卡片的装饰类
            return true;
        } else {
            return super.isNeedCustomCardDecoration();
        }
    }

    /**
     * Expects the list to hold a FreeItem at every randomListIndex[i] for i below mDispaly; any
     * exception, such as a bad cast or index, stops binding the remaining slots and is only
     * printed.
     */
    protected void bindBookViews(List<Item> onclickitemLists) {
        try {
            for (int i = 0; i < mDispaly; i++) {
                // The displayed order follows randomListIndex, not list order, so slot i can show
                // any list entry.
                final FreeItem item = (FreeItem) onclickitemLists.get(randomListIndex[i]);
                final int position = i;
                if (i == 0) {
                    final SingleBookItemView topBookView = getTopSingleBookView();
                    topBookView.setVisibility(View.VISIBLE);
                    topBookView.setViewData(new SingleBookModelWithColumnIdByBookItemAdapter().createModel(item, 14, getCoverType(), true));
                    topBookView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The column is saved so that recordClickOrigin's override lasts only
                            // for this click's statistics.
                            String pre = mCardStatInfo.getColumn();
                            recordClickOrigin(item);
                            statItemClick("bid", String.valueOf(item.getBookId()), position);
                            // Failures opening the detail page are caught, so the stat column
                            // below is still restored.
                            try {
                                item.openDetail(getEvnetListener().getFromActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mCardStatInfo.setColumn(pre);
                            EventTrackAgent.onClick(v);
                        }
                    });
                } else {

                    // Positions 1–4 use the horizontal item views, looked up by the same index in
                    // bookViewIds.
                    final FeedHor4BookItemView bookview = (FeedHor4BookItemView) ViewHolder.findCachedView(getCardRootView(), bookViewIds[i]);
                    HorSlotBookModel horSlotBookModel = new HorSlotBookModelWithColumnIdByBookItemAdapter().buildSlotModelWithColumnId(item, itemCount, itemSpacing,getCoverType(),true);
                    // Every horizontal slot gets the same slotIndex, whatever its position.
                    horSlotBookModel.slotIndex = 2;
                    bookview.setViewData(horSlotBookModel);
                    bookview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String pre = mCardStatInfo.getColumn();
                            recordClickOrigin(item);
                            statItemClick("bid", String.valueOf(item.getBookId()), position);
                            // Horizontal slots use the item's own click handling, while the top
                            // slot opens the detail page directly.
                            item.handleClick(getEvnetListener());
                            mCardStatInfo.setColumn(pre);
                            EventTrackAgent.onClick(v);
                        }
                    });

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Item createItem(int index, JSONObject jsonObject) {
        // Every entry becomes a FreeItem, which the cast in bindBookViews relies on.
        FreeItem freeShareBookCollectionItem = new FreeItem();
        freeShareBookCollectionItem.parseData(jsonObject);
        return freeShareBookCollectionItem;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_1_plus_hor_4_book;
    }

    /**
     * Changes the column only when stat params exist, dataType is "cl" and origin is non-empty.
     * For example, {"dataType":"cl","origin":"x"} sets the column to "x", while a dataType of
     * "bid" leaves it unchanged.
     */
    private void recordClickOrigin(BookItem bookItem) {
        JSONObject statParams = bookItem.getStatParams();
        if(null == statParams) {
            return;
        }

        String dataType = statParams.optString("dataType", "");
        if(!"cl".equals(dataType)) {
            return;
        }

        String Origin = statParams.optString("origin", "");
        if (!TextUtils.isEmpty(Origin)) {
            this.mCardStatInfo.setColumn(Origin);
        }
    }

    /**
     * Hides single_book_content and returns layout_top_single_book. Feed1PlusHor4BookCard_3 does
     * the reverse.
     */
    protected SingleBookItemView getTopSingleBookView(){
        SingleBookItemView topBookView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), bookViewIds[0]);
        ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content).setVisibility(View.GONE);
        return topBookView;
    }
}
