/*
 * Defines a feed card that shows pictures from the JSON "adList", one PicItem for each slot in
 * itemIds. Each PicItem reads its fields from JSON and then builds the view model for its picture
 * view. The card's itemSpacing is used as the picture type.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.widget.SingleTextAboveBigPicView;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 原创 2个大图
 */
public class FeedPublish2BigPictCard extends FeedCommonBaseCard {

    /**
     * These are the slot view ids. getDisplayCount returns their length, so a subclass that
     * replaces this array changes how many items are shown.
     */
    protected int[] itemIds = new int[]{R.id.item_0, R.id.item_1};

    public FeedPublish2BigPictCard(NativeBasePage bindPage, int itemSpacing, int align) {
        super(bindPage, "FeedPublish2BigPictCard", itemSpacing, align);
    }

    @Override
    protected Item createItem(int index, JSONObject json) {
        final PicItem picItem = new PicItem();
        // This must be set before parseData, because bindViewModel copies it into the view model's
        // picture type.
        picItem.cardIndex = itemSpacing;
        picItem.parseData(json);
        return picItem;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_2_bigpic;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    protected int getDisplayCount() {
        return itemIds.length;
    }

    @Override
    protected void analysisStatData(JSONObject jsonObject) {
        // The stat info is created here without any track id from the JSON, whatever the input.
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    /**
     * The method is left empty, so refresh does nothing for this card.
     */
    @Override
    public void refresh() {
    }

    static class PicItem extends Item {
        public String intro;
        public String title;
        public int cardIndex;
        public String imageUrl;
        public String statOrigin;
        public String url;
        public String positionId;
        public SingleTextAboveBigPicView.ViewModel viewModel;

        /**
         * This reads the fields parseData has already filled, so it must run after they are
         * assigned.
         */
        private void bindViewModel() {
            viewModel = new SingleTextAboveBigPicView.ViewModel(statOrigin, "topicid");
            viewModel.setImageUrl(imageUrl);
            viewModel.setTitle(title);
            viewModel.setIntro(intro);
            viewModel.setTrackId(positionId);
            viewModel.setPicType(cardIndex);
        }

        @Override
        public void parseData(JSONObject json) {
            positionId = json.optString("positionId");
            JSONObject stat_params = json.optJSONObject("stat_params");
            // Without stat_params, statOrigin stays null, and that null is passed to the view
            // model constructor.
            if (stat_params != null) {
                statOrigin = stat_params.optString("origin");
            }
            title = json.optString("title");
            intro = json.optString("intro");
            url = json.optString("url");
            imageUrl = json.optString("imageUrl");
            bindViewModel();
        }
    }


}
