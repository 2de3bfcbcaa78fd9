/*
 * Supplies an extra text string for a page, keyed by chapter id.
 */
package com.ixlefen.reader.framework.view;

public interface IPageInfoExProvider {
    String getPageExtra(long chapterId);
}
