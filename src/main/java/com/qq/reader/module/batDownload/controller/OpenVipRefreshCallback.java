/*
 * When the VIP result succeeds, asks the total controller to refresh buy info with force, voucher
 * and coupon on and balance off. Errors are ignored, and controller must be set before any call.
 */
package com.qq.reader.module.batDownload.controller;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.utils.CommonDataCallback;

class OpenVipRefreshCallback implements CommonDataCallback {
    BatDownloadOpenVipController controller;

    @Override
    public void onDataLoaded(Object data, int result) {
        Logger.d("BatDownloadOpenVipController", "obtainVipCallBack : onSuccess");
        this.controller.totalController.refreshBuyInfo(true, null, true, true, false);
    }

    @Override
    public void onError(String data, int result) {
    }
}
