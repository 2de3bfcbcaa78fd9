package com.ixlefen.cooperate.adsdk.model;

/**
 * The ad configuration fetched for one book and the book version it was fetched for.
 */
public class SingleBookConfigWrapper {
    private final String bookId;
    private final long bookVersion;
    private final AdConfigDataResponse adConfigDataResponse;

    public SingleBookConfigWrapper(String bookId, long bookVersion, AdConfigDataResponse adConfigDataResponse) {
        this.bookId = bookId;
        this.bookVersion = bookVersion;
        this.adConfigDataResponse = adConfigDataResponse;
    }

    public String getBookId() { return bookId; }
    public long getBookVersion() { return bookVersion; }
    public AdConfigDataResponse getAdConfigDataResponse() { return adConfigDataResponse; }
}
