package com.qq.reader.module.readpage.business.paypage;

/**
 * What the pay page tells the reader screen when it shows its second button: the button's type, the same
 * ids as the pay events (10033 buy the chapter at a price, 10011 unlock by an ad, ...).
 */
public class PayPageInfo {

    private final int buttonType;

    public PayPageInfo(int buttonType) {
        this.buttonType = buttonType;
    }

    public int getButtonType() {
        return buttonType;
    }
}
