/*
 * Declares an empty interface; implementing it adds no methods.
 */
package com.qq.reader.module.batDownload.imp;

public interface IBuyBookViewCallback {
}
