/*
 * Requests the user's own book lists from a fixed server URL and turns the JSON reply into a
 * MyBookListModel, which callers read through getMyBookListModel after parsing. applyJson first
 * lets the parent parse, then drops any cards and builds a fresh model from the top-level fields
 * and the nested "bookSheetList" and "books" arrays. Success and failure reports go to the parent
 * and are also counted under the "event_my_book_list" stat together with the request cost time.
 */
package com.qq.reader.module.booklist.mybooklist.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfMyBookList extends NativeServerPage {
    /**
     * Null until applyJson runs with a non-null object; each later parse replaces it with a new
     * model instead of updating it.
     */
    private MyBookListModel bookListModel;


    @Override
    public void reportFinallyError(boolean isParseOk, Exception exception, long requestCostTime) {
        super.reportFinallyError(isParseOk, exception, requestCostTime);
        // Records the failed request with its cost time after the parent has done its own error
        // reporting.
        RDM.stat("event_my_book_list", false, requestCostTime, 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccess(boolean isParseSuccess, long requestCostTime) {
        super.reportSuccess(isParseSuccess, requestCostTime);
        RDM.stat("event_my_book_list", true, requestCostTime, 0, null, ReaderApplication.getApplicationImp());
    }

    public NativeServerPageOfMyBookList(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // The URL is constant; the bundle's contents do not affect it.
        return OldServerUrl.BookListUrl.MY_BOOK_LIST;
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        super.applyJson(jSONObject);
        // Any cards left after super.applyJson are removed, so this page exposes its data only
        // through the model.
        if (this.cards != null && this.cards.size() > 0) {
            this.cards.clear();
        }
        if (jSONObject != null) {
            // A null reply skips this block and leaves any earlier model in place.
            this.bookListModel = new MyBookListModel();
            // optInt gives 0 and optString gives "" for missing keys, so absent fields become 0 or
            // empty text rather than errors.
            int optInt = jSONObject.optInt("code");
            this.bookListModel.setCode(optInt);
            String optString = jSONObject.optString("msg");
            this.bookListModel.setMsg(optString);
            int optInt3 = jSONObject.optInt("vipLevel");
            this.bookListModel.setVipLevel(optInt3);
            int optInt4 = jSONObject.optInt("userStatus");
            this.bookListModel.setUserStatus(optInt4);
            String optString2 = jSONObject.optString("icon");
            this.bookListModel.setIcon(optString2);
            int optInt5 = jSONObject.optInt("limitCreateNum");
            this.bookListModel.setLimitCreateNum(optInt5);
            String optString3 = jSONObject.optString("tips");
            this.bookListModel.setTips(optString3);
            String optString4 = jSONObject.optString("adIcon");
            this.bookListModel.setAdIcon(optString4);
            String optString5 = jSONObject.optString("adTxt");
            this.bookListModel.setAdTxt(optString5);
            int optInt6 = jSONObject.optInt("maxAddBooksNum");
            this.bookListModel.setMaxAddBooksNum(optInt6);
            int optInt7 = jSONObject.optInt("todayLimitSubNum");
            this.bookListModel.setTodayLimitSubNum(optInt7);
            int optInt8 = jSONObject.optInt("todaySubNum");
            this.bookListModel.setTodaySubNum(optInt8);
            this.bookListModel.setHaveHonor(jSONObject.optInt("haveHonor", 0));
            String optString6 = jSONObject.optString("noAuthorityDesc");
            this.bookListModel.setNoAuthorityDesc(optString6);
            int optInt9 = jSONObject.optInt("isVIPOrLVAuthorityFlag");
            this.bookListModel.setIsVIPOrLVAuthorityFlag(optInt9);
            int optInt10 = jSONObject.optInt("normalLimitCreateNum");
            this.bookListModel.setNormalLimitCreateNum(optInt10);
            int optInt11 = jSONObject.optInt("actLimitCreateNum");
            this.bookListModel.setActLimitCreateNum(optInt11);


            JSONArray optJSONArray = jSONObject.optJSONArray("bookSheetList");
            // A missing or empty array leaves bookSheetList null instead of setting an empty list.
            if (optJSONArray != null && optJSONArray.length() > 0) {
                ArrayList<BookList> arrayList = new ArrayList<>();
                for (int i = 0; i < optJSONArray.length(); i++) {
                    BookList bookList = new BookList();
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    bookList.setBookListId(optJSONObject.optLong("bsid"));
                    bookList.setTitle(optJSONObject.optString("bsName"));
                    bookList.setDes(optJSONObject.optString("bsIntro"));
                    bookList.setLastEditTime(optJSONObject.optLong("lastUpdateTime"));
                    bookList.setBookListType(optJSONObject.optInt("bsType"));
                    bookList.setBookListState(optJSONObject.optInt("status"));
                    // Every list gets the top-level maxAddBooksNum; for example, a value of 50
                    // gives each parsed list a maximum of 50 books.
                    bookList.setMaxBookNum(optInt6);
                    JSONArray optJSONArray2 = optJSONObject.optJSONArray("books");
                    // A list without a "books" array, or with an empty one, never has
                    // setBookListModelList called.
                    if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                        ArrayList<BookListBook> arrayList2 = new ArrayList<>();
                        for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                            JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                            // Entries that are not JSON objects are skipped, so the book list can
                            // be shorter than the JSON array.
                            if (optJSONObject2 != null) {
                                BookListBook bookListBook = new BookListBook();
                                bookListBook.setBookId(optJSONObject2.optLong("bid"));
                                bookListBook.setBookType(optJSONObject2.optInt("bookType"));
                                arrayList2.add(bookListBook);
                            }
                        }
                        bookList.setBookListModelList(arrayList2);
                    }
                    arrayList.add(bookList);
                }
                this.bookListModel.setBookSheetList(arrayList);
            }

        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    public MyBookListModel getMyBookListModel() {
        // Null until a successful applyJson call with non-null JSON.
        return this.bookListModel;
    }
}
