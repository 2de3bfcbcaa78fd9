package com.qq.reader.module.bookstore.search.code;

/**
 * Thrown instead of showing a search-code dialog when the code's gift was obtained already; the
 * message is the server's toast for it.
 */
public class SearchCodeAlreadyObtainedException extends Exception {
    public SearchCodeAlreadyObtainedException(String toast) {
        super(toast);
    }
}
