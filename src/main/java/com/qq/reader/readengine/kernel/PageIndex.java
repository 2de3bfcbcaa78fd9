package com.qq.reader.readengine.kernel;

/**
 * The slots of the pages the kernel keeps laid out around the shown one: the previous, the current
 * and the next page, and in two-page (landscape) mode the left and right half of each.
 */
public enum PageIndex {
    previous,
    current,
    next,
    previous_left,
    current_left,
    next_left,
    previous_right,
    current_right,
    next_right
}
