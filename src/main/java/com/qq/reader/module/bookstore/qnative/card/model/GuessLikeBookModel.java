/*
 * Book entry with a reason, book name, link, a corner mark and a second position, built on
 * SingleBookModel.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class GuessLikeBookModel extends SingleBookModel {
    private String reason;
    private int position2;
    private String recommendText;
    private String bookName;
    private String qurl;
    // the book's corner mark ("cornermark"); 0 is none
    private int cornerMark;

    public GuessLikeBookModel(String origin) {
        super(origin);
    }

    /**
     * Returns position2, which setPosition2 sets, not the position field that
     * BaseBookModel.setPosition writes.
     */
    public int getPosition() {
        return position2;
    }

    public String getReason() {
        return reason;
    }

    /**
     * String overload of setSubtitle(CharSequence); both store the same subtitle field.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition2(int position2) {
        this.position2 = position2;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setQurl(String qurl) {
        this.qurl = qurl;
    }

    public String getQurl() {
        return qurl;
    }

    public void setCornerMark(int cornerMark) {
        this.cornerMark = cornerMark;
    }

    /** The book's corner tag (the server's "cornermark"), as the item view shows it. */
    public int getBookTagType() {
        return cornerMark;
    }
}
