/*
 * BaseDialog wrapper typed as DialogInterface, exposing the underlying dialog's window.
 */
package com.qq.reader.view;

import android.content.DialogInterface;
import android.view.Window;

public class ReaderAlertDailog extends BaseDialog implements DialogInterface {

    @Override
    public Window getWindow() {
        return dialog.getWindow();
    }
}
