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

    /** The ok button was pressed. */
    default void onPositiveButtonClick() {
        onConfirm();
    }

    /** The close view was pressed. */
    default void onCloseClick() {
        onCancel();
    }

    /** The dialog was cancelled (after either button, or by back). */
    default void onDialogCancel() {
    }



}
