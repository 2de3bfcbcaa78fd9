/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.qq.reader.module.bookstore.qnative.listener;

public interface OnActivityResultListener {
}
