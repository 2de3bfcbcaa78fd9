package com.qq.reader.share.server.api;

/**
 * Which mini program page a share opens; NONE shares as a plain web link.
 */
public enum MiniAppShareEnum {
    NONE, BOOK_DETAIL, MAINTAB_RECOMMEND, MAINTAB_SHELF, READER_PAGE, WEB_PAGE
}
