/*
 * Shows a titled card of three free books taken from the "content" object: parseData fills the
 * title, more-link, push names and book list, and attachView binds them to three book views. The
 * books shown come from a circular window that starts at startIndex, so fewer leftover books wrap
 * around to the start of the list. Each book click records a stat and opens the book detail page,
 * and the more icon opens mQURL. The books actually shown are collected in shownBooks, and after
 * binding their exposure is sent as one combined event.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.card.impl.SingleFreeBookInfo;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.CardChangeListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstColumn3VerFreeListCard extends FeedMultiClickBaseCard implements
        CardChangeListener {

    private String title;
    private ArrayList<JSONObject> jsonBooks = new ArrayList<>();
    private ArrayList<String> pushNames = new ArrayList<>();
    private ArrayList<BookItem> books = new ArrayList<>();

    private boolean attached = false;
    private CardTitle cardTitle;

    private int startIndex;
    private int pushNameIndex = 0;

    private List<BookItem> shownBooks = new ArrayList<>();

    public FeedFirstColumn3VerFreeListCard(NativeBasePage nativePage, String infoId) {
        super(nativePage, infoId);
    }

    /**
     * Errors from the stat call or the navigation are logged, not rethrown, so a bad book cannot
     * crash the click handler.
     */
    private void onBookClick(BookItem book, int index) {
        try {
            statItemClick("bid", String.valueOf(book.getBookId()), index);
            JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()),
                    book.getStatParamString(), null, null);
        } catch (Exception e) {
            Logger.e("FeedFirstColumn3VerListCard", e.getMessage());
        }
    }

    /**
     * Builds "id:1|alg|" entries joined by commas from the books bound in the last attachView. For
     * example, ids 11 and 22 with algs a and b give "11:1|a|,22:1|b|". With no shown books, an
     * empty string is reported.
     */
    private void reportExposure() {
        int length = shownBooks.size();
        StringBuilder bookItems = new StringBuilder();
        BookItem book;
        for (int i = 0; i < length; i++) {
            book = shownBooks.get(i);
            long bookId = book.getBookId();
            String alg = book.getAlg();
            if (i == 0) {
                bookItems.append(bookId).append(":").append(1).append("|").append(alg)
                        .append("|");
            } else {
                bookItems.append(",").append(bookId).append(":").append(1).append("|")
                        .append(alg).append("|");
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("event_feed_exposure", bookItems.toString());
        StatisticsManager.getInstance().reportEvent("event_feed_exposure", map);
    }

    @Override
    public void attachView() {

        statColumnExposure();
        attached = true;
        cardTitle = ViewHolder.get(getCardRootView(), R.id.card_title);
        // Only the push name at pushNameIndex is used, and it is shown as the subtitle. Without
        // push names the subtitle is empty.
        if (pushNames.size() > 0) {
            cardTitle.setCardTitle(0, title, pushNames.get(pushNameIndex), null);
        } else {
            cardTitle.setCardTitle(0, title, "", null);
        }
        List<SingleFreeBookInfo> bookViews = new ArrayList<>();
        bookViews.add(ViewHolder.get(getCardRootView(), R.id.body_layout_1));
        bookViews.add(ViewHolder.get(getCardRootView(), R.id.body_layout_2));
        bookViews.add(ViewHolder.get(getCardRootView(), R.id.body_layout_3));

        // Cleared so that repeated attaches report only the books bound this time.
        shownBooks.clear();
        SingleFreeBookInfo bookView;

        int start = startIndex;

        // Walks books circularly from startIndex. With five books and startIndex 4, the views get
        // books 4, 0 and 1. A null view is skipped without advancing start. books.get needs a
        // non-empty list, which a successful parseData ensures.
        for (int i = 0; i < 3; i++) {
            bookView = bookViews.get(i);
            if (bookView != null) {
                final BookItem book = books.get(start);
                bookView.setBookInfo(book);
                statItemExposure("bid", String.valueOf(book.getBookId()), i);
                // Copied into a final local so each listener reports its own slot index.
                final int index = i;
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBookClick(book, index);
                        EventTrackAgent.onClick(view);
                    }
                });

                shownBooks.add(book);
                start += 1;
                if (start >= books.size()) {
                    start = 0;
                }
            }

        }
        View moreIcon = ViewHolder.get(getCardRootView(), R.id.localstore_moreaction);
        if (moreIcon != null) {
            // The more icon is hidden when the card has no qurl, so it never opens an empty link.
            if (TextUtils.isEmpty(mQURL)) {
                moreIcon.setVisibility(View.GONE);
            } else {
                moreIcon.setVisibility(View.VISIBLE);
                moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            statItemClick("jump", null, -1);
                            URLCenter.excuteURL(
                                    getEvnetListener().getFromActivity(), mQURL, null);
                        } catch (Exception e) {
                            Logger.w("FeedFirstColumn3VerFreeListCard", e.getMessage());
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
            }
        }
        reportExposure();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        if (json == null) {
            return false;
        }
        JSONObject content = json.optJSONObject("content");
        if (content == null) {
            return false;
        }
        this.title = content.optString("title");
        this.mQURL = content.optString("qurl");
        this.mCardStatInfo = new CardStatInfo(content.optString("cid"));
        JSONArray pushNames = content.optJSONArray("pushName");
        // Cleared before refilling so that parsing again does not add duplicate names.
        this.pushNames.clear();
        if (pushNames != null && pushNames.length() > 0) {
            for (int i = 0; i < pushNames.length(); i++) {
                this.pushNames.add(pushNames.getString(i));
            }
        }
        JSONArray bookArray = content.optJSONArray("bookList");
        if (bookArray != null) {
            int bookSize = bookArray.length();
            // Old books are replaced only when the new array has entries. A missing or empty
            // bookList keeps the books from an earlier parse.
            if (bookSize > 0) {
                if (books.size() > 0) {
                    books.clear();
                }
                for (int i = 0; i < bookSize; i++) {
                    JSONObject bookJson = bookArray.getJSONObject(i);
                    BookItem book = new BookItem();
                    book.parseData(bookJson);
                    books.add(book);
                }
            }
        }

        // The card is accepted only with at least three books, which the three fixed views in
        // attachView need.
        return books != null && books.size() >= 3 ? true : false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_column_3ver_list_free_card_layout;
    }

    @Override
    public boolean swipeEnable() {
        return false;
    }
}
