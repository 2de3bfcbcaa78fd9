/*
 * Callback pair reporting a flip's old and new page numbers.
 */
package com.ixlefen.reader.framework.view.pageflip;

public interface OnFlipViewChangedListener {

    void onFlipChanged(int oldPage, int newPage);

    void onFlipSettled(int oldPage, int newPage);

}
