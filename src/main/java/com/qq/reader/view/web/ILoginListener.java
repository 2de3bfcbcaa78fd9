package com.qq.reader.view.web;

/**
 * A web page holder that a login started from its page comes back to: it is told where to go
 * after the login and reloads.
 */
public interface ILoginListener {
    void reload();

    void setDestUrl(String url);
}
