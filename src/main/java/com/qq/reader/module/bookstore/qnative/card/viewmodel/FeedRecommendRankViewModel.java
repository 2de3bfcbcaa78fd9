/*
 * Fills the rank card from a tuple whose data array's first element carries an ext_info object.
 * showTitle, intro, showTags, qurl and origin become the card fields. Each bookList entry becomes
 * a Book that also carries its stat_params string and alg. Nothing is set when data is missing or
 * empty, or when ext_info is absent.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendRankViewModel extends BookRankViewModel {

    /**
     * The JSON key names used by bindData.
     */
    private final String dataKey = "data";
    private final String extInfoKey = "ext_info";
    private final String showTitleKey = "showTitle";
    private final String introKey = "intro";
    private final String showTagsKey = "showTags";
    private final String qurlKey = "qurl";
    private final String bookListKey = "bookList";
    private final String originKey = "origin";
    private final String bookTitleKey = "bookTitle";

    @Override
    public void bindData(JSONObject tuple) {
        JSONArray data = tuple.optJSONArray(dataKey);
        if (data == null || data.length() <= 0) {
            return;
        }
        JSONObject top = data.optJSONObject(0);
        if (top == null) {
            return;
        }
        JSONObject extInfo = top.optJSONObject(extInfoKey);
        if (extInfo != null) {
            this.setTitle(extInfo.optString(showTitleKey));
            this.setDesc(extInfo.optString(introKey));
            this.setTags(extInfo.optString(showTagsKey));
            this.setQurl(extInfo.optString(qurlKey));
            this.setOrigin(extInfo.optString(originKey));
            JSONArray arr = extInfo.optJSONArray(bookListKey);
            int length = arr.length();
            ArrayList<FeedBookRankCard.Book> books = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                FeedBookRankCard.Book book = new FeedBookRankCard.Book();
                // bid is read as a string and parsed, so "123" becomes 123. A non-numeric value
                // throws NumberFormatException.
                book.bid = Integer.parseInt(arr.optJSONObject(i).optString("bid"));
                // index is the zero-based position in bookList.
                book.index = i;
                book.title = (arr.optJSONObject(i).optString(bookTitleKey));
                book.author = (arr.optJSONObject(i).optString("author"));
                JSONObject statParamObj = arr.optJSONObject(i).optJSONObject("stat_params");
                // Books without stat_params keep their default statParams and alg.
                if (statParamObj != null) {
                    book.statParams = statParamObj.toString();
                    book.alg = statParamObj.optString("alg");
                }
                // prepare runs after every field, including the stat values, is set.
                book.prepare();
                books.add(book);
            }
            this.setBooks(books);
        }

    }
}
