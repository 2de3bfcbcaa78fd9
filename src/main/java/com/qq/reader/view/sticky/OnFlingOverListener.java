package com.qq.reader.view.sticky;

/** A fling reached the layout's max scroll: y is the distance left over, duration its time left. */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
