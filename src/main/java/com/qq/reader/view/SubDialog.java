package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The dialog that shows one group of a classify view (its sub list); subclasses find their views
 * in initViews once the content is set.
 */
public abstract class SubDialog extends Dialog {

    public SubDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract void initViews();
}
