/*
 * Heading card of the info stream. It only inflates its title layout: it creates no items,
 * displays a count of zero and reports stats with an empty origin. Its decoration copies the
 * page's left and right margins and uses zero top and bottom margins.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedInfoStreamTitleCard extends FeedCommonBaseCard {
    protected FeedInfoStreamTitleCard() {
        super(null, null,0,0);
    }

    /** The stream's title card on a page; pageTag names the page whose stream it heads. */
    public FeedInfoStreamTitleCard(NativeBasePage bindPage, int itemCount, int itemSpacing, String pageTag) {
        super(bindPage, "FeedInfoStreamTitleCard", itemCount, itemSpacing);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_info_stream_title;
    }

    @Override
    public void refresh() {

    }

    @Override
    protected String getListName() {
        return "";
    }

    @Override
    protected boolean parseFallback() {
        return true;
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    @Override
    protected Item createItem(int dataType, JSONObject o) {
        return null;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    protected void analysisStatData(JSONObject json){
        // An empty origin replaces whatever stat data the JSON holds.
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    public void attachView() {
        super.attachView();
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Rebuilds and stores the decoration on every call and always returns true; without a page
        // decoration the builder's default margins are used.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        if(getBindPage().getDecoration() != null){
            builder.margin(getBindPage().getDecoration().getMarginLeft(),0,getBindPage().getDecoration().getMarginRight(),0);
        }
        setCardDecorationModel(builder.build());
        return true;
    }

}
