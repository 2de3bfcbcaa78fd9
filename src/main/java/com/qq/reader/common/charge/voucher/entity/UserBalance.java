package com.qq.reader.common.charge.voucher.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.common.charge.voucher.model.PayReward;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.charge.ChargeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for the user's balance and recharge options. loaded stays false until copyFrom
 * runs with a non-null source.
 */
public final class UserBalance {
    public boolean loaded = false;
    public int balance;
    public int chargeCount;
    public int ticketCount;
    public int giftCount;
    @Nullable
    public VoucherDetail voucherDetail;//代金券详情
    public String desc = "";
    public List<ChargeItem> chargeItems = new ArrayList<>();//充值列表
    public String mostChargeTip = "";
    /** The text of the charge bubble the server sends for the buy panel; empty when none. */
    public String bubbleText = "";

    public void copyFrom(UserBalance balance) {
        if (balance == null) {
            return;
        }
        this.balance = balance.balance;
        this.chargeCount = balance.chargeCount;
        this.ticketCount = balance.ticketCount;
        this.desc = balance.desc;
        this.giftCount = balance.giftCount;
        this.voucherDetail = balance.voucherDetail;
        // Items are re-added by reference, so this list is separate from the source's but shares
        // its ChargeItem objects.
        this.chargeItems.clear();
        if (!balance.chargeItems.isEmpty()) {
            for (ChargeItem item : balance.chargeItems) {
                this.chargeItems.add(item);
            }
        }
        this.mostChargeTip = balance.mostChargeTip;
        this.bubbleText = balance.bubbleText;
        if (balance.voucherDetail != null) {
            // voucherDetail is now the same object as the source's, so this also sets usedVoucher
            // on the source. Example: 100 total and 30 usable gives 70 used.
            this.voucherDetail.usedVoucher = balance.voucherDetail.totalVoucher - balance.voucherDetail.usableVoucher;
        }
        loaded = true;
    }

    /** Takes the values of a newly loaded balance (see copyFrom). */
    public void update(UserBalance balance) {
        copyFrom(balance);
    }

    /**
     * Takes the vouchers a pay page carries as the balance's voucher detail; the used count is
     * what the pay page's total has more than its usable vouchers.
     */
    public void update(PayReward reward) {
        if (reward == null) {
            return;
        }
        this.voucherDetail = reward;
        this.voucherDetail.usedVoucher = reward.totalVoucher - reward.usableVoucher;
    }

    public int getBalance() {
        return balance;
    }

    /** What can pay for chapters: the coins with the vouchers and gift vouchers. */
    public int getTotalBalance() {
        return balance + ticketCount + giftCount;
    }

    /**
     * The balance as the buy panel shows it, in the coin word of the panel's prices and of the
     * reader's balance texts, e.g. "30书币 + 20书券".
     */
    public String getTotalBalanceText() {
        int vouchers = ticketCount + giftCount;
        return balance + "书币" + (vouchers > 0 ? " + " + vouchers + "书券" : "");
    }

    public void updateMostChargeTip() {
        if (chargeItems.isEmpty()) {
            this.mostChargeTip = "";
            return;
        }
        // the last item with a positive charge amount is used
        ChargeItem maxItem = null;
        for (ChargeItem chargeItem : chargeItems) {
            if (chargeItem == null) {
                continue;
            }
            if (chargeItem.getChargeNum() > 0) {
                maxItem = chargeItem;
            }
        }
        if (maxItem == null) {
            this.mostChargeTip = "";
            return;
        }
        // A non-empty gift text takes precedence over the computed percentage.
        if (!TextUtils.isEmpty(maxItem.getGiftText())) {
            this.mostChargeTip = "最高" + maxItem.getGiftText();
        } else if (maxItem.getChargePercent() >= 0) {
            // The cast truncates toward zero, e.g. 0.15 × 300 = 45 gives "最高赠45书券"; a result of 0
            // clears the tip.
            int giftTicket = (int) (maxItem.getChargePercent() * maxItem.getChargeNum());
            Logger.d("UserBalance_getMostChargeCount", " giftTicket: " + giftTicket
                    + " chargeNum: " + maxItem.getChargeNum() + " chargePercent: " + maxItem.getChargePercent());
            if (giftTicket <= 0) {
                this.mostChargeTip = "";
                return;
            }
            this.mostChargeTip = "最高赠" + giftTicket + "书券";
        } else {
            this.mostChargeTip = "";
        }
    }
}
