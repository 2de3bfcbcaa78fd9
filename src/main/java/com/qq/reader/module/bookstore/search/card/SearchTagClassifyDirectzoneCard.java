/*
 * Turns one search-result block into a titled card with up to four books, through a
 * SearchTagClassifyCardViewModel. parseData creates or reuses the view model, gives it the display
 * mode and the block's json, and keeps the title's link in moreQurl. attachView then reads that
 * view model, so parseData must succeed first. attachView fills the title and its right icon, then
 * the four fixed book slots, and sends every click through openUrl.
 */
package com.qq.reader.module.bookstore.search.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.HorSlotBookModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.search.bean.SearchStatData;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchTagClassifyCardViewModel;
import com.qq.reader.module.feed.card.view.FeedHor4BookItemView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 搜索标签/分类直达区（cardtype 1, 2, 3, 7, 14）: a title with the whole list's link and up to
 * four books. displayMode is handed to the view model (3 shows the full rank link).
 */
public class SearchTagClassifyDirectzoneCard extends SearchBaseCard {
    /**
     * The card has exactly four book slots in its layout, so at most the first four books the view
     * model returns are shown.
     */
    private static final int[] BOOK_VIEW_IDS = {R.id.layout_book_1, R.id.layout_book_2, R.id.layout_book_3, R.id.layout_book_4};

    /**
     * Fixed at construction and applied to the view model again on every parse, so each bind uses
     * the same mode.
     */
    private final int displayMode;
    private SearchTagClassifyCardViewModel viewModel;

    public SearchTagClassifyDirectzoneCard(NativeBasePage nativeBasePage, String type, int displayMode) {
        super(nativeBasePage, type);
        this.displayMode = displayMode;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.search_tag_classify_card;
    }

    @Override
    protected boolean parseData(JSONObject jSONObject) throws Exception {
        super.parseData(jSONObject);
        // The view model is created once and reused when the same card is parsed again.
        if (viewModel == null) {
            viewModel = new SearchTagClassifyCardViewModel();
        }
        // The mode is set before bindData so that binding already sees it.
        viewModel.setDisplayMode(displayMode);
        viewModel.bindData(jSONObject);
        // the view model keeps the card's "qurl" as the title's right text
        moreQurl = viewModel.getTitleModel().getRightText();
        // Only a null book array rejects the card. An empty array is accepted and leaves all four
        // slots hidden.
        return viewModel.getBooks() != null;
    }

    @Override
    public void attachView() {
        super.attachView();
        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        cardTitle.setTitleInfo(viewModel.getTitleModel());
        cardTitle.setRightIconClickListener(v -> {
            openUrl(moreQurl);
            statItemClick("全部", null, null, 0);
            EventTrackAgent.onClick(v);
        });
        HorSlotBookModel[] books = viewModel.getBooks();
        // The loop runs over the slots, not the books: with two books, slots 1 and 2 are filled
        // and slots 3 and 4 are hidden.
        for (int i = 0; i < BOOK_VIEW_IDS.length; i++) {
            FeedHor4BookItemView itemView = (FeedHor4BookItemView) ViewHolder.findCachedView(getCardRootView(), BOOK_VIEW_IDS[i]);
            if (books == null || i >= books.length || books[i] == null) {
                // INVISIBLE, not GONE, so a hidden slot still takes its place and the filled ones
                // keep their positions.
                itemView.setVisibility(View.INVISIBLE);
                continue;
            }
            itemView.setVisibility(View.VISIBLE);
            final HorSlotBookModel book = books[i];
            final SearchStatData stat = viewModel.getStatData(i);
            final int index = i;
            itemView.setViewData(book);
            // A book without stat data is still shown and opened, but no exposure or click is
            // reported for it.
            if (stat != null) {
                statItemExposure(stat.getDt(), stat.getDid(), index);
            }
            itemView.setOnClickListener(v -> {
                // the view model keeps each book's "qurl" as its desc
                openUrl(book.desc);
                if (stat != null) {
                    statItemClick(stat.getDt(), stat.getDid(), index);
                }
                EventTrackAgent.onClick(v);
            });
        }
    }

    /**
     * Does nothing for an empty link or when the card has no event listener, and logs a failed
     * jump instead of throwing it.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url) || getEvnetListener() == null) {
            return;
        }
        try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
