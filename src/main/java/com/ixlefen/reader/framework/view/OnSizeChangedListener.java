package com.ixlefen.reader.framework.view;

/**
 * 当前View 大小变化
 */
public interface OnSizeChangedListener {

    /**
     * the size of view has changed
     *
     * @param w    new width
     * @param h    new height
     * @param oldw old width
     * @param oldh old height
     */
    void onSizeChanged(int w, int h, int oldw, int oldh);

}
