package com.qq.reader.common.dialog;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;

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
        /** The book's purchase record (bought, or lent until when); null when unknown. */
        OnlineChapterInfo chapter;
        /** What is bought (2 a local book's chapter, 4 an online chapter) and from where (1001 the reader). */
        int type;
        int from;

        /**
         * The chapter on sale: its purchase record, the user's balance (kept by reference), what
         * is bought, from where, and its price in 书币.
         */
        public void init(OnlineChapterInfo chapter, UserBalance balance, int type, int from, int price) {
            this.chapter = chapter;
            this.balance = balance;
            this.type = type;
            this.from = from;
            this.price = Math.max(0, price);
        }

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
