/*
 * Reports youth-mode state to the payment module and checks recharges through the app's youth-mode
 * limit dialog.
 */
package com.qq.reader.module.ywpay;

import com.qq.reader.utils.YoungerModeRechargeUtil;
import com.qq.reader.utils.YoungerModeUtil;
import com.xx.pay.payinject.IYoungerMode;
import com.xx.pay.youngermode.IReturnYoungerModeCallback;

public class YWPayYoungerModeImpl implements IYoungerMode {
    @Override
    public boolean isYoungerMode() {
        return YoungerModeUtil.isYoungerModeOn();
    }

    @Override
    public void verifyYoungerMode(int ywChargeValue, String remark, IReturnYoungerModeCallback callback) {
        // The dialog result is forwarded only when a callback was given; with a null callback the
        // result is dropped.
        YoungerModeRechargeUtil.showLimitDialog(ywChargeValue,remark,null,(result)->{
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }
}
