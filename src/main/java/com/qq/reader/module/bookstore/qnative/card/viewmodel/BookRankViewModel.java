/*
 * Abstract holder for a ranked-book card: title, description, tags, link and origin strings plus a
 * list of books. Subclasses fill these fields through the setters in their bindData
 * implementations.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel;

import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.feed.card.FeedBookRankCard;

import java.util.ArrayList;

public abstract class BookRankViewModel implements CardViewModel {
    private String origin;
    /**
     * Starts as an empty list, so getBooks returns a list before any subclass has called setBooks.
     */
    private ArrayList<FeedBookRankCard.Book> books = new ArrayList<>();

    private String desc;
    private String title;
    private String tags;
    private String qurl;

    public ArrayList<FeedBookRankCard.Book> getBooks() {
        return books;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public void setBooks(ArrayList<FeedBookRankCard.Book> books) {
        // Stores the list reference that is passed in, replacing the initial empty list.
        this.books = books;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
