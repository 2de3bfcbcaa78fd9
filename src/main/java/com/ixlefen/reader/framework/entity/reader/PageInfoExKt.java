/*
 * Returns the runtime simple class name of the given page data; null throws.
 */
package com.ixlefen.reader.framework.entity.reader;

public final class PageInfoExKt {

    public static String getSimpleClassName(PageInfoEx data) {
        return data.getClass().getSimpleName();
    }
}
