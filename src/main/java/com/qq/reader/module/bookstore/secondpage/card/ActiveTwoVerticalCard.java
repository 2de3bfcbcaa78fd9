/*
 * Renders a second-page bookstore card that shows up to two books from a JSON "list" in a
 * three-slot vertical layout. parseData clears and refills the inherited item list with
 * JZCollectCardItem objects, which attachView then reads by index 0 and 1, so data is parsed
 * before the view is attached. attachView binds the title, the more action and column exposure,
 * then fills each book slot with a model, a click handler and an exposure report, and hides the
 * third slot.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.item.JZCollectCardItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveTwoVerticalCard extends SecondPageBaseCard {

    public ActiveTwoVerticalCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public void attachView() {
        bindTitleInfo();
        bindMoreAction();
        statColumnExposure();
        bindSingleBook(R.id.single_book_content1, 0, sequence + "");
        bindSingleBook(R.id.single_book_content2, 1, sequence + "");
        // The shared layout holds three slots; this card only uses two.
        ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content3)
                .setVisibility(View.GONE);
    }

    /**
     * A slot is bound only when the list holds an item at i2; with a single parsed item, slot two
     * is left untouched rather than hidden.
     */
    private void bindSingleBook(int i, final int i2, String str) {
        if (getItemList().size() > i2) {
            final JZCollectCardItem jZCollectCardItem = (JZCollectCardItem) getItemList().get(i2);
            SingleBookModel buildDefaultModel = new SingleBookModelByBookItemAdapter().buildDefaultModel(jZCollectCardItem, getCategoryType());
            SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), i);
            singleBookItemView.setViewData(buildDefaultModel);
            singleBookItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click statistic records the book id and slot position before the item's
                    // own click handling runs.
                    ActiveTwoVerticalCard.this.statItemClick("bid", String.valueOf(jZCollectCardItem.getBookId()), i2);
                    jZCollectCardItem.handleClick(ActiveTwoVerticalCard.this.getEvnetListener());
                    EventTrackAgent.onClick(view);
                }
            });
            // Exposure is reported at bind time, so each attachView call reports the bound books
            // again.
            reportBookExposure(jZCollectCardItem.getBookId() + "", i2);
        }
    }

    private void reportBookExposure(String str, int i) {
        statItemExposure("bid", str, i);
    }

    @Override
    public boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        // Clearing first keeps a repeated parse from appending duplicate items after the old ones.
        getItemList().clear();
        JSONArray optJSONArray = jSONObject.optJSONArray("list");
        // A missing or empty list returns false and leaves the item list empty.
        if (optJSONArray == null || optJSONArray.length() <= 0) {
            return false;
        }
        int length = optJSONArray.length();
        for (int i = 0; i < length; i++) {
            // A non-object element makes getJSONObject throw, which ends parsing with an
            // exception.
            JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
            JZCollectCardItem jZCollectCardItem = new JZCollectCardItem();
            jZCollectCardItem.parseData(jSONObject2);
            addItem(jZCollectCardItem);
        }
        return true;
    }

    @Override
    public int getCategoryType() {
        // This value is passed to buildDefaultModel when each book model is built.
        return 67;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.card_title;
    }

    @Override
    public boolean selfPrepareData() {
        return false;
    }
}
