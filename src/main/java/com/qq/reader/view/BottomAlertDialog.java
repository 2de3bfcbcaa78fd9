/*
 * Dialog whose listener receives confirm and cancel callbacks from its button click listeners.
 */
package com.qq.reader.view;

public class BottomAlertDialog extends BaseDialog {
    BottomAlertDialogListener listener;

    public interface BottomAlertDialogListener{
        void onConfirm();

        void onCancel();
    }
}
