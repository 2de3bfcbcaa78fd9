package com.qq.reader.readengine.textselect;

import android.content.Intent;

import com.qq.reader.module.replyboard.ReplyBoard;

/**
 * The text selection of the page view: the selected range of the page's text, whether the finger
 * is still selecting and whether the selection's menu shows.
 */
public class SelectionController {

    private int start = -1;
    private int end = -1;
    private boolean selecting;
    private boolean menuShown;
    private int requestCode = -1;
    private ReplyBoard replyBoard;

    /** Readies the controller for a new selection. */
    public void init() {
        clearSelection();
    }

    /** Selects a range of the page's text (start inclusive, end exclusive). */
    public void select(int start, int end) {
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
        selecting = true;
    }

    /** The finger lifted: the selection stays and its menu shows. */
    public void finishSelect() {
        selecting = false;
        menuShown = !isEmpty();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /** True when nothing is selected. */
    public boolean isEmpty() {
        return start < 0 || end <= start;
    }

    public void clearSelection() {
        replyBoard = null;
        start = -1;
        end = -1;
        selecting = false;
        menuShown = false;
    }

    public void cancelSelect() {
        clearSelection();
    }

    public boolean isMenuShown() {
        return menuShown;
    }

    public void hideMenu() {
        menuShown = false;
    }

    public void dismissPopup() {
        menuShown = false;
    }

    /** A screen opened from the selection's menu (share, note) answered: the selection ends. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        clearSelection();
    }

    /** The reply board the selection opened (to comment on it), or null. */
    public ReplyBoard getReplyBoard() {
        return replyBoard;
    }

    public void setReplyBoard(ReplyBoard replyBoard) {
        this.replyBoard = replyBoard;
    }

    public int getLastRequestCode() {
        return requestCode;
    }
}
