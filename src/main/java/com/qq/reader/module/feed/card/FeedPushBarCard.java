/*
 * Defines a push-bar feed card. Its items are parsed from "adList" into FeedPushBarItem objects,
 * and attachView hands the whole list to a FeedPushBarView. getDisplayCount returns 0, so the list
 * goes to the view as one block.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.card.view.FeedPushBarView;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedPushBarCard extends FeedCommonBaseCard {
    private String cardKey;


    /**
     * The base card gets a null page, a null card code, and zero for both spacing and align.
     */
    protected FeedPushBarCard() {
        super(null, null, 0, 0);
    }

    @Override
    protected Item createItem(int index, JSONObject json) {
        FeedPushBarItem item = new FeedPushBarItem();
        item.parseData(json);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        // Base stat parsing runs first. A non-empty "position" then replaces mCardStatInfo with
        // one keyed by that track id.
        super.analysisStatData(jsonObject);
        String trackId = jsonObject.optString("position");
        if (!TextUtils.isEmpty(trackId)) {
            mCardStatInfo = new CardStatInfo(trackId);
        }
    }

    @Override
    public void attachView() {
        View view = getCardRootView();
        // Nothing happens when there is no root view yet, or when the root view is not a
        // FeedPushBarView.
        if (view == null) {
            return;
        }
        if (view instanceof FeedPushBarView) {
            ((FeedPushBarView) view).setData(getItemList(), cardKey);
        }
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        // Margins are zero on all sides, and the call also stores the decoration as a side effect.
        builder.margin(0, 0, 0, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_push_bar;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    public static class FeedPushBarItem extends Item {
        public String title;
        public String imageUrl;
        public String url;
        public String intro;
        public int iconType;
        public String iconUrl;
        public long iconHeight;
        public long iconWidth;
        public FeedPushBarView.ViewModel viewModel;

        @Override
        public void parseData(JSONObject json) {
            title = json.optString("title");
            imageUrl = json.optString("imageUrl");
            url = json.optString("url");
            intro = json.optString("intro");
            iconType = json.optInt("iconType");
            iconUrl = json.optString("iconUrl");
            iconHeight = json.optLong("iconHeight");
            iconWidth = json.optLong("iconWidth");
            // The view model receives only the item's stat params from the JSON. The parsed
            // display fields stay on the item itself.
            viewModel = new FeedPushBarView.ViewModel();
            viewModel.bindStatParams(json);
        }
    }


}
