/*
 * Search result card for a single comic: parseData hands the JSON and the current keyword to a
 * SearchSingleComicCardViewModel, and attachView draws that model's book data and optional title
 * into the shared single-book layout. The view model is the state both methods share, so parsing
 * must happen before the view is attached. Exposure and click each report one event through both
 * RDM and StatisticsManager with the page name.
 */
package com.qq.reader.module.bookstore.search.card;

import android.view.View;

import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchSingleComicCardViewModel;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class SearchComicSingleBookCard extends SearchBaseCard {
    /**
     * Created lazily on the first parseData and reused by later calls, which rebind it with new
     * JSON.
     */
    private SearchSingleComicCardViewModel viewModel;

    public SearchComicSingleBookCard(NativeBasePage nativeBasePage, String type) {
        super(nativeBasePage, type);
    }

    private void hideCommonDivider() {
        // The divider lookup is null-checked because the shared layout may not contain it; when
        // present it is hidden.
        if (ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider) != null) {
            ViewHolder.findCachedView(getCardRootView(), R.id.qr_card_common_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void attachView() {
        super.attachView();
        hideCommonDivider();
        ((SingleBookItemView) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_content)).setViewData(this.viewModel.getBookModel());
        UnifyCardTitle unifyCardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        // The title view is shown only when the model supplies a title; otherwise it is hidden so
        // no empty header remains.
        if (this.viewModel.getCardTitle() != null) {
            unifyCardTitle.setTitleInfo(this.viewModel.getCardTitle());
            unifyCardTitle.setVisibility(View.VISIBLE);
            return;
        }
        unifyCardTitle.setVisibility(View.GONE);
    }

    @Override
    public void doClickedCard() {
        super.doClickedCard();
        RDM.stat("event_z407", this.pageName, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z407", this.pageName);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_single_book;
    }

    @Override
    public boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        if (this.viewModel == null) {
            this.viewModel = new SearchSingleComicCardViewModel();
        }
        // The keyword is handed over before bindData so the model has it while binding the JSON.
        this.viewModel.setKeyword(getKeyword());
        this.viewModel.bindData(jSONObject);
        // The card's jump link is copied from the model after binding, so it reflects the latest
        // JSON.
        this.qurl = this.viewModel.getQurl();
        // Success is reported unconditionally; parse problems surface only as exceptions thrown
        // from the calls above.
        return true;
    }

    @Override
    protected void onCardExposed() {
        super.onCardExposed();
        RDM.stat("event_z406", this.pageName, ReaderApplication.getApplicationImp());
        StatisticsManager.getInstance().reportEvent("event_z406", this.pageName);
    }
}
