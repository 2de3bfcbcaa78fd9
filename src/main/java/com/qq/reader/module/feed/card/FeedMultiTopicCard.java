/*
 * Feed card showing up to five topic tiles in a horizontal scroller under a title and intro.
 * parseData fills topicItems from the card JSON, attachView binds the first five tiles to fixed
 * slot views and hides unused slots, and onClick opens a tapped tile's qurl and reports a click
 * event built by buildStatKey. Each bound slot carries its TopicItem and its index as view tags,
 * which is how onClick finds the tile and its stat position. attachView relies on parseData having
 * filled topicItems first.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.model.ViewLocation;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.ItemHorizontalScrollView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description 发现频道多元素推荐卡片
 */
public class FeedMultiTopicCard extends FeedBaseCard implements View.OnClickListener {
    /**
     * Top-level keys of the card JSON; the title and intro go to the card header through
     * FeedTitleView.
     */
    private final String titleKey = "title";
    private final String introKey = "intro";
    private String title;//话题标题
    private String intro;//话题简介
    private final String dataKey = "data";//数据集合

    /**
     * Parsed tiles in server order, minus elements that lack ext_info. attachView shows at most
     * the first five, and buildStatKey indexes this list by slot position.
     */
    private List<TopicItem> topicItems;

    /**
     * Keys inside each element of data: item_id and alg_info sit on the element itself, and the
     * others sit inside its ext_info object.
     */
    private final String showTitleKey = "showTitle";//标题
    private final String img0Key = "img0";//图片
    private final String qurlKey = "qurl";//跳转链接
    private final String item_id = "item_id";//item id
    private final String ext_info = "ext_info";//ext_info
    private final String info_id = "info_id";
    private final String alg_info = "alg_info";//alg_info

    /**
     * Fields of one tile; a key missing from the JSON reads as an empty string through optString.
     */
    private class TopicItem {

        String title;
        String imageUrl;
        String qurl;
        String itemId;
        String algInfo;
        String infoId;

    }

    /**
     * Slot views bound by the latest attachView; the list is cleared and refilled on each attach.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();
    /**
     * Five fixed slot ids in the layout; this length caps how many tiles can appear.
     */
    private int[] itemViewIds = new int[] { R.id.topic_item0,
            R.id.topic_item1, R.id.topic_item2, R.id.topic_item3,
            R.id.topic_item4 };
    /**
     * Shared with the scroll view, which restores its scroll position from it on each attach.
     */
    ViewLocation location = new ViewLocation();

    /**
     * isClickEnable is turned off; taps are handled per tile by onClick.
     */
    public FeedMultiTopicCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
        topicItems = new ArrayList<TopicItem>();
        isClickEnable = false;
    }

    /**
     * Reads the title and intro, then rebuilds topicItems from the data array. A null card or any
     * exception returns false; everything else returns true, even when no items are found.
     */
    @Override
    protected boolean parseData(JSONObject cardObject) throws Exception {
        if (cardObject == null) {
            return false;
        }
        try {
            title = cardObject.optString(titleKey);
            intro = cardObject.optString(introKey);

            JSONArray items = cardObject.optJSONArray(dataKey);

            // A missing or empty data array leaves topicItems from an earlier parse untouched.
            if (items != null && items.length() > 0) {
                topicItems.clear();
                for (int i = 0; i < items.length(); i++) {

                    TopicItem topicItem = new TopicItem();

                    JSONObject itemObject = items.optJSONObject(i);
                    if (itemObject != null) {
                        topicItem.itemId = itemObject.optString(item_id);
                        topicItem.algInfo = itemObject.optString(alg_info);
                        JSONObject extObject = itemObject.optJSONObject(ext_info);
                        // Elements without ext_info are skipped, so a tile's list index can be
                        // lower than its index in data: data [a, b without ext_info, c] puts c at
                        // index 1.
                        if (extObject != null) {
                            topicItem.title = extObject.optString(showTitleKey);
                            topicItem.imageUrl = extObject.optString(img0Key);
                            topicItem.qurl = extObject.optString(qurlKey);
                            topicItem.infoId = extObject.optString(info_id);
                            topicItems.add(topicItem);
                        }
                    }
                }

            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }


    @Override
    public int getResLayoutId() {
        return R.layout.concept_multi_topic_layout;
    }

    /**
     * Fills the header, restores the scroller, and binds tile i to slot i for every i below both
     * the item count and five.
     */
    @Override
    public void attachView() {
        FeedTitleView mTitleView = (FeedTitleView) ViewHolder
                .findCachedView(getCardRootView(), R.id.title);
        mTitleView.setTitle(title, intro);
        ViewGroup container = (ViewGroup) ViewHolder
                .findCachedView(getCardRootView(), R.id.ll_container);

        ItemHorizontalScrollView hor_multi_srollview = (ItemHorizontalScrollView) ViewHolder
                .findCachedView(getCardRootView(), R.id.hor_multi_srollview);
        hor_multi_srollview.setLocation(location);
        hor_multi_srollview.restoreScrollPosition();

        if (itemViews.size() > 0) {
            itemViews.clear();
        }

        for (int i = 0; i < topicItems.size(); i++) {

            if (i >= itemViewIds.length) {
                break;
            }
            ViewGroup itemView = (ViewGroup) ViewHolder
                    .findCachedView(container, itemViewIds[i]);
            itemViews.add(itemView);
            ImageView topic_img = (ImageView) ViewHolder
                    .findCachedView(itemView, R.id.topic_img);
            TextView topic_name = (TextView) ViewHolder
                    .findCachedView(itemView, R.id.topic_name);
            TopicItem item = topicItems.get(i);
            // Slots past topicItems.size() are hidden after this loop.
            if (item != null) {
                itemView.setVisibility(View.VISIBLE);

                YWImageLoader.displayImageWithConfig(topic_img, item.imageUrl,
                        YWImageOptionUtil.getInstance().defaultConfig());

                topic_name.setText(item.title);
                // These tags are what onClick reads to find the tile and its stat position.
                itemView.setTag(com.xx.pay.R.string.obj_tag, item);
                itemView.setTag(com.xx.pay.R.string.index_tag, i);

                itemView.setOnClickListener(this);
            }
        }

        // Starts at the item count, so three items hide slots 3 and 4. With five or more items, no
        // slot is hidden.
        for (int i = topicItems.size(); i < itemViewIds.length; i++) {
            View unusedView = ViewHolder.findCachedView(container, itemViewIds[i]);
            unusedView.setVisibility(View.GONE);
            unusedView.setOnClickListener(null);
        }

    }


    /**
     * Opens the tile's qurl from the activity, then reports an event_feed_click event whose value
     * is buildStatKey's string. Any failure is only logged.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Object object = view.getTag(com.xx.pay.R.string.obj_tag);
            // Falls back to 0 when the index tag is not an Integer.
            Integer position = 0;
            if (view.getTag(com.xx.pay.R.string.index_tag) instanceof Integer) {
                position = (Integer) view.getTag(com.xx.pay.R.string.index_tag);
            }
            if (object != null && object instanceof TopicItem) {
                String qUrl = ((TopicItem) object).qurl;
                if (qUrl != null) {
                    try {
                        String url = qUrl;
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);

                        Map<String, String> dataMap = new HashMap<>();
                        String statStr = buildStatKey(position);
                        dataMap.put("event_feed_click", statStr);

                        StatisticsManager.getInstance().reportEvent("event_feed_click", dataMap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Tracked for every click, including taps on views without a tile tag.
        EventTrackAgent.onClick(view);
    }

    /**
     * Joins item id, alg info, position and info id with '|'. An empty or null info id becomes an
     * empty string, so item id 12, alg info x, position 2 and no info id give "12|x|2|". position
     * must be a valid index into topicItems.
     */
    private String buildStatKey(int position) {

        String itemId = topicItems.get(position).itemId;
        String algInfo = topicItems.get(position).algInfo;
        String infoId = topicItems.get(position).infoId;

        if (TextUtils.isEmpty(infoId)) {
            infoId = "";
        }

        String statStr = itemId + "|" + algInfo + "|" + position + "|" + infoId;

        return statStr;
    }
}
