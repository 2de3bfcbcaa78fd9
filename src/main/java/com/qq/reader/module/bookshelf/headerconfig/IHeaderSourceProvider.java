/*
 * Marker interface with no methods, implemented by both header providers.
 */
package com.qq.reader.module.bookshelf.headerconfig;

public interface IHeaderSourceProvider {
}
