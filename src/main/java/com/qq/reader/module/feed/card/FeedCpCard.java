/*
 * Builds an ad card from the "adList" array. Each entry becomes a CpItem holding its title, link,
 * image, position id and stat origin, and each item makes its view model as soon as it is parsed.
 * The card shows every ad, pins the last random position, uses stat info with an empty id, and
 * does nothing on refresh.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.widget.BigPicTitleInnerTopView;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 广告Card
 *
 */
public class FeedCpCard  extends FeedCommonBaseCard {
    static class CpItem extends Item {
        public  String  title;
        public  String  url;
        public  String  imageUrl;
        public String positionId;
        public String statOrigin;
        private BigPicTitleInnerTopView.ViewModel viewModel;

        public void bindViewModel() {
            // statOrigin is still null here when the entry has no stat_params object.
            viewModel = new BigPicTitleInnerTopView.ViewModel(statOrigin, "aid"  );
            viewModel.setImageUrl(imageUrl);
            viewModel.setTrackParam(positionId);
        }

        @Override
        public void parseData(JSONObject itemJson) {
            positionId = itemJson.optString("positionId");
            JSONObject statParams = itemJson.optJSONObject("stat_params");
            if (statParams != null) {
                statOrigin = statParams.optString("origin");
            }
            title =  itemJson.optString("title");
            url =  itemJson.optString("url");
            imageUrl =  itemJson.optString("imageUrl");
            bindViewModel();
        }

        private CpItem() {
        }
    }


    @Override
    protected Item createItem(int idx, JSONObject json) {
        CpItem item = new CpItem();
        item.parseData(json);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        // Replaces the base cid handling completely. The superclass analysis is not called, and
        // any cid in the JSON is ignored.
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    protected int getDisplayCount() {
        // Zero, so every ad of a non-empty list is shown.
        return itemIndexes.length;
    }


    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected boolean isLastRandomEnabled() {
        // false makes the base parseData pin the last random end position to the last ad's index.
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_cp;
    }


    /**
     * Left empty, so neither the base refresh nor the random index update runs for this card.
     */
    @Override
    public void refresh() {

    }

    protected FeedCpCard() {
        super(null, null, 0, 0);
    }

    private int[] itemIndexes = new int[0];
}
