/*
 * Shows toast messages through a replaceable implementation. The default shows an Android Toast
 * for makeToast and does nothing for showMessage.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;
import android.widget.Toast;

public class AdToast {

    private static AdToastImp defaultToastImp = new AdToastImp() {
        @Override
        public void makeToast(Context context, String msg, int duration) {
            Toast.makeText(context, msg, duration).show();
        }

        @Override
        public void showMessage(String msg, int duration) {

        }
    };
    private static AdToastImp toastImp = defaultToastImp;

    private AdToast() {
    }

    public static void setToastImp(AdToastImp imp) {
        toastImp = imp;
    }

    public static void showToast(Context context, String msg) {
        if (null != toastImp) {
            // 0 equals Toast.LENGTH_SHORT, so toasts from the default implementation are short.
            toastImp.makeToast(context, msg, 0);
        }
    }

    public static void showToastMessage(String msg) {
        if (null != toastImp) {
            // With the default implementation this shows nothing; it needs another implementation
            // installed through setToastImp.
            toastImp.showMessage(msg, 0);
        }
    }

    public interface AdToastImp {

        void showMessage(String msg, int type);

        void makeToast(Context context, String msg, int duration);
    }
}
