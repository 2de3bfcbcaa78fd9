/*
 * Shows a two-picture banner card whose "adList" entries are parsed into the nested BannerAdvItem.
 * Clicks are handled in FeedBannerCard2PicItemClickListener, which reads the package-private url
 * of an item.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedBannerCard2Pic extends FeedCommonBaseCard {

    protected FeedBannerCard2Pic() {
        // Passes a null page and name and a zero type and index to the base.
        super(null, null, 0, 0);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_banner_2_pic;
    }

    @Override
    protected boolean parseFallback() {
        return true;
    }

    @Override
    protected String getListName() {
        return "adList";
    }

    @Override
    protected int getDisplayCount() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // The margin is fixed at 8 below and 0 elsewhere. It is set only when the page has a
        // decoration, and that decoration's own values are not used.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        CardDecorationModel decoration = getBindPage().getDecoration();
        if (decoration != null) {
            // 每个卡片的间距
            builder.margin(0,
                    0,
                    0,
                    8);
            setCardDecorationModel(builder.build());
        }
        return true;
    }

    @Override
    protected Item createItem(int index, JSONObject json) {
        BannerAdvItem bannerAdvItem = new FeedBannerCard2Pic.BannerAdvItem();
        bannerAdvItem.parseData(json);
        return bannerAdvItem;
    }

    /**
     * Package-private, together with url, so the click listener in this package can read the link.
     */
    static class BannerAdvItem extends Item {
        private String title;
        private String intro;
        private String imageUrl;
        String url;
        private String adId;
        private String positionId;
        private String dataType;
        private String origin;
        private String dynamicPositionId;
        private JSONObject statParams;

        private BannerAdvItem() {
        }

        @Override
        public void parseData(JSONObject json) {
            // Each key falls back to null when missing. The three statistics fields stay null
            // unless "stat_params" is an object.
            title = json.optString("title", null);
            intro = json.optString("intro", null);
            imageUrl = json.optString("imageUrl", null);
            url = json.optString("url", null);
            adId = json.optString("adId", null);
            positionId = json.optString("positionId", null);
            statParams = json.optJSONObject("stat_params");
            if (statParams != null) {
                dataType = statParams.optString("dataType", null);
                origin = statParams.optString("origin", null);
                dynamicPositionId = statParams.optString("dynamicPositionId", null);
            }
        }
    }
}
