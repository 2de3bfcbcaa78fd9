package com.qq.reader.module.readpage.business.kapai.info;

/**
 * The collectible card (kapai) a book's tail info carries: the address of the card's page, which the
 * reader's leave dialogs open when the user has not kept the book.
 */
public class KapaiInfo {

    private String url;

    public KapaiInfo() {
    }

    public KapaiInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
