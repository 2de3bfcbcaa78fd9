/*
 * Marks the end of the information stream: a card with no items and no list name that only
 * inflates its end-of-stream layout. It reports parsing success through parseFallback and replaces
 * the stat info with an empty one. Its margins are the left and right margins of the page's
 * decoration.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 *  没有数据 card
 */
public class FeedInfoStreamEndCard extends FeedCommonBaseCard{

    @Override
    protected boolean parseFallback() {
        return true;
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        mCardStatInfo = new CardStatInfo("");
    }

    /**
     * 使用页面 Decoration 的左右边距作为卡片边距
     * */
    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        // If the page has no decoration, the builder is left as built and no margins are set.
        if(getBindPage().getDecoration() != null){
            builder.margin(
                    getBindPage().getDecoration().getMarginLeft(),0,
                    getBindPage().getDecoration().getMarginRight(),0);
        }
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        // No items are ever made; with a display count of 0 and an empty list name, nothing calls
        // for one.
        return null;
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_info_stream_end;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected String getListName() {
        return "";
    }

    /**
     * Passes null for the page and card name and zero for both counts.
     */
    protected FeedInfoStreamEndCard() {
        super(null, null, 0, 0);
    }

    public FeedInfoStreamEndCard(NativeBasePage bindPage, int itemCount, int itemSpacing) {
        super(bindPage, "FeedInfoStreamEndCard", itemCount, itemSpacing);
    }
}
