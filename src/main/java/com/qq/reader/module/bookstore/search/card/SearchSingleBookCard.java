/*
 * Shows one book of the search results. parseData fills a view model, made once and reused on
 * later fills, from the item's JSON along with the card's keyword, then takes the card's click
 * link and exchange link from that model. attachView binds the model's book to the single-book
 * view and shows the title bar only when the model has a title.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchSingleBookCardViewModel;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 搜索结果：单本书（cardtype 0）
 */
public class SearchSingleBookCard extends SearchBaseFixedStatCard {
    private SearchSingleBookCardViewModel viewModel;

    public SearchSingleBookCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    @Override
    public void attachView() {
        super.attachView();
        // The layout's shared divider is hidden for this card.
        View divider = ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        ((SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content)).setViewData(this.viewModel.getBookModel());
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        if (this.viewModel.getCardTitle() != null) {
            unifyCardTitle.setTitleInfo(this.viewModel.getCardTitle());
            unifyCardTitle.setVisibility(View.VISIBLE);
        } else {
            unifyCardTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        // The base parse reads "qurl" first; the model's link then replaces it.
        super.parseData(jSONObject);
        if (this.viewModel == null) {
            this.viewModel = new SearchSingleBookCardViewModel();
        }
        // The base card's field points at the same model.
        this.cardViewModel = this.viewModel;
        this.viewModel.setKeyword(getKeyword());
        this.viewModel.bindData(jSONObject);
        this.qurl = this.viewModel.getQurl();
        this.exchangeUrl = this.viewModel.getRecommendQurl();
        return true;
    }
}
