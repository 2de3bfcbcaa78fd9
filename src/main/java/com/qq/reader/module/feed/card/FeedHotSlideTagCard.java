/*
 * Shows hot tags as a horizontally scrolling list, one styled TagView per entry of the "tagInfos"
 * JSON array, and each tap opens the tag's link. attachView replaces the card's content with a
 * RecyclerView. Its adapter holds a copy of the card's items and a back-reference to the card, and
 * inflates and styles a TagView per row. On bind, the adapter also records each TagView in the
 * card's shared tagViews list. A tap runs the tag's qurl, sets the stat column to the tag's
 * positionId and reports an "aid" click. Statistics for each tag use the card-level "position"
 * read in parseExtra.
 */
package com.qq.reader.module.feed.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticUtil;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.TagView;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedHotSlideTagCard extends FeedCommonBaseCard{

    /**
     * Filled from onBindViewHolder as views are bound; the contains check keeps a recycled view
     * from being added twice.
     */
    private List<TagView> tagViews = new ArrayList<>();

    /**
     * Read from the card's extra JSON and written as the "cl" value by every TagItem's collect, so
     * all tags share it; it is an empty string when the key is absent.
     */
    private String position;


    public FeedHotSlideTagCard(NativeBasePage bindPage, int itemSpacing, int itemCount) {
        super(bindPage, "FeedHotTagCard", itemSpacing, itemCount);
    }

    @Override
    protected void parseExtra(JSONObject json) {
        super.parseExtra(json);
        position = json.optString("position", "");
    }

    /**
     * Converts every size from dp to px before setting it. Text and cross colors are set to the
     * same gray, and the view is made clickable and bold, with a 23 tag maximum length and an
     * arrow.
     */
    private void styleTagView(Context context, TagView tagView) {
        tagView.setHorizontalPadding(YWCommonUtil.dpToPx(13));
        tagView.setVerticalPadding(YWCommonUtil.dpToPx(9));
        tagView.setBorderRadius(YWCommonUtil.dpToPx(8));
        tagView.setArrowPadding(YWCommonUtil.dpToPx(5.5f));
        tagView.setArrowWidth(YWCommonUtil.dpToPx(2));
        tagView.setCrossAreaWidth(YWCommonUtil.dpToPx(1.5f));
        tagView.setBdDistance(YWCommonUtil.dpToPx(2.75f));
        tagView.setArrowVerticalPadding(YWCommonUtil.dpToPx(1));
        tagView.setTagMaxLength(23);
        tagView.setEnableArrow(true);
        tagView.setIsViewClickable(true);
        tagView.setTagTextColor(context.getResources().getColor(R.color.common_color_gray700));
        tagView.setCrossColor(context.getResources().getColor(R.color.common_color_gray700));
        tagView.setPressTextColor(context.getResources().getColor(R.color.common_color_gray700));
        tagView.setAllowInterceptTouchEvent(false);
        tagView.setTextBold(true);
    }

    @Override
    protected String getDefaultConfigTitle() {
        return "热门滑动标签";
    }

    @Override
    protected Item createItem(int itemIndex, JSONObject data) {
        TagItem item = new TagItem();
        item.parseData(data);
        return item;
    }

    @Override
    protected void analysisStatData(JSONObject data) {
        // Replaces the stat info with one built from an empty string; the tag clicks later fill in
        // the column themselves.
        mCardStatInfo = new CardStatInfo("");
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Besides answering true, it installs a decoration with all margins zero, so calling it
        // has the side effect of setting the card's decoration.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, 0, 0, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean isLastRandomEnabled() {
        return false;
    }


    @Override
    public void attachView() {
        ViewGroup root = (ViewGroup) getCardRootView();
        // Clears earlier content so a repeated attach does not stack a second list on top of the
        // first.
        root.removeAllViews();
        HotTagAdapter adapter = new HotTagAdapter();
        adapter.ownerCard = this;
        adapter.context = root.getContext();
        adapter.items = new ArrayList<>();
        for (Item item : getItemList()) {
            // Each item is cast to TagItem; an item of another type here throws
            // ClassCastException.
            adapter.items.add((TagItem) item);
        }
        RecyclerView tagList = new RecyclerView(adapter.context);
        tagList.setLayoutManager(new LinearLayoutManager(adapter.context, LinearLayoutManager.HORIZONTAL, false));
        tagList.setAdapter(adapter);
        root.addView(tagList);
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.qr_card_layout_feed_slide_hot_tag;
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

    private class HotTagAdapter extends RecyclerView.Adapter<HotTagAdapter.HotTagHolder> {
        private ArrayList<TagItem> items;

        FeedHotSlideTagCard ownerCard;

        private Context context;

        @Override
        public void onBindViewHolder(@NonNull HotTagHolder holder, int position) {
            TagItem item = items.get(position);
            if (item == null) {
                return;
            }
            TagView tagView = (TagView) holder.itemView;
            if (tagView == null) {
                return;
            }
            if (!ownerCard.tagViews.contains(tagView)) {
                ownerCard.tagViews.add(tagView);
            }
            // Runs on every bind, so a recycled view takes the new item's text, tag and click
            // listener in place of the old ones.
            tagView.initTag(context, item.tagName);
            tagView.setTag(position);
            // The size passed here is already converted from dp to px.
            tagView.setTextSize(YWCommonUtil.dpToPx(12));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured adapter position is checked against the card's mDispaly, not
                    // against items.size(). EventTrackAgent.onClick runs whether or not the check
                    // passes.
                    if (position >= 0 && position < ownerCard.mDispaly) {
                        TagItem item = items.get(position);
                        try {
                            // Runs in order: open the link, set the stat column, then report the
                            // click. If opening the link throws, the stat steps are skipped.
                            URLCenter.excuteURL(ownerCard.getEvnetListener().getFromActivity(), item.qurl);
                            ownerCard.mCardStatInfo.setColumn(item.positionId);
                            ownerCard.statItemClick("aid", item.tagId, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }

        @NonNull
        @Override
        public HotTagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TagView tagView;
            // The layout's root must be a TagView, or this cast fails. Passing false leaves
            // attaching to the RecyclerView.
            tagView = (TagView) LayoutInflater.from(context).inflate(com.xx.reader.R.layout.hot_tag_item_layout, parent, false);

            ownerCard.styleTagView(context, tagView);
            return new HotTagHolder(tagView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class HotTagHolder extends RecyclerView.ViewHolder {
            public HotTagHolder(TagView tagView) {
                super(tagView);
            }
        }
    }


    /**
     * Reads its stat parameters from the "stat_params" key. A null param leaves all fields null.
     */
    private class TagItem extends Item implements IComponentData {
        public String positionId;
        public String tagName;
        public String qurl;
        public String tagId;

        @Override
        public void collect(DataSet dataSet) {
            dataSet.put("cl", position);
            dataSet.put("dt", "cate_id");
            dataSet.put("did", positionId);
            StatisticUtil.addBasicStatParams(dataSet, mStatParamString, mAlg);
        }

        @Override
        public void parseData(JSONObject param) {
            if (param != null) {
                positionId = param.optString("positionId");
                JSONObject json = param.optJSONObject("stat_params");
                if (json != null) {
                    mStatParamString = json.toString();
                    // Stored only when "stat_params" is present; otherwise mStatParamString and
                    // mAlg stay at their inherited values.
                    mAlg = json.optString("alg");
                }
                tagName = param.optString("tagName");
                qurl = param.optString("qurl");
                tagId = param.optString("tagId");
            }
        }
    }
}
