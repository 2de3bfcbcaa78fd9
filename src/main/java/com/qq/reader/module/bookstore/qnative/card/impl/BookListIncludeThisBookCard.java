/*
 * Shows up to three book lists that include the current book, with a title bar and an optional
 * divider. parseData fills bookLists, hasMore, moreUrl and the card's stat info from the card
 * JSON. attachView then refreshes the title and divider, binds the first three lists to three
 * fixed rows and hides unused rows. onClick maps the tapped row's view id back to a fixed index in
 * bookLists to open that list's detail. Stat events tied to NativeLocalDetailPage fire only when
 * the card is bound to that page type.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.square.card.SingleBookListInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListIncludeThisBookCard extends BaseCard implements View.OnClickListener {
    /**
     * Read by refreshTitleAndDivider: when true the divider is shown and the root view gets 10dp
     * bottom padding, otherwise the divider is hidden and padding is zero.
     */
    private boolean showDetailDivider;
    /**
     * Filled by parseData in JSON order. Indexes 0 to 2 pair with rows single_book_info1 to
     * single_book_info3 in both attachView and onClick, and lists past the third are kept but
     * never displayed.
     */
    private List<BookList> bookLists = new ArrayList<>();
    /**
     * Only the value 1 shows the title's right part linking to moreUrl; any other value, including
     * 0 from optInt when the key is absent, hides it.
     */
    private int hasMore = 0;
    /**
     * Passed to URLCenter.excuteURL when the title's right icon is tapped.
     */
    private String moreUrl = "";

    public BookListIncludeThisBookCard(NativeBasePage page, String cardId) {
        super(page, cardId);
    }

    /**
     * Sends the list id as a string plus its zero-based row, the same row numbers used for
     * exposure.
     */
    private void statBookListClick(long bookListId, int row) {
        statItemClick("jump", "booklist_id", String.valueOf(bookListId), row);
    }

    private void statBookListExposure(long bookListId, int row) {
        statItemExposure("jump", "booklist_id", String.valueOf(bookListId), row);
    }

    @Override
    protected void analysisStatData(JSONObject json) {
        super.analysisStatData(json);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.localstore_card_booklist_with_thisbook;
    }

    /**
     * Called first in onClick, so every tap on the card is counted, even one that matches no row.
     */
    private void statLocalDetailClick() {
        if (getBindPage() instanceof NativeLocalDetailPage) {
            RDM.stat("event_D294", null, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void attachView() {
        // The title runs first, so hasMore from the latest parseData decides the right part before
        // the rows bind.
        refreshTitleAndDivider();
        SingleBookListInfo bookListInfo1 = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info1);
        SingleBookListInfo bookListInfo2 = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info2);
        SingleBookListInfo bookListInfo3 = (SingleBookListInfo) ViewHolder.findCachedView(getCardRootView(), R.id.single_book_info3);
        // With two parsed lists, for example, rows 1 and 2 are shown and reported as exposed at
        // rows 0 and 1, while row 3 is set to GONE. Each visible row gets this card as its click
        // listener, so onClick dispatches by view id.
        if (bookLists.size() >= 1) {
            bookListInfo1.setVisibility(View.VISIBLE);
            bookListInfo1.setViewData(bookLists.get(0));
            bookListInfo1.setOnClickListener(this);
            statBookListExposure(bookLists.get(0).getBookListId(), 0);

        } else {
            bookListInfo1.setVisibility(View.GONE);
        }
        if (bookLists.size() >= 2) {
            bookListInfo2.setVisibility(View.VISIBLE);
            bookListInfo2.setViewData(bookLists.get(1));
            bookListInfo2.setOnClickListener(this);
            statBookListExposure(bookLists.get(1).getBookListId(), 1);
        } else {
            bookListInfo2.setVisibility(View.GONE);
        }
        if (bookLists.size() >= 3) {
            bookListInfo3.setVisibility(View.VISIBLE);
            bookListInfo3.setViewData(bookLists.get(2));
            bookListInfo3.setOnClickListener(this);
            statBookListExposure(bookLists.get(2).getBookListId(), 2);
        } else {
            bookListInfo3.setVisibility(View.GONE);
        }
        // A card-level exposure event, sent after the per-row exposures.
        if (getBindPage() instanceof NativeLocalDetailPage) {
            RDM.stat("event_D293", null, ReaderApplication.getApplicationImp());
        }
        statColumnExposure();
    }

    @Override
    public void onClick(View v) {
        statLocalDetailClick();
        long id = 0;
        // Each case reads bookLists at its row's fixed index; this depends on attachView having
        // set listeners only on rows that have a list.
        switch (v.getId()) {
            case R.id.single_book_info1:
                id = bookLists.get(0).getBookListId();
                JumpActivityUtil.goBookListDetail(getEvnetListener().getFromActivity(), id, null);
                statBookListClick(id, 0);
                break;
            case R.id.single_book_info2:
                id = bookLists.get(1).getBookListId();
                JumpActivityUtil.goBookListDetail(getEvnetListener().getFromActivity(), id, null);
                statBookListClick(id, 1);
                break;
            case R.id.single_book_info3:
                id = bookLists.get(2).getBookListId();
                JumpActivityUtil.goBookListDetail(getEvnetListener().getFromActivity(), id, null);
                statBookListClick(id, 2);
                break;
            default:
                break;
        }
        // Tracking runs for every click, after any jump.
        EventTrackAgent.onClick(v);
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // Clearing first makes a repeated parse replace the lists instead of appending to them.
        bookLists.clear();
        this.hasMore = json.optInt("hasMore");
        JSONArray bookSheetArr = json.optJSONArray("bookSheet");
        moreUrl = json.optString("moreQurl");
        for (int i = 0; i < bookSheetArr.length(); i++) {
            JSONObject bookListJSONObject = bookSheetArr.optJSONObject(i);
            BookList bookList = new BookList();
            bookList.setBookListId(bookListJSONObject.optLong("id"));
            bookList.setTitle(bookListJSONObject.optString("sheetName"));
            bookList.setDes(bookListJSONObject.optString("sheetIntro"));
            JSONObject creater = bookListJSONObject.optJSONObject("creator");
            // A list with no creator object ends the parse with false at once. Lists added before
            // it stay in bookLists, and mCardStatInfo is not rebuilt.
            if (creater == null) return false;
            bookList.setBookListAuthorName(creater.optString("name"));
            bookList.setBookListAuthorAvator(creater.optString("icon"));
            bookList.setCollectCount(bookListJSONObject.optString("storeNum"));
            bookList.setBookNum(bookListJSONObject.optInt("bookNum"));

            JSONArray booksJSONArray = bookListJSONObject.optJSONArray("bids");
            ArrayList<BookListBook> books = new ArrayList<BookListBook>();

            // Each entry of "bids" becomes a BookListBook that carries only the book id and type.
            for (int j = 0; j < booksJSONArray.length(); j++) {
                JSONObject bookJSONObject = booksJSONArray.optJSONObject(j);
                BookListBook book = new BookListBook();
                book.setBookId(bookJSONObject.optLong("bid"));
                book.setBookType(bookJSONObject.optInt("type"));
                books.add(book);
            }
            bookList.setBookListModelList(books);
            bookLists.add(bookList);
        }

        // Built from "cid" before the result is checked, so it is set even when no lists were
        // parsed.
        mCardStatInfo = new CardStatInfo(json.optString("cid"));
        // Returns true only when at least one list was parsed; an empty "bookSheet" array gives
        // false.
        if (bookLists.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据配置显示或隐藏分割线，并设置卡片标题.
     */
    protected void refreshTitleAndDivider() {
        // If the divider view is not found, neither its visibility nor the root padding changes.
        View view = ViewHolder.findCachedView(getCardRootView(), R.id.detail_divider);
        if (null != view) {
            if (showDetailDivider) {
                view.setVisibility(View.VISIBLE);
                if (null != getCardRootView()) {
                    // Converts 10dp to pixels for the current screen density.
                    getCardRootView().setPadding(0, 0, 0, YWCommonUtil.dpToPx(10F));
                }
            } else {
                view.setVisibility(View.GONE);

                if (null != getCardRootView()) {
                    getCardRootView().setPadding(0, 0, 0, 0);
                }
            }
        }

        UnifyCardTitle cardTitle = (UnifyCardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.layout_card_title);
        // Without a title view the method returns here, so no title or more link is set up.
        if (cardTitle == null) return;
        cardTitle.setVisibility(View.VISIBLE);
        cardTitle.setTitle("收录了本书的书单");
        cardTitle.setStyle(17);
        Utility.applyTitleTextStyle(cardTitle.getTitleTextView());
        // The right part and its exposure event appear only when hasMore equals 1.
        if (this.hasMore == 1) {
            cardTitle.setRightPartVisibility(View.VISIBLE);
            if (getBindPage() instanceof NativeLocalDetailPage) {
                RDM.stat("event_D295", null, ReaderApplication.getApplicationImp());
            }
            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindPage() instanceof NativeLocalDetailPage) {
                        RDM.stat("event_D296",null, ReaderApplication.getApplicationImp());
                    }
                    // A failure while opening moreUrl is caught and printed, so the click still
                    // reaches EventTrackAgent.
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), moreUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            cardTitle.setRightPartVisibility(View.GONE);
        }
    }

}
