/*
 * Shows a horizontal row of tag chips in a feed card and runs a tag's URL when it is tapped.
 * parseData rebuilds the tagItems list from the tagInfos array, and the card's single
 * FeedWindVaneCardTitleAdapter shares that list, so the adapter sees each new parse. attachView
 * runs setupTagList, which configures the RecyclerView on every attach: layout manager, one
 * spacing decoration, the adapter and a fresh click listener. SpaceItemDecoration puts a gap after
 * every item except the last.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneTagItemModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.adapter.FeedWindVaneCardTitleAdapter;
import com.qq.reader.view.HorizontalRecyclerView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedWindVaneTagsCard extends FeedWindVaneBaseCard {
    /**
     * Created lazily on the first attach and kept afterwards; it holds the same list object as
     * tagItems.
     */
    private FeedWindVaneCardTitleAdapter titleAdapter;
    /**
     * Cleared and refilled in place by parseData, never replaced, so the adapter's reference stays
     * valid.
     */
    private List<WindVaneTagItemModel> tagItems = new ArrayList<>();

    public FeedWindVaneTagsCard(NativeBasePage bindPage, String bindDataType) {
        super(bindPage, "FeedWindVaneTagsCard");
    }

    /**
     * Runs on every attach. The card keeps its own adapter, so a re-attach keeps the selected
     * tag, and a recycled row that holds another card's adapter is given this one.
     */
    private void setupTagList() {
        HorizontalRecyclerView taglist = (HorizontalRecyclerView) ViewHolder.findCachedView(getCardRootView(), R.id.tagflow_layout);
        // A new layout manager is set on every attach, because the row may be a recycled view.
        taglist.setLayoutManager(new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Only the decoration at index 0 is removed before one is added, so repeated attaches keep
        // a single spacing decoration instead of stacking 8dp gaps.
        if (taglist.getItemDecorationCount() > 0 && taglist.getItemDecorationAt(0) != null) {
            taglist.removeItemDecoration(taglist.getItemDecorationAt(0));
        }
        taglist.addItemDecoration(new SpaceItemDecoration(YWCommonUtil.dpToPx(8), LinearLayoutManager.HORIZONTAL));
        if (titleAdapter == null) {
            titleAdapter = new FeedWindVaneCardTitleAdapter(getEvnetListener().getFromActivity(), tagItems, false);
        }
        // Skipping setAdapter when the adapter is already this card's avoids resetting the list on
        // a plain re-attach.
        if (taglist.getAdapter() != titleAdapter) {
            taglist.setAdapter(titleAdapter);
        }
        titleAdapter.setOnItemClickListener(new FeedWindVaneCardTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                if (tagItems == null || position >= tagItems.size()) {
                    return;
                }
                // The selection moves before the URL runs, so the chip stays highlighted even if
                // executing the URL throws.
                titleAdapter.setSelectedPosition(position);
                try {
                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), tagItems.get(position).getTagUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void attachView() {
        setupTagList();
    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(12, 0, 12, 0);
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.padding(12, 14, 12, 2);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        if (obj == null) {
            return false;
        }
        // Clearing first keeps a second parse from appending duplicates to the shared list.
        tagItems.clear();
        JSONArray jsonArray = obj.optJSONArray("tagInfos");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject windObj = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped; an array of [object, 5, object]
                // yields two tags.
                if (windObj != null) {
                    WindVaneTagItemModel tagItem = new WindVaneTagItemModel();
                    tagItem.parseTagInfo(windObj);
                    tagItem.setStatId(tagSource);
                    tagItems.add(tagItem);
                }
            }
        }
        // Returns false when the array is missing, empty or holds no objects, so the card reports
        // no data.
        if (tagItems == null || tagItems.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_windvane_tag;
    }

    /**
     * Adds spacing after each item along the given orientation and none after the last, so the row
     * ends flush.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private final int orientation;

        public SpaceItemDecoration(int spacing, int orientation) {
            this.spacing = spacing;
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // With 3 items, positions 0 and 1 get spacing on the right and position 2 gets
                // none.
                if (pos != parent.getAdapter().getItemCount() - 1) {
                    outRect.right = spacing;
                }
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                if (pos != parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = spacing;
                }
            }
        }
    }
}
