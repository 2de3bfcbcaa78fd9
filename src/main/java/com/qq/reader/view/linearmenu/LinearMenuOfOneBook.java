package com.qq.reader.view.linearmenu;

import android.app.Activity;

/** The long-press menu of one shelf book, across the bottom of the screen like LinearMenuOfBottom. */
public class LinearMenuOfOneBook extends LinearBaseMenu {
    public LinearMenuOfOneBook(Activity activity) {
        super(activity, 1);
    }
}
