/*
 * Describes paged share content: whether paging applies, the selected page, the page count, and
 * each page's view.
 */
package com.qq.reader.share.request;

import android.content.Context;
import android.view.View;

public interface MultiPageProvider {

    /**
     * 是否是多页分享框
     */
    public boolean isMultiPage();

    /**
     * 选中的页
     */
    public int getPageIndex();


    /**
     * 需要多少子项
     */
    public int getCount();

    public View getPageView(Context context, int pageIndex);
}
