package com.qq.reader.view.sticky;

/** Tells the sticky layout whether its scrolling content can still scroll (-1 up, 1 down). */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
