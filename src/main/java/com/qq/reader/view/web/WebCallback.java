package com.qq.reader.view.web;

/** What a web page shown by the app may ask of its host screen. */
public interface WebCallback {
    /** Loads the page again. */
    void reload();

    /** The address the page goes to next. */
    void setDestUrl(String url);
}
