package com.qq.reader.module.bookstore.qnative.model;

/**
 * How a page's title bar follows its list: shown from the start (TYPE_NORMAL) or transparent until
 * the list scrolls past startPosition / startY (TYPE_START_TRANSPARENT), whether it carries the
 * title, and how long showing and hiding it takes (ms).
 */
public class TitlerControlModel {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_START_TRANSPARENT = 1;

    public int mode = TYPE_NORMAL;
    public boolean withTitle;
    public int startPosition;
    public int startY;
    public long showDuration;
    public long hideDuration;
}
