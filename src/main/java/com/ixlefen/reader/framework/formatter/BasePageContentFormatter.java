/*
 * Holds the book identity and engine collaborators shared by a content formatter and its
 * subclasses. bookId and bookName are read from bookInfo once in the constructor, so later changes
 * to bookInfo do not reach them. interceptor and pageNumberCalculator start null and are left for
 * setInterceptor and the subclass to fill.
 */
package com.ixlefen.reader.framework.formatter;

import com.ixlefen.reader.framework.callback.IPageFormatInterceptor;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.pageinfo.number.IPageNumberCalculator;

/**
 * note: 页面文本内容相关，例如文本格式化
 */
public abstract class BasePageContentFormatter {
    protected YWReadBookInfo bookInfo;
    protected String bookId;
    protected String bookName;

    protected EngineContext engineContext;
    protected DrawStateManager drawStateManager;
    protected IPageFormatInterceptor interceptor;
    protected IPageNumberCalculator pageNumberCalculator;

    public BasePageContentFormatter(YWReadBookInfo bookInfo,
                                    DrawStateManager drawStateManager, EngineContext engineContext) {
        this.bookInfo = bookInfo;
        this.bookId = bookInfo.getBookId();
        this.bookName = bookInfo.getBookName();
        this.engineContext = engineContext;
        this.drawStateManager = drawStateManager;
    }

    public void setInterceptor(IPageFormatInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
