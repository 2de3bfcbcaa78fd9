/*
 * Holds one gift option for the fund vote dialog: a display name, a price that the dialog shows
 * with the book coin unit, and an icon resource id.
 */
package com.qq.reader.view.votedialogfragment.support;

public class FundDialogItemBean {
    private int price;
    private String name;
    private int iconResId;

    public int getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }
}
