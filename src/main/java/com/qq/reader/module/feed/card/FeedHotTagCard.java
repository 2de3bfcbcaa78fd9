/*
 * Shows hot tags as plain TagViews added straight into the card's root view, one per entry of the
 * "tagInfos" JSON array. attachView builds a single FeedHotTagCardTagClickListener for all tags
 * and gives it the item list, item count, tag views and card. Each tag view's click lambda calls
 * it with that tag's index and name, and it opens the link and records statistics. TagItem
 * statistics take the card-level "position" from parseExtra.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.TagView;
import com.xx.reader.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**推荐tab热门标签card*/
public class FeedHotTagCard extends FeedCommonBaseCard{

    /**
     * Read from the card's extra JSON and used as the "cl" stat value of every tag; it is empty
     * when the key is absent.
     */
    private String position;

    public FeedHotTagCard(NativeBasePage bindPage, int itemSpacing, int itemCount) {
        super(bindPage, "FeedHotTagCard", itemSpacing, itemCount);
    }

    @Override
    protected void parseExtra(JSONObject json) {
        super.parseExtra(json);
        position = json.optString("position", "");
    }

    @Override
    protected String getDefaultConfigTitle() {
        return "热门标签";
    }

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        TagItem item = new TagItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, 0, 0, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }

    /** Fills the card's row with one tag view per tag; a tap on a tag opens its link. */
    @Override
    public void attachView() {
        ViewGroup root = (ViewGroup) getCardRootView();
        // Removes earlier views so a repeated attach does not duplicate the tags.
        root.removeAllViews();
        Context context = root.getContext();
        List<Item> items = getItemList();
        List<TagView> tagViews = new ArrayList<>();
        final FeedHotTagCardTagClickListener tagClickListener = new FeedHotTagCardTagClickListener();
        // The listener gets its count from this list's size at attach time, and its bound check
        // uses that count.
        tagClickListener.count = items.size();
        tagClickListener.items = items;
        // The list is empty here and is filled in the loop below, so by the time any tap happens
        // it holds one view per index.
        tagClickListener.tagViews = tagViews;
        tagClickListener.card = this;
        for (int i = 0; i < items.size(); i++) {
            // Every item must be a TagItem, or this cast throws ClassCastException.
            final TagItem item = (TagItem) items.get(i);
            // Copies the loop index into a final local so each lambda keeps its own index rather
            // than the loop variable.
            final int position = i;
            TagView tagView = new TagView(context);
            tagView.initTag(context, item.tagName);
            tagView.setOnClickListener(v -> tagClickListener.onTagClick(position, item.tagName));
            tagViews.add(tagView);
            root.addView(tagView);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_hot_tag;
    }

    @Override
    public void refresh() {
    }

    @Override
    protected String getListName() {
        return "tagInfos";
    }

    @Override
    protected int getDisplayCount() {
        return -1;
    }

    class TagItem extends Item implements IComponentData {
        public String positionId;
        public String tagName;
        public String qurl;
        public String tagId;

        /**
         * TagItem is a non-static inner class with a private constructor, so createItem on a card
         * instance is where it is made.
         */
        private TagItem() {
        }

        @Override
        public void collect(DataSet dataSet) {
            // Uses the owning card's position, so every tag of one card reports the same "cl".
            dataSet.put("cl", position);
            dataSet.put("dt", "cate_id");
            dataSet.put("did", positionId);
            StatisticUtil.addBasicStatParams(dataSet, mStatParamString, mAlg);
        }

        @Override
        public void parseData(JSONObject param) {
            if (param != null) {
                positionId = param.optString("positionId");
                // Reads stat parameters from "statParams"; when the key is missing,
                // mStatParamString and mAlg keep their inherited values.
                JSONObject json = param.optJSONObject("statParams");
                if (json != null) {
                    mStatParamString = json.toString();
                    mAlg = json.optString("alg");
                }
                tagName = param.optString("tagName");
                qurl = param.optString("qurl");
                tagId = param.optString("tagId");
            }
        }
    }
}
