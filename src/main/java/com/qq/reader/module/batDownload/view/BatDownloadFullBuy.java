package com.qq.reader.module.batDownload.view;

/**
 * The whole-book panel of the buy view: the user asked to buy all chapters at once.
 */
public class BatDownloadFullBuy {

    public interface BuyAllListener {
        void onBuyAll();
    }
}
