/*
 * Book entry with a description, a selected flag and a slot index. The longer constructor fills
 * the base fields and the slot index in one call.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

public class HorSlotBookModel extends BaseBookModel {
    public String desc;
    public boolean selected;
    public int slotIndex;

    public HorSlotBookModel(String origin) {
        super(origin);
    }

    public HorSlotBookModel(String origin, String text, int pos, String subtitle, BaseBookComponentModel bottomComponent, int slotIndex) {
        super(origin, text, pos, subtitle, bottomComponent);
        this.slotIndex = slotIndex;
    }
}
