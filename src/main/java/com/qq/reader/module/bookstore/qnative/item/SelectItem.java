/*
 * Pairs a fixed display name with a selected flag that can be toggled.
 */
package com.qq.reader.module.bookstore.qnative.item;

public class SelectItem {
    private String name;
    private boolean selected;


    /**
     * The Boolean is unboxed into the field, so passing null throws NullPointerException.
     */
    public SelectItem(String s, Boolean selected) {
        this.name = s;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
