package com.qq.reader.common.web;

/**
 * A web screen that can load its page again after an error; called from the page's error view.
 */
public interface WebErrorReloader {
    void retry();
}
