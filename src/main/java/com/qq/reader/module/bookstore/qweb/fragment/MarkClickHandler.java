package com.qq.reader.module.bookstore.qweb.fragment;

/**
 * Marker interface with no methods; implementers need define nothing.
 */
public interface MarkClickHandler {
}
