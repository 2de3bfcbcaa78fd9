package com.qq.reader.readengine.turnpage;

import com.qq.reader.module.readpage.readerui.ReaderPageSwither;

/**
 * Turns the pages of the reader's page area for the keys and gestures of the screen, at most one
 * turn each minimum interval.
 */
public class TurnPageController {

    private static final long MIN_INTERVAL = 200L;

    private final ReaderPageSwither pageSwither;
    private long lastTurn;

    public TurnPageController(ReaderPageSwither pageSwither) {
        this.pageSwither = pageSwither;
    }

    private boolean allowed() {
        long now = android.os.SystemClock.uptimeMillis();
        if (now - lastTurn < MIN_INTERVAL || pageSwither.isTurningPage()) {
            return false;
        }
        lastTurn = now;
        return true;
    }

    public boolean turnNext() {
        return allowed() && pageSwither.turnToNextPage();
    }

    public boolean turnPrevious() {
        return allowed() && pageSwither.turnToPreviousPage();
    }
}
