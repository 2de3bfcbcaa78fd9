/*
 * Fills the rank card from a flat JSON object. desc, tags, title and qurl are read from the top
 * level, and each entry of the books array becomes a Book with bid, title, author and its array
 * position as index.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRankViewModelBookStore extends BookRankViewModel {
    @Override
    public void bindData(JSONObject data) {
        this.setDesc(data.optString("desc"));
        JSONArray arr = data.optJSONArray("books");
        this.setTags(data.optString("tags"));
        this.setTitle(data.optString("title"));
        this.setQurl(data.optString("qurl"));
        // A missing books array counts as length 0, so an empty list is stored instead of the
        // previous one.
        int length = arr == null ? 0 : arr.length();
        ArrayList<FeedBookRankCard.Book> books = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            FeedBookRankCard.Book book = new FeedBookRankCard.Book();
            // optInt gives 0 when an entry has no bid.
            book.bid = (arr.optJSONObject(i).optInt("bid"));
            book.index = (i);
            book.title = (arr.optJSONObject(i).optString("title"));
            book.author = (arr.optJSONObject(i).optString("author"));
            // prepare runs only after bid, index, title and author are set on the book.
            book.prepare();
            books.add(book);
        }
        this.setBooks(books);
    }
}
