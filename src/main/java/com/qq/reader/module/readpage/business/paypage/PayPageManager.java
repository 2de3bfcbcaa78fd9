package com.qq.reader.module.readpage.business.paypage;

/**
 * Holds the pay page of the book that the read kernel has open, through its {@link PayPageController}: the
 * page that builds the pay view ({@link #getViewCreator()}), whose cached online-read result the reader
 * clears before it fetches a chapter again.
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
}
