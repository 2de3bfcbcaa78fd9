/*
 * Holds one page of book-search results for editing a book list. buildRequestUrl builds the search
 * query from keyword and nextStart, and only setKeyword and setNextStart rebuild url and pageKey
 * from it. applyJson turns the "info" object of each "cardlist" entry into a BookListBook and a
 * BookListBookSearchCard, and derives pageCount from the server's estimation. bookList, cards and
 * cardMap are kept in step: addMore appends a later page's contents to all three, and copyFrom
 * replaces all three.
 */
package com.qq.reader.module.booklist.editbooklist.data;

import android.net.Uri;
import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfBookListBookSearch extends NativeServerPage {

    /**
     * applyJson overwrites this with the server's "nextstart" and addMore takes it from the merged
     * page, so the next request continues after the last book loaded.
     */
    private int nextStart; // 下一页起始位置
    /**
     * Derived from estimation in applyJson and compared against in isLoadMoreEnabled.
     */
    private int pageCount; // 总页数
    private String keyword; // 搜索关键词
    private int estimation; // 预计返回书籍数
    /**
     * Accumulates the books of every page loaded into this object; its size drives
     * isLoadMoreEnabled.
     */
    private List<BookListBook> bookList = new ArrayList<>();

    public NativeServerPageOfBookListBookSearch(Bundle bundle) {
        super(bundle);
    }


    @Override
    public String buildRequestUrl(Bundle bundle) {
        // The page size 10 matches the divisor in applyJson and isLoadMoreEnabled, so change all three together.
        return OldServerUrl.SEARCH_SERVER_URL + "forbooklist?key=" + Uri.encode(keyword) + "&start=" + nextStart + "&n=" + 10;
    }


    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        // optInt yields 0 when the key is missing, giving pageCount 0, and isLoadMoreEnabled then
        // returns false.
        estimation = json.optInt("estimation");
        nextStart = json.optInt("nextstart");

        JSONArray cardListJSONArray = json.optJSONArray("cardlist");
        if (cardListJSONArray != null) {
            for (int i = 0; i < cardListJSONArray.length(); i++) {
                JSONObject cardListJSONObject = cardListJSONArray.optJSONObject(i);
                // Entries that are not objects, or that lack an "info" object, are skipped
                // silently, so a page may add fewer books than were requested.
                if (cardListJSONObject != null) {
                    JSONObject infoJSONObject = cardListJSONObject.optJSONObject("info");
                    if (infoJSONObject != null) {
                        BookListBook book = new BookListBook();
                        book.setBookId(infoJSONObject.optLong("bid"));
                        book.setBookName(infoJSONObject.optString("title"));
                        book.setBookIntro(infoJSONObject.optString("intro"));
                        book.setBookAuthor(infoJSONObject.optString("author"));
                        book.setCoverUrl(infoJSONObject.optString("cover"));
                        book.setQurl(infoJSONObject.optString("qurl"));
                        // Every search result gets book type 1.
                        book.setBookType(1);
                        bookList.add(book);
                    }
                }
            }
        }

        // Cards are built from bookList, each given the search keyword and stored both in cards
        // and in cardMap under its card id.
        for (BookListBook book : bookList) {
            BookListBookSearchCard card = new BookListBookSearchCard(this, "");
            card.setBook(book);
            card.setKeyword(keyword);
            this.cards.add(card);
            this.cardMap.put(card.getCardId(), card);
        }

        // Round up so a partial page counts: estimation 25 gives pageCount 3.
        pageCount = (estimation + 9) / 10;
    }


    @Override
    public boolean addMore(IAddMoreAble ia) {
        // The argument must be this same page class, or the cast throws ClassCastException;
        // nextStart is taken from the newer page so the following request starts after it.
        NativeServerPageOfBookListBookSearch p = (NativeServerPageOfBookListBookSearch) ia;
        nextStart = p.getNextStart();
        bookList.addAll(p.getBookList());
        this.cards.addAll(p.cards);
        this.cardMap.putAll(p.cardMap);
        return true;
    }


    @Override
    public NativeBasePage createNewPage() {
        // Returns this instance rather than a fresh page.
        return this;
    }


    public List<BookListBook> getBookList() {
        return bookList;
    }

    public int getNextStart() {
        return nextStart;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getEstimation() {
        return estimation;
    }


    @Override
    public boolean isLoadMoreEnabled() {
        // With 30 books loaded, currentPage is 4, the next page to fetch. Estimation 45 gives pageCount 5,
        // so further pages are offered.
        int currentPage = (bookList.size() + 9) / 10 + 1;
        // With no books loaded currentPage is 1, so loading more is enabled whenever estimation is
        // at least 1.
        return currentPage <= pageCount;
    }


    @Override
    public boolean isPersistent() {
        return false;
    }


    @Override
    public void copyFrom(NativeBasePage nativeBasePage) {
        super.copyFrom(nativeBasePage);
        // Each collection is cleared before copying, so nothing from the earlier contents
        // survives; the argument must be this same class.
        NativeServerPageOfBookListBookSearch nativeServerPageOfBookListBookSearch = (NativeServerPageOfBookListBookSearch) nativeBasePage;
        nextStart = nativeServerPageOfBookListBookSearch.getNextStart();
        estimation = nativeServerPageOfBookListBookSearch.getEstimation();
        keyword = nativeServerPageOfBookListBookSearch.getKeyword();
        pageCount = nativeServerPageOfBookListBookSearch.getPageCount();
        bookList.clear();
        bookList.addAll(nativeServerPageOfBookListBookSearch.getBookList());
        this.cards.clear();
        this.cards.addAll(nativeServerPageOfBookListBookSearch.cards);
        this.cardMap.clear();
        this.cardMap.putAll(nativeServerPageOfBookListBookSearch.cardMap);
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
        // buildRequestUrl reads keyword and nextStart, so the URL is rebuilt on every change. Assigning the
        // field alone would leave the previous query.
        pageKey = url = buildRequestUrl(arguments);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        pageKey = url = buildRequestUrl(arguments);
    }
}
