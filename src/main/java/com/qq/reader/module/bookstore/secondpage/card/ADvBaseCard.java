/*
 * Parses the block's "list" into AdvItem2 items and, in the same order, into AdvCardItemModel view
 * data. attachView then rebuilds the container from those models, capped by getMaxShowCount.
 * Subclasses supply the item view and the cap. Each shown ad is reported as exposed, and a click
 * reports the ad and opens its link.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.item.AdvItem2;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the second page's ad cards: the block's "list" gives the ads (AdvItem2: adId, image_url,
 * qurl), each shown by one item view (ADvCardImgView or ADvCardTextView) in the card's
 * R.id.adv_container; a click opens the ad's qurl.
 */
public abstract class ADvBaseCard extends SecondPageBaseCard {

    /**
     * Parallel to the card's item list: index i of both comes from entry i of "list".
     */
    protected List<AdvCardItemModel> adModels = new ArrayList<>();

    public ADvBaseCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    /** The view that shows one ad; it is an IComponentView of AdvCardItemModel. */
    protected abstract View createItemView(ViewGroup container);

    /** How many ads the card shows at most. */
    protected int getMaxShowCount() {
        // No cap unless a subclass sets one.
        return Integer.MAX_VALUE;
    }

    @Override
    public void attachView() {
        statColumnExposure();
        ViewGroup container = (ViewGroup) ViewHolder.findCachedView(getCardRootView(), R.id.adv_container);
        // Old item views are removed first, so attaching the card again does not add a second set.
        container.removeAllViews();
        // The number of views is the smaller of the ad count and the cap, e.g. 3 ads with a cap of
        // 1 give one view.
        int size = Math.min(adModels.size(), getMaxShowCount());
        for (int i = 0; i < size; i++) {
            final AdvCardItemModel model = adModels.get(i);
            final int position = i;
            View itemView = createItemView(container);
            container.addView(itemView);
            ((IComponentView<AdvCardItemModel>) itemView).setViewData(model);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(model, position);
                    EventTrackAgent.onClick(v);
                }
            });
            // Exposure uses the ad id as "aid" and the ad's position among the shown views.
            statItemExposure("aid", String.valueOf(model.getAdId()), i);
        }
    }

    /** Reports the click and opens the ad's address. */
    protected void onItemClick(AdvCardItemModel model, int position) {
        // The click is reported before the checks, so it is counted even when nothing can be
        // opened.
        statItemClick("aid", String.valueOf(model.getAdId()), position);
        IEventListener listener = getEvnetListener();
        if (listener == null || TextUtils.isEmpty(model.getQurl())) {
            return;
        }
        Activity activity = listener.getFromActivity();
        try {
            URLCenter.excuteURL(activity, model.getQurl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // Both lists are cleared before parsing, so a parse that is run again replaces the ads
        // instead of appending to them.
        getItemList().clear();
        adModels.clear();
        JSONArray array = json.optJSONArray("list");
        // A missing or empty "list" rejects the card, and both lists stay empty.
        if (array == null || array.length() <= 0) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on an entry that is not an object, which fails the whole parse.
            JSONObject obj = array.getJSONObject(i);
            AdvItem2 item = new AdvItem2();
            item.parseData(obj);
            addItem(item);
            // The text comes straight from the entry's "text" and is an empty string when the key
            // is absent. It is used by text item views.
            adModels.add(new AdvCardItemModel(item.getAdId(), item.getImageUrl(), obj.optString("text"), item.getQurl()));
        }
        return true;
    }

    @Override
    public boolean selfPrepareData() {
        // The card is only filled from its page's data and never loads data by itself.
        return false;
    }

    /** What one ad view shows: the image or the text, and the address a click opens. */
    public static class AdvCardItemModel implements IComponentData {
        private final long adId;
        private final String imageUrl;
        private final String text;
        private final String qurl;

        public AdvCardItemModel(long adId, String imageUrl, String text, String qurl) {
            this.adId = adId;
            this.imageUrl = imageUrl;
            this.text = text;
            this.qurl = qurl;
        }

        public long getAdId() {
            return adId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getText() {
            return text;
        }

        public String getQurl() {
            return qurl;
        }

        @Override
        public void collect(DataSet dataSet) {
            // Tags the ad's data with the same "aid" type and id that the exposure and click
            // reports use.
            dataSet.put("dt", "aid");
            dataSet.put("did", String.valueOf(adId));
        }
    }
}
