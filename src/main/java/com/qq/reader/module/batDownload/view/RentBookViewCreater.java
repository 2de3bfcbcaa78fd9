package com.qq.reader.module.batDownload.view;

public class RentBookViewCreater extends BaseBatViewCreater {

    /** The rent button: hides the panel and tells the listener. */
    void setRentBuyListener(IRentBuyListener listener) {
        RentBuyClickListener clickListener = new RentBuyClickListener();
        clickListener.creator = this;
        clickListener.listener = listener;
        buyOneButton.setOnClickListener(clickListener);
    }


    /**
     * Fired after the rent button has hidden the buy view.
     */
    public static interface IRentBuyListener {
        void onRentBuy();
    }
}
