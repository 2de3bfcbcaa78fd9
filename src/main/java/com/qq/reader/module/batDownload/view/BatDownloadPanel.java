package com.qq.reader.module.batDownload.view;

/**
 * The chapter batch panel of the buy view: the user picked chapters and asked to buy them.
 */
public class BatDownloadPanel {

    public interface ChargeListener {
        /**
         * @param totalPrice   the price of the picked chapters
         * @param chargeNeeded what the balance lacks for it, 0 or less when it is enough
         * @param chapterCount how many chapters were picked
         */
        void onCharge(int totalPrice, int chargeNeeded, int chapterCount);
    }
}
