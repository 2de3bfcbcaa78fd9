/*
 * Small wind-vane view that adds a title and subtitle to the horizontal slot book model; its
 * protected constructor passes null to the base.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class WindVaneSmallViewModel extends HorSlotBookModel {
    String title;
    String subtitle5;

    public String getTitle() {
        return title;
    }

    public String getSubtitle3() {
        return subtitle5;
    }

    protected WindVaneSmallViewModel() {
        super(null);
    }
}
