/*
 * Shows a dialog described by a DialogBean through a replaceable implementation. The default
 * builds a CustomDialog from the context and bean and shows it.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;

import com.ixlefen.cooperate.adsdk.dialog.CustomDialog;
import com.ixlefen.cooperate.adsdk.model.DialogBean;

public class AdDialog {

    private static AdDialogImp defaultDialogImp = new AdDialogImp() {
        @Override
        public void show(Context context, DialogBean dialogBean) {
            CustomDialog dialog = new CustomDialog(context, dialogBean);
            dialog.show();

        }
    };
    private static AdDialogImp dialogImp = defaultDialogImp;

    private AdDialog() {
    }

    /**
     * Passing null turns showDialog into a no-op until another implementation is set.
     */
    public static void setDialogImp(AdDialogImp imp) {
        dialogImp = imp;
    }

    public static void showDialog(Context context, DialogBean dialogBean) {
        if (null != dialogImp) {
            dialogImp.show(context, dialogBean);
        }
    }


    public interface AdDialogImp {
        void show(Context context, DialogBean dialogBean);

    }
}
