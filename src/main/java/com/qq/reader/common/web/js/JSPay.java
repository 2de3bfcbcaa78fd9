package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.component.offlinewebview.web.core.IWebView;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;

/**
 * Opens the recharge screen (coin levels) and the VIP purchase screen, for native callers and, as
 * the "pay" handler, for web pages. The charge source names the entry for the order's statistics.
 */
public class JSPay extends JsBridge.JsHandler {
    private static final String TAG = "JSPay";
    private static final String PAY_LEVEL = "com.xx.pay.activity.PayLevelActivity";
    /** The request code under which the recharge screen answers. */
    public static final int REQUEST_CODE_CHARGE = 20001;

    private final Activity activity;
    private final IWebView webView;

    public JSPay(Activity activity) {
        this(activity, null);
    }

    public JSPay(Activity activity, IWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void startCharge(Activity activity, int amount, String extra, String chargeSource) {
        startCharge(activity, amount, extra, chargeSource, false);
    }

    /** isDoFinish: the recharge screen closes itself once the payment went through. */
    public void startCharge(Activity activity, int amount, String extra, String chargeSource, boolean isDoFinish) {
        openChargeScreen(activity, chargeSource, isDoFinish);
    }

    /** Recharge when the balance lacks the given amount, closing the screen once paid. */
    public void startChargeDirectly(Activity activity, int amount, String chargeSource) {
        openChargeScreen(activity, chargeSource, true);
    }

    public void openVip() {
        if (activity != null) {
            JumpActivityUtil.goOpenVip(activity, "0");
        }
    }

    private void openChargeScreen(Activity activity, String chargeSource, boolean isDoFinish) {
        Activity a = activity != null ? activity : this.activity;
        if (a == null) {
            Logger.e(TAG, "startCharge without an activity");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(a, PAY_LEVEL);
        intent.putExtra("charge_resource", chargeSource);
        intent.putExtra("is_do_finish", isDoFinish);
        try {
            a.startActivityForResult(intent, REQUEST_CODE_CHARGE);
        } catch (Exception e) {
            Logger.e(TAG, "startCharge failed: " + e);
        }
    }
}
