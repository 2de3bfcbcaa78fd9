/*
 * Shows a titled list of wind-vane history entries. parseData turns each object in "historyList"
 * into a WindVaneTagHistoryModel, built from that entry's "data" object and the inherited
 * tagSource, and keeps them in historyModels. attachView then sets a fixed title and builds one
 * FeedWindVaneHsitoryItemView per model inside the history container. The card asks for its own
 * rounded, padded decoration.
 */
package com.qq.reader.module.feed.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.WindVaneTagHistoryModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedWindVaneHsitoryItemView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 风向标历史精彩卡片
 */
public class FeedWindVaneHistoryCard extends FeedWindVaneBaseCard {
    private List<WindVaneTagHistoryModel> historyModels = new ArrayList<>();

    public FeedWindVaneHistoryCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, "FeedWindVaneHistoryCard");
    }

    @Override
    public void attachView() {
        UnifyCardTitle mCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Without the title view, the whole method returns early, so the history list is not built
        // either.
        if (mCardTitle == null) {
            return;
        }
        mCardTitle.setVisibility(View.VISIBLE);
        mCardTitle.setTitle("\u5f80\u671f\u7cbe\u5f69");
        mCardTitle.setRightPartVisibility(View.GONE);

        LinearLayout historyParent = (LinearLayout)ViewHolder.findCachedView(getCardRootView(),R.id.feed_windvane_his_content);
        // The container is emptied before children are added, so calling attachView again does not
        // duplicate the items.
        historyParent.removeAllViews();
        Activity activity = getBindPage().getEventListener().getFromActivity();
        for (int i = 0; i < historyModels.size(); i++) {
            // Each item gets new wrap-content params with a 12dp top margin, so gaps appear above
            // every entry, including the first.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, YWCommonUtil.dpToPx(12.0F), 0, 0);
            FeedWindVaneHsitoryItemView view = new FeedWindVaneHsitoryItemView(activity);
            WindVaneTagHistoryModel mode = historyModels.get(i);
            view.setEventListener(getEvnetListener());
            view.setViewData(mode);
            historyParent.addView(view,layoutParams);
        }
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Builds a decoration with 12 margin on the left, right and bottom, all four corners
        // rounded by 12, and 12 horizontal padding. Returning true tells the caller to use it.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(12, 0, 12, 12);
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.radius(12, 12, 12, 12);
        builder.padding(12, 0, 12, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        if (object == null) {
            return false;
        }
        // Old models are cleared first, so a re-parse replaces the list. A missing or empty
        // "historyList" leaves it empty, and the method then returns false.
        historyModels.clear();
        JSONArray month = object.optJSONArray("historyList");
        if (month != null && month.length() > 0) {
            for (int i = 0; i < month.length(); i++) {
                JSONObject jsonObject = month.optJSONObject(i);
                if (jsonObject != null) {
                    WindVaneTagHistoryModel dailyModel = new WindVaneTagHistoryModel();
                    dailyModel.setData(jsonObject.optJSONObject("data"));
                    dailyModel.setTagSource(tagSource);
                    historyModels.add(dailyModel);
                }
            }
        }
        return historyModels != null && !historyModels.isEmpty();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_windvane_history;
    }
}
