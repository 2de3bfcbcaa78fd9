/*
 * Shows up to three crowdfunding entries in fixed slots, each a FundItemView paired with a
 * separator line. parseData deserializes the "crowdFundingList" array with Gson, and attachView
 * sets a fixed title and binds each slot by index through bindFundItem.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.findpage.data.DataConstans;
import com.qq.reader.module.findpage.entity.FindPageFundItem;
import com.qq.reader.module.findpage.view.FundItemView;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPageFundCard extends FindPageBaseCard {

    public int[] itemIds = {R.id.fs_item_1, R.id.fs_item_2, R.id.fs_item_3};        //众筹的3个点
    /**
     * Separator views, paired by index with itemIds.
     */
    public int[] lineIds = {R.id.fs_line_1, R.id.fs_line_2, R.id.fs_line_3};

    private List<FindPageFundItem> fundItems = new ArrayList<>();

    public FindPageFundCard(NativeBasePage nativePage, String cardId, String sourceId, int cardStyle) {
        super(nativePage, cardId);
        this.sourceId = sourceId;
        this.cardStyle = cardStyle;
    }

    /**
     * maxLen is one past the last index that shows an item, so every shown item gets its separator
     * except the last. Example: 2 items give maxLen 2; slot 0 shows its line, slot 1 hides it, and
     * slot 2 hides both item and line.
     */
    private void bindFundItem(int index) {
        int maxLen = Math.min(fundItems.size(), itemIds.length);
        FundItemView itemView = null;
        View lineView = null;
        if (index < itemIds.length) {
            itemView = (FundItemView) ViewHolder.get(getCardRootView(), itemIds[index]);
        }
        if (index < lineIds.length) {
            lineView = ViewHolder.get(getCardRootView(), lineIds[index]);
        }
        if (index < fundItems.size()) {
            FindPageFundItem data = fundItems.get(index);
            if (itemView != null) {
                itemView.setVisibility(View.VISIBLE);
                // The host activity is handed to the item view before its data is set.
                itemView.setFromActivity(getEvnetListener().getFromActivity());
                itemView.setViewData(data);
                if (lineView != null) {
                    if (index != maxLen - 1) {
                        lineView.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            itemView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        if (data == null)
            return false;
        JSONArray jsonArray = data.optJSONArray("crowdFundingList");
        if (jsonArray == null)
            return false;
        fundItems = new Gson().fromJson(jsonArray.toString(),
                new TypeToken<ArrayList<FindPageFundItem>>() {
                }.getType());
        return fundItems != null && !fundItems.isEmpty();
    }

    @Override
    public void attachView() {
        final ImageView cardIcon = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_card_icon);
        final TextView cardTitle = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_card_title);
        cardTitle.setText("世界消息·正在应援");
        // With no items the slots are left untouched.
        if (fundItems != null && fundItems.size() > 0) {
            for (int i = 0; i < itemIds.length; i++) {
                bindFundItem(i);
            }
        }
        // setVisibilityByLastCard decides the divider's visibility, using only the new-topic card
        // tag.
        final View mCardDivider = ViewHolder.get(getCardRootView(), R.id.card_divider);
        if (mCardDivider != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(DataConstans.newTopicCardTag);
            setVisibilityByLastCard(mCardDivider, list);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.find_card_fund_layout;
    }
}
