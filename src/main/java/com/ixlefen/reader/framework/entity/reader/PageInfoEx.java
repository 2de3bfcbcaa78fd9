package com.ixlefen.reader.framework.entity.reader;

/**
 * Page data wrapped by ReadPageInfo. PageInfoExKt reports the implementing class name.
 */
public interface PageInfoEx {

    String getPageId();

    int getPageIndex();

    int getContentHeight();
}
