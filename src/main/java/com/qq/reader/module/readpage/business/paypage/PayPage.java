package com.qq.reader.module.readpage.business.paypage;

/**
 * The pay page of a book's chapter as the read kernel keeps it: the book it belongs to and its pay info
 * (status, chapter, texts, price result, balance). The reader's footer reads its status to decide whether
 * the page shows book content (999) or a pay state.
 */
public class PayPage {

    private long bookId;

    private final PayInfo payInfo;

    public PayPage() {
        this(new PayInfo());
    }

    public PayPage(PayInfo payInfo) {
        this.payInfo = payInfo != null ? payInfo : new PayInfo();
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
