/*
 * Adapts ReadPageInfo to SpecialPage content. Both constructors pass the page data, page, paint
 * params and book info to the superclass, in that order.
 */
package com.ixlefen.reader.framework.entity;

import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.entity.reader.page.SpecialPage;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

public class SpecialReadPageInfo extends ReadPageInfo<SpecialPage> {

    public SpecialReadPageInfo(@NonNull PageInfoEx pageData, @NonNull YWReadBookInfo bookInfo,
            ReadPageLayoutPaintParams paintParams) {
        // When no page is given, a new empty SpecialPage is created for this info.
        super(pageData, new SpecialPage(), paintParams, bookInfo);
    }


    public SpecialReadPageInfo(@NonNull PageInfoEx pageData, SpecialPage page, @NonNull YWReadBookInfo bookInfo,
            ReadPageLayoutPaintParams paintParams) {
        super(pageData, page, paintParams, bookInfo);
    }
}
