package com.qq.reader.common.charge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpActivityUtil;

/**
 * Starts the purchase of a VIP option: the server's pay page for it when the option names one
 * ({@link PayMonthH5Activity}), else the VIP pay screen for its months and renewal. The purchase and
 * its check happen there, in the pay layer; nothing here grants VIP.
 */
public class ChargeManager {

    public static void pay(Activity activity, ChargeParams params) {
        if (activity == null || activity.isFinishing() || params == null) {
            return;
        }
        if (!TextUtils.isEmpty(params.getPayUrl())) {
            Intent intent = new Intent(activity, PayMonthH5Activity.class);
            intent.putExtra("com.xx.reader.WebContent", params.getPayUrl());
            intent.putExtra("vip_paysource", params.getPaySource());
            activity.startActivity(intent);
        } else {
            JumpActivityUtil.goOpenVipWithMonths(activity, params.getMonth(), params.isAutoRenew(),
                    params.getPaySource(), false);
        }
    }
}
