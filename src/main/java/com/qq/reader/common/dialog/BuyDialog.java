package com.qq.reader.common.dialog;

import com.qq.reader.common.charge.voucher.entity.UserBalance;

/**
 * The buy dialog of a paid chapter: what it shows ({@link Info}, {@link DialogOptions}) and what
 * the user chose ({@link Callback}). {@link BuyDialogWrapper} shows it in the reading page's
 * dialog.
 */
public final class BuyDialog {

    private BuyDialog() {
    }

    /** The chapter on sale and the user's balance. */
    public static class Info {
        /** The book's name, the dialog's title. */
        String bookName = "";
        /** Price of the chapter (书币); 0 while unknown. */
        int price;
        /** The user's balance, shared with the page: a later update shows in the dialog. */
        UserBalance balance;

        public void setBookName(String bookName) {
            this.bookName = bookName == null ? "" : bookName;
        }
    }

    /** The tips the dialog shows under the price. */
    public static class DialogOptions {
        public boolean showBalanceTip;
        public String balanceTip;
        public boolean showTip;
        public String tipText;
    }

    /** The user's choice. */
    public interface Callback {
        /**
         * The buy button: needCharge when the balance does not cover the price; chargeAmount is
         * the price, costAmount what has to be topped up (0 when the balance covers the price).
         */
        void onBuyResult(boolean needCharge, int chargeAmount, int costAmount, boolean chapterChanged);

        void onHelp();

        void onClose();

        void onExtra();
    }
}
