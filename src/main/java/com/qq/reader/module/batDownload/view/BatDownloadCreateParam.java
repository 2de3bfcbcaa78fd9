/*
 * Carries what a batch panel is built from: the activity and total controller fixed at
 * construction, plus mode, batch and coupon flags that can be set later. maxCount and userId have
 * no setter, so they stay 0, giving BaseBatViewCreater a count of 0 and a user id of "0".
 */
package com.qq.reader.module.batDownload.view;

import android.app.Activity;

import com.qq.reader.module.batDownload.controller.BatDownloadTotalController;

public class BatDownloadCreateParam {

    private Activity activity;
    private int maxCount;
    private BatDownloadTotalController controller;
    private int mode;
    private long userId;
    private boolean batch;
    private boolean useCoupon;

    public BatDownloadCreateParam(Activity activity, BatDownloadTotalController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMode() {
        return mode;
    }

    public BatDownloadTotalController getController() {
        return controller;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }
}
