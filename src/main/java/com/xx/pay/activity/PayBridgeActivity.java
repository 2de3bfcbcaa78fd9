/*
 * A transparent pass-through activity that launches a pay SDK flow and reports its one outcome to
 * a callback. The caller sets the static sIPayCallBack before starting it. onCreate takes and
 * clears that callback, registers a result receiver that forwards to it, and checks the intent
 * extras. It then starts either a month-contract payment or an ordinary one through a new
 * YWPayBridge. Every outcome, including rejected input, finishes the activity, and onDestroy
 * unregisters the receiver.
 */
package com.xx.pay.activity;

import android.os.Bundle;

import com.qq.reader.statistics.hook.view.HookActivity;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.PayResultReceiverImpl;
import com.xx.pay.YWPayBridge;
import com.xx.pay.common.PayTransferInfo;
import com.xx.pay.debug.YWPayLogger;
import com.xx.pay.payinject.IPayCallBack;

/**
 * 这是一个桥梁 Activity ，用于承接跳转到支付sdk。
 * 上层此时应该设置 sIPayCallBack ，然后启动本 Activity，之后会自动通过支付sdk跳转到支付。
 * 其中需要传一堆参数过来才能支付。
 */
public class PayBridgeActivity extends HookActivity {
    public static IPayCallBack sIPayCallBack;

    private PayResultReceiverImpl receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Copying the static into a local and clearing it ties this callback to this launch only.
        // A later launch that does not set it gets null, and its callbacks are skipped.
        final IPayCallBack callback = sIPayCallBack;
        sIPayCallBack = null;
        // 注册回调，收到回调后，告诉上层，然后本 Activity 就可以销毁了。
        receiver = new PayResultReceiverImpl(new IPayCallBack() {
            @Override
            public void onPaySuccess(int statu, String orderId, float amount, long ywAmount, int channelID, String info) {
                if (callback != null) {
                    callback.onPaySuccess(statu, orderId, amount, ywAmount, channelID, info);
                }
                finish();
            }

            @Override
            public void onPayFailed(int statu, String orderId, float amount, long ywAmount, int channelID, String info) {
                if (callback != null) {
                    callback.onPayFailed(statu, orderId, amount, ywAmount, channelID, info);
                }
                finish();
            }

            @Override
            public void onPayCancel() {
                if (callback != null) {
                    callback.onPayCancel();
                }
                finish();
            }
        });
        // The receiver is registered before the input is checked, so even the early finishes rely
        // on onDestroy to unregister it.
        YWPayBridge.registerReceiver(this, receiver);

        // 把传入的信息取出来。如果什么都没有传，说明 Intent 不正确。
        Bundle bundle = getIntent().getExtras();
        // Missing extras and zero amounts are reported to the caller as a cancel, not a failure.
        if (bundle == null) {
            YWPayLogger.logWarning("PayBridgeActivity", "doPay bundle is null");
            if (callback != null) {
                callback.onPayCancel();
            }
            finish();
            return;
        }
        PayTransferInfo payTransferInfo = PayTransferInfo.fromBundle(bundle);
        // Input is rejected only when both amounts are zero or below, so amount 0 with ywAmount
        // 100 still proceeds.
        if (payTransferInfo.amount <= 0 && payTransferInfo.ywAmount <= 0) {
            YWPayLogger.logWarning("PayBridgeActivity", "doPay amount <= 0 && ywAmount <=0");
            if (callback != null) {
                callback.onPayCancel();
            }
            finish();
            return;
        }

        // chargeType 4 takes the contract path, and every other value goes to startPay, where 2
        // gets month-pay handling. paySource becomes the payToken, so an empty one falls back to
        // the account's token.
        if (payTransferInfo.chargeType == 4) {
            YWPayLogger.logInfo("PayBridgeActivity", "YWPayBridge startMonthContractPay");
            YWPayBridge payToolsUtil = new YWPayBridge(payTransferInfo.paySource);
            payToolsUtil.startMonthContract(this, payTransferInfo.channelId, payTransferInfo.ywAmount,
                    payTransferInfo.amount, payTransferInfo.productId);
        } else {
            // 跳转到支付sdk，然后等回调告知结果
            YWPayLogger.logInfo("PayBridgeActivity", "YWPayBridge startPay ");
            YWPayBridge payToolsUtil = new YWPayBridge(payTransferInfo.paySource);
            payToolsUtil.startPay(this, payTransferInfo.channelId, payTransferInfo.ywAmount, payTransferInfo.amount,
                    payTransferInfo.chargeType, payTransferInfo.productId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YWPayBridge.unregisterReceiver(this, receiver);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about the interaction before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
