package com.ixlefen.reader.engine.common;

/**
 * Size of the page the engine lays out on and the margins inside it. The type area size is the
 * whole page, as the reader style's TypeAreaSize is (its text rect is that size less the
 * margins), so an implementation gives either name and the other is the same size.
 */
public interface ILayoutParamsProvider {

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getMarginBottom();

    default int getLayoutWidth() {
        return getTypeAreaWidth();
    }

    default int getLayoutHeight() {
        return getTypeAreaHeight();
    }

    default int getTypeAreaWidth() {
        return getLayoutWidth();
    }

    default int getTypeAreaHeight() {
        return getLayoutHeight();
    }

    default int getWidth() {
        return getLayoutWidth();
    }

    default int getHeight() {
        return getLayoutHeight();
    }

    default int getViewWidth() {
        return getLayoutWidth();
    }

    default int getViewHeight() {
        return getLayoutHeight();
    }

    default int getPageHeight() {
        return getLayoutHeight();
    }
}
