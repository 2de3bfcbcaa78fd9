package com.qq.reader.common.dialog;

import android.app.Activity;

/**
 * The reading page's VIP tips (the ad-free VIP's chapter tips, an expired VIP, the VIP price of a
 * chapter); one dialog at a time.
 */
public class VipTipDialog extends DialogHolder {

    public VipTipDialog(Activity activity) {
        super(activity);
    }
}
