/*
 * Defines a feed card whose list entries are picture items, each holding a title, intro, click URL
 * and image URL read from JSON. It plugs into FeedCommonBaseCard through overrides for the list
 * name, the item factory, stat parsing, the display count and random selection, which is turned
 * off. PicItem's title and url are package-visible so FeedWonderfulContentCardPicClickListener can
 * read them.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedWonderfulContentCard extends FeedCommonBaseCard {

    private int[] randomIndexes = new int[0];

    @Override
    protected String getListName() {
        return "adList";
    }


    @Override
    protected Item createItem(int type, JSONObject data) {
        PicItem item = new PicItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject jsonData) {
        super.analysisStatData(jsonData);
        // A non-empty position replaces the stat info the base class set; when it is absent or
        // empty, the base value stays.
        String rstCode = jsonData.optString("position");
        if (!TextUtils.isEmpty(rstCode)) {
            mCardStatInfo = new CardStatInfo(rstCode);
        }
    }


    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    @Override
    protected int getDisplayCount() {
        // Returns the length of randomIndexes, so the count follows that array.
        return randomIndexes.length;
    }

    protected FeedWonderfulContentCard() {
        super(null, null, 0, 0);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_wonderful_content;
    }

    @Override
    public void refresh() {

    }

    class PicItem extends Item {
        String title;
        private String intro;
        String url;
        private String imageUrl;

        private PicItem() {}

        @Override
        public void parseData(JSONObject data) {
            title = data.optString("title");
            imageUrl = data.optString("imageUrl");
            url = data.optString("url");
            intro = data.optString("intro");
        }
    }

}
