package com.ixlefen.reader.engine.common;

/**
 * Size of the page the engine lays out on: the whole page (layout size) and the margins around
 * the type area. An implementation gives either the layout size or the type area size; the
 * other one follows from the margins.
 */
public interface ILayoutParamsProvider {

    int getMarginLeft();

    int getMarginRight();

    int getMarginTop();

    int getMarginBottom();

    default int getLayoutWidth() {
        return getTypeAreaWidth() + getMarginLeft() + getMarginRight();
    }

    default int getLayoutHeight() {
        return getTypeAreaHeight() + getMarginTop() + getMarginBottom();
    }

    default int getTypeAreaWidth() {
        return getLayoutWidth() - getMarginLeft() - getMarginRight();
    }

    default int getTypeAreaHeight() {
        return getLayoutHeight() - getMarginTop() - getMarginBottom();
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
