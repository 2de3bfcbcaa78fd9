package com.qq.reader.module.batDownload.controller;

import com.qq.reader.utils.CommonDataCallback;

/**
 * Holds the total controller that its success callback refreshes.
 */
public class BatDownloadOpenVipController {

    BatDownloadTotalController totalController;

    /** The callback of the VIP purchase opened from the panel: on success it refreshes the panel's buy info. */
    CommonDataCallback obtainVipCallBack() {
        OpenVipRefreshCallback callback = new OpenVipRefreshCallback();
        callback.controller = this;
        return callback;
    }
}
