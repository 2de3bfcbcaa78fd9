/*
 * Image share whose picture is rendered from MonthlySaveData. setMonthlyData must come before
 * getImagePath, which draws the monthly-save capture view into the shared image file.
 */
package com.qq.reader.share.request;

import android.content.Context;

import com.qq.reader.module.bookstore.charge.view.CaptureShareMonthlySaveView;
import com.qq.reader.share.monthly.MonthlySaveData;
import com.qq.reader.view.capture.CaptureViewUtil;

public class ShareRequestForMonthlySave extends ShareRequestForImage {

    private MonthlySaveData monthlyData;

    public ShareRequestForMonthlySave(Context context) {
        super(context);
    }

    @Override
    protected String getImagePath() {
        boolean commit = false;
        // Without data, or when saving fails, the path returned is an empty string.
        if (monthlyData == null) {
            return "";
        }
        // The shared file name is fixed, so this overwrites any earlier share image.
        String shareFilePath = ShareClientUtil.getShareImagePath(context);
        CaptureShareMonthlySaveView captureShareMonthlySaveView = new CaptureShareMonthlySaveView(context.getApplicationContext());
        commit = CaptureViewUtil.saveViewToFile(captureShareMonthlySaveView, monthlyData, 1024, shareFilePath);
        if(commit) {
            return shareFilePath;
        } else {
            return "";
        }
    }

    public void setMonthlyData(MonthlySaveData monthlyData) {
        this.monthlyData = monthlyData;
    }
}
