package com.qq.reader.common.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.view.AlertDialog;
import com.xx.reader.R;

/**
 * Holds the one tip dialog a screen shows at a time: a new tip replaces the one showing, and the
 * screen dismisses it when it goes away.
 */
public abstract class DialogHolder {

    protected final Activity activity;
    private AlertDialog dialog;

    protected DialogHolder(Activity activity) {
        this.activity = activity;
    }

    /** Shows the tip text alone. */
    public void showTip(String tip) {
        showDialog(tip, null);
    }

    /** Shows the tip text over the price line (for example "本章价格：20书币"). */
    public void showTipWithPrice(String tip, String priceText) {
        showDialog(tip, priceText);
    }

    protected void showDialog(String title, CharSequence message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title == null ? "" : title)
                .setPositiveButton(R.string.base_i_know, (d, which) -> dismiss());
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        dialog = builder.create();
        onCreated(dialog);
        dialog.show();
    }

    /** Lets a kind of tip add its own settings to the dialog before it shows. */
    protected void onCreated(AlertDialog dialog) {
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
