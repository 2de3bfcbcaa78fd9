package com.qq.reader.view;

/**
 * The read menu's "skip the author's words" button: asked whether to show it each time the menu
 * refreshes, and told when it is pressed.
 */
public interface SkipAuthorListener {
    boolean needShow();

    void onClick();
}
