/*
 * Callback that is given the id of a chapter once its pages have loaded.
 */
package com.ixlefen.reader.framework.contract;

public interface IPageCallback {
    void onPageLoaded(long chapterId);
}
