/*
 * Large wind-vane view that adds a title, subtitle and footer to the horizontal slot book model.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class WindVaneBigViewModel extends HorSlotBookModel {
    String title;
    String subtitle4;
    String footer;

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    public String getSubtitle2() {
        return subtitle4;
    }

    /**
     * Passes null to the base constructor; only subclasses or code in the same package can create
     * it.
     */
    protected WindVaneBigViewModel() {
        super(null);
    }
}
