package com.qq.reader.module.readpage.business.paypage;

import android.view.KeyEvent;

/**
 * Holds the pay page of the book that the read kernel has open, through its {@link PayPageController}: the
 * page that builds the pay view ({@link #getViewCreator()}), whose cached online-read result the reader
 * clears before it fetches a chapter again. While the page asks to buy the chapter (1003, 1009, 10038, 10039)
 * there is no page after it, so it takes the next-page key.
 */
public class PayPageManager {

    private final PayPageController controller;

    public PayPageManager(PayPageController controller) {
        this.controller = controller;
    }

    public PayPageController getController() {
        return controller;
    }

    /** The pay page that builds the pay view, or null without a controller. */
    public PayPageController.PayPage getViewCreator() {
        return controller != null ? controller.getPayPage() : null;
    }

    /** Whether the page blocks the chapter until it is bought. */
    public boolean isBlocking() {
        if (controller == null) {
            return false;
        }
        int status = controller.getStatus();
        return status == 1003 || status == 1009 || status == 10038 || status == 10039;
    }

    /** A key of the reading screen; true when the pay page took it (the next-page key on a blocking page). */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (!isBlocking()) {
            return false;
        }
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    /** The reader's theme changed: the pay page is drawn again in it. */
    public void onThemeChanged() {
        if (controller != null) {
            controller.refresh();
        }
    }
}
