/*
 * Bottom row of a single book card with a price, original price, discount, tip and a button. Its
 * fields are public and are filled by a constructor or set directly. setStatus updates the enabled
 * flag and discount together, and setStatusWithState also updates the button state.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import android.text.SpannableString;
import android.view.View;

public class SingleBookBottomWithButtonModel extends BaseBookComponentModel{

    public SpannableString priceText;
    public String originalPrice;
    public String discount;
    public boolean enabled;

    public String tip;
    public String buttonText;
    /**
     * Stays -1 unless the seven-argument constructor or a caller sets an index.
     */
    public int buttonIndex = -1;
    public View.OnClickListener clickListener;

    /**
     * Starts at 0, and only setStatusWithState or a direct write changes it.
     */
    public int buttonState = 0;

    /**
     * Leaves buttonState as it was, so an earlier state is kept.
     */
    public void setStatus(boolean enabled, String discount) {
        this.enabled = enabled;
        this.discount = discount;
    }

    public void setStatusWithState(boolean enabled, String discount, int buttonState) {
        this.enabled = enabled;
        this.discount = discount;
        this.buttonState = buttonState;
    }

    /**
     * Every field keeps its default: enabled false, buttonIndex -1, buttonState 0, all references
     * null.
     */
    public SingleBookBottomWithButtonModel() {
    }

    /**
     * Sets neither tip nor buttonIndex, so buttonIndex stays -1.
     */
    public SingleBookBottomWithButtonModel(SpannableString priceText, String originalPrice, boolean enabled, String discount, int type) {
        this.priceText = priceText;
        this.originalPrice = originalPrice;
        this.discount = discount;
        this.enabled = enabled;
        this.type = type;
    }

    public SingleBookBottomWithButtonModel(int type, SpannableString priceText,
                                           String originalPrice, String discount,
                                           boolean enabled, String tip, int buttonIndex) {
        this.type = type;
        this.priceText = priceText;
        this.originalPrice = originalPrice;
        this.discount = discount;
        this.enabled = enabled;
        this.tip = tip;
        this.buttonIndex = buttonIndex;
    }
}
