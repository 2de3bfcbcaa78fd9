package com.ixlefen.cooperate.adsdk.interf;

/**
 * classDes dialog 弹框的监听回调 <br>
 */
public interface IDialogListener {

    /**
     * Implementers must handle all four dialog events: confirm, cancel, show and dismiss.
     */
    void onConfirm();

    void onCancel();

    void onShow();

    void onDialogDismiss();



}
