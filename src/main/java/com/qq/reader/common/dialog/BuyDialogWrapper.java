package com.qq.reader.common.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.charge.voucher.entity.UserBalance;
import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the buy dialog of a chapter in the reading page's dialog (the one its dialog factory made
 * for the buy dialog): title the book, message the price, the balance and the tips, and one
 * button that buys or, when the balance is short, tops up and buys; closing is "cancel". The
 * purchase itself is the page's: the wrapper only hands the choice to its callback.
 */
public class BuyDialogWrapper {

    private final Activity activity;
    private AlertDialog dialog;
    private BuyDialog.Callback callback;
    private BuyDialog.Info info;
    private BuyDialog.DialogOptions options;

    public BuyDialogWrapper(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /** Points the wrapper at a newly created dialog. */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
        if (info != null) {
            bind();
        }
    }

    public void setCallback(BuyDialog.Callback callback) {
        this.callback = callback;
    }

    public void show(BuyDialog.Info info, BuyDialog.DialogOptions options) {
        this.info = info;
        this.options = options;
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        bind();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Shows a newly loaded balance in the open dialog. */
    public void update(UserBalance balance) {
        if (info == null) {
            return;
        }
        if (info.balance == null) {
            info.balance = new UserBalance();
        }
        if (balance != info.balance) {
            info.balance.copyFrom(balance);
        }
        if (dialog != null && dialog.isShowing()) {
            bind();
        }
    }

    private int shortfall() {
        int balance = info.balance != null && info.balance.loaded ? info.balance.balance : 0;
        return Math.max(0, info.price - balance);
    }

    private void bind() {
        dialog.setTitle(info.bookName);
        StringBuilder message = new StringBuilder();
        message.append(activity.getString(R.string.buy_dialog_price, info.price));
        if (info.chapter != null && info.chapter.isBought()) {
            message.append('\n').append(activity.getString(R.string.buy_dialog_bought));
        }
        if (info.balance != null && info.balance.loaded) {
            message.append('\n').append(activity.getString(R.string.buy_dialog_balance, info.balance.balance));
        }
        if (options != null) {
            if (options.showBalanceTip && !TextUtils.isEmpty(options.balanceTip)) {
                message.append('\n').append(options.balanceTip);
            }
            if (options.showTip && !TextUtils.isEmpty(options.tipText)) {
                message.append('\n').append(options.tipText);
            }
        }
        dialog.setMessage(message);
        final int shortfall = shortfall();
        dialog.setPositiveButton(shortfall > 0 ? R.string.buy_dialog_charge_and_buy : R.string.alert_dialog_buy,
                (d, which) -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(info.type));
                    map.put("from", String.valueOf(info.from));
                    map.put("charge", shortfall > 0 ? "1" : "0");
                    RDM.stat("event_buy_dialog_buy", map, activity.getApplicationContext());
                    if (callback != null) {
                        callback.onBuyResult(shortfall > 0, info.price, shortfall, false);
                    }
                });
        dialog.setNegativeButton(R.string.alert_dialog_cancel, (d, which) -> {
            if (callback != null) {
                callback.onClose();
            }
        });
    }
}
