package com.qq.reader.view;

import android.app.Activity;

import com.qq.reader.view.dialog.ReaderDialogManager;

/** Makes the read page's floating panels by their type. */
public class PanelDialogFactory {

    public static ReaderDialogManager create(int type, Activity activity) {
        return new ReaderDialogManager(activity, type);
    }
}
