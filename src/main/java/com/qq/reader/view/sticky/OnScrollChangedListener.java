package com.qq.reader.view.sticky;

/** Called when the sticky layout's scroll changes; maxY is how far it can scroll. */
public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
