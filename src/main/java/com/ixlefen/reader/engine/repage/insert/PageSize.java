package com.ixlefen.reader.engine.repage.insert;

import com.ixlefen.reader.engine.common.ILayoutParamsProvider;

/** Page size and paddings read once from the layout provider, for re-paging after inserts. */
public class PageSize {
    public final int width;
    public final int height;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    /** The content area given as its four paddings, as the re-pagers take it. */
    public final int contentLeft;
    public final int contentTop;
    public final int contentRight;
    public final int contentBottom;
    public final int headerRight;
    public final int footerRight;

    public PageSize(ILayoutParamsProvider provider) {
        if (provider == null) {
            width = height = paddingLeft = paddingTop = paddingRight = paddingBottom = 0;
        } else {
            width = provider.getLayoutWidth();
            height = provider.getLayoutHeight();
            paddingLeft = provider.getMarginLeft();
            paddingTop = provider.getMarginTop();
            paddingRight = provider.getMarginRight();
            paddingBottom = provider.getMarginBottom();
        }
        contentLeft = paddingLeft;
        contentTop = paddingTop;
        contentRight = paddingRight;
        contentBottom = paddingBottom;
        headerRight = paddingRight;
        footerRight = paddingRight;
    }
}
