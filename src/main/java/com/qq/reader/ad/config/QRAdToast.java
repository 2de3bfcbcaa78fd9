/*
 * Shows ad SDK toast messages through ReaderToast. showMessage needs no caller context because it
 * uses the application instance, while makeToast uses the context it is given.
 */
package com.qq.reader.ad.config;

import android.content.Context;

import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.cooperate.adsdk.util.AdToast;

public class QRAdToast implements AdToast.AdToastImp {
    @Override
    public void showMessage(String message, int duration) {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), message, duration).show();
    }

    @Override
    public void makeToast(Context context, String message, int duration) {
        ReaderToast.makeTextWithMessage(context, message, duration).show();
    }
}
