/*
 * Loads one book list's detail from the server and turns the response into an ordered list of
 * cards. The request URL carries the list id and an optional page cursor. applyJson rebuilds the
 * cards each time: a detail card and an author card (only when pereSignal is empty), a sizer card
 * when category counts exist, then one book card per book. Non-"0" codes produce a single
 * empty-state card. The cursor and hasNext read from each response drive paging, and addMore and
 * copyFrom carry them over from other loaded pages. Load success and failure are also reported as
 * stat events.
 */
package com.qq.reader.module.booklist.detail.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.card.AuthorInfoCard;
import com.qq.reader.module.booklist.detail.card.BookListDetailCard;
import com.qq.reader.module.booklist.detail.card.BookSizerCard;
import com.qq.reader.module.booklist.detail.card.ItemBookCard;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.MyFavorEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListDetailPage extends NativeServerPage implements ServerPageCursorLoader {



    /**
     * Takes the list id and stat params from the bundle and creates a BookList with an empty model
     * list, so applyJson can clear it without a null check failing.
     */
    public BookListDetailPage(Bundle bundle) {
        super(bundle);
        this.booklistId = bundle.getLong("key_booklist_id");
        this.bookList = new BookList();
        ArrayList<BookListBook> models = new ArrayList<>();
        this.bookList.setBookListModelList(models);
        this.statParams = bundle.getString("stat_params");
    }
    public static final String TAG = "BookListDetailPage";

    /**
     * The three card kinds get fixed levels -99, -98 and -97, in the order detail, author, book
     * item.
     */
    public static final int DETAIL_UI_LEVEL = -100 + 1;
    public static final int AUTHOR_UI_LEVEL = -100 + 2;
    public static final int ITEM_UI_LEVEL = -100 + 3;

    private String statParams;

    /**
     * Position of the sizer card in cards; -1 until a sizer card has been added.
     */
    private int sizerIndex = -1;
    /**
     * Length of the "books" array in the last applied response, or 0 when that array is missing or
     * empty.
     */
    private int bookCount=0;

    /**
     * Server status from the last response; null or "0" takes the success path in applyJson.
     */
    public String code;
    public BookList bookList;

    /*书单id*/
    public long booklistId;
    /**
     * Set in buildRequestUrl from URL_BUILD_PERE_SIGNAL; when non-empty, applyJson skips the
     * detail and author cards.
     */
    public String pereSignal;


    @Override
    public boolean hasNextPage() {
        return this.hasNext == 1;
    }

    @Override
    public void reportFinallyError(boolean computed, Exception exception, long startTime) {
        super.reportFinallyError(computed, exception, startTime);
        RDM.stat("event_book_list_detail",false , startTime, 0L, null, true, false,ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccess(boolean computed, long startTime) {
        super.reportSuccess(computed, startTime);
        RDM.stat("event_book_list_detail", true, startTime, 0L, null,ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean addMore(IAddMoreAble targetPage) {
        boolean flag = super.addMore(targetPage);
        if (targetPage instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader serverPage =
                    (ServerPageCursorLoader) targetPage;
            this.hasNext = serverPage.getHasNext();
            this.cursor = serverPage.getCursor();
        }
        return flag;
    }

    @Override
    public int getHasNext() {
        return this.hasNext;
    }

    @Override
    protected IStatInfo createStatInfo(Bundle arguments) {
        PageStatInfo pageStatInfo = new PageStatInfo(arguments);
        long bookListId = arguments.getLong("key_booklist_id");

        // 增加埋点
        pageStatInfo.setPageName("pn_booklist_detail");
        // The booklist id becomes the stat page id as a string, e.g. 123 gives "123".
        pageStatInfo.setPdid(
                String.valueOf(bookListId));

        return pageStatInfo;
    }
    private String cursor;
    private int hasNext;

    @Override
    public String getCursor() {
        return this.cursor;
    }

    @Override
    public String buildRequestUrl(Bundle _params) {
        NativeAction builder = new NativeAction(_params);
        this.booklistId = _params.getLong("key_booklist_id");
        this.pereSignal = _params.getString("URL_BUILD_PERE_SIGNAL");
        StringBuilder sb = new StringBuilder();

        sb.append("?bsid=" + this.booklistId);

        String cursor = _params.getString("KEY_PAGE_CURSOR");

        if (!TextUtils.isEmpty(cursor)) {
            sb.append("&cursor=" + cursor);
        }

        return builder.buildUrl(
                OldServerUrl.BookListUrl.BOOK_LIST_DETAIL, sb.toString());
    }


    @Override
    public void applyJson(JSONObject json) {
        // Clearing the cards and book models first means each call rebuilds them from this
        // response alone.
        this.cards.clear();
        if (bookList != null && bookList.getBookListModelList() != null) {
            bookList.getBookListModelList().clear();
        }
        try {
            this.code = json.optString("code");
            this.version = -1L;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        // Paging state is read before the status check, so error responses update it too.
        this.cursor = json.optString("cursor");
        this.hasNext = json.optInt("hasNext");
        if (this.code == null || this.code.equals("0")) {

            JSONObject sheetInfo = json.optJSONObject("bookSheetInfo");
            // A response without bookSheetInfo leaves the page with no cards.
            if (sheetInfo == null) {
                return ;
            }

            //构建书单标签
            if (sheetInfo != null && TextUtils.isEmpty(this.pereSignal)) {
                BaseCard detailCard = new BookListDetailCard(this, "");
                detailCard.fillData(sheetInfo);
                detailCard.setEventListener(getEventListener());
                detailCard.setUILevel(DETAIL_UI_LEVEL);
                this.cards.add(detailCard);
            }

            if (sheetInfo != null && TextUtils.isEmpty(this.pereSignal)) {
                BaseCard authorInfoCard = new AuthorInfoCard(this, "");
                authorInfoCard.fillData(sheetInfo);
                authorInfoCard.setEventListener(getEventListener());
                authorInfoCard.setUILevel(AUTHOR_UI_LEVEL);
                this.cards.add(authorInfoCard);
            }
            JSONArray bookArray = sheetInfo.optJSONArray("books");
            //构建书籍
            bookCount=0;
            if (bookArray != null && bookArray.length() > 0) {
                bookCount = bookArray.length();
                JSONArray categoryCountArray = sheetInfo.optJSONArray("categoryCountInfo");
                if (categoryCountArray != null && categoryCountArray.length() > 0) {
                    BaseCard bookSizerCard = new BookSizerCard(this, "");
                    // The index is taken before adding, so it points at the sizer card: 2 when the
                    // detail and author cards were added, 0 when pereSignal suppressed them.
                    sizerIndex = this.cards.size();
                    bookSizerCard.fillData(sheetInfo);
                    bookSizerCard.setEventListener(getEventListener());
                    this.cards.add(bookSizerCard);
                }
                for (int i = 0; i < bookCount; i++) {
                    // An entry that is not a JSON object throws here and only that book is
                    // skipped; the rest are still added.
                    try {
                        JSONObject bookJson = bookArray.getJSONObject(i);
                        ItemBookCard bookCard = new ItemBookCard(this, "");
                        bookCard.setStatSource(statParams);
                        bookCard.fillData(bookJson);
                        bookCard.setEventListener(getEventListener());
                        bookCard.setUILevel(ITEM_UI_LEVEL);
                        this.cards.add(bookCard);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            //显示内容找不到
            MyFavorEmptyCard readEndCard = new MyFavorEmptyCard(this, "MyFavourEmpty");
            readEndCard.setEmptyText("内容不存在或已删除");
            readEndCard.setEmptyStyle(R.drawable.img_removal);
            // The cards were cleared at the start, so this adds exactly one empty-state card
            // showing the not-found text and image.
            if (this.cards.size() == 0) {
                this.cards.add(readEndCard);
            }
            return;
        }
    }


    @Override
    public void copyFrom(NativeBasePage page) {
        super.copyFrom(page);
        BookListDetailPage refer = (BookListDetailPage) page;
        this.booklistId = refer.booklistId;
        this.bookList = refer.bookList;
        this.sizerIndex = refer.sizerIndex;
        this.bookCount = refer.bookCount;
        if (page instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader serverPage = (ServerPageCursorLoader) page;
            this.cursor = serverPage.getCursor();
            this.hasNext = serverPage.getHasNext();
        }
    }

    @Override
    public boolean isFromServer() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }


    /**
     * Read together with getSizerIndex to locate the sizer card and size the book section after
     * applyJson.
     */
    public int getBookCount() {
        return bookCount;
    }

    public int getSizerIndex() {
        return sizerIndex;
    }
}
