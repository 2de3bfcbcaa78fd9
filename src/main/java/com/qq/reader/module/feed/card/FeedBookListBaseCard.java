/*
 * Parses a book-list feed card and binds it. parseData reads the title, the intro and the "data"
 * array into BookList objects. It reports success when there is at least one list for a "single"
 * card, or three for any other type. attachView sets the title and then hands the parsed lists to
 * the subclass's bindBookLists.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;

import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedBookListBaseCard extends FeedBaseCard {

    private String title;
    private String intro;
    protected List<BookList> bookLists;

    public FeedBookListBaseCard(NativeBasePage bindPage, String cardLayoutId) {
        super(bindPage, cardLayoutId);
        // Created once here, then cleared and refilled by each parseData call, so subclasses can
        // hold on to this reference.
        bookLists = new ArrayList<>();
    }

    @Override
    public void attachView() {
        FeedTitleView feedTitleView = (FeedTitleView) ViewHolder.findCachedView(getCardRootView(), R.id.title);
        feedTitleView.setTitle(title, intro);
        bindBookLists(bookLists);
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        // Any exception inside is caught, and the method returns false. That includes a missing
        // "data" array, a non-numeric item_id or a bad "bookList" string.
        try {
            title = obj.optString("title");
            intro = obj.optString("intro");
            // Clearing first keeps a second parse from appending duplicates.
            bookLists.clear();
            JSONArray data = obj.optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject bookListObj = data.optJSONObject(i);
                if (bookListObj != null) {
                    BookList bookListInfo = new BookList();
                    String itemId = bookListObj.optString("item_id");
                    // An empty item_id leaves the list's id at its default rather than throwing in
                    // parseLong.
                    if (!TextUtils.isEmpty(itemId)) {
                        bookListInfo.setBookListId(Long.parseLong(itemId));
                    }

                    JSONObject extInfo = bookListObj.optJSONObject("ext_info");
                    // An entry without "ext_info" is dropped, even though its id was already read.
                    if (extInfo == null) continue;

                    String bookListBookName = extInfo.optString("bsName");
                    bookListInfo.setTitle(bookListBookName);

                    String bookListBookDes = extInfo.optString("bsIntro");
                    bookListInfo.setDes(bookListBookDes);

                    String nickName = extInfo.optString("nickname");
                    bookListInfo.setBookListAuthorName(nickName);

                    String authorAvaterUrl = extInfo.optString("icon");
                    bookListInfo.setBookListAuthorAvator(authorAvaterUrl);

                    int rightCount = extInfo.optInt("storeNum", 0);
                    // For example, a storeNum formatted by StringFormatUtil is shown with the
                    // suffix "收藏".
                    bookListInfo.setCollectCount(StringFormatUtil.formatNumber(rightCount) + "收藏");

                    int bookCountNum = extInfo.optInt("bookNum", 0);
                    bookListInfo.setBookNum(bookCountNum);

                    String bookList = extInfo.optString("bookList");
                    // "bookList" holds a JSON array encoded as a string and is parsed again here.
                    // A missing or malformed value throws, which fails the whole card.
                    JSONArray bookListArray = new JSONArray(bookList);
                    // This local list shadows the field, which is why the field is reached through
                    // this.bookLists below.
                    ArrayList<BookListBook> bookLists = new ArrayList<>();
                    for (int j = 0; j < bookListArray.length(); j++) {
                        JSONObject bookJsonObj = bookListArray.optJSONObject(j);
                        if (bookJsonObj != null) {
                            BookListBook bookListBookModel = new BookListBook();
                            bookListBookModel.setBookId(bookJsonObj.optLong("bid"));
                            bookListBookModel.setBookType(bookJsonObj.optInt("type"));
                            bookLists.add(bookListBookModel);
                        }
                    }
                    bookListInfo.setBookListModelList(bookLists);
                    this.bookLists.add(bookListInfo);
                }
            }
            // A "single" card needs at least one list, and any other type needs three: two lists
            // on a "group" card returns false.
            if ("single".equals(getType())) {
                return this.bookLists != null && this.bookLists.size() > 0;
            }
            return this.bookLists != null && this.bookLists.size() >= 3;
        } catch (Exception e) {

        }
        return false;
    }

    public abstract void bindBookLists(List<BookList> bookLists);

}
