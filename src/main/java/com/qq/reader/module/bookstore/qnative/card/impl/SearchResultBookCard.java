/*
 * Shows one book in search results. parseData turns the JSON into a SearchSingleBookCardViewModel
 * and adds a rank label derived from rankValue. attachView draws the view model's book data into a
 * SingleBookItemView. If bindViewModel has already supplied a view model, parseData reuses it
 * instead of creating one. Clicking the card also marks its title as selected.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchSingleBookCardViewModel;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONObject;

public class SearchResultBookCard extends FeedBaseCard {
    private SearchSingleBookCardViewModel viewModel;

    public SearchResultBookCard(NativeBasePage feedEngineAdp, String cardId) {
        super(feedEngineAdp, cardId);
    }


    // Formats the rank value according to the sort type stored in the user config
    private String formatRankValue(long rankValue) {
        // Only types 1, 7, 5, 3 and 9 yield a label; any other value falls through to an empty
        // string.
        int cacheType = Config.UserConfig.Y(ReaderApplication.getApplicationImp());
        switch (cacheType) {
            case 1:
                return StringFormatUtil.i(rankValue) + "人气";
            case 7:
                return StringFormatUtil.i(rankValue) + "热销";
            case 5:
                return StringFormatUtil.i(rankValue) + "收藏";
            case 3:
                // This case alone scales the value by 1000 before formatting and adds no suffix; a
                // rankValue of 5 is passed on as 5000.
                return StringFormatUtil.h(rankValue * 1000L);
            case 9:
                return StringFormatUtil.i(rankValue) + "字";
        }

        return "";
    }

    @Override
    public void attachView() {
        int paddingSize = YWCommonUtil.dpToPx(16.0F);
        // Only left and right padding are replaced with 16dp; top and bottom keep what the layout
        // set.
        getCardRootView().setPadding(paddingSize, getCardRootView().getPaddingTop(), paddingSize, getCardRootView()
                .getPaddingBottom());

        // The divider may be absent from the root view, so it is hidden only when found.
        if (ViewHolder.findCachedView(getCardRootView(),
                R.id.qr_card_common_divider) != null) {
            ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider).setVisibility(View.GONE);
        }

        SingleBookItemView singleBookItemView = (SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content);
        singleBookItemView.setViewData(viewModel.getBookModel());

        singleBookItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches record the same click event; a book id of zero or less only
                // returns earlier.
                if (viewModel.getBookId() <= 0) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void bindViewModel(CardViewModel viewModel) {
        super.bindViewModel(viewModel);
        // A view model of another type is ignored, and the previous one, if any, stays in place.
        if (viewModel instanceof SearchSingleBookCardViewModel) {
            this.viewModel = (SearchSingleBookCardViewModel) viewModel;
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        ViewHolder.findCachedView(getCardRootView(), R.id.concept_title).setSelected(true);
    }

    @Override
    public boolean parseData(JSONObject data) {
        if (viewModel == null) {
            viewModel = new SearchSingleBookCardViewModel();
        }
        // optLong gives 0 when rankValue is missing, so a label is still built; it is set before
        // bindData runs.
        viewModel.setCustomLabel(formatRankValue(data.optLong("rankValue")));
        viewModel.bindData(data);
        return true;
    }
}
