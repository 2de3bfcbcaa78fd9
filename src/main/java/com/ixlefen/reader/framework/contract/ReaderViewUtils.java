/*
 * Each of its four static methods takes a reader view (one also an engine context) and returns
 * without acting on it, as every body is empty.
 */
package com.ixlefen.reader.framework.contract;

import androidx.annotation.RestrictTo;

import com.ixlefen.reader.framework.controller.EngineContext;

public final class ReaderViewUtils {

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void clearInternalState(IReaderContract.View view) {

    }

    public static void setEngineContext(IReaderContract.View view, EngineContext context) {
    }

    public static void refreshView(IReaderContract.View view) {
    }

    public static void reInit(IReaderContract.View view) {

    }
}
