/*
 * Static default answers for an IShareDlgAdapter that ignore the adapter passed in. They give zero
 * pages, rows and columns, no header view, no page provider, and a layout id of 0.
 */
package com.qq.reader.share.request;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * 分享面板适配器对应默认实现
 * @see IShareDlgAdapter
 */
public final class ShareDlgAdapterKt{

    public static int getPageCount(IShareDlgAdapter adapter) {

        return 0;
    }

    public static int getRowCount(IShareDlgAdapter adapter) {
        return 0;
    }

    public static int getColumnCount(IShareDlgAdapter adapter) {

        return 0;
    }

    @Nullable
    public static View getHeaderView(IShareDlgAdapter adapter) {
        return null;
    }

    @LayoutRes
    @Nullable
    public static Integer getLayoutResId(IShareDlgAdapter adapter) {
        // Returns a boxed 0 rather than null, so a caller that checks only for null gets a
        // non-null Integer.
        return 0;
    }

    @Nullable
    public static MultiPageProvider getPageProvider(IShareDlgAdapter adapter) {
        return null;
    }
}
