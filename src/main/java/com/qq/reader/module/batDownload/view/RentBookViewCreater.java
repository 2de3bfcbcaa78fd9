package com.qq.reader.module.batDownload.view;

public class RentBookViewCreater extends BaseBatViewCreater {


    /**
     * Fired after the rent button has hidden the buy view.
     */
    public static interface IRentBuyListener {
        void onRentBuy();
    }
}
